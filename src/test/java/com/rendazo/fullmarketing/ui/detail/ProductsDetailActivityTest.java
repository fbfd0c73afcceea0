/*
 * Tests ProductsDetailActivity as reached from the products list of ProductsTestSupport: a row tap
 * starts it for a result, the test builds it from that started intent, and returnToList hands its
 * result back to the main screen so the row's share label and count can be checked. The tests
 * cover product fields, pictures and page dots, the folding sales-area text, the share bar, the
 * saving named in the share text, sharing through the share panel and its undoing on failure, an
 * unpublished product, and a failing detail request. serverShareCount reads the count on the
 * server directly, so a share report is checked where it lands.
 */
package com.rendazo.fullmarketing.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendazo.fullmarketing.R;
import com.rendazo.fullmarketing.common.network.RequestHelper;
import com.rendazo.fullmarketing.common.utils.ParamBuilder;
import com.rendazo.fullmarketing.ui.entity.ProductEntity;
import com.rendazo.fullmarketing.ui.main.fragment.ProductsTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The detail screen opened from a list row, and sharing the product. */
public class ProductsDetailActivityTest extends ProductsTestSupport {
    /**
     * The request the row tap started, kept so the result can be delivered against that same
     * intent.
     */
    private ShadowActivity.IntentForResult mStarted;
    private ProductsDetailActivity mDetail;

