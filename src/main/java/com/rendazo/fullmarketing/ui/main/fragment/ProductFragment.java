/*
 * Shows a paged, pull-to-refresh list of products fetched from the server, sorted by one of three
 * tabs and optionally filtered by a search name. Tab clicks, the search button and the keyboard
 * search action each restart at page 1 through loadProductFromServer, which appends parsed
 * ProductEntity rows to mData and refreshes the adapter. Scrolling to the footer asks for the next
 * page while hasMore is set. The fields sort, name, mPageNum and mListLoads are shared by every
 * request and callback, and a counter drops replies to superseded page-1 loads. Tapping a row
 * fetches its detail and opens the detail screen, and the share count it returns is added back
 * into the matching rows.
 */
package com.rendazo.fullmarketing.ui.main.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendazo.fullmarketing.R;
import com.rendazo.fullmarketing.common.network.RequestCallback;
import com.rendazo.fullmarketing.common.network.RequestHelper;
import com.rendazo.fullmarketing.common.network.ResponseEntity;
import com.rendazo.fullmarketing.common.network.UrlConstants;
import com.rendazo.fullmarketing.common.utils.ImageLoadUtil;
import com.rendazo.fullmarketing.common.utils.KeyboardUtil;
import com.rendazo.fullmarketing.common.utils.ParamBuilder;
import com.rendazo.fullmarketing.common.utils.Tools;
import com.rendazo.fullmarketing.ui.common.adapter.BaseAdapterHelper;
import com.rendazo.fullmarketing.ui.common.adapter.QuickAdapter;
import com.rendazo.fullmarketing.ui.common.dialog.LoadingDialog;
import com.rendazo.fullmarketing.ui.common.widget.pullrefresh.PullToRefreshBase;
import com.rendazo.fullmarketing.ui.common.widget.pullrefresh.PullToRefreshListView;
import com.rendazo.fullmarketing.ui.detail.ProductsDetailActivity;
import com.rendazo.fullmarketing.ui.entity.ProductEntity;
import com.rendazo.fullmarketing.ui.popup.CustPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductFragment extends Fragment implements View.OnClickListener{
	/**
	 * Rows requested per call, sent as pageSize with every list request.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * Request code that onActivityResult matches to pick out replies from the product detail
	 * screen.
	 */
	private static final int REQ_CODE_FOR_DETAILS = 100;
	private View mRootView;
	private LinearLayout mLinearLayout;
	private EditText mEditSearch;
	private ImageView mBtnSearch;
	private View mUnderline;
	private TextView mTxtViewSales,mTxtViewPubDate,mTxtViewIncoming;
	/**
	 * The three tab labels in on-screen order, index 0 to 2, matching mNextIndex, mCurrentIndex
	 * and the underline offset multiplier.
	 */
	private TextView[] mIndex;
    /**
     * Last page that parsed successfully; the scroll listener asks for mPageNum + 1, and clicks
     * reset it to 1 before loading.
     */
    private int mPageNum;
    private String name;
    private String sort; // 排序选项
	private ProductEntity mProductEntity;
	private LoadingDialog mLoading;
	private List<ProductEntity> mData;
	private ProListViewAdapter mAdapter;
	private int mNextIndex;//下一个TAB标签
	private int mCurrentIndex; //当前TAB标签
	private PullToRefreshListView mPullRefresh;
	private View mFooterView;
	private int mUnderlineWidth; //下划线的宽度
	/**
	 * The server's hasMore flag from the last parsed reply; while it is false, scrolling to the
	 * end loads nothing more.
	 */
	private boolean hasMore;
	private CustPopupWindow mPopupWindow;
	private int mListLoads; // Counts list restarts (page 1); a reply to an older one is dropped
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.main_fragment_product, null);
		return mRootView;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView must run first, because init reads the views it finds and bindAdapter starts
		// the first request, which needs the list view and footer in place.
		initView();
		init();
	}
	
	private void init(){
		name = "";
		mLoading = new LoadingDialog(getActivity());
		sort = "update_time";
		mIndex = new TextView[3];
		mPageNum = 1;
		mNextIndex = 0;
		mCurrentIndex = 0;
		hasMore = false;
		// The array is filled before setTabStyle, which walks all three entries.
		mIndex[0] = mTxtViewSales;
		mIndex[1] = mTxtViewPubDate;
		mIndex[2] = mTxtViewIncoming;
		setTabStyle(mNextIndex); //设置初始时的文字状态
		mData = new ArrayList<ProductEntity>();
		// bindAdapter issues the first request, so sort, name, mPageNum and mData must already be
		// set by this point.
		bindAdapter();
		initNavButtonUnderline();
	}

	private void bindAdapter() {
		mAdapter = new ProListViewAdapter(
				getActivity().getApplicationContext(),
				R.layout.fragment_products_item, mData);
		mPullRefresh.getRefreshableView().setAdapter(mAdapter);
		mPullRefresh.getRefreshableView().setOnScrollListener(
				new AbsListView.OnScrollListener() {
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					public void onScroll(AbsListView listView,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// totalItemCount includes the footer, so with 20 products plus the footer,
						// firstVisibleItem 15 and visibleItemCount 6 give lastItem 20 == 21 - 1,
						// and page mPageNum + 1 is requested.
						int lastItem = firstVisibleItem + visibleItemCount - 1;
						if (mData.isEmpty())
							return;
						// The footer's loading view also marks a pending request: it is shown here
						// and hidden again by the list callbacks, so repeated scroll events don't
						// start a second next-page request while one is pending.
						if (lastItem > 0 && lastItem == totalItemCount - 1 && hasMore
								&& mFooterView.findViewById(R.id.layout_loading).getVisibility() == View.GONE) {
							mFooterView.findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
							loadProductFromServer(mPageNum + 1);
						}
					}
				});
		mPullRefresh.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ProductEntity entity = (ProductEntity) parent.getItemAtPosition(position);
				// The loading footer has no product.
				if (entity != null) {
					loadProductDetailFromServer(entity.getId());
				}
			}
		});
		// A pull-down restarts at page 1 with the current sort and search name, so the list is
		// cleared and older replies are dropped.
		mPullRefresh.setDownOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
