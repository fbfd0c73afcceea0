/*
 * Serves a ViewPager from ImageViews built beforehand. The page count comes from the picture ids,
 * and each page is the view at the same index, so there must be at least as many views as ids.
 */
package com.rendazo.fullmarketing.ui.common.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Pages of product pictures: one prepared ImageView for each picture id in pics.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private final String[] mPics;
    private final List<ImageView> mViews;

    public ViewPagerAdapter(String[] pics, List<ImageView> views) {
        mPics = pics;
        mViews = views;
    }

    @Override
    public int getCount() {
        return mPics.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page's key object is the view itself, so identity matches a page to its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
