// Stand-in for the bangqu library's BangquApplication: keeps the screen size.
package com.bangqu.base.activity;

import android.util.DisplayMetrics;

import org.litepal.LitePalApplication;

public class BangquApplication extends LitePalApplication {
    public static int width, height;

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
    }
}
