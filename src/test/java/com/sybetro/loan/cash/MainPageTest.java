/*
 * Checks MainActivity's web view under Robolectric. Its WebViewClient hands store and intent links
 * to other apps, shows the progress bar and steps back through visited pages. Refresh and swipe
 * send the user to the stub server again. Each test opens the wall as a returning guest; requests
 * are counted by path against the stub server's full log.
 */
package com.sybetro.loan.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;

import com.sybetro.loan.cash.api.Api;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class MainPageTest {
    MainActivity main;
    PostingWebView web;
    WebViewClient client;

    @Before
    public void setUp() {
        Device.setUp();
        // Cleared so the cookie check sees the value this launch stores, not one left by an
        // earlier test.
        Api.cookie = "";
        main = Device.openMain();
        web = Shadow.extract(main.webView);
        client = web.getWebViewClient();
    }

    /**
     * Fakes an installed app whose activity accepts VIEW links of the given scheme, so that links
     * of that scheme resolve to it.
     */
    void install(String pkg, String scheme) {
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme(scheme);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /**
     * Counts every request recorded so far to the path, so callers compare before and after
     * counts.
     */
    static long posts(String path) {
        return StubServer.requests().stream().filter(r -> r.path.equals(path)).count();
    }

    @Test
    public void storeAndAppLinks() {
        // With a store app that takes market links, the client handles the URL itself: it starts a
        // VIEW intent with the URL and sets skipRefresh to 1.
        install("com.android.vending", "market");
        assertTrue(client.shouldOverrideUrlLoading(main.webView, "market://details?id=a.game"));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=a.game", store.getDataString());
        assertEquals(1, MainActivity.skipRefresh);

        String link = "intent://open#Intent;scheme=game;S.browser_fallback_url=http%3A%2F%2Fserver.example%2Fg;end";
        client.shouldOverrideUrlLoading(main.webView, link);
        assertEquals("http://server.example/g", web.getLastLoadedUrl());
        install("a.game", "game");
        client.shouldOverrideUrlLoading(main.webView, link);
        assertEquals("game://open", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void progressCookieAndBackKey() {
        // After launch, the web view's cookie for the user page equals Api.cookie.
        String cookie = CookieManager.getInstance().getCookie("http://app-server.example/u/addUser.html");
        assertEquals(cookie, Api.cookie);
        assertEquals(View.GONE, main.progressBar.getVisibility());
        // The progress bar is hidden when idle and shows when a page load starts.
        client.onPageStarted(main.webView, "http://server.example/a", null);
        assertEquals(View.VISIBLE, main.progressBar.getVisibility());

        // After two in-page navigations, back loads the earlier page, and a second back shows the
        // text_exitstr toast.
        client.shouldOverrideUrlLoading(main.webView, "http://server.example/a");
        client.shouldOverrideUrlLoading(main.webView, "http://server.example/b");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("http://server.example/a", web.getLastLoadedUrl());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.text_exitstr), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshAndSwipe() {
        // Refresh on the user page posts addUser.html once more. The username and icon URL from
        // preferences must arrive intact despite the ampersand and the query string.
        long users = posts("/u/addUser.html");
        main.getSharedPreferences("UserInfo", 0).edit().putString("username", "Ann & Bob")
                .putString("iconurl", "http://img.example/a.png?s=2").commit();
        main.findViewById(R.id.btn_refresh).performClick();
        assertEquals(users + 1, posts("/u/addUser.html"));
        Map<String, String> sent = StubServer.requests().get(StubServer.requests().size() - 1).params;
        assertEquals("Ann & Bob http://img.example/a.png?s=2", sent.get("username") + " " + sent.get("iconurl"));
        // On a task page, refresh reloads the web view instead.
        main.webView.loadUrl("http://server.example/u/task.html");
        main.findViewById(R.id.btn_refresh).performClick();
        assertEquals(1, web.getReloadInvocations());

        // A guest-binding launch uses addVisitor.html. The swipe listener, read by reflection from
        // SwipeRefreshLayout's mListener field, posts it once more.
        Intent guest = new Intent(main, MainActivity.class).putExtra("isGuestBinding", "1");
        main = Robolectric.buildActivity(MainActivity.class, guest).setup().get();
        long visitors = posts("/u/addVisitor.html");
        View swipe = main.findViewById(R.id.swipe_container);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertEquals(visitors + 1, posts("/u/addVisitor.html"));
    }
}
