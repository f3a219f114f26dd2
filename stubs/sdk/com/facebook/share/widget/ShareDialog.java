/*
 * Stand-in for Facebook's SDK (not available here): shares a link by starting ACTION_SEND with the
 * link as EXTRA_TEXT, the title as EXTRA_SUBJECT and the description as EXTRA_DESCRIPTION.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final String EXTRA_DESCRIPTION = "com.facebook.description";
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void show(ShareLinkContent content) {
        // A plain send intent here; the SDK shows Facebook's own share screen.
        activity.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, content.getContentUrl().toString())
                .putExtra(Intent.EXTRA_SUBJECT, content.getContentTitle())
                .putExtra(EXTRA_DESCRIPTION, content.getContentDescription()));
    }
}
