package com.zenronix.core.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.zenronix.core.cache.ImageGetFromHttp;

/**
 * 图片转换工具：base64 文本、本地文件、网络地址转为 Bitmap / Drawable。
 */
public class ImageDrawableUtil {

    private static final String TAG = "ImageDrawableUtil";
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public interface ImageDrawableListener {
        void onSucess(Bitmap bitmap);
    }

    /**
     * 在后台解码 base64 图片（可带 "data:image/...;base64," 前缀），成功后在主线程回调；
     * 内容为空或无法解码时不回调。
     */
    public static void base64ToBitmap(final String base64Data, final ImageDrawableListener listener) {
        if (base64Data == null || base64Data.length() == 0 || listener == null) {
            return;
        }
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                String data = base64Data;
                int comma = data.indexOf(',');
                if (data.startsWith("data:") && comma > 0) {
                    data = data.substring(comma + 1);
                }
                final Bitmap bitmap;
                try {
                    byte[] bytes = Base64.decode(data, Base64.DEFAULT);
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "bad base64 image: " + e.getMessage());
                    return;
                }
                if (bitmap == null) {
                    return;
                }
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSucess(bitmap);
                    }
                });
            }
        }, TAG);
        worker.setDaemon(true);
        worker.start();
    }

    /** @return 本地图片文件的 Drawable；文件不存在或无法解码时为 null */
    public static Drawable getLocacalDrawable(String path) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap == null ? null : new BitmapDrawable(null, bitmap);
    }

    /** 同步下载网络图片；失败时返回 null。 */
    public static Drawable getDrawable(String url) {
        try {
            Bitmap bitmap = ImageGetFromHttp.fetchBitmap(url);
            return bitmap == null ? null : new BitmapDrawable(null, bitmap);
        } catch (Exception e) {
            Log.w(TAG, "load " + url + " failed: " + e);
            return null;
        }
    }
}
