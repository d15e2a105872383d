/*
 * Reads the SIM operator code from the telephony service and returns "" whenever it can't be read.
 */
package cn.privenex.sdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimCardUtils {
    /**
     * SIM 卡运营商代码（MCC+MNC），取不到时为 ""
     */
    public static String getSimOperators(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service and a null operator both give "", as does any Throwable
            // caught below.
            String operator = tm != null ? tm.getSimOperator() : null;
            return operator != null ? operator : "";
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }
}
