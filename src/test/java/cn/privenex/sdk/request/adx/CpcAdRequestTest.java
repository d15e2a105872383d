/*
 * End-to-end tests of one ADX bidding round through the public load entry. The config decides
 * which DSP slots are requested. The highest-priced response wins and is sent as the bidding
 * result. Bad or unsupported items fail back to the caller. An unanswered request times out after
 * the configured 2000 ms. Reward-video callbacks reach the caller, while show and click are each
 * reported once.
 */
package cn.privenex.sdk.request.adx;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.privenex.bridge.api.LotAdRequestParam;
import cn.privenex.sdk.report.DspReporter;

import java.time.Duration;
import java.util.List;

import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CpcAdRequestTest extends AdxTestBase {

    @Test
    public void feedAdReachesCallerAndHigherPriceWins() throws Exception {
        // Two items with configured cpm 100 and 300.
        config(item("d1", 100), item("d2", 300));
        load(LotAdRequestParam.AD_TYPE_FEED, null);
        assertEquals(asList("loaded"), events);
        // One request report is sent per config item.
        assertEquals(2, reports(DspReporter.TRACE_TYPE_REQUEST).size());
        List<HttpUrl> responses = reports(DspReporter.TRACE_TYPE_RESPONSE);
        assertEquals(2, responses.size());
        assertEquals("89", responses.get(0).queryParameter("opt_income_src"));
        HttpUrl result = reports(DspReporter.TRACE_TYPE_BIDDING_RESULT).get(0);
        // d2 wins because 300 beats 100. opt_rank_adnum 2 counts both responses.
        assertEquals("d2", result.queryParameter("opt_dsp_slotid"));
        assertEquals("300", result.queryParameter("opt_price"));
        assertEquals("2", result.queryParameter("opt_rank_adnum"));
        assertEquals("ADX", result.queryParameter("opt_winner"));
        assertEquals("news", result.queryParameter("opt_channel"));
        // The bidding result shares its searchid with the responses, which ties the whole round
        // together.
        assertEquals(responses.get(0).queryParameter("searchid"), result.queryParameter("searchid"));
    }

    @Test
    public void failuresReachCaller() throws Exception {
        // 空的 DSP 广告位：SDK 回调失败，上报错误
        config(item("", 100));
        // The empty slot id fails before any ad is returned, and an error report carries the
        // message.
        load(LotAdRequestParam.AD_TYPE_NATIVE, null);
        assertEquals("empty adslot id", reports(DspReporter.TRACE_TYPE_ERROR).get(0).queryParameter("opt_error_msg"));
        // 不支持的 DSP 不请求
        config("{\"adslot_id\":\"s1\",\"dsp\":\"gdt\",\"slotid\":\"g1\"}");
        load(LotAdRequestParam.AD_TYPE_NATIVE, null);
        // events still holds the first load's failure. The second load fails with ERROR_MSG_NO_AD
        // because its only item names an unsupported DSP.
        assertEquals(asList("failed:empty adslot id", "failed:" + DspReporter.ERROR_MSG_NO_AD), events);
        // The single request report across both loads comes from the first load; the "gdt" item
        // sends none, and neither load sends a bidding result.
        assertEquals(1, reports(DspReporter.TRACE_TYPE_REQUEST).size());
        assertTrue(reports(DspReporter.TRACE_TYPE_BIDDING_RESULT).isEmpty());
    }

    @Test
    public void unansweredRequestTimesOut() throws Exception {
        config(item("d1", 100));
        load(LotAdRequestParam.AD_TYPE_SPLASH, null);
        // Idling for two seconds matches the config timeout of 2000 ms. The caller then gets
        // "failed:timeout", and a timeout report names slot d1.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(asList("failed:timeout"), events);
        assertEquals("d1", reports(DspReporter.TRACE_TYPE_TIMEOUT).get(0).queryParameter("opt_dsp_slotid"));
    }

    @Test
    public void rewardVideoEventsReachCallerAndAreReportedOnce() throws Exception {
        config(item("d1", 100));
        load(LotAdRequestParam.AD_TYPE_REWARD_VIDEO, new LotAdRequestParam.ADRewardVideoListener() {
            public void onAdShow(Bundle bundle) {
                events.add("show");
            }

            public void onAdClick(Bundle bundle) {
                events.add("click");
            }

            public void onAdClose(Bundle bundle) {
                events.add("close");
            }

            public void onVideoComplete(Bundle bundle) {
                events.add("complete");
            }

            public void onVideoError(Bundle bundle) {
                events.add("error");
            }

            public void onReward(Bundle bundle) {
                events.add("reward");
            }

            public void onSkippedVideo(Bundle bundle) {
                events.add("skipped");
            }
        });
        // Two clicks, then five idle seconds, let playback run to its end.
        View video = play();
        video.performClick();
        video.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Both clicks reach the listener, and completion is followed by reward and then close.
        assertEquals(asList("loaded", "show", "click", "click", "complete", "reward", "close"), events);
        List<HttpUrl> dsp = reports(DspReporter.TRACE_TYPE_DSP_EVENT);
        // Only the first show and the first click are reported; opt_price carries the configured
        // cpm 100.
        assertEquals(asList("dspShow", "dspClick"), optEvents(dsp));
        assertEquals("100", dsp.get(0).queryParameter("opt_price"));
        // The incite-video report marks that the reward callback fired.
        assertEquals("1", reports(DspReporter.TRACE_TYPE_INCITE_VIDEO).get(0).queryParameter("opt_incite_video_callback_reward"));
    }

    @Test
    public void rewardIsReportedWithoutListener() throws Exception {
        config(item("d1", 100));
        // Without a listener the reward is still sent once as an incite-video report, but no DSP
        // show or click is reported.
        load(LotAdRequestParam.AD_TYPE_REWARD_VIDEO, null);
        play().performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, reports(DspReporter.TRACE_TYPE_INCITE_VIDEO).size());
        assertTrue(reports(DspReporter.TRACE_TYPE_DSP_EVENT).isEmpty());
    }

    /** 在 Activity 中播放激励视频，返回播放的视图 */
    private View play() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ad.showRewardVideo(activity);
        // Assumes that the player view is the last child of the activity's content frame after
        // showRewardVideo.
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }
}
