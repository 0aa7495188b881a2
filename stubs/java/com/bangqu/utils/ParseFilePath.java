// Stand-in for the bangqu library's ParseFilePath.
package com.bangqu.utils;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class ParseFilePath {
    /** A picked image as a MediaStore Uri the crop screen accepts: document Uris of the media provider are turned into one. */
    public static Uri getUri(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            String[] id = DocumentsContract.getDocumentId(uri).split(":");
            if (id.length == 2 && id[1].matches("\\d+")) {
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id[1]));
            }
        }
        return uri;
    }
}
