/*
 * Drives the player that ComponentsProxy creates by the name "LotAdVideoView" over Robolectric's
 * ShadowMediaPlayer. It uses a registered 10-second source and a TrdPlayerViewClient that records
 * callbacks in events. Time moves only when idle advances the main looper, so playback positions
 * equal the milliseconds idled. Tests cover a restart resuming at the saved position, seeking to
 * the end, volume and mute, audio-focus commands, recycle, and an unplayable source.
 */
package cn.privenex.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;

import cn.privenex.bridge.view.AbsTrdPlayerProxyView;
import cn.privenex.sdk.player.TrdPlayerViewClient;
import cn.privenex.sdk.proxy.ComponentsProxy;

import com.qukan.media.player.QkmPlayData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LotAdVideoViewTest {
    private static final String URL = "http://127.0.0.1/ad.mp4";
    private final List<String> events = new ArrayList<>();
    private Context context;
    private AbsTrdPlayerProxyView player;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // MediaInfo(10000, 0) gives a 10 s duration and no preparation delay, so preparing
        // finishes on the next idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(10000, 0));
        player = (AbsTrdPlayerProxyView) ComponentsProxy.getInstance().newComponentsInstance("LotAdVideoView", context);
        // The client is stored nowhere here, yet its callbacks fill events, so building it with
        // the player is enough to attach it.
        new TrdPlayerViewClient(player) {
            @Override
            public void onStartsPlayback(AbsTrdPlayerProxyView v, Bundle b) {
                events.add("start");
            }

            @Override
            public void onStopPlayback(AbsTrdPlayerProxyView v, Bundle b) {
                events.add("stop");
            }

            @Override
            public void onMediaRenderingStart(AbsTrdPlayerProxyView v, Bundle b) {
                events.add("render");
            }

            @Override
            public void onCompletePlayback(AbsTrdPlayerProxyView v, Bundle b) {
                // The base handler still runs, so the client's own completion handling, read later
                // through isFinish, is kept alongside the recording.
                super.onCompletePlayback(v, b);
                events.add("complete");
            }

            @Override
            public void onErrorPlayback(AbsTrdPlayerProxyView v, String msg, Bundle b) {
                events.add("error " + msg);
            }
        };
    }

    /**
     * idleFor advances the main looper's clock, and ShadowMediaPlayer's playback position moves
     * with that clock.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void startStopResumesFromSavedPositionAndSeeksToCompletion() {
        player.setVideoPath(URL);
        player.startPlayback();
        idle(3000);
        assertTrue(player.isPlaying());
        // The 3000 ms idled since start from position 0.
        assertEquals(3000, player.getCurrentPosition());
        player.stopPlayback();
        assertFalse(player.isPlaying());
        // Playback resumes from the saved 3000, so 1000 ms more gives 4000.
        player.startPlayback();
        idle(1000);
        assertEquals(4000, player.getCurrentPosition());
        player.seekTo(9000);
        // The seek completes only once the looper runs, even with no time passing.
        idle(0);
        assertEquals(9000, player.getCurrentPosition());
        assertFalse(player.getNewTrdPlayerViewClient().isFinish());
        // 1000 ms past 9000 reaches the 10000 ms end, so completion fires and playback stops.
        idle(1000);
        assertFalse(player.isPlaying());
        assertTrue(player.getNewTrdPlayerViewClient().isFinish());
        // Each start is followed by render, and completion ends the list without a stop callback.
        assertEquals("[start, render, stop, start, render, complete]", events.toString());
    }

    @Test
    public void volumePauseAndResume() {
        player.setVideoPath(URL);
        player.startPlayback();
        idle(0);
        // The volume set here is read back from the play data.
        player.setVolume(30);
        assertEquals(30, playData().volume);
        // Mute sets the volume to 0, and unmute restores the earlier 30 rather than a default.
        player.evaluateCommand(LotAdVideoView.QKM_MUTE);
        assertEquals(0, playData().volume);
        player.evaluateCommand(LotAdVideoView.QKM_UNMUTE);
        assertEquals(30, playData().volume);
        player.pause();
        idle(2000);
        assertFalse(player.isPlaying());
        ((LotAdVideoView) player).resume();
        assertTrue(player.isPlaying());
        assertEquals(0, player.getCurrentPosition());
    }

    @Test
    public void evaluateCommands() {
        player.setVideoPath(URL);
        player.startPlayback();
        idle(0);
        // A Boolean false turns automatic audio focus off.
        player.evaluateCommand(LotAdVideoView.QKM_SET_AUTO_AUDIO_FOCUS, false);
        assertEquals(false, player.evaluateCommand(LotAdVideoView.QKM_GET_IS_AUTO_AUDIO_FOCUS));
        // Neither the String "true" nor a missing argument changes the setting, which stays false.
        player.evaluateCommand(LotAdVideoView.QKM_SET_AUTO_AUDIO_FOCUS, "true");
        player.evaluateCommand(LotAdVideoView.QKM_SET_AUTO_AUDIO_FOCUS);
        assertEquals(false, player.evaluateCommand(LotAdVideoView.QKM_GET_IS_AUTO_AUDIO_FOCUS));
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Request and release both go to AudioManager with a listener, which the shadow records.
        player.evaluateCommand(LotAdVideoView.QKM_REQUEST_AUDIO_FOCUS);
        assertNotNull(shadowOf(am).getLastAudioFocusRequest().listener);
        player.evaluateCommand(LotAdVideoView.QKM_RELEASE_AUDIO_FOCUS);
        assertNotNull(shadowOf(am).getLastAbandonedAudioFocusListener());
        assertEquals(URL, playData().url);
        // The SDK report is JSON text whose duration comes from the registered media info.
        assertTrue(((String) player.evaluateCommand(LotAdVideoView.QKM_GET_SDK_REPORT)).contains("\"duration\":10000"));
        // Unknown and empty commands both give null.
        assertNull(player.evaluateCommand("QKM_UNKNOWN"));
        assertNull(player.evaluateCommand(""));
        // After recycle, play data is null and the player reports not playing at position 0.
        player.recycle();
        assertNull(player.evaluateCommand(LotAdVideoView.QKM_GET_PLAY_DATA));
        assertFalse(player.isPlaying());
        assertEquals(0, player.getCurrentPosition());
    }

    @Test
    public void unplayableSourceReportsError() {
        // This URL is not registered with ShadowMediaPlayer, so preparing it fails.
        player.setVideoPath("http://127.0.0.1/missing.mp4");
        player.startPlayback();
        idle(0);
        assertFalse(player.isPlaying());
        // The error callback, carrying "1", is recorded before the start callback.
        assertEquals("[error 1, start]", events.toString());
    }

    private QkmPlayData playData() {
        return (QkmPlayData) player.evaluateCommand(LotAdVideoView.QKM_GET_PLAY_DATA);
    }
}
