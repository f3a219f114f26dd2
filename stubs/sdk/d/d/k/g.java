/* Stand-in for Fyber's ad request (not available here): answers on the main thread with an Intent for the
   ad screen, AdActivity (extra "kind" and the custom parameters), once the SDK is started, else with a request error. */
package d.d.k;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class g {
    private final String kind;
    private final e callback;
    private final Bundle parameters = new Bundle();

    g(String kind, e callback) {
        this.kind = kind;
        this.callback = callback;
    }

    public g a(String key, String value) {
        parameters.putString(key, value);
        return this;
    }

    /**
     * Never answers with no ad here; Fyber does when it has none.
     */
    public void a(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (d.d.a_2.startedAppId == null) {
                callback.a(new f("SDK not started"));
            } else {
                callback.a(new Intent(context, AdActivity.class).putExtra("kind", kind).putExtras(parameters));
            }
        });
    }
}
