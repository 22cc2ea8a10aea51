// Stand-in for Firebase's instance id service: not the real SDK; each start calls a(),
// where subclasses read the token.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void a() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        a();
        return START_NOT_STICKY;
    }
}
