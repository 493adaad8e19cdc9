/*
 * Gathers the server endpoints for the wallet payment library as interface constants. Each
 * constant is the base URL from JrmfClient plus a path. baseUrl is not a compile-time constant, so
 * it is read once, when the interface is first initialized. A base URL that changes after that
 * point does not change any of these strings.
 */
package com.velnetor.walletpaylib.urls;

import com.velnetor.tools.JrmfClient;

/**
 * Description:Url地址
 */

public interface ApiUrls {

    /**
     * Every path below is appended without a separator, so this value must end with "/" for the
     * URLs to be well formed.
     */
    String baseUrl = JrmfClient.getBaseUrl();

    /**
     * The agreement page is a static HTML path that sits outside the api/v1/securitypay/ prefix.
     */
    String agreementUrl = baseUrl + "static/protocol/agreement.html";//协议地址

    /**
     * All the remaining endpoints use the same api/v1/securitypay/ prefix followed by a .shtml
     * name. Changing that prefix means editing every line.
     */
    String jdpaySignUrl = baseUrl + "api/v1/securitypay/" + "jdpaySign.shtml";//获取京东支付签名

    String findUserTokenUrl = baseUrl + "api/v1/securitypay/" + "findUserToken.shtml";//获取usertoken

    String webTokenUrl = baseUrl + "api/v1/securitypay/" + "getWebToken.shtml";//获取WebToken

    String vailCardSendCodeUrl = baseUrl + "api/v1/securitypay/" + "vailCardSendCode.shtml";//校验银行卡发送验证码

    String setTranPwdMbSendCodeUrl = baseUrl + "api/v1/securitypay/" + "setTranPwdMBSendCode.shtml";//设置支付密码发送短信验证码

    String setTranPwdMbValiCodeUrl = baseUrl + "api/v1/securitypay/" + "setTranPwdMBValiCode.shtml";//设置支付密码短信验证码校验

    String bindCardVailCodeUrl = baseUrl + "api/v1/securitypay/" + "bindCardVailCode.shtml";//绑定新卡短信验证校验

    String bankListUrl = baseUrl + "api/v1/securitypay/" + "banklist.shtml";//支持的银行卡列表

    String certifyUrl = baseUrl + "api/v1/securitypay/" + "certify.shtml";//实名信息认证接口

    String saveUserInfoUrl = baseUrl + "api/v1/securitypay/" + "saveUserInfo.shtml";//保存用户开户信息

    String saveUserInfoAndPwdUrl = baseUrl + "api/v1/securitypay/" + "saveUserInfoAndPwd.shtml";//保存用户开户信息及密码

    String vailBankInfoUrl = baseUrl + "api/v1/securitypay/" + "vailBankInfo.shtml";//校验开户银行卡信息

    String setTranPwdUrl = baseUrl + "api/v1/securitypay/" + "setTranPwd.shtml";//设置支付密码

    String setTranPwdByMobileUrl = baseUrl + "api/v1/securitypay/" + "setTranPwdByMobile.shtml";//校验验证码设置支付密码

    String resetTranPwdSendCodeUrl = baseUrl + "api/v1/securitypay/" + "resetTranPwdSendCode.shtml";//重置支付密码获取短信

    String findTranPwdSendCodeUrl = baseUrl + "api/v1/securitypay/" + "findTranPwdSendCode.shtml";//找回交易密码获取短信验证码

    String findTranPwdValiCodeUrl = baseUrl + "api/v1/securitypay/" + "findTranPwdvaliCode.shtml";//找回交易密码校验短信验证码

    String findTranPwdByUserInfoUrl = baseUrl + "api/v1/securitypay/" + "findTranPwdByUserInfo.shtml";//验证开户信息重置交易密码

    String findUTranPwdValiCodeUrl = baseUrl + "api/v1/securitypay/" + "findUTranPwdvaliCode.shtml";//校验验证码

    String resetTranPwdUrl = baseUrl + "api/v1/securitypay/" + "resetTranPwd.shtml";//重置支付密码

    String updateUserInfoUrl = baseUrl + "api/v1/securitypay/" + "updateUserInfo.shtml";//修改用户开户信息

    String createOrderUrl = baseUrl + "api/v1/securitypay/" + "createOrder.shtml";//创建订单接口

    /**
     * Payment request endpoint, built the same way as the others.
     */
    String payUrl = baseUrl + "api/v1/securitypay/" + "pay.shtml";//交易接口

}
