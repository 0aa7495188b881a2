/*
 * Watches the downloads provider and reports percentage progress for a single DownloadManager id
 * to a DownListener. On each change it re-queries that id's row, closes the cursor, and calls
 * downprogress only once the total size is known. DownloadService creates one observer per
 * enqueued item and registers it on the whole downloads URI.
 */
package com.ellatec.service;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.ellatec.listener.DownListener;

public class DownloadObserver extends ContentObserver {
    private Handler mHandler;
    private Context mContext;
    private DownloadManager mDownloadManager;
    private DownloadManager.Query query;
    private Cursor cursor;
    private int progress;
    long downId;
    DownListener downListener;

    @SuppressLint("NewApi")
    public DownloadObserver(Handler handler, Context context, long downId, DownListener downListener) {
        super(handler);
        mHandler = handler;
        mContext = context;
        this.downId = downId;
        this.downListener = downListener;
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // The filter is built once, so each onChange reads only this download's row, even though
        // the observer is told about changes to any download.
        query = new DownloadManager.Query().setFilterById(downId);
    }

    @Override
    @SuppressLint("NewApi")
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        boolean downloading = true;
        if (downloading) {
            cursor = mDownloadManager.query(query);
            // A removed or cancelled download has no row left.
            if (!cursor.moveToFirst()) {
                cursor.close();
                return;
            }
            int bytes_downloaded = cursor.getInt(cursor
                    .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            int bytes_total = cursor.getInt(cursor
                    .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // total size is unknown (0 or -1) until the download has started
            if (bytes_total > 0) {
                // Integer division truncates. For example, 1,500 of 4,000 bytes gives 150000 /
                // 4000 = 37. The value is reported on every change, even when the percentage has
                // not moved.
                progress = bytes_downloaded * 100 / bytes_total;
                downListener.downprogress(downId, progress);
            }
            if (cursor.getInt(cursor
                    .getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
            }
        }
        cursor.close();
    }
}
