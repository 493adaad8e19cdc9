/*
 * Builds a popup that lists the available payment methods and reports the chosen one to a
 * listener. The constructor inflates the dialog layout, then appends one row per method into
 * layout_paytype using the same item layout each time; the balance row goes first when the balance
 * is enough and last otherwise. Each row gets a PayTypeClickListener carrying a paytype code and a
 * tag, which dismisses the popup and forwards both to the OnClickListener. The listener must be
 * set with setOnClickListener before the user taps, or taps only close the popup.
 */
package com.velnetor.walletpaylib.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnetor.tools.utils.ImageLoadUtil;
import com.velnetor.tools.utils.ScreenUtil;
import com.velnetor.walletpaylib.R;
import com.velnetor.walletpaylib.model.AccountModel;
import com.velnetor.walletpaylib.model.AccountInfoModel;

import java.util.List;

/**
 * The AccountInfoModel passed in must be non-null, because the constructor reads info.myBankcards
 * and the Alipay row calls info.toString() without a null check.
 */
public class BasePayTypeCheckPopWindow extends PopupWindow {
    private TextView tv_exit;
    private View mMenuView;
    private LinearLayout layout_paytype;
    private Context context;

    public BasePayTypeCheckPopWindow(Activity context, AccountInfoModel info, String changeBalance, boolean isBalanceEnough) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.jrmf_wp_dialog_paytype, null);
        tv_exit = (TextView) mMenuView.findViewById(R.id.tv_exit);

        tv_exit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Only this exit button calls onDismiss; the payment rows call onClick instead.
                dismiss();
                if (onClickListener != null) {
                    onClickListener.onDismiss();
                }
            }
        });
        layout_paytype = (LinearLayout) mMenuView.findViewById(R.id.layout_paytype);
        //支付方式（零钱）
        if (isBalanceEnough) {
            addChangeView(inflater, isBalanceEnough, changeBalance);
            addAlipayView(inflater, info);
            addWechatView(inflater, info);
            addOldCardView(inflater, info);
            addMulCardView(inflater, info);
        } else {
            addAlipayView(inflater, info);
            addWechatView(inflater, info);
            addOldCardView(inflater, info);
            addMulCardView(inflater, info);
            addChangeView(inflater, isBalanceEnough, changeBalance);
        }
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ScreenUtil.getScreenWidth(context) / 6 * 5);
        // 设置弹出窗体的高
        if (info.myBankcards != null && info.myBankcards.size() > 0) {
            this.setHeight(ScreenUtil.getScreenHeight(context) / 5 * 2);
        } else {
            this.setHeight(ScreenUtil.getScreenHeight(context) / 3 * 1);
        }

        // 设置弹出窗体不获取焦点
        this.setFocusable(false);

        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.Jrmf_Wp_AnimBottom);

        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }

    @SuppressLint("NewApi")
    private void addChangeView(LayoutInflater inflater, boolean isBalanceEnough, String changeBalance) {
        LinearLayout inflate = (LinearLayout) inflater.inflate(R.layout.jrmf_wp_dialog_paytype_old_card_item, null);
        LinearLayout bank_layout = (LinearLayout) inflate.findViewById(R.id.bank_layout);
        bank_layout.setOnClickListener(new PayTypeClickListener
                (0, 0));
        ImageView iv_bank_icon = (ImageView) inflate.findViewById(R.id.iv_bank_icon);
        TextView tv_bank_name = (TextView) inflate.findViewById(R.id.tv_bank_name);
        iv_bank_icon.setBackgroundResource(R.drawable.jrmf_wp_ic_charge);
        if (isBalanceEnough) {
            tv_bank_name.setText("零钱支付（ 余额 ￥ " + changeBalance + " ）");
            // mutate() gives this view its own drawable state, so the alpha change does not spread
            // to other views that load the same resource; 255 is fully opaque.
            iv_bank_icon.getBackground().mutate().setAlpha(255);
            tv_bank_name.setTextColor(context.getResources().getColor(R.color.jrmf_wp_black));
        } else {
            // Alpha 100 out of 255 dims the icon to mark the balance as insufficient.
            iv_bank_icon.getBackground().mutate().setAlpha(100);
            tv_bank_name.setText("零钱不足（ 余额 ￥ " + changeBalance + " ）");
            tv_bank_name.setTextColor(context.getResources().getColor(R.color.jrmf_wp_gray));
        }
        // A disabled row does not fire its click listener, so an insufficient balance can never be
        // reported as the chosen method.
        bank_layout.setEnabled(isBalanceEnough);
        layout_paytype.addView(inflate);
    }

    /**
     * 设置银行卡元素
     *
     * @param inflater inflater
     * @param info     info
     */
    private void addOldCardView(LayoutInflater inflater, AccountInfoModel info) {
        // Each saved card gets paytype 5 and its index in myBankcards as the tag, so the listener
        // can look the card up again; for example the third card reports (5, 2). A null or empty
        // list adds no rows.
        if (info != null) {
            List<AccountModel> myBankcards = info.myBankcards;
            if (myBankcards != null && myBankcards.size() > 0) {
                for (int i = 0; i < myBankcards.size(); i++) {
                    LinearLayout inflate = (LinearLayout) inflater.inflate(R.layout.jrmf_wp_dialog_paytype_old_card_item, null);
                    LinearLayout bank_layout = (LinearLayout) inflate.findViewById(R.id.bank_layout);
                    bank_layout.setOnClickListener(new PayTypeClickListener(5, i));
                    ImageView iv_bank_icon = (ImageView) inflate.findViewById(R.id.iv_bank_icon);
                    TextView tv_bank_name = (TextView) inflate.findViewById(R.id.tv_bank_name);
                    tv_bank_name.setText(myBankcards.get(i).bankName + "（" + myBankcards.get(i).bankCardNoDesc + "）");
                    ImageLoadUtil.getInstance().loadImage(iv_bank_icon, myBankcards.get(i).logo_url);
                    layout_paytype.addView(inflate);
                }
            }
        }
    }

    /**
     * 设置微信支付
     *
     * @param inflater inflater
     * @param info     info
     */
    private void addWechatView(LayoutInflater inflater, AccountInfoModel info) {
        // The row appears only when the flag is exactly "1"; null or any other value hides it. It
        // reports paytype 3 with tag 0.
        if (info.isSupportWeChatPay != null && info.isSupportWeChatPay.equals("1")) {
            LinearLayout inflate = (LinearLayout) inflater.inflate(R.layout.jrmf_wp_dialog_paytype_old_card_item, null);
            LinearLayout bank_layout = (LinearLayout) inflate.findViewById(R.id.bank_layout);
            bank_layout.setOnClickListener(new PayTypeClickListener(3, 0));
            ImageView iv_bank_icon = (ImageView) inflate.findViewById(R.id.iv_bank_icon);
            TextView tv_bank_name = (TextView) inflate.findViewById(R.id.tv_bank_name);
            iv_bank_icon.setBackgroundResource(R.drawable.jrmf_wp_ic_wx);
            tv_bank_name.setText("微信支付");
            layout_paytype.addView(inflate);
        }
    }

    private void addAlipayView(LayoutInflater inflater, AccountInfoModel info) {
        Log.i("===========",info.toString()+"  "+info.isSupportAliPay);
        // Same "1"-only rule as WeChat; this row reports paytype 2 with tag 0.
        if (info.isSupportAliPay != null && info.isSupportAliPay.equals("1")) {
            LinearLayout inflate = (LinearLayout) inflater.inflate(R.layout.jrmf_wp_dialog_paytype_old_card_item, null);
            LinearLayout bank_layout = (LinearLayout) inflate.findViewById(R.id.bank_layout);
            bank_layout.setOnClickListener(new PayTypeClickListener(2, 0));
            ImageView iv_bank_icon = (ImageView) inflate.findViewById(R.id.iv_bank_icon);
            TextView tv_bank_name = (TextView) inflate.findViewById(R.id.tv_bank_name);
            iv_bank_icon.setBackgroundResource(R.drawable.jrmf_wp_ic_alipay);
            tv_bank_name.setText("支付宝支付");
            layout_paytype.addView(inflate);
        }
    }

    /**
     * 设置添加银行卡支付
     *
     * @param inflater inflater
     * @param info     info
     */
    private void addMulCardView(LayoutInflater inflater, AccountInfoModel info) {
        // Adds the entry for paying with a new card, reporting paytype 4 with tag 0, only when the
        // flag equals "1".
        boolean isMulCardSwitch = info.isSupportMulCard != null && info.isSupportMulCard.equals("1");
        if (isMulCardSwitch) {
            LinearLayout inflate = (LinearLayout) inflater.inflate(R.layout.jrmf_wp_dialog_paytype_old_card_item, null);
            LinearLayout bank_layout = (LinearLayout) inflate.findViewById(R.id.bank_layout);
            bank_layout.setOnClickListener(new PayTypeClickListener(4, 0));
            ImageView iv_bank_icon = (ImageView) inflate.findViewById(R.id.iv_bank_icon);
            TextView tv_bank_name = (TextView) inflate.findViewById(R.id.tv_bank_name);
            iv_bank_icon.setBackgroundResource(R.drawable.jrmf_wp_ic_card);
            tv_bank_name.setText("添加银行卡支付");
            layout_paytype.addView(inflate);
        }
    }

    /**
     * Stays null until setOnClickListener is called; both click paths check for null, so without a
     * listener a tap just dismisses the popup.
     */
    private OnClickListener onClickListener = null;

    /**
     * paytype is one of the codes assigned above (0 balance, 2 Alipay, 3 WeChat, 4 new card, 5
     * saved card); tag is the saved-card index for code 5 and 0 for the rest.
     */
    public interface OnClickListener {
        void onClick(int paytype, int tag);

        void onDismiss();
    }

    private class PayTypeClickListener implements View.OnClickListener {
        private int paytype = -1;
        private int tag = -1;

        private PayTypeClickListener(int paymentType, int tag) {
            this.paytype = paymentType;
            this.tag = tag;
        }

        /**
         * The popup is dismissed before the callback runs, so the listener can open the next
         * screen without the popup still showing.
         */
        public void onClick(View v) {
            dismiss();
            if (onClickListener != null) {
                onClickListener.onClick(paytype, tag);
            }
        }
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
