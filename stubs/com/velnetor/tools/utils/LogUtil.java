// Stand-in for the maker's tools library, which is not served: error logging with a fixed tag.
package com.velnetor.tools.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "jrmf";

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String message, Throwable t) {
        Log.e(TAG, String.valueOf(message), t);
    }
}
