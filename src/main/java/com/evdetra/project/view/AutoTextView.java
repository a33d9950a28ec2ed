/*
 * Switches between two single-line text views, sliding the old text up and out while the new text
 * enters from below. The constructor registers this view as the factory, so TextSwitcher builds
 * its children through makeView. next() must be called before setText for the slide animations to
 * apply.
 */
package com.evdetra.project.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;

/**
 * 单行滚动公告：每次 setText 时旧文字向上移出、新文字自下移入。
 */
public class AutoTextView extends TextSwitcher implements TextSwitcher.ViewFactory {

    private static final long DURATION = 500;

    public AutoTextView(Context context) {
        this(context, null);
    }

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(this);
    }

    @Override
    public View makeView() {
        // Each child is vertically centered and single-line, and ends in an ellipsis when its text
        // is too long.
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        return tv;
    }

    /**
     * 设置向上滚动的切换动画
     */
    public void next() {
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    /**
     * Fractions are of the view's own height: 1 to 0 enters from one full height below, and 0 to
     * -1 leaves one height above. Both animations run for 500 ms.
     */
    private static Animation slide(float fromY, float toY) {
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, fromY,
                Animation.RELATIVE_TO_SELF, toY);
        anim.setDuration(DURATION);
        return anim;
    }
}
