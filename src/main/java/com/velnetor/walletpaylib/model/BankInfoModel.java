/*
 * Plain holder of bank card and holder details, all as public mutable fields.
 */
package com.velnetor.walletpaylib.model;

public class BankInfoModel extends BaseModel {

    public String bankCardNo;
    public int isAuthentication;
    public String realName;
    public String bankName;
    public String identityNo;
    public String bankNo;
    public String note;
}
