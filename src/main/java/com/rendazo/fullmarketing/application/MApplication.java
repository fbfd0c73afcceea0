/*
 * Sets up process-wide state when the application starts and exposes two system services through
 * static getters. onCreate installs a crash handler first, caches the telephony and activity
 * managers, then initializes global variables, image loading, other app setup and the database
 * before configuring JPush. Push delivery depends on whether a current user exists at startup: it
 * is resumed for a signed-in user, otherwise the alias is set and push is stopped.
 */
package com.rendazo.fullmarketing.application;

import android.app.ActivityManager;
import android.app.Application;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.rendazo.fullmarketing.common.utils.ImageLoadUtil;
import com.rendazo.fullmarketing.common.utils.LogUtil;
import com.rendazo.fullmarketing.db.DBHelper;
import com.rendazo.fullmarketing.user.CurrentUserManager;

import java.util.Set;

import org.apache.commons.lang.exception.ExceptionUtils;

public class MApplication extends Application {
    private static TelephonyManager sTelephonyManager;
    private static ActivityManager sActivityManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Installed before the remaining setup so exceptions thrown during it are also logged.
        Thread.setDefaultUncaughtExceptionHandler(new UEHandler());
        sTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        sActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        GlobalVars.init(getApplicationContext());
        ImageLoadUtil.initialize(this);
        ApplicationInitializer.doInitialize();
        DBHelper.openDbInstance();

        // JPush
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        if (CurrentUserManager.getCurrentUser() != null) {
            JPushInterface.resumePush(this);
        } else {
            // The callback stops push whatever result code it receives.
            JPushInterface.setAlias(this, null, new TagAliasCallback() {
                @Override
                public void gotResult(int code, String alias, Set<String> tags) {
                    JPushInterface.stopPush(getApplicationContext());
                }
            });
        }
    }

    private class UEHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // The full stack trace is logged before the process ends, so the crash cause is kept.
            LogUtil.error("UncaughtException", ExceptionUtils.getFullStackTrace(ex));
            // Exits with status 0 even though the process is ending because of an uncaught
            // exception.
            System.exit(0);
        }
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static TelephonyManager getTelephonyManager() {
        return sTelephonyManager;
    }

    public static ActivityManager getActivityManager() {
        return sActivityManager;
    }
}
