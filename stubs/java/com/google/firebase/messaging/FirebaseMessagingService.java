// Stand-in for Firebase Cloud Messaging's service: not the real SDK; nothing arrives from a
// server, each start hands the message read from its Intent to a(...).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void a(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        a(new RemoteMessage(intent));
        return START_NOT_STICKY;
    }
}
