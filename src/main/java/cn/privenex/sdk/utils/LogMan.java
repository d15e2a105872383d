/*
 * Thin wrapper over android.util.Log that adds a fixed version suffix to each tag and formats
 * printf-style arguments only when some are given. The level methods all go through println, which
 * prints only when CoreConstant.UNSTABLE_VERSION is set, while onlineLog always prints at info
 * level. The wqculog overloads end in a no-op. Three public switches are read once at class
 * initialization from Log.isLoggable.
 */
package cn.privenex.sdk.utils;

import android.util.Log;

import cn.privenex.sdk.common.CoreConstant;

import java.util.Map;

import org.json.JSONObject;

public class LogMan {
    public static final String TAG_PRIVENEX = "privenex";

    public static void println(int priority, String tag, String msg, Object... args) {
        // 只在UNSTABLE_VERSION时打印Log
        if (CoreConstant.UNSTABLE_VERSION) {
            // Without arguments the message is used verbatim, so a literal % is safe there; with
            // arguments, a format that does not match them makes String.format throw.
            if (args != null && args.length > 0)
                msg = String.format(msg, args);

            // Example: tag "privenex" becomes "privenex2.200-inner".
            Log.println(priority, tag + "2.200-inner", msg);
        }
    }

    public static void i(String tag, String msg, Object... args) {
        println(Log.INFO, tag, msg, args);
    }

    public static void v(String tag, String msg, Object... args) {
        println(Log.VERBOSE, tag, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        println(Log.WARN, tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        println(Log.ERROR, tag, msg, args);
    }

    public static void d(String tag, String msg, Object... args) {
        println(Log.DEBUG, tag, msg, args);
    }

    /**
     * 在线上也输出Log的Logger
     * @param tag
     * @param msg
     * @param args
     */
    public static void onlineLog(String tag, String msg, Object... args) {
        // Unlike println, this ignores UNSTABLE_VERSION and always logs.
        if (args != null && args.length > 0)
            msg = String.format(msg, args);

        Log.i(tag + "2.200-inner", msg);
    }

    /**
     * 打印调用栈 (仅开发版有效)
     * @param msg
     */
    public static void debug(String msg) {
        if (CoreConstant.UNSTABLE_VERSION) {
            // The exception is created only so its stack trace prints the current call path; it is
            // never thrown.
            Exception exception = new Exception(msg);
            exception.printStackTrace();
        }
    }

    public static void wqculog(String msg) {
        wqculog(true, msg);
    }

    // 空实现
    public static void wqculog(boolean needVerison, String msg) {
    }

    // 将Map转为JSON后输出
    public static void wqculog(Map map) {
        // Null or empty maps are dropped; otherwise JSONObject serializes the map, and any failure
        // is swallowed.
        if (map == null || map.isEmpty())
            return;
        try {
            JSONObject jsonObject = new JSONObject(map);
            String msg = jsonObject.toString();
            wqculog(false, msg);
        } catch (Exception ignored) {}
    }


    private static boolean isPropertyEnabled(String tag, int level) {
        boolean isEnabled = false;

        try {
            // isLoggable can throw on some platform versions; any Throwable counts as disabled.
            isEnabled = Log.isLoggable(tag, level);
        } catch (Throwable ignored) {}

        return isEnabled;
    }

    /**
     * Each switch is evaluated once when the class loads; changing the log property later has no
     * effect unless the field is reassigned.
     */
    public static boolean sOnlineLogSwitch = isPropertyEnabled("cpc_sdk_tag", Log.DEBUG);
    public static boolean sSwitchToV4 = isPropertyEnabled("cpc_sdk_api_tag", Log.VERBOSE);
    public static boolean sV6Loggable = isPropertyEnabled("cpc_sdk_v6_log", Log.VERBOSE);

}
