// Stand-in for RollPagerView (com.jude.rollviewpager), written for this app: image carousel
// (a ViewPager that turns to the next page on a timer), with the page listener this app calls.
package com.jude.rollviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.jude.rollviewpager.adapter.StaticPagerAdapter;

/**
 * Shows the adapter's pages full size and moves to the next one (after the last: the first)
 * every 3 seconds while attached to a window; touching the pager holds the timer.
 */
public class RollPagerView extends RelativeLayout {
    private static final long INTERVAL_MS = 3000;

    private final ViewPager pager;
    private MyPageChangedListener pageChangedListener;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            if (count > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            schedule();
        }
    };

    public interface MyPageChangedListener {
        void onPageSelected(int position);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        // Only the pager is added in this stub; the library's view also shows a page indicator.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pageChangedListener != null) pageChangedListener.onPageSelected(position);
            }
        });
    }

    public void setMyPageChangedListener(MyPageChangedListener listener) {
        pageChangedListener = listener;
    }

    public void setAdapter(StaticPagerAdapter adapter) {
        pager.setAdapter(adapter);
        schedule();
    }

    private void schedule() {
        removeCallbacks(turn);
        if (getWindowToken() != null) postDelayed(turn, INTERVAL_MS);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) removeCallbacks(turn);
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) schedule();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
