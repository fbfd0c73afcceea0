/*
 * Shows the message list by storing messages pulled from the server in a local database and then
 * displaying what the database holds. LoadMsgTask runs on first display and on each pull-down. In
 * the background it fetches new messages, stores each through MsgDBManager, acknowledges the batch
 * with its transId, then reads all stored messages. On the UI thread it swaps them into mData,
 * shows any error text from mErrorMsg and refreshes the list. Rows render one of three layouts by
 * message type, and a tap on a product row fetches the product detail before opening its screen;
 * the clear button empties the database after confirmation.
 */
package com.rendazo.fullmarketing.ui.main.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rendazo.fullmarketing.R;
import com.rendazo.fullmarketing.application.GlobalVars;
import com.rendazo.fullmarketing.common.network.RequestCallback;
import com.rendazo.fullmarketing.common.network.RequestHelper;
import com.rendazo.fullmarketing.common.network.ResponseEntity;
import com.rendazo.fullmarketing.common.utils.ParamBuilder;
import com.rendazo.fullmarketing.common.utils.Tools;
import com.rendazo.fullmarketing.db.MsgDBManager;
import com.rendazo.fullmarketing.ui.common.adapter.BaseAdapterHelper;
import com.rendazo.fullmarketing.ui.common.adapter.QuickAdapter;
import com.rendazo.fullmarketing.ui.common.dialog.LoadingDialog;
import com.rendazo.fullmarketing.ui.common.widget.pullrefresh.PullToRefreshBase;
import com.rendazo.fullmarketing.ui.common.widget.pullrefresh.PullToRefreshListView;
import com.rendazo.fullmarketing.ui.detail.ProductsDetailActivity;
import com.rendazo.fullmarketing.ui.entity.MessageEntity;
import com.rendazo.fullmarketing.ui.entity.MsgConstants;
import com.rendazo.fullmarketing.ui.entity.ProductEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 消息的内部Fragment
 */
