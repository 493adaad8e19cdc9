/*
 * Collects proof of identity before a payment password is set. It then opens SetPwdActivity with
 * the validation token the server returns and closes itself. initData picks one of three paths. A
 * company account (a flag read from SPManager) verifies only an SMS code sent to the stored phone.
 * The bind path asks for name, ID card, phone and SMS code. The plain path asks for name and ID
 * card only. A successful send-code request stores mobileToken in a field, and both SMS paths need
 * that token at submit, so a code must be requested first.
 */
package com.velnetor.walletpaylib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.CountUtil;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.NoDoubleClickUtils;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.ClearEditText;
import com.velnetor.walletpaylib.R;
import com.velnetor.walletpaylib.http.HttpManager;
import com.velnetor.walletpaylib.model.SmsCodeModel;
import com.velnetor.walletpaylib.model.ValiTokenModel;
import com.velnetor.walletpaylib.widget.TitleBar;

/**
 * 校检身份界面
 */
public class GetPwdActivity extends BaseActivity {
    /**
     * Child 0 is the page shown for bind and company accounts, holding the bind name, ID card,
     * phone and code fields. Child 1 is the plain identity page, which focuses nameEdit.
     */
    private ViewAnimator viewAnimator;
    private TitleBar titleBar;

    private ClearEditText nameEdit, idCardEdit, bindNameEdit, bindIdCardEdit, bindPhoneEdit, bindCodeEdit;
    private TextView sendCodeView, bindPhoneView;
    private LinearLayout idCardLayout, nameLayout;
    private Button confirmButton;
    /**
     * Stays empty until a send-code request succeeds. submit, verifySmsCode and verifyBindInfo all
     * refuse to go on without it.
     */
    private String mobileToken;//绑定手机下发的token
    /**
     * Read from the Bundle in initData. Stays false for company accounts, because initData returns
     * before reading it.
     */
    private boolean isBind = false;
    /**
     * Checked before isBind in both onClick and submit, so it decides which requests are made.
     */
    private boolean isCompanyAccount;
    /**
     * Read from SPManager under jrmf_mn with an empty default. It is sent unchanged with the
     * company code request and shown masked.
     */
    private String phoneNumber;//企业账户的手机号

