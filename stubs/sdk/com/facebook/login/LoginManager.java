/*
 * Stand-in for Facebook's SDK (not available here): login starts FacebookActivity for result
 * (ACTION_LOGIN, the permissions as a String[] in EXTRA_PERMISSIONS, REQUEST_CODE). Its RESULT_OK
 * makes a new current token with the permissions granted before plus the requested ones.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    public static final int REQUEST_CODE = 0xFB0;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "com.facebook.permissions";
    private static final LoginManager instance = new LoginManager();
    private Collection<String> requested;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, data -> {
            // Every requested permission counts as granted; in the SDK the user may decline some,
            // and LoginResult lists them.
            Set<String> granted = new HashSet<>(requested);
            AccessToken old = AccessToken.getCurrentAccessToken();
            if (old != null) {
                granted.addAll(old.getPermissions());
            }
            AccessToken.setCurrentAccessToken(new AccessToken(UUID.randomUUID().toString(), granted));
            return new LoginResult();
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requested = permissions;
        activity.startActivityForResult(new Intent(ACTION_LOGIN).setClass(activity, FacebookActivity.class)
                .putExtra(EXTRA_PERMISSIONS, permissions.toArray(new String[0])), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
