// Stand-in for the outside ad SDK (com.elvenor.advlib.core), which can't be had: a plain ad service for the ADX source.
package com.elvenor.advlib.core;

import android.content.Context;

/**
 * Entry of the ad SDK stand-in; each request it makes answers with a {@link MultiAdObject}.
 */
public class ICliFactory {
    public static ICliFactory obtainInstance(Context context, String hostVersion) {
        return new ICliFactory();
    }

    public IMultiAdRequest createNativeMultiAdRequest() {
        return new MultiAdRequest();
    }
}
