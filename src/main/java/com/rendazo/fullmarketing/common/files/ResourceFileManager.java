package com.rendazo.fullmarketing.common.files;

import com.rendazo.fullmarketing.application.GlobalVars;

import java.io.File;

/**
 * Folders of the app's files, all under GlobalVars.getAppFilesDir(). Each folder exists once
 * returned.
 */
public class ResourceFileManager {
    /**
     * E.g. <filesDir>/database, holding one database file per user.
     */
    public static String getPublicDatabaseDir() {
        return makeDir(GlobalVars.getAppFilesDir() + File.separator + "database");
    }

    /**
     * E.g. <filesDir>/images/<uid>, holding the user's picked and compressed pictures.
     */
    public static String getUserImageDir(String uid) {
        return makeDir(GlobalVars.getAppFilesDir() + File.separator + "images" + File.separator + uid);
    }

    private static String makeDir(String path) {
        File dir = new File(path);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
