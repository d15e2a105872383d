/*
 * Reads the device OAID that the host stored in UniBundle under "oaid".
 */
package cn.privenex.sdk.request.iclifactory;

import cn.privenex.sdk.common.UniBundle;

public class IOaidFactoryAdapter {
    public static final String KEY_OAID = "oaid";

    // 设备 OAID，由宿主存入 UniBundle；未取得时为空
    public static String getOaid() {
        return UniBundle.getString(KEY_OAID, "");
    }
}
