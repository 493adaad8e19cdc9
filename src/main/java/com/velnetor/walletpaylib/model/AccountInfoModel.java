/*
 * Server reply with account details: balance, pay-method and password flags, the user token, and
 * the bound cards as AccountModel entries in myBankcards.
 */
package com.velnetor.walletpaylib.model;

import java.util.List;

/**
 * Description: 账户信息详情
 */
public class AccountInfoModel extends BaseModel {
    public   String mfOrderNo;
    public   String isSupportAliPay;
    public   String isSupportWeChatPay;
    public   String balance;
    public   String mobileNo;
    public   int isComplete;
    public   int isVailPwd;
    public   String bSetPwd;
    public   String isSupportMulCard;
    public   String userToken;
    public   List<AccountModel> myBankcards;
}
