/*
 * Decides whether a cached JSON entry fits a requested ad by checking styleId, type,
 * interaction_type and minSdkVersion in turn. A read or parse error is printed, and the check then
 * keeps its starting result.
 */
package cn.privenex.sdk.ui.json2view.cache;

import android.text.TextUtils;

import cn.privenex.sdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonCacheHelper {
    /**
     * The checks run left to right with short-circuit &&, so a styleId mismatch skips the rest; a
     * type of 3 is compared as the string "3".
     */
    public static boolean handleAd(JSONObject jo, String styleId, int type,String interaction_type) {
        return handleStyleId(jo, styleId) && handleType(jo, String.valueOf(type))
                && handleInteractionType(jo, interaction_type) && handleMinsdkVersion(jo);
    }

    private static boolean handleInteractionType(JSONObject jo, String interaction_type) {
        // Starts true, so a missing, null or empty interaction_type accepts any requested value.
        boolean isTrueInteractionType = true;
        String s = null;
        if (jo.has("interaction_type")) {
            try {
                s = jo.isNull("interaction_type") ? null : jo.getString("interaction_type");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(s)) {
                isTrueInteractionType = s.equals(interaction_type);
            }
        }
        return isTrueInteractionType;
    }

    /**
     * 处理sdk最小支持版本
     *
     * @return true 才可以继续处理
     */
    private static boolean handleMinsdkVersion(JSONObject jo) {
        Double fp;
        // Starts false: a missing key throws JSONException, and a null or non-numeric value fails
        // Double.valueOf, so both end as false.
        boolean minsdkVersionSupport = false;
        try {
            Object minsdkVersion = jo.get("minSdkVersion");
            if (minsdkVersion instanceof Double) {
                fp = (Double) minsdkVersion;
            } else if (minsdkVersion instanceof Integer) {
                fp = ((Integer) minsdkVersion).doubleValue();
            } else {
                String string = minsdkVersion.toString();
                fp = Double.valueOf(string);
            }
            // A stored 0 passes on any version; otherwise the trimmed SDK version string must be
            // at least fp, so minSdkVersion 2 passes only if that number is 2 or more.
            if (fp == 0 || Double.valueOf(StringUtils.TrimVersion("2.200-inner")) >= fp) {
                minsdkVersionSupport = true;
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return minsdkVersionSupport;
    }

    private static boolean handleType(JSONObject jo, String type) {
        // Same default as the interaction check: only a present, non-empty type must match.
        boolean thetype = true;
        String s = null;
        if (jo.has("type")) {
            try {
                s = jo.isNull("type") ? null : jo.getString("type");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(s)) {
                thetype = s.equals(type);
            }
        }
        return thetype;
    }


    private static boolean handleStyleId(JSONObject jo, String styleId) {
        boolean trueStyle = false;
        try {
            Object ss = jo.get("styleId");
            // Strict check: a missing styleId yields false, and a numeric value never equals the
            // String argument.
            trueStyle = ss.equals(styleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return trueStyle;
    }


}
