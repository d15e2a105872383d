/*
 * Cached view of the platform's global config JSON. getInstance reads the stored string on every
 * call but parses it only when it differs from the string parsed last time. If parsing yields
 * null, an instance with every field at its default is used instead.
 */
package cn.privenex.sdk.bean.config;

import cn.privenex.sdk.common.UniBundle;
import cn.privenex.sdk.utils.JSONPaser;

import java.util.List;

/**
 * 平台下发的全局配置，以 JSON 存于 UniBundle 的 "global_config"；缺省为空/0/关
 */
public class GlobalConfig {
    public static final String KEY_GLOBAL_CONFIG = "global_config";

    private static GlobalConfig sInstance;
    private static String sJson;

    public List<String> app_install_check_list;
    public List<String> app_study_check_list;
    public int app_study_install_count;
    public List<String> app_adult_check_list;
    public int app_adult_install_count;
    public int enableInciteVideoFullScreen;

    public static synchronized GlobalConfig getInstance() {
        String json = UniBundle.getString(KEY_GLOBAL_CONFIG, "");
        // Comparing against sJson means an updated stored string is picked up on the next call. A
        // failed parse still caches the fallback together with its string, so the same unparsable
        // JSON is not parsed again on each call.
        if (sInstance == null || !json.equals(sJson)) {
            GlobalConfig config = JSONPaser.parseObject(json, GlobalConfig.class);
            sInstance = config != null ? config : new GlobalConfig();
            sJson = json;
        }
        return sInstance;
    }

    public boolean isEnableConfig(int value) {
        // Only 1 counts as enabled; 0, 2 or -1 all read as off.
        return value == 1;
    }

    public List<String> getAppInstallCheckList() {
        return app_install_check_list;
    }

    public List<String> getAppStudyCheckList() {
        return app_study_check_list;
    }

    public int getAppStudyInstallCount() {
        return app_study_install_count;
    }

    public List<String> getAppAdultCheckList() {
        return app_adult_check_list;
    }

    public int getAppAdultInstallCount() {
        return app_adult_install_count;
    }
}
