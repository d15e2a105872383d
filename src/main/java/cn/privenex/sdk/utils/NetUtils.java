/*
 * Provides two entry points. AsyncRcvReport adds the ad's search id, idea id and slot to the
 * caller's map, and AsyncBidsdkRcvReport takes the ids from a trace bean. Both lead to send, which
 * drops the report with a warning when REPORT_HOST is empty. Otherwise send builds the full
 * address at once and queues the request, where failures and non-success codes are only logged.
 */
package cn.privenex.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.privenex.sdk.bean.TraceRcvBean;
import cn.privenex.sdk.bean.response.AdsObject;
import cn.privenex.sdk.common.CoreConstant;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 上报：每条一次 GET REPORT_HOST + "/report?type=..&searchid=..&ideaid=..&key=value..."（UTF-8 URL 编码，null 值为空串），在后台线程按序发送
 */
public class NetUtils {
    private static final String TAG = "NetUtils";
    /**
     * A single daemon thread serves every report, so requests run strictly one after another, and
     * the thread does not keep the process alive.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, ContextUtils.getThreadName("report"));
            thread.setDaemon(true);
            return thread;
        }
    });

    // 广告自身事件（落地页、视频）的上报，带广告的 search id、idea id 与广告位
    public static void AsyncRcvReport(Context context, AdsObject adsObject, Map map) {
        if (adsObject == null) {
            LogMan.w(TAG, "AsyncRcvReport: no ad, nothing sent");
            return;
        }
        // The slot id is put first and the caller's map after it, so a caller's own adslotid key
        // replaces the ad's. Example: search id s1, idea id 7, slot 7001 and an empty map give
        // REPORT_HOST/report?type=rcv&searchid=s1&ideaid=7&adslotid=7001.
        send("rcv", adsObject.getSearchID(), adsObject.getIdeaId(),
                new FactoryUtils.MapFactory().append("adslotid", adsObject.getAdslotId()).append(map).getMap());
    }

    /**
     * Uses the bean's searchid and ideaId and the caller's type, and sends the map without adding
     * a slot id.
     */
    public static void AsyncBidsdkRcvReport(Context context, TraceRcvBean bean, String type, Map map) {
        send(type, bean.searchid, bean.ideaId, map);
    }

    /**
     * After ideaid, the order of keys follows the map's iteration order, which a HashMap does not
     * fix.
     */
    private static void send(String type, String searchid, int ideaId, Map map) {
        if (TextUtils.isEmpty(CoreConstant.REPORT_HOST)) {
            LogMan.w(TAG, "REPORT_HOST not set, report " + type + " not sent");
            return;
        }
        // 在调用线程拼好地址，之后调用方改动 map 不影响本条上报
        StringBuilder url = new StringBuilder(CoreConstant.REPORT_HOST).append("/report?type=").append(encode(type))
                .append("&searchid=").append(encode(searchid)).append("&ideaid=").append(ideaId);
        if (map != null) {
            for (Object o : map.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                url.append('&').append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            }
        }
        final String address = url.toString();
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(address).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // getResponseCode is what sends the request. Codes of 300 and up are logged
                    // and never retried.
                    int code = conn.getResponseCode();
                    if (code >= 300)
                        LogMan.w(TAG, "report answered " + code + ": " + address);
                } catch (Throwable e) {
                    // 发送失败只记日志，不抛给调用方，也不再走 BugMan（避免循环上报）
                    LogMan.w(TAG, "report failed: " + e + " " + address);
                } finally {
                    if (conn != null)
                        conn.disconnect();
                }
            }
        });
    }

    /**
     * Uses URL form encoding: a space becomes '+' and "a&b" becomes "a%26b", so a value can't
     * break the query string. Null and any encoding failure give an empty value.
     */
    private static String encode(Object value) {
        try {
            return value == null ? "" : URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
