/*
 * Stand-in for Facebook's SDK (not available here): routes an activity result to the callback
 * registered for its request code. A result whose data has the extra EXTRA_ERROR gives onError,
 * RESULT_OK onSuccess, any other onCancel.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ObjIntConsumer;

public class CallbackManager {
    public static final String EXTRA_ERROR = "com.facebook.error";
    private final Map<Integer, ObjIntConsumer<Intent>> callbacks = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** success turns the data of a RESULT_OK into what onSuccess gets. */
    public <T> void registerCallback(int requestCode, FacebookCallback<T> callback, Function<Intent, T> success) {
        callbacks.put(requestCode, (data, resultCode) -> {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(success.apply(data));
            } else {
                callback.onCancel();
            }
        });
    }

    /**
     * Returns nothing here; the SDK's onActivityResult returns whether a callback took the result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ObjIntConsumer<Intent> callback = callbacks.get(requestCode);
        if (callback != null) {
            callback.accept(data, resultCode);
        }
    }
}
