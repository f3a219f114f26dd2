/*
 * Tests the Tapjoy and Kochava bridges by posting engine messages and idling through
 * HorqueActivityTest's helpers. It checks TJPlacement.shown, the Tracker's device id and consent
 * state, and the engine recordings.
 */
package com.privera.android.horque.ads;

import static com.privera.android.horque.HorqueActivityTest.idle;
import static com.privera.android.horque.HorqueActivityTest.start;
import static horque.engine.ShadowNativeBindings.*;
import static org.junit.Assert.*;

import com.kochava.base.Tracker;
import com.privera.android.horque.HorqueActivity;
import com.tapjoy.TJPlacement;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapjoyKochavaTest {
    /**
     * Posts without idling, so several messages can queue up before the next idle handles them.
     */
    static void post(String what, Object... args) {
        HorqueActivity.postMessage(what, 0, args);
    }

    @Test
    public void announcementShowsOnlyTheLastRequestedPlacement() {
        start();
        post("SHOW_TAPJOY_ANNOUNCEMENT", "news");
        idle(0);
        assertEquals(Arrays.asList("news"), TJPlacement.shown);
        // Both requests are queued before the idle; only the last one requested is shown.
        post("SHOW_TAPJOY_ANNOUNCEMENT", "stale");
        post("SHOW_TAPJOY_ANNOUNCEMENT", "fresh"); // before "stale" is ready
        idle(0);
        assertEquals(Arrays.asList("news", "fresh"), TJPlacement.shown);
    }

    @Test
    public void videoFinishesLaterAndInitAndCacheAreTaken() {
        List<String> seen = new ArrayList<>();
        // The listener records each message's "what" and returns false. Since seen stays empty,
        // the three Tapjoy messages never reach it.
        start().get().addListener(b -> !seen.add(b.getString("what"))); // takes nothing
        post("TAPJOY_INIT", "user");
        post("TAPJOY_DO_CACHE_VIDEO");
        post("SHOW_TAPJOY_VIDEO_AD");
        // Nothing is sent after idle(0); the finished message appears only after idle(500).
        idle(0);
        assertTrue(messages.isEmpty());
        idle(500);
        assertEquals(Arrays.asList("SHOW_TAPJOY_VIDEO_AD_FINISHED"), names());
        assertEquals(Collections.emptyList(), seen);
    }

    @Test
    public void kochavaDeviceIdAndConsentOnceNativeAsked() {
        start();
        post("KOCHAVA_GET_DEVICE_ID");
        idle(0);
        assertNotNull(Tracker.getDeviceId());
        // The device id is the only result returned to the engine.
        assertEquals(Arrays.asList(Tracker.getDeviceId()), results);
        Tracker.requireConsentAgain();
        idle(0);
        assertFalse(Tracker.isConsentGrantedOrNotRequired()); // not yet applied
        // Consent is applied only once the engine posts KOCHAVA_GDPR_CONSENT, and then no prompt
        // is pending.
        post("KOCHAVA_GDPR_CONSENT");
        idle(0);
        assertTrue(Tracker.isConsentGrantedOrNotRequired());
        assertFalse(Tracker.isConsentShouldPrompt());
        Tracker.requireConsentAgain();
        idle(0);
        assertFalse(Tracker.isConsentGrantedOrNotRequired()); // the user is asked again first
        // If the prompt flag was cleared, a later consent message does not grant consent.
        Tracker.clearConsentShouldPrompt(); // no prompt wanted: left pending
        post("KOCHAVA_GDPR_CONSENT");
        idle(0);
        assertFalse(Tracker.isConsentGrantedOrNotRequired());
    }
}
