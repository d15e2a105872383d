/*
 * Starts an incentive video page and listens for its outcome. request() takes a fresh id, puts it
 * in the launch intent and registers a receiver before starting the Activity. The page sends
 * events back as app-local broadcasts carrying the same id. The receiver ignores other ids, passes
 * rewards and the close event to the listener, and unregisters on close.
 */
package cn.privenex.sdk.incite.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import cn.privenex.bridge.listener.InciteVideoListener;
import cn.privenex.sdk.delegate.InciteADActivityDelegate;
import cn.privenex.sdk.incite.InciteADActivity;
import cn.privenex.sdk.utils.ContextUtils;
import cn.privenex.sdk.utils.LogMan;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 打开激励视频页面，并经广播收听该页面的发奖（EVENT_REWARD）与关闭（EVENT_CLOSE）事件
 */
public class InciteVideoRequest implements IInciteADRequest {
    public static final String ACTION_INCITE_EVENT = "cn.privenex.sdk.action.INCITE_VIDEO_EVENT";
    /**
     * Event codes carried in the "event" extra of the broadcast.
     */
    public static final int EVENT_CLOSE = 29;
    public static final int EVENT_REWARD = 30;
    /**
     * Shared by all requests; incrementAndGet from 0 makes the first id 1.
     */
    private static final AtomicInteger sRequestId = new AtomicInteger();

    private final InciteADRequestParams mParams;
    private int mRequestId;

    InciteVideoRequest(InciteADRequestParams params) {
        mParams = params;
    }

    @Override
    public void request(Context context) {
        // Each call takes a new id, so events from different requests can be told apart.
        mRequestId = sRequestId.incrementAndGet();
        Intent intent = new Intent(context, InciteADActivity.class);
        // The caller's extras go in first, so request_id and award_type written after them replace
        // any keys with the same names.
        if (mParams.params != null) {
            intent.putExtras(mParams.params);
        }
        intent.putExtra("request_id", mRequestId);
        // When the ad content carries a non-empty ad_json, the page is told to render that ad;
        // otherwise the plain video award type is used.
        String adJson = mParams.adContent == null ? null : mParams.adContent.tbundle.getString("ad_json");
        if (!TextUtils.isEmpty(adJson)) {
            intent.putExtra("award_type", InciteADActivityDelegate.AWARD_TYPE_INCITE_VIDEO_PAGE);
            intent.putExtra("ad_json", adJson);
        } else {
            intent.putExtra("award_type", InciteADActivityDelegate.AWARD_TYPE_INCITE_VIDEO);
        }
        // Starting an Activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The receiver is registered before the Activity starts, so early events cannot be missed.
        registerReceiver(context.getApplicationContext());
        context.startActivity(intent);
    }

    private void registerReceiver(final Context appContext) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every request's receiver gets every broadcast, so events for other ids are
                // dropped here.
                if (intent.getIntExtra("request_id", 0) != mRequestId) {
                    return;
                }
                int event = intent.getIntExtra("event", 0);
                LogMan.i("InciteVideoRequest", "request %d event %d", mRequestId, event);
                // The receiver is removed on close before the listener is called. The listener is
                // still notified, and the receiver stays registered until a close event arrives.
                if (event == EVENT_CLOSE) {
                    appContext.unregisterReceiver(this);
                }
                InciteVideoListener listener = mParams.inciteVideoListener;
                if (listener == null) {
                    return;
                }
                if (event == EVENT_REWARD) {
                    listener.onReward(intent.getExtras());
                } else if (event == EVENT_CLOSE) {
                    listener.onAdClose(intent.getExtras());
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_INCITE_EVENT);
        // RECEIVER_NOT_EXPORTED exists from API 33; it keeps other apps from delivering broadcasts
        // to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
    }

    /**
     * 把激励页面的事件发给 request_id 对应的请求
     */
    public static void sendBroadcast(int event, int requestId) {
        // setPackage limits delivery to receivers in this app's own package.
        Context context = ContextUtils.getAppContext();
        context.sendBroadcast(new Intent(ACTION_INCITE_EVENT)
                .setPackage(context.getPackageName())
                .putExtra("event", event)
                .putExtra("request_id", requestId));
    }
}
