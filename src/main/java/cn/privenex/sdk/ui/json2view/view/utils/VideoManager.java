/*
 * Keeps a shared pool of third-party video players for the app: up to five in-use players, up to
 * three preloaded players indexed by url, one marked as the webview player, and saved pause
 * positions by video url. Each player is tagged with the hash of the Activity it was handed out
 * for. When that Activity is destroyed, the lifecycle callback recycles every player with that
 * tag. qkmPreload creates a muted or normal player and starts buffering a url. A later
 * getAvailablePlayerFromList call for the same url moves that player from the preload cache into
 * the in-use list instead of creating a new one. Callers record pause positions with addPauseTime,
 * and seekToPauseTime uses each one once.
 */
package cn.privenex.sdk.ui.json2view.view.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.privenex.bridge.view.AbsTrdPlayerProxyView;
import cn.privenex.sdk.bean.response.AdsObject;
import cn.privenex.sdk.constants.FeatureExperimentCode;
import cn.privenex.sdk.exception.NoSuchMaterialException;
import cn.privenex.sdk.exception.ThirdPartyNotSupportedException;
import cn.privenex.sdk.listener.LifecycleCallbacks;
import cn.privenex.sdk.player.IPlayer;
import cn.privenex.sdk.player.TrdPlayerViewClient;
import cn.privenex.sdk.proxy.ComponentsProxy;
import cn.privenex.sdk.report.bugman.BugMan;
import cn.privenex.sdk.utils.ActivityStack;
import cn.privenex.sdk.utils.ContextUtils;
import cn.privenex.sdk.utils.LogMan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * 管理播放器，对外给出可用的播放器
 */
public class VideoManager {
    private ArrayList<AbsTrdPlayerProxyView> playerViews;
    private static VideoManager instance;
    private Context context;
    private AbsTrdPlayerProxyView webviewPlayer;
    /**
     * Insertion order matters: eviction in qkmPreload removes the earliest-added urls first.
     */
    private LinkedHashMap<String, AbsTrdPlayerProxyView> preloadPlayerMap;//预加载播放器缓存，按url索引
    /**
     * Pause positions in milliseconds by video url; each entry is removed when read by
     * getPauseTime.
     */
    private Map<String, Long> pauseTimeMap;

    private VideoManager(Context context) {
        playerViews = new ArrayList<>();
        webviewPlayer = null;
        preloadPlayerMap = new LinkedHashMap<>();
        pauseTimeMap = new HashMap<>();
        this.context = context;
        // Destroy-time cleanup only exists when the app context is an Application; otherwise
        // tagged players are released only through the other methods.
        if (this.context instanceof Application) {
            Application app = (Application) this.context;
            app.registerActivityLifecycleCallbacks(new LifecycleCallbacks() {
                @Override
                public void onActivityDestroyed(Activity activity) {//清除当前Activity相关的
                    releaseCurrentActivity(activity.hashCode());
                }
            });
        }
    }


    /**
     * Lazily builds the single instance with the app context under a class lock, so every caller
     * shares the same pools.
     */
    public static VideoManager getInstance() {
        if (instance == null) {
            synchronized (VideoManager.class) {
                if (instance == null) {
                    instance = new VideoManager(ContextUtils.getAppContext());
                }
            }
        }
        return instance;
    }


