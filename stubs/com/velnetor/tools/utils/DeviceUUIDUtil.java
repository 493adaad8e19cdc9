// Stand-in for the maker's tools library, which is not served: a device UUID made once and kept.
package com.velnetor.tools.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUUIDUtil {
    private static final String FILE_NAME = "jrmf_device_uuid";
    private static final String KEY = "device_uuid";

    private final Context context;

    public DeviceUUIDUtil(Context context) {
        this.context = context;
    }

    public String getDeviceUUID() {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(KEY, uuid).apply();
        }
        return uuid;
    }
}
