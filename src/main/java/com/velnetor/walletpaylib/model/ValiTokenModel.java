package com.velnetor.walletpaylib.model;

/**
 * 功能描述:  验证身份信息的返回类
 */
public class ValiTokenModel extends BaseModel {
    /**
     * 验证凭证
     */
    public String valiToken;

}
