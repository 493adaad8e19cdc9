/*
 * Reply to pay, carrying balance, limit, payer name and extra strings such as token_id and
 * paramStr, all kept as text.
 */
package com.velnetor.walletpaylib.model;

/**
 * @ 功能描述:  支付返回类
 */
public class WalletInfoModel extends BaseModel {
    /**
     * 剩余资金
     */
    public String leftMoney;

    /**
     * 资金上限
     */
    public String limitMoney;

    /**
     * 用户真实姓名
     */
    public String realName;

    /**
     * 红包ID
     */
    public String envelopeId;

    /**
     * 公司信息状态
     */
    public String hasCompInfo;

    public String token_id;

    public String paramStr;
}
