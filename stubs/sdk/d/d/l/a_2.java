/* Stand-in for Fyber's logging switch (not available here). */
package d.d.l;

import android.content.Context;

public class a_2 {

    /**
     * Logs nothing here, unlike Fyber.
     */
    public static void a(boolean on, Context context) { }
}
