// Stand-in for the Facebook SDK's Messenger dialog: not the real SDK; there is no Messenger
// app here, so a shown dialog reports the share as a success at once.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareMessengerGenericTemplateContent;

import java.util.UUID;

public class MessageDialog {
    private FacebookCallback<Sharer.Result> callback;

    public MessageDialog(Activity activity) {
    }

    /**
     * Ignores the CallbackManager, through which the SDK delivers results.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public boolean canShow(ShareMessengerGenericTemplateContent content) {
        return content != null;
    }

    public void show(Activity activity, ShareMessengerGenericTemplateContent content) {
        if (callback != null) {
            callback.onSuccess(new Sharer.Result(UUID.randomUUID().toString()));
        }
    }
}
