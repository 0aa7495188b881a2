// Stand-in for the bangqu library's update FileUtil.
package com.bangqu.utils.update.util;

import java.io.File;

public class FileUtil {
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }
}
