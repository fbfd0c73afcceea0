/*
 * Gives product tests a signed-in main screen on its default products tab, with the
 * pull-to-refresh view and its inner list kept in fields. openProducts must run first, because
 * every other helper reads those fields. loaded is the wait used after any action that sends a
 * request, since each request shows a loading dialog that closes when its reply is handled.
 */
package com.rendazo.fullmarketing.ui.main.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.rendazo.fullmarketing.AppTestSupport;
import com.rendazo.fullmarketing.R;
import com.rendazo.fullmarketing.ui.common.widget.pullrefresh.PullToRefreshListView;
import com.rendazo.fullmarketing.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The products tab of a signed-in main screen, for the tests of the product screens. */
public abstract class ProductsTestSupport extends AppTestSupport {
    /**
     * Set by openProducts and null until it has run.
     */
    protected MainActivity mMain;
    protected PullToRefreshListView mPull;
    /**
     * The ListView inside mPull; its counts include footer views.
     */
    protected ListView mList;

    protected void openProducts() throws Exception {
        signIn(MOBILE);
        // No tab click is needed, because the products tab is the one shown at start.
        mMain = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        mPull = (PullToRefreshListView) mMain.findViewById(R.id.main_fragment_product_listview);
        mList = mPull.getRefreshableView();
        loaded();
    }

    /** Waits for the reply that closes the loading dialog, lays the screen out; the rows listed. */
    protected int loaded() {
        // Needs a dialog to have been shown already; the wait ends once the latest one is no
        // longer showing.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Runs the main looper 500 ms forward so posted layout and list updates apply before rows
        // are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return mList.getCount() - mList.getFooterViewsCount();
    }

    protected void search(String name) {
        EditText edit = (EditText) mMain.findViewById(R.id.fragment_product_edit);
        edit.setText(name);
        // Sends the keyboard search action instead of tapping the search button.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        loaded();
    }

    protected View row(int position) {
        // A fresh row from the adapter, not one read from the laid-out list.
        return mList.getAdapter().getView(position, null, mList);
    }

    protected String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /** Taps a row and waits for the detail screen it asks for. */
    protected ShadowActivity.IntentForResult tapRow(int position) {
        // The position is passed both as the position and as the row id.
        mList.performItemClick(row(position), position, position);
        // The detail screen starts only after the product reply, so the wait polls for it.
        waitUntil(() -> shadowOf(mMain).peekNextStartedActivityForResult() != null);
        return shadowOf(mMain).getNextStartedActivityForResult();
    }
}
