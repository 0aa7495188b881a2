// Stand-in for the bangqu library's AppUtils.
package com.bangqu.utils;

import android.app.Activity;
import android.view.WindowManager;

public class AppUtils {
    /** Dims the window behind a popup (1 = not dimmed). */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
