/*
 * Runs InciteADActivity through its delegate for each award type and activity type. These cover
 * the reward video page, the common video feed scene, plain pages with a navigation bar, slot
 * requests to an ad server, game pages, permission requests and the showInciteVideo entry point.
 * An Observer on EventBus collects every posted EventMsg, and an InciteVideoListener records
 * "reward" and "close", so tests can assert on both channels. When a test needs the ad server, a
 * MockWebServer stands in for it through CoreConstant.AD_HOST.
 */
package cn.privenex.sdk.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.privenex.bridge.api.ICliBundle;
import cn.privenex.bridge.listener.InciteVideoListener;
import cn.privenex.sdk.browser.ui.CpcWebView;
import cn.privenex.sdk.common.CoreConstant;
import cn.privenex.sdk.common.UniBundle;
import cn.privenex.sdk.common.eventbus.EventBus;
import cn.privenex.sdk.common.eventbus.EventMsg;
import cn.privenex.sdk.incite.InciteADActivity;
import cn.privenex.sdk.incite.video.CommonVideoFeed;
import cn.privenex.sdk.incite.video.InciteADFactory;
import cn.privenex.sdk.incite.video.InciteADRequestParams;
import cn.privenex.sdk.incite.video.InciteVideoLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class InciteADActivityDelegateTest {
    private static final String VIDEO_URL = "http://127.0.0.1/reward.mp4";
    /**
     * The video ad has a 1-second duration and interaction_type 1. The game ad uses
     * interaction_type 3 and carries its page in c_url.
     */
    private static final String VIDEO_AD = "{\"search_id\":\"s1\",\"native_material\":{\"title\":\"Ad title\","
            + "\"desc\":\"Ad desc\",\"url\":\"" + VIDEO_URL + "\",\"duration\":1,\"interaction_type\":1}}";
    private static final String GAME_AD = "{\"search_id\":\"s2\",\"native_material\":{\"title\":\"Game\","
            + "\"c_url\":\"http://127.0.0.1/game.html\",\"interaction_type\":3}}";

    private final List<EventMsg> events = new ArrayList<>();
    /**
     * Casts each notification to EventMsg; only EventMsg objects are expected on this bus.
     */
    private final Observer observer = (o, arg) -> events.add((EventMsg) arg);
    private final List<String> heard = new ArrayList<>();
    private final InciteVideoListener listener = new InciteVideoListener() {
        @Override
        public void onReward(Bundle bundle) {
            heard.add("reward");
        }

        @Override
        public void onAdClose(Bundle bundle) {
            heard.add("close");
        }
    };
    private MockWebServer server;

    @Before
    public void setUp() {
        EventBus.get().register(observer);
        // ShadowMediaPlayer gets a 1000 ms duration with no preparation delay, so 2 seconds of
        // looper time in playThrough is enough to play the video through.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO_URL), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() throws Exception {
        // Unregistering stops observers from piling up across tests. Resetting AD_HOST keeps a
        // later test from reaching a server that has already shut down.
        EventBus.get().unRegister(observer);
        CoreConstant.AD_HOST = "";
        if (server != null) {
            server.shutdown();
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent intent(String awardType) {
        return new Intent(app(), InciteADActivity.class).putExtra("award_type", awardType);
    }

    private static InciteADActivity start(Intent intent) {
        return Robolectric.buildActivity(InciteADActivity.class, intent).setup().get();
    }

    private static boolean back(Activity activity) {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static <T> T find(View view, Class<T> type) {
        // Depth-first search that does not descend into a view which already matches. It returns
        // the first match in child order, or null when nothing matches.
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? type.cast(view) : null;
    }

    private static <T> T find(Activity activity, Class<T> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    private static boolean shows(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return !views.isEmpty();
    }

    /** 广告服务应答在后台线程，等它回到主线程 */
    private static void await(Activity activity, Class<?> type) throws InterruptedException {
        // Waits up to 100 rounds of 50 ms, about 5 seconds, and stops early once the activity
        // finishes or the view appears. A timeout is silent, so callers must assert afterwards.
        for (int i = 0; i < 100 && !activity.isFinishing() && find(activity, type) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void serveAd(String body) throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(body));
        server.start();
        // The ad request is sent to this host as POST /ad, as
        // showInciteVideoWithSlotPostsBeanForThatSlot checks.
        CoreConstant.AD_HOST = "http://127.0.0.1:" + server.getPort();
    }

    @Test
    public void videoPageShowsAdTitleAndFeedSceneShowsDesc() {
        InciteADActivity activity = start(intent("incite_video_page").putExtra("ad_json", VIDEO_AD));
        // Compares the exact class, so a subclass of InciteVideoLayout would fail.
        assertEquals(InciteVideoLayout.class, find(activity, InciteVideoLayout.class).getClass());
        // The video page hides the delegate's navigation bar.
        assertEquals(View.GONE, activity.findViewById(InciteADActivityDelegate.navigationBarId).getVisibility());
        assertTrue(shows(activity, "Ad title"));

        // The common_video scene shows a CommonVideoFeed, which displays the ad's desc rather than
        // its title.
        InciteADActivity feed = start(intent("incite_video_page").putExtra("ad_json", VIDEO_AD)
                .putExtra("incite_video_scene", "common_video"));
        assertNotNull(find(feed, CommonVideoFeed.class));
        assertTrue(shows(feed, "Ad desc"));
    }

    @Test
    public void otherAwardTypeShowsBarAndBackPopsFragmentsThenPosts24() {
        // A second activity sits underneath, to check that back finishes only the top one.
        InciteADActivity beneath = start(intent("qu_word"));
        InciteADActivity activity = start(intent("qu_word"));
        assertEquals(View.VISIBLE, activity.findViewById(InciteADActivityDelegate.navigationBarId).getVisibility());
        // With one fragment on the back stack, the first back only pops it, posting nothing and
        // not finishing. The second back posts an event of type 24 and finishes the activity.
        activity.getSupportFragmentManager().beginTransaction().add(new Fragment(), "f").addToBackStack("f").commit();
        activity.getSupportFragmentManager().executePendingTransactions();

        assertTrue(back(activity));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());
        assertTrue(events.isEmpty());
        assertTrue(back(activity));
        assertEquals(24, events.get(0).type);
        assertTrue(activity.isFinishing());
        assertFalse(beneath.isFinishing());

        InciteADActivity other = start(intent("chicken_fodder"));
        ((ViewGroup) other.findViewById(InciteADActivityDelegate.navigationBarId)).getChildAt(0).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void destroyPostsCloseOnlyForRequestId() {
        Application app = app();
        // Without request_id, destroying posts no event and sends no broadcast. With request_id 7
        // it posts type 29 with arg 7, plus a broadcast whose event and request_id extras match.
        Robolectric.buildActivity(InciteADActivity.class, intent("qu_word")).setup().destroy();
        assertTrue(events.isEmpty());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        Robolectric.buildActivity(InciteADActivity.class, intent("qu_word").putExtra("request_id", 7)).setup().destroy();
        assertEquals(29, events.get(0).type);
        assertEquals(7, events.get(0).arg);
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(29, broadcast.getIntExtra("event", 0));
        assertEquals(7, broadcast.getIntExtra("request_id", 0));
    }

    private static boolean fullScreen(Intent intent) {
        // Reads the FLAG_FULLSCREEN bit from the window attributes.
        return (start(intent).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void fullscreenExtraOverridesGlobalConfig() {
        // The intent extra wins: 1 gives fullscreen. With no extra and no config the page is not
        // fullscreen. Setting enableInciteVideoFullScreen to 1 turns it on, and an extra of 0
        // still turns it off.
        assertTrue(fullScreen(intent("qu_word").putExtra("fullscreen", 1)));
        assertFalse(fullScreen(intent("qu_word")));
        UniBundle.putString("global_config", "{\"enableInciteVideoFullScreen\":1}");
        assertTrue(fullScreen(intent("qu_word")));
        assertFalse(fullScreen(intent("qu_word").putExtra("fullscreen", 0)));
    }

    @Test
    public void slotRequestWithoutAdClosesPage() throws Exception {
        // With no ad server configured, a slot request page finishes at once.
        assertTrue(start(intent("incite_video")).isFinishing());

        // "{}" contains no ad, so the page finishes once the reply arrives. The request body names
        // slot "7914190" even though the intent gives none.
        serveAd("{}");
        InciteADActivity activity = start(intent("incite_video"));
        await(activity, InciteVideoLayout.class);
        assertTrue(activity.isFinishing());
        assertEquals("7914190", new JSONObject(server.takeRequest().getBody().readUtf8()).getString("adslot_id"));
    }

    @Test
    public void gameAdOpensGamePageFromSlotAndFromActivityType() throws Exception {
        serveAd(GAME_AD);
        // The server returns the game ad, so the slot page opens a CpcWebView on its c_url.
        InciteADActivity fromSlot = start(intent("incite_video"));
        await(fromSlot, CpcWebView.class);
        assertEquals("http://127.0.0.1/game.html", shadowOf(find(fromSlot, CpcWebView.class)).getLastLoadedUrl());

        // ACTIVITY_TYPE 99 with ad_json opens the game page directly, with no server request. Back
        // is handled and finishes the activity.
        InciteADActivity activity = start(intent(null).putExtra(InciteADActivityDelegate.ACTIVITY_TYPE, 99).putExtra("ad_json", GAME_AD));
        CpcWebView webView = find(activity, CpcWebView.class);
        assertEquals("http://127.0.0.1/game.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(back(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionPageRequestsAndReportsResult() {
        String[] permissions = {Manifest.permission.CAMERA};
        // ACTIVITY_TYPE 88 requests the permissions in the extra. The result comes back as
        // RESULT_OK with the grant_results array, and then the activity finishes.
        InciteADActivity activity = start(intent(null).putExtra(InciteADActivityDelegate.ACTIVITY_TYPE, 88).putExtra("permissions", permissions));
        assertEquals(permissions[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The request code is read from the shadow rather than hard-coded, so any code the
        // delegate chooses is matched.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(PackageManager.PERMISSION_GRANTED, shadowOf(activity).getResultIntent().getIntArrayExtra("grant_results")[0]);
        assertTrue(activity.isFinishing());
    }

    /** 视频播完发奖一次，返回键停播关页，销毁后 listener 收到关闭 */
    private void playThrough(Intent intent) throws Exception {
        ActivityController<InciteADActivity> controller = Robolectric.buildActivity(InciteADActivity.class, intent).setup();
        await(controller.get(), InciteVideoLayout.class);
        // Advances past the 1-second video, and exactly one reward is expected.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("[reward]", heard.toString());
        assertTrue(back(controller.get()));
        assertTrue(controller.get().isFinishing());
        // The full lifecycle down to destroy, followed by a main-looper idle, must run before
        // close reaches the listener, which gives the order "[reward, close]".
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[reward, close]", heard.toString());
    }

    @Test
    public void showInciteVideoWithAdRewardsAndCloses() throws Exception {
        Application app = app();
        // Passing the ad in the bundle starts the video page directly. The started intent carries
        // award_type "incite_video_page", the qk_user_id and a non-zero request_id.
        ICliBundle ad = new ICliBundle();
        ad.tbundle.putString("ad_json", VIDEO_AD);
        Bundle params = new Bundle();
        params.putString("qk_user_id", "u1");
        InciteADActivityDelegate.showInciteVideo(app, ad, params, listener);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("incite_video_page", intent.getStringExtra("award_type"));
        assertEquals("u1", intent.getStringExtra("qk_user_id"));
        assertTrue(intent.getIntExtra("request_id", 0) != 0);
        playThrough(intent);

        // Afterwards the factory is expected to return null for a request built with only
        // inciteType 2.
        assertNull(InciteADFactory.getInstance().generateInciteRequest(new InciteADRequestParams.Builder().inciteType(2).build()));
    }

    @Test
    public void showInciteVideoWithSlotPostsBeanForThatSlot() throws Exception {
        // With no ad bundle and an adslotid in params, the page uses award_type "incite_video" and
        // fetches the ad. The posted bean carries the slot id, the media app package and a
        // user_profile label taken from user_label.
        serveAd(VIDEO_AD);
        Bundle params = new Bundle();
        params.putString("adslotid", "66");
        params.putString("user_label", "1");
        InciteADActivityDelegate.showInciteVideo(app(), null, params, listener);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals("incite_video", intent.getStringExtra("award_type"));
        playThrough(intent);
        RecordedRequest request = server.takeRequest();
        assertEquals("POST /ad", request.getMethod() + " " + request.getPath());
        JSONObject bean = new JSONObject(request.getBody().readUtf8());
        assertEquals("66", bean.getString("adslot_id"));
        assertEquals(app().getPackageName(), bean.getJSONObject("media").getJSONObject("app").getString("package_name"));
        assertEquals("1", bean.getJSONObject("user_profile").getString("label"));
    }
}
