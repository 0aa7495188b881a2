// Stands in for the system DownloadManager's work (fetch, file, completion broadcast) that Robolectric's ShadowDownloadManager only records.
package com.ellatec.stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class Downloads {

    /** Fetches every pending request into its destination, marks it done and broadcasts the completion; repeats for
     * requests the receivers enqueue in turn. Returns how many succeeded. */
    public static int completeAll(Context ctx) {
        ShadowDownloadManager dm = shadowOf((DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE));
        int ok = 0;
        for (boolean more = true; more; ) {
            more = false;
            for (long id = 1, seen = 0; seen < dm.getRequestCount(); id++) {
                DownloadManager.Request r = dm.getRequest(id);
                if (r == null) continue;
                seen++;
                ShadowDownloadManager.ShadowRequest s = shadowOf(r);
                if (s.getStatus() == DownloadManager.STATUS_SUCCESSFUL || s.getStatus() == DownloadManager.STATUS_FAILED) continue;
                more = true;
                File f = s.getDestination() != null ? new File(s.getDestination().getPath()) : new File(ctx.getCacheDir(), "download-" + id);
                try (InputStream in = new URL(s.getUri().toString()).openStream()) {
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[8192];
                    for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                    f.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(f)) {
                        buf.writeTo(out);
                    }
                    s.setTotalSize(buf.size());
                    s.setBytesSoFar(buf.size());
                    s.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                    ok++;
                } catch (IOException e) {
                    s.setStatus(DownloadManager.STATUS_FAILED);
                }
                ctx.getContentResolver().notifyChange(ContentUris.withAppendedId(Uri.parse("content://downloads/my_downloads"), id), null);
                ctx.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id).setPackage(ctx.getPackageName()));
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ok;
    }

    /** A phone running an app that targets SDK 28 keeps legacy storage and makes any public folder; Robolectric's
     * ShadowRequest takes only the standard ones on SDK 29+. Tests list this shadow in their config. */
    @Implements(DownloadManager.Request.class)
    public static class LegacyRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject DownloadManager.Request request;

        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IllegalStateException("Unable to create directory: " + dir);
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }
}
