/*
 * Copies a bundled asset to a file, and needs GlobalVars.init to have run first.
 */
package com.rendazo.fullmarketing.common.utils;

import com.rendazo.fullmarketing.application.GlobalVars;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Copies a file of the app's assets to destPath, creating its folder.
     */
    public static void copyFileFromAssets(String assetPath, String destPath) {
        File dest = new File(destPath);
        // The destination folder must exist before FileOutputStream can create the file.
        dest.getParentFile().mkdirs();
        try (InputStream in = GlobalVars.getContext().getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // Failures are only logged, so the caller gets no signal, and a partly written file
            // can remain.
            LogUtil.error(TAG, e);
        }
    }
}
