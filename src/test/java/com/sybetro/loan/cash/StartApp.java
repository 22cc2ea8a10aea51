/*
 * Each step runs the looper and waits, then peeks at the intent the current screen started. A
 * PermissionActivity start is answered with a grant, and any other start is followed, with that
 * activity becoming the current screen. The loop ends when nothing with a component is pending, or
 * after ten steps. Finally it prints the current screen's visible view tree, the latest dialog if
 * it is still showing, and the latest toast.
 */
package com.sybetro.loan.cash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The start (not a test): launches SplashActivity as a device does, with the stand-in server running,
 * allows the permissions the app asks for, follows the app to the screen it reaches and prints it.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Device.setUp();
        // setup takes the activity through its lifecycle until it is resumed and visible.
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("== Launched " + screen.getClass().getSimpleName());
        // The ten-step cap stops the loop when screens keep starting one another.
        for (int step = 0; step < 10; step++) {
            settle();
            Intent next = shadowOf(screen).peekNextStartedActivity();
            // An intent with no component cannot be mapped to an activity class, so it ends the
            // walk just as no intent does.
            if (next == null || next.getComponent() == null) {
                break;
            }
            if (next.getComponent().getClassName().equals(PermissionActivity.class.getName())) {
                System.out.println("== The app asks for permissions: the user allows them");
                Device.answerPermissions(screen, true);
            } else {
                // asSubclass throws ClassCastException if the named class is not an Activity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Device.follow(screen, type);
                System.out.println("== Opened " + type.getSimpleName());
            }
        }
        System.out.println("== Screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog:");
            if (dialog instanceof AlertDialog) {
                // The title and message are read from the shadow rather than from the dialog's
                // views.
                System.out.println("  " + shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage());
            }
            print(dialog.getWindow().getDecorView(), "  ");
        }
        // This is the text of the latest toast shown during the run, even if that toast has since
        // been hidden.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Lets the app's delayed messages run and the server's answers arrive. */
    private static void settle() throws InterruptedException {
        // 600 ms of looper time lets delayed messages run. Then 20 rounds of a 50 ms real sleep
        // plus an idle, about one second, let answers from other threads be posted and handled.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void print(View view, String indent) {
        // Views that are not VISIBLE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A WebView is described by its shadow's fields, and its children are never walked.
        if (view instanceof WebView) {
            PostingWebView web = Shadow.extract(view);
            System.out.println(indent + "WebView " + web.getLastLoadedUrl());
            System.out.println(indent + "  POST " + web.postData);
            System.out.println(indent + "  page " + web.page);
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + view.getClass().getSimpleName() + " (" + view.getContentDescription() + ")");
        }
        // Children get the same indent as their parent, so the output is a flat depth-first list.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
