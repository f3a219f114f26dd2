/* Stand-in for IronSource's banner view (not available here): takes its size once a placement is loaded into it. */
package d.h.b;

import android.app.Activity;
import android.widget.FrameLayout;

public class z extends FrameLayout {
    final s size;
    public String placement;

    z(Activity activity, s size) {
        super(activity);
        this.size = size;
    }
}
