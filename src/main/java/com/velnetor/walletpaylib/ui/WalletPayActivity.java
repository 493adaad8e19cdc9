/*
 * Shows an order passed in the starting bundle, and on the pay button asks the server through
 * transferMoney how to proceed. Depending on the reply it opens PayTypeActivity for a result,
 * sends the user to set a password or to certification, closes with the server's ER016 state, or
 * shows the server message. The caller always receives RESULT_OK with the order number and a state
 * code. That code is "0000" after PayTypeActivity reports success, "0001" on back or cancel, or
 * the ER016 state. The reply's isVailPwd flag is also stored under "isVailPwd" in SPManager.
 */
package com.velnetor.walletpaylib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.walletpaylib.JrmfWalletPayClient;
import com.velnetor.walletpaylib.R;
import com.velnetor.walletpaylib.http.HttpManager;
import com.velnetor.walletpaylib.model.AccountInfoModel;
import com.velnetor.walletpaylib.widget.TitleBar;

import java.math.BigDecimal;

/**
 * 支付
 */
public class WalletPayActivity extends BaseActivity {

    private TitleBar titleBar;
    private TextView payMoneyView, goodsView, orderNumView, receiptPersonView;
    private Button payButton;
    /**
     * Display texts; payMoneyText is the amount formatted from payMoney and is also handed to
     * PayTypeActivity as "amount".
     */
    private String payMoneyText, goodsName, toPerson;
    private String orderNum, cusId, receiveId, sign;
    private int recAccountType;
    /**
     * Amount as read from the bundle, sent unchanged to transferMoney; only payMoneyText is
     * divided by 100.
     */
    private int payMoney;
    private LinearLayout receiptPersonLayout, goodsLayout, orderNumLayout;
    /**
     * Read from the bundle and only passed through to transferMoney; isFreeze defaults to 0 when
     * absent.
     */
    private String divideDetail, divideValue;
    private int isFreeze;


