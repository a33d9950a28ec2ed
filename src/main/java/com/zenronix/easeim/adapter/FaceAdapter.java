/*
 * Shows face images in cells laid out by chat_item_face by loading each FaceIcon's path into the
 * cell's ImageView through one KJBitmap loader, which is created with the adapter and shared by
 * all cells.
 */
package com.zenronix.easeim.adapter;

import android.widget.AbsListView;
import android.widget.ImageView;

import com.zenronix.easeim.R;
import com.zenronix.easeim.entity.FaceIcon;

import java.util.Collection;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 表情Adapter
 * 
 */
public class FaceAdapter extends KJAdapter<FaceIcon> {
    private KJBitmap kjb;

    public FaceAdapter(AbsListView view, Collection<FaceIcon> mDatas) {
        super(view, mDatas, R.layout.chat_item_face);
        kjb = new KJBitmap();
    }

    @Override
    public void convert(AdapterHolder adapterHolder, FaceIcon faceIcon, boolean b) {
        ImageView iv = adapterHolder.getView(R.id.itemImage);
        kjb.display(iv, faceIcon.getPath());
    }
}
