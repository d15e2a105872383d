/*
 * Trims version strings to their leading numeric part and joins lists with commas.
 */
package cn.privenex.sdk.utils;

import android.text.TextUtils;

import java.util.List;

public class StringUtils {
    /**
     * 去掉版本号的后缀，"2.200-inner" 得到 "2.200"
     */
    public static String TrimVersion(String version) {
        if (version == null) {
            return "";
        }
        int end = 0;
        // Keeps the leading run of digits and dots. Example: "2.200-inner" stops at '-' with end =
        // 5, giving "2.200". A string that begins with any other character, like "v1.2", gives "".
        while (end < version.length() && (Character.isDigit(version.charAt(end)) || version.charAt(end) == '.')) {
            end++;
        }
        return version.substring(0, end);
    }

    /**
     * 列表以逗号拼为一个字符串，空列表为 ""
     */
    public static String splitList(List list) {
        // Each element is written with its toString, so a null element appears as "null".
        return list == null ? "" : TextUtils.join(",", list);
    }
}
