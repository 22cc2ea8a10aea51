package com.sybetro.loan.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What a device gives the app and Robolectric lacks, and the user's taps; for the tests and the start. */
public class Device {
    /**
     * Fixed ids let tests compare what the app sends with known values.
     */
    public static final String ANDROID_ID = "9774d56d682e549c";
    public static final String IMEI = "356938035643809";
    /** A device's external storage stays where it is from test to test, as FileProvider's roots do. */
    private static Path sdCard;

    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The app reads its own signing certificate, which Robolectric's package info leaves
        // empty.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("308201dd30820146020101")};
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        try {
            sdCard = sdCard != null ? sdCard : Files.createTempDirectory("sdcard");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The directory alone is not enough: storage must also report as mounted, or the app finds
        // none.
        ShadowEnvironment.setExternalStorageDirectory(sdCard);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        StubServer.start();
        // Static fields survive from one test to the next, so both are set back to 0 here.
        MainActivity.resumed = 0;
        MainActivity.skipRefresh = 0;
    }

    /** A returning guest, who allowed every permission the app asks for, opens the offer wall. */
    public static MainActivity openMain() {
        Application app = RuntimeEnvironment.getApplication();
        // A stored guest whose user id is the fixed Android id, so the page request carries known
        // values.
        app.getSharedPreferences("UserInfo", 0).edit().putString("usertype", "guest")
                .putString("userid", ANDROID_ID).putString("guideFirst", "0").commit();
        // Granting before the activity is built means it asks for nothing and opens no permission
        // screen.
        shadowOf(app).grantPermissions(Permission.PHONE);
        shadowOf(app).grantPermissions(Permission.LOCATION);
        shadowOf(app).grantPermissions(Permission.STORAGE);
        // setup takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The user taps Allow (or Deny) on the permission screen that the activity opened last. */
    public static void answerPermissions(Activity asking, boolean allow) {
        // The library's screen first checks for a rationale, then opens itself again to ask.
        PermissionActivity screen = follow(asking, PermissionActivity.class);
        ShadowActivity.PermissionsRequest request;
        // The first PermissionActivity may only check for a rationale and then start another.
        // Follow the starts until one has actually requested.
        while ((request = shadowOf(screen).getLastRequestedPermission()) == null) {
            screen = follow(asking, PermissionActivity.class);
        }
        String[] asked = request.requestedPermissions;
        // Results start at 0, which is PERMISSION_GRANTED. Granting in the shadow app as well
        // makes later permission checks agree.
        int[] results = new int[asked.length];
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        screen.onRequestPermissionsResult(request.requestCode, asked, results);
    }

    /** Builds and shows the activity that the given one started last, which must be of the given type. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // With no start, intent is null and this throws. A start of another activity fails on the
        // class name.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, while the HTTP client's threads get their answers. */
    public static void await(BooleanSupplier condition) {
        // Gives up after 10 s and polls every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the posted callbacks, such as HTTP answers handed to the main thread, before
            // each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Asserted only after the check, so a condition met in the last round still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
