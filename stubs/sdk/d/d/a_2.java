/* Stand-in for Fyber's SDK starter (not available here): `a()` starts the SDK with the app id it was made with. */
package d.d;

import android.app.Activity;

public class a_2 {
    /** App id the SDK was started with; null until then. */
    public static String startedAppId;
    private final String appId;

    private a_2(String appId) { this.appId = appId; }

    public static a_2 a(String appId, Activity activity) { return new a_2(appId); }

    /**
     * Ignores the user id here, unlike Fyber.
     */
    public void b(String userId) { }

    public void a(String token) { }

    public void a() { startedAppId = appId; }
}
