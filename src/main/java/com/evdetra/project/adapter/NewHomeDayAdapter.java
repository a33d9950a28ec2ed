/*
 * Shows each map in a list as one two-line text cell: the map's "item_value" on top in large black
 * type and its "item_name" below in smaller gray type. The list passed in is held by reference,
 * and rows reuse inflated views through a holder kept in each view's tag.
 */
package com.evdetra.project.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinatelecom.xinjiang.portal.R;
import com.evdetra.project.DensityUtil;

import java.util.List;
import java.util.Map;

public class NewHomeDayAdapter extends BaseAdapter {
    private Context context;

    private LayoutInflater mInflater;

    private List<Map<String, String>> data;

    public NewHomeDayAdapter(Context context, List<Map<String, String>> data) {
        super();
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.data = data;
    }

    /**
     * Replaces the backing list by reference and tells attached views to redraw from it.
     */
    public void refresh(List<Map<String, String>> datas) {
        this.data = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, String> bean = this.data.get(position);
        ViewHolder holder;
        // A fresh view is inflated only when there is none to recycle; the holder stored as its
        // tag saves the findViewById lookup when a view is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.new_home_list_item, null);
            holder = new ViewHolder();
            holder.zhibiaotxt = ((TextView) convertView.findViewById(R.id.zhibiao_txt));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String item_name = bean.get("item_name");
        String item_value = bean.get("item_value");
        // The newline splits value from name. For example, value "12" and name "Sales" give
        // "12\nSales": the value spans 0..2, the newline sits at 2 and the name spans 3..8, hence
        // the +1 in the spans below.
        String showStr = item_value + "\n" + item_name;

        SpannableString WordtoSpan = new SpannableString(showStr);
        WordtoSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
                item_value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Sizes are given in dp and turned into pixels for the device: 30 dp for the value and 16
        // dp for the name.
        WordtoSpan.setSpan(
                new AbsoluteSizeSpan(DensityUtil.dip2px(context, 30)), 0,
                item_value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        WordtoSpan.setSpan(new ForegroundColorSpan(Color.GRAY), item_value
                .length() + 1, showStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        WordtoSpan.setSpan(
                new AbsoluteSizeSpan(DensityUtil.dip2px(context, 16)),
                item_value.length() + 1, showStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.zhibiaotxt.setText(WordtoSpan);

        return convertView;
    }

    private class ViewHolder {
        public TextView zhibiaotxt;
    }
}
