/*
 * Drives MainActivity and UpdateActivity against StubServer. Progress is tracked by counting
 * recorded requests per path, and Device.await polls until a condition holds while server answers
 * arrive off the main thread. ShadowLooper then runs the messages those answers post.
 * assertInstalls is shared by the two download tests and checks the install intent, the downloaded
 * bytes and the closed progress dialog.
 */
package com.sybetro.loan.cash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.sybetro.loan.cash.api.Api;
import com.sybetro.loan.cash.update.UpdateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The login check, the version check and the update download, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class ServerChecksTest {
    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void loginCheckPassesARegisteredUserAndRepostsAnUnknownOne() {
        // The count is taken before the looper runs, so any addUser post caused by the login check
        // shows up as an increase.
        MainActivity main = Device.openMain();
        long posts = count("/u/addUser.html");
        // Advances the main looper ten seconds so delayed messages run, then waits for the
        // "checkheart" log line.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Device.await(() -> !ShadowLog.getLogsForTag("checkheart").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("checkheart").get(0).msg.contains("\"OK\""));
        ShadowLooper.idleMainLooper();
        // A registered user must not lead to another addUser post.
        assertEquals(posts, count("/u/addUser.html"));

        // For the unknown user "nobody", exactly one more addUser post is expected.
        Api.checkLogin("nobody", Device.ANDROID_ID, Device.IMEI, "1700000000", main.handler);
        Device.await(() -> count("/u/addUser.html") == posts + 1);
    }

    @Test
    public void newerVersionDownloadsAndInstallsTheUpdate() throws Exception {
        Activity main = Device.openMain();
        // The version check answers off the main thread, so the test polls for the dialog instead
        // of asserting at once.
        Device.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 1.5: faster loading and bug fixes.", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertInstalls(main);
    }

    @Test
    public void cancelledDownloadReleasesTheWakeLock() {
        // A no-op executor means the download task never runs. The progress dialog and the wake
        // lock therefore stay in place, which lets the test cancel in the middle of a download.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        Device.openMain();
        Device.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Cancelling the progress dialog must release the wake lock taken when the download
        // started.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void sameVersionOffersNothing() throws Exception {
        Path versions = Files.createTempFile("versions", ".properties");
        // The test expects versionCode 5 and versionName 1.4 to count as no newer version.
        Files.writeString(versions, "versionCode=5\nversionName=1.4\n");
        System.setProperty("stub.versions", versions.toString());
        try {
            // Only checks after this baseline count, so earlier tests' requests to "/a/b" are
            // ignored.
            long checks = count("/a/b");
            Device.openMain();
            Device.await(() -> count("/a/b") > checks);
            // Gives the answer time to reach the app before the looper runs. Without this wait,
            // the null check could pass before a dialog had any chance to show.
            Thread.sleep(500);
            ShadowLooper.idleMainLooper();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            // The property is cleared in finally, so later tests get the default versions even
            // when an assertion fails.
            System.clearProperty("stub.versions");
        }
    }

    @Test
    public void updateActivityDownloadsOnYesAndClosesOnNo() throws Exception {
        // After setup the dialog is expected to be showing already, with no await.
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertInstalls(update);

        // A second activity is built so the latest dialog is its own, not the first one's.
        update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(update.isFinishing());
    }

    /**
     * peekNextStartedActivity leaves the intent in place while waiting, and getNextStartedActivity
     * then takes it. The check expects the APK MIME type, a FileProvider URI for "channelWe" on
     * external storage, the same bytes as stubs/server/app-update.apk, and a closed dialog.
     */
    private static void assertInstalls(Activity activity) throws Exception {
        Device.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.sybetro.loan.cash.fileProvider/external/channelWe", install.getData().toString());
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/server/app-update.apk")),
                Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "channelWe").toPath()));
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    /**
     * Counts every recorded request whose path matches exactly. Tests compare a count taken before
     * an action with one taken after, never an absolute value.
     */
    private static long count(String path) {
        return StubServer.requests().stream().filter(r -> r.path.equals(path)).count();
    }
}
