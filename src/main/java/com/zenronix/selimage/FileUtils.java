/*
 * Shrinks an image before upload in two steps. compressImageFromFile decodes at a power-of-two
 * sample size to bound the long side. compressAndGenImage re-encodes a Bitmap as JPEG at falling
 * quality until it fits a size limit, then writes it to a file.
 */
package com.zenronix.selimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前的图片压缩。
 */
public class FileUtils {

    /** 解码时的最大边长（像素）。 */
    private static final int MAX_SIDE = 1280;

    /**
     * 按采样率解码图片文件，使长边不超过 1280 像素。
     *
     * @return 解码结果；文件不是图片时为 null
     */
    public static Bitmap compressImageFromFile(String srcPath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        int side = Math.max(opts.outWidth, opts.outHeight);
        int sample = 1;
        // Example: a 4000x3000 image has side 4000. 4000/2 = 2000 and 4000/4 = 1000, so sample
        // becomes 4 and the decode is about 1000x750.
        while (side / sample > MAX_SIDE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(srcPath, opts);
    }

    /**
     * 以 JPEG 写出 image，逐步降低质量直到不超过 maxSizeKb（质量最低降到 10）。
     */
    public static void compressAndGenImage(Bitmap image, String outPath, int maxSizeKb) throws IOException {
        if (image == null) {
            throw new IOException("no image to compress for " + outPath);
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, os);
        // Size is compared in whole kilobytes by integer division. Quality steps 100, 90, down to
        // 10, and the last attempt is written even if it is still over the limit.
        while (os.size() / 1024 > maxSizeKb && quality > 10) {
            os.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, os);
        }
        FileOutputStream fos = new FileOutputStream(outPath);
        try {
            fos.write(os.toByteArray());
            fos.flush();
        } finally {
            fos.close();
        }
    }
}