    //释放与指定Activity关联的播放器
    private void releaseCurrentActivity(int activityKey) {
        // Key 0 is treated as "no activity" and releases nothing.
        if (activityKey == 0) {
            return;
        }
        try {
            for (int i = 0; i < playerViews.size(); i++) {
            AbsTrdPlayerProxyView trdPlayerView = playerViews.get(i);
            if (trdPlayerView.getTag() != null && (int) trdPlayerView.getTag() == activityKey) {
                recycleTrdPlayerView(trdPlayerView);
                playerViews.remove(trdPlayerView);
                // Steps back after removal so the element shifted into index i is not skipped.
                i--;
            }
        }
        for (Iterator<Map.Entry<String, AbsTrdPlayerProxyView>> iterator = preloadPlayerMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, AbsTrdPlayerProxyView> next = iterator.next();
            AbsTrdPlayerProxyView trdPlayerView = next.getValue();
            if (trdPlayerView != null && trdPlayerView.getTag() != null && (int) trdPlayerView.getTag() == activityKey) {
                recycleTrdPlayerView(trdPlayerView);
                // Removes through the iterator so the map can shrink while it is being walked.
                iterator.remove();
            }
        }
        if (webviewPlayer != null && webviewPlayer.getTag() != null && (int) webviewPlayer.getTag() == activityKey) {
            recycleTrdPlayerView(webviewPlayer);
            webviewPlayer = null;
        }
    } catch(
    Throwable t)
    {
        t.printStackTrace();
        BugMan.asyncReportException(this, "exp_VideoManager_releaseCurrentActivity", t);
    }
}

/**
 * Recycles a player while swallowing anything the third-party code throws, so one failing player
 * cannot stop a cleanup loop; null is ignored.
 */
private void recycleTrdPlayerView(AbsTrdPlayerProxyView trdPlayerView)
{
    try {
        //第三方实现，统一捕获异常
        if (trdPlayerView != null) {
            trdPlayerView.recycle();
        }
    } catch (Exception t) {
        t.printStackTrace();
    }
}

/**
 * 返回一个可用的播放器，若无可用的，会根据一定策略清除一个
 *
 * @param isWebviewPlayer 是否为webviewPlayer
 */
public AbsTrdPlayerProxyView getAvailablePlayerFromList(Context currentContext, boolean isWebviewPlayer)
{
    return getAvailablePlayerFromList(currentContext, null, isWebviewPlayer);
}

public AbsTrdPlayerProxyView getAvailablePlayerFromList(Context currentContext, String url)
{
    return getAvailablePlayerFromList(currentContext, url, false);
}

public AbsTrdPlayerProxyView getAvailablePlayerFromList(Context currentContext)
{
    return getAvailablePlayerFromList(currentContext, null, false);
}

/**
 * Pool rule: with five or more in-use players, the first non-playing one is recycled before a new
 * one is added, so five players with one paused still ends at five. If all are playing, nothing is
 * freed and the list grows past five.
 */
public AbsTrdPlayerProxyView getAvailablePlayerFromList(Context currentContext, String url, boolean isWebviewPlayer)
{
    AbsTrdPlayerProxyView availablePlayer = null;
    if (playerViews.size() >= 5) {//达到5个时回收一个未在播放的
        for (int i = 0; i < playerViews.size(); i++) {
            if (!this.playerViews.get(i).isPlaying()) {//把状态不是播放状态的拿出来
                availablePlayer = this.playerViews.remove(i);
                break;
            }
        }
    }
    if (availablePlayer != null) {
        // Drops the webview reference when its player was the one recycled, so
        // isWebviewPlayerVisible stops reporting it.
        if (availablePlayer == webviewPlayer) {
            webviewPlayer = null;
        }
        recycleTrdPlayerView(availablePlayer);
        availablePlayer = null;
    }
    if (!TextUtils.isEmpty(url)) {//先从预加载缓存中查找
        if (preloadPlayerMap.containsKey(url)) {
            // A preloaded player is retagged with the caller's activity, so it is released with
            // that activity and not the one that preloaded it.
            availablePlayer = preloadPlayerMap.remove(url);
            availablePlayer.setTag(getCurrentActivityKey(currentContext));
        }
    }
    if (availablePlayer == null) {//连缓存都没找到的
        // Creates the player with the stored app context; currentContext only decides the activity
        // tag.
        availablePlayer = initTrdPlayerView(context);
        if (availablePlayer != null) {
            availablePlayer.setTag(getCurrentActivityKey(currentContext));
        }
    }
    if (availablePlayer != null) {
        playerViews.add(availablePlayer);
    }
    if (isWebviewPlayer) {
        // Set even when no player could be made, which clears the webview mark.
        webviewPlayer = availablePlayer;
    }
    return availablePlayer;
}

/**
 * Key order: the given Activity, then the top of ActivityStack, then a random value from 10000 to
 * 10999 when no activity is known.
 */
private int getCurrentActivityKey(Context currentContext)
{
    int activityKey = 0;
    if (currentContext != null && currentContext instanceof Activity) {
        activityKey = currentContext.hashCode();
    } else {
        Activity currentActivity = ActivityStack.getInstance().getCurrentActivity();
        if (currentActivity != null) {
            activityKey = currentActivity.hashCode();
        } else {
            activityKey = new Random().nextInt(1000) + 10000;
        }
    }
    return activityKey;
}

/**
 * Pauses every in-use player except the given one; players in the preload cache are not touched.
 */
public void pauseOthersPlayers(AbsTrdPlayerProxyView trdPlayerView)
{
    for (int i = 0; i < this.playerViews.size(); i++) {
        if (this.playerViews.get(i) != trdPlayerView) {
            this.playerViews.get(i).pause();
        }
    }
}

/**
 * Only forgets the player and does not recycle it. The webview mark is cleared whenever the flag
 * is true, even if a different player holds it.
 */
public void removeTrdPlayerView(AbsTrdPlayerProxyView trdPlayerView, boolean isWebviewPlayer)
{
    try {
        this.playerViews.remove(trdPlayerView);
        if (isWebviewPlayer) {
            webviewPlayer = null;
        }
    } catch (Throwable t) {
        BugMan.asyncReportException(this, "exp_VideoManager_removeTrdPlayerView", t);
    }
}

public boolean isWebviewPlayerVisible()
{
    return webviewPlayer != null;
}


/**
 * 生产三方播放器
 */
public static AbsTrdPlayerProxyView initTrdPlayerView(Context cx)
{
    AbsTrdPlayerProxyView trdPlayerView = null;
    try {
        ComponentsProxy componentsProxy = ComponentsProxy.getInstance();
        if (componentsProxy != null) {//组件有可能破坏了，实例对象为空，这个是最后一道防线，避免触发npe
            trdPlayerView = (AbsTrdPlayerProxyView) componentsProxy.newComponentsInstance("LotAdVideoView", cx);
            if (trdPlayerView != null) {
                // Sends the version command to each new player right after creation, before any
                // other use.
                trdPlayerView.evaluateCommand("QkmSetVerion", new Object[]{15});
                LogMan.i("initTrdPlayerView", "success");
            }
            LogMan.i("initTrdPlayerView", "initfinish");
        }
    } catch (Throwable t) {
        t.printStackTrace();
        BugMan.asyncReportException(VideoManager.class, "exp_VideoManager_initTrdPlayerView", t);
    }
    return trdPlayerView;
}

/**
 * Returns true only if the player was created and its preload call returned without
 * ThirdPartyNotSupportedException; nothing is preloaded when the stored context is null.
 */
public boolean qkmPreload(Context currentContext, AdsObject currentAdsObject, String url, boolean
        muted)
{
    boolean preloaded = false;

    if (context != null) {//context为空时不预加载
        AbsTrdPlayerProxyView trdPlayerView = initTrdPlayerView(context);
        if (trdPlayerView != null) {
            trdPlayerView.setTag(getCurrentActivityKey(currentContext));
            //缓存达到3个时，回收最早放入的
            for (Iterator<Map.Entry<String, AbsTrdPlayerProxyView>> iterator = preloadPlayerMap.entrySet().iterator();
                 preloadPlayerMap.size() >= 3 && iterator.hasNext(); ) {
                Map.Entry<String, AbsTrdPlayerProxyView> next = iterator.next();
                AbsTrdPlayerProxyView player = next.getValue();
                recycleTrdPlayerView(player);
                iterator.remove();//移除当前项
            }
            // The player is cached before the preload call. If the player throws
            // ThirdPartyNotSupportedException, the entry stays but the method returns false.
            // A player cached earlier for the same url is recycled.
            recycleTrdPlayerView(preloadPlayerMap.put(url, trdPlayerView));
            try {
                // The preload client overrides the playback callbacks with empty bodies, so a
                // buffering player's events are not acted on there.
                PreloadTrdPlayerViewClient listener = new PreloadTrdPlayerViewClient(trdPlayerView);
                trdPlayerView.setTrdPlayerViewEventListener(listener);
                TrdPlayerViewClient.TrdPlayerViewApiAdapter playerViewApiAdapter = new TrdPlayerViewClient.TrdPlayerViewApiAdapter(trdPlayerView);
                if (muted) {//预加载的静音
                    trdPlayerView.setVolume(0);
                }
                // The DISABLE_VIDEO_LOCAL_CACHE experiment turns off the player's internal cache for
                // this preload.
                if (currentAdsObject.hasExpFeature(FeatureExperimentCode.DISABLE_VIDEO_LOCAL_CACHE)) {
                    //关闭内部缓存
                    playerViewApiAdapter.qkmEnableCache(false);
                }
                // Buffers from position 0; preloaded is set only if this call returns.
                playerViewApiAdapter.qkmPreload(url, 0L);
                preloaded = true;
            } catch (ThirdPartyNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }
    return preloaded;
}

public void addPauseTime(String videoUrl, long pauseTime)
{
    // A newer position for the same url replaces the older one.
    pauseTimeMap.put(videoUrl, pauseTime);
}

public boolean hasPauseTime(String videoUrl)
{
    return pauseTimeMap.containsKey(videoUrl);
}

/**
 * Returns the position once and removes it, so a second call for the same url gives null.
 */
public Long getPauseTime(String videoUrl)
{
    if (hasPauseTime(videoUrl)) {
        return pauseTimeMap.remove(videoUrl);
    }
    return null;
}

/**
 * Seeks to the saved position for the ad's video url. If the position reaches the material
 * duration, playback stops and the client is marked finished. The check uses integer division: a
 * pause of 15999 gives 15, which equals a duration of 15.
 */
public void seekToPauseTime(IPlayer trdPlayerView, AdsObject currentAdsObject)
{
    try {
        Long pause = getPauseTime(currentAdsObject.getNativeMaterial().url);
        if (pause != null) {
            trdPlayerView.seekTo(pause.intValue());
            if (pause / 1000 >= currentAdsObject.getNativeMaterial().duration) {
                trdPlayerView.stopPlayback();
                TrdPlayerViewClient trdPlayerViewClient = trdPlayerView.getNewTrdPlayerViewClient();
                trdPlayerViewClient.setFinish(true);
            }
        }
    } catch (NoSuchMaterialException e) {
        e.printStackTrace();
    }
}

public static class PreloadTrdPlayerViewClient extends TrdPlayerViewClient
{
    public PreloadTrdPlayerViewClient(@NonNull AbsTrdPlayerProxyView trdPlayerView, AdsObject adsObject)
    {
        super(trdPlayerView, adsObject);
    }

    public PreloadTrdPlayerViewClient(@NonNull AbsTrdPlayerProxyView trdPlayerView, String id)
    {
        super(trdPlayerView, id);
    }

    public PreloadTrdPlayerViewClient(@NonNull AbsTrdPlayerProxyView trdPlayerView)
    {
        super(trdPlayerView);
    }

    public void onPlayerVisibilitySwitching(AbsTrdPlayerProxyView trdPlayerView, int i)
    {
    }

    @Override
    public void onStartsPlayback(AbsTrdPlayerProxyView trdPlayerView, Bundle data)
    {
    }

    @Override
    public void onStopPlayback(AbsTrdPlayerProxyView trdPlayerView, Bundle data)
    {
    }

    @Override
    public void onMediaRenderingStart(AbsTrdPlayerProxyView trdPlayerView, Bundle data)
    {
    }

    @Override
    public void onMediaRenderingStop(AbsTrdPlayerProxyView trdPlayerView, Bundle data)
    {
    }
}
}
