/* Stand-in for IronSource's SDK (not available here): after init a rewarded video is available;
   an interstitial is ready after a load and is used up by showing it. Callbacks run on the main thread. */
package d.h.b;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import d.h.b.v0.l;
import d.h.b.w0.d0;
import d.h.b.w0.o;
import java.util.HashSet;
import java.util.Set;

public class y {
    /** Capped placements: none unless a test adds one. */
    public static final Set<String> capped = new HashSet<>();
    public static String userId, appKey;
    public static boolean resumed;
    private static boolean videoAvailable, interstitialReady;
    private static d0 video;
    private static o interstitial;

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public static void a(d0 listener) { video = listener; }

    public static void a(o listener) { interstitial = listener; }

    public static void c(String id) { userId = id; }

    /** A switch the adapter turns on before init; it changes nothing here. */
    public static void a(boolean on) { }

    public static void a(Activity activity, String key) {
        appKey = key;
        // Always reports a video available; IronSource reports that only once an ad has loaded.
        post(() -> {
            videoAvailable = true;
            video.a(true);
        });
    }

    public static z a(Activity activity, s size) { return new z(activity, size); }

    public static void a(z banner, String placement) {
        float density = banner.getResources().getDisplayMetrics().density;
        banner.placement = placement;
        banner.setMinimumWidth((int) (banner.size.width * density));
        banner.setMinimumHeight((int) (banner.size.height * density));
    }

    public static void a(z banner) { ((android.view.ViewGroup) banner.getParent()).removeView(banner); }

    public static void a(Activity activity) { resumed = true; }

    public static void b(Activity activity) { resumed = false; }

    public static boolean b() { return videoAvailable; }

    public static boolean b(String placement) { return capped.contains(placement); }

    public static void e(String placement) {
        post(() -> {
            video.onRewardedVideoAdOpened();
            video.f();
            video.b();
            video.a(new l(placement));
            video.onRewardedVideoAdClosed();
        });
    }

    public static void c() {
        post(() -> {
            interstitialReady = true;
            interstitial.a();
        });
    }

    public static boolean a() { return interstitialReady; }

    public static boolean a(String placement) { return capped.contains(placement); }

    /**
     * Shows even when no interstitial is ready; IronSource then reports a show failure instead.
     */
    public static void d(String placement) {
        interstitialReady = false;
        post(() -> {
            interstitial.d();
            interstitial.e();
            interstitial.c();
        });
    }
}
