/*
 * Handles Firebase instance ID refresh callbacks by fetching the current token and writing it to
 * the info log under the tag "tokenbas="; the token is only logged.
 */
package com.sybetro.loan.cash.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService{
    @Override
    public void a() {
        String token = FirebaseInstanceId.a().c();
        logToken(token);
    }

    private void logToken(String token) {
        Log.i("tokenbas=",token);
    }
}
