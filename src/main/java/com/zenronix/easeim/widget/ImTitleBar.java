/*
 * Inflates im_title_bar as its own children and keeps the left_layout view so a click listener can
 * be attached to it later.
 */
package com.zenronix.easeim.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenronix.easeim.R;

/**
 * IM 通用标题栏：左侧返回区域、居中标题、右侧图标，布局为 im_title_bar。
 */
public class ImTitleBar extends RelativeLayout {

    private View leftLayout;

    public ImTitleBar(Context context) {
        // Delegates with null attrs so both constructors inflate the layout and look up
        // left_layout.
        this(context, null);
    }

    public ImTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.im_title_bar, this);
        leftLayout = findViewById(R.id.left_layout);
    }

    public void setLeftLayoutClickListener(View.OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }
}
