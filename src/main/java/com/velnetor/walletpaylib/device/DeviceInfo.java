/*
 * Gathers device, app and account facts as strings, which the wallet server receives. The
 * permission-guarded facts (device ID and location) go through the shared granted helper and
 * return an empty string on every failure path. The partner ID comes from JrmfClient and the user
 * ID from SPManager storage.
 */
package com.velnetor.walletpaylib.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.utils.SPManager;

/**
 * 设备信息采集（上报给钱包服务器）
 */
public class DeviceInfo {

    /**
     * 设备号，仅在应用有读取手机状态权限时可得，否则为空
     */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        // No permission, no telephony service, a null ID or a SecurityException thrown despite the
        // check all yield an empty string.
        if (!granted(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getDeviceType() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getSysVersion(Context context) {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * 最近一次定位的"纬度,经度"，没有定位权限或没有定位时为空
     */
    public static String getLocation(Context context) {
        // Either fine or coarse location permission is enough.
        if (!granted(context, Manifest.permission.ACCESS_FINE_LOCATION) && !granted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return "";
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return "";
        }
        // Only enabled providers are asked, in the order the manager lists them, and the first one
        // with a last-known fix wins; for example, 30.25 and 120.5 give "30.25,120.5".
        for (String provider : lm.getProviders(true)) {
            Location location = lm.getLastKnownLocation(provider);
            if (location != null) {
                return location.getLatitude() + "," + location.getLongitude();
            }
        }
        return "";
    }

    public static String getPartnerId() {
        return JrmfClient.getPartnerid();
    }

    /**
     * 商户用户id，由支付入口保存
     */
    public static String getCustUid(Context context) {
        // Reads the "userId" key and falls back to an empty string when nothing was stored.
        return SPManager.getInstance().getString(context, "userId", "");
    }

    private static boolean granted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
