package com.rendazo.fullmarketing.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtil {
    private static final String TAG = "ImageUtil";

    /**
     * Writes the picture at src to dest as a JPEG of the given quality (0-100).
     *
     * @return dest, or null when src cannot be decoded or dest cannot be written
     */
    public static String compressImage(String src, String dest, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            LogUtil.error(TAG, "cannot decode " + src);
            return null;
        }
        try (OutputStream out = new FileOutputStream(dest)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            return dest;
        } catch (IOException e) {
            LogUtil.error(TAG, e);
            return null;
        } finally {
            bitmap.recycle();
        }
    }
}
