/*
 * Shows the list of deals that are about to close, with their commission, using data from the
 * commission summary endpoint. onViewCreated looks up the widgets, and initAdapter binds the
 * adapter to the shared mData list, wires pull-down refresh and item clicks, then starts the first
 * load. Each load empties mData and shows the loading dialog. The async callback then refills
 * mData from the response's "list" array, writes the total commission text, refreshes the adapter
 * and closes both the refresh indicator and the dialog. Tapping a row opens the detail screen with
 * that row's entity, and the search icon opens the search screen.
 */
package com.rendazo.fullmarketing.ui.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendazo.fullmarketing.R;
import com.rendazo.fullmarketing.common.network.RequestCallback;
import com.rendazo.fullmarketing.common.network.RequestHelper;
import com.rendazo.fullmarketing.common.network.ResponseEntity;
import com.rendazo.fullmarketing.common.network.UrlConstants;
import com.rendazo.fullmarketing.common.utils.ImageLoadUtil;
import com.rendazo.fullmarketing.common.utils.Tools;
import com.rendazo.fullmarketing.ui.common.adapter.BaseAdapterHelper;
import com.rendazo.fullmarketing.ui.common.adapter.QuickAdapter;
import com.rendazo.fullmarketing.ui.common.dialog.LoadingDialog;
import com.rendazo.fullmarketing.ui.common.widget.pullrefresh.PullToRefreshBase;
import com.rendazo.fullmarketing.ui.common.widget.pullrefresh.PullToRefreshListView;
import com.rendazo.fullmarketing.ui.detail.IncomDetSearchActivity;
import com.rendazo.fullmarketing.ui.detail.IncomDetailActivity;
import com.rendazo.fullmarketing.ui.entity.InComingEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 即将成交的fragment
 */
public class IncomingFragment extends Fragment implements View.OnClickListener{
    private View mRootView;
    private PullToRefreshListView mIncomingPullRefresh;
    private IncomingAdapter mIncomingAdapter;
    /**
     * Backing list handed to the adapter; cleared at the start of every load and refilled inside
     * the request callback.
     */
    private List<InComingEntity> mData;
    private ImageView mImgViewSearch;
    private LoadingDialog mLoading;
    private TextView mTxtViewTotalComm;
    /**
     * Total commission from the last accepted response; a response that fails the check leaves the
     * earlier value in place.
     */
    private String mTotalCommission;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's own layout parameters are not resolved
        // against the container.
        mRootView = inflater.inflate(R.layout.main_fragment_incomming, null);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mData = new ArrayList<>();
        mLoading = new LoadingDialog(getActivity());
        // getView() returns the view built in onCreateView, so these lookups search mRootView.
        mImgViewSearch=(ImageView)getView().findViewById(R.id.fragment_incoming_btn_search);
        mImgViewSearch.setOnClickListener(this);
        mTxtViewTotalComm=(TextView)getView().findViewById(R.id.fragment_incoming_total_commission);
        mIncomingPullRefresh=(PullToRefreshListView)getView().findViewById(R.id.main_fragment_incoming_listview);
        initAdapter();
    }


    private void initAdapter(){
        // The adapter receives the same list instance as mData, and refreshData is called with it
        // after each load.
        mIncomingAdapter = new IncomingAdapter(getActivity(), R.layout.fragment_incoming_item, mData);
        mIncomingPullRefresh.getRefreshableView().setAdapter(mIncomingAdapter);
        // A pull-down reruns the whole load, which replaces the list contents rather than
        // appending to them.
        mIncomingPullRefresh.setDownOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadInComingFromServer();
            }
        });
        mIncomingPullRefresh.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InComingEntity entity = (InComingEntity) parent.getItemAtPosition(position);

                Intent intent = new Intent(getActivity(), IncomDetailActivity.class);
                Bundle bundle = new Bundle();
                // The entity travels as a Serializable extra under the key "incoming", so the
                // detail screen must read that same key.
                bundle.putSerializable("incoming", entity);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // The first load runs as soon as the list is wired, with no pull gesture needed.
        loadInComingFromServer();
    }

    /**
     * 从服务端获取即将成交的订单
     */
    private void loadInComingFromServer() {
        // 刷新前先清空现有List，防止List重复添加
        if (mData != null){
            mData.clear();
        }
        // There are no parameters beyond the method in the path. The dialog is shown after the
        // request is queued, and both onSuccess and onFailure dismiss it.
        RequestHelper.sendAsyncRequest(
                "/rest/business/commission.do?method=getSummary", null,
                new RequestCallback() {
                    @Override
                    public void onSuccess(ResponseEntity response) {

                        // When this check returns false, the code after the block still runs,
                        // pushing the emptied list and the previous total to the views.
                        if (Tools.processNetworkResponse(response)) {
                            try {

                                JSONObject dataObject = response
                                        .getDataObject();
                                JSONArray jsonArray = Tools.getJsonArray(
                                        dataObject, "list");

                                // 总佣金
                                mTotalCommission = Tools.getJsonString(dataObject,
                                        "total");

                                // For example, a "list" of three objects yields three entities
                                // appended to mData in array order.
                                if(jsonArray.length()>0){

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject item = jsonArray.getJSONObject(i);
                                        InComingEntity incommEntity = InComingEntity.fromJson(item);


                                        mData.add(incommEntity);
                                    }
                                }

                            } catch (JSONException e) {
                                // An item that fails to parse stops the loop, but the entities
                                // added before it stay in mData and are still shown.
                                e.printStackTrace();
                            }
                        }
                        mTxtViewTotalComm.setText(mTotalCommission);
                        mIncomingAdapter.refreshData(mData);
                        mIncomingPullRefresh.onRefreshComplete();
                        mLoading.dismiss();
                    }
                    @Override
                    public void onFailure(Exception ex) {
                        // Only the indicators are closed here; the list already cleared at the
                        // start of the load is not handed to the adapter.
                        ex.printStackTrace();
                        Tools.showNetworkError();
                        mIncomingPullRefresh.onRefreshComplete();
                        mLoading.dismiss();
                    }

                });
        mLoading.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_incoming_btn_search:
                // The search screen is started without extras.
                Intent intent=new Intent(getActivity(), IncomDetSearchActivity.class);
                startActivity(intent);
            default:
                break;
        }

    }

    private class IncomingAdapter extends QuickAdapter<InComingEntity> {

        public IncomingAdapter(Context context, int layoutResId, List<InComingEntity> data) {
            super(context, layoutResId, data);
        }

        @Override
        protected void convert(BaseAdapterHelper helper, InComingEntity item) {
            helper.setText(R.id.fragment_incoming_product_name, item.getName());
            helper.setText(R.id.fragment_incoming_product_model, item.getModel());
            helper.setText(R.id.fragment_incoming_commission, item.getSingProComm());
            // The order count gets a "单" suffix, so a count of 5 displays as "5单".
            helper.setText(R.id.fragment_incoming_order_count, item.getSingProOrderCount() + "单");

            // Only the first entry of getPics() is loaded, as a thumbnail URL built by
            // UrlConstants.
            ImageLoadUtil.displayImage(
                    UrlConstants.getImageThumbUrl(item
                            .getPics()[0]),
                    (ImageView) helper.getView(R.id.fragment_incoming_pic));
        }
    }
}
