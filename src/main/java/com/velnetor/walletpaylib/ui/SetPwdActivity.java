/*
 * Lets the user set or reset a six-character pay password in one of four SetPwdState modes, which
 * the starter method chooses. initData reads the mode and its extras and sets the title. In
 * COMPANY mode it also shows the phone and code rows and wires the send-code view. A confirm click
 * runs submitPassword, which checks the inputs and hands the password to one of four request
 * methods. COMPANY mode needs a successful SMS send first, because the company request requires
 * its mobileToken. On success the screen finishes, and in NORMAL and FAKEAUTH modes it also closes
 * an open PayTypeActivity.
 */
package com.velnetor.walletpaylib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.manager.CusActivityManager;
import com.velnetor.tools.utils.CountUtil;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.NoDoubleClickUtils;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.ClearEditText;
import com.velnetor.walletpaylib.R;
import com.velnetor.walletpaylib.http.HttpManager;
import com.velnetor.walletpaylib.model.BaseModel;
import com.velnetor.walletpaylib.model.SmsCodeModel;
import com.velnetor.walletpaylib.widget.TitleBar;

/**
 * 设置密码
 */
public class SetPwdActivity extends BaseActivity {

    /**
     * Inputs read in submitPassword; the phone and code inputs are only read in COMPANY mode,
     * where their rows are made visible.
     */
    private ClearEditText passwordInput, confirmPasswordInput, bindPhoneInput, bindCodeInput;
    private TitleBar titleBar;

    private Button confirmButton;

    /**
     * Extras kept from the bundle, set only in their own mode, so they stay null in every other
     * mode.
     */
    private String realName, idCardNum,valiToken;

    /**
     * Mode read in initData. It stays null if no bundle arrives, and then no title is set and
     * submitPassword sends nothing after its checks pass.
     */
    private SetPwdState state;

    // 发送验证码
    private TextView sendCodeView;
    /**
     * Set by each successful SMS send, replacing any earlier value; setCompanyPassword refuses to
     * send until it holds a non-empty value.
     */
    private String mobileToken;
    private LinearLayout phoneNumLayout, verifyCodeLayout;

