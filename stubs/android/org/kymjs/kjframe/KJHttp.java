// Stand-in for KJFrame 2.x (org.kymjs.kjframe), written for this app: asynchronous HTTP client
// (form/multipart POST and file download over HttpURLConnection, callbacks on the main thread).
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.kymjs.kjframe.http.DownloadController;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * Runs each request on a background thread and reports to its HttpCallBack on the main thread.
 * A POST sends the params as a UTF-8 form, or as multipart/form-data when a File was put.
 * No answer is cached: the app always sets HttpConfig.cacheTime to 0, so the config is not kept.
 */
public class KJHttp {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final List<Future<?>> tasks = new CopyOnWriteArrayList<>();
    private final List<DownloadController> downloads = new CopyOnWriteArrayList<>();
    private volatile boolean destroyed;

    public KJHttp() {
    }

    public KJHttp(HttpConfig config) {
    }

    public void setConfig(HttpConfig config) {
    }

    public void post(final String url, final HttpParams params, final HttpCallBack callBack) {
        final HttpParams p = params == null ? new HttpParams() : params;
        submit(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = open(url);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    if (p.getFileParams().isEmpty()) {
                        byte[] body = p.getUrlParams().getBytes(StandardCharsets.UTF_8);
                        conn.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded; charset=UTF-8");
                        conn.setFixedLengthStreamingMode(body.length);
                        OutputStream out = conn.getOutputStream();
                        out.write(body);
                        out.close();
                    } else {
                        writeMultipart(conn, p, callBack);
                    }
                    int code = conn.getResponseCode();
                    if (code / 100 != 2) {
                        failure(callBack, code, conn.getResponseMessage());
                        return;
                    }
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    copy(conn.getInputStream(), buf, conn.getContentLength(), callBack, 0);
                    conn.disconnect();
                    success(callBack, buf.toByteArray());
                } catch (IOException e) {
                    failure(callBack, -1, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    /**
     * Downloads url into storeFilePath through "storeFilePath.tmp" (a left-over .tmp is resumed
     * with a Range request). onSuccess(byte[]) receives the stored file's path as UTF-8 bytes.
     */
    public void download(final String storeFilePath, final String url, final HttpCallBack callBack) {
        final DownloadController controller = new DownloadController(storeFilePath, url);
        downloads.add(controller);
        submit(new Runnable() {
            @Override
            public void run() {
                File target = new File(storeFilePath);
                File tmp = new File(storeFilePath + ".tmp");
                try {
                    if (target.getParentFile() != null) target.getParentFile().mkdirs();
                    long done = tmp.length();
                    HttpURLConnection conn = open(url);
                    if (done > 0) conn.setRequestProperty("Range", "bytes=" + done + "-");
                    int code = conn.getResponseCode();
                    if (code / 100 != 2) {
                        controller.setStatus(DownloadController.STATUS_FAILURE);
                        failure(callBack, code, conn.getResponseMessage());
                        return;
                    }
                    boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                    if (!append) done = 0;
                    controller.setStatus(DownloadController.STATUS_LOADING);
                    long len = conn.getContentLength();
                    OutputStream out = new FileOutputStream(tmp, append);
                    try {
                        copy(conn.getInputStream(), out, len < 0 ? -1 : len + done, callBack, done);
                    } finally {
                        out.close();
                        conn.disconnect();
                    }
                    target.delete();
                    if (!tmp.renameTo(target)) throw new IOException("rename failed: " + target);
                    controller.setStatus(DownloadController.STATUS_SUCCESS);
                    success(callBack, target.getAbsolutePath().getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    controller.setStatus(DownloadController.STATUS_FAILURE);
                    failure(callBack, -1, String.valueOf(e.getMessage()));
                } finally {
                    downloads.remove(controller);
                }
            }
        });
    }

    /** The unfinished download of url into storeFile started by this client, or null. */
    public DownloadController getDownloadController(String storeFile, String url) {
        for (DownloadController c : downloads) {
            if (c.isFor(storeFile, url)) return c;
        }
        return null;
    }

    /** Cancels the running requests; no callback of this client is called any more. */
    public void destroy() {
        destroyed = true;
        for (Future<?> f : tasks) f.cancel(true);
        tasks.clear();
        downloads.clear();
    }

    private void submit(Runnable r) {
        for (Future<?> f : tasks) {
            if (f.isDone()) tasks.remove(f);
        }
        tasks.add(POOL.submit(r));
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(HttpConfig.TIMEOUT);
        conn.setReadTimeout(HttpConfig.TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    private void writeMultipart(HttpURLConnection conn, HttpParams p, HttpCallBack cb)
            throws IOException {
        String boundary = "----KJHttp" + System.nanoTime();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setChunkedStreamingMode(8192);
        OutputStream out = conn.getOutputStream();
        StringBuilder head = new StringBuilder();
        for (Map.Entry<String, String> e : p.getTextParams().entrySet()) {
            head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                    .append(e.getKey()).append("\"\r\n\r\n").append(e.getValue()).append("\r\n");
        }
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        for (Map.Entry<String, File> e : p.getFileParams().entrySet()) {
            File f = e.getValue();
            String part = "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                    + e.getKey() + "\"; filename=\"" + f.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
            out.write(part.getBytes(StandardCharsets.UTF_8));
            InputStream in = new FileInputStream(f);
            try {
                copy(in, out, f.length(), cb, 0);
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    /** Copies in to out, reporting progress (at most every 200 ms) when total is known. */
    private void copy(InputStream in, OutputStream out, long total, final HttpCallBack cb,
                      long done) throws IOException {
        byte[] b = new byte[8192];
        long last = 0;
        int n;
        while ((n = in.read(b)) != -1) {
            if (Thread.currentThread().isInterrupted()) throw new IOException("cancelled");
            out.write(b, 0, n);
            done += n;
            long now = SystemClock.uptimeMillis();
            if (total > 0 && (now - last >= 200 || done == total)) {
                last = now;
                final long count = total, current = done;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        cb.onLoading(count, current);
                    }
                });
            }
        }
        in.close();
    }

    private void success(final HttpCallBack cb, final byte[] data) {
        deliver(new Runnable() {
            @Override
            public void run() {
                try {
                    cb.onSuccess(data);
                } finally {
                    cb.onFinish();
                }
            }
        });
    }

    private void failure(final HttpCallBack cb, final int code, final String msg) {
        deliver(new Runnable() {
            @Override
            public void run() {
                try {
                    cb.onFailure(code, msg);
                } finally {
                    cb.onFinish();
                }
            }
        });
    }

    private void deliver(final Runnable r) {
        if (destroyed) return;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) r.run();
            }
        });
    }
}
