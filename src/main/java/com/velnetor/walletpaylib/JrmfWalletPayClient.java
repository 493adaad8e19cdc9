/*
 * Starts the wallet payment flow from a host Activity. walletPay delegates to
 * walletPayWithAccountType, which saves the customer id, refuses negative amounts, shows a loading
 * dialog and calls HttpManager.transferMoney. On a successful response it saves account details,
 * sets the static BaseActivity.userToken and opens PayTypeActivity for a result, passing the order
 * data in a Bundle. Response code ER016 opens PayTypeActivity through its own start method
 * instead, and any other failure only shows a toast. closePayPageWithResult later finishes a
 * PayTypeActivity found through CusActivityManager.
 */
package com.velnetor.walletpaylib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.manager.CusActivityManager;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.walletpaylib.http.HttpManager;
import com.velnetor.walletpaylib.model.AccountInfoModel;
import com.velnetor.walletpaylib.ui.BaseActivity;
import com.velnetor.walletpaylib.ui.PayTypeActivity;
import com.velnetor.walletpaylib.ui.WalletPayActivity;

import java.math.BigDecimal;

/**
 * Description:入口工具类
 */

public class JrmfWalletPayClient {

    /**
     * Bundle keys that enterWalletPayActivity uses for the extras it sends to WalletPayActivity.
     */
    public static final String PAY_MONEY = "pay_money";//交易金额
    public static final String TO_PERSON = "to_person";//收款人
    public static final String GOODS_NAME = "goods_name";//商品名

    public static final String ORDER_NUM = "order_num";//订单信息
    public static final String ORDER_STATE_CODE = "order_state_code";//订单状态

    public static final String CUS_ID = "cusId";//商户用户id
    public static final String RECEIVED_ID = "receiveId";//收款人ID
    public static final String SIGN = "sign";//签名


