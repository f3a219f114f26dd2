/*
 * Tests the Kiip bridge by setting what Kiip.setRewards and Kiip.setWaiting offer, then posting
 * engine messages or restarting the activity. It checks the dialogs shown and the messages sent
 * back to the engine, which are recorded in ShadowNativeBindings.messages. The start and idle
 * helpers come from HorqueActivityTest.
 */
package com.privera.android.horque.ads;

import static com.privera.android.horque.HorqueActivityTest.idle;
import static com.privera.android.horque.HorqueActivityTest.start;
import static horque.engine.ShadowNativeBindings.messages;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.ViewGroup;
import com.privera.android.horque.HorqueActivity;
import java.util.Arrays;
import me.lorlato.sdk.Kiip;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class KiipBridgeTest {
    @Test
    public void rewardMomentShowsPoptartWhoseClaimSendsTheContent() throws Exception {
        start();
        Kiip.setRewards("");
        // With no rewards set, moment m1 shows no dialog and is reported as finished with false.
        HorqueActivity.postMessage("INVOKE_KIIP_REWARD", 0, "u1", "m1");
        idle(0);
        assertNull(ShadowDialog.getLatestDialog());
        Kiip.setRewards("first_goal=coins:50");
        HorqueActivity.postMessage("INVOKE_KIIP_REWARD", 0, "first_goal", "m2");
        idle(0);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ViewGroup content = d.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick(); // Claim
        // The third message's third element is an Integer whose value this test doesn't fix, so
        // the expected string reuses it.
        Object[] claim = messages.get(2);
        assertTrue(claim[2] instanceof Integer);
        assertEquals("[[KIIP_MOMENT_ONFINISHED, false, m1], [KIIP_MOMENT_ONFINISHED, true, m2], "
                + "[KIIP_CURRENCY_REWARD_RECEIVED, first_goal, " + claim[2] + ", coins, 50]]",
                Arrays.deepToString(messages.toArray()));
    }

    @Test
    public void sessionStartShowsTheWaitingPoptart() {
        Kiip.setWaiting("Daily=gems:5");
        ActivityController<HorqueActivity> c = start();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Setting the waiting reward again before restarting makes a second dialog appear on
        // start, distinct from the first.
        c.pause().stop();
        Kiip.setWaiting("Daily=gems:5");
        c.start();
        idle(0);
        assertNotSame(d, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
