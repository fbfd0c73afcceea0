package com.rendazo.fullmarketing.ui.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells a listener which way the user scrolls.
 */
public class ObservableScrollView extends ScrollView {

    public interface ScrollListener {
        /**
         * @param oritention 1 when the content moves up (the user scrolls down the page), 16 when
         *                   it moves down (the user scrolls back up)
         */
        void scrollOritention(int oritention);
    }

    private ScrollListener mScrollListener;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener != null && t != oldt) {
            mScrollListener.scrollOritention(t > oldt ? 1 : 16);
        }
    }
}
