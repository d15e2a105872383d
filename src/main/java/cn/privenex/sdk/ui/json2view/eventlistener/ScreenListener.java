/*
 * Registers one broadcast receiver for screen on, screen off, unlock and system-dialog-close
 * broadcasts, and forwards each to the current ScreenStateListener. begin must come first: the
 * first call registers the receiver, and later calls only swap the listener. unregisterListener
 * clears the listener and unregisters, so a later begin registers again. The receiver checks the
 * listener on every broadcast, so broadcasts that arrive after it is cleared are dropped.
 */
package cn.privenex.sdk.ui.json2view.eventlistener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.privenex.sdk.report.bugman.BugMan;

/**
 * 监听亮屏、灭屏、解锁和Home键
 */
public class ScreenListener {
    private final Context mContext;
    /**
     * Also serves as the "registered" flag: non-null means the receiver is currently registered
     * with mContext.
     */
    private ScreenStateListener mListener;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts that arrive after unregisterListener or without an action are ignored.
            if (mListener == null || action == null) return;
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                mListener.onUserPresent();
            } else if ("homekey".equals(intent.getStringExtra("reason"))) {
                mListener.onHomePressed();
            }
        }
    };

    public ScreenListener(Context context) {
        mContext = context;
    }

    /**
     * The receiver is registered only when no listener is set, so a repeat call just replaces the
     * callback.
     */
    public void begin(ScreenStateListener listener) {
        if (mListener == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            mContext.registerReceiver(mReceiver, filter);
        }
        mListener = listener;
    }

    public void unregisterListener() {
        // Returns early when begin was never called, so no unregister is attempted on a receiver
        // that was never registered.
        if (mListener == null) return;
        mListener = null;
        // An unregister failure is reported rather than thrown. The listener is already null, so
        // no further callbacks are delivered either way.
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            BugMan.asyncReportException(this, "exp_ScreenListener_unregisterListener", e);
        }
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();

        void onHomePressed();
    }
}
