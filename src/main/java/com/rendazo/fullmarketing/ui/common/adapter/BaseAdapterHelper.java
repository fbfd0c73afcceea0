/*
 * get either inflates a new row and ties a new helper to it through the view tag, or returns the
 * helper already tagged on a recycled row. getView(id) caches each lookup in a SparseArray, and
 * the setters return the helper so calls can chain.
 */
package com.rendazo.fullmarketing.ui.common.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds one list row and the views looked up in it, so a recycled row is not searched again.
 */
public class BaseAdapterHelper {

    private final View mConvertView;
    private final SparseArray<View> mViews = new SparseArray<View>();

    private BaseAdapterHelper(View convertView) {
        mConvertView = convertView;
        // get reads this tag back, so the row's tag must not be used for anything else.
        mConvertView.setTag(this);
    }

    /**
     * The helper of convertView, or of a new row inflated from layoutResId when there is none to
     * reuse.
     */
    static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutResId) {
        if (convertView == null) {
            // Inflated against parent to get its layout params but not attached, because the list
            // adds the row itself.
            return new BaseAdapterHelper(LayoutInflater.from(context).inflate(layoutResId, parent, false));
        }
        // Assumes the recycled row was made by this class with the same layout.
        return (BaseAdapterHelper) convertView.getTag();
    }

    public View getView() {
        return mConvertView;
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public BaseAdapterHelper setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public BaseAdapterHelper setBackgroundRes(int viewId, int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    public BaseAdapterHelper setVisible(int viewId, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view takes no space in the row.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseAdapterHelper setMax(int viewId, int max) {
        ((ProgressBar) getView(viewId)).setMax(max);
        return this;
    }

    public BaseAdapterHelper setProgress(int viewId, int progress, int max) {
        ProgressBar progressBar = (ProgressBar) getView(viewId);
        // Max is set before progress because ProgressBar clamps progress to max. Raising max from
        // 100 to 200 with progress 150 would otherwise leave the progress at 100.
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        return this;
    }

    public BaseAdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
