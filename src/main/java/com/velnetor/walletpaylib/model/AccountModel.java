/*
 * Holds one bound bank card as the server returns it, with every field kept as a string, flags
 * such as isCloud and isValiMobile included; it is the element type of
 * AccountInfoModel.myBankcards.
 */
package com.velnetor.walletpaylib.model;

/**
 * Description: 银行卡账户实体类
 */
public class AccountModel extends BaseModel{
    public String bankNo;
    public String bankCardNoDesc;
    public String bankName;
    public String createTime;
    public String identityNo;
    public String mobileNo;
    public String partnerId;
    public String subPartnerId;
    public String userId;
    public String id;
    public String bankCardNo;
    public String mobileToken;
    public String cardHolder;
    public String isCloud;
    public String isValiMobile;
    public String logo_url;
}
