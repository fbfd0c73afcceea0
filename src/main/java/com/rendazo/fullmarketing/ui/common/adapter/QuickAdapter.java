package com.rendazo.fullmarketing.ui.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter whose rows all come from one layout; subclasses fill a row in convert().
 */
public abstract class QuickAdapter<T> extends BaseAdapter {

    private final Context mContext;
    private final int mLayoutResId;
    private List<T> mData;

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        mContext = context;
        mLayoutResId = layoutResId;
        mData = data;
    }

    /**
     * Fills the row that helper holds with item.
     */
    protected abstract void convert(BaseAdapterHelper helper, T item);

    /**
     * Shows data, which may be the list the adapter already holds or a new one.
     */
    public void refreshData(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseAdapterHelper helper = BaseAdapterHelper.get(mContext, convertView, parent, mLayoutResId);
        convert(helper, getItem(position));
        return helper.getView();
    }
}
