/*
 * Cuts a full app list into one page of a paged grid and binds name, icon and update or uninstall
 * badges for that page. The first constructor takes one page and can turn the page's final cell
 * into an add-app tile. The second constructor takes every item from the start through a page
 * count. SIZE is static, so a page size set by one instance is seen by all later instances.
 */
package com.evdetra.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.core.bitmap.ImageDrawableUtil;
import com.evdetra.project.engine.model.AppInfoVO;

import java.util.ArrayList;
import java.util.List;

public class MainAdapter extends BaseAdapter {
	/**
	 * Items per page, shared by all instances. The second constructor keeps the earlier value when
	 * it is passed 0.
	 */
	public static int SIZE;
	private Context context;
	private List<AppInfoVO> lstDate;
	Animation shake = null;
	Animation shake_out = null;

	private String TOLL_TYPE;
	private ImageView appImg;
	private ImageView xiezai_app_img;
	private ImageView deleteAppImg;
	private ImageView updateAppImg;
	private TextView appName;
	/**
	 * Set only by the first constructor. When true, the page's final cell is drawn as the add-app
	 * tile.
	 */
	private boolean isLast=false;

	public MainAdapter(Context mContext, List<AppInfoVO> list, int page,
			String type, float PageSIz) {
		this.context = mContext;
		this.TOLL_TYPE = type;

		// The fractional part of the float page size is dropped: 12.7 gives 12.
		SIZE = (int) PageSIz;
		this.shake = AnimationUtils.loadAnimation(context, R.anim.shake);
		this.shake_out = AnimationUtils.loadAnimation(context, R.anim.shake_out);

		this.lstDate = new ArrayList<AppInfoVO>();
		
		// The index of the last page: 25 items with SIZE 12 give 2, and 24 items give 1.
		int pos=(int) Math.ceil(list.size()/(float) SIZE)-1;
		
		// Also true when the list holds exactly one page of items, even when page is not that
		// page's index.
		if(pos==page||list.size()==SIZE){
			isLast=true;
		}
		// Copies the slice [page*SIZE, page*SIZE+SIZE), cut at the list end: 25 items, SIZE 12,
		// page 2 copies only item 24.
		int i =page*SIZE;
		int iEnd = i+SIZE;
		while (i < list.size()&&i<iEnd) {
			this.lstDate.add(list.get(i));
			i++;
		}
	}

	public MainAdapter(Context mContext, List<AppInfoVO> list, int page,
			String type, int size) {
		// This constructor loads no shake animations and leaves isLast false, so it never draws an
		// add-app tile.
		if (size != 0) {
			SIZE = size;
		}

		this.context = mContext;
		this.TOLL_TYPE = type;
		this.lstDate = new ArrayList<AppInfoVO>();
		int i = 0;
		// Copies all pages up to page from item 0: SIZE 12 and page 2 copy items 0 to 23. The list
		// must hold SIZE*page items, or get throws IndexOutOfBoundsException.
		while (i < SIZE * page) {
			this.lstDate.add(list.get(i));
			i++;
		}
	}

	@Override
	public int getCount() {
		return this.lstDate.size();
	}

	@Override
	public Object getItem(int position) {
		return this.lstDate.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AppInfoVO app = this.lstDate.get(position);
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.main_item, null);
			viewHolder.appName = (TextView) convertView
					.findViewById(R.id.app_name);
			viewHolder.appImg = (ImageView) convertView
					.findViewById(R.id.app_image);
			viewHolder.deleteAppImg = (ImageView) convertView
					.findViewById(R.id.delete_app_img);
			viewHolder.updateAppImg = (ImageView) convertView
					.findViewById(R.id.update_app_img);
			viewHolder.xiezai_app_img = (ImageView) convertView
					.findViewById(R.id.xiezai_app_img);

			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.appName.setText(app.getName()); // 应用名称
		// Only the "refresh" type shows the delete icon; other types never change its visibility
		// here.
		if (this.TOLL_TYPE.equals("refresh")) {
			viewHolder.deleteAppImg.setVisibility(View.VISIBLE);
		}

		try {

			// A recycled cell may still show an earlier app's badge.
			viewHolder.updateAppImg.setVisibility(View.GONE);
			viewHolder.xiezai_app_img.setVisibility(View.GONE);
			if (app.getIsUpdate()) {

				// App status "10I" shows the update badge; any other status on an updatable app
				// shows the uninstall badge.
				if (app.getApp_status().equals("10I")) {
					viewHolder.updateAppImg.setVisibility(View.VISIBLE);
				} else {
					viewHolder.xiezai_app_img.setVisibility(View.VISIBLE);
				}
			}

			// The last entry of the last page is drawn as the add-app tile with no name or badges,
			// instead of that app.
			if(isLast&&position+1==this.lstDate.size()){
				viewHolder.appImg.setImageResource(R.drawable.addapp);
				viewHolder.deleteAppImg.setVisibility(View.GONE);
				viewHolder.updateAppImg.setVisibility(View.GONE);
				viewHolder.xiezai_app_img.setVisibility(View.GONE);
				viewHolder.appName.setText("");
				
			}else{
					// Any exception while setting badges or the icon is caught and dropped, which
					// can leave the cell partly bound.
					viewHolder.appImg.setImageDrawable(ImageDrawableUtil.getLocacalDrawable(app.getInstallIcon()));


			}
		} catch (Exception e) {
		}
		return convertView;
	}


	class ViewHolder {
		ImageView appImg; // 应用图标
		ImageView updateAppImg; // 更新应用图标
		ImageView deleteAppImg; // 删除应用图标
		ImageView xiezai_app_img; // 卸载应用图标
		TextView appName; // 应用名称
	}

}
