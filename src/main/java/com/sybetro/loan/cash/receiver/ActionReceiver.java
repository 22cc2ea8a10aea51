/*
 * Responds to any broadcast it receives by blocking the receiving thread for 2 × 1000 ms and then
 * starting the messaging service. If that wait is interrupted, the service is not started.
 */
package com.sybetro.loan.cash.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sybetro.loan.cash.firebase.MyFirebaseMessagingService;

public class ActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            Thread.sleep(2*1000);
            Intent msgIntent = new Intent(context, MyFirebaseMessagingService.class);
            context.startService(msgIntent);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
}
