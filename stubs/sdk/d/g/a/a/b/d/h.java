/* Stand-in for the Open Measurement SDK (not available here): a verification script: its vendor, URL and parameters. */
package d.g.a.a.b.d;

import java.net.URL;

public class h {
    public final String vendor;
    public final URL url;
    public final String params;

    private h(String vendor, URL url, String params) {
        this.vendor = vendor;
        this.url = url;
        this.params = params;
    }

    public static h a(String vendor, URL url, String params) {
        if (url == null) {
            throw new IllegalArgumentException("Verification script URL is required");
        }
        return new h(vendor, url, params);
    }
}
