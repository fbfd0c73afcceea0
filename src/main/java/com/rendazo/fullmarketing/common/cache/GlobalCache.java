/*
 * Supplies a shared cache location that is the same for every user, built as the app files
 * directory followed by cache and global, for example filesDir/cache/global.
 */
package com.rendazo.fullmarketing.common.cache;

import com.rendazo.fullmarketing.application.GlobalVars;

import java.io.File;

public class GlobalCache extends BaseCache {
    @Override
    protected String getTAG() {
        return "GlobalCache";
    }

    @Override
    protected String getCacheDir() {
        return new StringBuilder()
                .append(GlobalVars.getAppFilesDir())
                .append(File.separator)
                .append("cache")
                .append(File.separator)
                .append("global")
                .toString();
    }
}
