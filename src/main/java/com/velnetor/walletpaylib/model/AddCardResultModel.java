/*
 * Reply to confirmAddCard; AddCardSecondActivity reads its isSetPwd flag.
 */
package com.velnetor.walletpaylib.model;

public class AddCardResultModel extends BaseModel {
    /**
     * 支付密码设置标识，非0时进入设置支付密码页面
     */
    public int isSetPwd;
}