    /**
     * The detail screen is built from the intent the row tap started rather than launched by
     * Android.
     */
    private void openDetail(int position) throws Exception {
        openProducts();
        mStarted = tapRow(position);
        mDetail = Robolectric.buildActivity(ProductsDetailActivity.class, mStarted.intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) mDetail.findViewById(id)).getText().toString();
    }

    private int children(int id) {
        return ((ViewGroup) mDetail.findViewById(id)).getChildCount();
    }

    /**
     * Returns the drawable resource the given page dot's background was created from, which tells
     * a focused dot from a normal one.
     */
    private int dot(int index) {
        View dot = ((ViewGroup) mDetail.findViewById(R.id.id_llayout_point)).getChildAt(index).findViewById(R.id.v_dot);
        return shadowOf(dot.getBackground()).getCreatedFromResId();
    }

    /**
     * Asks the server for the product's shareCount; checked exceptions become AssertionError so it
     * can run inside a waitUntil lambda.
     */
    private static int serverShareCount(String productId) {
        try {
            return RequestHelper.sendRequest("/rest/business/product.do?method=getProductDetail",
                    ParamBuilder.buildParam("productId", productId).toHashMap()).getDataObject().getInt("shareCount");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps share and picks the first platform of the share panel once it shows. */
    private void share() {
        mDetail.findViewById(R.id.btn_products_share).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The panel appears asynchronously, hence the wait; item 0 is the first platform.
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("分享到", shadowOf(panel).getTitle().toString());
        shadowOf(panel).clickOnItem(0);
    }

    /** Hands the detail screen's result to the main screen, as Android does when it closes. */
    private void returnToList() {
        // receiveResult pairs the detail screen's result code and intent with the original request
        // intent, as Android does when the screen closes.
        shadowOf(mMain).receiveResult(mStarted.intent, shadowOf(mDetail).getResultCode(), shadowOf(mDetail).getResultIntent());
    }

    @Test
    public void showsTheProductOfTheTappedRow() throws Exception {
        // Row 1 opens the product whose details are checked here: name, prices with the original
        // struck through, sales, date and unit.
        openDetail(1);
        assertEquals("破壁料理机 Pro", text(R.id.prodetail_product_name));
        assertEquals("￥699.00", text(R.id.product_detail_buy_price));
        assertEquals("￥899.00", text(R.id.product_detail_original_price));
        assertTrue((((TextView) mDetail.findViewById(R.id.product_detail_original_price)).getPaintFlags()
                & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("760", text(R.id.prodetail_product_sales));
        assertEquals("2027-04-30", text(R.id.prodetail_product_time));
        assertEquals("元/台", text(R.id.prodetail_product_incoming_unit));
        assertEquals(3, children(R.id.llayout_product_detail));
        // Three property rows and three detail pictures.
        assertEquals(3, children(R.id.id_llayout_product_detail));
        assertEquals("分享给好友，好友用优惠码下单，您即可获得佣金", text(R.id.product_detail_share_tip));
        Spanned tip = (Spanned) ((TextView) mDetail.findViewById(R.id.product_detail_share_tip)).getText();
        // The share tip is colored in ranges: the character at index 10 is deep black, the one at
        // index 1 white.
        assertEquals(mDetail.getResources().getColor(R.color.text_deeply_black),
                tip.getSpans(10, 11, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(mDetail.getResources().getColor(R.color.text_white),
                tip.getSpans(1, 2, ForegroundColorSpan.class)[0].getForegroundColor());

        // Pictures after the first fill the pager; its dots follow the page.
        ViewPager pager = (ViewPager) mDetail.findViewById(R.id.detail_img_view_pager);
        // Three pages give three dots; moving to page 2 moves the focus from dot 0 to dot 2.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, children(R.id.id_llayout_point));
        assertEquals(R.drawable.dot_focused, dot(0));
        pager.setCurrentItem(2);
        assertEquals(R.drawable.dot_normal, dot(0));
        assertEquals(R.drawable.dot_focused, dot(2));

        // Sales areas past 50 characters are folded behind the arrow, which unfolds them.
        TextView area = (TextView) mDetail.findViewById(R.id.prodetail_marketing_area);
        String areas = "北京、天津、河北、山西、内蒙古、辽宁、吉林、黑龙江、上海、江苏、浙江、安徽、福建、江西、山东、河南、";
        // Folded, the text is the leading areas followed by ... and s; each click toggles between
        // this and the whole list.
        assertEquals(areas + "...s", area.getText().toString());
        area.performClick();
        assertTrue(area.getText().toString().endsWith("宁夏、新疆s"));
        area.performClick();
        assertEquals(areas + "...s", area.getText().toString());

        // The share bar hides while the page scrolls down and comes back when it scrolls up.
        View bar = mDetail.findViewById(R.id.product_detail_share);
        // Scrolling to 200 px hides the share bar; scrolling back to 0 shows it again.
        mDetail.findViewById(R.id.product_detail_scrollview).scrollTo(0, 200);
        assertEquals(View.GONE, bar.getVisibility());
        mDetail.findViewById(R.id.product_detail_scrollview).scrollTo(0, 0);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void foldedSalesAreaShowsWholeWithItsArrowOnAPhone() throws Exception {
        // With a 360dp-wide screen and native graphics, the TextView lays the text out for real.
        openDetail(1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView area = (TextView) mDetail.findViewById(R.id.prodetail_marketing_area);
        Layout layout = area.getLayout();
        // The folded text fits in at most two lines and its last line ends at the text's end, so
        // none of it, the arrow included, is cut off.
        assertTrue(layout.getLineCount() <= 2);
        assertEquals(area.length(), layout.getLineEnd(layout.getLineCount() - 1));
        area.performClick();
        assertTrue(area.getText().toString().endsWith("宁夏、新疆s"));
    }

    @Test
    public void shareTextSavesTheExactDifferenceOfThePrices() throws Exception {
        openProducts();
        // The searched kettle at row 1 costs 147.90, and the share content must state a saving of
        // exactly 26.10.
        search("电热水壶");
        mDetail = Robolectric.buildActivity(ProductsDetailActivity.class, tapRow(1).intent).setup().get();
        assertEquals("￥147.90", text(R.id.product_detail_buy_price));
        assertEquals("输入优惠码购物立减26.10元，绝对正品、厂家内销、员工福利！", text(R.id.products_detail_shareContent));
    }

    @Test
    public void hidesEmptyModelAndBlankPropertiesAndShowsShortAreasPlainly() throws Exception {
        // Row 0 has an empty model, so that row is gone; blank properties leave 2 rows, a short
        // area shows as is, and one picture gives one dot.
        openDetail(0);
        assertEquals("电热水壶 1.7L", text(R.id.prodetail_product_name));
        assertEquals(View.GONE, mDetail.findViewById(R.id.prodetail_product_model_visible).getVisibility());
        assertEquals(2, children(R.id.llayout_product_detail));
        assertEquals("全国", text(R.id.prodetail_marketing_area));
        assertEquals(1, children(R.id.id_llayout_point));
    }

    @Test
    public void productWithoutPicturesParsesAndOneWithoutDetailPicturesOpens() throws Exception {
        signIn(MOBILE);
        // The product's JSON is fetched straight from the server so keys can be removed before
        // parsing.
        JSONObject json = RequestHelper.sendRequest("/rest/business/product.do?method=getProductDetail",
                ParamBuilder.buildParam("productId", "p5").toHashMap()).getDataObject();
        json.remove("detailPics");
        mDetail = Robolectric.buildActivity(ProductsDetailActivity.class,
                new Intent().putExtra("product", ProductEntity.fromJson(json))).setup().get();
        assertEquals("破壁料理机 Pro", text(R.id.prodetail_product_name));
        // Without detailPics the activity still opens, with no detail pictures; without pics,
        // parsing yields null pictures instead of failing.
        assertEquals(0, children(R.id.id_llayout_product_detail));
        json.remove("pics");
        assertNull(ProductEntity.fromJson(json).getPics());
    }

    @Test
    public void sharesWithCouponAndCountsTheShareInTheList() throws Exception {
        openDetail(1);
        share();
        // The started activity carries the send intent as its EXTRA_INTENT.
        Intent sent = shadowOf(mDetail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The text is the name plus the share link with an 8-character coupon of capitals and the
        // digits 2 to 9; the subject states the 200.00 saving and an image stream is attached.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).matches(
                "破壁料理机 Pro http://127.0.0.1:18080/share/product/product.jsp\\?coupon=[A-Z2-9]{8}"));
        assertEquals("输入优惠码购物立减200.00元，绝对正品、厂家内销、员工福利！", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.hasExtra(Intent.EXTRA_STREAM));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // The share report reaches the server asynchronously, so the count is polled until it is
        // 1.
        waitUntil(() -> serverShareCount("p5") == 1);

        // With RESULT_OK delivered, row 1 shows its shared label and a count of 1/0.
        assertEquals(Activity.RESULT_OK, shadowOf(mDetail).getResultCode());
        returnToList();
        assertEquals("已转", text(1, R.id.fragment_product_item_label));
        assertEquals("1/0", text(1, R.id.fragment_products_share_count));
    }

    @Test
    public void failedShareIsTakenBack() throws Exception {
        openDetail(1);
        // No app takes the share, so the panel reports 40000.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        share();
        assertEquals("分享失败40000", ShadowToast.getTextOfLatestToast());
        // The failure comes back as RESULT_CANCELED with result set to failure.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mDetail).getResultCode());
        assertEquals("failure", shadowOf(mDetail).getResultIntent().getStringExtra("result"));
        // The start was reported and taken back: the server's count settles where it was.
        long end = System.currentTimeMillis() + 1000;
        // Waiting a full second lets both the start report and its retraction reach the server
        // before the count is read as 0.
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(0, serverShareCount("p5"));
        returnToList();
        // The row keeps its new-product label and a 0/0 count.
        assertEquals("新发", text(1, R.id.fragment_product_item_label));
        assertEquals("0/0", text(1, R.id.fragment_products_share_count));
    }

    @Test
    public void unpublishedProductCannotBeShared() throws Exception {
        openProducts();
        // The searched vacuum cleaner's row opens a product taken off sale: opening it toasts
        // that, and share repeats the toast without showing a panel.
        search("无线吸尘器");
        mStarted = tapRow(0);
        mDetail = Robolectric.buildActivity(ProductsDetailActivity.class, mStarted.intent).setup().get();
        assertEquals("此商品已下架！", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the next assertion prove that the share click posted its own.
        ShadowToast.reset();
        mDetail.findViewById(R.id.btn_products_share).performClick();
        assertEquals("此商品已下架！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void detailRequestFailureShowsNetworkError() throws Exception {
        openProducts();
        mServer.stop();
        // With the server down, the row tap's detail request fails: a network-error toast shows
        // and no detail screen starts.
        mList.performItemClick(row(0), 0, 0);
        loaded();
        assertEquals(mMain.getString(R.string.pub_network_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mMain).getNextStartedActivity());
    }
}
