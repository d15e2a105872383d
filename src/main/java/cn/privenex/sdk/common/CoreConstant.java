/*
 * Holds process-wide mutable static settings for the SDK: app identity, device and network fields,
 * and the addresses of the report and ad services. The fields start empty or zero and are plain
 * shared statics with no synchronization, so readers must handle empty values.
 */
package cn.privenex.sdk.common;

/**
 * SDK 全局常量与运行时设置
 */
public class CoreConstant {
    public static String PKGID = "";
    public static String APP_VERSION_NAME = "";
    public static int APP_VERSION_CODE = 0;
    public static String CHROME_UA = "";
    // 开发版开关，打开后 LogMan 输出日志
    public static boolean UNSTABLE_VERSION = false;
    public static final int PLOAD_PLAY_TYPE = 1;

    public static String TKID = "";
    public static String TUID = "";
    public static String DEVIMEI = "";
    public static String DEVIMSI = "";
    public static String DEVANDROIDID = "";
    public static String NETWORKTYPE = "";
    public static String LIFETIME_ID = "";

    // 上报服务地址（如 http://127.0.0.1:8080），由宿主设置；为空时不上报
    public static String REPORT_HOST = "";
    // 广告服务地址，由宿主设置；为空时不请求
    public static String AD_HOST = "";
}
