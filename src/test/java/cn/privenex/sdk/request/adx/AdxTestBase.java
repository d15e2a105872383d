/*
 * Requests ad slot s1 through the public ObserverMan.invokeADV entry, using a bidding config
 * stored in UniBundle, and records the load callbacks in events and ad. Tests read the reports
 * received by the local ReportServer by type. Every report taken so far is kept in seen, so
 * reports(type) returns all reports of that type since the test began, not only those from the
 * latest load.
 */
package cn.privenex.sdk.request.adx;


import android.os.Bundle;
import android.os.Looper;

import cn.privenex.bridge.api.ILotAdObjectProxy;
import cn.privenex.bridge.api.LotAdRequestParam;
import cn.privenex.sdk.bean.TraceRcvBean;
import cn.privenex.sdk.common.UniBundle;
import cn.privenex.sdk.report.ReportServer;
import cn.privenex.sdk.request.network.BiddingConfig;
import cn.privenex.sdk.request.network.ObserverMan;
import cn.privenex.sdk.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import org.junit.Rule;
import org.robolectric.Shadows;

/** ADX 测试共用：本机上报服务、竞价配置、经公开入口取广告 */
public abstract class AdxTestBase {
    /**
     * Load outcomes in callback order: "loaded" or "failed:" followed by the message.
     */
    final List<String> events = new ArrayList<>();
    /**
     * Needed because the server hands out each request only once, while tests query the same
     * history several times.
     */
    private final List<HttpUrl> seen = new ArrayList<>();
    ILotAdObjectProxy ad;

    @Rule
    public final ReportServer reports = new ReportServer();

    /**
     * Each call replaces the stored config, with a 2000 ms timeout. The items are joined as raw
     * text, so each one must already be a complete JSON object.
     */
    static void config(String... items) {
        UniBundle.putString(BiddingConfig.KEY_BIDDING_CONFIG, "{\"media_id\":\"m1\",\"exp_ids\":\"7,8\",\"timeout\":2000,\"items\":["
                + String.join(",", items) + "]}");
    }

    /**
     * Builds an item for slot s1 on the "adx" DSP with style 5 and the given configured cpm. An
     * empty dspSlot yields the empty-slot-id item used by the failure test.
     */
    static String item(String dspSlot, int cpm) {
        return "{\"adslot_id\":\"s1\",\"dsp\":\"adx\",\"slotid\":\"" + dspSlot + "\",\"styleid\":5,\"configCpm\":" + cpm + "}";
    }

    /** 经公开入口请求广告位 s1，结果记入 ad / events */
    void load(int adType, LotAdRequestParam.ADRewardVideoListener rewardListener) {
        Bundle extras = new Bundle();
        extras.putString("channel", "news");
        ObserverMan.invokeADV(new LotAdRequestParam.Builder().adslotID("s1").adType(adType).extraBundle(extras)
                .adRewardVideoListener(rewardListener)
                .adLoadListener(new LotAdRequestParam.ADLoadListener() {
                    @Override
                    public void onADLoaded(ILotAdObjectProxy adObject) {
                        ad = adObject;
                        events.add("loaded");
                    }

                    @Override
                    public void onAdFailed(String errMsg) {
                        events.add("failed:" + errMsg);
                    }
                }).build());
        // Idling the main looper runs the callbacks posted there, so the load outcome is already
        // recorded when this method returns.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** 等此前的上报全部到达，返回至今 type 类的上报 */
    List<HttpUrl> reports(String type) throws InterruptedException {
        // Sends a marker report of type "end" and drains the server up to that marker, so the
        // reports sent before it are collected and the marker itself is not stored.
        NetUtils.AsyncBidsdkRcvReport(null, new TraceRcvBean("", 0), "end", null);
        for (HttpUrl url = take(); !"end".equals(url.queryParameter("type")); url = take()) {
            seen.add(url);
        }
        List<HttpUrl> result = new ArrayList<>();
        for (HttpUrl url : seen) {
            if (type.equals(url.queryParameter("type"))) {
                result.add(url);
            }
        }
        return result;
    }

    /**
     * Gives one entry per report, in order, and null for a report without opt_event.
     */
    static List<String> optEvents(List<HttpUrl> dspReports) {
        List<String> result = new ArrayList<>();
        for (HttpUrl url : dspReports) {
            result.add(url.queryParameter("opt_event"));
        }
        return result;
    }

    private HttpUrl take() throws InterruptedException {
        return reports.next(null);
    }
}
