/*
 * Holds the shell version as a mutable static string, empty by default.
 */
package cn.privenex.sdk.common;

public class SdkVersion {
    // 壳版本，无壳时为空
    public static String shellVersion = "";
}
