// Stand-in for the outside ad SDK (com.elvenor.advlib.core): a loaded ad.
package com.elvenor.advlib.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

public interface IMultiAdObject {
    ICliBundle convert2ICliBundle();

    void bindView(ViewGroup container, ADEventListener listener);

    void showRewardVideo(Activity activity);

    interface ADStateListener {
        void onAdEvent(int type, Bundle bundle);
    }

    interface ADEventListener {
        void onAdClick();

        void onADExposed();

        void onAdFailed(String errMsg);
    }
}
