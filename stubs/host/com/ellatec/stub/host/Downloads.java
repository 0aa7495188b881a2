// Stands in for the system DownloadManager's work (fetch, file, completion broadcast) that Robolectric's ShadowDownloadManager only records.
package com.ellatec.stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class Downloads {

    /** Fetches every pending request into its destination, marks it done and broadcasts the completion; repeats for
     * requests the receivers enqueue in turn. Returns how many succeeded. */
    public static int completeAll(Context ctx) {
        int ok = 0;
        for (boolean more = true; more; ) {
            more = false;
            Map<Long, DownloadManager.Request> queue = ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "requestMap");
            for (Map.Entry<Long, DownloadManager.Request> e : new TreeMap<>(queue).entrySet()) {
                long id = e.getKey();
                ShadowDownloadManager.ShadowRequest s = shadowOf(e.getValue());
                if (s.getStatus() == DownloadManager.STATUS_SUCCESSFUL || s.getStatus() == DownloadManager.STATUS_FAILED) continue;
                more = true;
                File f = s.getDestination() != null ? new File(s.getDestination().getPath()) : new File(ctx.getCacheDir(), "download-" + id);
                // DownloadManager fetches in the background and reports bytes as they arrive; here
                // the whole body is read in one blocking call and the sizes are set only once it
                // is complete.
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
                } catch (IOException x) {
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

    /** The system's download cursor answers every column with getInt/getLong/getString; Robolectric's gives only the
     * status to getInt, so DownloadObserver would never see bytes and total. Tests list this shadow in their config. */
    @Implements(DownloadManager.class)
    public static class Manager extends ShadowDownloadManager {
        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            long[] ids = ((ShadowDownloadManager.ShadowQuery) Shadow.extract(query)).getIds();
            MatrixCursor c = new MatrixCursor(new String[]{DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                    DownloadManager.COLUMN_REASON, DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
                    DownloadManager.COLUMN_URI, DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_LOCAL_FILENAME,
                    DownloadManager.COLUMN_TITLE, DownloadManager.COLUMN_DESCRIPTION});
            Map<Long, DownloadManager.Request> queue = ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "requestMap");
            for (Map.Entry<Long, DownloadManager.Request> e : new TreeMap<>(queue).entrySet()) {
                // Only the query's ids are applied; DownloadManager would also honour a status
                // filter set with setFilterByStatus.
                if (ids != null && Arrays.stream(ids).noneMatch(i -> i == e.getKey())) continue;
                ShadowDownloadManager.ShadowRequest s = shadowOf(e.getValue());
                Uri to = s.getDestination();
                // COLUMN_REASON is fixed at 0 in this stub, whereas DownloadManager reports a
                // reason code for failed and paused downloads.
                c.addRow(new Object[]{e.getKey(), s.getStatus(), 0, s.getTotalSize(), s.getBytesSoFar(), s.getUri(),
                        to, to == null ? null : to.getPath(), s.getTitle(), s.getDescription()});
            }
            return c;
        }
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
