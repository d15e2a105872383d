/*
 * Tests the native ad object returned for an ADX slot. With a listener bound, bindView forwards
 * every exposure and click to it but reports dspShow and dspClick only once per ad. With no
 * listener bound nothing is forwarded or reported. A state listener set after binding still
 * receives click events. A wrapper around an object that is not an SDK ad model falls back to
 * empty values, and its convertor refuses to bind.
 */
package cn.privenex.sdk.request.adx;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import cn.privenex.bridge.api.ILotAdObjectProxy;
import cn.privenex.bridge.api.LotAdRequestParam;
import cn.privenex.sdk.report.DspReporter;
import cn.privenex.sdk.request.network.AdInfoEntity;
import cn.privenex.sdk.request.network.ItemConfigEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CpcAdConvertorTest extends AdxTestBase {

    /**
     * Records events by name; a failure is recorded as its raw message.
     */
    private ILotAdObjectProxy.ADEventListener recorder(final List<String> got) {
        return new ILotAdObjectProxy.ADEventListener() {
            public void onAdClick() {
                got.add("click");
            }

            public void onADExposed() {
                got.add("exposed");
            }

            public void onAdFailed(String errMsg) {
                got.add(errMsg);
            }
        };
    }

    /** 放入 Activity 显示 */
    private static void show(Activity activity, FrameLayout container) {
        // Setting the content view attaches the container, and idling lets the main-looper work
        // triggered by the attach run.
        activity.setContentView(container);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bindViewForwardsAndReportsClickAndExposureOnce() throws Exception {
        config(item("d1", 100));
        load(LotAdRequestParam.AD_TYPE_NATIVE, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        List<String> got = new ArrayList<>();
        // bindView hands back the same container it was given.
        assertSame(container, ad.bindView(container, recorder(got)));
        show(activity, container);
        show(activity, new FrameLayout(activity));
        // Showing the container, replacing it, then showing it again produces two exposures of the
        // same container.
        show(activity, container);
        container.performClick();
        container.performClick();
        // The listener receives every exposure and every click.
        assertEquals(asList("exposed", "exposed", "click", "click"), got);
        List<HttpUrl> dsp = reports(DspReporter.TRACE_TYPE_DSP_EVENT);
        // The reports cover only the first exposure and the first click.
        assertEquals(asList("dspShow", "dspClick"), optEvents(dsp));
        // Style id 5 comes from the config item, and channel "news" comes from the extra bundle
        // passed in load().
        assertEquals("5", dsp.get(0).queryParameter("style_id"));
        assertEquals("news", dsp.get(0).queryParameter("opt_channel"));

        // 无监听：不转发也不上报
        load(LotAdRequestParam.AD_TYPE_NATIVE, null);
        FrameLayout other = new FrameLayout(activity);
        ad.bindView(other, null);
        show(activity, other);
        other.performClick();
        // The count stays at 2 because reports() returns the whole history, so the listener-less
        // ad added no DSP events.
        assertEquals(2, reports(DspReporter.TRACE_TYPE_DSP_EVENT).size());
    }

    @Test
    public void stateEventsReachListenerSetAfterBinding() {
        config(item("d1", 100));
        load(LotAdRequestParam.AD_TYPE_NATIVE, null);
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        // Bound without a listener; the state listener is attached only afterwards.
        ad.bindView(container, null);
        final List<Integer> types = new ArrayList<>();
        ad.setAdStateListener((type, bundle) -> types.add(type));
        container.performClick();
        // A single click arrives as one state event of type 2.
        assertEquals(asList(2), types);
    }

    @Test
    public void modelNotFromSdkFallsBack() {
        // The wrapper is given a String instead of an ad model produced by the SDK.
        CpcAdModelWrapper wrapper = new CpcAdModelWrapper("not an ad");
        assertEquals("", wrapper.getTitle());
        assertEquals("", wrapper.generateAdID());
        assertEquals(0, wrapper.getPrice());
        assertTrue(wrapper.getImageList().isEmpty());
        // canHandleAd rejects both a foreign object and null.
        assertFalse(CpcAdConvertor.canHandleAd("not an ad"));
        assertFalse(CpcAdConvertor.canHandleAd(null));
        CpcAdConvertor convertor = new CpcAdConvertor(new AdInfoEntity("sid", new ItemConfigEntity(), "not an ad", wrapper, 1),
                new LotAdRequestParam.Builder().build());
        // A convertor holding a foreign ad returns null from bindView rather than the container.
        assertNull(convertor.bindView(new FrameLayout(RuntimeEnvironment.getApplication()), null));
    }
}
