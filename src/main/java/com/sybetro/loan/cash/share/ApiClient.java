/*
 * Sends form-encoded POST requests through one shared asynchronous client. Each relative path is
 * prefixed with a fixed host, and the session cookie taken from the api constants is attached as a
 * Cookie header.
 */
package com.sybetro.loan.cash.share;

import android.content.Context;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sybetro.loan.cash.api.Api;

public class ApiClient {

    public static final String sessionCookie = Api.cookie;
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Callers pass only a path such as "/u/sharecallback.json". The 8000 ms timeout is set on
        // the shared client on each call, so it also applies to every later request.
        url = "http://api.example" + url;
        client.setTimeout(8000);
        Header[] headers = {new BasicHeader("Cookie", sessionCookie)};
        client.post(context, url, headers, params, "application/x-www-form-urlencoded", responseHandler);
    }

}
