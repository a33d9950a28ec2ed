package com.evdetra.project.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinatelecom.xinjiang.portal.R;
import com.evdetra.project.activity.WebViewCenter;
import com.evdetra.project.engine.model.AppInfoVO;
import com.zenronix.customview.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 网址列表：每行显示一个 AppInfoVO 的地址（pkgUrl）。
 */
public class WebViewUrlAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<Object> mList = new ArrayList<Object>();

    public WebViewUrlAdapter(WebViewCenter activity, LoadMoreListView listView) {
        mInflater = LayoutInflater.from(activity);
    }

    /**
     * @param refresh true 时替换原有数据，false 时追加
     */
    public void setList(List<Object> list, boolean refresh) {
        if (refresh) {
            mList.clear();
        }
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_web_url, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.tv_title);
        Object item = mList.get(position);
        title.setText(item instanceof AppInfoVO ? ((AppInfoVO) item).getPkgUrl() : String.valueOf(item));
        return convertView;
    }
}