public class MessageFragment extends Fragment implements View.OnClickListener {
	private View mRootView;
	private Button mBtnMsgClear;
	private ProductEntity mProductEntity;
	private List<MessageEntity> mData;
	private MsgListViewAdapter mAdapter;
	private LoadingDialog mLoading;
	private PullToRefreshListView mPullRefresh;
	/**
	 * Written on the background thread during a load and read in onPostExecute; null means the
	 * last load reported no error.
	 */
	private String mErrorMsg = null;
	/**
	 * Set from the most recent receive response and sent back with removeMessages to acknowledge
	 * that batch.
	 */
	private String transId;
	/**
	 * Scratch value reused while binding product rows; each click listener captures its own copy.
	 */
	private String productId;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.main_fragment_message, null);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mLoading = new LoadingDialog(getActivity());
		mBtnMsgClear = (Button) getView().findViewById(R.id.msg_clear);
		mPullRefresh = (PullToRefreshListView) getView().findViewById(
				R.id.msg_list);
		mBtnMsgClear.setOnClickListener(this);

		mData = new ArrayList<>();
		// The adapter is built with the application context rather than the activity.
		mAdapter = new MsgListViewAdapter(getActivity()
				.getApplicationContext(),
				R.layout.main_fragment_message_item, mData);
		mPullRefresh.getRefreshableView().setAdapter(mAdapter);

		mPullRefresh
				.setDownOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// 加载数据
						(new LoadMsgTask()).execute();
					}
				});

		(new LoadMsgTask()).execute();

	}

	/**
	 * 从服务端加载最新消息
	 */
	private void loadNewMsgDataFromServer() {
		// Reset first so that an error from an earlier load is not shown again.
		mErrorMsg = null;
		try {
			// sendRequest returns the response directly and so blocks its caller; LoadMsgTask
			// calls this method from doInBackground.
			ResponseEntity response = RequestHelper.sendRequest(
					"/rest/business/message.do?method=receiveMessages", null);
			if (response.isSuccess()) {

				MessageEntity messageEntity;

				JSONObject dataObject = response.getDataObject();
				JSONArray jsonArray = Tools.getJsonArray(dataObject, "list");
				transId =Tools.getJsonString(dataObject, "transId");

				JSONObject item;
				// The acknowledgement is sent only when at least one message arrived; an empty
				// list triggers no removeMessages call.
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						item = jsonArray.getJSONObject(i);
						messageEntity = MessageEntity.fromJson(item);
						try {
							// A failed insert is logged and skipped, so the remaining messages are
							// still stored and acknowledged.
							MsgDBManager.insertMessage(messageEntity);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// 回复服务器消除最新记录
					replyMsgReceiveToServer();

				}
			} else {
				// This text is shown as a toast by onPostExecute, while the stored messages are
				// still listed.
				mErrorMsg = response.getErrorMessage();
			}

		} catch (Exception e) {
			// A JSONException from an item ends the loop, so later items are not stored and no
			// acknowledgement is sent.
			e.printStackTrace();
			// The application's resources: the tab may have been left while the request ran.
			mErrorMsg = GlobalVars.getContext().getString(R.string.pub_network_error);
		}
	}

	/**
	 * 回复服务器告知消息已读取
	 */
	private void replyMsgReceiveToServer() {
		// Errors are only logged, so a failed acknowledgement never sets mErrorMsg or stops the
		// stored list from loading.
		try {
			ResponseEntity response = RequestHelper.sendRequest(
					"/rest/business/message.do?method=removeMessages", ParamBuilder
							.buildParam("transId", transId).toHashMap());
			response.isSuccess();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从服务端获取商品详细信息
	 */
	private void loadProductDetailFromServer(String id) {

		RequestHelper.sendAsyncRequest(
				"/rest/business/product.do?method=getProductDetail",
				ParamBuilder.buildParam("productId", id).toHashMap(),
				new RequestCallback() {
					@Override
					public void onSuccess(ResponseEntity response) {
						// Nothing opens once the tab has been left.
						if (response.isSuccess() && isAdded()) {
							JSONObject jsonObject = response.getDataObject();
							try {
								// The parsed product is kept in a field and passed whole to the
								// detail screen under the key "product".
								mProductEntity = ProductEntity
										.fromJson(jsonObject);
								Intent intent = new Intent(getActivity(),
										ProductsDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("product", mProductEntity);
								intent.putExtras(bundle);
								startActivity(intent);

							} catch (JSONException e) {

								e.printStackTrace();
								Tools.showNetworkError();
							}
						}

						// The dialog closes whether or not the detail screen was opened.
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

	/**
	 * 清空消息记录
	 */
	public void clearMsg() {

		// Emptiness is judged from the list of the last load, not by querying the database.
		if (mData.isEmpty() == true) {
			Tools.showToast("当前没有消息！");

		} else {
			// 清空消息记录,弹出对话框提示
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					getActivity());
			alertDialog.setTitle("系统提醒");
			alertDialog.setIcon(R.drawable.ic_launcher);
			alertDialog.setMessage("你确定要清空消息列表吗？");
			alertDialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			alertDialog.setPositiveButton("清空",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							MsgDBManager.clearMessage();
							// Re-querying after the clear makes the list show exactly what the
							// database still holds; mData is replaced by the new list.
							mData = MsgDBManager.queryMessages();
							mAdapter.refreshData(mData);

						}
					});

			alertDialog.show();

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.msg_clear:
			clearMsg();
			break;

		default:
			break;
		}

	}

	/**
	 * 异步加载数据，在加载数据过程中显示loading提示框
	 */
	class LoadMsgTask extends AsyncTask<String, Integer, List<MessageEntity>> {

		@Override
		protected List<MessageEntity> doInBackground(String... params) {
			// 加载最新服务消息，存入本地数据库
			loadNewMsgDataFromServer();

			// This returns every stored message, including those saved by earlier loads, not only
			// the ones just received.
			List<MessageEntity> dbMsgList = MsgDBManager.queryMessages();

			return dbMsgList;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog covers the whole network
			// and database work.
			mLoading.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(List<MessageEntity> result) {
			// mData is replaced by the database list rather than filled in place.
			mData = result;

			if (mErrorMsg != null) {
				Tools.showToast(mErrorMsg);
			}
			mAdapter.refreshData(mData);
			mPullRefresh.onRefreshComplete();
			mLoading.dismiss();
		}

	}

	/**
	 * @description 自定义ListView Adapter
	 */
	private class MsgListViewAdapter extends QuickAdapter<MessageEntity> {

		public MsgListViewAdapter(Context context, int layoutResId,
				List<MessageEntity> data) {
			super(context, layoutResId, data);
		}

		@Override
		protected void convert(BaseAdapterHelper helper,
				final MessageEntity item) {

			setViewStates(helper, item);
			JSONObject jsonobj;
			// The type chooses which text views to fill and must match the layout made visible by
			// setViewStates.
			switch (item.getType()) {
			case MsgConstants.NEW_ORDER: // 新的订单消息内容
				helper.setText(R.id.tv_earn_info, item.getText());
				helper.setText(R.id.tv_earn_time, item.getTime());
				break;

			case MsgConstants.ORDER_CANCELED: // 订单取消的消息内容
				helper.setText(R.id.tv_earn_cancel, item.getText());
				helper.setText(R.id.tv_earn_cancel_time, item.getTime());

				break;

			case MsgConstants.NEW_PRODUCT: // 新商品消息内容
				helper.setText(R.id.tv_product_info, item.getText());
				helper.setText(R.id.tv_product_time, item.getTime());

				// If the data does not parse, the row has no product id, not the last row's.
				productId = null;
				try {
					// For product messages, getData() holds a JSON string whose "productId" names
					// the product to open.
					jsonobj = new JSONObject(item.getData());
					productId = Tools.getJsonString(jsonobj, "productId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 每个条目记住自己的商品ID
				final String itemProductId = productId;
				helper.setOnClickListener(R.id.lineLayout_product,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadProductDetailFromServer(itemProductId);
							}
						});
				break;

			default:
				break;
			}

		}

		/**
		 * 设置当前条目的显示状态
		 * 
		 * @param helper
		 *            封装好ViewHolder
		 * @param item
		 *            数据实体类
		 */
		private void setViewStates(BaseAdapterHelper helper,
				final MessageEntity item) {

			// Each of the three known types shows exactly one of the three row layouts and hides
			// the other two; other types change no visibility.
			switch (item.getType()) {
			case MsgConstants.NEW_ORDER: // 新的订单消息内容
				helper.setVisible(R.id.lineLayout_product, false);
				helper.setVisible(R.id.lineLayout_earning, true);
				helper.setVisible(R.id.lineLayout_earn_cancel, false);
				break;

			case MsgConstants.ORDER_CANCELED: // 订单取消的消息内容
				helper.setVisible(R.id.lineLayout_product, false);
				helper.setVisible(R.id.lineLayout_earning, false);
				helper.setVisible(R.id.lineLayout_earn_cancel, true);
				break;

			case MsgConstants.NEW_PRODUCT: // 新商品消息内容
				helper.setVisible(R.id.lineLayout_product, true);
				helper.setVisible(R.id.lineLayout_earning, false);
				helper.setVisible(R.id.lineLayout_earn_cancel, false);
				break;

			default:
				break;
			}

		}
	}

}
