/*
 * Runs four scenarios in one test against a local stub server: a reward video with the ad handed
 * in, a reward video fetched by slot id, the video landing page, and an ADX native ad after a
 * bidding config for its slot is stored. Each scenario builds the SDK's Activity through
 * Robolectric, advances the main looper clock so timed work fires, prints the visible screen text
 * and presses back. The stub server is started before everything else, with both SDK hosts pointed
 * at it, and stopped in finally.
 */
package cn.privenex.driver;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.privenex.bridge.api.ICliBundle;
import cn.privenex.bridge.api.ILotAdObjectProxy;
import cn.privenex.bridge.api.LotAdRequestParam;
import cn.privenex.bridge.listener.InciteVideoListener;
import cn.privenex.sdk.bean.request.Media;
import cn.privenex.sdk.browser.ui.Ch4omeActivity;
import cn.privenex.sdk.common.CoreConstant;
import cn.privenex.sdk.common.UniBundle;
import cn.privenex.sdk.delegate.InciteADActivityDelegate;
import cn.privenex.sdk.incite.InciteADActivity;
import cn.privenex.sdk.request.network.BiddingConfig;
import cn.privenex.sdk.request.network.ObserverMan;
import cn.privenex.sdk.utils.ContextUtils;
import cn.privenex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host app's part, under Robolectric: calls the SDK's public entries, starts its Activities and prints
 * what each screen shows. Run: mvn -B -ntp test -Dtest=SdkDriver
 */
@RunWith(RobolectricTestRunner.class)
public class SdkDriver {
    /**
     * Never fetched: the media info registered for this source in run lets the shadow player play
     * it with no network.
     */
    private static final String VIDEO = "http://127.0.0.1:1/ad.mp4";
    /**
     * One ad for slot 7001 with a 3-second video. It is used as the handed-in ad, as the stub
     * server's answer for that slot, and as the landing page extra.
     */
    private static final String AD = "{\"search_id\":\"s1\",\"idea_id\":7,\"adslot_id\":\"7001\",\"native_material\":"
            + "{\"title\":\"Demo ad\",\"desc\":\"A demo video ad\",\"url\":\"" + VIDEO + "\",\"duration\":3,\"interaction_type\":1}}";
    private final Application app = RuntimeEnvironment.getApplication();

    private final InciteVideoListener listener = new InciteVideoListener() {
        @Override
        public void onReward(Bundle bundle) {
            System.out.println("[host] reward granted");
        }

        @Override
        public void onAdClose(Bundle bundle) {
            System.out.println("[host] reward page closed");
        }
    };

