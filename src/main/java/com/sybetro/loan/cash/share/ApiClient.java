package com.sybetro.loan.cash.share;

import android.content.Context;

import b.a.a.a.e_2;
import b.a.a.a.k.b_2;

import com.a.a.a.a_2;
import com.a.a.a.c;
import com.a.a.a.o;
import com.sybetro.loan.cash.api.Api;

public class ApiClient {

    public static final String sessionCookie = Api.cookie;
    private static a_2 client = new a_2();

    public static void post(Context context, String url, o params, c responseHandler) {
        url = "http://api.example" + url;
        client.a(8000);
        e_2[] headers = {new b_2("Cookie", sessionCookie)};
        client.a(context, url, headers, params, "application/x-www-form-urlencoded", responseHandler);
    }

}
