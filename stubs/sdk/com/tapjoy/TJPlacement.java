/* Stand-in for Tapjoy's placement (not available here): a request answers on the main thread with
   success and ready content; showing records the placement's name in `shown`. */
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class TJPlacement {
    public static final List<String> shown = new ArrayList<>();
    public final String name;
    private final TJPlacementListener listener;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    /**
     * Always succeeds here; Tapjoy's request can fail.
     */
    public void requestContent() {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onRequestSuccess(this);
            listener.onContentReady(this);
        });
    }

    public void showContent() {
        shown.add(name);
        listener.onContentShow(this);
    }
}
