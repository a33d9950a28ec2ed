/*
 * Binds SortModel categories to list rows, showing each category's name, its app and installed
 * counts, an update-count badge taken from AMS by category id, and an icon decoded from a base64
 * string held in the model. updateView refills the existing backing list in place, and getView
 * reuses row holders through view tags.
 */
package com.evdetra.project.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.adapter.MyBaseAdapter;
import com.zenronix.core.FinalBitmap;
import com.zenronix.core.common.SyncImageLoader;
import com.zenronix.customview.LoadMoreListView;
import com.evdetra.project.engine.AMS;
import com.evdetra.project.engine.model.SortModel;

import java.util.List;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class AppCenterSortAdapter extends MyBaseAdapter {

	private static final String TAG = "AppCenterSortAdapter";

	SyncImageLoader syncImageLoader;
	FinalBitmap finalBitmap = null; //图标获取插件
	

	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
	}
	
      	
    // The context must be an Activity, because getView casts it to inflate rows.
    public AppCenterSortAdapter(Context context,LoadMoreListView loadMoreListView) {
		mContext = context;
		
		syncImageLoader = new SyncImageLoader();
		
		finalBitmap = FinalBitmap.create(context);
	}

	
	// Copies the items into the existing alObjects instead of keeping the caller's list, so it
	// needs alObjects to be non-null already.
	public void updateView( List<Object> list){
		
		alObjects.clear();
		alObjects.addAll(list);
		notifyDataSetChanged();
	}
	
	public void clear() {
		if (alObjects != null) {
			alObjects.clear();
			notifyDataSetChanged();
		}
	}
	

	public int getCount() {
		return alObjects.size();
	}


	public Object getItem(int position) {
		return alObjects.get(position);
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.app_item_sort_layout, null);
			viewHolder.appIcon =(ImageView) convertView.findViewById(R.id.app_sort_icon);
			viewHolder.downLoadImg =(ImageView) convertView.findViewById(R.id.down_load);
			viewHolder.appName=(TextView) convertView.findViewById(R.id.app_sort_name);
			viewHolder.appSort =(TextView) convertView.findViewById(R.id.app_sort);
			viewHolder.red_point = (TextView) convertView.findViewById(R.id.red_point);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
        final SortModel infoVO = (SortModel) getItem(position);

		//设置应用更新标识
        int updateQuantum = 	AMS.getInstance().getAppUpdate(String.valueOf(infoVO.getSortId()));
        if(updateQuantum>0){
        	viewHolder.red_point.setVisibility(View.VISIBLE);
        	viewHolder.red_point.setText(""+updateQuantum);
        }else{
        	viewHolder.red_point.setVisibility(View.GONE);
        }
        
		viewHolder.appName.setText(infoVO.getSortName());
		
		// A category with 12 apps, 3 of them installed, fills the text with the numbers 12 and 3.
		viewHolder.appSort.setText("共"+infoVO.getAppQuantum()+"个应用,已安装"+infoVO.getInstallQuantum());
		
		if(infoVO.getIcoBase64()!=null){
			try {
				
				// Malformed base64 throws and is caught below; bytes that do not decode to an
				// image make decodeByteArray return null, which clears the icon.
				byte[] bytes = Base64.decode(infoVO.getIcoBase64(), Base64.DEFAULT);

				Bitmap btm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

				viewHolder.appIcon.setImageBitmap(btm);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return convertView;
	}


	public static class ViewHolder {
		public TextView appName;
		public ImageView appIcon;
		public TextView appSort;
		public ImageView downLoadImg;
		public TextView red_point;
		
	}
	
}
