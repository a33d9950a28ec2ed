/*
 * Downloads an address to a file, on a new thread for each call, and reports through FileCallBack.
 * Every callback is posted to the main looper, so callbacks run on the UI thread in posting order:
 * progress updates first, then exactly one of onSuccess or onFailure. On any exception the partial
 * file is deleted before onFailure is posted.
 */
package com.evdetra.project.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载：在后台线程用 HttpURLConnection 取文件，进度与结果回到主线程。
 */
public class FileDownLoad {

    /**
     * Applies 30 s to connecting and to each read separately; it is not a limit on the whole
     * download.
     */
    private static final int TIMEOUT = 30000;
    /**
     * Bound to the main looper, so the download thread can post callbacks to the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** 下载回调，均在主线程调用 */
    public interface FileCallBack {
        /** @param path 保存的文件路径 */
        void onSuccess(String path);

        /** @param count 总字节数（未知时为 -1），current 已下载字节数 */
        void onProgress(int count, int current);

        void onFailure(String strMsg);
    }

    /**
     * Returns at once and gives no handle for cancelling.
     */
    public static void getFile(final String url, final File file, final FileCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, file, callBack);
            }
        }, "FileDownLoad").start();
    }

    private static void download(String url, final File file, final FileCallBack callBack) {
        HttpURLConnection conn = null;
        try {
            File dir = file.getParentFile();
            // If the directory is missing and cannot be created, the download fails through the
            // catch block.
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("无法创建目录 " + dir);
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // HttpURLConnection does not follow redirects that switch protocol, such as http to
            // https; those return a 3xx status and fail below.
            conn.setInstanceFollowRedirects(true);
            int status = conn.getResponseCode();
            // Only 200 is accepted, so 206 or 304 also count as failures.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("下载失败(" + status + ")");
            }
            // -1 when the server sends no Content-Length or the length does not fit in an int.
            final int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            // Opening the output file truncates any older copy at this path.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int done = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    // Long arithmetic keeps done * 100 from overflowing an int once done passes
                    // about 21 MB; for example, 4096 of 8192 bytes gives 50.
                    int percent = total > 0 ? (int) (done * 100L / total) : -1;
                    // With a known length, progress is posted once per percent step; with an
                    // unknown length, it is posted after every chunk with percent -1.
                    if (percent != lastPercent || total <= 0) {
                        lastPercent = percent;
                        // Copied into a final local because done keeps changing before the posted
                        // Runnable runs.
                        final int current = done;
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onProgress(total, current);
                            }
                        });
                    }
                }
            } finally {
                // Both streams are closed before onSuccess is posted, so the file is complete when
                // the caller opens it.
                out.close();
                in.close();
            }
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(file.getAbsolutePath());
                }
            });
        } catch (final Exception e) {
            D.d("FileDownLoad", url + " -> " + e);
            // Removes the partial file so a later lookup does not reuse a truncated copy.
            FileUtils.deleteFile(file);
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    // Falls back to fixed text when the exception has no message.
                    callBack.onFailure(e.getMessage() == null ? "下载失败" : e.getMessage());
                }
            });
        } finally {
            if (conn != null) {
                // Releases the connection on every path, whether the download succeeded or failed.
                conn.disconnect();
            }
        }
    }
}
