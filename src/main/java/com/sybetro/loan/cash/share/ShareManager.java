/*
 * Keeps a share payload and a bound Activity in one process-wide instance and opens either a
 * link-share dialog or a Messenger template dialog through the Facebook SDK. On a successful share
 * it posts a report to the server. Callers set the fields, call withContext with the current
 * Activity, then call shareLink or shareMessage. The Activity must forward onActivityResult here
 * so the CallbackManager can deliver the dialog result. A report is sent only when shareType is
 * "1" or "2". Its platform tag is 13_ for a link or 14_ for a message, followed by _share or _task
 * according to the type.
 */
package com.sybetro.loan.cash.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMessengerGenericTemplateContent;
import com.facebook.share.model.ShareMessengerGenericTemplateElement;
import com.facebook.share.model.ShareMessengerURLActionButton;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;

public class ShareManager {

    /**
     * Compared against "1" and "2" in the success callbacks and sent with the report; the default
     * "0" matches neither, so no report is sent.
     */
    private String shareType = "0";
    /**
     * shareTaskId and retStr are sent unchanged in the report. Setters overwrite them and nothing
     * resets them, so values carry over between shares on the singleton.
     */
    private String shareTaskId = "-1";
    private String retStr = "";

    private Context context;
    private CallbackManager shareCallbackManager;

    //分享链接
    private ShareDialog shareDialog;
    private ShareLinkContent linkContent;
    //messenger
    private MessageDialog messageDialog;


    /**
     * Payload used by shareLink only; shareMessage builds its content from fixed values.
     */
    private String title = "";
    private String contextText = "";
    private String urlPath = "";
    private String urlImage = "";

    public static ShareManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ShareManager() {

    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first loads this class, and class
     * initialization guarantees it is created once.
     */
    private static class InstanceHolder {
        private static final ShareManager INSTANCE = new ShareManager();
    }

    @Override
    public String toString() {
        return "ShareImpl{" +
                "shareType='" + shareType + '\'' +
                ", mShareTaskId='" + shareTaskId + '\'' +
                ", mRetStr='" + retStr + '\'' +
                ", title='" + title + '\'' +
                ", context='" + contextText + '\'' +
                ", urlPath='" + urlPath + '\'' +
                ", urlImage='" + urlImage + '\'' +
                '}';
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContextText(String contextText) {
        this.contextText = contextText;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public void setShareTaskId(String shareTaskId) {
        this.shareTaskId = shareTaskId;
    }

    public void setRetStr(String retStr) {
        this.retStr = retStr;
    }

    /**
     * Comparing references keeps the existing CallbackManager when the same Activity is passed
     * again. A different Activity gets a fresh manager, which replaces the one that earlier
     * dialogs registered with.
     */
    public ShareManager withContext(Context context) {

        if (context == this.context) {
            return this;
        }
        this.bindContext(context);
        return this;
    }

    private void bindContext(Context context) {
        this.context = context;
        this.shareCallbackManager = CallbackManager.Factory.create();
    }

    //分享链接
    public void shareLink() {
        // withContext must have bound an Activity first, since the context is cast to Activity
        // here. A new dialog and a new callback are registered on every call.
        shareDialog = new ShareDialog((Activity) context);
        shareDialog.registerCallback(shareCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.e("facebook", "Sharer success");
                // For example, shareType "2" reports platform "13_task"; any other value only
                // logs.
                if (shareType.equals("1")) {
                    sendShareCallback("13_share");
                } else if (shareType.equals("2")) {
                    sendShareCallback("13_task");
                }
            }

            @Override
            public void onCancel() {
                Log.e("facebook", "Sharer onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("facebook", "Sharer onError");
                Log.e("facebook", error.getMessage());
            }
        });

        // When the SDK says link content cannot be shown, nothing is displayed and no callback
        // fires.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(title) /*set the content title*/
                    .setContentDescription(contextText) /*set the content text*/
                    .setImageUrl(Uri.parse(urlImage)) /*set the image url*/
                    .setContentUrl(Uri.parse(urlPath))
                    .build();
            shareDialog.show(linkContent);
        }
    }

    public void shareMessage() {
        // The template's button, title, subtitle, image and page id are all fixed, and the values
        // from the setters are not used. Success reports use the 14_ prefix.
        ShareMessengerURLActionButton shareButton = new ShareMessengerURLActionButton.Builder()
                .setTitle("Visit Facebook")
                .setUrl(Uri.parse("https://www.facebook.com"))
                .build();

        ShareMessengerGenericTemplateElement genericTemplateElement = new ShareMessengerGenericTemplateElement.Builder()
                .setTitle("Visit Facebook")
                .setSubtitle("Visit Messenger")
                .setImageUrl(Uri.parse("http://img0.imgtn.bdimg.com/it/u=2236095993,2739828043&fm=27&gp=0.jpg"))
                .setDefaultAction(shareButton)
                .build();

        ShareMessengerGenericTemplateContent genericTemplateContent = new ShareMessengerGenericTemplateContent.Builder()
                .setPageId("YOUR_PAGE_ID")
                .setGenericTemplateElement(genericTemplateElement)
                .build();

        messageDialog = new MessageDialog((Activity) context);
        messageDialog.registerCallback(shareCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.e("aaa", "facebook message share successresult.getPostId();" + result.getPostId());
                if (shareType.equals("1")) {
                    sendShareCallback("14_share");
                } else if (shareType.equals("2")) {
                    sendShareCallback("14_task");
                }
            }

            @Override
            public void onCancel() {
                Log.e("aaa", "facebook message share canel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("aaa", "facebook message share error");
            }
        });

        // When canShow returns false for this content, the method returns without showing
        // anything.
        if (messageDialog.canShow(genericTemplateContent)) {
            messageDialog.show((Activity) context, genericTemplateContent);
        }

    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The bound Activity's onActivityResult must call this; without it the registered
        // callbacks never run. Before any withContext, shareCallbackManager is null.
        shareCallbackManager.onActivityResult(requestCode, resultCode, data);

    }

    private void sendShareCallback(String platform) {
        // The report carries platform, shareType, shareTaskId and retStr as form fields.
        RequestParams params = new RequestParams();
        params.put("platform", platform);
        params.put("shareType", shareType);
        params.put("shareTaskId", shareTaskId);
        params.put("retStr", retStr);

        ApiClient.post(context,"/u/sharecallback.json", params, new AsyncHttpResponseHandler() {
            String content = "";
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The body is decoded with the platform default charset and only kept in this
                    // handler's content field; any exception here is swallowed.
                    content = new String(response);
                } catch (Exception e) {

                }

            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final byte[] errorResponse, final Throwable e) {
                // A failed report shows a short toast on the bound context.
                Toast.makeText(context, "send failure", Toast.LENGTH_SHORT).show();
            }

        });
    }
}
