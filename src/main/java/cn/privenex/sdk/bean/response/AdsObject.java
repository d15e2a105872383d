/*
 * Ad data parsed from ad JSON, plus runtime state for this ad's reports. Public fields map to JSON
 * keys. Private fields hold playback context and the number of video quarters already reported.
 * setInLandPage, setPlayType and setCallStartTime feed the quarter reports, and downloads start
 * from the material's c_url.
 */
package cn.privenex.sdk.bean.response;

import android.content.Context;
import android.text.TextUtils;

import cn.privenex.sdk.download.DownloadMan;
import cn.privenex.sdk.download.ExDownloadProgressListener;
import cn.privenex.sdk.exception.NoSuchMaterialException;
import cn.privenex.sdk.ui.download.dialog.DownloadDialog;
import cn.privenex.sdk.ui.json2view.view.view.overrideview.DownloadBar2;
import cn.privenex.sdk.utils.FactoryUtils;
import cn.privenex.sdk.utils.NetUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 广告对象，由广告 JSON（ad_json）经 JSONPaser 解析得到
 */
public class AdsObject {
    public String search_id;
    public int idea_id;
    public String adslot_id;
    // 命中的实验 code，逗号分隔
    public String exp_feature = "";
    public NativeMaterial native_material;

    private long mTime;
    private boolean mInLandPage;
    private int mPlayType;
    private long mCallStartTime;
    /**
     * Quarters already reported, from 0 to 4. It only grows, so each quarter is reported at most
     * once per AdsObject.
     */
    private int mScaleReported;

    public static class NativeMaterial {
        public String title = "";
        public String desc = "";
        public String url = "";
        public int duration;
        public String c_url = "";
        // 1 落地页, 2 下载, 3 试玩游戏
        public int interaction_type;
        public String logo_url = "";
        public String app_name = "";
        public long user_id;
        public List<String> clk = new ArrayList<>();
        public List<String> imp = new ArrayList<>();
        public String common_body = "";

        public int getInteractionType() {
            return interaction_type;
        }
    }

    /**
     * Throws rather than returning null, unlike getLogoUrl and getTitle, which fall back to an
     * empty string.
     */
    public NativeMaterial getNativeMaterial() throws NoSuchMaterialException {
        if (native_material == null) {
            throw new NoSuchMaterialException("no native_material in ad " + search_id);
        }
        return native_material;
    }

    public String getSearchID() {
        return search_id;
    }

    public int getIdeaId() {
        return idea_id;
    }

    public String getAdslotId() {
        return adslot_id;
    }

    public String getExpFeature() {
        return exp_feature;
    }

    public boolean hasExpFeature(String code) {
        // Exact match against the comma-split codes. With exp_feature "a,b", code "b" matches, but
        // "b " or "a,b" do not. An empty or null exp_feature never matches.
        return !TextUtils.isEmpty(exp_feature) && Arrays.asList(exp_feature.split(",")).contains(code);
    }

    public String getLogoUrl() {
        return native_material == null ? "" : native_material.logo_url;
    }

    public String getTitle() {
        return native_material == null ? "" : native_material.title;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public void setInLandPage(boolean inLandPage) {
        mInLandPage = inLandPage;
    }

    public void setPlayType(int playType) {
        mPlayType = playType;
    }

    public void setCallStartTime(long callStartTime) {
        mCallStartTime = callStartTime;
    }

    public long getCallStartTime() {
        return mCallStartTime;
    }

    /**
     * 视频播放到每个四分之一处各上报一次
     */
    public void onScaleShowedReportURL(int seconds) {
        // Without a positive duration no quarter can be computed, and this return also avoids
        // dividing by zero.
        if (native_material == null || native_material.duration <= 0) {
            return;
        }
        // Integer division gives the completed quarters, capped at 4. With duration 30 and seconds
        // 16, 16*4/30 = 2, so 25% and 50% are due if not yet sent.
        int quarter = Math.min(4, seconds * 4 / native_material.duration);
        // Loops rather than reporting once, so a jump in position sends every skipped quarter in
        // order. For example, going from 5 to 25 seconds of 30 moves the quarter from 0 to 3 and
        // sends 25, 50 and 75.
        while (mScaleReported < quarter) {
            mScaleReported++;
            // Each report carries the scale (25 to 100), the landing-page flag as 1 or 0, the play
            // type, and the milliseconds since the call start time, or 0 when that was never set.
            NetUtils.AsyncRcvReport(null, this, new FactoryUtils.MapFactory<String, Object>()
                    .append("op1", "VIDEO_SCALE_SHOWED")
                    .append("scale", mScaleReported * 25)
                    .append("in_land_page", mInLandPage ? 1 : 0)
                    .append("play_type", mPlayType)
                    .append("play_cost", mCallStartTime > 0 ? System.currentTimeMillis() - mCallStartTime : 0)
                    .getMap());
        }
    }

    public DownloadMan initDman(Context context, String url) {
        return DownloadMan.getInstance(context, url);
    }

    public ExDownloadProgressListener findExistListener(Context context, DownloadMan dman) {
        Object listener = dman.getDownloadProgressListener();
        // Only a listener of the extended type counts as existing; any other listener type is
        // treated as absent.
        return listener instanceof ExDownloadProgressListener ? (ExDownloadProgressListener) listener : null;
    }

    public void doStartDownload(Context context, DownloadBar2 downloadBar) {
        if (native_material != null) {
            DownloadMan dman = initDman(context, native_material.c_url);
            // A listener is attached only when a bar is given and none exists yet, so a listener
            // already on this DownloadMan is kept rather than replaced.
            if (downloadBar != null && findExistListener(context, dman) == null) {
                dman.setDownloadProgressListener(new ExDownloadProgressListener(this, downloadBar,
                        new DownloadDialog.MLastDownloadByteChangeListener(downloadBar)));
            }
            // start runs even without a bar; the whole method does nothing when the ad has no
            // native material.
            dman.start();
        }
    }
}
