/*
 * Exposes native actions to JavaScript running in a WebView: checking apps against a cached list
 * of installed apps, reporting finished tasks, opening Google Play, sharing, rewarded ads,
 * surveys, the clipboard, Adjust events and local notifications. Many bridge methods do no work
 * themselves. Instead they post a Message whose `what` code (4 to 9 or 12) tells the host-supplied
 * Handler what to do. Public static fields hold store, app-list, survey and ad state that other
 * code can read, and each constructor call resets most of them. isAppInstalled scans
 * installedApps, so that list must be loaded before any call that checks for an app.
 */
package com.sybetro.loan.cash.web;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.sybetro.loan.cash.R;
import com.sybetro.loan.cash.SplashActivity;
import com.sybetro.loan.cash.f.AdNetworkRotator;
import com.sybetro.loan.cash.api.Api;
import com.sybetro.loan.cash.g.CryptoUtils;
import com.sybetro.loan.cash.share.ShareManager;
import com.sybetro.loan.cash.share.SharePopup;
import com.sybetro.loan.cash.e.SurveyManager;
import com.sybetro.loan.cash.utils.Logger;
import com.sybetro.loan.cash.utils.ToastUtil;
import com.sybetro.loan.cash.utils.apps.AppInfo;
import com.sybetro.loan.cash.utils.apps.InstalledAppLoader;
import com.sybetro.loan.cash.utils.device.DeviceInfo;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

public class WebAppInterface {
    private Activity activity;
    private WebView webView;
    private CallbackManager callbackManager;
    private FacebookCallback<Sharer.Result> shareCallback;
    private Handler handler;
    private AdNetworkRotator adManager;

    // 0: open the app page in Google Play, 1: search in Google Play
    public static String storeMode = "0";
    /**
     * Query passed to openMarketSearch when storeMode is "1".
     */
    public static String searchQuery = "";

    /**
     * Cached app list scanned by isAppInstalled, reloaded by javaFunTaskOver, and its size is
     * stored as appCount by javaFunVideoAd.
     */
    public static List<AppInfo> installedApps;

    /**
     * Survey reward and task id, defaulting to "90" and "-1" from the constructor;
     * javaFunHavePollfish overwrites them and javaFunPollfish reports them through Api.logTask.
     */
    public static String pollfishReward;
    public static String pollfishTaskId;
    /**
     * Ad state received from the page; javaFunExistAd and javaFunVideoAd overwrite these values.
     */
    public static String adStatus;
    public static String adInstall;
    public static String adUuid;
    public static String adType;
    /**
     * Badge number for local notifications, read before it is incremented, so the first
     * notification shows 0.
     */
    private int notificationCount;

    /**
     * Assigned in javaFunVideoAd from the "UserInfo" private preferences file.
     */
    SharedPreferences userPrefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Instantiate the interface and set the context
     */
    public WebAppInterface(WebView webView, CallbackManager callbackManager,
                           FacebookCallback<Sharer.Result> shareCallback, Handler handler,
                           SurveyManager questionnaireManager, AdNetworkRotator adManager, Activity activity) {
        // The static fields below are reset on every construction, so a new instance discards
        // survey and ad state left from an earlier one.
        this.activity = activity;
        this.webView = webView;
        this.callbackManager = callbackManager;
        this.shareCallback = shareCallback;
        this.handler = handler;
        this.adManager = adManager;
        pollfishReward = "90";
        pollfishTaskId = "-1";
        adStatus = "1";
        adInstall = "0";
        adUuid = "";
        adType = "-1";
        this.notificationCount = 0;
        this.questionnaireManager = questionnaireManager;
    }
    /**
     * Checked by both survey methods before anything is shown.
     */
    SurveyManager questionnaireManager;
    /**
     * If the package is already in the cached list, only a toast is shown; otherwise the task is
     * requested through Api.getTask.
     */
    @JavascriptInterface
    public void javaFunByAppPackageName(String packagename, String taskId, String taskStatus) {
        Activity activity = WebAppInterface.getCurrentActivity();
        boolean flag = isAppInstalled(activity, packagename);
        if (flag) {
            ToastUtil.show(webView.getContext(), activity.getString(R.string.toast_existApp));
        } else {
            Api.getTask(activity, packagename, taskId, taskStatus);
        }
    }

