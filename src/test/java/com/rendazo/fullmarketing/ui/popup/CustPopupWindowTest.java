/*
 * Drives the price comparison popup from a product list row and from the detail screen, and checks
 * its price rows, its empty-state picture, and how Back and a failed request treat it. Each test
 * opens the product list through the base class and taps a row's compare button through compare().
 * compare() waits for the load and keeps the shown popup in mPopup, which popupView() and
 * tipPicture() then read. The popup is reached through the static
 * CustPopupWindow.getPopupWindow(), so closePopup dismisses any popup a test leaves open, and the
 * next test starts without one.
 */
package com.rendazo.fullmarketing.ui.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rendazo.fullmarketing.R;
import com.rendazo.fullmarketing.ui.common.widget.pullrefresh.PullToRefreshListView;
import com.rendazo.fullmarketing.ui.detail.ProductsDetailActivity;
import com.rendazo.fullmarketing.ui.main.fragment.ProductsTestSupport;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The price comparison popup. */
public class CustPopupWindowTest extends ProductsTestSupport {
    /**
     * The popup of the last compare() call. A test that reopens the popup outside compare() must
     * reassign it, as the detail-screen part of the Back test does.
     */
    private PopupWindow mPopup;

    @After
    public void closePopup() {
        // The static reference can outlive a test and is null after a price row is tapped, as the
        // first test asserts, so dismiss is called only when a popup is still held.
        if (CustPopupWindow.getPopupWindow() != null) {
            CustPopupWindow.getPopupWindow().dismiss();
        }
    }

    /** Taps the compare button of a list row and waits for the prices. */
    private void compare(int position) {
        row(position).findViewById(R.id.fragment_product_btn_parity).performClick();
        // The popup is read only after loaded() returns, so its list or tip shows the answer to
        // the price request rather than a half-loaded state.
        loaded();
        mPopup = CustPopupWindow.getPopupWindow();
        assertTrue(mPopup.isShowing());
    }

    private View popupView(int id) {
        return mPopup.getContentView().findViewById(id);
    }

    /**
     * Asserts that the tips replace the result list, then returns the drawable resource id the tip
     * image was created from, read through Robolectric's shadow so it can be compared with
     * R.drawable ids.
     */
    private int tipPicture() {
        assertEquals(View.VISIBLE, popupView(R.id.product_parity_tips).getVisibility());
        assertEquals(View.GONE, popupView(R.id.product_parity_result).getVisibility());
        return shadowOf(((ImageView) popupView(R.id.product_parity_tip_img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsPricesOfARowAndOpensTheChosenOne() throws Exception {
        openProducts();
        // Row 2 is the row whose comparison lists three prices, with 京东 first at ￥529.00. Rows 0
        // and 1 come back empty in the next test.
        compare(2);
        ListView prices = ((PullToRefreshListView) popupView(R.id.product_detail_parity_listview)).getRefreshableView();
        assertEquals(3, prices.getAdapter().getCount());
        View first = prices.getAdapter().getView(0, null, prices);
        assertEquals("京东", ((TextView) first.findViewById(R.id.popupwidow_product_parity_name)).getText().toString());
        assertEquals("￥529.00", ((TextView) first.findViewById(R.id.popupwidow_product_parity_price)).getText().toString());

        // Tapping a price row must start a VIEW intent for that shop's url, dismiss the popup and
        // clear the static reference.
        first.findViewById(R.id.parity_item).performClick();
        Intent opened = shadowOf(mMain).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://shop.example.com/jd/p1", opened.getDataString());
        assertFalse(mPopup.isShowing());
        assertNull(CustPopupWindow.getPopupWindow());
    }

    @Test
    public void emptyListShowsFirstPublishedOrNotMaintainedPicture() throws Exception {
        openProducts();
        compare(0);
        // Both rows 0 and 1 have no prices, but they show different pictures: the starter picture
        // for row 0 and the not-maintained picture for row 1.
        assertEquals(R.drawable.products_parity_status_starter, tipPicture());
        // Dismissed first, so that compare() asserts on the popup opened for row 1 and not on the
        // one still showing for row 0.
        mPopup.dismiss();
        compare(1);
        assertEquals(R.drawable.products_parity_status_nomaintain, tipPicture());
    }

    @Test
    public void backClosesThePopupFirst() throws Exception {
        openProducts();
        compare(2);
        // The first Back only closes the popup. The absence of any toast shows that the press did
        // not reach the list screen's own Back handling.
        mMain.onBackPressed();
        assertFalse(mPopup.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Built from the intent that tapping row 2 produces, so the detail screen compares the
        // same product and must list the same three prices.
        ProductsDetailActivity detail = Robolectric.buildActivity(ProductsDetailActivity.class, tapRow(2).intent)
                .setup().get();
        detail.findViewById(R.id.product_detail_btn_parity).performClick();
        loaded();
        mPopup = CustPopupWindow.getPopupWindow();
        assertTrue(mPopup.isShowing());
        assertEquals(3, ((PullToRefreshListView) popupView(R.id.product_detail_parity_listview))
                .getRefreshableView().getAdapter().getCount());
        // On the detail screen as well, the first Back closes the popup and keeps the screen open;
        // only the second Back finishes it.
        detail.onBackPressed();
        assertFalse(mPopup.isShowing());
        assertFalse(detail.isFinishing());
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void failedRequestShowsNetworkErrorAndTips() throws Exception {
        openProducts();
        // With the server stopped, the price request fails. The popup still opens, with the
        // network-error toast and the starter picture instead of a list.
        mServer.stop();
        compare(2);
        assertEquals(mMain.getString(R.string.pub_network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.products_parity_status_starter, tipPicture());
    }
}
