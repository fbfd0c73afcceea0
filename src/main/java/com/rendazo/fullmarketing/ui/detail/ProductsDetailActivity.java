/*
 * Shows one product passed in the launching Intent: a picture pager with indicator dots, a row per
 * property, the detail pictures, prices and a sales-area text that folds past 50 characters.
 * onCreate runs initView before init, since init fills the views initView looks up, and then sizes
 * the pager once layout has run. The share button fetches a coupon code and builds a share URL
 * once, loads the share bitmap on a background task, and only then opens the share panel.
 * mShareUrl, mShareBitmap and couponCode are kept between taps, and the share listener reports
 * each share to the server and sets the activity result.
 */
package com.rendazo.fullmarketing.ui.detail;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendazo.fullmarketing.R;
import com.rendazo.fullmarketing.application.GlobalVars;
import com.rendazo.fullmarketing.common.network.RequestCallback;
import com.rendazo.fullmarketing.common.network.RequestHelper;
import com.rendazo.fullmarketing.common.network.ResponseEntity;
import com.rendazo.fullmarketing.common.network.UrlConstants;
import com.rendazo.fullmarketing.common.utils.ColorPhrase;
import com.rendazo.fullmarketing.common.utils.ImageLoadUtil;
import com.rendazo.fullmarketing.common.utils.LogUtil;
import com.rendazo.fullmarketing.common.utils.ParamBuilder;
import com.rendazo.fullmarketing.common.utils.Tools;
import com.rendazo.fullmarketing.ui.common.BaseActivity;
import com.rendazo.fullmarketing.ui.common.MyTouch;
import com.rendazo.fullmarketing.ui.common.adapter.ViewPagerAdapter;
import com.rendazo.fullmarketing.ui.common.dialog.LoadingDialog;
import com.rendazo.fullmarketing.ui.common.share.ShareEntity;
import com.rendazo.fullmarketing.ui.common.share.ShareUtil;
import com.rendazo.fullmarketing.ui.common.widget.ObservableScrollView;
import com.rendazo.fullmarketing.ui.entity.ProExtendEntity;
import com.rendazo.fullmarketing.ui.entity.ProductEntity;
import com.rendazo.fullmarketing.ui.popup.CustPopupWindow;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the back, parity and share buttons, all routed through onClick by
 * view id.
 */
