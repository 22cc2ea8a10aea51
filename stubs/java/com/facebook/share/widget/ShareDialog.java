// Stand-in for the Facebook SDK's share dialog: not the real SDK; there is no Facebook app
// here, so a shown dialog reports the share as a success at once.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.UUID;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void show(ShareLinkContent content) {
        // Succeeds during show; the SDK reports later through CallbackManager.
        if (callback != null) {
            callback.onSuccess(new Sharer.Result(UUID.randomUUID().toString()));
        }
    }
}
