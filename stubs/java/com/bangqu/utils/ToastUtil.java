// Stand-in for the bangqu library's ToastUtil.
package com.bangqu.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showInt(Context context, String msg) {
        showShort(context, msg);
    }
}
