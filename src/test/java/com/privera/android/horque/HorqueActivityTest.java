/*
 * Robolectric tests of HorqueActivity, with ShadowNativeBindings collecting the messages and
 * results that would go to the native game. start builds and resumes the activity, and idle
 * advances the paused main looper so that delayed messages run. The tests check three things:
 * posted messages keep their typed args and stop at the first module that takes them, lifecycle
 * calls reach the modules and leave no listeners, and in-app pages replace one another and close
 * on Back.
 */
package com.privera.android.horque;

import static horque.engine.ShadowNativeBindings.messages;
import static horque.engine.ShadowNativeBindings.names;
import static horque.engine.ShadowNativeBindings.results;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.tapjoy.Tapjoy;
import d.h.b.y;
import horque.engine.ShadowNativeBindings;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HorqueActivityTest {
    public static ActivityController<HorqueActivity> start() {
        // Clears what earlier tests recorded.
        ShadowNativeBindings.reset();
        AdvertisingIdService.install(RuntimeEnvironment.getApplication());
        // setup runs create, start and resume.
        ActivityController<HorqueActivity> c = Robolectric.buildActivity(HorqueActivity.class).setup();
        // Runs the messages that modules posted with zero delay during startup.
        idle(0);
        return c;
    }

    public static void idle(long ms) {
        // Moves the looper clock forward by ms and runs each task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void messagesReachTheModuleThatTakesThemWithTypedArgsAfterTheirDelay() {
        HorqueActivity a = start().get();
        List<Bundle> seen = new ArrayList<>();
        // seen.add returns true, so the lambda returns false: it records each message and passes
        // it on. Because it is added last, it only sees messages that no earlier listener took.
        a.addListener(b -> !seen.add(b)); // takes nothing
        int views = a.getContentContainer().getChildCount();
        HorqueActivity.postMessage("NO_ONE", 0, "s", 1, true, 1.5f, 2.5);
        HorqueActivity.postMessage("IS_TAPJOY_VIDEO_AD_AVAILABLE", 0);
        idle(0);
        // NO_ONE reached the recorder; the availability query was taken by an earlier module.
        assertEquals(1, seen.size()); // the taken message went no further
        Bundle b = seen.get(0);
        // Six keys: "what" plus the five args.
        assertEquals(6, b.size());
        assertEquals("s", b.getString("arg0"));
        assertEquals(1, b.getInt("arg1"));
        assertTrue(b.getBoolean("arg2"));
        assertEquals(1.5f, b.getFloat("arg3"), 0);
        assertEquals(2.5, b.getDouble("arg4"), 0);
        // The query is answered through results, with no message and no new view.
        assertEquals(Arrays.asList(false), results);
        assertTrue(messages.isEmpty());
        assertEquals(views, a.getContentContainer().getChildCount());

        HorqueActivity.postMessage("SHOW_TAPJOY_OFFERWALL", 0);
        // Nothing at 499 ms and the reply at 500 ms, so the reply is due 500 ms after the request.
        idle(499);
        assertTrue(messages.isEmpty());
        idle(1);
        assertEquals(Arrays.asList("SHOW_TAPJOY_OFFERWALL_FINISHED"), names());
    }

    @Test
    public void lifecycleReachesTheModules() throws Exception {
        y.resumed = false;
        ActivityController<HorqueActivity> c = start();
        HorqueActivity a = c.get();
        // Attached during setup.
        assertSame(a, Tapjoy.activity);
        assertTrue(y.resumed);
        c.pause();
        assertFalse(y.resumed);
        c.stop();
        // Stopping clears it again.
        assertNull(Tapjoy.activity);
        c.destroy();
        // Reads the private list through reflection to show that every listener, the activity
        // included, removed itself.
        Field f = HorqueActivity.class.getDeclaredField("listeners");
        f.setAccessible(true);
        assertEquals(Collections.emptyList(), f.get(a));
        assertNull(HorqueActivity.getCurrentActivity());
    }

    @Test
    public void inAppPageShowsOverTheContentUntilBack() {
        HorqueActivity a = start().get();
        ViewGroup box = a.getContentContainer();
        int views = box.getChildCount();
        // Both are posted before idling, so they run in order within one idle.
        HorqueActivity.postMessage("LAUNCH_WEB_IN_APP", 0, "https://example.com/a", "t1");
        HorqueActivity.postMessage("LAUNCH_WEB_IN_APP", 0, "https://example.com/b", "t2");
        idle(0);
        // Only one page remains, because the second launch closed the first, which reported t1 as
        // closed.
        assertEquals(views + 1, box.getChildCount()); // the second replaced the first
        WebView page = (WebView) box.getChildAt(views);
        assertEquals("https://example.com/b", shadowOf(page).getLastLoadedUrl());
        a.onBackPressed();
        assertEquals(views, box.getChildCount());
        assertEquals("[[IN_APP_WEB_CLOSED, t1, true], [IN_APP_WEB_CLOSED, t2, true]]",
                Arrays.deepToString(messages.toArray()));
        // The first Back closes a page and does not leave the activity.
        assertFalse(a.isFinishing());
        a.onBackPressed();
        // With no page open, Back falls through to the default and finishes the activity.
        assertTrue(a.isFinishing());
    }
}
