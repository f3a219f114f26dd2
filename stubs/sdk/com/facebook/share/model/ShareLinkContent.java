/* Stand-in for Facebook's SDK (not available here): the link that the share dialog shares. */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    private String title;
    private String description;
    private Uri url;

    public String getContentTitle() {
        return title;
    }

    public String getContentDescription() {
        return description;
    }

    public Uri getContentUrl() {
        return url;
    }

    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentTitle(String title) {
            content.title = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            content.description = description;
            return this;
        }

        public Builder setContentUrl(Uri url) {
            content.url = url;
            return this;
        }

        /**
         * Later setters change content already built here; Facebook's builder makes a new object
         * each build.
         */
        public ShareLinkContent build() {
            return content;
        }
    }
}
