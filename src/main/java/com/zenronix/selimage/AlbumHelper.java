/*
 * Keeps one shared helper that groups MediaStore images into buckets keyed by bucket id. A
 * LinkedHashMap keeps the buckets in the order their first image is met. init stores the
 * ContentResolver and marks the cache stale. getImagesBucketList rebuilds through buildBuckets
 * when asked or when stale: it loads an id-to-thumbnail map, then walks the images newest first.
 * Callers get a new list over the cached bucket objects on every call.
 */
package com.zenronix.selimage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从媒体库读取图片并按相册（bucket）分组。结果缓存到下次 init（打开相册）为止，getImagesBucketList(true) 强制重读。
 */
public class AlbumHelper {

    private static final String TAG = "AlbumHelper";
    private static AlbumHelper instance;

    private ContentResolver resolver;
    private final Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
    private boolean built = false;

    private AlbumHelper() {
    }

    public static synchronized AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    /** 每次打开相册时调用：之后的 getImagesBucketList 重新读取媒体库，新拍的图片也能看到 */
    public void init(Context context) {
        resolver = context.getContentResolver();
        // Only marks the cache stale; the query runs on the next getImagesBucketList.
        built = false;
    }

    /**
     * @param refresh true 时重新查询媒体库
     * @return 各相册及其图片；未 init 或无权限时为空列表
     */
    public synchronized List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || !built) {
            buildBuckets();
        }
        // A copy of the values, so callers can change the list without touching the cache; the
        // ImageBucket objects inside are shared.
        return new ArrayList<ImageBucket>(buckets.values());
    }

    private void buildBuckets() {
        buckets.clear();
        // Set before the null checks, so a missing resolver or failed query still counts as built.
        // Later calls return that result until init or refresh.
        built = true;
        if (resolver == null) {
            return;
        }
        Map<String, String> thumbnails = loadThumbnails();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cur = null;
        try {
            cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cur == null) {
                return;
            }
            while (cur.moveToNext()) {
                String id = cur.getString(0);
                String path = cur.getString(1);
                String bucketId = cur.getString(2);
                String bucketName = cur.getString(3);
                ImageBucket bucket = buckets.get(bucketId);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = bucketName;
                    bucket.imageList = new ArrayList<ImageItem>();
                    buckets.put(bucketId, bucket);
                }
                ImageItem item = new ImageItem();
                item.imageId = id;
                item.imagePath = path;
                // Null when no thumbnail row exists for this image id.
                item.thumbnailPath = thumbnails.get(id);
                bucket.imageList.add(item);
                // Kept equal to imageList's size as items are added.
                bucket.count++;
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "query images failed: " + e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /** @return 图片 id 到缩略图路径 */
    private Map<String, String> loadThumbnails() {
        Map<String, String> map = new HashMap<String, String>();
        String[] columns = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
        Cursor cur = null;
        try {
            // A failure here only logs and returns what was read, so the affected images just have
            // no thumbnail path.
            cur = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns, null, null, null);
            while (cur != null && cur.moveToNext()) {
                map.put(cur.getString(0), cur.getString(1));
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "query thumbnails failed: " + e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return map;
    }
}
