/*
 * Holds order-creation results as public fields: payment options, balance, order number, and the
 * user's bank cards.
 */
package com.velnetor.walletpaylib.model;

import java.util.List;

public class CreateOrderModel extends BaseModel {
    /**
     * Flags mix String and int types, so read each by its declared type.
     */
    public String bSetPwd;
    public String balance;
    public String isSupportAliPay;
    public String isSupportWeChatPay;
    public String isSupportMulCard;
    public String userToken;
    public int isSupportRedEnvelope;
    public String mfOrderNo;
    public String mobileNo;
    public int isComplete;
    public int isVailPwd;
    public List<AccountModel> myBankcards;

    /**
     * 余额支付默认支持
     */
    public int isSupportBalancePay = 1;
}
