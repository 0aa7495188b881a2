/*
 * Started service that downloads a list of MusicBean items one at a time through the system
 * DownloadManager. onStartCommand takes the list from the "downList" extra, resets position,
 * registers a completion receiver and starts item 0. Each completion broadcast reports to the
 * static listener, then starts the next item or stops the service. setDownListener supplies the
 * listener and the handler that later observers are built with, so callbacks only arrive if it was
 * called before the service starts.
 */
package com.ellatec.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.bangqu.utils.StringUtil;
import com.bangqu.utils.update.util.FileUtil;
import com.ellatec.bean.prescription.MusicBean;
import com.ellatec.listener.DownListener;
import com.ellatec.util.Constants;
import com.ellatec.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service {
    List<MusicBean> downList = new ArrayList<>();
    private long enqueue;
    private DownloadManager dm;
    private BroadcastReceiver receiver;
    /**
     * Static and set only through setDownListener, so it outlives any one service instance and is
     * shared by all of them.
     */
    private static DownListener listener;
    int position = 0;
    DownloadObserver downloadObserver;
    private static Handler mhandler;
    int id;
    String path;

    public static void setDownListener(Handler handler, DownListener downlistener) {
        listener = downlistener;
        mhandler = handler;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        downList = (List<MusicBean>) intent.getSerializableExtra("downList");
        position = 0;
        // The old receiver is dropped before the new one is registered, so a restart never leaves
        // two receivers that would each advance position.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any ACTION_DOWNLOAD_COMPLETE broadcast counts as the current item finishing,
                // because the download id in the extras is not read.
                if (listener != null) {
                    listener.sendDownStatus(position, enqueue, path);
                    Log.e("Down", "------");
                }
                // For example, with 3 items, completions at positions 0 and 1 move on to 1 and 2,
                // and the completion at position 2 stops the service.
                if (position < downList.size() - 1) {
                    position++;
                    startDownload();
                } else {
                    stopSelf();
                    stopSelf();
                }
            }
        };
        // 注册广播监听系统的下载完成事件。
        registerReceiver(receiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        startDownload();
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        if (downloadObserver != null) {
            getContentResolver().unregisterContentObserver(downloadObserver);
        }
        super.onDestroy();
    }

    private void startDownload() {
        if (downList == null || downList.size() < 1) {
            return;
        }
        String suffix = "";
        String name = downList.get(position).getMusicName();
        String address = downList.get(position).getUrl();
        if (!StringUtil.isBlank(address)) {
            if (address.lastIndexOf(".") > -1 && address.lastIndexOf(".") > address.lastIndexOf("/")) {
                suffix = address.substring(address.lastIndexOf("."));
            } else {
                suffix = "";
            }
        }
        // Saved where the readers look for it: sdPath + name + ".mp3", whatever the URL's suffix.
        path = Constants.sdPath + name + ".mp3";
        id = downList.get(position).getMusicId();
        Log.e("DownloadService", FileUtil.isFileExist(Constants.sdPath + name + suffix) + "--" + Constants.sdPath + name + suffix);
        // An existing file is reported with the last enqueue id, as a completion is: no download
        // starts, the next item does or the service stops.
        if (FileUtils.isFileExist(path)) {
            receiver.onReceive(this, null);
            return;
        }
        dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(address));
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        request.setDestinationUri(uri);
        request.setTitle(name);// 设置通知的标题
        request.setDescription("下载中..."); // 设置通知的描述
        request.setShowRunningNotification(true);
        request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        enqueue = dm.enqueue(request);
        if (listener != null) {
            listener.startDown(position, enqueue);
        }
        // Only the newest observer stays registered, so progress reports always concern the
        // current item's download id.
        if (downloadObserver != null) {
            getContentResolver().unregisterContentObserver(downloadObserver);
        }
        downloadObserver = new DownloadObserver(mhandler, this, enqueue, listener);

        // With notifyForDescendants set to true, a change to any download row triggers onChange.
        // The observer then narrows the check to its own id.
        getContentResolver().registerContentObserver(Uri.parse("content://downloads/"),
                true, downloadObserver);
    }
}