    /**
     * If the app is now installed, the task is reported as complete; otherwise the user is sent to
     * the store to install it.
     */
    @JavascriptInterface
    public void javaFunTaskOver(String packagename, String taskId, String taskStatus) {
        Activity activity = WebAppInterface.getCurrentActivity();
        boolean flag = isAppInstalled(activity, packagename);
        if (flag) {
            String deviceId = DeviceInfo.getImei(activity);
            // Signature input is taskStatus, then the device id, then a fixed salt; for example
            // status "2" and device id "X" hash the string "2X" followed by the salt.
            String toMdString = taskStatus + deviceId + "YOUR_SIGN_SALT";
            String md5Status = CryptoUtils.md5Hex(toMdString);
            // This value hashes taskStatus alone and does not include the device id.
            String md5DeviceId = CryptoUtils.md5Hex(taskStatus);
            Api.completeTask(packagename, deviceId, "android", md5Status, md5DeviceId,
                    taskId,handler);
        } else {
            ToastUtil.show(webView.getContext(), activity.getString(R.string.toast_isfinish));
            // Any storeMode other than "0" or "1" skips the store and only reloads the list.
            if (storeMode.equals("0")) {
                openMarket(activity, packagename);
            } else if (storeMode.equals("1")) {
                openMarketSearch(activity, searchQuery);
            }
            // Reloaded so later isAppInstalled checks see apps installed since the previous load.
            installedApps = new InstalledAppLoader(activity).load();
        }
    }

    /**
     * Fills the shared ShareManager instance with share type "1" before the share popup is shown.
     */
    @JavascriptInterface
    public void javaMasterShare(String title, String contextText, String urlPath,
                        String urlImage, String retStr) {
        ShareManager shareManager = ShareManager.getInstance().withContext(activity);
        shareManager.setTitle(title);
        shareManager.setContextText(contextText);
        shareManager.setUrlPath(urlPath);
        shareManager.setUrlImage(urlImage);
        shareManager.setRetStr(retStr);
        shareManager.setShareType("1");
        Logger.log("_______________" + shareManager.toString());
        runShareAction();
    }

    /**
     * Same as javaMasterShare but with share type "2" and the task id that the share belongs to.
     */
    @JavascriptInterface
    public void javaTaskShare(String title, String contextText, String urlPath,
                        String urlImage, String taskId, String retStr) {
        ShareManager shareManager = ShareManager.getInstance().withContext(activity);
        shareManager.setTitle(title);
        shareManager.setContextText(contextText);
        shareManager.setUrlPath(urlPath);
        shareManager.setUrlImage(urlImage);
        shareManager.setRetStr(retStr);
        shareManager.setShareType("2");
        shareManager.setShareTaskId(taskId);
        Logger.log("_______________" + shareManager.toString());
        runShareAction();
    }

