/*
 * Tests IncomDetSearchActivity, which lists the signed-in agent's commission records page by page
 * with an order count and commission total, and narrows them to a month picked in
 * DoubleDatePickerDialog. Each test signs in first and runs the main looper until the server's
 * reply fills the list or a toast appears.
 */
package com.rendazo.fullmarketing.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.DatePicker;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rendazo.fullmarketing.AppTestSupport;
import com.rendazo.fullmarketing.R;
import com.rendazo.fullmarketing.ui.common.dialog.DoubleDatePickerDialog;
import com.rendazo.fullmarketing.ui.common.widget.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The commission records by month. */
public class IncomDetSearchActivityTest extends AppTestSupport {

    /**
     * Reads the displayed text of the activity's TextView with the given id.
     */
    private static String text(IncomDetSearchActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pagesTheRecordsAndSearchesAMonthWithItsTotals() throws Exception {
        signIn(MOBILE);
        IncomDetSearchActivity activity = Robolectric.setupActivity(IncomDetSearchActivity.class);
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.marketing_detail_search_listView))
                .getRefreshableView();
        waitUntil(() -> list.getCount() > 0);
        // The first page holds 20 rows while the summary counts all 26 orders and their total
        // commission.
        assertEquals(20, list.getCount());
        assertEquals("26", text(activity, R.id.marketing_detail_search_order_count));
        assertEquals("1009.50", text(activity, R.id.marketing_detail_search_total_commission));

        // Selecting the last row, index 19, brings the next page; the list grows to 26, the 20
        // shown plus the remaining 6.
        list.setSelection(19);
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> list.getCount() == 26);

        activity.findViewById(R.id.marketing_detail_edit_search).performClick();
        DoubleDatePickerDialog picker = (DoubleDatePickerDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2026, 9, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026-10", text(activity, R.id.marketing_detail_edit_search).trim());

        activity.findViewById(R.id.marketing_detail_search_btn).performClick();
        // The search has applied once the month label reads 2026-10, leaving that month's 6
        // records with their own count and total; the first row's trade time is read through the
        // adapter.
        waitUntil(() -> "2026-10".equals(text(activity, R.id.marketing_detail_search_month)));
        assertEquals(6, list.getCount());
        assertEquals("6", text(activity, R.id.marketing_detail_search_order_count));
        assertEquals("253.50", text(activity, R.id.marketing_detail_search_total_commission));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("2026-10-22 16:31:23",
                ((TextView) first.findViewById(R.id.detail_search_item_time)).getText().toString());
    }

    @Test
    public void networkFailureShowsZeroTotals() throws Exception {
        signIn(MOBILE);
        // The server is stopped before the activity opens, so its first load fails with the
        // network-error toast and both totals read 0.
        mServer.stop();
        IncomDetSearchActivity activity = Robolectric.setupActivity(IncomDetSearchActivity.class);
        String networkError = activity.getString(R.string.pub_network_error);
        waitUntil(() -> networkError.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", text(activity, R.id.marketing_detail_search_order_count));
        assertEquals("0", text(activity, R.id.marketing_detail_search_total_commission));
    }
}
