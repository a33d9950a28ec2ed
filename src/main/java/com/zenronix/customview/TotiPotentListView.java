/*
 * Puts a hidden header line above a frame that holds the list and a centred no-data image.
 * initData fetches page 1 on a daemon thread and posts the result to the main looper. There it
 * clears the loading flag and hides the header. It shows the no-data image only for an empty
 * result with an icon set. dispatchTouchEvent sees each gesture before the children do, tracks
 * pulls from the top to drive the header and a reload, and always passes the event on, so the list
 * still scrolls.
 */
package com.zenronix.customview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 带数据加载的列表容器：内含一个 {@link LoadMoreListView}、一个下拉刷新提示和一个无数据图标。
 * initData() 在后台线程调用 {@link ICommViewListener#doInBackGround(int)}，
 * 再在主线程把结果交给 {@link ICommViewListener#callBackListData(List)}。
 * 打开下拉刷新后，列表在顶部时下拉超过阈值并松手会先调用 onHeadRefresh() 再重新加载。
 */
public class TotiPotentListView extends LinearLayout {

    private static final String TAG = "TotiPotentListView";

    public interface ICommViewListener {
        /** 后台线程中取数据；page 从 1 开始。 */
        List<Object> doInBackGround(int page);

        /** 主线程中显示数据；取数失败时传入空列表。 */
        void callBackListData(List<Object> list);

        /** 下拉刷新开始前调用（主线程）。 */
        void onHeadRefresh();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LoadMoreListView listView;
    private final TextView headerView;
    private final ImageView noDataView;
    /**
     * 60dp in pixels; a release must follow a downward pull longer than this to refresh, and a
     * fifth of it is the header padding.
     */
    private final int pullThreshold;

    private ICommViewListener listener;
    private boolean pullEnabled = false;
    /**
     * True from the start of initData until the posted result runs on the main thread; it blocks a
     * second load and pauses pull tracking.
     */
    private boolean loading = false;
    /**
     * Y at which pull tracking started, or -1 while the gesture has not yet found the list at its
     * top.
     */
    private float downY = -1;
    private boolean readyToRefresh = false;

    public TotiPotentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pullThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        int pad = pullThreshold / 5;

        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setPadding(pad, pad, pad, pad);
        headerView.setVisibility(GONE);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        FrameLayout body = new FrameLayout(context);
        listView = new LoadMoreListView(context);
        body.addView(listView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        noDataView = new ImageView(context);
        noDataView.setVisibility(GONE);
        body.addView(noDataView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public LoadMoreListView getLoadMoreListView() {
        return listView;
    }

    /** @param activity 实现了 {@link ICommViewListener} 的界面 */
    public void setCommViewListener(Activity activity) {
        // The Activity must implement ICommViewListener; otherwise this cast throws
        // ClassCastException.
        this.listener = (ICommViewListener) activity;
    }

    public void setPullToreshareEnable(boolean enable) {
        this.pullEnabled = enable;
    }

    /** 无数据时显示的图标。 */
    public void setNodataShowNoIcon(int resId) {
        noDataView.setImageResource(resId);
        // The tag records that an icon was set; an empty result shows the no-data image only when
        // it is non-null.
        noDataView.setTag(resId);
    }

    /** 加载第一页数据；正在加载时忽略。 */
    public void initData() {
        if (listener == null || loading) {
            return;
        }
        loading = true;
        // Captured now, so a later setCommViewListener does not change where this load's result
        // goes.
        final ICommViewListener target = listener;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                List<Object> data = null;
                try {
                    data = target.doInBackGround(1);
                } catch (Exception e) {
                    Log.e(TAG, "doInBackGround failed: " + e);
                }
                // An exception and a null return both become an empty list, so callBackListData
                // never receives null.
                final List<Object> result = data != null ? data : new ArrayList<Object>();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        headerView.setVisibility(GONE);
                        target.callBackListData(result);
                        noDataView.setVisibility(result.isEmpty() && noDataView.getTag() != null ? VISIBLE : GONE);
                    }
                });
            }
        }, TAG);
        worker.setDaemon(true);
        worker.start();
    }

    private boolean listAtTop() {
        if (listView.getChildCount() == 0) {
            return true;
        }
        // At the top means item 0 is first and its top edge is not above the list's top padding;
        // an empty list counts as at the top.
        return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (pullEnabled && !loading) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = listAtTop() ? ev.getY() : -1;
                    readyToRefresh = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A gesture that began with the list scrolled down starts tracking at the
                    // first MOVE that finds it at the top, and the pull is measured from there.
                    if (downY < 0 && listAtTop()) {
                        downY = ev.getY();
                    }
                    if (downY >= 0) {
                        float dy = ev.getY() - downY;
                        // Rechecked on every MOVE: with a 180px threshold, a 200px pull at the top
                        // arms the refresh, and easing back to 150px disarms it.
                        readyToRefresh = dy > pullThreshold && listAtTop();
                        if (dy > 0 && listAtTop()) {
                            headerView.setText(readyToRefresh ? "松开刷新" : "下拉刷新");
                            headerView.setVisibility(VISIBLE);
                        } else {
                            headerView.setVisibility(GONE);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    downY = -1;
                    if (readyToRefresh && listener != null) {
                        readyToRefresh = false;
                        headerView.setText("正在刷新...");
                        listener.onHeadRefresh();
                        // The header stays visible with the refreshing text until the posted
                        // result of this load hides it.
                        initData();
                    } else {
                        headerView.setVisibility(GONE);
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