    /**
     * Puts only the mode under "setPwdState", the key initData reads; this is enough for NORMAL
     * and COMPANY, which read no other extra.
     */
    public static void startWithState(Activity activity, SetPwdState state) {
        Intent intent = new Intent(activity, SetPwdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("setPwdState", state);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * The valiToken is only read in VALITOKEN state, where it goes to the
     * setPayPasswordByValiToken request.
     */
    public static void startWithValiToken(Activity activity, SetPwdState state, String valiToken) {
        // The keys "setPwdState" and "valiToken" must match the ones initData reads.
        Intent intent = new Intent(activity, SetPwdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("setPwdState", state);
        bundle.putString("valiToken", valiToken);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * The name and idCardNum are only read in FAKEAUTH state and are sent with the new password in
     * one setPayPasswordByRealName request.
     */
    public static void startWithCertification(Activity activity, String name, String idCardNum, SetPwdState state) {
        // Argument order is name, id number, then state, unlike the other starters; the keys
        // "name" and "idCardNum" must match initData.
        Intent intent = new Intent(activity, SetPwdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("idCardNum", idCardNum);
        bundle.putSerializable("setPwdState", state);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.jrmf_wp_activity_setting_pswd;
    }

    @Override
    public void initView() {
        // Finds the views that initData later changes; the keyboard is first raised on the
        // password input, and COMPANY mode later moves it to the phone input.
        titleBar = (TitleBar) findViewById(R.id.actionbar);
        passwordInput = (ClearEditText) findViewById(R.id.cet_pwd);
        bindPhoneInput = (ClearEditText) findViewById(R.id.cet_bind_phone);
        bindCodeInput = (ClearEditText) findViewById(R.id.cet_bind_code);
        confirmPasswordInput = (ClearEditText) findViewById(R.id.cet_confirm_pwd);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        verifyCodeLayout = (LinearLayout) findViewById(R.id.ll_verifyCode);
        phoneNumLayout = (LinearLayout) findViewById(R.id.ll_phoneNum);
        sendCodeView = (TextView) findViewById(R.id.tv_send_code);
        KeyboardUtil.popInputMethod(passwordInput);
    }

    @Override
    public void initListener() {
        // Only back and confirm are wired here; the send-code view gets its listener in initData,
        // and only in COMPANY mode.
        titleBar.getIvBack().setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        // Needs initView to have run, since it sets the title and changes row visibility; an
        // unknown or null mode leaves the title unset.
        if (bundle != null) {
            state = (SetPwdState) bundle.getSerializable("setPwdState");

            // 实名认证而来设置
            if (state == SetPwdState.FAKEAUTH) {
                realName = bundle.getString("name");
                idCardNum = bundle.getString("idCardNum");
                titleBar.setTitle("设置支付密码");
            } else if(state == SetPwdState.VALITOKEN){//重置支付密码
                titleBar.setTitle("重置支付密码");
                valiToken = bundle.getString("valiToken");
            } else if (state == SetPwdState.NORMAL) {
                titleBar.setTitle("设置支付密码");
            } else if (state == SetPwdState.COMPANY) {// 企业钱包设置支付密码
                titleBar.setTitle("设置支付密码");
                sendCodeView.setOnClickListener(this);
                phoneNumLayout.setVisibility(View.VISIBLE);
                verifyCodeLayout.setVisibility(View.VISIBLE);
                KeyboardUtil.popInputMethod(bindPhoneInput);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_confirm) {
            // A click that NoDoubleClickUtils reports as a repeat is dropped before any validation
            // or request.
            if (NoDoubleClickUtils.isDoubleClick()) return;
            submitPassword();
        } else if (id == R.id.tv_send_code) {
            // Reachable only in COMPANY mode, the only mode that registers this listener.
            sendVerifyCode();
        }
    }

    /**
     * 发送短信验证码
     */
    private void sendVerifyCode() {
        // The trimmed number must pass StringUtil.isMobile before the loading dialog opens, so a
        // bad number only shows a toast.
        String phoneNum = bindPhoneInput.getText().toString().trim();
        if (!StringUtil.isMobile(phoneNum)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_wp_phone_num_error));
            return;
        }
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_wp_loading), this);
        HttpManager.sendSmsCode(context, userToken, phoneNum, new OkHttpModelCallBack<SmsCodeModel>() {
            @Override
            public void onSuccess(SmsCodeModel sendVerifyCodeModel) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                // Only a successful reply starts the CountUtil on the send-code view and stores
                // mobileToken; a server refusal shows its respmsg and keeps any earlier token.
                if (sendVerifyCodeModel.isSuc()) {
                    new CountUtil(60000, 1000, sendCodeView, 0).start();
                    ToastUtil.showToast(context, getString(R.string.jrmf_wp_verify_code_suss));
                    mobileToken = sendVerifyCodeModel.mobileToken;
                } else {
                    ToastUtil.showToast(context, sendVerifyCodeModel.respmsg);
                }
            }

            @Override
            public void onFail(String respMsg) {
                // Both callbacks close the loading dialog before doing anything else.
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, getString(R.string.jrmf_wp_network_error));
            }
        });
    }

