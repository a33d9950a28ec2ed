/*
 * Keeps a header above the content with a negative top margin equal to its height, and reveals it
 * as the user drags down. onInterceptTouchEvent takes over a downward drag only when the content
 * is already at its top, and onTouchEvent moves the header margin and switches the text between
 * the pull, release and refreshing states. Releasing with the header fully shown enters the
 * refreshing state, which ignores further pulls until onHeaderRefreshComplete hides the header
 * again.
 */
package com.evdetra.project.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新容器：竖直的 LinearLayout，首个子控件是代码创建的刷新头，其后是布局里的列表
 * （AdapterView 或 ScrollView）。列表滚到顶部后继续下拉，松手时头部完全露出即回调
 * OnHeaderRefreshListener，调用方加载完成后调用 onHeaderRefreshComplete() 收起头部。
 */
public class PullToRefreshView extends LinearLayout {

    private static final int STATE_PULL = 0;
    private static final int STATE_RELEASE = 1;
    private static final int STATE_REFRESHING = 2;

    private final LinearLayout mHeaderView;
    private final TextView mHeaderText;
    private final ProgressBar mHeaderProgress;
    private final int mHeaderHeight;
    private final int mTouchSlop;
    private View mContentView;
    private int mLastY;
    private int mState = STATE_PULL;
    private boolean mEnablePullToRefresh = true;
    private OnHeaderRefreshListener mOnHeaderRefreshListener;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels, which is 180 px at density 3.
        mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);

        mHeaderView = new LinearLayout(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context);
        // The spinner is a square half the header height, and the text is indented by a quarter of
        // the header height.
        int size = mHeaderHeight / 2;
        mHeaderView.addView(mHeaderProgress, new LayoutParams(size, size));
        mHeaderText = new TextView(context);
        mHeaderText.setPadding(size / 2, 0, 0, 0);
        mHeaderView.addView(mHeaderText);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
        // A negative margin equal to the height places the header just above the visible area.
        lp.topMargin = -mHeaderHeight;
        addView(mHeaderView, 0, lp);
        setHeaderState(STATE_PULL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Starts at 1 because index 0 is the header added in the constructor. The first
        // AdapterView or ScrollView is used; otherwise the second child is used.
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AdapterView || child instanceof ScrollView) {
                mContentView = child;
                return;
            }
        }
        if (getChildCount() > 1) {
            mContentView = getChildAt(1);
        }
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    /** 是否允许下拉刷新 */
    public void setEnablePullTorefresh(boolean enable) {
        mEnablePullToRefresh = enable;
    }

    /**
     * 是否允许上拉加载更多。本控件没有底部加载（各界面都将其关闭），上拉手势始终交给列表自身处理。
     */
    public void setEnablePullLoadMoreDataStatus(boolean enable) {
    }

    /** 刷新结束，收起头部 */
    public void onHeaderRefreshComplete() {
        setHeaderTopMargin(-mHeaderHeight);
        setHeaderState(STATE_PULL);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaY = y - mLastY;
                // Requires pulling to be enabled, no refresh running, a downward move larger than
                // the touch slop, and content at its top. mLastY is reset so the pull is measured
                // from this point.
                if (mEnablePullToRefresh && mState != STATE_REFRESHING
                        && deltaY > mTouchSlop && isContentAtTop()) {
                    mLastY = y;
                    return true;
                }
                break;
            default:
                break;
        }
        // Returning false leaves every other event with the children.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // When pulling is disabled or a refresh is running, events get LinearLayout's default
        // handling.
        if (!mEnablePullToRefresh || mState == STATE_REFRESHING) {
            return super.onTouchEvent(e);
        }
        int y = (int) e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                // Claiming the down event keeps later moves coming here when no child has taken
                // the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                // 拉动距离减半，手感更“重”
                int margin = getHeaderTopMargin() + (y - mLastY) / 2;
                mLastY = y;
                // Clamped only from below, so the header never rises past hidden, while dragging
                // past 0 pushes it lower.
                setHeaderTopMargin(Math.max(margin, -mHeaderHeight));
                setHeaderState(margin >= 0 ? STATE_RELEASE : STATE_PULL);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A fully shown header snaps to 0 and triggers the listener; otherwise it snaps
                // back to hidden.
                if (getHeaderTopMargin() >= 0) {
                    setHeaderTopMargin(0);
                    setHeaderState(STATE_REFRESHING);
                    if (mOnHeaderRefreshListener != null) {
                        mOnHeaderRefreshListener.onHeaderRefresh(this);
                    }
                } else {
                    setHeaderTopMargin(-mHeaderHeight);
                }
                return true;
            default:
                return super.onTouchEvent(e);
        }
    }

    /** 列表是否已在顶部 */
    private boolean isContentAtTop() {
        // An empty list counts as at the top; otherwise the first position must be visible with
        // its top not above the list's top padding.
        if (mContentView instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) mContentView;
            View first = list.getChildAt(0);
            return first == null
                    || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
        }
        if (mContentView instanceof ScrollView) {
            return mContentView.getScrollY() == 0;
        }
        // Any other content is treated as being at the top.
        return true;
    }

    private int getHeaderTopMargin() {
        return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        lp.topMargin = topMargin;
        // Setting the params again requests a layout so the header moves.
        mHeaderView.setLayoutParams(lp);
    }

    private void setHeaderState(int state) {
        mState = state;
        mHeaderProgress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        mHeaderText.setText(state == STATE_REFRESHING ? "正在刷新..."
                : state == STATE_RELEASE ? "松开后刷新" : "下拉刷新");
    }

    /** 下拉刷新回调 */
    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }
}
