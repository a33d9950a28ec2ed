// Stand-in for KJFrame 2.x (org.kymjs.kjframe), written for this app: single-layout list adapter.
package org.kymjs.kjframe.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter over a caller-owned collection (changes show after notifyDataSetChanged). Every row
 * uses itemLayoutId and is filled by convert; isScrolling tells whether the list is flinging.
 */
public abstract class KJAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener {
    private final Collection<T> data;
    private final int itemLayoutId;
    private boolean isScrolling;

    public KJAdapter(AbsListView view, Collection<T> data, int itemLayoutId) {
        this.data = data == null ? new ArrayList<T>() : data;
        this.itemLayoutId = itemLayoutId;
        view.setOnScrollListener(this);
    }

    public abstract void convert(AdapterHolder helper, T item, boolean isScrolling);

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        if (data instanceof List) return ((List<T>) data).get(position);
        return new ArrayList<>(data).get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterHolder holder = convertView != null && convertView.getTag() instanceof AdapterHolder
                ? (AdapterHolder) convertView.getTag() : new AdapterHolder(parent, itemLayoutId);
        convert(holder, getItem(position), isScrolling);
        return holder.getConvertView();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        boolean was = isScrolling;
        // Only a fling counts as scrolling here, and the list is refreshed only when a fling ends;
        // KJFrame's KJAdapter counts every state but idle as scrolling and refreshes each time the
        // list goes idle.
        isScrolling = scrollState == SCROLL_STATE_FLING;
        if (was && !isScrolling) notifyDataSetChanged();
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
    }
}
