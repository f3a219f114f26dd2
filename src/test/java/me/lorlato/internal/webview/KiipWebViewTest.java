/*
 * Tests KiipWebView together with the controller it registers as the page's "kiipSDK" JavaScript
 * interface. Playback is driven through the shadow VideoView, and the main looper's clock is
 * advanced by whole seconds. Messages to the page are checked from the last evaluated JavaScript,
 * whose string ends in a location hash. Listener calls are recorded by method name through dynamic
 * proxies. Together the tests cover video playback and its timed position reports, completion, the
 * stop control, camera orientation, the JavaScript URL path below API 19, and touch forwarding.
 */
package me.lorlato.internal.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KiipWebViewTest {
    final List<Object> heard = new ArrayList<>();
    Activity activity;
    KiipWebView view;
    VideoWebController c;
    ShadowVideoView video;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new KiipWebView(activity);
        activity.setContentView(view);
        view.setVideoListener(recorder(heard, KiipWebView.VideoListener.class));
        view.setCameraListener(recorder(heard, KiipWebView.CameraListener.class));
        // The controller is taken back from the WebView under the interface name the page calls.
        c = (VideoWebController) shadowOf(view.controller.webView).getJavascriptInterface("kiipSDK");
        video = shadowOf(c.videoView);
    }

    static <T> T recorder(List<Object> calls, Class<T> type) {
        // Each interface call appends its method name. The add's boolean result is what the proxy
        // returns.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> calls.add(m.getName())));
    }

    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void told(String hash) {
        String js = shadowOf(c.webView).getLastEvaluatedJavascript();
        // The script must end with the hash followed by a closing quote and semicolon, for example
        // #camera=on";.
        assertTrue(js, js.endsWith("#" + hash + "\";"));
    }

    private void playPrepared() {
        // Playback is posted to the main looper, so idle(0) runs it. Until the video is prepared,
        // the progress view shows and the page is hidden.
        c.playVideo("file:///ad.mp4");
        idle(0);
        assertEquals(View.VISIBLE, c.progressHider.getVisibility());
        assertEquals(View.GONE, c.webView.getVisibility());
        assertEquals("file:///ad.mp4", video.getVideoURIString());
        // A duration of 120,000 ms is reported to the page as 120 seconds.
        video.setDuration(120_000);
        video.getOnPreparedListener().onPrepared(null);
    }

    @Test
    public void videoThePageStartsPlaysWithPlaybackUpdates() {
        playPrepared();
        assertEquals(View.GONE, c.progressHider.getVisibility());
        assertEquals(Color.BLACK, ((ColorDrawable) view.getBackground()).getColor());
        assertEquals(View.VISIBLE, c.controls.getVisibility());
        assertEquals(List.of("onVideoWillPlay"), heard);
        told("current_time=0,120");
        c.videoView.seekTo(5000);
        idle(1);
        // While playing, the position is reported every second: after seeking to 5,000 ms and one
        // second of idling, the page hears 5.
        told("current_time=5,120");
        c.videoView.pause();
        c.videoView.seekTo(7000);
        idle(3);
        // While paused, no report is sent, so the last one still says 5 even after seeking to 7 s.
        told("current_time=5,120");
        c.videoView.start();
        idle(0);
        // Resuming reports the new position at once, without waiting a second.
        told("current_time=7,120");
    }

    @Test
    public void videoEndTellsPageOmidAndListener() {
        playPrepared();
        c.videoView.seekTo(119_000);
        video.getOnCompletionListener().onCompletion(null);
        // Completion reports the full 120 seconds, not the 119 s position it was seeked to.
        told("current_time=120,120");
        assertEquals(d.g.a.a.b.d.j.a_2.NORMAL, c.videoEvents.playerState);
        assertTrue(c.videoEvents.completed);
        assertEquals(List.of("onVideoWillPlay", "onVideoFinished"), heard);
        assertEquals(View.GONE, c.videoView.getVisibility());
        assertEquals(View.VISIBLE, c.webView.getVisibility());
        idle(3);
        // After completion, three more seconds send nothing new.
        told("current_time=120,120");
    }

    @Test
    public void stopControlHidesVideoAndTellsPosition() {
        playPrepared();
        c.videoView.seekTo(65_900);
        ((ViewGroup) c.controls).getChildAt(0).performClick();
        // 65,900 ms is reported as 65: the seconds are truncated, not rounded.
        told("current_time=65,120");
        assertEquals(List.of("onVideoWillPlay", "onVideoStopped"), heard);
        assertEquals(View.GONE, c.videoView.getVisibility());
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
    }

    @Test
    public void cameraSendsOrientationToPageUntilOff() {
        ShadowSensorManager sensors = shadowOf(activity.getSystemService(SensorManager.class));
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(acc);
        sensors.addSensor(mag);
        c.camera(true);
        idle(0);
        assertEquals(List.of("cameraOn"), heard);
        told("camera=on");
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {0, 0, 10}).build(), acc);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[] {30, 0, -30}).build(), mag);
        idle(0);
        // The same readings as the orientation test give gravity z = -1.4 * 0.101972 = -0.142761,
        // written with six decimals, and a heading of -90 with three.
        assertEquals("window.kiipSDKMessage('{\"gravityData\": {\"z\": -0.142761},\"headingData\": {\"trueHeading\": -90.000} }')", shadowOf(c.webView).getLastEvaluatedJavascript());
        c.camera(false);
        idle(0);
        assertEquals(List.of("cameraOn", "cameraOff"), heard);
        told("camera=off");
        // Turning the camera off unregisters every sensor listener.
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void orientationBelowApi19ReachesThePageAsAJavascriptUrl() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 18 for this call only. The finally block restores it so other tests
        // keep the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        try {
            new GravityReporter(c, c.webView).onOrientationChanged(-1, 90);
            idle(0);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Below API 19, the message is loaded as a javascript: URL instead of being evaluated. A
        // gravity of -1 and a heading of 90 are formatted as -1.000000 and 90.000.
        assertEquals("javascript:window.kiipSDKMessage('{\"gravityData\": {\"z\": -1.000000},\"headingData\": {\"trueHeading\": 90.000} }')",
                shadowOf(c.webView).getLastLoadedUrl());
    }

    @Test
    public void overlayForwardsTouchesAndVideoViewReportsPlayPause() {
        List<Object> calls = new ArrayList<>();
        // The controller's webView field is replaced by one that records touches and returns true
        // from add.
        ReflectionHelpers.setField(c, "webView", new WebView(activity) {
            @Override public boolean onTouchEvent(MotionEvent e) { return calls.add(e); }
        });
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // The view's second child forwards the touch to whatever webView the controller holds now,
        // and reports its result.
        assertTrue(view.getChildAt(1).dispatchTouchEvent(down));
        c.videoView.setPlayPauseListener(recorder(calls, KiipVideoView.PlayPauseListener.class));
        c.videoView.start();
        c.videoView.pause();
        c.videoView.setVisibility(View.VISIBLE);
        c.videoView.setVisibility(View.INVISIBLE);
        c.videoView.setVisibility(View.GONE);
        // Three visibility changes produce only one onHidden; starting and pausing each report
        // once.
        assertEquals(List.of(down, "onStarted", "onPaused", "onHidden"), calls);
    }
}
