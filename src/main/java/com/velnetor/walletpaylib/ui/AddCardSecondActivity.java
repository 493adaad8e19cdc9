/*
 * Second screen of adding a bank card. It shows the card from the first screen, gathers the
 * holder's name, ID number and phone, requests an SMS code, then confirms the binding. State
 * passes through fields: initData fills the card details from its bundle, and sendVerifyCode may
 * replace realName and idCardNum with typed values and stores the mobileToken from applyBindCard.
 * submitAddCard refuses to run until that token exists. When isAuthentication is 1 the stored name
 * and ID are shown masked and cannot be edited; otherwise the user types them.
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
import com.velnetor.tools.manager.CusActivityManager;
import com.velnetor.tools.utils.CountUtil;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.ClearEditText;
import com.velnetor.walletpaylib.R;
import com.velnetor.walletpaylib.http.HttpManager;
import com.velnetor.walletpaylib.model.AddCardResultModel;
import com.velnetor.walletpaylib.model.SmsCodeModel;
import com.velnetor.walletpaylib.widget.TitleBar;

/**
 * @ 功能描述:  填写银行卡信息页面
 */
public class AddCardSecondActivity extends BaseActivity {

    private TitleBar titleBar;
    private TextView bankCardText;
    private ClearEditText idCardEdit;
    private ClearEditText phoneEdit;
    private TextView nameText;
    private ClearEditText nameEdit;
    private TextView idCardText;
    private ClearEditText codeEdit;
    private Button confirmButton;
    private TextView sendCodeText;
    private TextView protocolText;

    /**
     * These card details arrive through launch. sendVerifyCode may overwrite realName and
     * idCardNum with what the user typed.
     */
    private String realName;
    private String cardName;
    private String idCardNum;
    private String bankCardNum;
    private int isAuthentication;
    /**
     * Set only by a successful applyBindCard reply and null until then, which blocks
     * submitAddCard.
     */
    private String mobileToken;
    private String bankNo;

