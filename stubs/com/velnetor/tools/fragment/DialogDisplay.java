// Stand-in for the maker's tools library, which is not served: shows loading and two-button dialogs.
package com.velnetor.tools.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

public class DialogDisplay {
    private static final DialogDisplay INSTANCE = new DialogDisplay();

    private final Map<Context, Dialog> loadingDialogs = new WeakHashMap<>();

    public static DialogDisplay getInstance() {
        return INSTANCE;
    }

    public void dialogLoading(Activity activity, String text) {
        dialogLoading(activity, text, null);
    }

    public void dialogLoading(final Activity activity, String text, final LoadingDialogFragment.LoadingDialogListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialogCloseLoading(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(activity));
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setPadding(pad, 0, 0, 0);
        layout.addView(textView);

        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(layout);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Dismiss is reported later, so only drop the entry if it is still this dialog.
                if (loadingDialogs.get(activity) == dialog) {
                    loadingDialogs.remove(activity);
                }
            }
        });
        loadingDialogs.put(activity, dialog);
        dialog.show();
    }

    public void dialogCloseLoading(Context context) {
        Dialog dialog = loadingDialogs.remove(context);
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (RuntimeException e) {
            // The window may already be gone with its activity.
        }
    }

    public InputPwdErrorDialogFragment dialogLeftAndRight(Context context, String message, String left, String right,
                                                         InputPwdErrorDialogFragment.InputPwdErrorListener listener) {
        InputPwdErrorDialogFragment fragment = new InputPwdErrorDialogFragment();
        fragment.message = message;
        fragment.left = left;
        fragment.right = right;
        fragment.listener = listener;
        return fragment;
    }
}