    @Test
    public void run() throws Exception {
        // Drops any application context a previous test left in this static field.
        ContextUtils.sApplicationContext = null;
        // Points both the report host and the ad host at the address StubServer.start returns, so
        // reports and ad requests go to the local stub.
        CoreConstant.REPORT_HOST = CoreConstant.AD_HOST = StubServer.start();
        // In ShadowMediaPlayer.MediaInfo, 3000 is the duration in ms and 100 the preparation delay
        // in ms, matching the ad's 3-second duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(3000, 100));
        try {
            System.out.println("== Media of an ad request: " + new Media(app).marshal());

            System.out.println("== Reward video, ad given");
            ICliBundle adContent = new ICliBundle();
            adContent.tbundle.putString("ad_json", AD);
            // Robolectric records the Activity this starts without running it, so the next line
            // picks up its intent and plays it.
            InciteADActivityDelegate.showInciteVideo(app, adContent, new Bundle(), listener);
            playReward(shadowOf(app).getNextStartedActivity());

            System.out.println("== Reward video, ad asked for by slot 7001");
            // The ad must be registered for the slot before the request, because this path sends
            // null content and only a slot id.
            StubServer.putAd("7001", AD);
            Bundle params = new Bundle();
            params.putString("adslotid", "7001");
            InciteADActivityDelegate.showInciteVideo(app, null, params, listener);
            playReward(shadowOf(app).getNextStartedActivity());

            System.out.println("== Video landing page");
            Intent intent = new Intent(app, Ch4omeActivity.class).putExtra("ad_json", AD)
                    .putExtra("video_url", VIDEO).putExtra("weburl", "about:blank").putExtra("play_time", 0L);
            // setup runs create, start and resume, so the page has its views before the looper is
            // advanced.
            ActivityController<Ch4omeActivity> page = Robolectric.buildActivity(Ch4omeActivity.class, intent).setup();
            // Moves the main looper clock 4 seconds ahead, past the 3-second video, so timed
            // callbacks posted by the page have run before the screen is printed.
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
            print(page.get());
            page.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Runs whatever the back key posted, so isFinishing shows the page's real response.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("back pressed, page finishing: " + page.get().isFinishing());
            page.pause().stop().destroy();

            System.out.println("== ADX native ad for slot 7002");
            // The stored config maps slot 7002 to dsp "adx", so the request below has a bidding
            // config for its slot.
            UniBundle.putString(BiddingConfig.KEY_BIDDING_CONFIG, "{\"media_id\":\"m1\",\"items\":[{\"adslot_id\":\"7002\","
                    + "\"dsp\":\"adx\",\"slotid\":\"d1\",\"styleid\":1,\"configCpm\":100}]}");
            // A plain Activity stands in for the host screen that the native ad's view is added
            // to.
            final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ObserverMan.invokeADV(new LotAdRequestParam.Builder().adslotID("7002").adType(LotAdRequestParam.AD_TYPE_NATIVE)
                    .adLoadListener(new LotAdRequestParam.ADLoadListener() {
                        @Override
                        public void onADLoaded(ILotAdObjectProxy ad) {
                            System.out.println("[host] ADX ad loaded");
                            FrameLayout container = new FrameLayout(host);
                            host.setContentView(container);
                            ad.bindView(container, new ILotAdObjectProxy.ADEventListener() {
                                @Override
                                public void onAdClick() {
                                    System.out.println("[host] ADX ad clicked");
                                }

                                @Override
                                public void onADExposed() {
                                    System.out.println("[host] ADX ad exposed");
                                }

                                @Override
                                public void onAdFailed(String errMsg) {
                                }
                            });
                            // Clicks the container the ad was bound to, so the ADEventListener's
                            // click callback can fire.
                            container.performClick();
                        }

                        @Override
                        public void onAdFailed(String msg) {
                            System.out.println("[host] ADX failed: " + msg);
                        }
                    }).build());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // The extra real-time wait gives background ad and report threads time to finish
            // before the stub server is stopped.
            Thread.sleep(500);
        } finally {
            StubServer.stop();
        }
    }

    /**
     * Plays one reward page from its intent: waits for the video layout, prints the screen, lets
     * the video run out, presses back and tears the page down.
     */
    private void playReward(Intent intent) throws Exception {
        ActivityController<InciteADActivity> page = Robolectric.buildActivity(InciteADActivity.class, intent).setup();
        // a slot request is answered on a background thread: wait for the video to show
        for (int i = 0; i < 100 && !find(page.get().getWindow().getDecorView()).contains("InciteVideoLayout"); i++) {
            // Polls up to 100 times at 50 ms, about 5 seconds, idling the main looper each time so
            // the answer posted back can build the video view.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        print(page.get());
        // Advances 4 seconds, past the 3-second video, so the page's playback-end and reward
        // handling run before back is pressed.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        page.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The page goes through pause, stop and destroy, and then the main looper is idled so work
        // posted during teardown runs before the next scenario.
        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(Activity activity) {
        System.out.println("screen " + activity.getClass().getSimpleName() + " shows: " + find(activity.getWindow().getDecorView()));
    }

    /**
     * Walks the view tree depth first and skips invisible and gone views together with their
     * children. A TextView with text adds its text in brackets. Other views add their simple class
     * name, except framework ViewGroups, which only pass through. Example: an SDK layout holding a
     * TextView "OK" gives "InciteVideoLayout [OK]".
     */
    private static String find(View view) {
        StringBuilder texts = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.append("[").append(((TextView) view).getText()).append("] ");
            } else if (!(view instanceof ViewGroup) || view.getClass().getName().startsWith("cn.privenex")) {
                texts.append(view.getClass().getSimpleName()).append(' ');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.append(find(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts.toString().trim();
    }
}
