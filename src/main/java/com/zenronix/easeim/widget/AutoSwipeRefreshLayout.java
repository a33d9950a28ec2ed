/*
 * Lets code show the spinner directly. autoRefresh sets refreshing at once if the view already has
 * a width; otherwise it flags pendingRefresh and posts the change. setRefreshing(false) clears the
 * flag, so a stop that comes before the posted run cancels the show.
 */
package com.zenronix.easeim.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 可由代码直接显示刷新圈的 SwipeRefreshLayout：autoRefresh 只显示刷新状态，不回调 OnRefreshListener，
 * 数据由调用方自行加载后 setRefreshing(false)。
 */
public class AutoSwipeRefreshLayout extends SwipeRefreshLayout {

    /** autoRefresh 在布局完成前调用时，等布局后再显示；期间若已结束刷新则不再显示 */
    private boolean pendingRefresh;

    public AutoSwipeRefreshLayout(Context context) {
        super(context);
    }

    public AutoSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void autoRefresh() {
        if (getWidth() > 0) {
            setRefreshing(true);
            return;
        }
        pendingRefresh = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (pendingRefresh) {
                    pendingRefresh = false;
                    // Calls super directly so the override below does not run again; the flag
                    // check above drops the post when setRefreshing(false) came first.
                    AutoSwipeRefreshLayout.super.setRefreshing(true);
                }
            }
        });
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (!refreshing) {
            pendingRefresh = false;
        }
        super.setRefreshing(refreshing);
    }
}
