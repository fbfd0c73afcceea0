/*
 * Checks the messages tab, which fetches messages from the test server, stores them through
 * MsgDBManager alongside those already stored, and lists them newest first. The tests cover the
 * three row looks, opening the detail of a new-product message, and lookup by numeric id. They
 * also cover a network failure at open, a failure that lands after the tab has been left, and the
 * clear button's confirmation and empty-list toast. Each test signs in before openTab, since
 * openTab does not.
 */
package com.rendazo.fullmarketing.ui.main.fragment;

import static com.rendazo.fullmarketing.ui.main.fragment.IncomingFragmentTest.openTab;
import static com.rendazo.fullmarketing.ui.main.fragment.IncomingFragmentTest.pull;
import static com.rendazo.fullmarketing.ui.main.fragment.IncomingFragmentTest.row;
import static com.rendazo.fullmarketing.ui.main.fragment.IncomingFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.rendazo.fullmarketing.AppTestSupport;
import com.rendazo.fullmarketing.R;
import com.rendazo.fullmarketing.common.network.RequestHelper;
import com.rendazo.fullmarketing.common.utils.ParamBuilder;
import com.rendazo.fullmarketing.db.MsgDBManager;
import com.rendazo.fullmarketing.ui.common.widget.pullrefresh.PullToRefreshListView;
import com.rendazo.fullmarketing.ui.detail.ProductsDetailActivity;
import com.rendazo.fullmarketing.ui.entity.MessageEntity;
import com.rendazo.fullmarketing.ui.entity.ProductEntity;
import com.rendazo.fullmarketing.ui.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;

/** The messages tab. */
public class MessageFragmentTest extends AppTestSupport {

    /**
     * A row holds three layouts, one per message kind. Only the layout given as shown may be
     * visible and the others must be GONE; infoId and timeId are the text views inside the shown
     * layout.
     */
    private static void assertLook(View row, int shown, int infoId, String info, String time, int timeId) {
        for (int id : new int[] {R.id.lineLayout_product, R.id.lineLayout_earning, R.id.lineLayout_earn_cancel}) {
            assertEquals(id == shown ? View.VISIBLE : View.GONE, row.findViewById(id).getVisibility());
        }
        assertEquals(info, text(row, infoId));
        assertEquals(time, text(row, timeId));
    }

    @Test
    public void storesAcknowledgesAndListsNewestFirstAndOpensANewProduct() throws Exception {
        signIn(MOBILE);
        // Stores one message before the tab opens, so the list must combine this stored message
        // with what the server sends.
        MsgDBManager.insertMessage(MessageEntity.fromJson(new JSONObject(
                "{id:'m001',type:'new_order',text:'已存的订单消息',time:'2026-12-16 10:15:00',data:''}")));
        MainActivity activity = openTab(R.id.tab_message);
        PullToRefreshListView list = activity.findViewById(R.id.msg_list);
        waitUntil(() -> list.getRefreshableView().getCount() > 0);
        // Three rows, the stored message plus two from the server, and the database holds exactly
        // those three.
        assertEquals(3, list.getRefreshableView().getCount());
        assertEquals(3, MsgDBManager.queryMessages().size());
        // A later removeMessages call reports a count of 0, so the tab's own load has already
        // acknowledged the messages it received.
        assertEquals(0, RequestHelper.sendRequest("/rest/business/message.do?method=removeMessages",
                ParamBuilder.buildParam("transId", "t1").toHashMap()).getDataObject().getInt("count"));

        // Rows follow their times, newest first: the new-product message on top, the cancelled
        // order next, and the stored message last.
        View product = row(list, 0);
        assertLook(product, R.id.lineLayout_product, R.id.tv_product_info,
                "新品上架：超声波加湿器，推广佣金10.00元/台", "2026-12-17 09:00:00", R.id.tv_product_time);
        assertLook(row(list, 1), R.id.lineLayout_earn_cancel, R.id.tv_earn_cancel,
                "【电热水壶 1.7L】的一笔订单已取消，佣金8.50元已扣除", "2026-12-16 18:40:00", R.id.tv_earn_cancel_time);
        assertLook(row(list, 2), R.id.lineLayout_earning, R.id.tv_earn_info,
                "已存的订单消息", "2026-12-16 10:15:00", R.id.tv_earn_time);

        product.findViewById(R.id.lineLayout_product).performClick();
        // Opening the product detail needs a reply first, so the started activity only appears
        // later and is polled for.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail receives the fetched ProductEntity under the key product; its id is p8.
        assertEquals("p8", ((ProductEntity) detail.getSerializableExtra("product")).getId());

        // A message whose id string is 7 is found by the number 7; nothing was stored for 8, so
        // that lookup gives null.
        MsgDBManager.insertMessage(MessageEntity.fromJson(new JSONObject(
                "{id:'7',type:'new_order',text:'编号7的消息',time:'2026-12-17 10:00:00',data:''}")));
        assertEquals("编号7的消息", MsgDBManager.queryMessageById(7).getText());
        assertNull(MsgDBManager.queryMessageById(8));
    }

