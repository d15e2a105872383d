// Stand-in for the outside ad SDK (com.elvenor.advlib.core): binds a state listener to an ad.
package com.elvenor.advlib.core;

public class CPCBindHelper {
    public static void bindAdStateListener(IMultiAdObject adObject, IMultiAdObject.ADStateListener listener) {
        if (adObject instanceof MultiAdObject) {
            ((MultiAdObject) adObject).stateListener = listener;
        }
    }
}
