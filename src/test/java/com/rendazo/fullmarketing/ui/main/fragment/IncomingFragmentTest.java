/*
 * Checks the commission tab against the test server that AppTestSupport provides. It covers the
 * total and rows the tab loads, a pull-down refresh, and row and search taps that start detail
 * screens. It also covers the toasts for a refused session and for a stopped server. The static
 * helpers openTab, pull, row and text are shared with the other tab tests. openTab expects the
 * caller to have signed in, since it builds the activity without doing so.
 */
package com.rendazo.fullmarketing.ui.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rendazo.fullmarketing.AppTestSupport;
import com.rendazo.fullmarketing.R;
import com.rendazo.fullmarketing.ui.common.widget.pullrefresh.PullToRefreshListView;
import com.rendazo.fullmarketing.ui.detail.IncomDetSearchActivity;
import com.rendazo.fullmarketing.ui.detail.IncomDetailActivity;
import com.rendazo.fullmarketing.ui.entity.InComingEntity;
import com.rendazo.fullmarketing.ui.main.MainActivity;
import com.rendazo.fullmarketing.user.CurrentUserManager;
import com.rendazo.fullmarketing.user.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The commission tab. Also holds the helpers of the other main-screen tab tests. */
public class IncomingFragmentTest extends AppTestSupport {

    /** The main screen of the signed-in user, switched to the tab of tabId. */
    static MainActivity openTab(int tabId) {
        // Built without an intent; the tab click and the idle let the fragment transaction commit
        // before the caller looks up the tab's views.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A finger pulling the list down well past its header and letting go. */
    static void pull(PullToRefreshListView view) {
        // DOWN at y 0, moves to 100 and 1000, and UP at 1000. A 1000 px drag is far larger than
        // the list header, so the release should pass the refresh threshold and start a reload.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int[] ys = {0, 100, 1000, 1000};
        for (int i = 0; i < actions.length; i++) {
            // Using i as the event time gives each event a later timestamp; x stays at 10, so only
            // vertical motion counts.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], 10, ys[i], 0));
        }
    }

    /** The row the list's adapter makes for position. */
    static View row(PullToRefreshListView view, int position) {
        ListView list = view.getRefreshableView();
        // Asks the adapter for a fresh row instead of reading a laid-out child, so it works
        // whether or not the list has been laid out.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void summaryShowsTotalAndRowsRefreshesAndOpensDetail() throws Exception {
        signIn(MOBILE);
        MainActivity activity = openTab(R.id.tab_incoming);
        TextView total = activity.findViewById(R.id.fragment_incoming_total_commission);
        PullToRefreshListView list = activity.findViewById(R.id.main_fragment_incoming_listview);
        // The load is asynchronous; the total stays empty until the reply is handled.
        waitUntil(() -> total.length() > 0);
        assertEquals("1009.50", total.getText().toString());
        assertEquals(5, list.getRefreshableView().getCount());
        View first = row(list, 0);
        assertEquals("空气净化器 X5", text(first, R.id.fragment_incoming_product_name));
        assertEquals("AP-X5", text(first, R.id.fragment_incoming_product_model));
        assertEquals("480.00", text(first, R.id.fragment_incoming_commission));
        assertEquals("4单", text(first, R.id.fragment_incoming_order_count));

        // Emptying the total gives the wait after the pull something to watch: it only ends once
        // the refreshed reply fills the total again.
        total.setText("");
        pull(list);
        waitUntil(() -> total.length() > 0);
        assertEquals(5, list.getRefreshableView().getCount());

        // The intent carries the tapped row's InComingEntity under the key incoming; the server's
        // first row has product id p2.
        list.getRefreshableView().performItemClick(first, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(IncomDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("p2", ((InComingEntity) detail.getSerializableExtra("incoming")).getProductId());

        activity.findViewById(R.id.fragment_incoming_btn_search).performClick();
        assertEquals(IncomDetSearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedReplyAndNetworkFailureShowTheirMessages() throws Exception {
        UserInfo user = signIn(MOBILE);
        // Stores an expired session id as the current user, so the summary request is refused; the
        // expected result is the session-expired toast and an empty list.
        user.setSession_id("expired");
        CurrentUserManager.setCurrentUser(user);
        MainActivity activity = openTab(R.id.tab_incoming);
        waitUntil(() -> "会话已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        PullToRefreshListView list = activity.findViewById(R.id.main_fragment_incoming_listview);
        assertEquals(0, list.getRefreshableView().getCount());

        // With the server stopped, the pull's request fails at the network level, and the toast
        // shows the pub_network_error string instead.
        mServer.stop();
        pull(list);
        String networkError = activity.getString(R.string.pub_network_error);
        waitUntil(() -> networkError.equals(ShadowToast.getTextOfLatestToast()));
    }
}
