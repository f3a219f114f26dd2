/* Stand-in for IronSource's rewarded video listener (not available here). */
package d.h.b.w0;

import d.h.b.u0.b_2;
import d.h.b.v0.l;

public interface d0 {
    void a(boolean available);
    void onRewardedVideoAdOpened();
    void f();
    void b();
    void a(l reward);
    void onRewardedVideoAdClosed();
    void b(b_2 error);
    void b(l placement);
}
