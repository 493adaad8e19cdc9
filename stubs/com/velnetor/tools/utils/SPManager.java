// Stand-in for the maker's tools library, which is not served: one SharedPreferences file.
package com.velnetor.tools.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPManager {
    private static final String FILE_NAME = "jrmf_tools_sp";
    private static final SPManager INSTANCE = new SPManager();

    public static SPManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public String getString(Context context, String key, String def) {
        return sp(context).getString(key, def);
    }

    public void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(Context context, String key, boolean def) {
        return sp(context).getBoolean(key, def);
    }
}
