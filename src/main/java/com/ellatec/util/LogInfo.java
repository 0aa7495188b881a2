/*
 * Logs any object at error level under one tag, passing throwables so their stack trace is
 * printed.
 */
package com.ellatec.util;

import android.util.Log;

public class LogInfo {
    private static final String TAG = "LogInfo";

    public static void error(Object info) {
        if (info instanceof Throwable) {
            Log.e(TAG, "", (Throwable) info);
        } else {
            Log.e(TAG, String.valueOf(info));
        }
    }
}
