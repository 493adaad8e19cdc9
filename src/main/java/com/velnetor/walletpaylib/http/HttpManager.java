/*
 * Builds a parameter map for each wallet server call and hands it to the shared OkHttpWork
 * instance, which posts it to an ApiUrls endpoint and reports back through the typed
 * OkHttpModelCallBack. Every method except pay and init starts from createBaseParams, so partnerId
 * from JrmfClient is included. pay builds its own map and takes partnerId as an argument. Calls
 * that carry a pay password encrypt it with DesUtil before it enters the map; pay skips this when
 * payType is 5. Adding a card runs in order: queryBankCard, then applyBindCard, whose reply
 * mobileToken goes to confirmAddCard with the SMS code. init instead sends a one-way device report
 * with no callback.
 */
package com.velnetor.walletpaylib.http;

import android.app.Activity;
import android.content.Context;

import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.http.OkHttpWork;
import com.velnetor.tools.utils.DesUtil;
import com.velnetor.tools.utils.DeviceUUIDUtil;
import com.velnetor.walletpaylib.device.DeviceInfo;
import com.velnetor.walletpaylib.model.AccountInfoModel;
import com.velnetor.walletpaylib.model.AddCardResultModel;
import com.velnetor.walletpaylib.model.BankCardModel;
import com.velnetor.walletpaylib.model.BankModel;
import com.velnetor.walletpaylib.model.BaseModel;
import com.velnetor.walletpaylib.model.SmsCodeModel;
import com.velnetor.walletpaylib.model.ValiTokenModel;
import com.velnetor.walletpaylib.model.WalletInfoModel;
import com.velnetor.walletpaylib.urls.ApiUrls;

import java.util.HashMap;
import java.util.Map;

/**
 * @ 功能描述:  钱包接口管理类
 */
public class HttpManager {

    /**
     * Sends only the base partnerId; the bank list comes back in cb as a BankModel.
     */
    public static void getBankList(Context context, OkHttpModelCallBack<BankModel> cb){
        Map<String,Object> params=createBaseParams();
        OkHttpWork.getInstance().post(context, ApiUrls.bankListUrl,params,cb);
    }

    /**
     * 第一步：验证银行卡
     */
    public static void queryBankCard(Context context, String userToken, String bankCardNo,
                                     OkHttpModelCallBack<BankCardModel> cb){
        // First card step: posts the raw card number with the user token, and the BankCardModel
        // reply carries the bank name, bank id and any holder name and ID number the server
        // already has.
        Map<String,Object> params=createBaseParams();
        params.put("userToken", userToken);
        params.put("bankCardNo", bankCardNo);

        OkHttpWork.getInstance().post(context, ApiUrls.vailBankInfoUrl,params,cb);
    }

    /**
     * 第二步：添加银行卡
     * @param realName 姓名
     * @param identityNo 身份证号码
     * @param bankNo 银行标识
     * @param bankCardNo 银行卡号码
     * @param mobileNo 银行预留手机号
     */
    public static void applyBindCard(Context context, String userToken, String realName, String identityNo,
                                     String bankNo, String bankCardNo, String mobileNo,
                                     OkHttpModelCallBack<SmsCodeModel> cb){
        // Camel-case keys are used here. The SmsCodeModel reply holds the mobileToken that
        // confirmAddCard must send back with the code the user receives.
        Map<String,Object> params=createBaseParams();
        params.put("userToken", userToken);
        params.put("realName", realName);
        params.put("identityNo", identityNo);
        params.put("bankNo", bankNo);
        params.put("bankCardNo", bankCardNo);
        params.put("mobileNo", mobileNo);

        OkHttpWork.getInstance().post(context, ApiUrls.vailCardSendCodeUrl,params,cb);
    }

    /**
     * 第三步：确认添加银行卡
     */
    public static void confirmAddCard(Context context, String mobileToken, String userToken, String realName,
                                      String idCardNum, String bankNo, String bankCardNum, String phone, String code,
                                      OkHttpModelCallBack<AddCardResultModel> cb){
        // These keys are lower-case (realname, identityno, bankno, bankcardno, mobiletelno),
        // unlike applyBindCard's camel-case keys for the same data, and they are sent exactly as
        // written, so keep each set as it is. AddCardSecondActivity passes empty strings for all
        // five, so from that caller only mobileToken, userToken and phoneCode carry values.
        Map<String,Object> params=createBaseParams();
        params.put("mobileToken", mobileToken);
        params.put("userToken", userToken);
        params.put("realname", realName);
        params.put("identityno", idCardNum);
        params.put("bankno", bankNo);
        params.put("bankcardno", bankCardNum);
        params.put("mobiletelno", phone);
        params.put("phoneCode", code);

        OkHttpWork.getInstance().post(context, ApiUrls.bindCardVailCodeUrl,params,cb);
    }

