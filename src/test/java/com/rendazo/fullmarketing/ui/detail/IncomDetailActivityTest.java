/*
 * Tests IncomDetailActivity, which shows one product's commission summary from the InComingEntity
 * passed in its intent and loads that product's trade records from the server. Both tests sign in
 * before open(), since the records are requested while the activity starts.
 */
package com.rendazo.fullmarketing.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rendazo.fullmarketing.AppTestSupport;
import com.rendazo.fullmarketing.R;
import com.rendazo.fullmarketing.ui.common.widget.pullrefresh.PullToRefreshListView;
import com.rendazo.fullmarketing.ui.entity.InComingEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The commission detail of one product, opened with its "incoming" extra. */
public class IncomDetailActivityTest extends AppTestSupport {

    private static IncomDetailActivity open() throws Exception {
        // org.json's lenient parser accepts the unquoted keys and single-quoted strings; the
        // entity goes into the intent under the incoming extra.
        InComingEntity incoming = InComingEntity.fromJson(new JSONObject("{productId:'p1',name:'智能电饭煲 4L',"
                + "model:'FB-40IH',singProComm:'210.00',singProOrderCount:7,pics:['red','orange']}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IncomDetailActivity.class)
                .putExtra("incoming", incoming);
        // setup drives the activity through create, start and resume, so its loading has begun on
        // return.
        return Robolectric.buildActivity(IncomDetailActivity.class, intent).setup().get();
    }

    private static String text(IncomDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProductAndItsTradeRecords() throws Exception {
        signIn(MOBILE);
        IncomDetailActivity activity = open();
        assertEquals("智能电饭煲 4L", text(activity, R.id.marketing_detail_product_name));
        assertEquals("FB-40IH", text(activity, R.id.marketing_detail_product_model));
        // Name, model and commission come straight from the entity, the commission shown with the
        // yuan sign.
        assertEquals("￥210.00", text(activity, R.id.marketing_detail_product_commission));

        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.marketing_detail_listview)).getRefreshableView();
        waitUntil(() -> list.getCount() > 0);
        // The list shows 7 trade records, matching the entity's singProOrderCount of 7; the first
        // row's time and its ￥30.00 commission are read through the adapter.
        assertEquals(7, list.getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("2026-12-08 10:33:09",
                ((TextView) first.findViewById(R.id.incoming_detail_trade_time)).getText().toString());
        assertEquals("￥30.00", ((TextView) first.findViewById(R.id.incoming_detail_trade_commission)).getText().toString());

        // The back button finishes the activity.
        activity.findViewById(R.id.marketing_detail_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void networkFailureShowsTheErrorAndNoRecords() throws Exception {
        signIn(MOBILE);
        mServer.stop();
        IncomDetailActivity activity = open();
        String networkError = activity.getString(R.string.pub_network_error);
        // With the server down, the network-error toast shows and the list stays empty.
        waitUntil(() -> networkError.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((PullToRefreshListView) activity.findViewById(R.id.marketing_detail_listview))
                .getRefreshableView().getCount());
    }
}
