package com.sybetro.loan.cash;

import android.webkit.CookieManager;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The page loading Robolectric's WebView lacks: postUrl sends the form to the server as the WebView
 * engine would, keeps the cookie it sets and the page it answers, and runs the page-load callbacks;
 * a javascript: URL runs in the page and leaves the page's URL as it is.
 */
@Implements(WebView.class)
public class PostingWebView extends ShadowWebView {
    /**
     * A javascript: URL is kept in script and not passed on, so getLastLoadedUrl still names the
     * page it runs in.
     */
    public String postData;
    public String page;
    public String script;

    @Implementation
    protected void loadUrl(String url) {
        if (url.startsWith("javascript:")) {
            script = url;
        } else {
            super.loadUrl(url);
        }
    }

    @Implementation
    protected void postUrl(String url, byte[] data) {
        // Decoded with the platform charset. The tests read the form fields from this string.
        postData = new String(data);
        // The page-load callbacks run before the request is sent. While they run, page still holds
        // the previous answer, or null.
        performSuccessfulPageLoadClientCallbacks();
        loadUrl(url);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.getOutputStream().write(data);
            // With status 400 and above, the error body is read, so page holds the server's error
            // page.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            page = new String(in.readAllBytes());
            // getHeaderField gives one value, so only one cookie is stored when several are set.
            String cookie = conn.getHeaderField("Set-Cookie");
            if (cookie != null) {
                CookieManager.getInstance().setCookie(url, cookie);
            }
        } catch (IOException e) {
            // A failed request leaves the exception text as the page.
            page = e.toString();
        }
    }
}
