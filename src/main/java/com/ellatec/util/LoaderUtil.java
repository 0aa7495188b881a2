package com.ellatec.util;

import android.widget.ImageView;

import com.ellatec.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/** Image loading through Universal Image Loader. */
public class LoaderUtil {

    public static void loadUrl(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, options(0));
    }

    /** round: corner radius in px; 100 gives the round avatars, which show the logo for a missing or broken photo. */
    public static void loadUrl(String url, ImageView imageView, int round) {
        ImageLoader.getInstance().displayImage(url, imageView, options(round));
    }

    public static void loadUrl(int drawable, ImageView imageView) {
        ImageLoader.getInstance().displayImage("drawable://" + drawable, imageView, options(0));
    }

    private static DisplayImageOptions options(int round) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
        if (round > 0) {
            builder.displayer(new RoundedBitmapDisplayer(round)).showImageForEmptyUri(R.drawable.logo).showImageOnFail(R.drawable.logo);
        }
        return builder.build();
    }
}