    /**
     * Collects device and app details through DeviceInfo and DeviceUUIDUtil and sends them with
     * uploadConent to a fixed collection address. No JrmfClient partnerId is added and no callback
     * is given, so the caller never learns whether the upload succeeded.
     */
    public static void init(Context context){
        String deviceIMEI = DeviceInfo.getImei(context);
        String deviceType = DeviceInfo.getDeviceType();
        String sysVersion = DeviceInfo.getSysVersion(context);
        String appName = DeviceInfo.getAppName(context);
        String location = DeviceInfo.getLocation(context);
        String partnerId =  DeviceInfo.getPartnerId();
        String custUid = DeviceInfo.getCustUid(context);
        String deviceuuid = new DeviceUUIDUtil(context).getDeviceUUID();
        // The SDK name and version are fixed literals, sent unchanged with every upload.
        String sdkName = "支付SDk";
        String sdkVersion = "1.5.0";

        // This is a plain HashMap rather than createBaseParams, so partnerId here comes from
        // DeviceInfo.
        Map<String,Object> params = new HashMap<>();
        params.put("deviceIMEI",deviceIMEI);
        params.put("deviceType",deviceType);
        params.put("sysVersion",sysVersion);
        params.put("sdkVersion",sdkVersion);
        params.put("appName",appName);
        params.put("location",location);
        params.put("partnerId",partnerId);
        params.put("custUid",custUid);
        params.put("deviceuuid",deviceuuid);
        params.put("sdkName",sdkName);

       OkHttpWork.getInstance().uploadConent("https://api-collection.wallet.example/api/v1/mobileDate/collectData.shtml",params);
    }

    /**
     * 发送验证码(设置支付密码)
     * @param mobileNo 短信接收人的手机号
     */
    public static void sendSmsCode(Activity context, String userToken, String mobileNo, OkHttpModelCallBack<SmsCodeModel> cb){
        // Sends the SMS for setting a pay password. The mobileToken in the SmsCodeModel reply is
        // what setPayPassword(Activity, ...) and the verify methods take alongside the typed code.
        Map<String,Object> params = createBaseParams();

        params.put("userToken",userToken);
        params.put("mobileNo",mobileNo);

        OkHttpWork.getInstance().post(context, ApiUrls.setTranPwdMbSendCodeUrl,params,cb);
    }

    /**
     * 验证验证码
     * @param phoneCode 六位短信验证码
     */
    public static void verifySmsCode(Activity context, String userToken, String mobileToken, String phoneCode,
                                     OkHttpModelCallBack<ValiTokenModel> cb){
        // Sends the same three fields as verifyMobileCode and differs only in endpoint, so pick
        // the method by the ApiUrls entry the flow needs. The reply's valiToken is what
        // setPayPasswordByValiToken takes.
        Map<String, Object> params = createBaseParams();
        params.put("userToken", userToken);
        params.put("mobileToken",mobileToken);
        params.put("phoneCode",phoneCode);

        OkHttpWork.getInstance().post(context, ApiUrls.findUTranPwdValiCodeUrl, params, cb);
    }

    /**
     * Twin of verifySmsCode that posts the same fields to findTranPwdValiCodeUrl.
     */
    public static void verifyMobileCode(Activity context, String userToken, String mobileToken, String phoneCode,
                                        OkHttpModelCallBack<ValiTokenModel> cb){
        Map<String, Object> params = createBaseParams();
        params.put("userToken", userToken);
        params.put("mobileToken",mobileToken);
        params.put("phoneCode",phoneCode);

        OkHttpWork.getInstance().post(context, ApiUrls.findTranPwdValiCodeUrl, params, cb);
    }

    /**
     * 设置支付密码
     * @param phoneCode 六位短信验证码
     * @param tranPassword 支付密码
     */
    public static void setPayPassword(Activity context, String userToken, String phoneCode,
                                      String mobileToken, String tranPassword,
                                      OkHttpModelCallBack<BaseModel> cb){
        Map<String,Object> params = createBaseParams();

        params.put("userToken",userToken);
        params.put("phoneCode",phoneCode);
        params.put("mobileToken",mobileToken);
        // The password is DES-encrypted by DesUtil under a fixed key string and sent as
        // aesTranPwd, so the plain value never enters the map. All four password-setting methods
        // use this same key string and key name, so keep them in step.
        tranPassword = DesUtil.encrypt(tranPassword,"DES_KEY_PLACEHOLDER");
        params.put("aesTranPwd",tranPassword);

        OkHttpWork.getInstance().post(context, ApiUrls.setTranPwdMbValiCodeUrl,params,cb);
    }

