/*
 * Builds the maps of key/value strings used for video reports and sends them through
 * NetUtils.AsyncRcvReport. getTrdVideoPlayerHeader gathers a third-party player's data into a
 * header map, and reportVideoPrepareTime copies that header and adds the timing fields before
 * sending.
 */
package cn.privenex.sdk.ui.json2view.view.utils;

import android.content.Context;

import cn.privenex.bridge.view.AbsTrdPlayerProxyView;
import cn.privenex.sdk.bean.response.AdsObject;
import cn.privenex.sdk.report.bugman.BugMan;
import cn.privenex.sdk.utils.JSONPaser;
import cn.privenex.sdk.utils.NetUtils;
import cn.privenex.sdk.view.LotAdVideoView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 视频相关的上报
 */
public class VideoTraceReportHelper {

    /**
     * Sends nothing and only logs when adsObject is null, because AsyncRcvReport returns early in
     * that case.
     */
    public static void reportEvent(Context context, AdsObject adsObject, Map<String, String> map) {
        NetUtils.AsyncRcvReport(context, adsObject, map);
    }

    // 第三方播放器的播放数据与 SDK 上报数据，合为一个 map
    public static Map<String, String> getTrdVideoPlayerHeader(AbsTrdPlayerProxyView trdPlayerView) {
        Map<String, String> header = new HashMap<>();
        putAll(header, trdPlayerView.evaluateCommand(LotAdVideoView.QKM_GET_PLAY_DATA, new Object[0]));
        // Runs after the play data, so on a shared key the SDK report value overwrites the
        // player's value.
        putAll(header, trdPlayerView.evaluateCommand(LotAdVideoView.QKM_GET_SDK_REPORT, new Object[0]));
        return header;
    }

    // 从开始播放（callStartTime）到首帧渲染的耗时
    public static void reportVideoPrepareTime(Context context, AdsObject adsObject, boolean isPreload, Map<String, String> header) {
        // A null ad returns before the header is read, so nothing is reported.
        if (adsObject == null)
            return;
        // Copies the header so the added op1 and timing keys never leak into the caller's shared
        // header map.
        Map<String, String> map = new HashMap<>(header);
        map.put("op1", "REPORT_VIDEO_PREPARE_TIME");
        // Elapsed wall-clock milliseconds. Example: callStartTime 1000 and now 1850 give "850".
        map.put("opt_prepare_time", String.valueOf(System.currentTimeMillis() - adsObject.getCallStartTime()));
        map.put("opt_is_preload", isPreload ? "1" : "0");
        reportEvent(context, adsObject, map);
    }

    /**
     * Merges the top-level keys of data into header. A String passes through toJSONString
     * unchanged and is parsed as JSON; any other object is first serialized from its public
     * fields. Unparseable data is reported and leaves header as it was.
     */
    private static void putAll(Map<String, String> header, Object data) {
        if (data == null)
            return;
        try {
            // Map、JSON 字符串或 Bean（公有字段）都转为 JSONObject
            JSONObject json = new JSONObject(JSONPaser.toJSONString(data));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns nested objects, arrays and numbers into their string form, so
                // every value fits a map of strings.
                header.put(key, json.optString(key));
            }
        } catch (Exception e) {
            BugMan.asyncReportException(VideoTraceReportHelper.class, "exp_VideoTraceReportHelper_putAll", e);
        }
    }
}
