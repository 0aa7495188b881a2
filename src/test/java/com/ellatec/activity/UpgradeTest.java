/*
 * Robolectric tests of the upgrade prompt that MainActivity shows at launch. Each test starts the
 * activity, waits for the dialog and checks its message, then presses one of its two buttons.
 * Confirming must close the dialog and queue exactly one DownloadManager request. Once that
 * download completes, the app must start an ACTION_VIEW intent of the APK MIME type whose URI
 * leads back to the request's file. Cancelling must close the dialog with no request queued.
 */
package com.ellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.ellatec.Env;
import com.ellatec.R;
import com.ellatec.stub.host.Downloads;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** S3: the upgrade check at start (app-upgrade/check.json through the EasyAPI setting) and its dialog. */
public class UpgradeTest extends Env {

    /**
     * Shared setup for both tests: sets up MainActivity and waits until the latest dialog exists
     * and is showing. Checking tvContent makes sure the tests act on the upgrade dialog and not on
     * some other dialog.
     */
    private Dialog startAndWaitForDialog() {
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the upgrade dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("发现最新版本,是否更新?", ((TextView) d.findViewById(R.id.tvContent)).getText().toString());
        return d;
    }

    /**
     * The application's DownloadManager; its Robolectric shadow records each enqueued request.
     */
    private static DownloadManager downloads() {
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Test
    public void updateDownloadsTheApkAndOpensTheInstaller() throws Exception {
        Dialog d = startAndWaitForDialog();
        d.findViewById(R.id.btnSure).performClick();
        assertFalse(d.isShowing());
        assertEquals(1, shadowOf(downloads()).getRequestCount());
        Application app = RuntimeEnvironment.getApplication();
        // completeAll is expected to finish exactly the one queued request, returning the count 1.
        assertEquals(1, Downloads.completeAll(app));
        Intent install = null;
        // Drains every activity started so far and keeps the last ACTION_VIEW one, so other
        // intents from launch cannot hide the installer.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) install = i;
        }
        assertTrue("no installer started", install != null);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the downloads provider's URI of the finished download, whose file holds the stand-in's APK
        assertEquals("downloads", install.getData().getAuthority());
        // The URI's last path segment is the download id, which finds the recorded request and
        // through it the destination file.
        DownloadManager.Request r = shadowOf(downloads()).getRequest(Long.parseLong(install.getData().getLastPathSegment()));
        byte[] apk = Files.readAllBytes(new File(shadowOf(r).getDestination().getPath()).toPath());
        // An APK is a zip archive, so its first two bytes read as "PK"; ISO-8859-1 maps each byte
        // to one char.
        assertEquals("PK", new String(apk, 0, 2, "ISO-8859-1"));
    }

    @Test
    public void cancelLeavesIt() {
        Dialog d = startAndWaitForDialog();
        d.findViewById(R.id.btnCancle).performClick();
        assertFalse(d.isShowing());
        // A count of zero shows that cancel started no download.
        assertEquals(0, shadowOf(downloads()).getRequestCount());
    }
}
