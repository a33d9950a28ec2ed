/*
 * Status overlay that shows a spinner with loading text, a retry message, or an empty-data image
 * with text, or hides itself. setErrorType picks the state and toggles the three child views
 * accordingly. Taps are forwarded to the registered listener only in the network-error state. It
 * starts hidden, and dismiss is setErrorType with the hide state.
 */
package com.evdetra.project.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chinatelecom.xinjiang.portal.R;

/**
 * 列表上方的状态层：加载中、网络错误（点击重试）、无数据；dismiss() 后隐藏。
 * 子控件在代码中创建，布局里只需声明本控件。
 */
public class EmptyLayout extends LinearLayout implements View.OnClickListener {

    /**
     * State codes for setErrorType; any value other than 1, 2 or 3 hides the layout.
     */
    public static final int NETWORK_ERROR = 1;
    public static final int NETWORK_LOADING = 2;
    public static final int NODATA = 3;
    public static final int HIDE_LAYOUT = 4;

    private final ProgressBar mProgressBar;
    private final ImageView mImageView;
    private final TextView mTextView;
    /**
     * Read by onClick to decide whether a tap is forwarded.
     */
    private int mErrorState = HIDE_LAYOUT;
    private View.OnClickListener mLayoutClickListener;

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Being clickable, the visible overlay takes taps itself instead of letting them reach the
        // views behind it.
        setClickable(true);
        mProgressBar = new ProgressBar(context);
        mImageView = new ImageView(context);
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        // This padding is in pixels, not dp.
        mTextView.setPadding(0, 20, 0, 0);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
        setVisibility(GONE);
    }

    /**
     * 网络错误状态下点击本控件时回调，用于重新加载
     */
    public void setOnLayoutClickListener(View.OnClickListener listener) {
        mLayoutClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mErrorState == NETWORK_ERROR && mLayoutClickListener != null) {
            mLayoutClickListener.onClick(v);
        }
    }

    public void setErrorType(int type) {
        mErrorState = type;
        switch (type) {
            case NETWORK_ERROR:
                setVisibility(VISIBLE);
                mProgressBar.setVisibility(GONE);
                mImageView.setVisibility(GONE);
                mTextView.setVisibility(VISIBLE);
                // Two string resources joined by a newline, so the retry hint sits on its own
                // line.
                mTextView.setText(getResources().getString(R.string.network_error) + "\n"
                        + getResources().getString(R.string.click_to_reload));
                break;
            case NETWORK_LOADING:
                setVisibility(VISIBLE);
                mProgressBar.setVisibility(VISIBLE);
                mImageView.setVisibility(GONE);
                mTextView.setVisibility(VISIBLE);
                mTextView.setText("加载中...");
                break;
            case NODATA:
                setVisibility(VISIBLE);
                mProgressBar.setVisibility(GONE);
                mImageView.setVisibility(VISIBLE);
                mImageView.setImageResource(R.drawable.qry_no_data);
                mTextView.setVisibility(VISIBLE);
                mTextView.setText("暂无数据");
                break;
            default:
                // Unknown types are stored as the hide state, so later taps are not forwarded.
                mErrorState = HIDE_LAYOUT;
                setVisibility(GONE);
                break;
        }
    }

    public void dismiss() {
        setErrorType(HIDE_LAYOUT);
    }
}
