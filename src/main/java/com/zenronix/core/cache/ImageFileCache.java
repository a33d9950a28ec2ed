package com.zenronix.core.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 图片磁盘缓存，文件放在应用缓存目录的 image_cache 下，文件名由键（名称或地址）的 MD5 得出。
 */
public class ImageFileCache {

    private static final String TAG = "ImageFileCache";
    private final File dir;

    public ImageFileCache(Context context) {
        dir = new File(context.getCacheDir(), "image_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /** @return 缓存的图片；没有缓存时为 null */
    public Bitmap getImage(Object key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            file.delete();
        }
        return bitmap;
    }

    public void saveBitmap(Bitmap bitmap, String key) {
        if (bitmap == null) {
            return;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = fileFor(key);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "save " + key + " failed: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // 已写完
                }
            }
        }
    }

    public void delBitmap(Object key) {
        File file = fileFor(key);
        if (file.exists()) {
            file.delete();
        }
    }

    private File fileFor(Object key) {
        return new File(dir, md5(String.valueOf(key)) + ".img");
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
