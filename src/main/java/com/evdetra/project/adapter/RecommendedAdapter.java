/*
 * Feeds rows of app tiles from a list of app records, keeping at most SIZE records per page for
 * the pages requested so far. The constructor copies that prefix once. Each row shows the app's
 * name and an icon fetched from the download service address joined with the app's icon path.
 */
package com.evdetra.project.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.core.bitmap.ImageDrawableUtil;
import com.evdetra.project.Constants;
import com.evdetra.project.engine.model.AppInfoVO;

import java.util.ArrayList;
import java.util.List;

public class RecommendedAdapter extends BaseAdapter {

    private List<AppInfoVO> lstDate;

    /**
     * 一页上的数据量
     */
    public static int SIZE = 4;
    private Context context;
    private TextView appName;
    private ImageView appImg;
    private View conView;
    private ImageView deleteAppImg;
    private ImageView updateAppImg;
    private String TOLL_TYPE;


    public RecommendedAdapter(Context mContext, List<AppInfoVO> list,
                              int pageNum, String TOLL_TYPE) {
        this.context = mContext;
        this.TOLL_TYPE = TOLL_TYPE;
        lstDate = new ArrayList<AppInfoVO>();
        int calRow;
        // Keeps the first SIZE*pageNum records, or all of them when there are fewer. With SIZE 4
        // and pageNum 2, a list of 10 gives 8 rows and a list of 5 gives 5.
        if (list.size() >= SIZE * pageNum) {
            calRow = pageNum * SIZE;
        } else {
            calRow = list.size();
        }
        for (int i = 0; i < calRow; i++) {
            lstDate.add(list.get(i));
        }
    }

    @Override
    public int getCount() {
        return lstDate.size();
    }

    @Override
    public Object getItem(int position) {
        return lstDate.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppInfoVO app = lstDate.get(position);
        // Each call inflates a new view, and the tag holds the app's id rather than a holder, so
        // views are not recycled here.
        convertView = LayoutInflater.from(context).inflate(R.layout.app_item,
                null);
        convertView.setTag(app.getAppId());
        // These fields are overwritten on every call, so they point at the row built most
        // recently.
        conView = convertView;
        appName = (TextView) convertView.findViewById(R.id.app_name);
        appImg = (ImageView) convertView.findViewById(R.id.app_image);
        deleteAppImg = (ImageView) convertView
                .findViewById(R.id.delete_app_img);
        updateAppImg = (ImageView) convertView
                .findViewById(R.id.update_app_img);

        appName.setText(app.getName());
        Drawable icon = ImageDrawableUtil.getDrawable(Constants.SERIVCE_DOWNLOAD
                + app.getInstallIconUrl());
        appImg.setImageDrawable(icon);

        return convertView;
    }
}
