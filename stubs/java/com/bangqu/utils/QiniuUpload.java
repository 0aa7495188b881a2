// Stand-in for the bangqu library's QiniuUpload: form uploads through the Qiniu SDK to the host Inteface.QINIU_UP_HOST names.
package com.bangqu.utils;

import android.content.Context;

import com.bangqu.base.Inteface;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

public class QiniuUpload {
    public static void UploadImages(String path, String key, String token, Context context, UpCompletionHandler handler) {
        UploadFiles(path, key, token, context, handler);
    }

    /** Uploads the file under key; the handler is called on the main thread. */
    public static void UploadFiles(String path, String key, String token, Context context, UpCompletionHandler handler) {
        String host = Inteface.QINIU_UP_HOST;
        boolean https = host.startsWith("https://");
        host = host.replaceFirst("^https?://", "").replaceFirst("/+$", "");
        Configuration config = new Configuration.Builder()
                .zone(new FixedZone(new String[]{host})).useHttps(https).build();
        new UploadManager(config).put(path, key, token, handler, null);
    }

    /** The address an uploaded key is served at. */
    public static String getUrl(String key) {
        return (Inteface.QINIU_DOMAIN != null ? Inteface.QINIU_DOMAIN : Inteface.BASE_URL + "qiniu/file/") + key;
    }
}
