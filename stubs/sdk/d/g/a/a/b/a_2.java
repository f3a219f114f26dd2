/* Stand-in for the Open Measurement SDK (not available here): its version and activation. */
package d.g.a.a.b;

import android.content.Context;

public class a_2 {
    /** The SDK's version; a test may set one of another major version to make it incompatible. */
    public static String version = "1.3.0";
    /** The major version this SDK supports. */
    static final String MAJOR = "1";

    public static String a() {
        return version;
    }

    /** Activates the SDK for the given version: true when its major version is the supported one. */
    public static boolean a(String version, Context context) {
        return version != null && version.split("\\.")[0].equals(MAJOR);
    }
}