    /**
     * 通过姓名、身份证号设置支付密码
     * @param realName 姓名
     * @param identityNo 身份证号码
     * @param tranPassword 支付密码
     */
    public static void setPayPasswordByRealName(Context context, String userToken, String realName,
                                                String identityNo, String tranPassword,
                                                OkHttpModelCallBack<BaseModel> cb){
        // Sets the password from the holder's name and ID number instead of an SMS code and
        // mobileToken.
        Map<String,Object> params = createBaseParams();

        params.put("userToken",userToken);
        params.put("realName",realName);
        params.put("identityNo",identityNo);
        tranPassword = DesUtil.encrypt(tranPassword,"DES_KEY_PLACEHOLDER");
        params.put("aesTranPwd",tranPassword);

        OkHttpWork.getInstance().post(context, ApiUrls.saveUserInfoAndPwdUrl,params,cb);
    }


    /**
     * 发送验证码(重置支付密码)
     * @param realName 姓名
     * @param identityNo 身份证号码
     * @param mobileNo 要发送到的手机号
     */
    public static void applyRealNameVerify(Context context, String userToken, String realName, String identityNo,
                                           String mobileNo, OkHttpModelCallBack<SmsCodeModel> cb){
        // Sends name, ID number and phone, and the SmsCodeModel reply carries the mobileToken for
        // the reset step.
        Map<String,Object> params = createBaseParams();

        params.put("userToken",userToken);
        params.put("realName",realName);
        params.put("identityNo",identityNo);
        params.put("mobileNo",mobileNo);

        OkHttpWork.getInstance().post(context, ApiUrls.resetTranPwdSendCodeUrl,params,cb);
    }

    /**
     * 设置新支付密码
     * @param tranPassword 支付密码
     */
    public static void setPayPassword(Context context, String tranPassword, String userToken,
                                      OkHttpModelCallBack<BaseModel> cb){
        // This overload differs from setPayPassword(Activity, ...) by its Context parameter and
        // argument order: the password comes before userToken, so swapping these two Strings still
        // compiles and sends the wrong values.
        Map<String,Object> params = createBaseParams();

        params.put("userToken",userToken);
        tranPassword = DesUtil.encrypt(tranPassword, "DES_KEY_PLACEHOLDER");
        params.put("aesTranPwd",tranPassword);

        OkHttpWork.getInstance().post(context, ApiUrls.setTranPwdUrl,params,cb);
    }


    /**
     * 发送验证码(找回支付密码)
     * @param mobileNo 手机号
     */
    public static void requestSmsCode(Activity context, String userToken, String mobileNo, OkHttpModelCallBack<SmsCodeModel> cb){
        // Sends the same fields as sendSmsCode but posts them to findTranPwdSendCodeUrl.
        Map<String,Object> params = createBaseParams();

        params.put("userToken",userToken);
        params.put("mobileNo",mobileNo);

        OkHttpWork.getInstance().post(context, ApiUrls.findTranPwdSendCodeUrl,params,cb);
    }

    /**
     * 验证资料（姓名、身份证号）
     * @param realName 姓名
     * @param identityNo 身份证号码
     */
    public static void checkRealName(Activity context, String userToken, String realName, String identityNo,
                                     OkHttpModelCallBack<ValiTokenModel> cb){
        // The ValiTokenModel reply's valiToken is the value setPayPasswordByValiToken expects.
        Map<String, Object> params = createBaseParams();
        params.put("userToken", userToken);
        params.put("realName",realName);
        params.put("identityNo",identityNo);

        OkHttpWork.getInstance().post(context, ApiUrls.findTranPwdByUserInfoUrl,params,cb);
    }

    /**
     * 设置新支付密码(找回支付密码)
     * @param tranPassword 支付密码
     */
    public static void setPayPasswordByValiToken(Activity context, String userToken, String valiToken, String tranPassword,
                                         OkHttpModelCallBack<BaseModel> cb){
        // Authorises the new password with valiToken in place of an SMS code.
        Map<String,Object> params = createBaseParams();

        params.put("userToken",userToken);
        params.put("valiToken",valiToken);
        tranPassword = DesUtil.encrypt(tranPassword, "DES_KEY_PLACEHOLDER");
        params.put("aesTranPwd",tranPassword);

        OkHttpWork.getInstance().post(context, ApiUrls.setTranPwdByMobileUrl,params,cb);
    }


