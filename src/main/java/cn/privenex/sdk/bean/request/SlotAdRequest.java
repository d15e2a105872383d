/*
 * Request body for one ad slot. The constructor builds media and the user profile from the
 * Context, then passes the caller's extras into the profile.
 */
package cn.privenex.sdk.bean.request;

import android.content.Context;
import android.os.Bundle;

import cn.privenex.sdk.utils.JSONBeanFrm;

/**
 * 按广告位请求广告的请求体：广告位、媒体信息与由 intent extras 得出的用户画像
 */
public class SlotAdRequest extends JSONBeanFrm {
    public String adslot_id;
    public Media media;
    public UserProfile user_profile;

    public SlotAdRequest(Context context, String adslotId, Bundle extras) {
        adslot_id = adslotId;
        media = new Media(context);
        user_profile = new UserProfile(context);
        user_profile.setBundleObj(extras);
    }
}
