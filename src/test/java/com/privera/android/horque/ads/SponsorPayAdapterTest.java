/*
 * Tests the SponsorPay adapter through engine messages. post idles the main looper after each
 * message. answer shows an ad, takes the activity started for result, checks its request code and
 * delivers a result with a status extra. The tests then compare the engine-bound results and
 * message names with fixed lists.
 */
package com.privera.android.horque.ads;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.fyber.ads.interstitials.InterstitialAdCloseReason.*;
import static horque.engine.ShadowNativeBindings.names;
import static horque.engine.ShadowNativeBindings.results;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.privera.android.horque.HorqueActivity;
import java.io.Serializable;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SponsorPayAdapterTest {
    private ShadowActivity activity;

    @Before
    public void start() {
        AdvertisingIdService.install(RuntimeEnvironment.getApplication());
        activity = shadowOf(Robolectric.buildActivity(HorqueActivity.class).setup().get());
        // Cleared with the engine recordings so each test starts empty; INIT's effect on
        // startedAppId is then visible.
        d.d.a_2.startedAppId = null;
        horque.engine.ShadowNativeBindings.reset();
    }

    private void post(String what, Object... args) {
        HorqueActivity.postMessage(what, 0, args);
        // Idling after each post runs the handler before the next message, so the results arrive
        // in posting order.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows an ad, checks its request code, and answers it. */
    private Intent answer(String show, int code, int result, String key, Serializable status) {
        post(show);
        // Returns null if nothing was started, so the field access below throws instead of failing
        // an assertion.
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        assertEquals(code, started.requestCode);
        // status may be null, which the tests use for a cancelled result carrying no status.
        activity.receiveResult(started.intent, result, new Intent().putExtra(key, status));
        // The result callback runs on the main looper, so it needs an idle before its names and
        // results can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        return started.intent;
    }

    @Test
    public void initStartsSdkWithEngineIdsAndDropsCachedAds() {
        post("SPONSORPAY_INIT", "user1");
        assertEquals("local-sponsorpay-app", d.d.a_2.startedAppId);
        post("SPONSORPAY_CACHE_VIDEO_AD", "p");
        post("SPONSORPAY_INIT", "user2");
        post("SPONSORPAY_IS_VIDEO_AD_AVAILABLE");
        // The final false is the availability after INIT with a different user, so the video
        // cached under user1 is no longer offered.
        assertEquals(asList(true, true, false), results);
    }

    @Test
    public void videoShowsForResultAndReportsEachClose() {
        post("SPONSORPAY_INIT", "u");
        // Posted without idling, so its handling runs during the idle of the next post.
        HorqueActivity.postMessage("SPONSORPAY_CACHE_VIDEO_AD", 0, "placeA");
        post("SPONSORPAY_IS_CACHING_VIDEO_AD");
        post("SPONSORPAY_IS_CACHING_VIDEO_AD");
        post("SPONSORPAY_IS_VIDEO_AD_AVAILABLE");
        assertEquals(asList(true, true, false, true), results);
        String k = "ENGAGEMENT_STATUS";
        // The first show's intent carries the placement as "pub0", but the second's does not.
        assertEquals("placeA", answer("SPONSORPAY_SHOW_VIDEO_AD", 5902, RESULT_OK, k, "CLOSE_FINISHED").getStringExtra("pub0"));
        Intent refill = answer("SPONSORPAY_SHOW_VIDEO_AD", 5902, RESULT_OK, k, "CLOSE_ABORTED");
        assertFalse(refill.hasExtra("pub0"));
        answer("SPONSORPAY_SHOW_VIDEO_AD", 5902, RESULT_OK, k, "ERROR");
        // Both an "ERROR" status and RESULT_CANCELED without a status are reported as
        // SPONSORPAY_VIDEO_ERROR.
        answer("SPONSORPAY_SHOW_VIDEO_AD", 5902, RESULT_CANCELED, k, null);
        post("SPONSORPAY_IS_VIDEO_AD_AVAILABLE");
        assertFalse((Boolean) results.get(results.size() - 1));
        assertEquals(asList("SPONSORPAY_VIDEO_FINISHED", "SPONSORPAY_VIDEO_ABORTED",
                "SPONSORPAY_VIDEO_ERROR", "SPONSORPAY_VIDEO_ERROR"), names());
    }

    @Test
    public void interstitialReportsShownAndEachCloseReason() {
        post("SPONSORPAY_INIT", "u");
        // Each round caches and shows one interstitial; null stands for a cancelled result.
        for (Serializable reason : new Serializable[] {ReasonUserClickedOnAd, ReasonUserClosedAd, ReasonError, ReasonUnknown, null}) {
            post("SPONSORPAY_CACHE_INTERSTITIAL");
            answer("SPONSORPAY_SHOW_INTERSTITIAL", 9012, reason == null ? RESULT_CANCELED : RESULT_OK, "AD_STATUS", reason);
        }
        String s = "SPONSORPAY_INTERSTITIAL_SHOWN", e = "SPONSORPAY_INTERSTITIAL_ERROR";
        // Every close is preceded by SHOWN. ReasonError, ReasonUnknown and a cancelled result all
        // map to INTERSTITIAL_ERROR.
        assertEquals(asList(s, "SPONSORPAY_INTERSTITIAL_CLICKED", s, "SPONSORPAY_INTERSTITIAL_ABORTED", s, e, s, e, s, e), names());
    }

    @Test
    public void offerwallReportsShownAndClosedThenRequestsAnother() {
        post("SPONSORPAY_INIT", "u");
        post("SPONSORPAY_CACHE_OFFERWALL");
        answer("SPONSORPAY_SHOW_OFFERWALL", 8088, RESULT_OK, "x", null);
        post("SPONSORPAY_IS_OFFERWALL_AVAILABLE");
        // The second true is the availability after the close, showing that another offerwall was
        // requested.
        assertEquals(asList(true, true), results);
        assertEquals(asList("SPONSORPAY_OFFERWALL_SHOWN", "SPONSORPAY_OFFERWALL_CLOSED"), names());
    }

    @Test
    public void cacheBeforeInitGetsRequestErrorAndClearsCaching() {
        post("SPONSORPAY_CACHE_VIDEO_AD", "p");
        post("SPONSORPAY_IS_CACHING_VIDEO_AD");
        post("SPONSORPAY_IS_VIDEO_AD_AVAILABLE");
        post("SPONSORPAY_SHOW_VIDEO_AD");
        // Caching before INIT leaves both queries false, and the show starts no activity.
        assertEquals(asList(false, false), results);
        assertNull(activity.getNextStartedActivityForResult());
    }
}