    @Override
    public int getLayoutId() {
        return R.layout.jrmf_wp_activity_wallet_pay;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.actionbar);
        titleBar.setTitle("钱包支付");
        payMoneyView = (TextView) findViewById(R.id.tv_payMoney);
        goodsView = (TextView) findViewById(R.id.tv_goods);
        orderNumView = (TextView) findViewById(R.id.tv_orderNum);
        receiptPersonView = (TextView) findViewById(R.id.tv_receiptPerson);
        payButton = (Button) findViewById(R.id.btn_pay);
        receiptPersonLayout = (LinearLayout) findViewById(R.id.ll_receiptPerson);
        goodsLayout = (LinearLayout) findViewById(R.id.ll_goods);
        orderNumLayout = (LinearLayout) findViewById(R.id.ll_orderNum);
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        if (bundle != null) {
            // An absent PAY_MONEY reads as 0 and is shown as "0.00".
            payMoney = bundle.getInt(JrmfWalletPayClient.PAY_MONEY);
            // Divides by 100.0 and rounds to two places, so 1234 becomes "12.34" and 5 becomes
            // "0.05".
            payMoneyText = new BigDecimal(payMoney / 100.0).setScale(2, BigDecimal.ROUND_HALF_DOWN).toString();
            goodsName = bundle.getString(JrmfWalletPayClient.GOODS_NAME);
            // Rows with empty text are hidden; the order number row is not hidden here.
            if (StringUtil.isEmpty(goodsName)) {
                goodsLayout.setVisibility(View.GONE);
            }
            toPerson = bundle.getString(JrmfWalletPayClient.TO_PERSON);
            if (StringUtil.isEmpty(toPerson)) {
                receiptPersonLayout.setVisibility(View.GONE);
            }
            orderNum = bundle.getString(JrmfWalletPayClient.ORDER_NUM);

            cusId = bundle.getString(JrmfWalletPayClient.CUS_ID);
            recAccountType = bundle.getInt("recAccountType");

            // 更新userId
            SPManager.getInstance().putString(context,"userId", cusId);
            receiveId = bundle.getString(JrmfWalletPayClient.RECEIVED_ID);
            sign = bundle.getString(JrmfWalletPayClient.SIGN);


            payMoneyView.setText(payMoneyText);
            goodsView.setText(goodsName);
            receiptPersonView.setText(toPerson);
            orderNumView.setText(orderNum);

            isFreeze = bundle.getInt("isFreeze", 0);
            divideDetail = bundle.getString("divideDetail");
            divideValue = bundle.getString("divide");

        }

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_pay) {
            pay();
        } else if (id == R.id.iv_back) {
            // 点击取消
            finishWithState("0001");
        }
    }

    /**
     * 支付
     */
    private void pay() {
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_wp_loading));
        // Passes 0 as the second argument, and passes the bundle's recAccountType, isFreeze and
        // divide values through unchanged.
        HttpManager.transferMoney(context, 0,  recAccountType, cusId, receiveId, payMoney, orderNum, goodsName, sign, isFreeze, divideDetail, divideValue, new
                OkHttpModelCallBack<AccountInfoModel>() {
                    @Override
                    public void onSuccess(AccountInfoModel accountInfo) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        if (accountInfo.isSuc()) {
                            // On success the reply's userToken replaces the inherited token before
                            // any screen is opened.
                            userToken = accountInfo.userToken;
                            // A value of 1 stores true and opens PayTypeActivity with isVailPwd
                            // true; any other value stores false and then checks bSetPwd.
                            if (1 == accountInfo.isVailPwd) {// 直接跳转至支付流程
                                SPManager.getInstance().putBoolean(context, "isVailPwd", true);
                                WalletPayActivity.this.jumpToPayType(accountInfo, goodsName, payMoneyText, 2, true);
                            } else {
                                SPManager.getInstance().putBoolean(context, "isVailPwd", false);

                                // When bSetPwd is "1", a verified account sets its password and an
                                // unverified one is certified first, as on the pay screen. This
                                // screen stays open underneath, and no payment-type screen is opened.
                                if ("1".equals(accountInfo.bSetPwd)) {
                                    if (accountInfo.isComplete == 1) {
                                        SetPwdActivity.startWithState(WalletPayActivity.this, SetPwdState.NORMAL);
                                    } else {
                                        CertificationActivity.start(WalletPayActivity.this);
                                    }
                                } else {
                                    WalletPayActivity.this.jumpToPayType(accountInfo, goodsName, payMoneyText, 2, false);
                                }
                            }
                        } else {
                            // ER016 closes the screen and returns that code as the state; any
                            // other failure only shows respmsg and leaves the screen open for
                            // another try.
                            if ("ER016".equals(accountInfo.respstat)) {
                                finishWithState(accountInfo.respstat);
                            } else {
                                ToastUtil.showToast(WalletPayActivity.this, accountInfo.respmsg);
                            }
                        }
                    }

                    @Override
                    public void onFail(String respMsg) {
                        // A network failure keeps the screen open, with no result set.
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        ToastUtil.showToast(context, context.getString(R.string.jrmf_wp_network_error));
                    }
                });
    }


    /**
     * 跳转到支付界面
     */
    public void jumpToPayType(AccountInfoModel accountInfo, String goodsName, String money, int type, boolean isVailPwd) {
        // Gives PayTypeActivity the whole account model under "temp", the formatted amount text
        // and the type number unchanged; both callers in pay pass 2.
        Intent intent = new Intent(this, PayTypeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("temp", accountInfo);
        intent.putExtras(bundle);
        intent.putExtra("envelopestype", type);
        intent.putExtra("amount", money);
        intent.putExtra("isVailPwd", isVailPwd);
        intent.putExtra("goodsName", goodsName);
        // Request code 999 must match the check in onActivityResult. Only a "0000" from that
        // screen counts as a successful payment.
        startActivityForResult(intent, 999);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The pay screen always answers RESULT_OK, so only its "0000" counts as paid; any other
        // result keeps this screen open, so the user can retry or cancel.
        if (requestCode == 999 && resultCode == RESULT_OK && "0000".equals(data.getStringExtra(JrmfWalletPayClient.ORDER_STATE_CODE))) {
            // 支付成功
            finishWithState("0000");
        }
    }

    /**
     * Skips the default back handling, because finishWithState both sets the cancel result and
     * finishes.
     */
    @Override
    public void onBackPressed() {
        // 点击返回取消支付
        finishWithState("0001");
    }

    /**
     * Always answers RESULT_OK, so the caller must read ORDER_STATE_CODE to learn the outcome; the
     * order number is echoed back, and it is null if none was passed.
     */
    private void finishWithState(String stateCode) {
        Intent intent = new Intent();
        intent.putExtra(JrmfWalletPayClient.ORDER_NUM, orderNum);
        intent.putExtra(JrmfWalletPayClient.ORDER_STATE_CODE, stateCode);
        setResult(RESULT_OK, intent);
        finish();
    }

}
