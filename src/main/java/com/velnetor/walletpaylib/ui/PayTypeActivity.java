/*
 * Checkout screen that picks a default payment method from the order's balance, bank cards and
 * support flags, lets the user switch methods in a popup, and submits the payment. initData reads
 * the order, decidePayType chooses a method and updatePayType rebuilds the view for it. The shared
 * payType field then steers pay, submitPayment, the countdown and the popup listener. A bank card
 * payment first requests an SMS code, and the tradeId from that response is sent with the payment.
 * Alipay runs on a worker thread and reports back through a handler, and the screen returns its
 * outcome to the caller through finishWithResult, which sends the order number and a state code.
 */
package com.velnetor.walletpaylib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.fragment.InputPwdErrorDialogFragment;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.ImageLoadUtil;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ThreadUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.passwordview.GridPasswordView;
import com.velnetor.walletpaylib.JrmfWalletPayClient;
import com.velnetor.walletpaylib.R;
import com.velnetor.walletpaylib.alipay.PayResult;
import com.velnetor.walletpaylib.http.HttpManager;
import com.velnetor.walletpaylib.model.AccountInfoModel;
import com.velnetor.walletpaylib.model.SmsCodeModel;
import com.velnetor.walletpaylib.model.WalletInfoModel;
import com.velnetor.walletpaylib.widget.BasePayTypeCheckPopWindow;
import com.velnetor.walletpaylib.widget.LimitDialog;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import java.lang.ref.WeakReference;

/**
 * 支付方式选择界面
 */
public class PayTypeActivity extends BaseActivity implements InputPwdErrorDialogFragment.InputPwdErrorListener {
    private ImageView exitIcon;
    private TextView goodsName, payAmount, payTitle;
    private LinearLayout payTypeLayout;
    private ImageView payTypeIcon;
    private TextView payTypeName;
    private Button payButton;
    private TextView pswdTips, forgetPswd;
    private GridPasswordView passwordView;
    private BasePayTypeCheckPopWindow popWindow;
    /**
     * Both are parsed by StringUtil.formatMoneyDouble. decidePayType compares them, so for example
     * amount 30.00 against balance 50.00 selects balance payment.
     */
    private double amount, balance;
    private AccountInfoModel orderInfo;
    private CodeCountDown countDown;
    /**
     * Set from the SMS response and sent with both later code requests and the payment, so a
     * resend carries the previous trade id.
     */
    private String tradeId = null;
    private String orderNum;
    /**
     * Codes used throughout: 0 balance, 2 Alipay, 3 WeChat, 4 add bank card, 5 bank card with SMS
     * code.
     */
    private int payType;
    /**
     * Only a successful SMS request sets this, so switching back to a card later does not send a
     * second code automatically.
     */
    private boolean codeSent = false;
    private View contentView;
    private boolean hasPwd = false;
    private boolean hasBankcards = false;
    private boolean companyAccount;
    private InputPwdErrorDialogFragment pwdErrorDialog;

