// Stand-in for the Facebook SDK's Messenger URL button: not the real SDK; it only holds
// what its builder was given.
package com.facebook.share.model;

import android.net.Uri;

public class ShareMessengerURLActionButton {
    private final String title;
    private final Uri url;

    private ShareMessengerURLActionButton(Builder builder) {
        this.title = builder.title;
        this.url = builder.url;
    }

    public static class Builder {
        private String title;
        private Uri url;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setUrl(Uri url) {
            this.url = url;
            return this;
        }

        public ShareMessengerURLActionButton build() {
            return new ShareMessengerURLActionButton(this);
        }
    }
}
