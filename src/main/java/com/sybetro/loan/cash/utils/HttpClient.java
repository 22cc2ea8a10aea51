/*
 * Sends form POSTs through one shared AsyncHttpClient, with or without a Cookie header, and hands
 * the responses to the given handler.
 */
package com.sybetro.loan.cash.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

public class HttpClient {
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void request(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        // Each call sets the shared client's timeout to 8000 ms again, so a different timeout set
        // elsewhere lasts only until the next request.
        client.setTimeout(8000);
        client.post(url, params, handler);
    }

    public static void requestWithCookie(Context context, String url, String cookie, RequestParams params, AsyncHttpResponseHandler handler) {
        client.setTimeout(8000);
        Header[] headers = {new BasicHeader("Cookie", cookie)};
        // The cookie string goes in as one header, unchanged, and the body is form-encoded.
        client.post(context, url, headers, params, "application/x-www-form-urlencoded", handler);
    }
}
