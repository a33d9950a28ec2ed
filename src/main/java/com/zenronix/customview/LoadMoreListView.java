/*
 * Splits one touch stream between list scrolling and a row's own horizontal slide. While slide
 * mode is on, trackTouch finds the SlideView under the finger on DOWN and closes any other open
 * row. On a mostly horizontal MOVE it cancels the list's own gesture and gives the row a synthetic
 * DOWN. From then on, onInterceptTouchEvent claims the events and onTouchEvent forwards them to
 * the row until UP or CANCEL.
 */
package com.zenronix.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * {@link TotiPotentListView} 内部使用的列表。setIsSlideView(true) 时，按在 {@link SlideView} 行上的
 * 横向滑动交给该行处理（露出删除区），竖向滑动和点击照常由列表处理。
 */
public class LoadMoreListView extends ListView {

    private boolean isSlideView = false;
    private final int touchSlop;
    private SlideView touchedView;
    /**
     * The row left showing its delete area, remembered so that the next touch on a different row
     * can close it.
     */
    private SlideView openedView;
    private float downX;
    private float downY;
    private boolean slidingRow;

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setIsSlideView(boolean isSlideView) {
        this.isSlideView = isSlideView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isSlideView) {
            trackTouch(ev);
            if (slidingRow) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // DOWN is skipped because onInterceptTouchEvent always sees it first and has already
        // recorded it; later events that come straight here, once no child took the gesture, still
        // need tracking.
        if (isSlideView && ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            trackTouch(ev);
        }
        if (slidingRow) {
            touchedView.onRequireTouchEvent(ev);
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                slidingRow = false;
                // isOpen reads the offset at release, before the row's settle animation runs, so a
                // row released part-way still counts as open here.
                openedView = touchedView.isOpen() ? touchedView : null;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** 记录按下的行，并在横向移动超过阈值时转入行滑动。 */
    private void trackTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                slidingRow = false;
                downX = ev.getX();
                downY = ev.getY();
                int position = pointToPosition((int) downX, (int) downY);
                // pointToPosition gives an adapter position, and subtracting the first visible
                // position turns it into a child index: position 12 with first visible 10 is child
                // 2.
                View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                touchedView = child instanceof SlideView ? (SlideView) child : null;
                if (openedView != null && openedView != touchedView) {
                    openedView.shrink();
                    openedView = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!slidingRow && touchedView != null) {
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
                    // The move must pass the touch slop horizontally and be more than twice the
                    // vertical movement: dx 30, dy 10 slides the row (with slop below 30), while
                    // dx 30, dy 20 stays with the list.
                    if (dx > touchSlop && dx > dy * 2) {
                        slidingRow = true;
                        // 取消列表自己的按压 / 滚动状态
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                        MotionEvent down = MotionEvent.obtain(ev);
                        down.setAction(MotionEvent.ACTION_DOWN);
                        touchedView.onRequireTouchEvent(down);
                        down.recycle();
                    }
                }
                break;
            default:
                break;
        }
    }
}
