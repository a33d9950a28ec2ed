package com.zenronix.easeim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.zenronix.easeim.R;

/**
 * 可左滑露出删除按钮的列表行。布局 im_slide_view：左边 view_content 放行内容，右边 holder 为删除区。
 * 横向拖动时自己处理并禁止父列表拦截；未拖动的点击转交所在 AdapterView 的 performItemClick，
 * 已展开时点击内容区则收起。状态变化通过 {@link OnSlideListener#onSlide(View, int)} 通知。
 */
public class ImSlideView extends LinearLayout {

    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    public static final int SLIDE_STATUS_ON = 2;

    private static final int SCROLL_DURATION = 200;

    private final FrameLayout viewContent;
    private final View holder;
    private final Scroller scroller;
    private final int touchSlop;
    private OnSlideListener onSlideListener;

    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    public ImSlideView(Context context) {
        this(context, null);
    }

    public ImSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LayoutInflater.from(context).inflate(R.layout.im_slide_view, this);
        viewContent = (FrameLayout) findViewById(R.id.view_content);
        holder = findViewById(R.id.holder);
    }

    public void setContentView(View view) {
        viewContent.removeAllViews();
        viewContent.addView(view);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.onSlideListener = listener;
    }

    /** 立即收起（无动画），用于列表复用和关闭其他已展开的行 */
    public void shrink() {
        scroller.forceFinished(true);
        if (getScrollX() != 0) {
            scrollTo(0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isHorizontalDrag(ev)) {
                    startDrag();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isHorizontalDrag(ev)) {
                    startDrag();
                }
                if (dragging) {
                    int target = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(target, holder.getWidth())), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    settle();
                } else if (getScrollX() != 0) {
                    smoothScrollTo(0);
                } else {
                    performItemClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging || getScrollX() != 0) {
                    settle();
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        return dx > touchSlop && dx > dy;
    }

    private void startDrag() {
        dragging = true;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        if (onSlideListener != null) {
            onSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
        }
    }

    /** 拖过删除区一半则展开，否则收起 */
    private void settle() {
        int holderWidth = holder.getWidth();
        smoothScrollTo(getScrollX() > holderWidth / 2 ? holderWidth : 0);
    }

    private void smoothScrollTo(int targetX) {
        int scrollX = getScrollX();
        scroller.startScroll(scrollX, 0, targetX - scrollX, 0, SCROLL_DURATION);
        invalidate();
        if (onSlideListener != null) {
            onSlideListener.onSlide(this, targetX == 0 ? SLIDE_STATUS_OFF : SLIDE_STATUS_ON);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    private void performItemClick() {
        ViewParent parent = getParent();
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(this);
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(this, position, list.getItemIdAtPosition(position));
            }
        } else {
            performClick();
        }
    }

    public interface OnSlideListener {
        void onSlide(View view, int status);
    }
}
