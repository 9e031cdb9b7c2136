/*
 * Reads and writes string and boolean values in one private SharedPreferences file named by NAME.
 * Every accessor goes through get, so all keys share that file; writes use apply, which updates
 * memory at once and saves to disk in the background.
 */
package com.selvitia.camera.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

    /**
     * 存放文件名
     */
    private static final String NAME = "xxxPreferences";

    /**
     * 存数据
     */
    public static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    /**
     * 取数据
     */
    public static String getString(Context context, String key) {
        // A key that was never stored returns null.
        return get(context).getString(key, null);
    }

    /**
     * 存数据
     */
    public static void putBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    /**
     * 取数据
     */
    public static boolean getBoolean(Context context, String key) {
        // A key that was never stored reads as false.
        return get(context).getBoolean(key, false);
    }

    //取数据，带默认值
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return get(context).getBoolean(key, defaultValue);
    }

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

}
