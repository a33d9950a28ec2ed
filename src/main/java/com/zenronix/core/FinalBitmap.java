/*
 * Loads images from URLs into ImageViews through one process-wide instance backed by an LRU memory
 * cache. display records the latest URL per view and serves cache hits at once. Otherwise it
 * fetches on FinalHttp.EXECUTOR, caches the bitmap and posts back through FinalHttp.MAIN_HANDLER,
 * where the result is applied only if that view still wants the same URL.
 */
package com.zenronix.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.zenronix.core.cache.ImageGetFromHttp;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 把网络图片异步加载进 ImageView，解码结果放在内存缓存中。
 * 加载失败时显示 {@link #configLoadfailImage(int)} 设定的图片。
 */
public class FinalBitmap {

    private static final String TAG = "FinalBitmap";
    private static FinalBitmap instance;

    private final LruCache<String, Bitmap> memoryCache;
    /** 每个控件最近一次要求显示的地址（只在主线程读写）。 */
    private final Map<ImageView, String> requested = new WeakHashMap<ImageView, String>();
    private int loadFailImage = 0;

    private FinalBitmap() {
        // The budget is one eighth of the max heap in KB, e.g. 256 MB gives 32768 KB; sizeOf also
        // counts KB, so a 1080x1920 ARGB_8888 bitmap weighs 8100.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public static synchronized FinalBitmap create(Context context) {
        if (instance == null) {
            instance = new FinalBitmap();
        }
        return instance;
    }

    public void configLoadfailImage(int resId) {
        this.loadFailImage = resId;
    }

    public void display(final ImageView imageView, final String url) {
        if (imageView == null) {
            return;
        }
        // Recorded before any early return, so a pending load for an earlier URL on this view is
        // discarded when it arrives.
        requested.put(imageView, url);
        Bitmap cached = url == null ? null : memoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Captured now so a later configLoadfailImage call does not change the image used for this
        // request.
        final int failImage = loadFailImage;
        if (url == null || url.length() == 0) {
            showFail(imageView, failImage);
            return;
        }
        FinalHttp.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = ImageGetFromHttp.fetchBitmap(url);
                } catch (Exception e) {
                    Log.w(TAG, "load " + url + " failed: " + e);
                }
                if (bitmap != null) {
                    // Only successful downloads are cached, so a failed URL is fetched again on
                    // its next display.
                    memoryCache.put(url, bitmap);
                }
                final Bitmap result = bitmap;
                FinalHttp.MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // 控件已被复用去显示别的地址时不再覆盖
                        if (!url.equals(requested.get(imageView))) {
                            return;
                        }
                        if (result != null) {
                            imageView.setImageBitmap(result);
                        } else {
                            showFail(imageView, failImage);
                        }
                    }
                });
            }
        });
    }

    private static void showFail(ImageView imageView, int failImage) {
        // Zero means no fail image was configured, and the view keeps whatever it showed.
        if (failImage != 0) {
            imageView.setImageResource(failImage);
        }
    }
}
