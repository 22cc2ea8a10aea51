/*
 * Covers SplashActivity's first launch, a returning user and refused permissions. Each test either
 * answers the permission request through Device.answerPermissions or grants permissions beforehand
 * with allow. It then advances the main looper 500 ms so delayed work runs, and uses Device.follow
 * to move on to MainActivity. The first test also reads the PostingWebView shadow's postData and
 * page fields to check the addUser POST and the server's answer.
 */
package com.sybetro.loan.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import com.yanzhenjie.permission.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class SplashActivityTest {
    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void firstLaunchRegistersTheGuestAndPostsAddUser() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Device.answerPermissions(splash, true);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // "UserInfo" is opened with mode 0, the same store the app is expected to write.
        SharedPreferences prefs = splash.getSharedPreferences("UserInfo", 0);
        // On a first launch the app should store usertype "guest", userid equal to ANDROID_ID, and
        // guideFirst "0".
        assertEquals("guest", prefs.getString("usertype", ""));
        assertEquals(Device.ANDROID_ID, prefs.getString("userid", ""));
        assertEquals("0", prefs.getString("guideFirst", ""));

        MainActivity main = Device.follow(splash, MainActivity.class);
        // Shadow.extract returns a PostingWebView because the @Config installs it as the WebView
        // shadow.
        PostingWebView web = Shadow.extract(main.webView);
        assertEquals("http://app-server.example/u/addUser.html", web.getLastLoadedUrl());
        // The body must begin with usertype and then userid. On failure the assertion message is
        // the whole body.
        assertTrue(web.postData, web.postData.startsWith("usertype=guest&userid=" + Device.ANDROID_ID + "&"));
        // The & on both sides makes android_imei match as a whole middle field.
        assertTrue(web.postData.contains("&android_imei=" + Device.IMEI + "&"));
        assertTrue(web.page, web.page.contains("registered as guest"));
    }

    @Test
    public void returningUserGoesStraightToMain() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0);
        // commit writes synchronously, so the splash sees a returning user from its first read.
        prefs.edit().putString("guideFirst", "0").putString("userid", "u42").commit();
        // Permissions are granted before the activity is built, so no permission request is made.
        allow();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Device.follow(splash, MainActivity.class);
        // The stored userid must stay "u42" and not be replaced by ANDROID_ID.
        assertEquals("u42", prefs.getString("userid", ""));
    }

    @Test
    public void refusedPermissionsOpenTheSettings() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Device.answerPermissions(splash, false);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        // Permissions are granted first. The return from settings is then simulated with request
        // code 300 and RESULT_CANCELED, after which the splash is expected to go on to
        // MainActivity.
        allow();
        splash.onActivityResult(300, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Device.follow(splash, MainActivity.class);
    }

    /**
     * Grants the PHONE and LOCATION groups of the permission library directly on the shadow
     * application.
     */
    static void allow() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permission.PHONE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permission.LOCATION);
    }
}
