/* Stand-in for IronSource's interstitial listener (not available here). */
package d.h.b.w0;

import d.h.b.u0.b_2;

public interface o {
    void a();
    void a(b_2 error);
    void d();
    void e();
    void c();
    void c(b_2 error);
    void onInterstitialAdClicked();
}
