/*
 * Shows a price-comparison list for one product in a drop-down popup anchored to a given view, and
 * fills it from a server request. The constructor builds and shows the window first, then wires
 * the list adapter and pull-to-refresh and fires the first load. Each load clears the shared
 * entity list, posts the product id, refills the list from the response, and then switches between
 * the result list and a tip panel. The displayed window is a separate PopupWindow kept in a static
 * field, so callers reach the latest popup through getPopupWindow, and both dismissal paths reset
 * that field to null.
 */
package com.rendazo.fullmarketing.ui.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.rendazo.fullmarketing.R;
import com.rendazo.fullmarketing.common.network.RequestCallback;
import com.rendazo.fullmarketing.common.network.RequestHelper;
import com.rendazo.fullmarketing.common.network.ResponseEntity;
import com.rendazo.fullmarketing.common.network.UrlConstants;
import com.rendazo.fullmarketing.common.utils.ImageLoadUtil;
import com.rendazo.fullmarketing.common.utils.ParamBuilder;
import com.rendazo.fullmarketing.common.utils.Tools;
import com.rendazo.fullmarketing.ui.common.adapter.BaseAdapterHelper;
import com.rendazo.fullmarketing.ui.common.adapter.QuickAdapter;
import com.rendazo.fullmarketing.ui.common.dialog.LoadingDialog;
import com.rendazo.fullmarketing.ui.common.widget.pullrefresh.PullToRefreshBase;
import com.rendazo.fullmarketing.ui.common.widget.pullrefresh.PullToRefreshListView;
import com.rendazo.fullmarketing.ui.entity.PPlatFormEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustPopupWindow extends PopupWindow {
	private PullToRefreshListView mPopPullRefresh;
	private PopListViewAdapter mPopAdapter;
	private Animation anim;
	private Context mContext;
	private List<PPlatFormEntity> mPPlatData;
	private String productId;
	private RelativeLayout mParityResult,mParityTips;
	private String isFirstPub="true"; //whether the product is first published
	private ImageView mImgViewTip;
	private LoadingDialog mLoading;
	private View mPopupWindowView;
	private View mAnchor;
	/**
	 * Shared by all instances: each construction overwrites it with the newest window, and both
	 * getPopupWindow and the row click handler read it.
	 */
	private static PopupWindow mPopupWindow;

	public CustPopupWindow(Context context, View location, String productId) {
		mContext = context;
		mAnchor = location;
		this.productId = productId;
		// initPopupWindow must run first, because it creates mPPlatData and finds the list view
		// that initPopAdapter uses.
		initPopupWindow();
		initPopAdapter();
	}

	private void initPopAdapter() {

		// The adapter is handed the same list object that each load clears and refills, and
		// refreshData is called on it after every response.
		mPopAdapter = new PopListViewAdapter(mContext,
				R.layout.product_parity_item, mPPlatData);
		mPopPullRefresh.getRefreshableView().setAdapter(mPopAdapter);
		mPopPullRefresh
				.setDownOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						loadParityFromServer(productId);
					}

				});
		// Initial load; a pull-down on the list repeats the same request for the same product.
		loadParityFromServer(productId);

	}

	/**
	 * Returns null once the popup has been dismissed.
	 */
	public static PopupWindow getPopupWindow() {
		return mPopupWindow;
	}

	private void initPopupWindow() {

		anim = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
		mPPlatData = new ArrayList<PPlatFormEntity>();
		mLoading = new LoadingDialog(mContext);
		mPopupWindowView = LayoutInflater.from(mContext).inflate(
				R.layout.product_parity, null, false);
		mParityResult = (RelativeLayout) mPopupWindowView
				.findViewById(R.id.product_parity_result);
		mParityTips = (RelativeLayout) mPopupWindowView
				.findViewById(R.id.product_parity_tips);
		mImgViewTip = (ImageView) mPopupWindowView
				.findViewById(R.id.product_parity_tip_img);
		mPopPullRefresh = (PullToRefreshListView) mPopupWindowView
				.findViewById(R.id.product_detail_parity_listview);

		// 创建PopupWindow对象
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);

		// 设置此参数获得焦点，否则无法点击

		// 设置默认获取焦点
		// 以下拉方式显示popupwindow
		mPopupWindow = new PopupWindow(mPopupWindowView, wm.getDefaultDisplay()
				.getWidth() * 4 / 5, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// Above, the window width is 4/5 of the display width in integer math, so a 1080 px
		// display gives 864 px, with full parent height, and the last argument makes it focusable;
		// the drawable here gives it a translucent backdrop.
		ColorDrawable dw = new ColorDrawable(mContext
				.getApplicationContext().getResources()
				.getColor(R.color.translucent));
		mPopupWindow.setBackgroundDrawable(dw);
		// However it closes (item click, outside touch, Back), the static reference goes with it.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mPopupWindow = null;
			}
		});
		// Drops down below the anchor, aligned right with no offset, then plays the push-left-in
		// animation on the content.
		mPopupWindow.showAsDropDown(mAnchor, 0, 0, Gravity.RIGHT);
		mPopupWindowView.startAnimation(anim);
		// The list is still empty here and isFirstPub starts as "true", so the tip panel with the
		// starter image shows until the first response arrives.
		setTips();

	}

	private void loadParityFromServer(String id) {
		// Clearing before sending makes each reload replace the rows rather than append to them;
		// the view only changes once a callback refreshes the adapter.
		if (mPPlatData != null) {
			mPPlatData.clear();
		}

		RequestHelper.sendAsyncRequest(
				"/rest/business/product.do?method=comparePrice", ParamBuilder
						.buildParam("productId", id).toHashMap(),
				new RequestCallback() {
					@Override
					public void onSuccess(ResponseEntity response) {
						if (Tools.processNetworkResponse(response)) {
							try {

								JSONObject dataObject = response
										.getDataObject();
								JSONArray jsonArray = Tools.getJsonArray(dataObject, "list");
								// Overwritten from each response, and later selects the tip image
								// when the list comes back empty.
								isFirstPub=Tools.getJsonString(dataObject,"isFirstPub");
								
								// An empty array adds nothing, which leaves the list empty so
								// setTips shows the tip panel.
								if(jsonArray.length()!=0){
									for (int i = 0; i < jsonArray.length(); i++) {

										JSONObject item = jsonArray
												.getJSONObject(i);
										PPlatFormEntity pplatFormEntity = PPlatFormEntity
												.fromJson(item);
										mPPlatData.add(pplatFormEntity);
	
									}
								}

							} catch (JSONException e) {
								// A parse error stops filling at the failing item, but rows added
								// before it are kept and still shown.
								e.printStackTrace();
							}

						}
						// Runs whether or not processNetworkResponse accepted the response, so the
						// panels, adapter, loading dialog and refresh spinner are reset on every
						// success callback.
						setTips();
						mPopAdapter.refreshData(mPPlatData);
						mLoading.dismiss();
						mPopPullRefresh.onRefreshComplete();
					}

					@Override
					public void onFailure(Exception ex) {
						ex.printStackTrace();
						// The list was already cleared before the request, so the tip panel shows,
						// with the image chosen by the last isFirstPub value.
						setTips();
						Tools.showNetworkError();
						mLoading.dismiss();
						mPopPullRefresh.onRefreshComplete();

					}

				});

		// Shown after the request is dispatched; both callbacks dismiss it.
		mLoading.show();
	}

	private void setTips() {

		// Empty data shows the tip panel instead of the results. The tip image is set only for
		// "true" or "false"; any other value keeps the previous image.
		if (mPPlatData.isEmpty()) {

			mParityTips.setVisibility(View.VISIBLE);
			mParityResult.setVisibility(View.GONE);
			if(isFirstPub.equals("true")||isFirstPub=="ture"){
		
			mImgViewTip.setImageResource(R.drawable.products_parity_status_starter);
			}else if (isFirstPub.equals("false")||isFirstPub=="false"){
				mImgViewTip.setImageResource(R.drawable.products_parity_status_nomaintain);
			}
		} else {
			mParityTips.setVisibility(View.GONE);
			mParityResult.setVisibility(View.VISIBLE);
		}
	}

	private class PopListViewAdapter extends
			QuickAdapter<PPlatFormEntity> {
		public PopListViewAdapter(Context context, int layoutResId,
				List<PPlatFormEntity> data) {
			super(context, layoutResId, data);
		}

		@Override
		protected void convert(BaseAdapterHelper helper,
				final PPlatFormEntity item) {
			helper.setOnClickListener(R.id.parity_item,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each row opens its item's URL with ACTION_VIEW, then closes the
							// shared popup if it is still showing.
							Uri uri = Uri.parse(item.getUrl());
							Intent intent = new Intent(
									Intent.ACTION_VIEW, uri);
							mContext.startActivity(intent);
							if (mPopupWindow != null
									&& mPopupWindow.isShowing()) {
								mPopupWindow.dismiss();
								mPopupWindow = null;
							}
						}
					});
			helper.setText(R.id.popupwidow_product_parity_name, item.getName());
			// The price gets a yuan sign prefix, so 12.5 shows as ￥12.5.
			helper.setText(R.id.popupwidow_product_parity_price,
					"￥" + item.getPrice());
			// The logo path is turned into a full URL through UrlConstants before loading.
			ImageLoadUtil.displayImage(
					UrlConstants.getResourceUrl(item.getPic()),
					((ImageView) helper
							.getView(R.id.popupwidow_product_parity_logo)));
		}
	}
}