    /**
     * The "key" extra of 1 marks a fresh launch. initData ends the screen with "ER016" when a
     * restored state bundle carries that key.
     */
    public static void start(Activity activity, String orderNum, int requestCode) {
        Intent intent = new Intent(activity, PayTypeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("key", 1);
        bundle.putString("orderNum", orderNum);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_wp_activity_pay_type;
    }

    @Override
    public void initView() {
        setFinishOnTouchOutside(false);
        contentView = findViewById(android.R.id.content);
        payTitle = (TextView) findViewById(R.id.tv_pay_title);
        exitIcon = (ImageView) findViewById(R.id.iv_exit);
        goodsName = (TextView) findViewById(R.id.tv_goods_name);
        payAmount = (TextView) findViewById(R.id.tv_pay_amount);
        payTypeLayout = (LinearLayout) findViewById(R.id.layout_paytype);
        payTypeIcon = (ImageView) findViewById(R.id.iv_paytype_icon);
        payTypeName = (TextView) findViewById(R.id.tv_paytype_name);
        payButton = (Button) findViewById(R.id.btn_pay);
        passwordView = (GridPasswordView) findViewById(R.id.gpv_pswd);
        pswdTips = (TextView) findViewById(R.id.tv_pswd_tips);
        forgetPswd = (TextView) findViewById(R.id.tv_forget_pswd);

    }

    @Override
    public void initListener() {
        exitIcon.setOnClickListener(this);
        payTypeLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
        forgetPswd.setOnClickListener(this);
        // The same grid holds either the balance password or the bank SMS code, and finishing
        // input submits at once with no button press.
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

            @Override
            public void onTextChanged(String text) {

            }

            @Override
            public void onInputFinish(String password) {
                KeyboardUtil.hideKeyboard(PayTypeActivity.this);
                pay();

            }
        });


    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            orderNum = savedInstanceState.getString("orderNum");
            // When restoring, a bundle still carrying key 1 ends the screen with code "ER016"
            // instead of rebuilding it.
            if (savedInstanceState.getInt("key", 0) == 1) {
                finishWithResult("ER016");
                return;
            }
            orderInfo = (AccountInfoModel) savedInstanceState.getSerializable("temp");
            goodsName.setText(savedInstanceState.getString("goodsName"));
            amount = StringUtil.formatMoneyDouble(savedInstanceState.getString("amount"));
            payAmount.setText(savedInstanceState.getString("amount"));
            companyAccount = SPManager.getInstance().getBoolean(context, "company_account_type", false);
        }

        // BaseActivity hands in the launching intent's extras, so "temp" has filled orderInfo here.
        if (orderInfo.myBankcards != null && orderInfo.myBankcards.size() > 0) {
            hasBankcards = true;
        }
        // isVailPwd of 1 means a payment password exists. Any other value routes balance payments
        // to the set-password flow in pay().
        hasPwd = orderInfo.isVailPwd == 1;
        balance = StringUtil.formatMoneyDouble(orderInfo.balance);
        // The position argument 0 matters only for type 5, where it selects the first bank card in
        // the list.
        updatePayType(decidePayType(), 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_exit) {
            finishWithResult("0001");
        } else if (id == R.id.layout_paytype) {
            showPayTypePopup();
        } else if (id == R.id.btn_pay) {
            pay();
        } else if (id == R.id.tv_forget_pswd) {
            requestVerifyCode();
        }
    }

    /**
     * position indexes orderInfo.myBankcards and is read only for type 5. The tag on payButton is
     * cleared first and re-set only for cards, so requestVerifyCode sends a null card number for
     * every other type.
     */
    private void updatePayType(int type, int position) {
        contentView.setVisibility(View.VISIBLE);
        payButton.setTag(null);
        String payTypeString = "";
        Drawable payTypeDrawable = null;
        // This branch does not set payType itself. It relies on decidePayType or the popup
        // listener having already set it to 0.
        if (type == 0) {//零钱
            passwordView.setPasswordVisibility(false);
            payTypeDrawable = getResources().getDrawable(R.drawable.jrmf_wp_ic_charge);
            payTypeString = "零钱（余额 ¥  " + orderInfo.balance + "）";

            pswdTips.setText(getString(R.string.jrmf_wp_input_pwd));
            forgetPswd.setText("");
            forgetPswd.setClickable(false);
            if (hasPwd) {
                setPayControlsVisible(true);
                payTitle.setText(getString(R.string.jrmf_wp_input_pwd));
            } else {
                setPayControlsVisible(false);
                payTitle.setText(getString(R.string.jrmf_wp_please_pay));
            }

        } else if (type == 5) {//银行卡
            setPayControlsVisible(true);
            passwordView.setPasswordVisibility(true);
            payType = 5;
            payButton.setTag(orderInfo.myBankcards.get(position).bankCardNo);
            payTypeString = orderInfo.myBankcards.get(position).bankName + "(" + orderInfo.myBankcards.get(position).bankCardNoDesc + ")";
            String phone = orderInfo.myBankcards.get(position).mobileNo;
            // Assumes an 11-character number. For example "12345678901" becomes "123****8901". A
            // shorter string throws in substring.
            String maskedPhone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
            ImageLoadUtil.getInstance().loadImage(payTypeIcon, orderInfo.myBankcards.get(position).logo_url);

            pswdTips.setText(getString(R.string.jrmf_wp_input_verify_code).replace("{phonenum}", maskedPhone));
            forgetPswd.setText(getString(R.string.jrmf_wp_send_code));
            forgetPswd.setClickable(true);
           if (!codeSent) {
                requestVerifyCode();
            }
            payTitle.setText(getString(R.string.jrmf_wp_input_verify_code_title));

        } else if (type == 4) {//点击添加银行卡
            setPayControlsVisible(false);
            payTypeDrawable = getResources().getDrawable(R.drawable.jrmf_wp_ic_card);
            payTypeString = getString(R.string.jrmf_wp_add_card_pay);
            payTitle.setText(getString(R.string.jrmf_wp_please_pay));
        } else if (type == 2) {//支付宝
            setPayControlsVisible(false);
            payTypeDrawable = getResources().getDrawable(R.drawable.jrmf_wp_ic_alipay);
            payTypeString = getString(R.string.jrmf_wp_alipay);
            payTitle.setText(getString(R.string.jrmf_wp_please_pay));
        } else if (type == 3) {//微信
            setPayControlsVisible(false);
            payTypeDrawable = getResources().getDrawable(R.drawable.jrmf_wp_ic_wx);
            payTypeString = "微信支付";
            payTitle.setText(getString(R.string.jrmf_wp_please_pay));
        }
        // Bank card icons are loaded from logo_url above, so the locally chosen drawable is
        // skipped for type 5 to avoid overwriting it.
        if (type != 5) {
            payTypeIcon.setImageDrawable(payTypeDrawable);
        }
        payTypeName.setText(payTypeString);
    }

    /**
     * True shows the code or password grid and its tips and hides the pay button. False does the
     * reverse.
     */
    private void setPayControlsVisible(boolean showSmsCode) {
        payButton.setVisibility(showSmsCode ? View.GONE : View.VISIBLE);
        passwordView.setVisibility(showSmsCode ? View.VISIBLE : View.GONE);
        passwordView.setFocusable(showSmsCode);
        passwordView.setEnabled(showSmsCode);
        pswdTips.setVisibility(showSmsCode ? View.VISIBLE : View.GONE);
        int visibility;
        // The resend or forgot link shows only for personal accounts. Balance payment with a
        // password keeps it INVISIBLE so it still takes space, and every other case removes it
        // with GONE.
        if (showSmsCode && !companyAccount) {
            visibility = View.VISIBLE;
        } else {
            visibility = payType == 0 && hasPwd ? View.INVISIBLE : View.GONE;
        }
        forgetPswd.setVisibility(visibility);
        // The keyboard pops only when the grid is shown, so the user can type straight away.
        if (showSmsCode) {
            KeyboardUtil.popInputMethod(passwordView.getEditText());
        } else {
            KeyboardUtil.hideKeyboard(this);
        }
    }

    /**
     * Priority: balance when it covers the amount, then bank card for personal accounts with
     * cards, then Alipay, then WeChat, else add a card. Example: amount 80, balance 20, no cards,
     * Alipay flag "1" gives 2.
     */
    private int decidePayType() {
        if (amount <= balance) {
            payType = 0;
        } else {
            if (hasBankcards && !companyAccount) {
                payType = 5;
            } else {
                if ("1".equals(orderInfo.isSupportAliPay)) {
                    payType = 2;
                } else if ("1".equals(orderInfo.isSupportWeChatPay)) {
                    payType = 3;
                } else {
                    payType = 4;
                }
            }
        }
        return payType;
    }

    /**
     * The card number comes from payButton's tag, set in updatePayType's type 5 branch. The
     * loading dialog is closed in both callbacks.
     */
    private void requestVerifyCode() {
        //关闭键盘
        KeyboardUtil.hideKeyboard(this);
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_wp_loading));
        HttpManager.requestBankCardCode(context, userToken, orderInfo.mfOrderNo, (String) payButton.getTag(), tradeId, new OkHttpModelCallBack<SmsCodeModel>() {
            @Override
            public void onSuccess(SmsCodeModel smsResult) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (smsResult.isSuc()) {
                    codeSent = true;
                    tradeId = smsResult.trade_id;
                    ToastUtil.showToast(context, getString(R.string.jrmf_wp_verify_code_suss));
                    // Each success starts a fresh 60-second timer ticking every second. The field
                    // keeps only the latest timer, and onDestroy cancels it.
                    countDown = new CodeCountDown(60000, 1000);
                    countDown.start();
                } else {
                    ToastUtil.showToast(context, smsResult.respmsg);
                }
            }

            @Override
            public void onFail(String errMsg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, getString(R.string.jrmf_wp_network_error));
            }
        });
    }

    /**
     * 计时
     */
    public class CodeCountDown extends CountDownTimer {
        public CodeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The label changes only while payType is still 5, so the timer keeps running in the
            // background if the user switches methods. Integer division shows 45999 ms as
            // "45秒后重试".
            if (payType == 5) {
                forgetPswd.setText(millisUntilFinished / 1000 + "秒后重试");
                forgetPswd.setClickable(false);
            }
        }

        @Override
        public void onFinish() {
            if (payType == 5) {
                // Re-enables resending once the 60 seconds run out.
                forgetPswd.setText(getString(R.string.jrmf_wp_re_send_code));
                forgetPswd.setClickable(true);
            }
        }
    }

    /**
     * Balance payments are gated first. Company accounts need a payment password, and personal
     * accounts need isComplete of 1 (else certification) and then a password. Without a password
     * the user is sent to set one and this screen closes.
     */
    private void pay() {
        if (payType == 0) {
            if (companyAccount) {
                if (!hasPwd) {
                    SetPwdActivity.startWithState(context, SetPwdState.COMPANY);
                    finish();
                } else {
                    submitPayment();
                }
                return;
            }

            if (orderInfo.isComplete == 1) {
                if (!hasPwd) {
                    SetPwdActivity.startWithState(context, SetPwdState.NORMAL);
                    finish();
                } else {
                    submitPayment();
                }
            } else {
                CertificationActivity.start(this);
            }
        } else if (payType == 4) {
            // Adding a card leaves this screen, so the caller gets no result code on this path.
            AddCardActivity.launch(context);
            finish();
        } else {
            submitPayment();
        }
    }

    /**
     * 多种方式的支付， 微信支付，支付宝支付，银行卡支付，零钱支付
     */
    private void submitPayment() {
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_wp_loading));
        // The grid text is passed in two argument positions, since it may hold either a password
        // or an SMS code. tradeId is null unless an SMS request succeeded.
        HttpManager.pay(context, orderInfo.userToken, payType, orderInfo.mfOrderNo, passwordView.getPassWord(), tradeId, passwordView.getPassWord(), JrmfClient.getPartnerid(), new OkHttpModelCallBack<WalletInfoModel>() {
            @Override
            public void onSuccess(WalletInfoModel walletInfoModel) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                // Cleared on every server response, so a retry after an error starts from an empty
                // grid. A network failure leaves it filled.
                passwordView.clearPassword();
                if (walletInfoModel.isSuc()) {
                    //支付宝支付
                    if (payType == 2) {
                        startAlipay(walletInfoModel.paramStr);
                    } else if (payType == 3) {
                        // Marks the WeChat callback as belonging to wallet payment before the
                        // plugin launches, since the result arrives outside this screen.
                        JrmfClient.WX_PAY_TYPE = JrmfClient.WX_PAY_TYPE_WALLET_PAY;
                        //微信支付
                        RequestMsg msg = new RequestMsg();
                        msg.setTokenId(walletInfoModel.token_id);
                        msg.setTradeType(MainApplication.WX_APP_TYPE);
                        msg.setAppId(JrmfClient.getWxAppId());
                        PayPlugin.unifiedAppPay(PayTypeActivity.this, msg);
                    } else {//零钱 银行卡
                        // Balance and card payments finish right away on server success. Alipay
                        // and WeChat finish only through their own callbacks.
                        finishWithResult("0000");
                    }
                } else if (walletInfoModel.respstat != null && walletInfoModel.respstat.equals("R0012")) {//密码重试
                    showPwdErrorDialog(false, walletInfoModel.respmsg);
                } else if (walletInfoModel.respstat != null && walletInfoModel.respstat.equals("TP010")) {
                    showPwdErrorDialog(true, walletInfoModel.respmsg);
                } else if (walletInfoModel.respstat != null && walletInfoModel.respstat.equals("R0015")) { //金额超限
                    new LimitDialog(PayTypeActivity.this, walletInfoModel.limitMoney).show();
                } else {
                    ToastUtil.showToast(context, walletInfoModel.respmsg);
                }
            }

            @Override
            public void onFail(String errMsg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, context.getString(R.string.jrmf_wp_network_error));
            }
        });
    }

    /**
     * The main content is hidden while the dialog is up. The dialog cannot be cancelled, so onLeft
     * or onRight must restore or leave the screen.
     */
    private void showPwdErrorDialog(boolean hasLastChance, String errorMsg) {
        contentView.setVisibility(View.INVISIBLE);
        pwdErrorDialog = DialogDisplay.getInstance().dialogLeftAndRight(
                context, errorMsg, hasLastChance ? "确定" : "重试",
                "忘记密码", this);
        pwdErrorDialog.setCancelable(false);
        pwdErrorDialog.show(getSupportFragmentManager(), "pwd_error");
    }

    /**
     * Left button: closes the dialog and returns to input with the content visible and the
     * keyboard raised.
     */
    @Override
    public void onLeft() {
        pwdErrorDialog.dismiss();
        KeyboardUtil.popInputMethod(passwordView.getEditText());
        contentView.setVisibility(View.VISIBLE);
        KeyboardUtil.popInputMethod(passwordView.getEditText());
    }

    /**
     * Right button: goes to password recovery, passing whether the user has cards, and closes this
     * screen without a result code.
     */
    @Override
    public void onRight() {
        GetPwdActivity.start(context, hasBankcards);
        pwdErrorDialog.dismiss();
        finish();
    }

    /**
     * 显示支付方式选择popup
     */
    private void showPayTypePopup() {
        KeyboardUtil.hideKeyboard(this);
        // Built once and reused, so the balance-sufficient flag passed here stays fixed from the
        // first opening.
        if (popWindow == null) {
            popWindow = new BasePayTypeCheckPopWindow(this, orderInfo, orderInfo.balance, balance >= amount);
            popWindow.setOnClickListener(new BasePayTypeCheckPopWindow.OnClickListener() {
                @Override
                public void onClick(int type, int position) {
                    // payType is set before updatePayType runs, so the type 0 branch and
                    // setPayControlsVisible see the new method.
                    payType = type;
                    if (type == 4) {
                        AddCardActivity.launch(context);
                        finish();
                    } else {
                        updatePayType(type, position);
                    }
                }

                @Override
                public void onDismiss() {
                    contentView.setVisibility(View.VISIBLE);
                }
            });
        }
        // Content stays hidden while the popup is open; onDismiss restores it.
        contentView.setVisibility(View.INVISIBLE);
        popWindow.showAtLocation((View) findViewById(R.id.rootLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Always reports RESULT_OK. The outcome is in the state code: "0000" for paid, "0001" for
     * cancelled, "ER016" for a restored launch.
     */
    public void finishWithResult(String orderStateCode) {
        Intent intent = new Intent();
        intent.putExtra(JrmfWalletPayClient.ORDER_NUM, orderNum);
        intent.putExtra(JrmfWalletPayClient.ORDER_STATE_CODE, orderStateCode);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
        finishWithResult("0001");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending Alipay result message so it is not handled after the screen is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        if (countDown != null) {
            countDown.cancel();
        }
    }

    /**
     * Static with a weak reference, so a queued Alipay result does not keep a finished activity
     * alive. Each branch checks for null before use.
     */
    private static class AlipayResultHandler extends Handler {
        private WeakReference<Context> reference;

        public AlipayResultHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PayTypeActivity activity = (PayTypeActivity) reference.get();
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // Only status "9000" counts as paid. "8000" shows a waiting message and leaves
                    // the screen open, and any other status shows a failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (activity != null) {
                            activity.finishWithResult("0000");
                        }
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        if (activity != null) {
                            ToastUtil.showToast(activity, activity.getString(R.string.jrmf_wp_pay_waiting));
                        }
                    } else {
                        if (activity != null) {
                            ToastUtil.showToast(activity, activity.getString(R.string.jrmf_wp_pay_failure));
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Created along with the activity instance, so it binds to that thread's looper and
     * handleMessage runs there, not on the Alipay worker.
     */
    private Handler handler = new AlipayResultHandler(this);

    /**
     * PayTask.pay blocks until Alipay returns, so it runs on ThreadUtil's pool. The raw result
     * string goes to the handler as message 1 for parsing.
     */
    public void startAlipay(final String paramStr) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayTypeActivity.this);
                String result = alipay.pay(paramStr, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 在后台线程中调起支付宝支付
        ThreadUtil.getInstance().execute(payRunnable);
    }
}
