/*
 * Callback that receives the ad object for a trial-game ad.
 */
package cn.privenex.sdk.incite.game;

import cn.privenex.sdk.bean.response.AdsObject;

/**
 * 按广告位请求到试玩游戏广告时回调
 */
public interface IInciteGameLoadListener {
    void showInciteGameAd(AdsObject adsObject);
}
