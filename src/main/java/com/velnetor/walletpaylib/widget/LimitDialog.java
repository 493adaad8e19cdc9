/*
 * Shows a fixed-width, non-cancelable dialog telling the user that the payment limit without a
 * bound card has been reached. The cancel button closes it and then brings the keyboard back on
 * the host activity. The confirm button opens the card-binding screen and finishes the host
 * activity.
 */
package com.velnetor.walletpaylib.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.ScreenUtil;
import com.velnetor.walletpaylib.R;
import com.velnetor.walletpaylib.ui.AddCardActivity;

public class LimitDialog extends Dialog implements View.OnClickListener {

    private View rootView;
    private Activity context;
    private Button cancel;
    private Button confirm;
    private String money;
    private TextView tv_text;

    public LimitDialog(Activity context, String money) {
        super(context, R.style.jrmf_wp_commondialog);
        this.context = context;
        this.money = money;
        rootView = LayoutInflater.from(context).inflate(R.layout.jrmf_wp_limit_dialog, null);
        setContentView(rootView);
        initDialog();
    }


    @SuppressLint("SetTextI18n")
    private void initDialog() {
        // 获取窗口对象及参数对象
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 设置窗口宽高
        lp.width = ScreenUtil.dip2px(context, 320);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        // Back presses and outside touches are both blocked, so the user can only leave through
        // the two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        tv_text = (TextView) rootView.findViewById(R.id.tv_text);
        tv_text.setText("您尚未绑定银行卡，累计支付金额已达上限，请绑定银行卡后再操作");

        cancel = (Button) rootView.findViewById(R.id.cancle);
        confirm = (Button) rootView.findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v == cancel) {
            dismiss();
            // The keyboard request is posted 200 ms later, after the dialog has begun closing,
            // instead of running inside the click; the Handler posts to the thread handling this
            // click.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.showKeyboard(context);
                }
            }, 200);
        } else if (v == confirm) {
            AddCardActivity.launch(context);
            // The dialog is dismissed before context.finish(), so its window closes while the
            // owning activity still exists.
            dismiss();
            context.finish();
        }
    }
}
