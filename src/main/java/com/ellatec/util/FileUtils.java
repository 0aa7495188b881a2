/*
 * Small file helpers: an existence check and a PNG writer that creates missing parent folders and
 * reports success as a boolean instead of throwing.
 */
package com.ellatec.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /** Saves the bitmap as a PNG at path, creating its folder; true on success. */
    public static boolean writeFile(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        // A path with no parent gives null and skips folder creation; a folder that cannot be made
        // fails early.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
