// Stand-in for KJFrame 2.x (org.kymjs.kjframe), written for this app: SD card and Uri helpers.
package org.kymjs.kjframe.utils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/** External storage state/path, and the file behind a content:// or file:// Uri. */
public class FileUtils {

    public static boolean checkSDcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The file a media Uri points at; null when the provider gives no path. */
    public static File uri2File(Activity activity, Uri uri) {
        if ("file".equals(uri.getScheme())) return new File(uri.getPath());
        Cursor c = activity.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (c == null) return null;
        try {
            return c.moveToFirst() && c.getString(0) != null ? new File(c.getString(0)) : null;
        } finally {
            c.close();
        }
    }
}
