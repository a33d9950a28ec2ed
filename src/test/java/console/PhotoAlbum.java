// Stands in for the system's media store (android.provider.MediaStore, authority "media"), which
// Robolectric does not have. Driver registers it for each run.
package console;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's pictures as the media store lists them: every image file in the DCIM and Pictures
 * folders (Driver.photo() puts one there), one album (bucket) a folder, newest first. Read-only;
 * no thumbnails are made, so that table is empty.
 */
public class PhotoAlbum extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] cols = projection != null ? projection : new String[] {MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        MatrixCursor c = new MatrixCursor(cols);
        if (!uri.getPath().contains("/images/media")) {
            return c;
        }
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (int i = 0; i < files.size(); i++) {
            File f = files.get(i);
            Object[] row = new Object[cols.length];
            for (int k = 0; k < cols.length; k++) {
                switch (cols[k]) {
                    case MediaStore.Images.Media._ID: row[k] = i + 1; break;
                    case MediaStore.Images.Media.DATA: row[k] = f.getPath(); break;
                    case MediaStore.Images.Media.BUCKET_ID: row[k] = f.getParent().hashCode(); break;
                    case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[k] = f.getParentFile().getName(); break;
                    case MediaStore.Images.Media.DISPLAY_NAME: row[k] = f.getName(); break;
                    case MediaStore.Images.Media.DATE_MODIFIED: row[k] = f.lastModified() / 1000; break;
                    default: row[k] = null;
                }
            }
            c.addRow(row);
        }
        return c;
    }

    private static void collect(File dir, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            String n = f.getName().toLowerCase();
            if (f.isDirectory()) {
                collect(f, out);
            } else if (n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg")) {
                out.add(f);
            }
        }
    }

    /** A scan of a file (ARG, its path; an intent asks for one for a camera's output): the store
     *  lists its files where they are, so it answers with the file's own Uri. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if ("scan_file".equals(method)) {
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        }
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPath().contains("/images/") ? "image/*" : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only media store");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only media store");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only media store");
    }
}
