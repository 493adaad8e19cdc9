package com.velnetor.walletpaylib.model;

/**
 * @ 功能描述:  查询银行卡详情的返回类
 */
public class BankCardModel  extends BaseModel {
    /**
     * 银行名称
     */
    public String bankName;

    /**
     * 银行标识
     */
    public String bankNo;

    /**
     * 银行卡号
     */
    public String bankCardNo;

    /**
     * 持卡人身份证号
     */
    public String identityNo;

    /**
     * 持卡人姓名
     */
    public String realName;

    /**
     * 信息完整度: 身份信息完整-1，身份信息不完整-0
     */
    public int isAuthentication;

}