    /**
     * 此方法已经废弃，请使用{@link JrmfWalletPayClient#walletPay}
     */
    @Deprecated
    public static void enterWalletPayActivity(final Activity fromActivity, final int type, final String cusId, String receiveId, String sign, String payMoney, String toPerson, String goodsName, String orderNum,int isFreeze,String divideDetail,String divide, final int requestCode) {

        // Integer.parseInt parses payMoney, so a string that is not a whole number, such as
        // "1.50", throws NumberFormatException before any Activity starts.
        final Intent intent = new Intent(fromActivity, WalletPayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(PAY_MONEY, Integer.parseInt(payMoney));
        bundle.putString(TO_PERSON, toPerson);
        bundle.putString(GOODS_NAME, goodsName);
        bundle.putString(ORDER_NUM, orderNum);
        bundle.putString(CUS_ID, cusId);
        bundle.putInt("recAccountType", type);
        bundle.putString(RECEIVED_ID, receiveId);
        bundle.putString(SIGN, sign);
        bundle.putInt("isFreeze",isFreeze);
        bundle.putString("divideDetail",divideDetail);
        bundle.putString("divide",divide);

        intent.putExtras(bundle);
        fromActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * 交易接口
     *
     * @param fromActivity 上一个Activity对象
     * @param type         收款账户类型
     * @param cusId        商户平台accountId
     * @param receiveId    收款人accountId
     * @param payMoney     交易金额 / 分
     * @param orderNum     订单编号
     * @param goodsName    商品名称
     * @param sign         签名
     * @param requestCode  跳转页面返回requestCode
     */

    public static void walletPay(final Activity fromActivity, final int type, final String cusId, final String receiveId, final int payMoney, final String orderNum, final String goodsName, final String sign, final int requestCode) {
        // Passes payType -1, which is non-zero, so a successful call stores company_account_type
        // as true. isFreeze -1 and empty divide strings are the defaults for no freeze or split.
        walletPayWithAccountType(fromActivity, -1, type, cusId, receiveId, payMoney, orderNum, goodsName, sign,-1,"","",requestCode);
    }


    /**
     * 交易接口
     *
     * @param fromActivity 上一个Activity对象
     * @param payType      付款账户类型，非0为对公(company)，0为对私(user)
     * @param type         收款账户类型
     * @param cusId        商户平台accountId
     * @param receiveId    收款人accountId
     * @param payMoney     交易金额 / 分
     * @param orderNum     订单编号
     * @param goodsName    商品名称
     * @param sign         签名
     * @param requestCode  跳转页面返回requestCode
     */

    public static void walletPayWithAccountType(final Activity fromActivity,final int payType, final int type, final String cusId, final String receiveId, final int payMoney, final String orderNum, final String goodsName, final String sign,final int isFreeze, final String divideDetail, final String divide,final int requestCode) {
        // Runs before validation, so the stored userId is overwritten even when the amount check
        // below rejects the call.
        SPManager.getInstance().putString(fromActivity, "userId", cusId);

        if (Double.valueOf(payMoney) > Integer.MAX_VALUE) {
            ToastUtil.showToast(fromActivity, "金额过大");
            return;
        }
        // Zero passes this check. Only strictly negative amounts are refused, and no request is
        // sent for them.
        if (payMoney < 0) {
            ToastUtil.showToast(fromActivity, "金额不能小于0");
            return;
        }
        // Both callbacks close this dialog before doing anything else, so it never stays on screen
        // after the request ends.
        DialogDisplay.getInstance().dialogLoading(fromActivity, fromActivity.getString(R.string.jrmf_wp_loading));
        HttpManager.transferMoney(fromActivity,payType, type, cusId, receiveId, payMoney, orderNum, goodsName, sign,isFreeze,divideDetail,divide, new OkHttpModelCallBack<AccountInfoModel>() {
            @Override
            public void onSuccess(AccountInfoModel accountInfo) {
                DialogDisplay.getInstance().dialogCloseLoading(fromActivity);
                // The dialog is closed first. After that, a finishing caller gets no navigation or
                // toast, so nothing is started from an Activity that is going away.
                if (fromActivity.isFinishing()) {
                    return;
                }
                // Converts cents to a two-decimal yuan string. For example, 1234 gives 12.34 and
                // then "12.34", and 5 gives "0.05". HALF_UP at scale 2 trims the extra binary
                // digits that new BigDecimal(double) keeps.
                String amount = new BigDecimal(payMoney / 100.0).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
                if (accountInfo.isSuc()) {
                    // Any payType other than 0 is recorded as a company account. The returned
                    // mobile number is saved, and the token goes into a static field on
                    // BaseActivity.
                    SPManager.getInstance().putBoolean(fromActivity, "company_account_type", payType != 0);
                    SPManager.getInstance().putString(fromActivity, "jrmf_mn", accountInfo.mobileNo);
                    BaseActivity.userToken = accountInfo.userToken;
                    jumpPayTypeActivity(fromActivity, orderNum, accountInfo, goodsName, amount,isFreeze,divideDetail,divide, requestCode);
                } else if ("ER016".equals(accountInfo.respstat)) {
                    // Opens PayTypeActivity with only the order number and request code, without
                    // the amount or account info.
                    PayTypeActivity.start(fromActivity, orderNum, requestCode);
                } else {
                    ToastUtil.showToast(fromActivity, accountInfo.respmsg);
                }
            }

            @Override
            public void onFail(String message) {
                // On a failed request the user sees a fixed network-error string, not text from
                // the server.
                DialogDisplay.getInstance().dialogCloseLoading(fromActivity);
                ToastUtil.showToast(fromActivity, fromActivity.getString(R.string.jrmf_wp_network_error));
            }
        });
    }

    /**
     * 去交易页面（需要分账）
     *
     * @param fromActivity 上一个Activity对象
     * @param orderNum     订单编号
     * @param accountInfo  钱包返回的相关信息实体
     * @param goodsName    商品名称
     * @param amount       交易金额
     * @param isFreeze     是否需要冻结
     * @param divideDetail 分账相关信息
     * @param divide       分账金额
     * @param requestCode  请求码
     */
    private static void jumpPayTypeActivity(Activity fromActivity, String orderNum, AccountInfoModel accountInfo, String goodsName, String amount,int isFreeze,String divideDetail,String divide,int requestCode) {
        // The whole AccountInfoModel travels under "temp". "amount" holds the formatted yuan
        // string, not the cent value.
        Intent intent = new Intent(fromActivity, PayTypeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("temp", accountInfo);
        bundle.putString("amount", amount);
        bundle.putString("goodsName", goodsName);
        bundle.putString("orderNum", orderNum);
        bundle.putInt("isFreeze",isFreeze);
        bundle.putString("divideDetail",divideDetail);
        bundle.putString("divide",divide);

        intent.putExtras(bundle);
        fromActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * 去交易页面
     *
     * @param fromActivity 上一个Activity对象
     * @param orderNum     订单编号
     * @param accountInfo  钱包返回的相关信息实体
     * @param goodsName    商品名称
     * @param amount       交易金额
     * @param requestCode  请求码
     */
    private static void jumpPayTypeActivity(Activity fromActivity, String orderNum, AccountInfoModel accountInfo, String goodsName, String amount, int requestCode) {
        // Builds the same intent as the overload above but leaves out the freeze and divide
        // extras.
        Intent intent = new Intent(fromActivity, PayTypeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("temp", accountInfo);
        bundle.putString("amount", amount);
        bundle.putString("goodsName", goodsName);
        bundle.putString("orderNum", orderNum);
        intent.putExtras(bundle);
        fromActivity.startActivityForResult(intent, requestCode);
    }


    /**
     * 关闭支付页面
     */
    public static void closePayPageWithResult() {
        // Does nothing when no PayTypeActivity is found. Otherwise it finishes that Activity with
        // result code "0000".
        PayTypeActivity payActivity = (PayTypeActivity) CusActivityManager.getInstance().findActivity(PayTypeActivity.class);
        if (payActivity != null) {
            payActivity.finishWithResult("0000");
        }
    }

}
