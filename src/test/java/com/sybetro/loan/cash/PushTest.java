/*
 * Checks that MyFirebaseMessagingService turns the extras of an incoming message intent into a
 * posted notification, and that the token service and the boot and action receivers act as
 * expected. assertShown creates the service with a given intent, starts it, and then searches
 * every notification held by the shadow NotificationManager. assertMessagingStarted takes the next
 * started service from the shadow application.
 */
package com.sybetro.loan.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sybetro.loan.cash.firebase.MyFirebaseInstanceIDService;
import com.sybetro.loan.cash.firebase.MyFirebaseMessagingService;
import com.sybetro.loan.cash.receiver.ActionReceiver;
import com.sybetro.loan.cash.receiver.BootBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class PushTest {
    /**
     * Filled in setUp after Device.setUp, and used to reach both the NotificationManager and the
     * queue of started services.
     */
    Application app;

    @Before
    public void setUp() {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * startCommand(0, 1) hands the message intent to the service's onStartCommand with flags 0 and
     * start id 1. The check passes when any posted notification, not only the latest, matches both
     * title and text exactly.
     */
    void assertShown(Intent message, String title, String text) {
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .anyMatch(shown -> title.equals(shown.extras.getString(Notification.EXTRA_TITLE))
                        && text.equals(shown.extras.getString(Notification.EXTRA_TEXT))));
    }

    /**
     * getNextStartedService removes the intent it returns, so each call checks the next start. If
     * no service was started it returns null, and the test fails with a NullPointerException.
     */
    void assertMessagingStarted() {
        assertEquals(MyFirebaseMessagingService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void messagesPostNotifications() {
        // With only a "message" extra, the title is expected to be "Loan Cash" and the text to be
        // the message.
        assertShown(new Intent().putExtra("message", "Reward ready"), "Loan Cash", "Reward ready");
        // With the gcm.notification keys, both the title and the body come from the extras.
        assertShown(new Intent().putExtra("gcm.notification.title", "New task")
                .putExtra("gcm.notification.body", "Install it"), "New task", "Install it");
    }

    @Test
    public void tokenAndReceivers() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        // The service is expected to log the value returned by FirebaseInstanceId.a().c() as the
        // first entry under the tag "tokenbas=".
        assertEquals(FirebaseInstanceId.a().c(), ShadowLog.getLogsForTag("tokenbas=").get(0).msg);
        new BootBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertMessagingStarted();
        // An intent with no action is used here, so the receiver is expected to start messaging
        // whatever action it receives.
        new ActionReceiver().onReceive(app, new Intent());
        assertMessagingStarted();
    }
}