    /**
     * Writes each value into the extras under the same keys initData reads back, so a key renamed
     * here must be renamed there too.
     */
    public static void launch(Activity context, String realName, String cardName, String idCardNum, String bankCardNum,
                              int isAuthentication, String bankNo) {
        Intent intent = new Intent(context, AddCardSecondActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("realName", realName);
        bundle.putString("cardName", cardName);
        bundle.putString("idCardNum", idCardNum);
        bundle.putString("bankCardNum", bankCardNum);
        bundle.putInt("isAuthentication", isAuthentication);
        bundle.putString("bankNo", bankNo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_wp_activity_add_card_second;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.actionbar);
        bankCardText = (TextView) findViewById(R.id.tv_bankCardNum);
        idCardEdit = (ClearEditText) findViewById(R.id.cet_idCardNum);
        phoneEdit = (ClearEditText) findViewById(R.id.cet_phone);
        nameEdit = (ClearEditText) findViewById(R.id.cet_name);
        codeEdit = (ClearEditText) findViewById(R.id.cet_code);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        nameText = (TextView) findViewById(R.id.tv_name);
        idCardText = (TextView) findViewById(R.id.tv_idCardNum);

        sendCodeText = (TextView) findViewById(R.id.tv_send_code);
        protocolText = (TextView) findViewById(R.id.tv_protocol);

    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        sendCodeText.setOnClickListener(this);
        protocolText.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.setTitle("添加银行卡");
        // The card fields are read only when the bundle is non-null. With a null bundle they stay
        // unset, and the card, name and ID views keep their layout defaults.
        if (savedInstanceState != null) {
            realName = savedInstanceState.getString("realName");
            idCardNum = savedInstanceState.getString("idCardNum");
            bankCardNum = savedInstanceState.getString("bankCardNum");
            cardName = savedInstanceState.getString("cardName");
            bankNo = savedInstanceState.getString("bankNo");
            isAuthentication = savedInstanceState.getInt("isAuthentication");

            // Shows the last four digits, so "1234567890123456" displays as "3456". bankCardNum
            // must have at least four characters, or substring throws.
            String show = bankCardNum.substring(bankCardNum.length() - 4, bankCardNum.length());
            bankCardText.setText(cardName + "(" + show + ")");
            // With complete information the masked name and ID are shown as text, and their edit
            // fields are hidden so they cannot be changed.
            if (isAuthentication == 1) {    //信息完整
                nameEdit.setVisibility(View.GONE);
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(StringUtil.nameReplace(realName));

                idCardText.setVisibility(View.VISIBLE);
                idCardEdit.setVisibility(View.GONE);
                idCardText.setText(StringUtil.idCardReplace(idCardNum));
            } else {
                nameEdit.setVisibility(View.VISIBLE);
                nameText.setVisibility(View.GONE);

                idCardText.setVisibility(View.GONE);
                idCardEdit.setVisibility(View.VISIBLE);
                // With incomplete information, a stored name and ID appear only as masked hints,
                // and only when both are present. An empty field then means keep the stored value,
                // which sendVerifyCode falls back to.
                if(StringUtil.isNotEmptyAndNull(realName)&&StringUtil.isNotEmptyAndNull(idCardNum)){
                    nameEdit.setHint(StringUtil.nameReplace(realName));
                    idCardEdit.setHint(StringUtil.idCardReplace(idCardNum));
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_confirm) {
            submitAddCard();
        } else if (id == R.id.tv_send_code) {
            sendVerifyCode();
        } else if (id == R.id.tv_protocol) {
            EnBrowserActivity.start(context);
        }
    }

    /**
     * 发送手机短信验证码（添加银行卡）
     */
    private void sendVerifyCode() {
        // Name and ID are checked only when the information is incomplete. With isAuthentication
        // 1, the values from the first screen are sent unchanged.
        if (isAuthentication != 1) {//信息不完整
            String trueName = nameEdit.getText().toString().trim();
            // An empty field keeps the stored realName, and typed text replaces it. For example,
            // an empty field with a stored name continues, while an empty field and no stored name
            // stops with a toast.
            if (StringUtil.isEmpty(trueName)) {
                if (StringUtil.isEmpty(realName)) {
                    ToastUtil.showToast(context, getString(R.string.jrmf_wp_name_error));
                    return;
                }
            } else {
                realName = trueName;
            }

            String idCardInput = idCardEdit.getText().toString().trim();
            // The ID follows the same pattern, but the value that will be sent must also pass
            // isIDCard. An empty field checks the stored idCardNum, and typed text is checked
            // before it replaces the stored number.
            if (StringUtil.isEmpty(idCardInput)) {
                if (!StringUtil.isIDCard(idCardNum)) {
                    ToastUtil.showToast(context, getString(R.string.jrmf_wp_id_card_error));
                    return;
                }
            } else {
                if (!StringUtil.isIDCard(idCardInput)) {
                    ToastUtil.showToast(context, getString(R.string.jrmf_wp_id_card_error));
                    return;
                }
                idCardNum = idCardInput;
            }
        }

        String phone = phoneEdit.getText().toString().trim();
        // The phone is validated on every path, since it is never taken from the first screen.
        if (!StringUtil.isMobile(phone)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_wp_phone_num_error));
            return;
        }

        // Without the bank id from the first screen, the request is not sent.
        if(StringUtil.isEmpty(bankNo)){
            ToastUtil.showToast(context, getString(R.string.jrmf_wp_card_id_error));
            return;
        }

        // Both callbacks below close this dialog.
        DialogDisplay.getInstance().dialogLoading(this, "加载中...", this);

        // 申请添加银行卡（获取验证码）
        HttpManager.applyBindCard(context, userToken, realName, idCardNum,
                bankNo, bankCardNum, phone,
                new OkHttpModelCallBack<SmsCodeModel>() {
                    @Override
                    public void onSuccess(SmsCodeModel model) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        // A null reply is reported as a network error.
                        if (model == null) {
                            ToastUtil.showToast(context, getString(R.string.jrmf_wp_network_error));
                            return;
                        }
                        if (model.isSuc()) {
                            // The 60 000 ms countdown in 1 000 ms steps on the send-code text
                            // starts only after the server accepts the request.
                            new CountUtil(60 * 1000, 1000, sendCodeText, 0).start();
                            ToastUtil.showToast(context, getString(R.string.jrmf_wp_verify_code_suss));

                            // Kept for submitAddCard. A later successful send overwrites it, so
                            // the newest code's token is the one submitted.
                            mobileToken = model.mobileToken;

                        } else {
                            ToastUtil.showToast(context, model.respmsg);
                        }
                    }

                    @Override
                    public void onFail(String e) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        ToastUtil.showToast(context, context.getString(R.string.jrmf_wp_network_error));
                    }
                }
        );
    }

    /**
     * 提交银行卡信息
     */
    private void submitAddCard() {
        // Without a token from sendVerifyCode, no request is made; the user is told to request a
        // code first.
        if (StringUtil.isEmpty(mobileToken)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_wp_req_code));
            return;
        }

        String verifyCode = codeEdit.getText().toString().trim();
        if (StringUtil.isEmpty(verifyCode)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_wp_input_code));
            return;
        }

        DialogDisplay.getInstance().dialogLoading(this, "加载中...", this);
        // Only mobileToken, userToken and the code carry values here, and the five detail fields
        // go as empty strings. The card details therefore reach the server only through the
        // earlier applyBindCard call that produced mobileToken.
        HttpManager.confirmAddCard(context, mobileToken, userToken, "", "", "", "", "", verifyCode,
                new OkHttpModelCallBack<AddCardResultModel>() {
                    @Override
                    public void onSuccess(AddCardResultModel model) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        if (model.isSuc()) {
                            ToastUtil.showToast(context, getString(R.string.jrmf_wp_add_card_suc));

                            // A non-zero isSetPwd opens SetPwdActivity in NORMAL state before the
                            // card screens close.
                            if (model.isSetPwd != 0) {
                                SetPwdActivity.startWithState(context, SetPwdState.NORMAL);
                            }

                            // Asks CusActivityManager to finish AddCardActivity as well, then
                            // finishes this screen.
                            CusActivityManager.getInstance().finishActivity(AddCardActivity.class);
                            finish();
                        } else {
                            // On a failed reply the screen and mobileToken stay, so the user can
                            // correct the code and submit again.
                            ToastUtil.showToast(context, model.respmsg);
                        }
                    }

                    @Override
                    public void onFail(String e) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        ToastUtil.showToast(context, context.getString(R.string.jrmf_wp_network_error));
                    }
                });
    }
}
