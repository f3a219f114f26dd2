/* Stand-in for Facebook's SDK (not available here): the signed-in user's token and permissions. */
package com.facebook;

import java.util.ArrayList;
import java.util.Set;

public class AccessToken {
    private static AccessToken current;
    private final String token;
    private final Set<String> permissions;

    public AccessToken(String token, Set<String> permissions) {
        this.token = token;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Makes token the current one (null: signed out) and tells every tracker when it changed. */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        if (old != token) {
            for (AccessTokenTracker tracker : new ArrayList<>(AccessTokenTracker.trackers)) {
                tracker.onCurrentAccessTokenChanged(old, token);
            }
        }
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
