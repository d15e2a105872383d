/*
 * Persists string settings in one private SharedPreferences file that is resolved through the
 * application context on each access.
 */
package cn.privenex.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import cn.privenex.sdk.utils.ContextUtils;

/**
 * SDK 持久化键值存储
 */
public class UniBundle {
    private static final String NAME = "privenex_uni_bundle";

    /**
     * Resolves the preferences file on each call, so ContextUtils.getAppContext() must already
     * return a non-null context before any get or put.
     */
    private static SharedPreferences prefs() {
        return ContextUtils.getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply() writes to disk asynchronously: a following getString sees the new value at once,
        // but the disk write may still be pending.
        prefs().edit().putString(key, value).apply();
    }
}