    @Test
    public void networkFailureKeepsStoredMessagesAndPullFetchesAgain() throws Exception {
        signIn(MOBILE);
        // The server is down before the tab opens, so the first load fails with the network error
        // toast and the list stays empty.
        mServer.stop();
        MainActivity activity = openTab(R.id.tab_message);
        String networkError = activity.getString(R.string.pub_network_error);
        waitUntil(() -> networkError.equals(ShadowToast.getTextOfLatestToast()));
        PullToRefreshListView list = activity.findViewById(R.id.msg_list);
        assertEquals(0, list.getRefreshableView().getCount());

        // Restarts the test server on the same two ports and signs in again before the pull.
        mServer = AppServer.start(18080, 18081);
        signIn(MOBILE);
        // A pull that succeeds must raise no toast, so this count must still hold after it.
        int toasts = ShadowToast.shownToastCount();
        pull(list);
        waitUntil(() -> list.getRefreshableView().getCount() > 0);
        assertEquals(3, list.getRefreshableView().getCount());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void loadFailingAfterTheTabIsLeftShowsTheError() throws Exception {
        signIn(MOBILE);
        mServer.stop();
        MainActivity activity;
        // A server that takes the requests and answers none until it goes away.
        try (ServerSocket silent = new ServerSocket(18080)) {
            activity = openTab(R.id.tab_message);
            activity.findViewById(R.id.tab_setting).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An empty task on AsyncTask's serial executor runs only after the tasks queued before it,
        // so get returns once the earlier load has ended; the 10 second limit keeps a hung load
        // from blocking the test.
        FutureTask<Void> loaded = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(loaded);
        loaded.get(10, TimeUnit.SECONDS);
        String networkError = activity.getString(R.string.pub_network_error);
        // The error toast must still appear even though the messages fragment has been left.
        waitUntil(() -> networkError.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void clearAsksFirstAndAnEmptyListOnlySaysSo() throws Exception {
        signIn(MOBILE);
        MainActivity activity = openTab(R.id.tab_message);
        PullToRefreshListView list = activity.findViewById(R.id.msg_list);
        waitUntil(() -> list.getRefreshableView().getCount() > 0);

        // With rows present, the clear button first asks for confirmation in a dialog.
        activity.findViewById(R.id.msg_clear).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你确定要清空消息列表吗？", shadowOf(confirm).getMessage().toString());
        // The negative button deletes nothing: all three stored messages remain.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, MsgDBManager.queryMessages().size());

        activity.findViewById(R.id.msg_clear).performClick();
        // The positive button deletes every stored message and empties the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MsgDBManager.queryMessages().isEmpty());
        assertEquals(0, list.getRefreshableView().getCount());

        // Counts the dialogs shown so far; a clear click with no messages must add none and only
        // show the no-messages toast.
        int dialogs = ShadowAlertDialog.getShownDialogs().size();
        activity.findViewById(R.id.msg_clear).performClick();
        assertEquals("当前没有消息！", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());
    }
}