    /**
     * 申请支付接口(银行卡支付)
     * @param mfOrderNo 支付订单号
     * @param bankCardNo 银行卡号
     * @param tradeId 交易ID，为空时不传
     */
    public static void requestBankCardCode(Context context, String userToken, String mfOrderNo, String bankCardNo,
                                           String tradeId, OkHttpModelCallBack<SmsCodeModel> cb) {
        Map<String,Object> params = createBaseParams();

        params.put("userToken",userToken);
        // The key here is lower-case paytype, sent as the string "5", whereas pay sends payType as
        // an int.
        params.put("paytype", String.valueOf(5));
        params.put("mfOrderNo",mfOrderNo);
        params.put("bankCardNo",bankCardNo);

        // A null or empty tradeId leaves trade_id out instead of sending it blank. For example,
        // tradeId "" yields only partnerId, userToken, paytype, mfOrderNo and bankCardNo.
        if(tradeId != null && tradeId.length() > 0){
            params.put("trade_id",tradeId);
        }

        OkHttpWork.getInstance().post(context, ApiUrls.jdpaySignUrl, params, cb);
    }

    /**
     * 支付接口
     * @param userToken 用户标识
     * @param payType 支付类型，5为银行卡支付
     * @param mfOrderNo 订单号
     * @param tranPassword 支付密码，payType不为5时加密后传
     * @param partnerId 合作方ID
     */
    public static void pay(Context context, String userToken, int payType, String mfOrderNo, String tranPassword,
                           String tradeId, String tradeCode, String partnerId, OkHttpModelCallBack<WalletInfoModel> cb){
        // This map does not come from createBaseParams, so partnerId is whatever the caller
        // passes, null included, since HashMap accepts null values.
        Map<String,Object> params = new HashMap<>();

        params.put("userToken",userToken);
        params.put("payType",payType);
        params.put("mfOrderNo",mfOrderNo);

        params.put("partnerId",partnerId);
        // For any payType other than 5 the password is DES-encrypted first; for 5 it is sent as
        // given. For example, payType 1 with "123456" sends the DesUtil output, and payType 5
        // sends "123456".
        if (payType != 5){
            tranPassword = DesUtil.encrypt(tranPassword,"DES_KEY_PLACEHOLDER");
            params.put("tranpassword",tranPassword);
        }else {//银行卡支付直接传
            params.put("tranpassword",tranPassword);
        }

        // Unlike in requestBankCardCode, trade_id and trade_code are put unconditionally, even
        // when null.
        params.put("trade_id",tradeId);
        params.put("trade_code",tradeCode);

        OkHttpWork.getInstance().post(context, ApiUrls.payUrl,params,cb);
    }

    /**
     * Returns a fresh map on each call, seeded with partnerId from JrmfClient, so callers can add
     * keys without affecting other requests.
     */
    private static Map<String, Object> createBaseParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("partnerId",JrmfClient.getPartnerid());
        return map;
    }

    /**
     * 创建转账订单，小于0的payAccountType、isFreeze不传
     */
    public static void transferMoney(Context mContext, int payAccountType, int recAccountType, String custUid,
                                     String receiveUid, int amount,String custOrderNo, String orderName,String sign,
                                     int isFreeze, String divideDetail,String divide,OkHttpModelCallBack<AccountInfoModel> cb){
        Map<String,Object> params = createBaseParams();

        // A negative payAccountType or isFreeze means the key is left out, while zero is sent. For
        // example, payAccountType -1 with isFreeze 0 sends isFreeze but no payAccountType.
        if(payAccountType>=0){
            params.put("payAccountType",payAccountType);
        }
        params.put("recAccountType",recAccountType);
        params.put("custUid",custUid);
        params.put("receiveUid",receiveUid);
        params.put("amount",amount);
        params.put("custOrderNo",custOrderNo);
        params.put("orderName",orderName);
        params.put("sign",sign);
        if(isFreeze>=0){
            params.put("isFreeze",isFreeze);
        }
        params.put("divideDetail",divideDetail);
        params.put("divide",divide);

        OkHttpWork.getInstance().post(mContext, ApiUrls.createOrderUrl,params,cb);
    }
}
