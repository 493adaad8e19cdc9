// Stand-in for the SwiftPass WeChat pay SDK's PayPlugin, a billing service that is not rebuilt
// here: it pays nothing and logs what it got.
package com.switfpass.pay.activity;

import android.app.Activity;
import android.util.Log;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {
    public static void unifiedAppPay(Activity activity, RequestMsg msg) {
        Log.i("PayPlugin", "unifiedAppPay " + msg);
    }
}
