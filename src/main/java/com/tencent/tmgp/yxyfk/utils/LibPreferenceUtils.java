/*
 * Reads and writes strings in the private yxyfk preferences file. A missing key reads as null, and
 * apply updates memory at once and saves to disk in the background.
 */
package com.tencent.tmgp.yxyfk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class LibPreferenceUtils {
    private final SharedPreferences sp;

    public LibPreferenceUtils(Context context) {
        sp = context.getSharedPreferences("yxyfk", Context.MODE_PRIVATE);
    }

    public String getInfo(String key) {
        return sp.getString(key, null);
    }

    public void putInfo(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void removeInfo(String key) {
        sp.edit().remove(key).apply();
    }
}
