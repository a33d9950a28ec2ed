/*
 * Opens a message attachment from its address, keeping one downloaded copy per file name in an
 * "attachment" folder of the app cache. lookFile resolves the address and reuses a non-empty
 * existing file. Otherwise it downloads through FileDownLoad and opens the file in the success
 * callback; a failure shows a toast. The cache key is only the file name, so two addresses that
 * yield the same name share one file.
 */
package com.evdetra.project.util;

import android.content.Context;
import android.widget.Toast;

import com.evdetra.project.Constants;
import com.zenronix.easeim.util.FileUtil;

import java.io.File;
import java.net.URLDecoder;

/**
 * 消息附件：下载到缓存目录后用能打开该类型的应用查看（ACTION_VIEW）。
 */
public class DownFileHelper {

    private final Context mContext;
    private final String mUrl;

    public DownFileHelper(Context context, String url) {
        // Keeps the application context because the download callbacks can arrive after the
        // calling screen has closed.
        mContext = context.getApplicationContext();
        mUrl = url;
    }

    /** 已下载过的直接打开，否则先下载 */
    public void lookFile(String url) {
        // A blank argument falls back to the address given to the constructor.
        if (url == null || url.trim().length() == 0) {
            url = mUrl;
        }
        if (url == null || url.trim().length() == 0) {
            Toast.makeText(mContext, "附件地址为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Relative paths get the SERIVCE_DOWNLOAD prefix; for example, "doc/a.pdf" becomes
        // SERIVCE_DOWNLOAD + "doc/a.pdf".
        String fullUrl = url.startsWith("http://") || url.startsWith("https://")
                ? url : Constants.SERIVCE_DOWNLOAD + url;
        final File file = new File(getDir(), fileName(fullUrl));
        // A zero-length file is treated as missing and downloaded again.
        if (file.isFile() && file.length() > 0) {
            FileUtil.openFile(mContext, file.getPath());
            return;
        }
        Toast.makeText(mContext, "正在下载附件...", Toast.LENGTH_SHORT).show();
        FileDownLoad.getFile(fullUrl, file, new FileDownLoad.FileCallBack() {
            @Override
            public void onSuccess(String path) {
                // Opens the captured file rather than the reported path; both name the same file.
                FileUtil.openFile(mContext, file.getPath());
            }

            @Override
            public void onProgress(int count, int current) {
            }

            @Override
            public void onFailure(String strMsg) {
                Toast.makeText(mContext, "附件下载失败：" + strMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private File getDir() {
        File base = mContext.getExternalCacheDir();
        // The external cache is null when shared storage is unavailable, so the internal cache is
        // used instead.
        if (base == null) {
            base = mContext.getCacheDir();
        }
        return new File(base, "attachment");
    }

    /** 取地址中的文件名；带查询串时用 fileName 参数或其哈希 */
    private static String fileName(String url) {
        String name = null;
        int q = url.indexOf('?');
        if (q >= 0) {
            // When several fileName= pairs are present, the last one wins.
            for (String pair : url.substring(q + 1).split("&")) {
                if (pair.startsWith("fileName=")) {
                    name = pair.substring("fileName=".length());
                }
            }
        }
        if (name == null) {
            String path = q >= 0 ? url.substring(0, q) : url;
            // Takes the text after the last slash; for example, ".../files/report.pdf" gives
            // "report.pdf", and a trailing slash gives "", which is handled below.
            name = path.substring(path.lastIndexOf('/') + 1);
        }
        try {
            // Decoded twice, so a doubly encoded "a%2520b" becomes "a%20b" and then "a b". A
            // malformed escape throws, and the raw name is kept.
            name = URLDecoder.decode(URLDecoder.decode(name, "UTF-8"), "UTF-8");
        } catch (Exception e) {
            D.d("DownFileHelper", "keep raw name " + name);
        }
        // Replaces characters that file systems commonly reject; for example, "a:b?.txt" becomes
        // "a_b_.txt".
        name = name.replaceAll("[\\\\/:*?\"<>|]", "_");
        // An empty name falls back to the address's hashCode, which can begin with a minus sign.
        return name.length() == 0 ? String.valueOf(url.hashCode()) : name;
    }
}
