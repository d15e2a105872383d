/*
 * Tests the VideoManager singleton that hands out player views for each Activity. New players are
 * tagged with the Activity's hash code, and a sixth request recycles the oldest player that is not
 * playing. Preloaded players are muted, capped at three and handed out once per URL. A stored
 * pause time is applied only once. Destroying an Activity recycles its players and preloads. setUp
 * resets the singleton by reflection and registers a 10-second media entry with Robolectric's
 * ShadowMediaPlayer so that playback works without real media.
 */
package cn.privenex.sdk.ui.json2view.view.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.privenex.bridge.view.AbsTrdPlayerProxyView;
import cn.privenex.sdk.bean.response.AdsObject;
import cn.privenex.sdk.player.TrdPlayerViewClient;
import cn.privenex.sdk.utils.ContextUtils;

import com.qukan.media.player.QkmPlayData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoManagerTest {
    private static final String URL = "http://127.0.0.1/ad.mp4";
    private VideoManager manager;
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Players are created from the application context, which is set here before any player is
        // requested.
        ContextUtils.sApplicationContext = RuntimeEnvironment.getApplication();
        // Clearing the static instance gives each test an empty manager, so players left by
        // earlier tests do not count toward the limit.
        Field field = VideoManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        manager = VideoManager.getInstance();
        // MediaInfo(10000, 0) gives a 10000 ms duration and no preparation delay, so players
        // become ready as soon as the looper idles.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(10000, 0));
        controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
    }

    private static AdsObject ad(String expFeature) {
        AdsObject ads = new AdsObject();
        ads.exp_feature = expFeature;
        ads.native_material = new AdsObject.NativeMaterial();
        ads.native_material.url = URL;
        ads.native_material.duration = 10;
        return ads;
    }

    private static void play(AbsTrdPlayerProxyView player) {
        player.setVideoPath(URL);
        player.startPlayback();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A recycled player answers the play-data command with null.
     */
    private static boolean recycled(AbsTrdPlayerProxyView player) {
        return player.evaluateCommand("QKM_GET_PLAY_DATA") == null;
    }

    private static int volume(AbsTrdPlayerProxyView player) {
        return ((QkmPlayData) player.evaluateCommand("QKM_GET_PLAY_DATA")).volume;
    }

    @Test
    public void newPlayersAreTaggedAndASixthRecyclesOneNotPlaying() {
        AbsTrdPlayerProxyView[] players = new AbsTrdPlayerProxyView[5];
        for (int i = 0; i < 5; i++) {
            // Only the first player is requested with the flag true, which makes
            // isWebviewPlayerVisible true until that player is recycled.
            players[i] = manager.getAvailablePlayerFromList(activity, i == 0);
            assertEquals(activity.hashCode(), players[i].getTag());
        }
        assertTrue(manager.isWebviewPlayerVisible());
        play(players[0]);
        play(players[1]);
        // Every player except players[1] is paused.
        manager.pauseOthersPlayers(players[1]);
        assertFalse(players[0].isPlaying());
        assertTrue(players[1].isPlaying());
        play(players[0]);
        // Players 0 and 1 are playing, so the sixth request recycles players[2], the oldest idle
        // one, and players[3] survives.
        assertNotNull(manager.getAvailablePlayerFromList(activity));
        assertTrue(recycled(players[2]));
        assertFalse(recycled(players[0]) || recycled(players[1]) || recycled(players[3]));
        players[0].pause();
        // Once players[0] is paused it becomes the oldest idle player and is recycled. As it was
        // the flagged player, the webview flag turns false.
        manager.getAvailablePlayerFromList(activity);
        assertTrue(recycled(players[0]));
        assertFalse(manager.isWebviewPlayerVisible());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void preloadedPlayersAreMutedCappedAtThreeAndHandedOutOnce() throws Exception {
        Activity other = Robolectric.buildActivity(Activity.class).create().get();
        // Preloads URL with the flag true; idling lets preparation finish.
        assertTrue(manager.qkmPreload(activity, ad(""), URL, true));
        shadowOf(Looper.getMainLooper()).idle();
        // The preload made for activity is handed to another Activity, which then owns it (checked
        // below). It arrives prepared but not started, with duration 10000 and volume 0.
        AbsTrdPlayerProxyView preloaded = manager.getAvailablePlayerFromList(other, URL);
        assertFalse(preloaded.isPlaying());
        assertEquals(10000, ((QkmPlayData) preloaded.evaluateCommand("QKM_GET_PLAY_DATA")).duration);
        assertEquals(0, volume(preloaded));
        preloaded.startPlayback();
        assertTrue(preloaded.isPlaying());
        assertEquals(other.hashCode(), preloaded.getTag());
        // A second request for the same URL gets a new player at volume 50, so a preload is handed
        // out only once.
        AbsTrdPlayerProxyView fresh = manager.getAvailablePlayerFromList(other, URL);
        assertNotSame(preloaded, fresh);
        assertEquals(50, volume(fresh));

        // Reads the private preload map by reflection to check the cap.
        Field field = VideoManager.class.getDeclaredField("preloadPlayerMap");
        field.setAccessible(true);
        Map<String, AbsTrdPlayerProxyView> cache = (Map<String, AbsTrdPlayerProxyView>) field.get(manager);
        for (int i = 0; i < 3; i++) {
            manager.qkmPreload(activity, ad(""), URL + i, false);
        }
        AbsTrdPlayerProxyView oldest = cache.get(URL + 0);
        // The fourth preload evicts and recycles the oldest entry, URL+0, keeping the size at
        // three.
        manager.qkmPreload(activity, ad(""), URL + 3, false);
        assertEquals(3, cache.size());
        assertTrue(recycled(oldest));
        assertFalse(cache.containsKey(URL + 0));
        AbsTrdPlayerProxyView replaced = cache.get(URL + 3);
        // Preloading a URL that is already cached replaces that entry and recycles the previous
        // player.
        manager.qkmPreload(activity, ad(""), URL + 3, false);
        assertTrue(recycled(replaced));
        // 100154 要关闭播放器缓存，该播放器不支持，于是不算预加载成功
        assertFalse(manager.qkmPreload(activity, ad("100154"), URL + 4, false));
    }

    @Test
    public void pauseTimeIsReadOnceAndSeekPastDurationFinishes() {
        AbsTrdPlayerProxyView player = manager.getAvailablePlayerFromList(activity);
        TrdPlayerViewClient client = new TrdPlayerViewClient(player, ad(""));
        play(player);
        manager.addPauseTime(URL, 3000);
        assertTrue(manager.hasPauseTime(URL));
        // The seek uses up the stored 3000 ms: the pause time is cleared, the position becomes
        // 3000 and playback continues.
        manager.seekToPauseTime(player, ad(""));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.hasPauseTime(URL));
        assertNull(manager.getPauseTime(URL));
        assertEquals(3000, player.getCurrentPosition());
        assertTrue(player.isPlaying());
        assertFalse(client.isFinish());

        // 10000 ms equals the full duration, so the seek stops playback and the client reports the
        // video as finished.
        manager.addPauseTime(URL, 10000);
        manager.seekToPauseTime(player, ad(""));
        assertFalse(player.isPlaying());
        assertTrue(client.isFinish());
    }

    @Test
    public void destroyedActivityRecyclesItsPlayers() {
        Activity other = Robolectric.buildActivity(Activity.class).create().get();
        // mine is the flagged player owned by activity; theirs belongs to other.
        AbsTrdPlayerProxyView mine = manager.getAvailablePlayerFromList(activity, true);
        AbsTrdPlayerProxyView theirs = manager.getAvailablePlayerFromList(other);
        manager.qkmPreload(activity, ad(""), URL, true);
        manager.qkmPreload(other, ad(""), URL + 1, true);
        // Destroying activity recycles its player and clears the webview flag, while other's
        // player is untouched.
        controller.destroy();
        assertTrue(recycled(mine));
        assertFalse(manager.isWebviewPlayerVisible());
        assertFalse(recycled(theirs));
        // activity's preload for URL is gone, so this request gets a new player at volume 50,
        // while other's preload for URL+1 is still muted.
        assertEquals(50, volume(manager.getAvailablePlayerFromList(other, URL)));
        assertEquals(0, volume(manager.getAvailablePlayerFromList(other, URL + 1)));
    }
}
