/*
 * Collects a real name and an ID card number, checks both locally, and passes them to
 * SetPwdActivity with the FAKEAUTH state. Leaving by the back arrow or the system back key goes
 * through one confirm dialog, and only its left button finishes the screen.
 */
package com.velnetor.walletpaylib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.fragment.InputPwdErrorDialogFragment;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.walletpaylib.R;
import com.velnetor.walletpaylib.widget.NoEmojiEditText;
import com.velnetor.walletpaylib.widget.TitleBar;

public class CertificationActivity extends BaseActivity {
    private TitleBar titleBar;
    private NoEmojiEditText nameInput;
    private NoEmojiEditText idCardInput;
    private Button nextButton;
    private InputPwdErrorDialogFragment quitDialog;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CertificationActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_wp_activity_certification;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.actionbar);
        nameInput = (NoEmojiEditText) findViewById(R.id.cet_name);
        idCardInput = (NoEmojiEditText) findViewById(R.id.cet_idCardNum);
        nextButton = (Button) findViewById(R.id.btn_next);

        // Opens the soft keyboard on the name field as soon as the views exist.
        KeyboardUtil.popInputMethod(nameInput);
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.setTitle("实名认证");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) { // 退出认证
            showQuitDialog();
        } else if (id == R.id.btn_next) { // 下一步
            submitAuth();
        }
    }

    private void submitAuth() {
        // Both inputs are trimmed, so a name made only of spaces is rejected as empty.
        String nameText = nameInput.getText().toString().trim();
        if (StringUtil.isEmpty(nameText)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_wp_name_error));
            return;
        }
        String idCardText = idCardInput.getText().toString().trim();
        // The checks run in order: a bad name is reported first, and the ID card is checked only
        // once the name passes.
        if (!StringUtil.isIDCard(idCardText)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_wp_id_card_error));
            return;
        }
        // This screen stays open underneath the password screen it starts.
        SetPwdActivity.startWithCertification(this, nameText, idCardText, SetPwdState.FAKEAUTH);
    }

    private void showQuitDialog() {
        // The dialog is built once and reused. Its listener reads the quitDialog field, which is
        // already assigned by the time any button can be pressed.
        if (quitDialog == null) {
            quitDialog = DialogDisplay.getInstance().dialogLeftAndRight(context, "您确定放弃实名认证吗？", "确定", "取消", new InputPwdErrorDialogFragment.InputPwdErrorListener() {
                @Override
                public void onRight() {
                    quitDialog.dismiss();
                }

                @Override
                public void onLeft() {
                    // The left button is the confirm choice, so it closes the dialog and ends
                    // certification.
                    quitDialog.dismiss();
                    finish();
                }
            });
        }
        quitDialog.show(getSupportFragmentManager(), "quit_auth");
    }

    @Override
    public void onBackPressed() {
        // Replaces the default finish, so the back key also asks for confirmation.
        showQuitDialog();
    }
}