    /**
     * JavascriptInterface methods run on a WebView background thread, so the popup must be created
     * on the UI thread.
     */
    private void runShareAction(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharePopup popup = new SharePopup(activity);
                popup.show();
            }
        });
    }

    /**
     * A null status keeps the previous adStatus, and ad rotation starts in both cases.
     */
    @JavascriptInterface
    public void javaFunExistAd(String status) {
        if (status != null) {
            adStatus = status;
        }
        adManager.startRotation();
    }

    /**
     * The arguments are stored in the static fields first. Nothing else happens when adShow is
     * null.
     */
    @JavascriptInterface
    public void javaFunVideoAd(String adType, String isInstall, String adShow, String adUUID) {
        adInstall = isInstall;
        adUuid = adUUID;
        WebAppInterface.adType = adType;
        if (adShow != null) {
            Activity activity = getCurrentActivity();
            userPrefs = activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            prefsEditor = userPrefs.edit();
            // adType must be a decimal integer here, or Integer.parseInt throws
            // NumberFormatException.
            if (adShow.equals("1")) {
                boolean flag = adManager.tryShowRewardedAd(Integer.parseInt(WebAppInterface.adType));
                if (flag) {
                    // These keys are written only when tryShowRewardedAd returns true. appCount
                    // records the installed-app count at the time the ad was shown.
                    prefsEditor.putString("adUUID", adUuid);
                    prefsEditor.putString("adType", WebAppInterface.adType);
                    prefsEditor.putInt("appCount", installedApps.size());
                    prefsEditor.putString("isInstall", "1");
                    // commit writes synchronously, so the values are on disk before the ad is
                    // shown.
                    prefsEditor.commit();
                    adManager.showAdOrToast(Integer.parseInt(WebAppInterface.adType));
                } else {
                    ToastUtil.show(activity, activity.getString(R.string.toast_isHaveAd));
                }
            } else {
                // Any adShow value other than "1" clears the stored ad keys back to empty values.
                prefsEditor.putString("adUUID", "");
                prefsEditor.putString("adType", "");
                prefsEditor.putInt("appCount", 0);
                prefsEditor.putString("isInstall", "0");
                prefsEditor.commit();
            }
        }
    }

    /**
     * Posts message code 12 to the host handler with no data attached.
     */
    @JavascriptInterface
    public void javaFunSignIn(String status, String logintype) {
        Message message = new Message();
        message.what = 12;
        handler.sendMessage(message);
    }

    /**
     * Posts message code 9 to the host handler.
     */
    @JavascriptInterface
    public void javaFunBackLogin() {
        Message message = new Message();
        message.what = 9;
        handler.sendMessage(message);
    }

    /**
     * Posts message code 6 with the URL under the bundle key "urlStr".
     */
    @JavascriptInterface
    public void javaFunBrowserByUrl(String urlstr) {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putString("urlStr", urlstr);
        message.setData(data);
        message.what = 6;
        handler.sendMessage(message);
    }

    /**
     * Treats the string as a package name and opens its Play Store details page.
     */
    @JavascriptInterface
    public void javaFunGPByStr(String str) {
        Activity activity = WebAppInterface.getCurrentActivity();
        openMarket(activity, str);
    }

    /**
     * Posts message code 7 to the host handler.
     */
    @JavascriptInterface
    public void javaFunTapjoy() {
        Message message = new Message();
        message.what = 7;
        handler.sendMessage(message);
    }

    /**
     * With a survey available, posts code 4 carrying TaskId and updates only the non-null stored
     * values. Without one, shows a toast and posts code 5.
     */
    @JavascriptInterface
    public void javaFunHavePollfish(String taskId, String reward) {
        if (questionnaireManager.isSurveyPresent()) {
            Message message = new Message();
            Bundle data = new Bundle();
            data.putString("TaskId", taskId);
            message.setData(data);
            if (reward != null) {
                pollfishReward = reward;
            }
            if (taskId != null) {
                pollfishTaskId = taskId;
            }
            message.what = 4;
            handler.sendMessage(message);
        } else {
            Activity activity = WebAppInterface.getCurrentActivity();
            ToastUtil.show(webView.getContext(), activity.getString(R.string.toast_isHaveQuestionnaire));
            Message message = new Message();
            message.what = 5;
            handler.sendMessage(message);
        }
    }



    /**
     * Shows the survey and logs it as a task using the id and reward stored earlier by
     * javaFunHavePollfish.
     */
    @JavascriptInterface
    public void javaFunPollfish() {
        if (questionnaireManager.isSurveyPresent()) {
            questionnaireManager.show();
            Activity activity = WebAppInterface.getCurrentActivity();
            String taskId = pollfishTaskId;
            // Task name and type name are both fixed to "pollfish" for this log entry.
            String taskName = "pollfish";
            String typeName = "pollfish";
            String reward = pollfishReward;
            Api.logTask(activity, taskId, taskName, typeName, reward);
        } else {
            Activity activity = WebAppInterface.getCurrentActivity();
            ToastUtil.show(webView.getContext(), activity.getString(R.string.toast_isHaveQuestionnaire));
            Message message = new Message();
            message.what = 5;
            handler.sendMessage(message);
        }
    }

    /**
     * Puts the text on the clipboard as plain text and confirms with a toast.
     */
    @JavascriptInterface
    public void javaFunCopyStr(String str) {
        Activity activity = WebAppInterface.getCurrentActivity();
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", str);
        clipboardManager.setPrimaryClip(clipData);
        ToastUtil.show(webView.getContext(), activity.getString(R.string.toast_copyclipboard));
    }

    /**
     * getAdvertisingIdInfo blocks and may not run on the main thread. Running it on the bridge
     * thread avoids that.
     */
    @JavascriptInterface
    public void javaFunGetGoogleAdId() {
        Activity activity = WebAppInterface.getCurrentActivity();
        String googleAdId = "";
        try {
            googleAdId = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        } catch (Exception e) {
        }
        Message message = new Message();
        Bundle data = new Bundle();
        data.putString("googleAdId", googleAdId);
        message.setData(data);
        message.what = 8;
        handler.sendMessage(message);
    }

    /**
     * Linear scan that returns true on the first exact package-name match. packageName must be
     * non-null, because equals is called on it.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean flag = false;
        for (int i = 0; i < installedApps.size(); i++) {
            String packageNameOld = installedApps.get(i).getPackageName();
            if (packageName.equals(packageNameOld)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * The toast echoes the event token, and the token is then sent to Adjust as an event.
     */
    @JavascriptInterface
    public void javaFunAdjustButtonEvent(String key) {
        ToastUtil.show(webView.getContext(), "key == " + key);
        AdjustEvent event = new AdjustEvent(key);
        Adjust.trackEvent(event);
    }

    /**
     * A null or empty title is replaced by the app name before the notification is built.
     */
    @JavascriptInterface
    public void javaFunSendNotification(String contentText, String contentTitle){
        Activity activity = WebAppInterface.getCurrentActivity();
        String appName = activity.getString(R.string.app_name);
        if (contentTitle == null || contentTitle.equals("")){
            contentTitle = appName;
        }
        showNotification(contentText,contentTitle,activity);
    }

    /**
     * Builds an auto-cancelling notification whose tap relaunches SplashActivity as a launcher
     * entry, resetting the task if needed.
     */
    private void showNotification(String contentText,String contentTitle,Activity activity){
        String appName = activity.getString(R.string.app_name);
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 with FLAG_ONE_SHOT means the pending intent can fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(activity)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setTicker(appName+":"+contentText)
                .setAutoCancel(true)
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(activity.getResources(),R.mipmap.ic_launcher))
                .setSound(soundUri)
                .setNumber(notificationCount++)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is always 0, so each new notification replaces the one shown before.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private int getNotificationIcon() {
        // From Lollipop on, the system draws small icons as silhouettes, so the alpha variant is
        // used there.
        boolean useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return useWhiteIcon ? R.mipmap.notificationicon_alpha : R.mipmap.notificationicon;
    }

    /**
     * Tries the Play Store's URL handler activity directly. If that activity is missing, it falls
     * back to the web URL, and any other exception is swallowed.
     */
    public static void openMarket(Activity activity, String appPackageName) {
        try {
            Intent intent = activity.getPackageManager()
                    .getLaunchIntentForPackage("com.android.vending");
            if (intent == null) {
                intent = new Intent(Intent.ACTION_VIEW);
            }
            // Forcing the component means the market URI opens in the Play Store even when other
            // apps handle market links.
            intent.setComponent(new ComponentName("com.android.vending",
                    "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
            intent.setData(Uri.parse("market://details?id=" + appPackageName));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent("android.intent.action.VIEW",
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + appPackageName));
            activity.startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * The query is appended to the URI unchanged. Without an app for market URIs, the web search
     * page opens instead.
     */
    public static void openMarketSearch(Activity activity, String appUrl) {
        try {
            Intent marketIntent = new Intent("android.intent.action.VIEW");
            marketIntent.setData(Uri.parse("market://search?q=" + appUrl));
            activity.startActivity(marketIntent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent("android.intent.action.VIEW",
                    Uri.parse("http://play.google.com/store/search?q=" + appUrl));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns the first activity that is not paused, read via reflection from ActivityThread's activity records.
    public static Activity getCurrentActivity() {
        // Reads ActivityThread's activity records through reflection and returns the activity of
        // the first record whose paused flag is false.
        try {
            Class activityThreadClass = Class
                    .forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod(
                    "currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass
                    .getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass
                        .getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass
                            .getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField
                            .get(activityRecord);
                    return activity;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Reached when no record is unpaused or any reflection step fails, so callers can receive
        // null.
        return null;
    }
}