    /**
     * Puts isBind in a Bundle under the same key initData reads. The company-account choice is not
     * passed here but read from SPManager.
     */
    public static void start(Activity activity, boolean isBind) {
        Intent intent = new Intent(activity, GetPwdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isBind", isBind);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_wp_activity_get_pwd;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.actionbar);
        viewAnimator = findViewById(R.id.viewAnim);

        nameEdit = findViewById(R.id.cet_name);
        idCardEdit = findViewById(R.id.cet_idCardNum);

        bindNameEdit = findViewById(R.id.cet_bind_name);
        bindIdCardEdit = findViewById(R.id.cet_bind_idCardNum);
        bindPhoneEdit = findViewById(R.id.cet_bind_phone);
        bindCodeEdit = findViewById(R.id.cet_bind_code);
        sendCodeView = findViewById(R.id.tv_send_code);
        bindPhoneView = findViewById(R.id.tv_bind_phone);

        idCardLayout = findViewById(R.id.ll_idCardNum);
        nameLayout = findViewById(R.id.ll_name);
        confirmButton = findViewById(R.id.btn_confirm);

        KeyboardUtil.popInputMethod(bindNameEdit);
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // With no Bundle, nothing below runs, so isCompanyAccount and isBind keep their false
        // defaults.
        if (savedInstanceState == null)
            return;

        isCompanyAccount = SPManager.getInstance().getBoolean(context, "company_account_type", false);
        if (isCompanyAccount) {
            titleBar.setTitle(getString(R.string.jrmf_wp_get_pwd_title));
            // Company accounts skip name and ID card. Only the code row and the masked stored
            // phone remain on page 0.
            idCardLayout.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);

            viewAnimator.setDisplayedChild(0);

            phoneNumber = SPManager.getInstance().getString(context, "jrmf_mn", "");
            // The editable phone field is swapped for a read-only view, so the code always goes to
            // the stored number.
            bindPhoneEdit.setVisibility(View.GONE);
            bindPhoneView.setVisibility(View.VISIBLE);
            bindPhoneView.setText(StringUtil.phoneNumReplace(phoneNumber));
            return;
        }

        isBind = savedInstanceState.getBoolean("isBind");
        if (isBind) {
            titleBar.setTitle(getString(R.string.jrmf_wp_get_pwd_title));
            // The bind page needs these rows visible, since the company branch hides the same two
            // layouts.
            idCardLayout.setVisibility(View.VISIBLE);
            nameLayout.setVisibility(View.VISIBLE);

            viewAnimator.setDisplayedChild(0);
            KeyboardUtil.popInputMethod(bindNameEdit);
        } else {
            titleBar.setTitle(getString(R.string.jrmf_wp_check_identify_info));
            viewAnimator.setDisplayedChild(1);
            KeyboardUtil.popInputMethod(nameEdit);
        }


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_confirm) {
            // The click is dropped when NoDoubleClickUtils reports a double click, so one tap
            // sends at most one request.
            if (!NoDoubleClickUtils.isDoubleClick()) {
                submit();
            }
        } else if (id == R.id.tv_send_code) {
            if (!NoDoubleClickUtils.isDoubleClick()) {
                // Company accounts request a code for the stored phone with no form checks. Other
                // accounts must first pass the checks in requestBindSms.
                if (isCompanyAccount) {
                    //企业账户发送短信验证码
                    requestCompanySms();
                } else {
                    //请求绑定实名短信验证
                    requestBindSms();
                }
            }
        }
    }

    /**
     * 请求企业账户短信验证码
     */
    private void requestCompanySms() {
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_wp_loading), this);
        HttpManager.requestSmsCode(context, userToken, phoneNumber, new OkHttpModelCallBack<SmsCodeModel>() {
            @Override
            public void onSuccess(SmsCodeModel model) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                // A null model is treated like a network failure.
                if (model == null) {
                    ToastUtil.showToast(context, getString(R.string.jrmf_wp_network_error));
                    return;
                }
                if (model.isSuc()) {
                    ToastUtil.showToast(context, getString(R.string.jrmf_wp_verify_code_suss));
                    // CountUtil is given the send-code view with 60000 and 1000 as its timing
                    // arguments, and it starts only after the server accepts.
                    new CountUtil(60000, 1000, sendCodeView, 0).start();
                    // Saved only on success, so a rejected or failed request leaves any earlier
                    // token in place.
                    mobileToken = model.mobileToken;
                } else {
                    ToastUtil.showToast(context, model.respmsg);
                }
            }

            @Override
            public void onFail(String msg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, context.getString(R.string.jrmf_wp_network_error));
            }
        });
    }

    /**
     * 请求绑定短信验证码
     */
    private void requestBindSms() {
        //获取姓名
        String name = bindNameEdit.getText().toString().trim();
        // Checks run in order: name, ID card, then phone. The first failure shows a toast and
        // returns before any dialog or request.
        if (StringUtil.isEmpty(name)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_wp_name_error));
            return;
        }
        //获取身份证号码
        String idCard = bindIdCardEdit.getText().toString().trim();
        if (!StringUtil.isIDCard(idCard)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_wp_id_card_error));
            return;
        }
        //获取手机号

        String bindPhone = bindPhoneEdit.getText().toString().trim();
        if (!StringUtil.isMobile(bindPhone)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_wp_phone_num_error));
            return;
        }

        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_wp_loading), this);
        // Sends name, ID card and phone together with the code request. The mobileToken in the
        // reply is what verifyBindInfo later sends with the code.
        HttpManager.applyRealNameVerify(context, userToken, name, idCard, bindPhone, new OkHttpModelCallBack<SmsCodeModel>() {
            @Override
            public void onSuccess(SmsCodeModel model) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (model.isSuc()) {
                    ToastUtil.showToast(context, getString(R.string.jrmf_wp_verify_code_suss));
                    new CountUtil(60000, 1000, sendCodeView, 0).start();
                    mobileToken = model.mobileToken;
                } else {
                    ToastUtil.showToast(context, model.respmsg);
                }
            }

            @Override
            public void onFail(String msg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, context.getString(R.string.jrmf_wp_network_error));
            }
        });
    }

    /**
     * 提交
     */
    private void submit() {
        if (isCompanyAccount) {
            // A code typed before any send-code request succeeded is rejected here, before the
            // length check.
            if (StringUtil.isEmpty(mobileToken)) {
                ToastUtil.showToast(context, getString(R.string.jrmf_wp_req_code));
                return;
            }
            //获取验证码
            String code = bindCodeEdit.getText().toString().trim();
            // Only the length is checked, not the characters. For example, "12345" (length 5) is
            // rejected, while "123456" goes on to verifySmsCode.
            if (StringUtil.isEmpty(code) || code.length() != 6) {
                ToastUtil.showToast(context, getString(R.string.jrmf_wp_input_code_error));
                return;
            }
            verifySmsCode(code);
            return;
        }

        // Non-company submits go one of two ways: the bind page verifies the SMS code, and the
        // plain page checks name and ID card with the server.
        if (isBind) {
            verifyBindInfo();
        } else {
            verifyIdentity();
        }
    }

    /**
     * 验证短信验证码
     *
     * @param code 短信验证码
     */
    private void verifySmsCode(String code) {
        // Same token check as in submit, so this method never sends an empty token on its own.
        if (StringUtil.isEmpty(mobileToken)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_wp_req_code));
            return;
        }
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_wp_loading), this);
        HttpManager.verifyMobileCode(context, userToken, mobileToken, code, new OkHttpModelCallBack<ValiTokenModel>() {
            @Override
            public void onSuccess(ValiTokenModel model) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (model.isSuc()) {
                    // The returned valiToken becomes SetPwdActivity's input in VALITOKEN mode.
                    // finish() removes this screen, so going back does not return here.
                    SetPwdActivity.startWithValiToken(context, SetPwdState.VALITOKEN, model.valiToken);
                    finish();
                } else {
                    ToastUtil.showToast(context, model.respmsg);
                }
            }

            @Override
            public void onFail(String msg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, getString(R.string.jrmf_wp_network_error));
            }
        });
    }

    /**
     * 校验身份信息
     */
    private void verifyIdentity() {
        // Reads the page 1 fields. This path sends no SMS and needs no mobileToken; the server
        // check of name and ID card alone yields the valiToken.
        String name = nameEdit.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_wp_name_error));
            return;
        }
        String idCard = idCardEdit.getText().toString().trim();
        if (!StringUtil.isIDCard(idCard)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_wp_id_card_error));
            return;
        }
        // The loading dialog is opened before the request, and each callback closes it first.
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_wp_loading));
        HttpManager.checkRealName(context, userToken, name, idCard, new OkHttpModelCallBack<ValiTokenModel>() {
            @Override
            public void onSuccess(ValiTokenModel model) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (model.isSuc()) {
                    SetPwdActivity.startWithValiToken(context, SetPwdState.VALITOKEN, model.valiToken);
                    finish();
                } else {
                    ToastUtil.showToast(context, model.respmsg);
                }
            }

            @Override
            public void onFail(String msg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, getString(R.string.jrmf_wp_network_error));
            }
        });
    }

    /**
     * 校验绑定信息
     */
    private void verifyBindInfo() {
        // The bind fields are checked again at submit, since they may have been edited after the
        // code was sent. Only mobileToken and the code go to the server here, not the name, ID
        // card or phone.
        String name = bindNameEdit.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_wp_name_error));
            return;
        }
        if (!StringUtil.isIDCard(bindIdCardEdit.getText().toString().trim())) {
            ToastUtil.showToast(context, getString(R.string.jrmf_wp_id_card_error));
            return;
        }
        if (!StringUtil.isMobile(bindPhoneEdit.getText().toString().trim())) {
            ToastUtil.showToast(context, getString(R.string.jrmf_wp_phone_num_error));
            return;
        }
        //校验短信验证码
        if (StringUtil.isEmpty(mobileToken)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_wp_req_code));
            return;
        }
        String code = bindCodeEdit.getText().toString().trim();
        if (StringUtil.isEmpty(code) || code.length() != 6) {
            ToastUtil.showToast(context, getString(R.string.jrmf_wp_input_code_error));
            return;
        }

        // Calls HttpManager.verifySmsCode, not the verifyMobileCode used by the company path.
        HttpManager.verifySmsCode(context, userToken, mobileToken, code, new OkHttpModelCallBack<ValiTokenModel>() {
            @Override
            public void onSuccess(ValiTokenModel model) {
                // A null model is reported as a network error instead of being read.
                if (model == null) {
                    ToastUtil.showToast(context, getString(R.string.jrmf_wp_network_error));
                    return;
                }
                if (model.isSuc()) {
                    // Leads to the same SetPwdActivity as the other two paths, so every success
                    // ends here with a valiToken.
                    SetPwdActivity.startWithValiToken(context, SetPwdState.VALITOKEN, model.valiToken);
                    finish();
                } else {
                    ToastUtil.showToast(context, model.respmsg);
                }
            }

            @Override
            public void onFail(String msg) {
                // The failure message from the callback is not shown; a fixed network-error string
                // is used instead.
                ToastUtil.showToast(context, getString(R.string.jrmf_wp_network_error));
            }
        });
    }

}