    /**
     * 提交密码
     */
    private void submitPassword() {
        // Stays empty in every mode but COMPANY, where it is only passed on to setCompanyPassword.
        String bindCode = "";
        if (state == SetPwdState.COMPANY) {
            // 校验验证码格式
            bindCode = bindCodeInput.getText().toString().trim();
            // The code must be at least six characters after trimming: "12345" is rejected, while
            // "123456" and "1234567" pass.
            if (StringUtil.isEmpty(bindCode) || bindCode.length() < 6) {
                ToastUtil.showToast(context, getString(R.string.jrmf_wp_input_code_error));
                return;
            }
        }

        String password = passwordInput.getText().toString().trim();
        // The password must be exactly six characters after trimming, so " 123456 " passes as
        // "123456", and "12345" or "1234567" is rejected.
        if (StringUtil.isEmpty(password) || password.length() != 6) {
            ToastUtil.showToast(context, getString(R.string.jrmf_wp_set_pwd_error));
            return;
        }

        String confirmPassword = confirmPasswordInput.getText().toString().trim();
        // The trimmed confirm text must equal the trimmed password exactly; the checks run code,
        // password, then confirm, and stop at the first failure.
        if (!password.equals(confirmPassword)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_wp_pwd_not_same));
            return;
        }
        // Dispatches on the mode; with a null mode nothing is sent, even though the checks above
        // passed.
        if (state == SetPwdState.FAKEAUTH) {
            setFakeAuthPassword(password);
        } else if(state == SetPwdState.VALITOKEN){//重置支付密码
            resetPassword(password);
        } else if (state == SetPwdState.NORMAL) {
            setNormalPassword(password);
        } else if (state == SetPwdState.COMPANY) {
            setCompanyPassword(bindCode, password);
        }
    }

    /**
     * 设置企业钱包支付密码
     */
    private void setCompanyPassword(String bindCode, String password) {
        // Requires a mobileToken from an earlier successful SMS send; without one it only asks the
        // user to request a code.
        if (StringUtil.isNotEmptyAndNull(mobileToken)) {
            DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_wp_loading), this);
            // This overload takes token, code, mobileToken and password, while setNormalPassword
            // uses an overload with the password before the token.
            HttpManager.setPayPassword(context, userToken, bindCode, mobileToken, password, new OkHttpModelCallBack<BaseModel>() {
                @Override
                public void onSuccess(BaseModel baseModel) {
                    DialogDisplay.getInstance().dialogCloseLoading(context);
                    // Unlike NORMAL and FAKEAUTH, success here finishes only this screen and
                    // leaves any PayTypeActivity open.
                    if (baseModel.isSuc()) {
                        ToastUtil.showToast(context, getString(R.string.jrmf_wp_set_pwd_suc));
                        finish();
                    } else {
                        ToastUtil.showToast(context, baseModel.respmsg);
                    }
                }

                @Override
                public void onFail(String respMsg) {
                    DialogDisplay.getInstance().dialogCloseLoading(context);
                    ToastUtil.showToast(context, context.getString(R.string.jrmf_wp_network_error));
                }
            });
        } else {
            ToastUtil.showToast(context, getString(R.string.jrmf_wp_req_code));
        }
    }

    /**
     * 设置个人钱包支付密码
     */
    private void setNormalPassword(String password) {
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_wp_loading), this);
        HttpManager.setPayPassword(context, password, userToken, new OkHttpModelCallBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel model) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (model.isSuc()) {
                    ToastUtil.showToast(SetPwdActivity.this, getString(R.string.jrmf_wp_set_pwd_suc));
                    // Closes the PayTypeActivity that CusActivityManager finds, if any, so that
                    // screen is not shown again after this one finishes.
                    finishPayTypeActivity();
                    finish();
                } else {
                    ToastUtil.showToast(context, model.respmsg);
                }
            }

            @Override
            public void onFail(String respMsg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, context.getString(R.string.jrmf_wp_network_error));
            }
        });
    }

    /**
     * 发送验证信息
     */
    private void setFakeAuthPassword(String password) {
        // Opens the loading dialog with an empty message, as resetPassword does, unlike the other
        // requests.
        DialogDisplay.getInstance().dialogLoading(context, "", this);
        HttpManager.setPayPasswordByRealName(context, userToken, realName, idCardNum, password, new OkHttpModelCallBack<BaseModel>() {

            @Override
            public void onSuccess(BaseModel baseModel) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                // A null model is reported like a network error, after the dialog has been closed.
                if(baseModel == null){
                    ToastUtil.showToast(context, getString(R.string.jrmf_wp_network_error));
                    return;
                }

                if(baseModel.isSuc()){
                    ToastUtil.showToast(context, getString(R.string.jrmf_wp_set_pwd_suc));
                    // On success the certification screen and any PayTypeActivity close too, so
                    // the whole certification path ends together with this screen.
                    CertificationActivity certificationActivity = (CertificationActivity) CusActivityManager.getInstance().findActivity(CertificationActivity.class);
                    if(certificationActivity != null){
                        certificationActivity.finish();
                    }
                    finishPayTypeActivity();
                    finish();
                }else {
                    ToastUtil.showToast(context, baseModel.respmsg);
                }
            }

            @Override
            public void onFail(String respMsg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, getString(R.string.jrmf_wp_network_error));
            }
        });
    }

    /**
     * 关闭PayTypeActivity
     */
    private void finishPayTypeActivity() {
        // Looks the activity up in CusActivityManager and does nothing when none is found.
        PayTypeActivity activity = (PayTypeActivity) CusActivityManager.getInstance().findActivity(PayTypeActivity.class);
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * 校验token，重置支付密码
     */
    private void resetPassword(String password) {
        DialogDisplay.getInstance().dialogLoading(context, "", this);
        // Sends the valiToken kept from the bundle with the new password; on success only this
        // screen finishes.
        HttpManager.setPayPasswordByValiToken(context, userToken ,valiToken ,password, new OkHttpModelCallBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel baseModel) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if(baseModel.isSuc()){
                    ToastUtil.showToast(context, getString(R.string.jrmf_wp_set_pwd_suc));
                    finish();
                }else {
                    ToastUtil.showToast(context, baseModel.respmsg);
                }
            }

            @Override
            public void onFail(String respMsg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, getString(R.string.jrmf_wp_network_error));
            }
        });
    }
}
