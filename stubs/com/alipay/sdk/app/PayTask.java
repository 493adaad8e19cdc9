// Stand-in for the Alipay SDK's PayTask, a billing service that is not rebuilt here. It opens no
// payment and answers unpaid (status 6001, the user left); only a test's own call may set another
// answer.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
    private static final String UNPAID = "resultStatus={6001};result={};memo={用户中途取消}";
    private static String answer = UNPAID;

    public PayTask(Activity activity) {
    }

    /**
     * Blocks like the real call; answers unpaid unless a test set another answer.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        Log.i("PayTask", "pay " + orderInfo);
        return answer;
    }

    /**
     * For tests only: the answer pay() gives from now on; null restores unpaid.
     */
    public static void setAnswerForTest(String result) {
        answer = result == null ? UNPAID : result;
    }
}
