// Stand-in for KJFrame 2.x (org.kymjs.kjframe), written for this app: view holder of KJAdapter.
package org.kymjs.kjframe.widget;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.kymjs.kjframe.KJBitmap;

/** One inflated row: finds its child views once and keeps them by id. */
public class AdapterHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    AdapterHolder(ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View v = views.get(viewId);
        if (v == null) {
            v = convertView.findViewById(viewId);
            views.put(viewId, v);
        }
        return (V) v;
    }

    public void setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
    }

    public void setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView iv = getView(viewId);
        iv.setImageBitmap(bitmap);
    }

    public void setImageByUrl(KJBitmap bitmap, int viewId, String url) {
        bitmap.display((ImageView) getView(viewId), url);
    }
}
