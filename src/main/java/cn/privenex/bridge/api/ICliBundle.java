package cn.privenex.bridge.api;

import android.os.Bundle;

/**
 * 宿主交给 SDK 的广告内容；tbundle 中 "ad_json" 为广告 JSON
 */
public class ICliBundle {
    /**
     * Created empty so the host can put "ad_json" into it without a null check.
     */
    public Bundle tbundle = new Bundle();
}
