/*
 * Carries everything an incentive request needs: the ad content, extra intent extras, the
 * incentive type and the listener. It is built with Builder, and its package-private fields are
 * read directly inside this package.
 */
package cn.privenex.sdk.incite.video;

import android.os.Bundle;

import cn.privenex.bridge.api.ICliBundle;
import cn.privenex.bridge.listener.InciteVideoListener;

public class InciteADRequestParams {
    ICliBundle adContent;
    Bundle params;
    /**
     * Defaults to 0, for which the factory produces no request.
     */
    int inciteType;
    InciteVideoListener inciteVideoListener;

    public static class Builder {
        /**
         * The builder fills a single instance, so build() always returns that same object, and
         * setters called after build() still change it.
         */
        private final InciteADRequestParams mParams = new InciteADRequestParams();

        public Builder adContent(ICliBundle adContent) {
            mParams.adContent = adContent;
            return this;
        }

        public Builder params(Bundle params) {
            mParams.params = params;
            return this;
        }

        public Builder inciteType(int inciteType) {
            mParams.inciteType = inciteType;
            return this;
        }

        public Builder inciteVideoListener(InciteVideoListener listener) {
            mParams.inciteVideoListener = listener;
            return this;
        }

        public InciteADRequestParams build() {
            return mParams;
        }
    }
}
