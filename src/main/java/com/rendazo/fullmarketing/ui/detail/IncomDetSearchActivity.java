/*
 * Shows a paged list of commission records plus a summary of month, total commission and order
 * count, all fetched from the server's commission list endpoint. onCreate sets up state and views,
 * then requests page 1. Scrolling to the last row asks for the next page while the server reports
 * more; pull-down restarts at page 1, and so does the search button, using the month typed or
 * picked in the date dialog. Every reply fills the shared mData list, refreshes the adapter and
 * summary views, and hides the loading indicators. A counter of page-1 restarts lets callbacks
 * from superseded loads be ignored.
 */
package com.rendazo.fullmarketing.ui.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendazo.fullmarketing.R;
import com.rendazo.fullmarketing.common.network.RequestCallback;
import com.rendazo.fullmarketing.common.network.RequestHelper;
import com.rendazo.fullmarketing.common.network.ResponseEntity;
import com.rendazo.fullmarketing.common.network.UrlConstants;
import com.rendazo.fullmarketing.common.utils.ImageLoadUtil;
import com.rendazo.fullmarketing.common.utils.ParamBuilder;
import com.rendazo.fullmarketing.common.utils.Tools;
import com.rendazo.fullmarketing.ui.common.BaseActivity;
import com.rendazo.fullmarketing.ui.common.adapter.BaseAdapterHelper;
import com.rendazo.fullmarketing.ui.common.adapter.QuickAdapter;
import com.rendazo.fullmarketing.ui.common.dialog.DoubleDatePickerDialog;
import com.rendazo.fullmarketing.ui.common.dialog.LoadingDialog;
import com.rendazo.fullmarketing.ui.common.widget.pullrefresh.PullToRefreshBase;
import com.rendazo.fullmarketing.ui.common.widget.pullrefresh.PullToRefreshListView;
import com.rendazo.fullmarketing.ui.entity.InComDetailEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncomDetSearchActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView mImgViewBack;
	private TextView mBtnSearch;
	private TextView mEditSearch;
	private TextView mTxtViewMonth;
	private TextView mTxtViewCommission;
	private TextView mTxtViewOrder;
	private PullToRefreshListView mPullRefresh;
	private LoadingDialog mLoading;
	/**
	 * Set from the server's hasMore flag after each successful reply; the scroll listener fetches
	 * a further page only while it is true.
	 */
	private boolean hasMore;
	/**
	 * Its layout_loading child doubles as the paging busy flag: it is VISIBLE while a next-page
	 * request is out and set to GONE once any reply for the current load arrives.
	 */
	private View mFooterView;
	/**
	 * The adapter is built on this same list instance; page 1 clears it and later pages append to
	 * it.
	 */
	private List<InComDetailEntity> mData;
	private InComListAdapter mAdapter;
	/**
	 * Last page loaded successfully; it only advances after a reply parses, so a failed next-page
	 * load is requested again on the next scroll to the end.
	 */
	private int mPageNum;
	private static final int PAGE_SIZE = 20;
	private String txtMonth = "";
	private String txtTotal = "";
	private int txtOrderCount = 0;
	/**
	 * Month sent with every request, next-page loads included, so paging stays within the searched
	 * month; it is null until the search button is pressed.
	 */
	private String mMonth;
	private int mListLoads; // Counts list restarts (page 1); a reply to an older one is dropped
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marketing_detail_search);

		init();
		InitView();

	}

	private void init() {
		mPageNum = 1;
		hasMore = false;
		mLoading = new LoadingDialog(this);
		mData = new ArrayList<InComDetailEntity>();
	}

	private void InitView() {
		mFooterView = LayoutInflater.from(this).inflate(
				R.layout.listview_loading_footer, null);
		mImgViewBack = (ImageView) findViewById(R.id.marketing_detail_search_back);
		mImgViewBack.setOnClickListener(this);
		mBtnSearch = (TextView) findViewById(R.id.marketing_detail_search_btn);
		mBtnSearch.setOnClickListener(this);
		mEditSearch = (TextView) findViewById(R.id.marketing_detail_edit_search);
		mEditSearch.setOnClickListener(this);
		mTxtViewMonth = (TextView) findViewById(R.id.marketing_detail_search_month);
		mTxtViewCommission = (TextView) findViewById(R.id.marketing_detail_search_total_commission);
		mTxtViewOrder = (TextView) findViewById(R.id.marketing_detail_search_order_count);
		mPullRefresh = (PullToRefreshListView) findViewById(R.id.marketing_detail_search_listView);
		mAdapter = new InComListAdapter(this,
				R.layout.marketing_detail_search_item, mData);
		mPullRefresh.getRefreshableView().setAdapter(mAdapter);
		mPullRefresh.getRefreshableView().setOnScrollListener(
				new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// Example: first visible row 15 with 6 rows visible gives lastItem 20,
						// which counts as the end when the list holds 21 rows.
						int lastItem = firstVisibleItem + visibleItemCount - 1;
						if (!mData.isEmpty()) {
							if (lastItem > 0 && lastItem == totalItemCount - 1) {
								if (hasMore
										&& (mFooterView
												.findViewById(R.id.layout_loading)
												.getVisibility() == View.GONE)) {
									// Marking the footer visible before requesting stops the
									// repeated onScroll calls at the bottom from sending the same
									// page twice.
									mFooterView
											.findViewById(R.id.layout_loading)
											.setVisibility(View.VISIBLE);
									loadDetailFromServer(mPageNum + 1,"");
								}
							}
						}
					}
				});
		mPullRefresh
				.setDownOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						loadDetailFromServer(1,"");
					}
				});
		loadDetailFromServer(mPageNum,"");
	}

	private void loadDetailFromServer(final int pageNum, final String month) {
		// Page 1 starts a new list: clearing the shared data and bumping the counter means replies
		// to any earlier load no longer match and are dropped, including a next page still in
		// flight.
		if (pageNum == 1) {
			mData.clear();
			mListLoads++;
		}
		final int load = mListLoads;

		// The month filter sent here comes from the field mMonth.
		RequestHelper.sendAsyncRequest("/rest/business/commission.do?method=getList",
				ParamBuilder
				.buildParam("pageNum", String.valueOf(pageNum))
				.append("pageSize", String.valueOf(PAGE_SIZE))
				.append("month", mMonth).toHashMap(), new RequestCallback() {

					@Override
					public void onSuccess(ResponseEntity response) {
						if (load != mListLoads) {
							return;
						}
						if (Tools.processNetworkResponse(response)) {
							JSONObject dataObject;
							try {
								dataObject = response.getDataObject();
								JSONArray jsonArray = Tools.getJsonArray(
										dataObject, "list");
								if (jsonArray.length() != 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject item = jsonArray
												.getJSONObject(i);
										InComDetailEntity inComDetailEntity = InComDetailEntity
												.fromJson(item);
										mData.add(inComDetailEntity);
									}
								}
								// The summary fields come from the same reply and are shown by
								// adapterData below.
								hasMore = Tools
										.getJsonBoolean(dataObject, "hasMore");
								txtMonth = Tools.getJsonString(dataObject,
										"month");
								txtTotal = Tools.getJsonString(dataObject,
										"total");
								txtOrderCount = Tools.getJsonInt(dataObject,
										"orderCount");
								mPageNum = pageNum;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// Runs even when processNetworkResponse rejects the reply, so the list,
						// summary and loading indicators are updated and released in either case.
						mAdapter.refreshData(mData);
						adapterData();
						mFooterView.findViewById(R.id.layout_loading)
								.setVisibility(View.GONE);
						mLoading.dismiss();
						mPullRefresh.onRefreshComplete();
					}

					@Override
					public void onFailure(Exception ex) {
						if (load != mListLoads) {
							return;
						}
						ex.printStackTrace();
						// On failure the summary shows zero commission and zero orders;
						// adapterData keeps the old month text when month is empty, as it is for
						// scroll and pull-down loads.
						txtMonth = month;
						txtTotal = "0";
						txtOrderCount = 0;
						adapterData();
						Tools.showNetworkError();
						mFooterView.findViewById(R.id.layout_loading)
								.setVisibility(View.GONE);
						mLoading.dismiss();
						mPullRefresh.onRefreshComplete();
					}
				});
		mLoading.show();
	}
	
	private void adapterData()
	{
		// The month of the summary, also before any month was searched.
		if (txtMonth != null && !txtMonth.equals(""))
			mTxtViewMonth.setText(txtMonth);
		mTxtViewOrder.setText(String.valueOf(txtOrderCount));
		mTxtViewCommission.setText(txtTotal);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.marketing_detail_search_back:
			finish();
			break;

		case R.id.marketing_detail_edit_search:
			final Calendar c = Calendar.getInstance();
			DoubleDatePickerDialog mdialog = new DoubleDatePickerDialog(this, 0,
					new DoubleDatePickerDialog.OnDateSetListener() {
						// 设置完日期后调用此函数
						public void onDateSet(DatePicker startDatePicker,
								int startYear, int startMonthOfYear) {

							// startMonthOfYear is zero-based, so the +1 and %02d turn index 0 into
							// "01"; the trailing newline is dropped by trim when the search button
							// reads this text.
							String textString = String.format(
									"%d-%02d\n",
									startYear,
									startMonthOfYear + 1);
							mEditSearch.setText(textString);

						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
							.get(Calendar.DAY_OF_MONTH), false);
			mdialog.show();
			break;

		case R.id.marketing_detail_search_btn:
			// Stored in the field so that later next-page loads reuse the same month.
			mMonth = mEditSearch.getText().toString().trim();
			loadDetailFromServer(1,mMonth);
			break;

		default:
			break;
		}

	}

	private class InComListAdapter extends QuickAdapter<InComDetailEntity> {

		public InComListAdapter(Context context, int layoutResId,
				List<InComDetailEntity> data) {
			super(context, layoutResId, data);
		}

		@Override
		protected void convert(BaseAdapterHelper helper, InComDetailEntity item) {
			helper.setText(R.id.detail_search_item_time, item.getDealTime());
			helper.setText(R.id.detail_search_item_commission,
					"￥" + item.getCommission());
			// Only the first picture is shown, so each entry needs at least one picture.
			ImageLoadUtil.displayImage(
					UrlConstants.getImageThumbUrl(item.getPics()[0]),
					(ImageView) helper.getView(R.id.detail_search_item_proimg));
		}
	}

}
