/*
 * Stand-in for the share SDK (com.umeng.socialize): a picture to share, with the title and the
 * link shared along with it.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UMImage {

    private final Context mContext;
    private final Bitmap mBitmap;
    private String mTitle;
    private String mTargetUrl;

    public UMImage(Context context, Bitmap bitmap) {
        mContext = context;
        mBitmap = bitmap;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTargetUrl() {
        return mTargetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
    }

    /**
     * Writes the picture into the app's external cache folder, which the receiving app can read.
     *
     * @return the file's uri, or null when there is no picture or no place to write it
     */
    public Uri toFileUri() {
        File dir = mContext.getExternalCacheDir();
        if (mBitmap == null || dir == null) {
            return null;
        }
        File file = new File(dir, "share_image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return Uri.fromFile(file);
    }
}
