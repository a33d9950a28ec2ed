/*
 * Lists photo albums, one row per album, showing the album's name, its image count and a thumbnail
 * of its first image. The thumbnail is decoded on every bind through
 * ImageGridActivity.decodeThumb. It tries the item's thumbnail path first and falls back to the
 * full image path when that returns null.
 */
package com.evdetra.project.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinatelecom.xinjiang.portal.R;
import com.evdetra.project.activity.ImageGridActivity;
import com.evdetra.project.activity.MainPicActivity;
import com.zenronix.selimage.ImageBucket;
import com.zenronix.selimage.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册分类：每个相册显示首张图片的缩略图、名称和张数。
 */
public class ImageBucketAdapter extends BaseAdapter {

    /**
     * Size passed to decodeThumb for every album cover. What the number means is up to that
     * method.
     */
    private static final int THUMB_SIZE = 120;

    private final LayoutInflater mInflater;
    /**
     * Never null: a null list from the caller becomes an empty one, giving zero rows.
     */
    private final List<ImageBucket> mList;

    public ImageBucketAdapter(MainPicActivity activity, List<ImageBucket> list) {
        mInflater = LayoutInflater.from(activity);
        mList = list == null ? new ArrayList<ImageBucket>() : list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Holder pattern: the three child views are found once per inflated row and then read back
        // from the tag when the row is recycled.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_image_bucket, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iv);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.count = (TextView) convertView.findViewById(R.id.text_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageBucket bucket = mList.get(position);
        holder.name.setText(bucket.bucketName);
        holder.count.setText(String.valueOf(bucket.count));
        // Stays null for an album with a null or empty image list. setImageBitmap(null) then
        // clears any cover a recycled row was still showing.
        Bitmap thumb = null;
        if (bucket.imageList != null && !bucket.imageList.isEmpty()) {
            ImageItem item = bucket.imageList.get(0);
            thumb = ImageGridActivity.decodeThumb(item.thumbnailPath, THUMB_SIZE);
            // A second decode, from the original image, runs only when the thumbnail path gave no
            // bitmap.
            if (thumb == null) {
                thumb = ImageGridActivity.decodeThumb(item.imagePath, THUMB_SIZE);
            }
        }
        holder.image.setImageBitmap(thumb);
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView name;
        TextView count;
    }
}
