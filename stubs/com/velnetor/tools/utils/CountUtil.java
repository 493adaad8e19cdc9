// Stand-in for the maker's tools library, which is not served: the "resend code" countdown on a TextView.
package com.velnetor.tools.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

public class CountUtil extends CountDownTimer {
    private TextView view;
    private final CharSequence originalText;

    public CountUtil(long millisInFuture, long interval, TextView view, int flag) {
        super(millisInFuture, interval);
        this.view = view;
        this.originalText = view.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (view == null) {
            return;
        }
        view.setEnabled(false);
        view.setText((millisUntilFinished + 999) / 1000 + "秒后重试");
    }

    @Override
    public void onFinish() {
        if (view == null) {
            return;
        }
        view.setEnabled(true);
        view.setText(originalText);
        view = null;
    }
}
