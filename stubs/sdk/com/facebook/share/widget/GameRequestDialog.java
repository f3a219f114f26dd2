/*
 * Stand-in for Facebook's SDK (not available here): the request dialog starts FacebookActivity for
 * result (ACTION_REQUEST, the message in EXTRA_MESSAGE, REQUEST_CODE); its RESULT_OK carries the
 * recipient ids as a String[] in EXTRA_RECIPIENTS.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.Arrays;
import java.util.List;

public class GameRequestDialog {
    public static final int REQUEST_CODE = 0xFB1;
    public static final String ACTION_REQUEST = "com.facebook.GAME_REQUEST";
    public static final String EXTRA_MESSAGE = "com.facebook.message";
    public static final String EXTRA_RECIPIENTS = "com.facebook.recipients";
    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback,
                data -> new Result(Arrays.asList(data.getStringArrayExtra(EXTRA_RECIPIENTS))));
    }

    public void show(GameRequestContent content) {
        activity.startActivityForResult(new Intent(ACTION_REQUEST).setClass(activity, FacebookActivity.class).putExtra(EXTRA_MESSAGE, content.getMessage()), REQUEST_CODE);
    }

    public static class Result {
        private final List<String> recipients;

        Result(List<String> recipients) {
            this.recipients = recipients;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
