/*
 * Serves a fixed list of ready-built page views to a ViewPager. Each view is added to the
 * container when its page is created and removed when the page is destroyed.
 */
package com.evdetra.project.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.evdetra.project.activity.GuideActivity;

import java.util.List;

/**
 * 引导页：每页是一个已建好的 View。
 */
public class ViewPagerAdapter extends PagerAdapter {

    private final List<View> mViews;

    public ViewPagerAdapter(List<View> views, GuideActivity activity) {
        mViews = views;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages and does not throw.
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the view itself, so the match test is identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        // This view becomes the page key that destroyItem and isViewFromObject receive later.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
