// Stand-in for the Umeng update-check SDK: there is no update service here, so the newest version
// it knows is read from the SharedPreferences "umeng_update" (int "version_code", String "version",
// String "update_log"); nothing stored means it knows none. The check compares it with the
// installed versionCode and reports on the main thread.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static final int STATUS_YES = 0;
    private static final int STATUS_NO = 1;
    private static final int STATUS_NONE_WIFI = 2;

    /** The only UI style this stand-in has: a dialog. */
    private static final int STYLE_DIALOG = 0;

    private static boolean sUpdateOnlyWifi = true;
    private static int sUpdateUIStyle = STYLE_DIALOG;
    private static boolean sUpdateAutoPopup = true;
    private static UmengUpdateListener sUpdateListener;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        sUpdateOnlyWifi = onlyWifi;
    }

    public static void setUpdateUIStyle(int style) {
        sUpdateUIStyle = style;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        sUpdateAutoPopup = autoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sUpdateListener = listener;
    }

    /** Checks unless only Wi-Fi is allowed and the device is not on Wi-Fi. */
    public static void update(Context context) {
        if (sUpdateOnlyWifi && !isWifi(context)) {
            report(context, STATUS_NONE_WIFI, null);
        } else {
            forceUpdate(context);
        }
    }

    /** Checks now, over any connection. */
    public static void forceUpdate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("umeng_update", Context.MODE_PRIVATE);
        int installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (prefs.getInt("version_code", 0) > installed) {
            report(context, STATUS_YES,
                    new UpdateResponse(prefs.getString("version", ""), prefs.getString("update_log", "")));
        } else {
            report(context, STATUS_NO, null);
        }
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("最新版本：" + response.version + "\n\n更新内容：\n" + response.updateLog)
                .setNegativeButton("以后再说", null)
                .show();
    }

    private static void report(final Context context, final int status, final UpdateResponse response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sUpdateListener != null) {
                    sUpdateListener.onUpdateReturned(status, response);
                }
                if (sUpdateAutoPopup && status == STATUS_YES && sUpdateUIStyle == STYLE_DIALOG) {
                    showUpdateDialog(context, response);
                }
            }
        });
    }

    private static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
