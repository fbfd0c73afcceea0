/*
 * Shows one product's commission details: a header filled from the InComingEntity passed in the
 * intent, then a list of its trade records loaded from the server's product commission records
 * endpoint. onCreate reads the extra, fills the header, attaches the adapter to the shared mData
 * list and loads once; pull-down reloads the whole list. Each load clears mData, shows the loading
 * dialog and sends the product id with a fixed time range. The reply's list entries are parsed
 * into mData and the adapter is refreshed.
 */
package com.rendazo.fullmarketing.ui.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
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
import com.rendazo.fullmarketing.ui.common.dialog.LoadingDialog;
import com.rendazo.fullmarketing.ui.common.widget.pullrefresh.PullToRefreshBase;
import com.rendazo.fullmarketing.ui.common.widget.pullrefresh.PullToRefreshListView;
import com.rendazo.fullmarketing.ui.entity.InComingEntity;
import com.rendazo.fullmarketing.ui.entity.SalTradeEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncomDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView mImgViewBack;
	private ImageView mImgViewProImg;
	private TextView mTxtViewProName;
	private TextView mTxtViewModel;
	private TextView mTxtViewComm;
	private PullToRefreshListView mPullRefresh;
	private LoadingDialog mLoading;
	/**
	 * The adapter is built on this same list instance, so clearing or filling it here changes what
	 * the list shows once refreshData is called.
	 */
	private List<SalTradeEntity> mData;
	private salTradeListViewAdapter mAdapter;
	private InComingEntity mIncoming;
	/**
	 * Together with endTime, this is a fixed range sent on every request; nothing in this class
	 * changes either value.
	 */
	private String startTime = "1990-01-01";
	private String endTime = "2099-12-31";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marketing_detail);

		init();
		initView();

	}

	private void init() {
		mLoading = new LoadingDialog(this);
		mData = new ArrayList<SalTradeEntity>();
		// The caller must pass an "incoming" extra; initView uses it right away.
		mIncoming = (InComingEntity) getIntent().getSerializableExtra(
				"incoming");
	}

	private void initView() {
		mImgViewBack = (ImageView) findViewById(R.id.marketing_detail_back);
		mImgViewProImg = (ImageView) findViewById(R.id.marketing_detail_product_pic);
		mTxtViewProName = (TextView) findViewById(R.id.marketing_detail_product_name);
		mTxtViewModel = (TextView) findViewById(R.id.marketing_detail_product_model);
		mTxtViewComm = (TextView) findViewById(R.id.marketing_detail_product_commission);
		mImgViewBack.setOnClickListener(this);

		// Shows the first picture, so the passed entity must carry at least one.
		ImageLoadUtil.displayImage(UrlConstants.getImageThumbUrl(mIncoming
				.getPics()[0]), mImgViewProImg);
		mTxtViewProName.setText(mIncoming.getName());
		mTxtViewModel.setText(mIncoming.getModel());
		mTxtViewComm.setText("￥" + mIncoming.getSingProComm());

		mPullRefresh = (PullToRefreshListView) findViewById(R.id.marketing_detail_listview);
		mAdapter = new salTradeListViewAdapter(this,
				R.layout.marketing_detail_item, mData);
		mPullRefresh.getRefreshableView().setAdapter(mAdapter);
		mPullRefresh
				.setDownOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						loadInComingDetailFromServer();
					}
				});
		loadInComingDetailFromServer();
	}

	/**
	 * There is no paging: each call replaces the full list with whatever one reply returns.
	 */
	private void loadInComingDetailFromServer() {
		if (mData != null) {
			mData.clear();
		}

		// Shown before the request is sent; each callback below dismisses it.
		mLoading.show();

		// The product id comes from the intent extra read in init, so init must run before the
		// first load.
		RequestHelper.sendAsyncRequest("/rest/business/commission.do?method=getProductCommissionRecords",
				ParamBuilder.buildParam("productId",
				mIncoming.getProductId()).
				append("startTime", startTime)
				.append("endTime", endTime).toHashMap(),
				new RequestCallback() {

					@Override
					public void onSuccess(ResponseEntity response) {
						if (Tools.processNetworkResponse(response)) {
							JSONObject dataObject;
							try {
								dataObject = response.getDataObject();
								JSONArray jsonArray = Tools.getJsonArray(
										dataObject, "list");
								// An empty list in the reply leaves mData cleared, and the list
								// view shows no rows after the refresh below.
								if (jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject item = jsonArray
												.getJSONObject(i);
										SalTradeEntity salTradeEntity = SalTradeEntity
												.fromJson(item);
										mData.add(salTradeEntity);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Runs even when processNetworkResponse rejects the reply, so the refresh
						// spinner and the dialog are closed in either case.
						mAdapter.refreshData(mData);
						mPullRefresh.onRefreshComplete();
						mLoading.dismiss();
					}

					@Override
					public void onFailure(Exception ex) {
						// Ends both loading indicators so a failed load can be retried with
						// another pull-down.
						ex.printStackTrace();
						Tools.showNetworkError();
						mPullRefresh.onRefreshComplete();
						mLoading.dismiss();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.marketing_detail_back:
			finish();
			break;

		default:
			break;
		}

	}

	private class salTradeListViewAdapter extends QuickAdapter<SalTradeEntity> {

		public salTradeListViewAdapter(Context context, int layoutResId,
				List<SalTradeEntity> data) {
			super(context, layoutResId, data);
		}

		@Override
		protected void convert(BaseAdapterHelper helper, SalTradeEntity item) {
			// Each row shows only the trade time and commission; the yen sign is added here rather
			// than taken from the data.
			helper.setText(R.id.incoming_detail_trade_time, item.getDealTime());
			helper.setText(R.id.incoming_detail_trade_commission,
					"￥" + item.getCommission());
		}
	}

}
