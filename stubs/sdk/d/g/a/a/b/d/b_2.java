/* Stand-in for the Open Measurement SDK (not available here): an ad session for a configuration and a context,
 * with the ad view registered on it. */
package d.g.a.a.b.d;

import android.view.View;

public class b_2 {
    public final c_2 configuration;
    public final d_2 context;
    public View adView;

    private b_2(c_2 configuration, d_2 context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static b_2 a(c_2 configuration, d_2 context) {
        if (configuration == null || context == null) {
            throw new IllegalArgumentException("Configuration and context are required");
        }
        return new b_2(configuration, context);
    }

    /** Registers the ad view. */
    public void a(View adView) {
        if (adView == null) {
            throw new IllegalArgumentException("Ad view is required");
        }
        this.adView = adView;
    }
}
