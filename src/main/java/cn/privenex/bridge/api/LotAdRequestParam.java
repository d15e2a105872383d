/*
 * Request description whose private fields can only be filled through the nested Builder. Load
 * results go to ADLoadListener, and reward-video playback milestones go to ADRewardVideoListener.
 */
package cn.privenex.bridge.api;

import android.os.Bundle;

/**
 * 宿主请求广告的参数：广告位、广告类型、附加参数与回调
 */
public class LotAdRequestParam {
    /**
     * Codes for adType. Nothing here validates them, so any int is accepted, and an unset type
     * stays 0, which matches none of these.
     */
    public static final int AD_TYPE_FEED = 1;
    public static final int AD_TYPE_SPLASH = 2;
    public static final int AD_TYPE_NATIVE = 3;
    public static final int AD_TYPE_REWARD_VIDEO = 4;
    public static final int AD_TYPE_NATIVE_EXPRESS = 5;
    public static final int AD_TYPE_SMART_VIDEO = 6;

    private String adslotID;
    private int adType;
    /**
     * Null unless the host called extraBundle; the getter returns it as stored.
     */
    private Bundle extraBundle;
    private ADLoadListener adLoadListener;
    private ADRewardVideoListener adRewardVideoListener;

    public interface ADLoadListener {
        void onADLoaded(ILotAdObjectProxy adObject);

        void onAdFailed(String errMsg);
    }

    public interface ADRewardVideoListener {
        void onAdShow(Bundle bundle);

        void onAdClick(Bundle bundle);

        void onAdClose(Bundle bundle);

        void onVideoComplete(Bundle bundle);

        void onVideoError(Bundle bundle);

        void onReward(Bundle bundle);

        void onSkippedVideo(Bundle bundle);
    }

    public String getAdslotID() {
        return adslotID;
    }

    public int getAdType() {
        return adType;
    }

    public Bundle getExtraBundle() {
        return extraBundle;
    }

    public ADLoadListener getAdLoadListener() {
        return adLoadListener;
    }

    public ADRewardVideoListener getAdRewardVideoListener() {
        return adRewardVideoListener;
    }

    /**
     * Builder writes into the single instance it creates up front, and build returns that same
     * object every time. Setters called after build therefore change a param that was already
     * handed out.
     */
    public static class Builder {
        private final LotAdRequestParam param = new LotAdRequestParam();

        public Builder adslotID(String adslotID) {
            param.adslotID = adslotID;
            return this;
        }

        public Builder adType(int adType) {
            param.adType = adType;
            return this;
        }

        public Builder extraBundle(Bundle extraBundle) {
            param.extraBundle = extraBundle;
            return this;
        }

        public Builder adLoadListener(ADLoadListener listener) {
            param.adLoadListener = listener;
            return this;
        }

        public Builder adRewardVideoListener(ADRewardVideoListener listener) {
            param.adRewardVideoListener = listener;
            return this;
        }

        public LotAdRequestParam build() {
            return param;
        }
    }
}
