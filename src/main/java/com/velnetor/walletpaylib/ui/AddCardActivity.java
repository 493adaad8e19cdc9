/*
 * First screen of adding a bank card. It takes the card number, checks it locally with
 * StringUtil.checkBankCard, then calls HttpManager.queryBankCard behind a loading dialog. A
 * successful reply opens AddCardSecondActivity with the bank and holder details the server
 * returned; otherwise it shows the server message or a network error. BaseActivity drives setup
 * through getLayoutId, initView, initListener and initData. The screen stays open after
 * forwarding, and AddCardSecondActivity finishes it through CusActivityManager once the card is
 * bound.
 */
package com.velnetor.walletpaylib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.ClearEditText;
import com.velnetor.walletpaylib.R;
import com.velnetor.walletpaylib.http.HttpManager;
import com.velnetor.walletpaylib.model.BankCardModel;
import com.velnetor.walletpaylib.widget.TitleBar;

/**
 * @ 功能描述:  添加银行卡页面
 */
public class AddCardActivity extends BaseActivity {

    private TitleBar titleBar;
    private ClearEditText cardNumEdit;
    private TextView tvSupport;
    private Button btnNext;

    /**
     * Starts the screen with no extras, since everything it needs comes from user input and
     * userToken.
     */
    public static void launch(Activity context) {
        Intent intent = new Intent(context, AddCardActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_wp_activity_add_card;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.actionbar);
        tvSupport = (TextView) findViewById(R.id.tv_support);
        btnNext = (Button) findViewById(R.id.btn_next);
        cardNumEdit = (ClearEditText) findViewById(R.id.cet_bankCardNum);

        // Brings up the soft keyboard on the card field as soon as the views are bound.
        KeyboardUtil.popInputMethod(cardNumEdit);
    }

    @Override
    public void initListener() {
        // All three clicks come to this activity's onClick, which branches on the view id.
        titleBar.getIvBack().setOnClickListener(this);
        tvSupport.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.setTitle("添加银行卡");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_support) {
            BankCardListActivity.start(context);
        } else if (id == R.id.btn_next) {
            submitCardNumber();
        } else if (id == R.id.iv_back) {
            finish();
        }
    }

    /**
     * 验证银行卡，获取卡名称、持卡人姓名、持卡人身份证号
     */
    private void submitCardNumber() {
        final String cardNum = cardNumEdit.getText().toString();
        // An invalid number stops here with a toast, before any loading dialog or request.
        if (!StringUtil.checkBankCard(cardNum)) {
            ToastUtil.showToast(this, "请输入正确的银行卡号");
            return;
        }

        // Both callbacks close this dialog, so each path must keep its dialogCloseLoading call.
        DialogDisplay.getInstance().dialogLoading(context,getString(R.string.jrmf_wp_loading));
        HttpManager.queryBankCard(context, userToken, cardNum, new OkHttpModelCallBack<BankCardModel>() {
            @Override
            public void onSuccess(BankCardModel bankCardModel) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                // Only a "0000" reply moves forward. Any other code shows respmsg and leaves the
                // user here to correct the number.
                if (bankCardModel.isSuc()) {
                    AddCardSecondActivity.launch(context, bankCardModel.realName, bankCardModel.bankName,
                            bankCardModel.identityNo, bankCardModel.bankCardNo, bankCardModel.isAuthentication,
                            bankCardModel.bankNo);

                } else {
                    ToastUtil.showToast(context, bankCardModel.respmsg);
                }
            }

            @Override
            public void onFail(String e) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context,
                        context.getString(R.string.jrmf_wp_network_error));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes this screen when a RESULT_OK result arrives for request code 260 or 261; any
        // other code or result leaves it open.
        if ((requestCode == 260 || requestCode == 261)
                && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }
}
