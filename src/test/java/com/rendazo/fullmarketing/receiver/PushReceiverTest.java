/*
 * Drives PushReceiver by sending JPush message broadcasts through the Robolectric application and
 * checks what follows: sign-out, posted notifications and the screen a notification opens. Each
 * test signs the seed agent in first, since the session check and the per-user notification
 * switches both act on the current user. The push helper runs the main looper after each
 * broadcast, so the assertions that follow see the receiver's work already done.
 */
package com.rendazo.fullmarketing.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.rendazo.fullmarketing.AppTestSupport;
import com.rendazo.fullmarketing.R;
import com.rendazo.fullmarketing.common.cache.CacheManager;
import com.rendazo.fullmarketing.ui.common.widget.pullrefresh.PullToRefreshListView;
import com.rendazo.fullmarketing.ui.main.MainActivity;
import com.rendazo.fullmarketing.ui.main.fragment.MessageFragment;
import com.rendazo.fullmarketing.user.CurrentUserManager;
import com.rendazo.fullmarketing.user.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Pushes reaching PushReceiver as broadcasts. */
public class PushReceiverTest extends AppTestSupport {

    /**
     * Builds the broadcast the receiver listens for: the received-message action, the app's
     * package as category, the push text and its JSON extra, whose type field each test varies.
     */
    private static void push(String text, String extra) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, text).putExtra(JPushInterface.EXTRA_EXTRA, extra));
        // Delivery is posted to the main looper; idling it runs the receiver before push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads every notification the shadow NotificationManager holds for the app.
     */
    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void sessionExpiredSignsOutOnlyTheCurrentSession() throws Exception {
        UserInfo user = signIn(MOBILE);
        // An expiry naming some other session must leave the current user signed in.
        push("", "{\"type\":\"session_expired\",\"sessionId\":\"an-older-session\"}");
        assertNotNull(CurrentUserManager.getCurrentUser());

        // Only an expiry carrying the signed-in session id signs out, and it also sets the stopped
        // flag in the jpush preferences.
        push("", "{\"type\":\"session_expired\",\"sessionId\":\"" + user.getSession_id() + "\"}");
        assertNull(CurrentUserManager.getCurrentUser());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("jpush", Context.MODE_PRIVATE)
                .getBoolean("stopped", false));
    }

    @Test
    public void newsPostsANotificationWhileItsSwitchIsOnThatOpensTheMessages() throws Exception {
        signIn(MOBILE);
        push("新品上架：超声波加湿器", "{\"type\":\"new_product\"}");
        push("成交一单", "{\"type\":\"new_order\"}");
        push("订单已取消", "{\"type\":\"order_canceled\"}");
        // With their switches on, the three kinds of news give three notifications.
        assertEquals(3, notifications().size());

        // After the new-product and new-sale switches are turned off in the user cache, three more
        // pushes leave the total at 3.
        CacheManager.getUserCache().putCache("mIsWarnNewProd", false);
        CacheManager.getUserCache().putCache("mIsWarnNewSale", false);
        push("新品上架：超声波加湿器", "{\"type\":\"new_product\"}");
        push("成交一单", "{\"type\":\"new_order\"}");
        push("订单已取消", "{\"type\":\"order_canceled\"}");
        assertEquals(3, notifications().size());

        Notification notification = notifications().get(0);
        assertEquals("新消息", notification.tickerText.toString());
        // The saved intent of the notification's PendingIntent is what a tap would launch;
        // starting MainActivity with it must select MessageFragment.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof MessageFragment);
        ListView messages = ((PullToRefreshListView) main.findViewById(R.id.msg_list)).getRefreshableView();
        // Messages load in the background, so the looper runs until the list holds 3 rows.
        waitUntil(() -> messages.getCount() == 3);
    }
}
