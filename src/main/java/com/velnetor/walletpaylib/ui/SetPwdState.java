/*
 * Modes that pick SetPwdActivity's title, input rows and password request.
 */
package com.velnetor.walletpaylib.ui;

import java.io.Serializable;

public enum SetPwdState implements Serializable {
	NORMAL,       // 正常设置支付密码
	FAKEAUTH,     // 验证信息时设置支付密码
	VALITOKEN,    // 重置支付密码
	COMPANY       // 企业钱包设置支付密码
}
