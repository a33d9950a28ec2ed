/*
 * Shows one address per row from the base adapter's alObjects list. AppInfoVO items show their
 * pkgUrl and any other item shows its string form. clear empties that list and redraws.
 */
package com.evdetra.project.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chinatelecom.xinjiang.portal.R;
import com.evdetra.project.activity.WebViewCenter;
import com.evdetra.project.engine.model.AppInfoVO;
import com.zenronix.adapter.MyBaseAdapter;
import com.zenronix.customview.LoadMoreListView;

/**
 * 网址列表：每行显示一个 AppInfoVO 的地址（pkgUrl）。
 */
public class WebViewUrlAdapter extends MyBaseAdapter {

    private final LayoutInflater mInflater;

    public WebViewUrlAdapter(WebViewCenter activity, LoadMoreListView listView) {
        mInflater = LayoutInflater.from(activity);
    }

    public void clear() {
        // Works on the list held by the base adapter, so it removes every row that getCount
        // reports.
        alObjects.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return alObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return alObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No holder here: the title view is looked up again on every bind, whether the row is new
        // or recycled.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_web_url, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.tv_title);
        Object item = alObjects.get(position);
        // String.valueOf turns a null or foreign item into text ("null" for null) and does not
        // throw.
        title.setText(item instanceof AppInfoVO ? ((AppInfoVO) item).getPkgUrl() : String.valueOf(item));
        return convertView;
    }
}
