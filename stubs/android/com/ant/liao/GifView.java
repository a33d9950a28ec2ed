// Stand-in for GifView (com.ant.liao), written for this app: plays an animated GIF resource.
package com.ant.liao;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Draws a GIF read from a raw/drawable resource stream (android.graphics.Movie), scaled to the
 * size given by setShowDimension (a value <= 0 keeps the GIF's own size), looping once
 * showAnimation was called. Until then the first frame is shown.
 */
public class GifView extends View {
    /** How frames appear while decoding; Movie decodes the whole GIF at once, so all show alike. */
    public enum GifImageType {
        COVER
    }

    private Movie movie;
    private int showWidth = -1;
    private int showHeight = -1;
    private long startTime;
    private boolean animating;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImage(int resId) {
        InputStream in = getResources().openRawResource(resId);
        try {
            movie = Movie.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing left to read
            }
        }
        setLayerType(LAYER_TYPE_SOFTWARE, null); // Movie draws only on a software canvas
        requestLayout();
        invalidate();
    }

    public void setShowDimension(int width, int height) {
        showWidth = width;
        showHeight = height;
        requestLayout();
    }

    /**
     * The type is ignored in this stub; GifView itself uses it to choose how frames show while the
     * GIF decodes.
     */
    public void setGifImageType(GifImageType type) {
    }

    public void showAnimation() {
        animating = true;
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    private int gifWidth() {
        return showWidth > 0 ? showWidth : movie == null ? 0 : movie.width();
    }

    private int gifHeight() {
        return showHeight > 0 ? showHeight : movie == null ? 0 : movie.height();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(gifWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(gifHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() == 0 || movie.height() == 0) return;
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime(animating ? (int) ((SystemClock.uptimeMillis() - startTime) % duration) : 0);
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.scale(gifWidth() / (float) movie.width(), gifHeight() / (float) movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (animating && getVisibility() == VISIBLE) postInvalidateOnAnimation();
    }
}
