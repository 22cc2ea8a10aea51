// Stand-in for the Facebook SDK's link share content: not the real SDK; it only holds
// what its builder was given.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Unlike the Facebook SDK class, which has getters such as getContentUrl, this stub stores its
 * builder's values and offers no getters.
 */
public class ShareLinkContent {
    private final String title;
    private final String text;
    private final Uri imageUrl;
    private final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        this.title = builder.title;
        this.text = builder.text;
        this.imageUrl = builder.imageUrl;
        this.contentUrl = builder.contentUrl;
    }

    public static class Builder {
        private String title;
        private String text;
        private Uri imageUrl;
        private Uri contentUrl;

        public Builder setContentTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentDescription(String text) {
            this.text = text;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
