// Stand-in for Firebase Cloud Messaging's received message: not the real SDK; it is read from
// the extras of the Intent that started the messaging service.
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Map<String, String> data = new HashMap<>();
    private Notification notification;

    // Extras keyed "gcm.notification.*" form the notification; every other String extra is data.
    @SuppressWarnings("deprecation")
    RemoteMessage(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return;
        }
        String title = null;
        String body = null;
        boolean hasNotification = false;
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            String text = value instanceof String ? (String) value : null;
            if (key.startsWith(NOTIFICATION_PREFIX)) {
                hasNotification = true;
                if (key.equals(NOTIFICATION_PREFIX + "title")) {
                    title = text;
                } else if (key.equals(NOTIFICATION_PREFIX + "body")) {
                    body = text;
                }
            } else if (text != null) {
                // Reserved keys such as from or collapse_key also land in this data map whenever
                // they are String extras, while the Firebase SDK leaves such keys out of a
                // received message's data.
                data.put(key, text);
            }
        }
        if (hasNotification) {
            notification = new Notification(title, body);
        }
    }

    public Map<String, String> a() {
        return data;
    }

    public Notification b() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String a() {
            return title;
        }

        public String b() {
            return body;
        }
    }
}
