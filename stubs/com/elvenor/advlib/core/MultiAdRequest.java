// Stand-in for the outside ad SDK (com.elvenor.advlib.core): answers a request on the main thread.
package com.elvenor.advlib.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

class MultiAdRequest implements IMultiAdRequest {
    @Override
    public void invokeADV(final AdRequestParam param) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (param.adLoadListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(param.adslotID)) {
                    param.adLoadListener.onAdFailed("empty adslot id");
                } else {
                    param.adLoadListener.onADLoaded(new MultiAdObject(param));
                }
            }
        });
    }
}
