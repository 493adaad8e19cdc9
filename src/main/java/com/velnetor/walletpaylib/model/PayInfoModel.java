/*
 * Public-field holder of payment details; money amounts are kept as Strings, not numbers.
 */
package com.velnetor.walletpaylib.model;

public class PayInfoModel extends BaseModel {
    public String token_id;
    public String hasCompInfo;
    public String realName;
    public String leftMoney;
    public String limitMoney;
    public String payUrl;
    public String paramStr;
    public String envelopeId;
}
