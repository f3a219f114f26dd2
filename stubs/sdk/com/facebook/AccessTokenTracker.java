/* Stand-in for Facebook's SDK (not available here): told of each change of the current token from its creation until stopTracking. */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
    static final List<AccessTokenTracker> trackers = new ArrayList<>();

    public AccessTokenTracker() {
        trackers.add(this);
    }

    public void stopTracking() {
        trackers.remove(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);
}
