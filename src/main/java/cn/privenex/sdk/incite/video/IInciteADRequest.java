/*
 * Common entry point for starting an incentive-ad request from any Context.
 */
package cn.privenex.sdk.incite.video;

import android.content.Context;

public interface IInciteADRequest {
    void request(Context context);
}
