// Stand-in for the outside ad SDK (com.elvenor.advlib.core): the ad object it answers with.
package com.elvenor.advlib.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Exposure when the bound view is shown, a click when it is clicked; a reward video "plays" for
 * PLAY_MS in an overlay of the activity, then completes, rewards and closes.
 */
class MultiAdObject implements IMultiAdObject {
    static final int EVENT_EXPOSED = 1;
    static final int EVENT_CLICKED = 2;
    static final long PLAY_MS = 5000;
    private final ICliBundle bundle = new ICliBundle();
    private final AdRequestParam param;
    IMultiAdObject.ADStateListener stateListener;

    MultiAdObject(AdRequestParam param) {
        this.param = param;
        bundle.title = "ADX ad " + param.adslotID;
        bundle.content = "ad for slot " + param.adslotID;
        bundle.DataType = param.adType == 4 ? 2 : 1;
        bundle.tbundle.putString("adid", UUID.randomUUID().toString());
        bundle.tbundle.putString("sdk_version", "stub-1.0");
        HashMap<String, Object> bottoming = new HashMap<>();
        bottoming.put("image_url_list", new ArrayList<String>());
        bundle.tbundle.putSerializable("bottoming_data", bottoming);
    }

    @Override
    public ICliBundle convert2ICliBundle() {
        return bundle;
    }

    @Override
    public void bindView(ViewGroup container, final ADEventListener listener) {
        if (container == null) {
            if (listener != null) {
                listener.onAdFailed("container is null");
            }
            return;
        }
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                event(EVENT_CLICKED);
                if (listener != null) {
                    listener.onAdClick();
                }
            }
        });
        if (container.isShown()) {
            exposed(listener);
        }
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (v.isShown()) {
                    exposed(listener);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private void exposed(ADEventListener listener) {
        event(EVENT_EXPOSED);
        if (listener != null) {
            listener.onADExposed();
        }
    }

    private void event(int type) {
        if (stateListener != null) {
            Bundle data = new Bundle();
            data.putString("adid", bundle.tbundle.getString("adid"));
            stateListener.onAdEvent(type, data);
        }
    }

    @Override
    public void showRewardVideo(Activity activity) {
        final AdRequestParam.ADRewardVideoListener listener = param.adRewardVideoListener;
        if (listener == null) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            listener.onVideoError(new Bundle());
            return;
        }
        final ViewGroup root = activity.findViewById(android.R.id.content);
        final TextView video = new TextView(activity);
        video.setText(bundle.title);
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick(new Bundle());
            }
        });
        root.addView(video, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listener.onAdShow(new Bundle());
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete(new Bundle());
                listener.onReward(new Bundle());
                root.removeView(video);
                listener.onAdClose(new Bundle());
            }
        }, PLAY_MS);
    }
}
