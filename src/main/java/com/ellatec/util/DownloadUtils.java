/*
 * Downloads a file through the system DownloadManager and, when that download completes, opens the
 * package installer on it. init must run first, since downloadFile uses the application context
 * and manager it stores. Each downloadFile call enqueues one request and registers one completion
 * receiver, which unregisters itself once it handles its download.
 */
package com.ellatec.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.io.File;

/** Downloads the new APK with DownloadManager into sdPath, then opens the installer. */
public class DownloadUtils {
    private static final String APK = "application/vnd.android.package-archive";
    private Context context;
    private DownloadManager manager;
    private long downloadId = -1;

    public void init(Context context) {
        this.context = context.getApplicationContext();
        manager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void downloadFile(String url, String fileName) {
        // sdPath is external storage plus yunerji/, the same place
        // setDestinationInExternalPublicDir puts the file, so this File points at the download;
        // deleting first removes an older copy of that name.
        final File file = new File(Constants.sdPath + fileName);
        file.delete();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationInExternalPublicDir("yunerji", fileName);
        request.setTitle(fileName);
        request.setMimeType(APK);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadId = manager.enqueue(request);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                context.unregisterReceiver(this);
                Uri uri = manager.getUriForDownloadedFile(downloadId);
                // If DownloadManager gives no URI, a plain file URI is used when the file exists;
                // with neither, no installer is opened.
                if (uri == null && file.exists()) {
                    uri = Uri.fromFile(file);
                }
                if (uri == null) {
                    return;
                }
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(uri, APK);
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(install);
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
}
