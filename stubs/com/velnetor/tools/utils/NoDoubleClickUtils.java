// Stand-in for the maker's tools library, which is not served: drops a second tap within 500 ms.
package com.velnetor.tools.utils;

import android.os.SystemClock;

public class NoDoubleClickUtils {
    private static final long INTERVAL = 500;
    private static long lastClickTime = -INTERVAL;

    public static synchronized boolean isDoubleClick() {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime < INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