//			下拉时，重新加载数据
				loadProductFromServer(1);
			}
		});
		loadProductFromServer(mPageNum);
	}
	
	private void initView(){
		mLinearLayout = (LinearLayout) getView().findViewById(R.id.linear_product_fragment_title);
		mEditSearch = (EditText) getView().findViewById(R.id.fragment_product_edit);
		mBtnSearch = (ImageView) getView().findViewById(R.id.product_btn_search);
		mUnderline = getView().findViewById(R.id.fragment_product_underline);
		mTxtViewSales = (TextView) getView().findViewById(R.id.fragment_product_tab_sales);
		mTxtViewPubDate = (TextView) getView().findViewById(R.id.fragment_product_tab_publish);
		mTxtViewIncoming = (TextView) getView().findViewById(R.id.fragment_product_tab_incoming);
		mBtnSearch.setOnClickListener(this);
		mTxtViewSales.setOnClickListener(this);
		mTxtViewPubDate.setOnClickListener(this);
		mTxtViewIncoming.setOnClickListener(this);
		mPullRefresh = (PullToRefreshListView) getView().findViewById(R.id.main_fragment_product_listview);
		// The footer is inflated once and reused; its layout_loading child is toggled by the
		// scroll listener and by the list callbacks.
		mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_loading_footer, null);
		mPullRefresh.getRefreshableView().addFooterView(mFooterView);
		mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Keyboard search works like the search button but does not clear mData here;
				// loadProductFromServer(1) clears it anyway.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					mPageNum = 1;
					name = mEditSearch.getText().toString();
					loadProductFromServer(mPageNum);
					KeyboardUtil.hideKeyboard(getActivity());
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});
	}
	
	private void initNavButtonUnderline() {
		// Deferred 100 ms so the parent has been laid out and has a width; until this runs,
		// mUnderlineWidth is 0 and underline moves go from 0 to 0.
		mUnderline.postDelayed(new Runnable() {
			public void run() {
				// Each tab gets a third of the parent's width, e.g. 1080 px gives 360 px; the
				// parent must be a LinearLayout for this cast.
				mUnderlineWidth = ((LinearLayout) mUnderline.getParent())
						.getWidth() / 3;
				ViewGroup.LayoutParams lp = mUnderline.getLayoutParams();
				lp.width = mUnderlineWidth;
				mUnderline.setLayoutParams(lp);
			}
		}, 100);
	}
	/**
	 * 下划线移动到相应的标签
	 * @param index
	 */
	private int mStartX = 0;
	private int mEndX = 0;
	private void moveUnderline(final int index) {
		//将起始坐标和终点坐标赋给mStartX和mEndX变量 
		moveOrgiToCurr(index,mCurrentIndex);//index就是终点,而mCurrentIndex就是起点
		// Animates leftMargin from the current tab's offset to the target's, e.g. with width 360,
		// moving from tab 0 to tab 2 runs from 0 to 720 over 300 ms.
		ValueAnimator anim = ValueAnimator.ofInt(mStartX,mEndX);  
		anim.setDuration(300);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				//获取当前动画的位置
				int x = (Integer)animation.getAnimatedValue();  
				//在x变化的时候,我们需要有一个Params来装载这个位置和大小
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mUnderline.getLayoutParams();
				// Only the left margin changes; the width stays as set by initNavButtonUnderline.
				lp.leftMargin = x;
				//改变下划线的位置
				mUnderline.setLayoutParams(lp); 
			}  
		});  
		//开始移动动画
		anim.start();     
	}
	/**
	 * 根据标签索引计算下划线的起始坐标和终点坐标
	 * @param target 目标标签的索引（终点）
	 * @param current 当前标签的索引（起点）
	 */
	private void moveOrgiToCurr(int target,int current){
		mStartX = mUnderlineWidth * current;
		mEndX = mUnderlineWidth * target;
	}
	
	/**
	 * 切换标签时设置相应的样式，这里也只是设置了文字颜色。
	 * @param currentTab
	 */
	@SuppressWarnings("deprecation")
	private void setTabStyle(int currentTab) {
		// Only the label at currentTab gets the darker color, and every other label is reset, so
		// the previous tab's highlight is cleared.
		for (int i = 0; i < mIndex.length; i++) {
			if (i == currentTab) {
				mIndex[currentTab].setTextColor(getResources().getColor(R.color.text_deeply_gray));
			} else {
				mIndex[i].setTextColor(getResources().getColor(R.color.text_gray));
			}
		}
	}
	
	private void loadProductFromServer(final int pageNum){
		// Page 1 starts a new list: the rows are cleared when the request is made, not when the
		// reply arrives, and the counter moves on, e.g. a search reply for load 3 that arrives
		// after a tab click started load 4 is ignored.
		if(pageNum == 1){
			//加载第一页之前，将数据清空
			mData.clear();
			mListLoads++;
		}
		// A reply to a request made before the list was started again is dropped.
		final int load = mListLoads;
		// Next-page requests leave the counter unchanged, so they share the number of the list
		// they extend and are dropped along with it.
		RequestHelper.sendAsyncRequest(
				"/rest/business/product.do?method=getProductList",
				ParamBuilder.buildParam("sort", sort)
					.append("name", name)
					.append("pageNum", pageNum+"")
					.append("pageSize", PAGE_SIZE+"")
				.toHashMap(),
				new RequestCallback() {
					@Override
					public void onSuccess(ResponseEntity response) {
						if (load != mListLoads) {
							return;
						}
						System.out.println(response.toString());
						JSONArray jsonArray;
						// A non-success reply adds no rows but still falls through to the refresh
						// and UI reset below, so the dialog and footer are cleared either way.
						if (response.isSuccess()) {
							try {
								JSONObject dataObject = response.getDataObject();
								jsonArray = Tools.getJsonArray(dataObject, "list");
								if(jsonArray.length()!=0){
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject = jsonArray.getJSONObject(i);
										// Rows are appended, so page 2 follows page 1's rows; a
										// page-1 reply lands on the list that was cleared when it
										// was requested.
										ProductEntity productEntity = ProductEntity.fromJson(jsonObject);
										mData.add(productEntity);
									}
								}
								// If parsing throws first, hasMore and mPageNum keep their previous values.
								hasMore = Tools.getJsonBoolean(dataObject, "hasMore");
								// The page number advances only after a full parse, so a page that
								// fails to parse is asked for again on the next scroll to the end.
								mPageNum = pageNum;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						mAdapter.refreshData(mData);
						mFooterView.findViewById(R.id.layout_loading).setVisibility(View.GONE);
						mLoading.dismiss();
						// Ends the pull-to-refresh state whether or not this load came from a
						// pull.
						mPullRefresh.onRefreshComplete();
					}
					
					@Override
					public void onFailure(Exception ex) {
						if (load != mListLoads) {
							return;
						}
						ex.printStackTrace();
						// No rows are added on failure and mPageNum stays the same; the list keeps
						// what it had, which for a page-1 load is empty.
						Tools.showNetworkError();
						mFooterView.findViewById(R.id.layout_loading)
								.setVisibility(View.GONE);
						mLoading.dismiss();
						mPullRefresh.onRefreshComplete();
					}
					
				});
		mLoading.show();
	}
	
	/**
	 * 加载商品详情
	 * 
	 */
	private void loadProductDetailFromServer(String id) {
		// Detail requests are not tied to mListLoads, so a reply is handled even if the list has
		// since been reloaded.
		RequestHelper.sendAsyncRequest(
				"/rest/business/product.do?method=getProductDetail",
				ParamBuilder.buildParam("productId", id)
						.toHashMap(),
				new RequestCallback() {
					@Override
					public void onSuccess(ResponseEntity response) {
						 // A detail screen opens only when the entity parses and the tab is still
						 // shown. Otherwise mProductEntity is cleared and nothing opens.
						 if (Tools.processNetworkResponse(response) && isAdded()) {
							JSONObject dataObject = response.getDataObject();
							try {
								mProductEntity = ProductEntity.fromJson(dataObject);
								skipDetail();
							} catch (JSONException e) {
								e.printStackTrace();
								mProductEntity = null;
								Tools.showNetworkError();
							}
						}else{
							mProductEntity = null;
						}
						// The loading dialog is dismissed on every path, including when the
						// fragment is no longer added.
						mLoading.dismiss();
					}
					@Override
					public void onFailure(Exception ex) {
						ex.printStackTrace();
						Tools.showNetworkError();
						mLoading.dismiss();
					}
				});
		mLoading.show();
	}
	
	private void skipDetail() {
		// The parsed entity travels as a Serializable extra under "product"; the result comes back
		// through onActivityResult with REQ_CODE_FOR_DETAILS.
		Intent intent = new Intent(getActivity(), ProductsDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("product", mProductEntity);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQ_CODE_FOR_DETAILS);
	}
	
	private void onClickSort(){
		name = "";
		mEditSearch.setText(null);
		setTabStyle(mNextIndex);
		moveUnderline(mNextIndex);
		// Relies on onClick having set mPageNum to 1 first, so this loads page 1 with the new sort
		// and a cleared name.
		loadProductFromServer(mPageNum);
		// Updated only after moveUnderline, which reads mCurrentIndex as the animation's starting
		// tab.
		mCurrentIndex = mNextIndex;
	}
	
	@Override
	public void onClick(View v) {
		// Every click, including one with no matching case, resets to page 1 and empties the list
		// before the switch.
		mPageNum = 1;
		mData.clear();
		mEditSearch.clearFocus();
		switch (v.getId()) {
		case R.id.product_btn_search:
			// The search button keeps the current sort tab and replaces only the name filter.
			name = mEditSearch.getText().toString();
			loadProductFromServer(mPageNum);
			KeyboardUtil.hideKeyboard(getActivity());
			break;
		case R.id.fragment_product_tab_sales:
			// Tab 0 sends sort update_time, tab 1 sends sales and tab 2 sends commission; these
			// strings go straight into the request's sort parameter.
			mNextIndex = 0;
			sort = "update_time";
			onClickSort();
			break;
		case R.id.fragment_product_tab_publish:
			mNextIndex = 1;
			sort = "sales";
			onClickSort();
			break;
		case R.id.fragment_product_tab_incoming: //收益
			mNextIndex = 2;
			sort = "commission";
			onClickSort();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only replies from the detail screen that carry an Intent are used; OK and CANCELED both
		// add the returned count, and any other result code is ignored.
		if(requestCode == REQ_CODE_FOR_DETAILS){
			if(data != null){
				String productId = data.getStringExtra("productId");
				// A missing count defaults to 0, which leaves share counts unchanged.
				int shareCount = data.getIntExtra("count", 0);
				if(resultCode == getActivity().RESULT_OK){
					updateProductInfo(productId, shareCount);
				}else if(resultCode == getActivity().RESULT_CANCELED){
					updateProductInfo(productId, shareCount);
				}
			}
		}
	}
	
	private void updateProductInfo(String productId, int shareCount){
		// Every row with the matching id is updated, e.g. a share count of 2 plus a returned 1
		// gives 3, and a row that was at 0 switches to the 已转 label.
		for (ProductEntity product : mData) {
			if(productId.equals(product.getId())){
				product.setShareCount(product.getShareCount()+shareCount);
			}
		}
		mAdapter.refreshData(mData);
	}
	
	/**
	 * Binds each ProductEntity to a product row; refreshData is called after every change to
	 * mData.
	 */
	private class ProListViewAdapter extends QuickAdapter<ProductEntity> {
        public ProListViewAdapter(Context context, int layoutResId,
                List<ProductEntity> data) {
            super(context, layoutResId, data);
        }

		@Override
		protected void convert(BaseAdapterHelper helper,
				final ProductEntity item) {
			// A positive share count labels the row as shared, otherwise as new, each with its own
			// background.
			if(item.getShareCount() > 0){
				helper.setText(R.id.fragment_product_item_label, "已转");
				helper.setBackgroundRes(R.id.fragment_product_item_label, R.drawable.product_shared_bg);
			}else{
				helper.setText(R.id.fragment_product_item_label, "新发");
				helper.setBackgroundRes(R.id.fragment_product_item_label, R.drawable.product_publish_bg);
			}
			helper.setText(R.id.fragment_products_name, item.getName());
			helper.setText(R.id.fragment_products_model, item.getModel());
			helper.setText(R.id.fragment_products_buy_price, "￥" + item.getDiscountPrice()); // 现价
			helper.setText(R.id.fragment_products_original_price, "￥" + item.getOriginalPrice()); // 原价（删除线）
			TextView txtView = (TextView) helper.getView(R.id.fragment_products_original_price);
			// The OR keeps the paint's other flags and adds strike-through to the original price.
			txtView.getPaint().setFlags(txtView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			helper.setText(R.id.fragment_product_support_area, item.getSupportAreas());
			// The progress bar's maximum is the sales count; the remaining and discount days are
			// handed to setProgress.
			helper.setMax(R.id.fragment_product_marketing_progress, item.getSales());
			helper.setProgress(R.id.fragment_product_marketing_progress,
                    item.getRemainDays(), item.getDiscountDays());
			helper.setText(R.id.fragment_products_buy_count, item.getSales()
					+ ""); // 销量
			helper.setText(R.id.fragment_products_item_incoming, "￥"
					+ item.getCommission()); // 收益
			helper.setText(R.id.fragment_products_share_count, item
					.getShareCount() + "/" + item.getViewCount()); // 转发数量/浏览次数
			// Uses only the first picture, so every product needs at least one entry in getPics().
			ImageLoadUtil.displayImage(
					UrlConstants.getImageThumbUrl(item.getPics()[0]),
					(ImageView) helper.getView().findViewById(
							R.id.fragment_products_item_img));
			helper.setOnClickListener(R.id.fragment_product_btn_parity, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each tap creates a new popup built with the title layout and this product's
					// id, replacing the reference held in mPopupWindow.
					mPopupWindow = new CustPopupWindow(getActivity(), mLinearLayout, item.getId());
				}
			});
		}
    }
	
}
