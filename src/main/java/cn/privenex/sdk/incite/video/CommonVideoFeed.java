/*
 * Adds the ad's description below the title in the video page's info area, in 14sp text.
 */
package cn.privenex.sdk.incite.video;

import android.app.Activity;
import android.content.Intent;

import cn.privenex.sdk.bean.response.AdsObject;

/**
 * 场景 common_video 的激励视频：标题下再显示广告描述
 */
public class CommonVideoFeed extends InciteVideoLayout {

    public CommonVideoFeed(Activity activity, AdsObject adsObject, Intent intent) {
        super(activity, adsObject, intent);
        // mInfoLayout is null when the parent constructor bailed out for a missing ad or missing
        // material, so this guard also keeps native_material from being read.
        if (mInfoLayout != null) {
            mInfoLayout.addView(newText(adsObject.native_material.desc, 14));
        }
    }
}
