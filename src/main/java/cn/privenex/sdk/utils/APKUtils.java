/*
 * Reads the host app's own PackageInfo and returns its version name or code, with "" and 0 as
 * fallbacks whenever the lookup fails.
 */
package cn.privenex.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import cn.privenex.sdk.report.bugman.BugMan;

public class APKUtils {
    /**
     * Lookup errors, such as a missing package, are reported and turned into null for both callers
     * to handle.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            BugMan.asyncReportException(APKUtils.class, "exp_APKUtils_getPackageInfo", e);
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A null versionName is also returned as "", so callers never get null.
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns 0 when the package info can't be read.
        return info != null ? info.versionCode : 0;
    }
}
