// Stand-in for the bangqu library's LogUtils.
package com.bangqu.utils;

import android.util.Log;

public class LogUtils {
    /** Called with String and int messages. */
    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
