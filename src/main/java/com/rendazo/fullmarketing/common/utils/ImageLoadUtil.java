/*
 * Wraps the shared Universal Image Loader: initialize must run once before displayImage, which
 * loads asynchronously.
 */
package com.rendazo.fullmarketing.common.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Loads pictures from the app server into ImageViews, kept in memory and on disk.
 */
public class ImageLoadUtil {
    public static void initialize(Context context) {
        // Every display that passes no options of its own caches the picture both in memory and on
        // disk, so a repeated picture skips the network.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static void displayImage(String url, ImageView imageView) {
        // Returns at once, and the picture appears when it has loaded.
        ImageLoader.getInstance().displayImage(url, imageView);
    }
}
