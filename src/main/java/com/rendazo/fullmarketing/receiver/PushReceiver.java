/*
 * Handles push broadcasts delivered by the JPush SDK. For custom messages it reads the JSON
 * extra's type field. A session-expired push matching the signed-in user's session clears the push
 * alias, then stops push and signs the user out. New-product and order pushes raise a system
 * notification unless the user's cached alert setting turns it off. Notification-received and
 * notification-opened broadcasts only parse their extra JSON, and each notification reopens
 * MainActivity with a flag extra.
 */
package com.rendazo.fullmarketing.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.rendazo.fullmarketing.R;
import com.rendazo.fullmarketing.common.cache.CacheManager;
import com.rendazo.fullmarketing.common.cache.UserCache;
import com.rendazo.fullmarketing.common.utils.LogUtil;
import com.rendazo.fullmarketing.ui.entity.MsgConstants;
import com.rendazo.fullmarketing.ui.main.MainActivity;
import com.rendazo.fullmarketing.user.CurrentUserManager;
import com.rendazo.fullmarketing.user.UserInfo;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = PushReceiver.class.getName();

    /**
     * Value of the extra's type field that signals the user's session was ended elsewhere.
     */
    private static final String PUSH_TYPE_SESSION_EXPIRED = "session_expired";

    private Context mContext;

    private UserCache mUserCache;

    private NotificationManager mNotifiManager;

    /**
     * The counter is static, so ids keep rising across receiver instances. Each notification gets
     * its own id and a matching PendingIntent request code, so new notifications are added rather
     * than replacing earlier ones.
     */
    private static int mNumber = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The user cache is re-read on every broadcast, while the notification manager and context
        // are kept from the first call on this instance.
        mUserCache = CacheManager.getUserCache();
        if (mNotifiManager == null) {
            mNotifiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (mContext == null) {
            mContext = context;
        }
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            String extraObjStr = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            UserInfo user = CurrentUserManager.getCurrentUser();
            if (user != null) {
                try {
                    new JSONObject(extraObjStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            String extraObjStr = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            try {
                new JSONObject(extraObjStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            LogUtil.debug(TAG, "received new message >>>>");
            LogUtil.debug(TAG, "message: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            String text = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            try {
                LogUtil.debug(TAG, "extra: " + extra);
                // Messages with no extra are only logged; a missing type or sessionId key makes
                // getString throw, which is caught below and logged.
                if (extra != null && !extra.equals("")) {
                    JSONObject dataObj = new JSONObject(extra);
                    String pushType = dataObj.getString("type");
                    if (pushType.equals(PUSH_TYPE_SESSION_EXPIRED)) {
                        UserInfo user = CurrentUserManager.getCurrentUser();
                        if (user != null) {
                            String userSessionId = user.getSession_id();
                            String pushSessionId = dataObj.getString("sessionId");
                            // Only a push carrying the current session id signs the user out, so a
                            // push naming any other session is ignored.
                            if (userSessionId.equals(pushSessionId)) {
                                System.out.println("user " + user.getUid() + " has been kicked out");
                                // The alias is cleared first; stopping push and clearing the
                                // current user happen only once the SDK reports back through the
                                // callback.
                                JPushInterface.setAlias(context, null, new TagAliasCallback() {
                                    @Override
                                    public void gotResult(int code, String alias, Set<String> tags) {
                                        JPushInterface.stopPush(mContext);
                                        CurrentUserManager.clearCurrentUser();
                                    }
                                });
                            }
                        }
                    } else if (pushType.equals(MsgConstants.NEW_PRODUCT)) {
                        if (getAlertState("mIsWarnNewProd")) {
                            // Post-increment means the first notification uses id 1, the next 2,
                            // and so on.
                            int notificationId = mNumber++;
                            mNotifiManager.notify(notificationId, buildNotification(text, notificationId));
                        }
                    } else if (pushType.equals(MsgConstants.NEW_ORDER) || pushType.equals(MsgConstants.ORDER_CANCELED)) {
                        if (getAlertState("mIsWarnNewSale")) {
                            int notificationId = mNumber++;
                            mNotifiManager.notify(notificationId, buildNotification(text, notificationId));
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.error(TAG, e);
            }
        }
    }

    /**
     * Reads a boolean on/off flag from the user cache under the given key; an unset key means
     * alerts are on.
     */
    private boolean getAlertState(String msgType) {
        Object cacheObj = mUserCache.getCache(msgType);
        if (cacheObj != null) {
            return (boolean) cacheObj;
        } else
            return true;
    }

    private Notification buildNotification(String text, int number) {
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();
        String ticker = "新消息";
        Notification noti = new Notification();
        noti.icon = icon;
        noti.when = when;
        noti.tickerText = ticker;
        noti.defaults |= Notification.DEFAULT_SOUND;
        noti.defaults |= Notification.DEFAULT_VIBRATE;
        // Sound and vibration use the system defaults, and tapping the notification dismisses it.
        noti.flags |= Notification.FLAG_AUTO_CANCEL;

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(mContext, MainActivity.class);
        intent.putExtra("notifimsg", true);
        // FLAG_UPDATE_CURRENT with a per-notification request code keeps each tap's intent
        // distinct and its extras current.
        PendingIntent pt = PendingIntent.getActivity(mContext, number, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        noti.setLatestEventInfo(mContext, ticker, text, pt);
        return noti;
    }
}
