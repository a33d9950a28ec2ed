// Stand-in for AndBase (com.ab), written for this app: ScrollView with pull-down-to-refresh.
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.view.listener.AbOnRefreshListener;

/**
 * Vertical scroll view over a column of child views (addChildView). Pulling down at the top
 * opens a header; released past its threshold it shows "正在刷新..." and calls the
 * AbOnRefreshListener, until stopRefresh closes it.
 */
public class AbPullView extends ScrollView {
    private final LinearLayout content;
    private final TextView header;
    private final int threshold;
    private AbOnRefreshListener listener;
    private boolean refreshing;
    private float downY = -1;
    private int pulled;

    public AbPullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setHeight(0);
        content.addView(header, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addChildView(View child) {
        content.addView(child, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setAbOnRefreshListener(AbOnRefreshListener listener) {
        this.listener = listener;
    }

    public void stopRefresh() {
        refreshing = false;
        header.setHeight(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = getScrollY() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY < 0 && getScrollY() == 0) downY = ev.getY();
                pulled = downY < 0 ? 0 : (int) ((ev.getY() - downY) / 2);
                if (pulled > 0) {
                    header.setHeight(pulled);
                    header.setText(pulled >= threshold ? "松开刷新" : "下拉刷新");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int h = pulled;
                downY = -1;
                pulled = 0;
                if (h >= threshold && listener != null) {
                    refreshing = true;
                    header.setHeight(threshold);
                    header.setText("正在刷新...");
                    listener.onRefresh();
                    return true;
                }
                header.setHeight(0);
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
