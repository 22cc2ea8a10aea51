/*
 * Calls each method of the JSInterface bridge the way the offer-wall page would, and checks what
 * reaches the user and the stub server: store and app launches, toasts, share callbacks, ad and
 * survey logs, the clipboard, scripts sent back to the page, and notifications. Setup installs a
 * notes app and gives the store package a launcher activity. It then opens the wall as a returning
 * guest and sets storeMode to "0". Finally it records how many requests already exist, so
 * request() looks only at newer ones.
 */
package com.sybetro.loan.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.widget.PopupWindow;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sybetro.loan.cash.web.WebAppInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class OfferWallBridgeTest {
    /**
     * What opened() returns for a MAIN intent to the store's URL handler carrying a market details
     * link; callers append the package name.
     */
    private static final String STORE = "android.intent.action.MAIN ComponentInfo{com.android.vending/"
            + "com.google.android.finsky.activities.LaunchUrlHandlerActivity} market://details?id=";
    private MainActivity main;
    private PostingWebView web;
    private WebAppInterface js;
    /**
     * Index of the first stub request that request() hasn't yet matched; it only moves forward.
     */
    private int seen;

    @Before
    public void setUp() {
        Device.setUp();
        install("com.example.notes");
        // The store package gets a launchable main activity.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages().addActivityIfNotPresent(store);
        packages().addIntentFilterForActivity(store, launcher);
        main = Device.openMain();
        web = Shadow.extract(main.webView);
        js = (WebAppInterface) web.getJavascriptInterface("JSInterface");
        // Set after the wall opens, so the tests run in store mode "0" whatever the launch set.
        WebAppInterface.storeMode = "0";
        seen = StubServer.requests().size();
    }

    private static ShadowPackageManager packages() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        packages().installPackage(info);
    }

    /**
     * Waits for a request to host plus path that arrives after seen. It then moves seen past that
     * request and any earlier unmatched ones, and returns its form params. Skipped requests can't
     * be matched later, so request() must be called in the order the requests are sent.
     */
    private Map<String, String> request(String path) {
        Device.await(() -> StubServer.requests().subList(seen, StubServer.requests().size()).stream()
                .anyMatch(r -> (r.host + r.path).equals(path)));
        List<StubServer.Request> all = StubServer.requests();
        while (!(all.get(seen).host + all.get(seen).path).equals(path)) {
            seen++;
        }
        return all.get(seen++).params;
    }

    /**
     * Takes the next started activity and describes it as "action component data", or returns null
     * when none was started.
     */
    private String opened() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getAction() + " " + intent.getComponent() + " " + intent.getData();
    }

    private void assertToast(int id) {
        assertEquals(main.getString(id), ShadowToast.getTextOfLatestToast());
    }

    /**
     * True once the ApplovinManager tag has logged "Ad Dismissed".
     */
    private boolean adShown() {
        return ShadowLog.getLogsForTag("ApplovinManager").stream().anyMatch(l -> l.msg.equals("Ad Dismissed"));
    }

    @Test
    public void taskOpensTheStoreAsTheServerSays() {
        // An app that is already installed gets the existApp toast.
        js.javaFunByAppPackageName("com.example.notes", "21", "0");
        assertToast(R.string.toast_existApp);

        // For a new app the task id is posted to getTask.json. The server's "task 12 started"
        // toast follows, then the store opens the app's details page.
        js.javaFunByAppPackageName("com.example.game", "12", "0");
        assertEquals("12", request("server.example/u/getTask.json").get("taskId"));
        Device.await(() -> "task 12 started".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(STORE + "com.example.game", opened());

        // For task 15 the reply leads to a VIEW intent with no component, searching the market for
        // "puzzle game".
        js.javaFunByAppPackageName("com.example.puzzle", "15", "0");
        Device.await(() -> "task 15 started".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("android.intent.action.VIEW null market://search?q=puzzle game", opened());

        // With checkActivities on, only intents that some activity resolves can start. An http
        // browser is added, and the same task then opens the search on play.google.com. The toasts
        // are reset so the wait can't match the earlier "task 15 started".
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
        http.addCategory(Intent.CATEGORY_DEFAULT);
        http.addDataScheme("http");
        packages().addActivityIfNotPresent(browser);
        packages().addIntentFilterForActivity(browser, http);
        ShadowToast.reset();
        js.javaFunByAppPackageName("com.example.puzzle", "15", "0");
        Device.await(() -> "task 15 started".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("android.intent.action.VIEW null http://play.google.com/store/search?q=puzzle game", opened());

        // An unknown task id gives the server's toast and starts no activity.
        js.javaFunByAppPackageName("com.example.game", "99", "0");
        Device.await(() -> "no task 99 for com.example.game".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(opened());
    }

    @Test
    public void taskOverCompletesAnInstalledAppElseOpensTheStore() {
        // Completing a task for an installed app posts complete.json with the package, the IMEI as
        // IDFA, the task id, SIGN and UDID. The addUser.html post that follows is consumed so that
        // later waits stay in order.
        js.javaFunTaskOver("com.example.notes", "21", "1");
        Map<String, String> p = request("server.example/u/complete.json");
        assertEquals("com.example.notes " + Device.IMEI + " 21", p.get("appPackageName") + " " + p.get("IDFA") + " " + p.get("taskID"));
        assertTrue(p.containsKey("SIGN") && p.containsKey("UDID"));
        request("app-server.example/u/addUser.html");

        // For an app that isn't installed, the isfinish toast shows and the store opens the app's
        // page.
        js.javaFunTaskOver("com.example.game", "12", "1");
        assertToast(R.string.toast_isfinish);
        assertEquals(STORE + "com.example.game", opened());
    }

    /**
     * Opens the master or task share popup, taps one button and checks the popup closed. When sent
     * is given, it compares the platform, share type, retStr and, for tasks, the task id posted to
     * sharecallback.json.
     */
    private void share(boolean task, int button, String sent) {
        if (task) {
            js.javaTaskShare("Title", "Text", "http://x.example/", "i.png", "15", "r2");
        } else {
            js.javaMasterShare("Title", "Text", "http://x.example/", "i.png", "r1");
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(button).performClick();
        assertFalse(popup.isShowing());
        if (sent != null) {
            Map<String, String> p = request("api.example/u/sharecallback.json");
            assertEquals(sent, p.get("platform") + " " + p.get("shareType") + " " + p.get("retStr")
                    + (task ? " " + p.get("shareTaskId") : ""));
        }
    }

    @Test
    public void sharesReportThePlatformToTheServer() {
        // Facebook gives 13 and Messenger 14. Master shares add _share with type 1, and task
        // shares add _task with type 2. For cancel only the closing is checked.
        share(false, R.id.facebookShare, "13_share 1 r1");
        share(false, R.id.fbmessageShare, "14_share 1 r1");
        share(true, R.id.facebookShare, "13_task 2 r2 15");
        share(true, R.id.fbmessageShare, "14_task 2 r2 15");
        share(true, R.id.share_cancel, null);
    }

    @Test
    public void existAdShowsTheVideoWhileTheLoadingDialogWaits() {
        // An existing ad logs a "video APPLOVIN" entry with the price. The loading dialog has been
        // shown, and it is no longer showing once the ad has run.
        js.javaFunExistAd("30");
        Map<String, String> p = request("server.example/log/log.json");
        assertEquals("video APPLOVIN 30", p.get("taskname") + " " + p.get("taskdetail") + " " + p.get("price"));
        assertTrue(ShadowDialog.getShownDialogs().contains(main.loadingDialog));
        assertFalse(main.loadingDialog.isShowing());
        assertTrue(adShown());
    }

    @Test
    public void videoAdIsReportedOnceAnAppGetsInstalled() {
        SharedPreferences prefs = main.getSharedPreferences("UserInfo", 0);
        // The installed-app count from before the call is what javaFunVideoAd stores as appCount,
        // together with the ad's uuid, type and install flag.
        int apps = WebAppInterface.installedApps.size();
        js.javaFunVideoAd("1", "1", "1", "u-7");
        assertEquals("u-7 1 1 " + apps, prefs.getString("adUUID", "") + " " + prefs.getString("adType", "") + " "
                + prefs.getString("isInstall", "") + " " + prefs.getInt("appCount", -1));
        assertTrue(adShown());

        // One more installed app followed by a pause and resume makes the wall post
        // superVideoCallBack.do for uuid u-7, type 1, with userdo 2.
        install("com.example.game");
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        device.callActivityOnPause(main);
        device.callActivityOnResume(main);
        Map<String, String> p = request("server.example/u/superVideoCallBack.do");
        assertEquals("u-7 1 2", p.get("uuid") + " " + p.get("type") + " " + p.get("userdo"));

        // A call with install flag 0 stores empty uuid and type, isInstall "0" and appCount 0.
        js.javaFunVideoAd("1", "0", "0", "u-8");
        assertEquals("  0 0", prefs.getString("adUUID", "") + " " + prefs.getString("adType", "") + " "
                + prefs.getString("isInstall", "") + " " + prefs.getInt("appCount", -1));
    }

    @Test
    public void pageCallsReachTheUser() {
        // A sign-in makes the bridge send signAjax() to the page, which shows in web.script once
        // the main looper runs.
        js.javaFunSignIn("1", "guest");
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:signAjax()", web.script);
        // The URL opens in a VIEW intent with no component.
        js.javaFunBrowserByUrl("http://news.example/a");
        ShadowLooper.idleMainLooper();
        assertEquals("android.intent.action.VIEW null http://news.example/a", opened());
        // GPByStr opens the store page of the given package.
        js.javaFunGPByStr("com.example.puzzle");
        assertEquals(STORE + "com.example.puzzle", opened());
        // The text lands on the clipboard, and the copy toast confirms it.
        js.javaFunCopyStr("CODE42");
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE42", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertToast(R.string.toast_copyclipboard);
        // The advertising id is returned to the page, quoted, through getGoogleAdID.
        js.javaFunGetGoogleAdId();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:getGoogleAdID('" + AdvertisingIdClient.getAdvertisingIdInfo(main).getId() + "')", web.script);
        // The button event shows its key in a toast.
        js.javaFunAdjustButtonEvent("abc123");
        assertEquals("key == abc123", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pollfishShowsAPresentSurveyAndIsMadeAgainWhenAbsent() {
        // With a survey present, havePollfish passes task id 7 to the page's questionAndComment.
        js.javaFunHavePollfish("7", "120");
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:questionAndComment('',7,1,'')", web.script);
        // pollfish posts the user to addUser.html, then logs the survey with its task id and
        // price.
        js.javaFunPollfish();
        request("app-server.example/u/addUser.html");
        Map<String, String> p = request("server.example/log/log.json");
        assertEquals("7 pollfish 120", p.get("taskid") + " " + p.get("taskname") + " " + p.get("price"));
        // Asked again, havePollfish shows the isHaveQuestionnaire toast.
        js.javaFunHavePollfish("7", "120");
        assertToast(R.string.toast_isHaveQuestionnaire);
        ShadowLooper.idleMainLooper();
        // A second pollfish call logs again, and a third shows the isHaveQuestionnaire toast.
        // Resetting the toasts first makes sure that toast is a new one.
        js.javaFunPollfish();
        request("server.example/log/log.json");
        ShadowToast.reset();
        js.javaFunPollfish();
        assertToast(R.string.toast_isHaveQuestionnaire);
    }

    @Test
    public void notificationTakesTheTitleOrTheAppName() {
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification uses a non-empty title; an empty or null title falls back to the app's
        // name. Each round reads the first active notification.
        String[] titles = {"Reward", "", null};
        for (int i = 0; i < 3; i++) {
            js.javaFunSendNotification("You earned " + i, titles[i]);
            assertEquals(i == 0 ? "Reward" : "Loan Cash", shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentTitle());
        }
    }
}
