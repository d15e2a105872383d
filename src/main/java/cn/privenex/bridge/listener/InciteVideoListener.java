/*
 * Host callbacks for a reward video granting its reward and for its page closing.
 */
package cn.privenex.bridge.listener;

import android.os.Bundle;

/**
 * 激励视频回调：视频播完发奖，页面关闭
 */
public interface InciteVideoListener {
    void onReward(Bundle bundle);

    void onAdClose(Bundle bundle);
}
