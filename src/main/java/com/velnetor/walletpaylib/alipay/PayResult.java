/*
 * Keeps only the resultStatus part of an Alipay PayTask result: the text is split on semicolons
 * and the content between the braces is taken, so "resultStatus={ab};memo={}" gives "ab"; null
 * input or no such part leaves it null.
 */
package com.velnetor.walletpaylib.alipay;

/**
 * 支付宝支付结果，解析 PayTask 返回的 resultStatus={..};result={..};memo={..}
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        String prefix = "resultStatus={";
        for (String resultParam : rawResult.split(";")) {
            if (resultParam.startsWith(prefix) && resultParam.endsWith("}")) {
                resultStatus = resultParam.substring(prefix.length(), resultParam.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
