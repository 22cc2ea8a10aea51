/*
 * Drives LoginActivity under Robolectric against the stub server. Each test starts as a guest who
 * has logged out of the offer wall, then registers, logs in, is refused, resets or continues as a
 * visitor. It checks the stored user, the toasts and the activity opened next. The email includes
 * System.nanoTime, so each test uses an address the server hasn't registered, and a login before
 * registering is refused.
 */
package com.sybetro.loan.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.sybetro.loan.cash.web.WebAppInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class LoginActivityTest {
    private LoginActivity login;
    private final String email = "ann" + System.nanoTime() + "@example.com";

    @Before
    public void logOut() {
        Device.setUp();
        // Reaches the login screen the way a user does, through the page's back-to-login call.
        // Idling the main looper lets the work posted by that call run before the started activity
        // is looked up.
        MainActivity main = Device.openMain();
        ((WebAppInterface) ((PostingWebView) Shadow.extract(main.webView)).getJavascriptInterface("JSInterface")).javaFunBackLogin();
        ShadowLooper.idleMainLooper();
        login = Device.follow(main, LoginActivity.class);
    }

    @Test
    public void logoutClearsTheUserAndOpensLogin() {
        SharedPreferences prefs = login.getSharedPreferences("UserInfo", 0);
        // Logout leaves userid and usertype as empty strings rather than removing them, and hands
        // isGuestBinding "1" to the login screen.
        assertEquals("", prefs.getString("userid", null));
        assertEquals("", prefs.getString("usertype", null));
        assertEquals("1", login.getIntent().getStringExtra("isGuestBinding"));
    }

    @Test
    public void registerAndLogInReachUserInfoAndTheOfferWall() {
        submit(email, "secret", R.id.btn_register);
        Device.follow(login, UserInfoActivity.class);
        // A new LoginActivity is needed because the one that registered finished itself on
        // success.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(email, "secret", R.id.btn_login);
        UserInfoActivity info = Device.follow(login, UserInfoActivity.class);
        assertEquals("email", login.getSharedPreferences("UserInfo", 0).getString("usertype", ""));
        // The user-info screen shows the stored email with an "ID:" prefix.
        assertEquals("ID:" + email, ((TextView) info.findViewById(R.id.txt_userid)).getText().toString());
        info.findViewById(R.id.btn_startearning).performClick();
        // "Start earning" opens the offer wall, which posts the email user to addUser.html. The
        // body must begin with usertype and the URL-encoded email.
        PostingWebView web = Shadow.extract(Device.follow(info, MainActivity.class).webView);
        assertEquals("http://app-server.example/u/addUser.html", web.getLastLoadedUrl());
        assertTrue(web.postData.startsWith("usertype=email&userid=" + Uri.encode(email) + "&"));
    }

    @Test
    public void refusalsAndResetShowTheServersMessage() {
        submit(email, "secret", R.id.btn_login);
        // A refusal from the server reaches the user as a toast of its retMessage.
        assertEquals("unknown email", ShadowToast.getTextOfLatestToast());
        submit("", "secret", R.id.btn_register);
        assertEquals("email is missing", ShadowToast.getTextOfLatestToast());
        submit(email, "secret", R.id.btn_register);
        // Removes the UserInfoActivity start left by the successful register; otherwise every
        // later submit would stop waiting at once.
        shadowOf(login).getNextStartedActivity();
        submit(email, "wrong", R.id.btn_login);
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        // A reset needs only the email, so the password is left empty.
        submit(email, "", R.id.btn_reset);
        assertEquals("a reset link was sent to " + email, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void continueOpensTheOfferWallAsAVisitor() {
        login.findViewById(R.id.btn_continue).performClick();
        // With isGuestBinding "1" from the logout, the offer wall loads addVisitor.html, and the
        // login screen finishes.
        PostingWebView web = Shadow.extract(Device.follow(login, MainActivity.class).webView);
        assertEquals("http://app-server.example/u/addVisitor.html", web.getLastLoadedUrl());
        assertTrue(login.isFinishing());
    }

    /**
     * Fills both fields, taps the button, then waits until the reply has either started an
     * activity or shown one more toast than before.
     */
    private void submit(String email, String password, int button) {
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // Counting toasts, rather than comparing text, notices a new toast even when it repeats
        // the last message.
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(button).performClick();
        Device.await(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
    }
}
