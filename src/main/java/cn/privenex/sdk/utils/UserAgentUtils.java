/*
 * Returns the system WebView's default user agent, or "" if reading it throws.
 */
package cn.privenex.sdk.utils;

import android.content.Context;
import android.webkit.WebSettings;

public class UserAgentUtils {
    /**
     * 系统 WebView 的默认 UA
     */
    public static String makeUserAgent(Context context) {
        // Any Throwable, including an Error raised while loading WebView, is caught and turned
        // into "".
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }
}
