/*
 * Feeds a list with question categories stored as string maps, one row per map. Each row shows the
 * map's "ques_class_name" and a mark when its "ques_class_code" equals the stored type id. The
 * activity passes the list and current id to the constructor and calls update to replace both;
 * rows reuse their views through a holder kept in the view tag.
 */
package com.evdetra.project.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinatelecom.xinjiang.portal.R;
import com.evdetra.project.activity.AppFeedTypeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 问题分类列表；与当前分类代码（ques_class_code）相同的一行显示选中标记。
 */
public class AppFeedTypeAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    /**
     * Never null: a null list from the caller is swapped for an empty one, so getCount returns 0
     * and does not throw.
     */
    private List<Map<String, String>> mList;
    /**
     * Code of the selected category. When it is null, no row shows the mark.
     */
    private String mTypeId;

    public AppFeedTypeAdapter(AppFeedTypeActivity activity, List<Map<String, String>> list, String typeId) {
        mInflater = LayoutInflater.from(activity);
        mList = list == null ? new ArrayList<Map<String, String>>() : list;
        mTypeId = typeId;
    }

    /** 换数据并重画选中行 */
    public void update(List<Map<String, String>> list, String typeId) {
        mList = list == null ? new ArrayList<Map<String, String>>() : list;
        mTypeId = typeId;
        // Makes the list bind its visible rows again, so the mark moves to the row with the new
        // code.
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
        ViewHolder holder;
        // Only a new row is inflated and has its two children looked up. A recycled row takes its
        // holder from the tag and skips findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_feed_type, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.sign = (ImageView) convertView.findViewById(R.id.iv_sign);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> map = mList.get(position);
        holder.name.setText(map.get("ques_class_name"));
        // Calling equals on the stored id means a map with no "ques_class_code" gives false. For
        // example, id "A2" marks only the row whose code is "A2".
        boolean selected = mTypeId != null && mTypeId.equals(map.get("ques_class_code"));
        // INVISIBLE keeps the icon's space, so the names line up whether a row is marked or not.
        holder.sign.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        ImageView sign;
    }
}
