/*
 * Reply to the SMS-sending calls, whose mobileToken goes back with the typed code.
 */
package com.velnetor.walletpaylib.model;

/**
 * @ 功能描述:  发送短信的返回类
 */
public class SmsCodeModel extends BaseModel {
    /**
     * 短信验证码ID
     */
    public String mobileToken;

    public String trade_id;
}
