/*
 * Answers whether a download is in progress for an ad's c_url, by looking it up in DownloadMan's
 * per-URL instance map.
 */
package cn.privenex.sdk.download;

import cn.privenex.sdk.bean.response.AdsObject;

public class DownloadFileUtils {
    /**
     * 该广告的 c_url 是否正在下载
     */
    public static boolean isDownloadRunning(AdsObject adsObject) {
        // A missing ad or missing material counts as not downloading.
        if (adsObject == null || adsObject.native_material == null) return false;
        // Takes the same monitor as the static synchronized getInstance, so this read cannot race
        // with an insertion into the map.
        synchronized (DownloadMan.class) {
            DownloadMan dman = DownloadMan.sInstances.get(adsObject.native_material.c_url);
            return dman != null && dman.isRunning();
        }
    }
}
