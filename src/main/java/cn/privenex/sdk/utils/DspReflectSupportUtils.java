/*
 * Detects at runtime which ad-network integrations are present, mostly by probing for marker
 * classes with Class.forName, and answers support queries by network key. Each probe result is
 * cached in a static int that starts at DSP_DEFAULT and becomes DSP_SUPORT or DSP_NOT_SUPORT on
 * first use, so later calls skip the class lookup. isSupportDsp maps string keys to the individual
 * probes.
 */
package cn.privenex.sdk.utils;

import android.os.Build;
import android.text.TextUtils;

/**
 * 判断此Dsp栈是否支持
 */
public class DspReflectSupportUtils {

    public static final int DSP_DEFAULT = -1;
    public static final int DSP_SUPORT = 0;
    public static final int DSP_NOT_SUPORT = 1;

    // DSP_DEFAULT 表示尚未检测，检测后为 DSP_SUPORT 或 DSP_NOT_SUPORT
    private static int isSupportTouTiao = DSP_DEFAULT;
    private static int isSupportGDT = DSP_DEFAULT;
    private static int isSupportQculog = DSP_DEFAULT;
    private static int isSupportXiaomi = DSP_DEFAULT;
    private static int isSupportCpc = DSP_DEFAULT;
    /**
     * Set to true only when the first marker class is found; it stays false until isSupportTouTiao
     * has run.
     */
    private static boolean isTTVfSDK = false;



    public static boolean isSupportTouTiao() {
        if (isSupportTouTiao == DSP_DEFAULT) {
            try {
                Class.forName("com.bykv.vk.openvk.TTVfManager");
                isSupportTouTiao = DSP_SUPORT;
                isTTVfSDK = true;
            } catch (Throwable e) {
                // Falls back to a second marker class, which also records support but leaves
                // isTTVfSDK false.
                try {
                    Class.forName("com.ttshell.sdk.api.config.TTObManager");
                    isSupportTouTiao = DSP_SUPORT;
                } catch (ClassNotFoundException e2) {
                    isSupportTouTiao = DSP_NOT_SUPORT;
                }
            }
        }
        // Logs at error level on every call, whether cached or not, but only when LogMan output is
        // enabled.
        LogMan.e("privenex", "support tt:%d", isSupportTouTiao);
        return isSupportTouTiao == DSP_SUPORT;
    }



    public static boolean isSupportGDT() {
        if (isSupportGDT == DSP_DEFAULT) {
            try {
                Class.forName("com.qq.e.ads.nativ.NativeUnifiedAD");
                isSupportGDT = DSP_SUPORT;
            } catch (Throwable e) {
                isSupportGDT = DSP_NOT_SUPORT;
            }
        }
        LogMan.e("privenex", "support gdt:%d", isSupportGDT);
        return isSupportGDT == DSP_SUPORT;
    }

    public static boolean isSupportXiaoMi() {
        if (isSupportXiaomi == DSP_DEFAULT) {
            // Supported only when the manufacturer string matches exactly and the bridge method
            // exists; && skips the reflection on other devices.
            isSupportXiaomi = "Xiaomi".equals(Build.MANUFACTURER)&&isExistXiaoMiVersion() ? DSP_SUPORT : DSP_NOT_SUPORT;
        }
        LogMan.e("privenex", "support xiaomi:%d", isSupportXiaomi);
        return isSupportXiaomi == DSP_SUPORT;
    }

    public static boolean isSupportAdx() {
        if (isSupportCpc == DSP_DEFAULT) {
            try {
                Class.forName("com.elvenor.advlib.core.ICliFactory");
                isSupportCpc = DSP_SUPORT;
            } catch (Throwable e) {
                isSupportCpc = DSP_NOT_SUPORT;
                e.printStackTrace();
            }
        }
        return isSupportCpc == DSP_SUPORT;
    }

    private static boolean isExistXiaoMiVersion() {
        try {
            // Needs both the interface class and a public no-argument method with this exact name;
            // if either is missing the result is false.
            Class.forName("cn.privenex.bridge.api.IMultiAdRequestProxy").getMethod("cancelSpashAd");
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isIsTTVfSDK() {
        return isTTVfSDK;
    }

    public static boolean isSupportDsp(String dsp) {
        boolean support = false;
        if (TextUtils.equals("gdt", dsp)) {
            support = isSupportGDT();
        } else if (TextUtils.equals("toutiao", dsp)) {
            support = isSupportTouTiao();
        } else if (TextUtils.equals("lot", dsp) || TextUtils.equals("customize", dsp)) {
            // These two keys need no probe and are always supported; any unrecognized key,
            // including null, yields false.
            support = true;
        } else if (TextUtils.equals("xiaomi", dsp)) {
            support = isSupportXiaoMi();
        } else if (TextUtils.equals("adx", dsp)) {
            support = isSupportAdx();
        }
        return support;
    }

    public static boolean isSupportQculog() {
        if (isSupportQculog == DSP_DEFAULT) {
            try {
                Class.forName("com.qtt.perfmonitor.qculog.Culog");
                isSupportQculog = DSP_SUPORT;
            } catch (Throwable e) {
                isSupportQculog = DSP_NOT_SUPORT;
            }
        }
        return isSupportQculog == DSP_SUPORT;
    }


}