public class ProductsDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private LoadingDialog mLoading = null;// 加载动画

	/**
	 * The mToAdd fields hold only the view inflated last; each loop in init overwrites them.
	 */
	private LinearLayout mAddImgLLayout, mAddDetImgLLayout, mAddTxtLLayout,
			mToAddImgLLayout, mToAddDetImgLLayout, mToAddTxtLLayout,
			mModelShow;

	/**
	 * mTxtViewAttr and mTxtViewVal are reassigned for every property row in init, so they end up
	 * pointing at the last row inflated.
	 */
	private TextView mTxtViewAttr, mTxtViewVal, mTxtViewPname, mTxtViewModel,
			mTxtViewTime, mTxtViewArea, mTxtViewDisPrice, mTxtViewOrigPrice,
			mTxtViewCommi, mTxtViewSales, mBtnParity,
			mIncomingUnit, mShareTip;

	private RelativeLayout mTitleLayout;

	private Button mBtnShared;

	private ImageView mProDetailPic, mBtnBack;

	private EditText mEditShareContent;

	private LayoutInflater mInflater;

	private ProductEntity mProduct;

	private ObservableScrollView mScrollView;

	/**
	 * Net count of shares started from this screen: raised in the share listener's onStart,
	 * lowered on result code 40000, and returned with the product id in the result Intent.
	 */
	private int count;
	private FrameLayout productShare;

	private ViewPager mViewPager;

	private CustPopupWindow mCustPopupWindow;

	private List<ProExtendEntity> mProExtList;

	public List<ImageView> imageViews;

	private List<View> dots;

	private int mProImgShowWidth, mProImgShowHeight;

	/**
	 * Index of the pager page now shown; kept by MyPageChangeListener and read by the handler.
	 */
	private int currentItem = 0;

	private PopupWindow mPopupWindow;

	/**
	 * Pager height as a share of its width, used by setViewPagerSize.
	 */
	private double mWidAndHeiRatio = 0.67;

	/**
	 * The share bitmap and URL stay null until PrepareShareContent fills them; the share button
	 * refetches while either is null.
	 */
	private Bitmap mShareBitmap;
	private String mShareUrl = null;
	private ShareEntity mShareEntity;
	private ShareUtil mShareUtil;

	/**
	 * Set from the server's getCouponCode reply and sent back in both share reports.
	 */
	private String couponCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoading = new LoadingDialog(this);

		setContentView(R.layout.activity_product_detail);

		mInflater = LayoutInflater.from(this);

		initView();

		init();

		setViewPagerSize();

	}

	private void initView() {
		mTitleLayout = (RelativeLayout) findViewById(R.id.relative_product_detail_title);

		LinearLayout llayout = (LinearLayout) getLayoutInflater().inflate(R.layout.area_end_add, null);
		mTxtViewAttr = (TextView) llayout.findViewById(R.id.pro_detail_key);
        mTxtViewVal = (TextView) llayout.findViewById(R.id.pro_detail_value);

        mViewPager = (ViewPager) findViewById(R.id.detail_img_view_pager);
		
		mShareTip = (TextView) findViewById(R.id.product_detail_share_tip);
		
		mIncomingUnit = (TextView) findViewById(R.id.prodetail_product_incoming_unit);

		// Text inside the {} separators is drawn deep black and the rest white.
		CharSequence chars = ColorPhrase.from(getResources().
				getString(R.string.share_tip)).withSeparator("{}")
				.innerColor(getResources().getColor(R.color.text_deeply_black))
				.outerColor(getResources().getColor(R.color.text_white))
				.format();
		
		mShareTip.setText(chars);
	
		mAddImgLLayout = (LinearLayout) findViewById(R.id.id_llayout_point);
		mAddTxtLLayout = (LinearLayout) findViewById(R.id.llayout_product_detail);

		mAddDetImgLLayout = (LinearLayout) findViewById(R.id.id_llayout_product_detail);

		mBtnBack = (ImageView) findViewById(R.id.btn_prodetail_back);
		
		mModelShow = (LinearLayout) findViewById(R.id.prodetail_product_model_visible);

		mTxtViewPname = (TextView) findViewById(R.id.prodetail_product_name);
		mTxtViewModel = (TextView) findViewById(R.id.prodetail_product_model);
		mTxtViewTime = (TextView) findViewById(R.id.prodetail_product_time);
		mTxtViewArea = (TextView) findViewById(R.id.prodetail_marketing_area);
		mTxtViewDisPrice = (TextView) findViewById(R.id.product_detail_buy_price);
		mTxtViewOrigPrice = (TextView) findViewById(R.id.product_detail_original_price);
		// The original price is drawn struck through. setFlags replaces the other paint flags.
		mTxtViewOrigPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		mTxtViewCommi = (TextView) findViewById(R.id.prodetail_product_incoming);
		mTxtViewSales = (TextView) findViewById(R.id.prodetail_product_sales);
		mEditShareContent = (EditText) findViewById(R.id.products_detail_shareContent);
		mBtnShared = (Button) findViewById(R.id.btn_products_share);
		mBtnParity = (TextView) findViewById(R.id.product_detail_btn_parity);

		mBtnShared.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnParity.setOnClickListener(this);

		productShare = (FrameLayout) findViewById(R.id.product_detail_share);
		mScrollView = (ObservableScrollView) findViewById(R.id.product_detail_scrollview);
		// Scroll direction 1 slides the share bar out and 16 slides it back in; shareLayoutStatus
		// stops the same animation from running twice in a row.
		mScrollView
				.setScrollListener(new ObservableScrollView.ScrollListener() {
					@Override
					public void scrollOritention(int oritention) {
						switch (oritention) {
						case 1:
							if (shareLayoutStatus.equals("show")) {
								Animation anim = AnimationUtils.loadAnimation(
										ProductsDetailActivity.this,
										R.anim.slide_down_out);
								productShare.startAnimation(anim);
								productShare.setVisibility(View.GONE);
								shareLayoutStatus = "hide";
							}

							break;
						case 16:
							if (shareLayoutStatus.equals("hide")) {
								productShare.setVisibility(View.VISIBLE);
								Animation anim = AnimationUtils.loadAnimation(
										ProductsDetailActivity.this,
										R.anim.slide_up_in);
								productShare.startAnimation(anim);
								shareLayoutStatus = "show";
							}
							break;
						default:
							break;
						}
					}
				});

	}

	private void init() {

		count = 0;
		
		// The Intent must carry a Serializable ProductEntity under "product" whose pics array has
		// at least one entry: index 0 is kept for the share image and the pager gets the rest.
		mProduct = (ProductEntity) getIntent().getSerializableExtra("product");

		// For example, a pics array of length 4 gives a pager array of 3 holding entries 1 to 3,
		// matching the image views and dots built below.
		String[] pics = new String[mProduct.getPics().length - 1];
		for (int i = 1; i < mProduct.getPics().length; i++) {
			pics[i - 1] = mProduct.getPics()[i];
		}

		imageViews = new ArrayList<ImageView>();
		for (int i = 1; i < mProduct.getPics().length; i++) {
			ImageView imageView = new ImageView(this);

			ImageLoadUtil.displayImage(
					UrlConstants.getResourceUrl(mProduct.getPics()[i]),
					imageView);

			imageViews.add(imageView);
		}

		dots = new ArrayList<View>();

		// One dot per pager picture. setSelectPoint runs after each add, so dot 0 ends up focused
		// once the loop is done.
		for (int i = 1; i < mProduct.getPics().length; i++) {
			mToAddImgLLayout = (LinearLayout) mInflater.inflate(
					R.layout.pub_point, null);

			dots.add(mToAddImgLLayout.findViewById(R.id.v_dot));

			mAddImgLLayout.addView(mToAddImgLLayout);

			setSelectPoint(currentItem);

		}

		mProExtList = mProduct.getProperties();
		for (ProExtendEntity proExtendEntity : mProExtList) {
			mToAddTxtLLayout = (LinearLayout) mInflater.inflate(
					R.layout.area_end_add, null);

			mTxtViewAttr = (TextView) mToAddTxtLLayout
					.findViewById(R.id.pro_detail_key);
			mTxtViewVal = (TextView) mToAddTxtLLayout
					.findViewById(R.id.pro_detail_value);

			// Rows whose key or value is blank after trimming are not added.
			if(proExtendEntity.getKey().trim().length()>0 && proExtendEntity.getValue().trim().length()>0){
				mTxtViewAttr.setText(proExtendEntity.getKey() + "：");
				mTxtViewVal.setText(proExtendEntity.getValue());

				mAddTxtLLayout.addView(mToAddTxtLLayout);
			}
		}

		// A product without detail pictures shows none.
		for (int i = 0; mProduct.getDetailPics() != null && i < mProduct.getDetailPics().length; i++) {
			mToAddDetImgLLayout = (LinearLayout) mInflater.inflate(
					R.layout.product_detail_img, null);

			mProDetailPic = (ImageView) mToAddDetImgLLayout
					.findViewById(R.id.product_detail_img);

			ImageLoadUtil.displayImage(
					UrlConstants.getResourceUrl(mProduct.getDetailPics()[i]),
					mProDetailPic);

			mAddDetImgLLayout.addView(mToAddDetImgLLayout);

		}
		
		mTxtViewPname.setText(mProduct.getName());
		// The model row is hidden when the model is null or empty.
		if(TextUtils.isEmpty(mProduct.getModel())){
			mModelShow.setVisibility(View.GONE);
		}else{
			mModelShow.setVisibility(View.VISIBLE);
			mTxtViewModel.setText(mProduct.getModel());
		}
		mTxtViewTime.setText(mProduct.getEndTime());
		mTxtViewCommi.setText("￥" + mProduct.getCommission());
		mTxtViewDisPrice.setText("￥" + mProduct.getDiscountPrice());
		mTxtViewOrigPrice.setText("￥" + mProduct.getOriginalPrice());
		mTxtViewOrigPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		mTxtViewSales.setText(mProduct.getSales() + "");
		mIncomingUnit.setText("元/"+mProduct.getUnit());
		
		// str keeps the full area text for changStatus. Texts of 50 characters or more start
		// folded, because status begins as "up" and the first toggle folds.
		str = mProduct.getSupportAreas();
		if(str.length()<maxlength){
			mTxtViewArea.setText(str);
		}else{
			changStatus();
		}

		// The saving is the original price minus the discount price, taken exactly from the two
		// strings. For example, 174.00 and 147.90 give "26.10元". A price that is not numeric
		// throws NumberFormatException here.
		String shareContent = "输入优惠码购物立减" + new BigDecimal(mProduct.getOriginalPrice()).subtract(new BigDecimal(mProduct.getDiscountPrice())) + "元，绝对正品、厂家内销、员工福利！";
		
		mEditShareContent.setText(shareContent);

		mViewPager.setAdapter(new ViewPagerAdapter(pics, imageViews));
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());

		mShareUtil = new ShareUtil(this);
		mShareUtil.configPlatforms();
		mShareEntity = new ShareEntity();

		// An unpublished product is still shown; only sharing is refused, in onClick.
		if (!mProduct.isPublished()) {
			Tools.showToast("此商品已下架！");
		}

	}

	/**
	 * "up" means the area text is unfolded with an up arrow, "down" means folded with a down
	 * arrow; each changStatus call flips it.
	 */
	private String status = "up";
	private String str = "";
	private String str_show = "";

	/**
	 * Both the length at which the area text folds and the number of characters kept when folded.
	 */
	private int maxlength = 50;

	/**
	 * Whether the share bar is showing, as "show" or "hide".
	 */
	private String shareLayoutStatus = "show";
	
	// 展开/收起销售区域文字
	private void changStatus() {
		mTxtViewArea.setText("");
		Drawable drawable = null;
		// Flips between the full text, with no line limit, and a folded view of two lines.
		if (status.equals("down")) {
			drawable = getResources().getDrawable(R.drawable.icon_arrow_up);
			status = "up";
			str_show = str;
			mTxtViewArea.setMaxLines(10000);
		} else if (status.equals("up")) {
			drawable = getResources().getDrawable(R.drawable.icon_arrow_down);
			status = "down";
			mTxtViewArea.setMaxLines(2);
			// For example, an 80-character area text shows its first 50 characters followed by
			// "...".
			str_show = str.substring(0, maxlength);
			str_show = str_show + "...";
		}
		// The arrow is scaled to a square half its own width on each side, since both sides are
		// taken from the width.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 2,
				drawable.getIntrinsicWidth() / 2);
		// A placeholder "s" is appended, and both the ImageSpan and the ClickableSpan cover
		// exactly that character, so the arrow replaces it and can be tapped.
		SpannableString spannable = new SpannableString(str_show
				+ "s");
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
		spannable.setSpan(span, str_show.length(), str_show.length()
				+ "s".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		ClickableSpan rightClickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				changStatus();
			}

		};

		spannable.setSpan(rightClickableSpan, str_show.length(),
				str_show.length() + "s".length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		mTxtViewArea.setText(spannable);
		mTxtViewArea.setMovementMethod(new MyTouch());
		// A tap anywhere on the text also toggles it; the listener is set again on each toggle.
		mTxtViewArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changStatus();
			}
		});

	}

	private void setViewPagerSize() {
		// Runs 100 ms later and sets the height to width × 0.67, truncated; for example, a width
		// of 1080 gives 723.
		mViewPager.postDelayed(new Runnable() {
			@Override
			public void run() {
				mProImgShowWidth = mViewPager.getWidth();

				ViewGroup.LayoutParams lp = mViewPager.getLayoutParams();
				mProImgShowHeight = (int) (mProImgShowWidth * mWidAndHeiRatio);
				lp.height = mProImgShowHeight;

				mViewPager.setLayoutParams(lp);
			}
		}, 100);

	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Keeps currentItem and the focused dot in step with the page the user swipes to.
		 */
		@Override
		public void onPageSelected(int position) {

			currentItem = position;
			setSelectPoint(position);

		}
	}

	// 设置选中点的背景
	private void setSelectPoint(int pos) {
		// A position outside the dot list leaves every dot normal.
		for (int i = 0; i < dots.size(); i++) {
			if (i == pos) {
				dots.get(pos).setBackgroundResource(R.drawable.dot_focused);

			} else {
				dots.get(i).setBackgroundResource(R.drawable.dot_normal);

			}
		}
	}

	/**
	 * The product name becomes the share content and the user's edited text the share title. It is
	 * only called once the bitmap has loaded, so the image is never built from a null bitmap here.
	 */
	private void setShareContent() {
		String shareContent = mEditShareContent.getText().toString();
		mShareEntity.setShareContent(mProduct.getName());

		UMImage shareImage = new UMImage(this, mShareBitmap);
		mShareEntity.setShareImage(shareImage);

		mShareEntity.setTargetUrl(mShareUrl);
		mShareEntity.setShareTitle(shareContent);
		mShareUtil.setShareContent(mShareEntity);
	}

	private void queryMyCoupin() {
		new PrepareShareContent().execute();

	}

	/**
	 * Returns null when the coupon URL and the bitmap are both ready, or else a message to show.
	 * onPostExecute runs on the main thread and either opens the share panel or shows that message
	 * as a toast.
	 */
	class PrepareShareContent extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			mLoading.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String reason = null;
			try {
				// The coupon is asked for only once; after that the URL is reused and only the
				// picture is retried.
				if (mShareUrl == null) {
					ResponseEntity response = RequestHelper.sendRequest(
							"/rest/business/share.do?method=getCouponCode",
							ParamBuilder.buildParam("productId",
									mProduct.getId()).toHashMap());
					// A null response counts as a network error, and a failed one uses the
					// server's error message.
					if (response == null) {
						reason = getString(R.string.pub_network_error);
					} else if (response != null && !response.isSuccess()) {
						reason = Tools.getErrorMessage(response);
					}
					if (reason != null) {
						return reason;
					}

					couponCode = Tools.getJsonString(response.getDataObject(),
							"code");
					// The share link is the app server URL plus the product share page with the
					// coupon code as its query value.
					mShareUrl = GlobalVars.getAppServerUrl()
							+ "/share/product/product.jsp?coupon="
							+ couponCode;
				}
				// 图片加载成功后才清除该错误
				reason = "加载商品图片失败";

			} catch (Exception e) {
				// Any exception while asking for the coupon ends the task with the network error,
				// and the picture step is skipped.
				return getString(R.string.pub_network_error);
			}

			try {
				// With simulated data the share picture comes from the bundled demo_pics assets,
				// named by the first picture path minus its first five characters.
				if (GlobalVars.useSimulateData) {
					AssetManager am = GlobalVars.getContext().getAssets();
					InputStream inputStream = am.open("demo_pics/"
							+ mProduct.getPics()[0].substring(5));
					mShareBitmap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
				} else {
					// An empty first picture path falls back to the launcher icon.
					if (TextUtils.isEmpty(mProduct.getPics()[0])) {
						mShareBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.ic_launcher);
					} else {
						String picUrl = UrlConstants.getImageThumbUrl(mProduct
								.getPics()[0]);
						// getBitmapFromUrl catches IOException itself and returns null, which keeps
						// the picture's error below.
						mShareBitmap = getBitmapFromUrl(picUrl);
					}
				}
				// An exception in the picture step is swallowed, so reason keeps the picture error
				// unless the bitmap was already set.
				if (mShareBitmap != null) {
					reason = null;
				}
			} catch (Exception e) {
			}

			return reason;
		}

		@Override
		protected void onPostExecute(String reason) {
			mLoading.dismiss();
			if (reason == null) {
				setShareContent();
				mShareUtil.registerListener(mShareListener);
				mShareUtil.openShare();
			} else {
				Tools.showToast(reason);
			}

		}
	}

	/**
	 * Any message it receives moves the pager to currentItem.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mViewPager.setCurrentItem(currentItem);
		}

	};

	/**
	 * Blocking download, called here only from the background task. It returns null when the
	 * connection fails or when BitmapFactory cannot decode the stream.
	 */
	public static Bitmap getBitmapFromUrl(String urlpath) {
		Bitmap map = null;
		try {
			URL url = new URL(urlpath);
			URLConnection conn = url.openConnection();
			conn.connect();
			InputStream in = conn.getInputStream();
			map = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Reports a started share with the coupon code; the reply goes to
	 * Tools.processNetworkResponse, and a failed request shows the network error.
	 */
	private void respShareSuccess() {

		RequestHelper.sendAsyncRequest(
				"/rest/business/share.do?method=sharedSuccess", ParamBuilder
						.buildParam("code", couponCode).toHashMap(),
				new RequestCallback() {

					@Override
					public void onSuccess(ResponseEntity response) {
						Tools.processNetworkResponse(response);
					}

					@Override
					public void onFailure(Exception ex) {
						ex.printStackTrace();
						Tools.showNetworkError();
					}
				});
	}

	/**
	 * Calls the same server method with isIncrease set to false; its outcome is ignored either
	 * way.
	 */
	private void respShareFailed() {

		RequestHelper.sendAsyncRequest(
				"/rest/business/share.do?method=sharedSuccess", ParamBuilder
						.buildParam("code", couponCode)
						.append("isIncrease", "false").toHashMap(),
				new RequestCallback() {

					@Override
					public void onSuccess(ResponseEntity response) {
					}

					@Override
					public void onFailure(Exception ex) {
					}
				});
	}

	/**
	 * onStart reports the share and sets RESULT_OK with the count raised before the outcome is
	 * known. On code 40000 onComplete undoes this: it reports with isIncrease false, lowers the
	 * count and sets RESULT_CANCELED with "result" set to "failure". Codes other than 200 and
	 * 40000 change nothing.
	 */
	SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {
			LogUtil.debug("ProductsDetailActivity", "----------启动分享界面----------");
			respShareSuccess();
			setResult(RESULT_OK,
					new Intent().putExtra("productId", mProduct.getId()).putExtra("count", ++count));

		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode,
				SocializeEntity entity) {

			if (stCode == 200) {
				Toast.makeText(getApplicationContext(), "分享成功",
						Toast.LENGTH_SHORT).show();
			} else if (stCode == 40000) {
				respShareFailed();
				setResult(
						RESULT_CANCELED,
						new Intent().putExtra("count", --count).putExtra("productId", mProduct.getId())
								.putExtra("result", "failure"));
				Toast.makeText(getApplicationContext(), "分享失败" + stCode,
						Toast.LENGTH_SHORT).show();
				LogUtil.debug("分享错误编码！", String.valueOf(stCode));
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_prodetail_back://左上角返回
			

			// finish closes the activity even when onBackPressed only dismissed the popup.
			onBackPressed();
			finish();
			break;
		case R.id.product_detail_btn_parity:

			mCustPopupWindow = new CustPopupWindow(ProductsDetailActivity.this,
					mTitleLayout, mProduct.getId());

			break;
		case R.id.btn_products_share:// 分享
			if (!mProduct.isPublished()) {
				Tools.showToast("此商品已下架！");
				return;
			}

			// Uses the cached URL and bitmap when both are set; otherwise runs
			// PrepareShareContent, which opens the share panel itself once it succeeds.
			if (mShareUrl == null || mShareBitmap == null) {
				queryMyCoupin();
			} else {
				mShareUtil.registerListener(mShareListener);
				mShareUtil.openShare();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// A showing popup from CustPopupWindow is dismissed by back instead of the screen being
		// left.
		mPopupWindow = CustPopupWindow.getPopupWindow();
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.setFocusable(true);
			mPopupWindow.dismiss();
			mPopupWindow = null;
		} else {
			super.onBackPressed();
		}
	}

}
