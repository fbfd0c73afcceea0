package com.rendazo.fullmarketing.application;

import com.rendazo.fullmarketing.common.files.ResourceFileManager;

/**
 * App-wide set-up, run once by MApplication after GlobalVars.init.
 */
public class ApplicationInitializer {
    public static void doInitialize() {
        // Creates the shared folders, e.g. the one holding the users' databases.
        ResourceFileManager.getPublicDatabaseDir();
        // Loads the stored server choice into GlobalVars.useTestServer.
        GlobalVars.getUseTestServer();
    }
}
