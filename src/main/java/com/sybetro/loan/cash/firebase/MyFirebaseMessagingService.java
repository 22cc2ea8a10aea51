/*
 * Turns incoming Firebase messages into notifications that reopen the splash screen. A message
 * whose a() map has entries yields one notification from its "message" value under the app name;
 * one with a b() payload yields another, using that payload's title when present, so a message
 * with both gives two notifications. A static counter supplies each notification's number and id.
 */
package com.sybetro.loan.cash.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.sybetro.loan.cash.R;
import com.sybetro.loan.cash.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Static, so it is shared by all service instances in the process and restarts at 0 with the
     * process.
     */
    private static int notificationId = 0;

    @Override
    public void a(RemoteMessage remoteMessage) {

        if (remoteMessage.a().size() > 0) {
            String messageTitle = getString(R.string.app_name);
            // Yields null when the map has no "message" key, and the notification then has no body
            // text.
            String messageBody = remoteMessage.a().get("message");
            showNotification(messageBody, messageTitle);

            handleEmptyPayload();
        }
        // Checked independently of the branch above, so both can fire for one message.
        if (remoteMessage.b() != null) {
            String messageTitle = getString(R.string.app_name);
            if (remoteMessage.b().a() != null)
                messageTitle = remoteMessage.b().a();

            showNotification(remoteMessage.b().b(), messageTitle);

        }

    }

    private void showNotification(String content, String title) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        // The launcher action and category with these flags make a tap behave like tapping the app
        // icon, which brings an existing task forward.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);


        // Request code 0 and an identical intent are used every time, and FLAG_ONE_SHOT lets the
        // PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(getString(R.string.app_name) + ":" + content)
                .setAutoCancel(true)
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher))
                .setSound(defaultSoundUri)
                .setNumber(notificationId++)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Each id is new, so a notification does not replace the earlier ones.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    private int getNotificationIcon() {
        // From Lollipop on, the alpha version is used as the small icon; older versions get the
        // other one.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.notificationicon_alpha : R.mipmap.notificationicon;
    }

    private void handleEmptyPayload() {

    }
}
