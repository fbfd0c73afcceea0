package com.rendazo.fullmarketing.application;

import android.content.Context;

import com.rendazo.fullmarketing.R;
import com.rendazo.fullmarketing.common.cache.CacheManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * App-wide values: the application context, the files folder and the server settings.
 */
public class GlobalVars {
    private static final String CACHE_KEY_USE_TEST_SERVER = "useTestServer";

    /**
     * Mirrors the stored server choice; refreshed by getUseTestServer().
     */
    public static boolean useTestServer = false;

    /**
     * When true, product pictures come from the demo files in the assets instead of the server.
     */
    public static boolean useSimulateData = false;

    private static Context sContext;

    private static Properties sConfig;

    public static void init(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getAppFilesDir() {
        return sContext.getFilesDir().getAbsolutePath();
    }

    /**
     * Reads the choice stored in the GlobalCache (false when none) and keeps it in useTestServer.
     */
    public static boolean getUseTestServer() {
        Object saved = CacheManager.getGlobalCache().getCache(CACHE_KEY_USE_TEST_SERVER);
        useTestServer = saved != null && (Boolean) saved;
        return useTestServer;
    }

    /**
     * The test or the production server of res/raw/config, without a trailing slash.
     */
    public static String getAppServerUrl() {
        return getConfig().getProperty(getUseTestServer() ? "test_server" : "production_server");
    }

    private static synchronized Properties getConfig() {
        if (sConfig == null) {
            Properties config = new Properties();
            try (InputStream in = sContext.getResources().openRawResource(R.raw.config)) {
                config.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("res/raw/config cannot be read", e);
            }
            sConfig = config;
        }
        return sConfig;
    }
}
