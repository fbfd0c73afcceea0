// Stand-in for the JPush push client SDK: keeps whether push is on and the alias in the
// SharedPreferences "jpush" (keys "stopped", "alias"). There is no push service here: a push reaches
// the app as a broadcast with one of the ACTION_* actions below and the EXTRA_* extras.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    /** The text of a custom message. */
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    /** The JSON text of the extras sent with a message or notification. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush";
    private static final String KEY_STOPPED = "stopped";
    private static final String KEY_ALIAS = "alias";

    private static boolean sDebugMode;

    /** With debug mode on, every call is logged. */
    public static void setDebugMode(boolean debug) {
        sDebugMode = debug;
    }

    /** Logs (in debug mode) the state kept from the last run. */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        log("init: push " + (prefs.getBoolean(KEY_STOPPED, false) ? "stopped" : "on")
                + ", alias " + prefs.getString(KEY_ALIAS, null));
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
        log("resumePush");
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
        log("stopPush");
    }

    /** Keeps the alias (null removes it) and answers the callback on the main thread. */
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (alias == null) {
            editor.remove(KEY_ALIAS);
        } else {
            editor.putString(KEY_ALIAS, alias);
        }
        editor.apply();
        log("setAlias: " + alias);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, null);
            }
        });
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void log(String msg) {
        if (sDebugMode) {
            Log.d(TAG, msg);
        }
    }
}
