/*
 * Checks the product list of the products tab through the fields of ProductsTestSupport. It covers
 * the first page of 20 and its labels, and sorting by the commission tab with its colours and
 * underline position. It covers search by button and by keyboard action, the next page at the list
 * end, refresh on pull, a detail reply that arrives after the tab is left, and the network error.
 * Each test starts from openProducts in the Before method, so the first page has loaded before any
 * assertion.
 */
package com.rendazo.fullmarketing.ui.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendazo.fullmarketing.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The product list of the products tab. */
public class ProductFragmentTest extends ProductsTestSupport {
    @Before
    public void open() throws Exception {
        openProducts();
    }

    private void pull() {
        // Uses the current uptime as the down time and steps each event 1 ms later, so the
        // gesture's timestamps are consistent.
        long t = SystemClock.uptimeMillis();
        // A drag from y 10 to 600 at x 100 is a long pull-down, meant to trigger a refresh on
        // release.
        float[] ys = {10, 300, 600, 600};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            mPull.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 100, ys[i], 0));
        }
    }

    @Test
    public void listsNewestFirstAndSortsByTab() {
        // Footer views, such as the loading footer, are subtracted so that only product rows
        // count.
        assertEquals(20, mList.getCount() - mList.getFooterViewsCount());
        assertEquals("电热水壶 1.7L", text(0, R.id.fragment_products_name));
        assertEquals("￥129.00", text(0, R.id.fragment_products_buy_price));
        assertEquals("新发", text(0, R.id.fragment_product_item_label));
        // The first and third rows carry different labels, so the label follows each product and
        // not its position.
        assertEquals("已转", text(2, R.id.fragment_product_item_label));

        TextView commission = (TextView) mMain.findViewById(R.id.fragment_product_tab_incoming);
        View underline = mMain.findViewById(R.id.fragment_product_underline);
        // The commission tab reorders the list, which reloads with a different product on top.
        commission.performClick();
        assertEquals(20, loaded());
        assertEquals("无线吸尘器 V8", text(0, R.id.fragment_products_name));
        assertEquals(mMain.getResources().getColor(R.color.text_deeply_gray), commission.getCurrentTextColor());
        assertEquals(mMain.getResources().getColor(R.color.text_gray),
                ((TextView) mMain.findViewById(R.id.fragment_product_tab_sales)).getCurrentTextColor());
        // The underline is one third of its parent's width, one tab wide; at the commission tab
        // its left margin is two widths, the third of three slots.
        assertEquals(((View) underline.getParent()).getWidth() / 3, underline.getWidth());
        assertEquals(2 * underline.getWidth(), ((LinearLayout.LayoutParams) underline.getLayoutParams()).leftMargin);
    }

    @Test
    public void searchesByButtonAndKeyboardAction() {
        ((TextView) mMain.findViewById(R.id.fragment_product_edit)).setText("净水");
        mMain.findViewById(R.id.product_btn_search).performClick();
        assertEquals(1, loaded());
        assertEquals("净水器", text(0, R.id.fragment_products_name));

        search("料理机");
        assertEquals(2, loaded());
        search("没有这个商品");
        assertEquals(0, loaded());
    }

    @Test
    public void loadsNextPageAtTheEndAndRefreshesOnPull() {
        // Scrolling to the last row asks for the next page, and 20 becomes 22, so the server's
        // second page holds two products.
        mList.setSelection(mList.getCount() - 1);
        assertEquals(22, loaded());
        // The loading footer is no product: a tap on it opens nothing.
        mList.performItemClick(null, mList.getCount() - 1, 0);
        assertNull(shadowOf(mMain).getNextStartedActivityForResult());
        // The server has no more: scrolling to the end again asks for nothing.
        int requests = ShadowDialog.getShownDialogs().size();
        // Scrolls to the top and back to the end; after the short last page, reaching the end
        // again must not request more.
        mList.setSelection(0);
        loaded();
        mList.setSelection(mList.getCount() - 1);
        assertEquals(22, loaded());
        assertEquals(requests, ShadowDialog.getShownDialogs().size());

        // Pulled down from the top, the list starts again from the first page.
        mList.setSelection(0);
        loaded();
        // A pull from the top drops the second page and reloads only the first 20.
        pull();
        assertEquals(20, loaded());
    }

    @Test
    public void detailArrivingAfterTheTabIsLeftOpensNothing() {
        // The tap asks for the product's detail; switching to the settings tab before the reply is
        // handled means the reply must start no activity.
        mList.performItemClick(row(0), 0, 0);
        mMain.findViewById(R.id.tab_setting).performClick();
        mMain.getSupportFragmentManager().executePendingTransactions();
        loaded();
        assertNull(shadowOf(mMain).getNextStartedActivityForResult());
    }

    @Test
    public void failedRequestShowsNetworkError() {
        // With the server stopped, the pull's request fails and the toast shows the
        // pub_network_error string.
        mServer.stop();
        pull();
        loaded();
        assertEquals(mMain.getString(R.string.pub_network_error), ShadowToast.getTextOfLatestToast());
    }
}
