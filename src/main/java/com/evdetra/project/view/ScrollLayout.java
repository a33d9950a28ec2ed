/*
 * Lays the children side by side, each sized to the container, and shows one page at a time by
 * scrolling horizontally. onInterceptTouchEvent takes over a horizontal drag past the touch slop,
 * and onTouchEvent follows the finger and on release picks a page by velocity or position.
 * snapToScreen animates to that page with the Scroller, which computeScroll advances on each
 * frame. mCurScreen holds the current page, and the listener hears about each change.
 */
package com.evdetra.project.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页容器：每个子控件占满一屏，左右滑动翻页，翻页后通过 PageListener 通知当前页号。
 */
public class ScrollLayout extends ViewGroup {

    /** 快速滑动翻页的速度阈值 (dp/s) */
    private static final int SNAP_VELOCITY = 600;

    private final Scroller mScroller;
    private final int mTouchSlop;
    private final float mDensity;
    private VelocityTracker mVelocityTracker;
    private int mCurScreen;
    private float mLastMotionX;
    private boolean mDragging;
    private PageListener mPageListener;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDensity = getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Every child gets exactly the container's size, which makes each one a full page.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children take no space, so they do not count as pages in the layout.
            if (child.getVisibility() != View.GONE) {
                int w = child.getMeasuredWidth();
                child.layout(left, 0, left + w, child.getMeasuredHeight());
                left += w;
            }
        }
        if (changed) {
            // 尺寸变化后保持停在当前页
            scrollTo(mCurScreen * (r - l), 0);
        }
    }

    public int getCurScreen() {
        return mCurScreen;
    }

    public void setPageListener(PageListener pageListener) {
        mPageListener = pageListener;
    }

    /** 滚动到指定页 */
    public void snapToScreen(int whichScreen) {
        // Out-of-range pages are clamped to the first or last child.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = whichScreen * getWidth() - getScrollX();
        if (delta != 0) {
            // The duration is 2 ms per pixel, so moving one page on a 1080 px wide screen takes
            // 2160 ms.
            mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
            invalidate();
        }
        // The listener fires only when the page actually changes.
        if (whichScreen != mCurScreen) {
            mCurScreen = whichScreen;
            if (mPageListener != null) {
                mPageListener.page(mCurScreen);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's position and posts another redraw until the animation
        // ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                // A press during an animation is taken at once, so the user can catch the moving
                // page.
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - mLastMotionX) > mTouchSlop) {
                    mDragging = true;
                    mLastMotionX = x;
                }
                break;
            default:
                mDragging = false;
                break;
        }
        // true hands the rest of the gesture to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            // The tracker is created lazily and recycled on up or cancel.
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // deltaX is positive when the finger moves left, which scrolls forward.
                int deltaX = (int) (mLastMotionX - x);
                mLastMotionX = x;
                int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
                // The drag stays between the first and last page.
                int target = Math.max(0, Math.min(getScrollX() + deltaX, maxX));
                scrollTo(target, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                // Pixels per second divided by density gives dp per second, which is compared with
                // SNAP_VELOCITY of 600.
                float velocityX = mVelocityTracker.getXVelocity() / mDensity;
                // Positive velocity is a rightward fling, which goes back one page; a leftward
                // fling goes forward one page.
                if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
                    snapToScreen(mCurScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
                    snapToScreen(mCurScreen + 1);
                } else if (getWidth() > 0) {
                    // Otherwise it snaps to the nearest page: with width 1000, scrollX 1400 gives
                    // page 1 and scrollX 1600 gives page 2.
                    snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    /** 翻页回调 */
    public interface PageListener {
        void page(int page);
    }
}
