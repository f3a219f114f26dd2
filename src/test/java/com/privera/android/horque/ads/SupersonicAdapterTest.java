/*
 * Tests the Supersonic adapter after an INIT for user "u1" in setup. It posts engine messages,
 * idles the main looper after each one, and checks the recorded results and names, the view tree
 * under the activity's content container, and fields of y. The banner test measures and lays out
 * the container by hand to check where the banner is placed.
 */
package com.privera.android.horque.ads;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static horque.engine.ShadowNativeBindings.names;
import static horque.engine.ShadowNativeBindings.results;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.privera.android.horque.HorqueActivity;
import d.h.b.y;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SupersonicAdapterTest {
    private ActivityController<HorqueActivity> controller;
    private ViewGroup content;

    @Before
    public void start() {
        // Recordings are cleared before the activity is built and INIT runs, so each test sees
        // only its own results.
        horque.engine.ShadowNativeBindings.reset();
        AdvertisingIdService.install(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(HorqueActivity.class).setup();
        // Holds the container the adapter adds its layout to; layout() reads its first child.
        content = controller.get().getContentContainer();
        post("SUPERSONIC_INIT", "u1");
    }

    private void post(String what, Object... args) {
        HorqueActivity.postMessage(what, 0, args);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup layout() {
        return (ViewGroup) content.getChildAt(0);
    }

    @Test
    public void initSetsUpSdkAndBannerOncePerUser() {
        assertEquals("local-supersonic-key", y.appKey);
        assertEquals("u1", y.userId);
        // A second INIT for the same user adds no second layout.
        post("SUPERSONIC_INIT", "u1");
        assertEquals(1, content.getChildCount());
        assertTrue(layout() instanceof ConstraintLayout);
        // -1 is MATCH_PARENT, so the layout fills the container in both directions.
        assertEquals(-1, layout().getLayoutParams().width);
        assertEquals(-1, layout().getLayoutParams().height);
        assertTrue(layout().getChildAt(0) instanceof d.h.b.z);
    }

    @Test
    public void videoAvailabilityHonoursCapAndShowReportsStartAndClose() {
        y.capped.add("capped");
        post("SUPERSONIC_IS_VIDEO_AVAILABLE", "p");
        post("SUPERSONIC_IS_VIDEO_AVAILABLE", "capped");
        post("SUPERSONIC_SHOW_VIDEO", "p");
        // "p" is available but "capped" is not, and a show reports STARTED then CLOSED.
        assertEquals(asList(true, false), results);
        assertEquals(asList("SUPERSONIC_VIDEO_STARTED", "SUPERSONIC_VIDEO_CLOSED"), names());
    }

    @Test
    public void interstitialShowsOnlyOnceLoaded() {
        y.capped.add("capped");
        // Before LOAD, the show sends nothing and "p" is not available. After LOAD, "capped" is
        // still false and "p" turns true. After the show, "p" is false again, which gives false,
        // false, true, false.
        post("SUPERSONIC_SHOW_INTERSTITIAL", "p");
        post("SUPERSONIC_IS_INTERSTITIAL_AVAILABLE", "p");
        post("SUPERSONIC_LOAD_INTERSTITIAL");
        post("SUPERSONIC_IS_INTERSTITIAL_AVAILABLE", "capped");
        post("SUPERSONIC_IS_INTERSTITIAL_AVAILABLE", "p");
        post("SUPERSONIC_SHOW_INTERSTITIAL", "p");
        post("SUPERSONIC_IS_INTERSTITIAL_AVAILABLE", "p");
        assertEquals(asList(false, false, true, false), results);
        assertEquals(asList("SUPERSONIC_INTERSTITIAL_STARTED", "SUPERSONIC_INTERSTITIAL_CLOSED"), names());
    }

    @Test
    public void bannerShowsAtItsBiasAndHides() {
        post("SUPERSONIC_HIDE_BANNER");
        View banner = layout().getChildAt(0);
        assertEquals(View.GONE, banner.getVisibility());
        // The extra arguments act as horizontal and vertical biases: 0.5 centres the banner and
        // 1.0 puts it at the bottom.
        post("SUPERSONIC_SHOW_BANNER", "b", 0.5f, 1.0f);
        // Measured and laid out by hand at 800 by 600. With a banner width w, it should start at
        // (800 - w) / 2 and end at the bottom edge, 600.
        content.measure(makeMeasureSpec(800, EXACTLY), makeMeasureSpec(600, EXACTLY));
        content.layout(0, 0, 800, 600);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getWidth() > 0);
        assertEquals((800 - banner.getWidth()) / 2, banner.getLeft());
        assertEquals(600, banner.getBottom());
    }

    @Test
    public void activityLifecycleReachesSdk() {
        // The y.resumed flag follows resume and pause, and destroy leaves the layout with no
        // children.
        assertTrue(y.resumed);
        controller.pause();
        assertFalse(y.resumed);
        controller.resume();
        assertTrue(y.resumed);
        controller.pause().stop().destroy();
        assertEquals(0, layout().getChildCount());
    }
}
