package com.zenronix.core.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从网络下载图片：downImage 在后台线程下载并解码，结果在主线程回调。
 */
public class ImageGetFromHttp {

    private static final String TAG = "ImageGetFromHttp";
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public interface ImageDownCallBack {
        void onSuccess(Bitmap bitmap);

        void onFailure(String strMsg);
    }

    public static void downImage(final String url, final ImageDownCallBack callBack) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error = null;
                try {
                    bitmap = fetchBitmap(url);
                    if (bitmap == null) {
                        error = "not an image: " + url;
                    }
                } catch (IOException e) {
                    error = e.getMessage() == null ? e.toString() : e.getMessage();
                }
                if (error != null) {
                    Log.w(TAG, error);
                }
                final Bitmap result = bitmap;
                final String msg = error;
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack == null) {
                            return;
                        }
                        if (result != null) {
                            callBack.onSuccess(result);
                        } else {
                            callBack.onFailure(msg);
                        }
                    }
                });
            }
        }, TAG);
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * 同步下载并解码一张图片（须在后台线程调用）。
     *
     * @return 解码结果；内容不是图片时为 null
     * @throws IOException 网络错误或非 200 响应
     */
    public static Bitmap fetchBitmap(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bos.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            byte[] data = bos.toByteArray();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } finally {
            conn.disconnect();
        }
    }
}
