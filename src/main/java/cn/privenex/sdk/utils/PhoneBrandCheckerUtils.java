/*
 * Reports whether the device maker or brand is OPPO, ignoring case.
 */
package cn.privenex.sdk.utils;

import android.os.Build;

public class PhoneBrandCheckerUtils {
    public static boolean isOppo() {
        return "OPPO".equalsIgnoreCase(Build.MANUFACTURER) || "OPPO".equalsIgnoreCase(Build.BRAND);
    }
}
