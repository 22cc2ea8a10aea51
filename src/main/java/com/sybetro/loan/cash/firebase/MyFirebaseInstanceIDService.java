package com.sybetro.loan.cash.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService{
    @Override
    public void a() {
        String tok = FirebaseInstanceId.a().c();
        logToken(tok);
    }

    private void logToken(String tok) {
        Log.i("tokenbas=",tok);
    }
}
