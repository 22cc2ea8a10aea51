// Stand-in for the Facebook SDK's Messenger generic template content: not the real SDK;
// it only holds what its builder was given.
package com.facebook.share.model;

public class ShareMessengerGenericTemplateContent {
    private final String pageId;
    private final ShareMessengerGenericTemplateElement element;

    private ShareMessengerGenericTemplateContent(Builder builder) {
        this.pageId = builder.pageId;
        this.element = builder.element;
    }

    public static class Builder {
        private String pageId;
        private ShareMessengerGenericTemplateElement element;

        public Builder setPageId(String pageId) {
            this.pageId = pageId;
            return this;
        }

        public Builder setGenericTemplateElement(ShareMessengerGenericTemplateElement element) {
            this.element = element;
            return this;
        }

        public ShareMessengerGenericTemplateContent build() {
            return new ShareMessengerGenericTemplateContent(this);
        }
    }
}
