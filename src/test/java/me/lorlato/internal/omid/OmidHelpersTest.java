/*
 * Exercises the OMID package's helpers under Robolectric. They cover loading the raw script,
 * building sessions, reading the advertising id through a bound service off the main thread,
 * network type, raw display metrics and choosing a last location. Orientation tracking is tested
 * through shadow sensors. Tests that change shared state, such as the version field or SDK
 * sensors, either restore it or read it through shadowOf so that later tests start clean.
 */
package me.lorlato.internal.omid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import com.google.android.gms.ads.identifier.AdvertisingIdService;
import d.g.a.a.b.a_2;
import d.g.a.a.b.d.b_2;
import d.g.a.a.b.d.f;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OmidHelpersTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loadsTheRawOmidScript() throws Exception {
        // The loader must return the script file's exact text, read here straight from the
        // resource directory.
        assertEquals(Files.readString(Paths.get("src/main/res/raw/omsdk_v1.js")), OmidScriptLoader.loadOmidScript(app));
    }

    @Test
    public void buildsSessionsOnlyForACompatibleVersion() throws Exception {
        b_2 s = OmidSessions.createSession(app, "ref", false);
        assertEquals(OmidScriptLoader.loadOmidScript(app), s.context.script);
        assertEquals("ref", s.context.customReferenceData);
        assertEquals(1, s.context.verificationScripts.size());
        assertEquals("https://z.moatads.com/kiipomidvideo481865962883/moatvideo.js", s.context.verificationScripts.get(0).url.toString());
        assertEquals(List.of(f.NATIVE, f.NATIVE), List.of(s.configuration.creativeType, s.configuration.impressionType));
        assertEquals(f.NONE, OmidSessions.createSession(app, "ref", true).configuration.impressionType);
        WebView web = new WebView(app);
        // The WebView overload uses the same view as the session's ad view and as its context's
        // web view.
        b_2 w = OmidSessions.createSession(app, web, null, true);
        assertSame(web, w.adView);
        assertSame(web, w.context.webView);
        assertEquals(List.of(f.NATIVE, f.NONE), List.of(w.configuration.creativeType, w.configuration.impressionType));
        // Any version other than 1.3.0 makes both overloads throw. The finally block puts 1.3.0
        // back for later tests.
        a_2.version = "2.0.0";
        try {
            assertThrows(RuntimeException.class, () -> OmidSessions.createSession(app, "ref", false));
            assertThrows(RuntimeException.class, () -> OmidSessions.createSession(app, web, null, false));
        } finally {
            a_2.version = "1.3.0";
        }
    }

    private AdvertisingIdClient.AdvertisingInfo fetchOffMain() throws Exception {
        FutureTask<AdvertisingIdClient.AdvertisingInfo> info = new FutureTask<>(() -> AdvertisingIdClient.fetchAdvertisingInfo(app));
        new Thread(info).start();
        for (int i = 0; i < 1000 && !info.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return info.get();
    }

    @Test
    public void fetchesAdvertisingInfoOffTheMainThread() throws Exception {
        AdvertisingIdService service = AdvertisingIdService.install(app);
        service.advertisingId = "gaid-1";
        service.limitAdTracking = true;
        AdvertisingIdClient.AdvertisingInfo info = fetchOffMain();
        assertEquals("gaid-1", info.getAdvertisingId());
        assertTrue(info.isLimitAdTrackingEnabled());
        // One unbound connection shows that the client unbinds the service after reading both
        // answers.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void advertisingInfoFailsOnMainThreadOrWhenUnbindable() {
        assertThrows(IllegalStateException.class, () -> AdvertisingIdClient.fetchAdvertisingInfo(app));
        // With the bind refused, the fetch fails with an IOException as the cause.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        assertTrue(assertThrows(ExecutionException.class, this::fetchOffMain).getCause() instanceof IOException);
    }

    @Test
    public void readsNetworkTypeDisplayAndBestLocation() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(ni, "mTypeName", "TYPE");
        ReflectionHelpers.setField(ni, "mSubtypeName", "SUBTYPE");
        shadowOf(cm).setActiveNetworkInfo(ni);
        // Mobile networks are named by their subtype, wifi by its type, and any other type is
        // "unknown". With no active network, the result is null.
        assertEquals("SUBTYPE", ConnectivityUtils.getNetworkType(cm));
        shadowOf(ni).setConnectionType(ConnectivityManager.TYPE_WIFI);
        assertEquals("TYPE", ConnectivityUtils.getNetworkType(cm));
        shadowOf(ni).setConnectionType(ConnectivityManager.TYPE_ETHERNET);
        assertEquals("unknown", ConnectivityUtils.getNetworkType(cm));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(ConnectivityUtils.getNetworkType(cm));

        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setWidth(480);
        display.setHeight(800);
        display.setRealHeight(2400); // SDK 35's Display has no getRawWidth/getRawHeight: getMetrics' sizes stay
        DisplayMetrics dm = new DisplayMetrics();
        DisplayUtils.populateRawMetrics(app, dm);
        // The metrics keep 480x800 even though the real height is set to 2400.
        assertEquals(List.of(480, 800), List.of(dm.widthPixels, dm.heightPixels));

        LocationManager lm = app.getSystemService(LocationManager.class);
        // No provider has a location yet, so the result is null.
        assertNull(LocationUtils.getBestLastLocation(lm, 1000));
        at("gps", 500, 80);
        Location newest = at("network", 800, 90);
        // Both fixes, at 80 m and 90 m, miss the 60 m limit, so the newest one (time 800) wins
        // over the more accurate gps fix.
        assertSame(newest, LocationUtils.getBestLastLocation(lm, 60)); // none within 60 m
        Location accurate = at("passive", 2000, 10);
        at("network", 3000, 50);
        // Two fixes now fall within 60 m: passive at 10 m and network at 50 m. The most accurate
        // one wins even though network's is newer (3000 against 2000).
        assertSame(accurate, LocationUtils.getBestLastLocation(lm, 60));
    }

    private Location at(String provider, long time, float accuracy) {
        Location l = new Location(provider);
        l.setTime(time);
        l.setAccuracy(accuracy);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(provider, l);
        return l;
    }

    @Test
    public void orientationReachesEveryListenerUntilStopped() {
        ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(acc);
        sensors.addSensor(mag);
        // getInstance hands back a single shared tracker, so the listener list is checked across
        // start/stop cycles.
        OrientationTracker tracker = OrientationTracker.getInstance(app);
        List<double[]> heard = new ArrayList<>();
        tracker.addListener((g, deg) -> heard.add(new double[] {g, deg}));
        tracker.start();
        // Stopping before any sensor event unregisters the tracker and empties its listener list.
        tracker.stop();
        assertFalse(sensors.hasListener(tracker));
        assertTrue(tracker.listeners.isEmpty());

        tracker.addListener((g, deg) -> heard.add(new double[] {g, deg}));
        tracker.addListener((g, deg) -> heard.add(new double[] {g, deg}));
        tracker.start();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {0, 0, 10}).build(), acc);
        // An accelerometer reading alone yields no callback; one callback per listener follows
        // once a magnetic reading arrives.
        assertTrue(heard.isEmpty()); // no field yet: no rotation matrix
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[] {30, 0, -30}).build(), mag);
        assertEquals(2, heard.size());
        for (double[] h : heard) {
            assertEquals(-1.4 * 0.101972, h[0], 1e-5); // 14% of 10 m/s² as g-force
            assertEquals(-90, h[1], 1e-3); // field along x: azimuth -90°
        }
        tracker.stop();
        assertFalse(sensors.hasListener(tracker));
        // This stop unregisters from the sensors but keeps both listeners.
        assertEquals(2, tracker.listeners.size());
    }
}
