/*
 * Static read and write helpers over one private SharedPreferences file named FILE_NAME, reached
 * through the application instance so callers pass no Context.
 */
package com.lorsanex.xana.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorsanex.xana.AppApplication;

/**
 * 应用设置，全部保存在同一个 SharedPreferences 文件里
 */
public class SharedPreferencesUtil {

    public static final String FILE_NAME = "xana_preferences";

    private static SharedPreferences getPreferences() {
        return AppApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String readString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void saveString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        getPreferences().edit().putString(key, value).apply();
    }

    public static int readInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void saveInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static boolean readBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }
}
