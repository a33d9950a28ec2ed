/*
 * Feeds a Gallery with fixed-size image views that cycle through a bitmap array. It reports 1000
 * positions, so scrolling wraps over the bitmaps many times. getScale gives a size factor that
 * halves with each step away from the centre.
 */
package com.evdetra.project.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zenronix.core.FinalLogger;

public class ImageAdapter extends BaseAdapter {

    private Context mContext;
    private Bitmap[] mBitmaps;

    private ImageView[] mImages;

    int mGalleryItemBackground;

    public ImageAdapter(Context c, Bitmap[] bitmaps) {
        mContext = c;
        mBitmaps = bitmaps;
        mImages = new ImageView[mBitmaps.length];
    }

    private Resources getResources() {
        return null;
    }

    @Override
    public int getCount() {
        // Fixed count. getView wraps positions by modulo, so position 7 with 3 bitmaps shows
        // mBitmaps[1].
        return 1000;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is built on every call and convertView is never reused. An empty bitmap array
        // makes the modulo throw ArithmeticException, which the catch logs, and a blank view is
        // returned.
        ImageView image = new ImageView(mContext);
        try {
			image.setImageBitmap(mBitmaps[position % mBitmaps.length]);
			image.setAdjustViewBounds(true);

			image.setLayoutParams(new Gallery.LayoutParams(346, 550));
        } catch (Exception e) {
            FinalLogger.d("ImageAdapter===", e.getMessage());
        }
        return  image;

    }

    public float getScale(boolean focused, int offset) {
        // Offset 0 gives 1, offset ±1 gives 0.5 and offset ±2 gives 0.25. The focused flag does
        // not affect the result.
        return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
    }



}
