/*
 * Shows one album's images in a grid and lets the user pick one. onCreate reads the image list
 * from the launching intent. The grid adapter decodes a downsampled thumbnail for each cell and
 * keeps it in a small in-memory cache. A tap stores the chosen path in PublishedActivity's static
 * field before the screen closes. decodeThumb is also used by PublishedActivity for its larger
 * preview.
 */
package com.evdetra.project.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronix.commonlibrary.R;
import com.zenronix.selimage.ImageItem;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册内的图片网格（由 MainPicActivity 打开，extra imagelist 为该相册的图片）。
 * 点击一张图片即选中它交给 PublishedActivity，并关闭本界面。
 */
public class ImageGridActivity extends BaseActivity {

    /**
     * Target edge in pixels for grid thumbnails; decodeThumb keeps halving the image until another
     * halving would take a side below this.
     */
    private static final int THUMB_SIZE = 200;
    /**
     * LruCache's default sizeOf counts each entry as 1, so this holds up to 60 bitmaps keyed by
     * file path, whatever their byte size.
     */
    private final LruCache<String, Bitmap> mThumbCache = new LruCache<String, Bitmap>(60);
    private List<ImageItem> mImages;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_bucket);
        mImages = (List<ImageItem>) getIntent().getSerializableExtra(MainPicActivity.EXTRA_IMAGE_LIST);
        // A missing extra gives an empty grid instead of a null list in the adapter.
        if (mImages == null) {
            mImages = new ArrayList<ImageItem>();
        }

        ((TextView) findViewById(R.id.title_bar_name)).setText("选择图片");
        ImageButton back = (ImageButton) findViewById(R.id.title_bar_menu_btn);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(new GridAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hands over the full image path, not the thumbnail; PublishedActivity reads it in
                // onResume once this screen has finished.
                PublishedActivity.setSelectedPath(mImages.get(position).imagePath);
                finish();
            }
        });
    }

    /**
     * 按目标边长缩小解码图片，路径无效时返回 null
     */
    public static Bitmap decodeThumb(String path, int size) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the dimensions without allocating pixels; an unreadable or
        // non-image file leaves outWidth or outHeight non-positive and the method returns null.
        opts.inJustDecodeBounds = true;
        decode(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Picks the largest power of two that keeps both sides at least size. With size 200 and a
        // 1000x800 image, halving to 500x400 and then to 250x200 both pass, 125x100 fails, so
        // sample ends at 4.
        while (opts.outWidth / (sample * 2) >= size && opts.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return decode(path, opts);
    }

    private static Bitmap decode(String path, BitmapFactory.Options opts) {
        // try-with-resources closes the stream after each pass; a missing file raises an
        // IOException and gives null.
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            return null;
        }
    }

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_image_bucket, parent, false);
                // The count label is hidden once, when the view is created; recycled views keep
                // that state.
                convertView.findViewById(R.id.text_count).setVisibility(View.GONE);
            }
            ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
            TextView name = (TextView) convertView.findViewById(R.id.tv_name);
            ImageItem item = mImages.get(position);
            // Prefers the stored thumbnail when there is one and falls back to the full image,
            // which decodeThumb still downsamples.
            String path = TextUtils.isEmpty(item.thumbnailPath) ? item.imagePath : item.thumbnailPath;
            Bitmap bm = path == null ? null : mThumbCache.get(path);
            if (bm == null) {
                bm = decodeThumb(path, THUMB_SIZE);
                // A failed decode is not cached, so it is tried again each time the cell is bound.
                if (bm != null) {
                    mThumbCache.put(path, bm);
                }
            }
            // A null bitmap clears the image, which matters because convertView may be recycled
            // from another position.
            iv.setImageBitmap(bm);
            name.setText(item.imagePath == null ? "" : new java.io.File(item.imagePath).getName());
            return convertView;
        }
    }
}
