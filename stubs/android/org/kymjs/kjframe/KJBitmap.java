// Stand-in for KJFrame 2.x (org.kymjs.kjframe), written for this app: loads images from http(s)
// URLs or local file paths into ImageViews, with a memory cache and a disk cache.
package org.kymjs.kjframe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.kymjs.kjframe.bitmap.BitmapCallBack;
import org.kymjs.kjframe.http.HttpConfig;

/**
 * Shows the image at a URL (or file path) in an ImageView. Loading runs on a background pool;
 * when a view was given a newer address meanwhile (recycled list rows), the older result is
 * dropped. Downloaded files are kept under HttpConfig.CACHEPATH (app cache dir without SD card).
 */
public class KJBitmap {
    private static final LruCache<String, Bitmap> MEMORY =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<ImageView, String> PENDING = new WeakHashMap<>();

    public Bitmap getMemoryCache(String url) {
        return url == null ? null : MEMORY.get(url);
    }

    public void display(ImageView view, String url) {
        load(view, url, 0, 0, 0, 0, null);
    }

    /** Decodes the image scaled down to about width x height pixels (when not yet cached). */
    public void display(ImageView view, String url, int width, int height) {
        load(view, url, width, height, 0, 0, null);
    }

    public void display(ImageView view, String url, BitmapCallBack callBack) {
        load(view, url, 0, 0, 0, 0, callBack);
    }

    /** Shows the image only if it is already cached, otherwise the default resource. */
    public void displayCacheOrDefult(ImageView view, String url, int defaultRes) {
        Bitmap b = getMemoryCache(url);
        File f = url == null ? null : cacheFile(view, url);
        if (b == null && f != null && f.exists()) {
            b = BitmapFactory.decodeFile(f.getAbsolutePath());
        }
        synchronized (PENDING) {
            PENDING.remove(view);
        }
        if (b != null) {
            MEMORY.put(url, b);
            view.setImageBitmap(b);
        } else {
            view.setImageResource(defaultRes);
        }
    }

    public void displayLoadAndErrorBitmap(ImageView view, String url, int loadingRes, int errorRes) {
        load(view, url, 0, 0, loadingRes, errorRes, null);
    }

    private void load(final ImageView view, final String url, final int w, final int h,
                      int loadingRes, final int errorRes, final BitmapCallBack cb) {
        synchronized (PENDING) {
            PENDING.put(view, url);
        }
        Bitmap cached = getMemoryCache(url);
        if (cached != null) {
            show(view, url, cached, null, errorRes, cb);
            return;
        }
        if (loadingRes != 0) view.setImageResource(loadingRes);
        final File cacheFile = url == null ? null : cacheFile(view, url);
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap b = null;
                Exception error = null;
                try {
                    if (url == null || url.length() == 0) throw new IOException("empty url");
                    String path = url;
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        if (!cacheFile.exists()) fetch(url, cacheFile);
                        path = cacheFile.getAbsolutePath();
                    }
                    b = decode(path, w, h);
                    if (b == null) throw new IOException("not an image: " + url);
                    MEMORY.put(url, b);
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = b;
                final Exception err = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        show(view, url, result, err, errorRes, cb);
                    }
                });
            }
        });
    }

    private static void show(ImageView view, String url, Bitmap b, Exception e, int errorRes,
                             BitmapCallBack cb) {
        synchronized (PENDING) {
            String wanted = PENDING.get(view);
            if (wanted == null ? url != null : !wanted.equals(url)) return;
            PENDING.remove(view);
        }
        if (b != null) {
            view.setImageBitmap(b);
            if (cb != null) cb.onSuccess(b);
        } else {
            if (errorRes != 0) view.setImageResource(errorRes);
            if (cb != null) cb.onFailure(e);
        }
    }

    private static File cacheFile(ImageView view, String url) {
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = new File(Environment.getExternalStorageDirectory(), HttpConfig.CACHEPATH);
        } else {
            dir = new File(view.getContext().getCacheDir(), "kjbitmap");
        }
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    private static void fetch(String url, File target) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(HttpConfig.TIMEOUT);
        conn.setReadTimeout(HttpConfig.TIMEOUT);
        if (conn.getResponseCode() / 100 != 2) {
            throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
        }
        target.getParentFile().mkdirs();
        File tmp = new File(target.getPath() + ".tmp");
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(tmp);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        } finally {
            out.close();
            in.close();
            conn.disconnect();
        }
        if (!tmp.renameTo(target)) throw new IOException("cannot write " + target);
    }

    private static Bitmap decode(String path, int w, int h) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        if (w > 0 && h > 0) {
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            int sample = 1;
            while (o.outWidth / (sample * 2) >= w && o.outHeight / (sample * 2) >= h) sample *= 2;
            o.inSampleSize = sample;
            o.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeFile(path, o);
    }
}
