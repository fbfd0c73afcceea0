/*
 * Stacks a header above a child view in a vertical LinearLayout, with the header pushed up out of
 * sight by a negative top margin equal to its height. onInterceptTouchEvent takes the gesture from
 * the child once the finger moves down past the touch slop while the child shows its top.
 * onTouchEvent then lowers the header by changing that margin and, on a long enough release, calls
 * the listener. The refreshing flag blocks new pulls until onRefreshComplete() clears it.
 */
package com.rendazo.fullmarketing.ui.common.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendazo.fullmarketing.R;

/**
 * A header hidden above a scrollable view. Pulling the view down while it shows its top brings
 * the header in; letting go once the whole header shows starts a refresh, which lasts until
 * onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * At density 2 this gives 100 pixels, the header pull needed to refresh; since the pull is
     * half the finger's travel, the finger must move 200 pixels.
     */
    private static final int HEADER_HEIGHT_DP = 50;

    private final View mHeader;
    private final TextView mHeaderText;
    private final View mHeaderProgress;
    private final int mHeaderHeight;
    private final int mTouchSlop;
    private final T mRefreshableView;
    private OnRefreshListener mOnRefreshListener;
    /**
     * Set by the release that starts a refresh and cleared by onRefreshComplete(); while set,
     * pulls are neither intercepted nor shown.
     */
    private boolean mRefreshing;
    /**
     * Y of the last ACTION_DOWN, the point every pull distance is measured from.
     */
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = (int) (HEADER_HEIGHT_DP * getResources().getDisplayMetrics().density);

        mHeader = LayoutInflater.from(context).inflate(R.layout.pub_pullrefresh_header, this, false);
        mHeaderText = (TextView) mHeader.findViewById(R.id.pull_to_refresh_text);
        mHeaderProgress = mHeader.findViewById(R.id.pull_to_refresh_progress);
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
        // The header starts fully hidden above the child; showHeader raises this margin toward 0.
        headerParams.topMargin = -mHeaderHeight;
        addView(mHeader, headerParams);

        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    /**
     * Whether the refreshable view shows its very top, so that a pull down means a refresh.
     */
    protected abstract boolean isReadyForPull();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setDownOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Hides the header again once the data has been loaded.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        mHeaderProgress.setVisibility(View.GONE);
        showHeader(0, R.string.down_to_refresh_pull_label);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Returning true hands the rest of the gesture to onTouchEvent; moves up, or down by
            // no more than the touch slop, stay with the child.
            return !mRefreshing && event.getY() - mDownY > mTouchSlop && isReadyForPull();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The header follows the finger at half its speed.
        int pull = Math.max(0, (int) (event.getY() - mDownY) / 2);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mRefreshing && isReadyForPull()) {
                    // Example with a 100-pixel header: a finger 150 pixels below mDownY gives pull
                    // 75, showing 75 pixels and the pull label. At 220 pixels, pull is 110, shown
                    // capped at 100, with the release label.
                    showHeader(Math.min(pull, mHeaderHeight), pull >= mHeaderHeight
                            ? R.string.down_to_refresh_release_label : R.string.down_to_refresh_pull_label);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mRefreshing) {
                    if (pull >= mHeaderHeight) {
                        mRefreshing = true;
                        mHeaderProgress.setVisibility(View.VISIBLE);
                        showHeader(mHeaderHeight, R.string.down_to_refresh_refreshing_label);
                        // setDownOnRefreshListener must have been called before a refresh starts,
                        // since the listener is called directly here.
                        mOnRefreshListener.onRefresh();
                    } else {
                        showHeader(0, R.string.down_to_refresh_pull_label);
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Shows the bottom visibleHeight pixels of the header, with the given text.
     */
    private void showHeader(int visibleHeight, int textRes) {
        LayoutParams params = (LayoutParams) mHeader.getLayoutParams();
        // A visibleHeight of 0 gives a margin of minus the header height, fully hidden; the full
        // height gives 0, fully shown.
        params.topMargin = visibleHeight - mHeaderHeight;
        mHeader.setLayoutParams(params);
        mHeaderText.setText(textRes);
    }
}
