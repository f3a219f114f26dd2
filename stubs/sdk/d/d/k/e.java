/* Stand-in for Fyber's ad request callback (not available here): ad available (its Intent), no ad, request error. */
package d.d.k;

import android.content.Intent;

public interface e {
    void a(Intent intent);
    void a(d.d.d.b_2 info);
    void a(f error);
}
