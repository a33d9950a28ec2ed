/*
 * A horizontal row whose content slides left to reveal a fixed-width delete area. The slide is the
 * layout's own scroll offset, kept between 0 and holderWidth. onRequireTouchEvent drags it and, on
 * release, starts a Scroller toward fully open or closed, which computeScroll advances frame by
 * frame. shrink snaps the row shut at once, and each state change goes out through notifySlide.
 */
package com.zenronix.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.zenronix.commonlibrary.R;

/**
 * 可左滑的列表行：左边是 setContentView 放入的内容，右边是 id 为 R.id.holder 的“删除”区。
 * 滑动手势由所在的 {@link LoadMoreListView}（setIsSlideView(true) 时）转交过来。
 * 宿主 Context 实现 {@link OnSlideListener} 时会收到滑动状态。
 */
public class SlideView extends LinearLayout {

    /**
     * Status values passed to onSlide: closed, drag started, and settling open.
     */
    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    public static final int SLIDE_STATUS_ON = 2;

    public interface OnSlideListener {
        void onSlide(View view, int status);
    }

    private final FrameLayout contentHolder;
    /**
     * Delete-area width, 80dp in pixels; it is also the largest scroll offset the row can reach.
     */
    private final int holderWidth;
    private final Scroller scroller;
    private OnSlideListener onSlideListener;

    /**
     * X of the previous event in the drag; each MOVE scrolls by the change since then.
     */
    private float lastX;

    public SlideView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        scroller = new Scroller(context);
        holderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                getResources().getDisplayMetrics());

        contentHolder = new FrameLayout(context);
        addView(contentHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // 删除区是 ViewGroup：调用方按 ViewGroup 取出它并设置点击监听
        FrameLayout holder = new FrameLayout(context);
        holder.setId(R.id.holder);
        holder.setBackgroundColor(Color.rgb(0xE5, 0x39, 0x35));
        TextView label = new TextView(context);
        label.setText("删除");
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        holder.addView(label, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(holder, new LayoutParams(holderWidth, LayoutParams.MATCH_PARENT));

        if (context instanceof OnSlideListener) {
            onSlideListener = (OnSlideListener) context;
        }
    }

    public void setContentView(View view) {
        contentHolder.removeAllViews();
        contentHolder.addView(view);
    }

    /** 收起删除区。 */
    public void shrink() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // Only a row that had actually moved reports OFF, so shrinking a closed row sends no
        // event.
        if (getScrollX() != 0) {
            scrollTo(0, 0);
            notifySlide(SLIDE_STATUS_OFF);
        }
    }

    boolean isOpen() {
        return getScrollX() > 0;
    }

    /** 由列表转交的横向滑动事件。 */
    void onRequireTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastX = ev.getX();
                notifySlide(SLIDE_STATUS_START_SCROLL);
                break;
            case MotionEvent.ACTION_MOVE:
                // Finger movement to the right lowers the offset and closes the row, and the
                // result is clamped to 0..holderWidth; at offset 40, a finger moving 15px left
                // gives x = 55.
                int x = getScrollX() - (int) (ev.getX() - lastX);
                lastX = ev.getX();
                scrollTo(Math.max(0, Math.min(holderWidth, x)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the nearer end: with holderWidth 240px, a release at 130 opens to 240
                // and a release at 100 closes to 0.
                boolean open = getScrollX() > holderWidth / 2;
                int sx = getScrollX();
                int target = open ? holderWidth : 0;
                // The duration is 3 ms per pixel left to travel, and never under 100 ms: 110px
                // takes 330 ms, and 20px takes 100 ms.
                scroller.startScroll(sx, 0, target - sx, 0, Math.max(100, Math.abs(target - sx) * 3));
                invalidate();
                notifySlide(open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
                break;
            default:
                break;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    private void notifySlide(int status) {
        if (onSlideListener != null) {
            onSlideListener.onSlide(this, status);
        }
    }
}
