/*
 * Lists apps with a radio button so the user can choose at most one app to start automatically,
 * with -1 meaning none. Tapping a button changes the local selection and sends it to the server
 * through setAutoStart. On success, the choice is written into AMS's auto-app list and into the
 * cached login response, so both match the server. The Activity must stay alive while the request
 * runs, because the callbacks touch its dialog and toasts.
 */
package com.evdetra.project.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.core.FinalBitmap;
import com.zenronix.customview.loading.CustomLoading;
import com.evdetra.project.Constants;
import com.evdetra.project.MyApplication;
import com.evdetra.project.TrayApplication;
import com.evdetra.project.engine.AMS;
import com.evdetra.project.engine.model.AppInfoVO;
import com.evdetra.project.helper.HandlerDataHelper;
import com.evdetra.project.resp.BaseResp;
import com.evdetra.project.resp.LoginResp;
import com.evdetra.project.util.DeviceUtil;

import java.io.File;
import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

public class LaunchSettingAdapter extends BaseAdapter {
	private static final String TAG = LaunchSettingAdapter.class.getSimpleName();
	/**
	 * Index into mData of the chosen app, or -1 for none. It drives the checked state of every
	 * radio button in getView.
	 */
	private int mClickPosition = -1;
	private Activity mActivity;
	private LayoutInflater mInflater;
	private List<AppInfoVO> mData;
	private KJHttp mKJHttp;
	private CustomLoading mCustomLoading;

	FinalBitmap finalBitmap = null;

	public LaunchSettingAdapter(Activity activity, List<AppInfoVO> data, int positon) {
		this.mActivity = activity;
		this.mData = data;
		mInflater = LayoutInflater.from(activity);
		this.mClickPosition = positon;

		finalBitmap = FinalBitmap.create(activity);

		mKJHttp = new KJHttp();
		mCustomLoading = new CustomLoading(mActivity);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public AppInfoVO getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_launch_setting, null);
			holder.app_icon = (ImageView) convertView
					.findViewById(R.id.app_icon);
			holder.app_name = (TextView) convertView
					.findViewById(R.id.app_name);
			holder.rb_select = (RadioButton) convertView
					.findViewById(R.id.rb_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AppInfoVO app = mData.get(position);

		finalBitmap.configLoadfailImage(R.drawable.app_icon_d);

		String imagPath = app.getInstallIcon();
		// The install icon path must be non-null. Without that file the default icon shows.
		File mFile = new File(imagPath);
		if(mFile.exists()){
			// Decodes the whole file on the UI thread on every bind, including for recycled cells.
			Bitmap bitmap1 = BitmapFactory.decodeFile(imagPath);
			holder.app_icon.setImageBitmap(bitmap1);
		} else {
			holder.app_icon.setImageResource(R.drawable.app_icon_d);
		}

		Log.i(TAG, "图片url:" + Constants.SERIVCE_DOWNLOAD + app.getImgUrl());
		holder.app_name.setText(app.getName());
		// Set explicitly both ways so that a recycled cell does not keep the previous row's check.
		if (mClickPosition == position) {
			holder.rb_select.setChecked(true);
		} else {
			holder.rb_select.setChecked(false);
		}
		// The listener reads the row index from the tag, because the same button serves different
		// rows as cells are recycled.
		holder.rb_select.setTag(position);
		holder.rb_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v instanceof RadioButton) {
					RadioButton radioButton = (RadioButton) v;
					int selectPosition = (Integer) v.getTag();
					// A RadioButton that is already checked stays checked when tapped. Tapping the
					// current choice therefore clears it, and tapping any other row selects that
					// row.
					if (radioButton.isChecked()
							&& mClickPosition == selectPosition) {
						setAutoStart(-1);
						// The local choice moves before the server answers; onFailure only closes
						// the dialog and shows a message.
						mClickPosition = -1;
					} else {
						mClickPosition = selectPosition;
						setAutoStart(mClickPosition);
					}
					notifyDataSetChanged();
				}
			}
		});

		return convertView;
	}

	public int getClickPosition() {
		return mClickPosition;
	}

	public void setClickPosition(int clickPosition) {
		this.mClickPosition = clickPosition;
	}

	/**
	 * Sends the auto-start app selection to the server; -1 clears it.
	 */
	private void setAutoStart(final int pos) {
		// Common device parameters plus service_code PORTAL_APP_AUTO; app_id "-1" asks the server
		// to clear the auto-start app.
		HttpParams params = new HttpParams();
		HandlerDataHelper.addCommonParams(params, DeviceUtil.getTabletDevice(mActivity), DeviceUtil.getOsVersion(),
				DeviceUtil.getDeviceId(mActivity));
		params.put("service_code", "PORTAL_APP_AUTO");
		if(pos == -1) {
			params.put("app_id", "-1");
		} else {
			params.put("app_id", getItem(pos).getAppId());
		}
		 // The dialog is closed in both callbacks, but only while the Activity is not finishing.
		 mCustomLoading.showDialog();
		 mKJHttp.post(Constants.SELF_LAUNCH_SETTING, params, new HttpCallBack() {

	            @Override
	            public void onSuccess(String t) {
	            	 if(!mActivity.isFinishing()) {
	            		 mCustomLoading.closeDialog();
	            		 BaseResp resp = BaseResp.fromJson(t, BaseResp.class);
         				 // isAuthInvalid logs the user out with the server message, isSuccess
         				 // applies the change locally, and anything else shows the server message.
         				 if(BaseResp.isAuthInvalid(resp)) {
    						 HandlerDataHelper.loginOut(mActivity, resp.getMsg());
    					 } else if(BaseResp.isSuccess(resp)) {
    						 BaseResp.makeText(mActivity, resp, "设置成功");

    						 // The AMS list is cleared and refilled, so it holds either the one
    						 // chosen id or nothing.
    						 List<String> autoApp = AMS.getInstance().getAutoApps();
    	                     autoApp.clear();
			                 
    	                     if(pos != -1) {
    	                    	 autoApp.add(getItem(pos).getAppId());
    	                     }
    	                     
    	                     // Mirrors the choice into the cached login response under
    	                     // HOME_ROLE_ID. Any exception here is printed and skipped, so the
    	                     // selection update below still runs.
    	                     try {
	    	                     List<LoginResp.Item> items = TrayApplication.mLoginResp.getData().getAuto_app_items();
	    	                     items.clear();
	    	                     
	    	                     if(pos != -1) {
		    	                     LoginResp.Item item = new LoginResp.Item();
		   		                  	 item.setApp_id(getItem(pos).getAppId());
		   		                  	 item.setRole_id(MyApplication.HOME_ROLE_ID);
		   		                  	 items.add(item);
	    	                     }
    	                     } catch (Exception e) {
    	                    	 e.printStackTrace();
    	                     }
    	                     
    	                     // getItem(pos) above reads mData as it is when the response arrives,
    	                     // not as it was when the request was sent.
    	                     mClickPosition = pos;
    	                     notifyDataSetChanged();
    					 } else {
    						 BaseResp.makeText(mActivity, resp);
    					 }
	            	 }
	            }

	            @Override
	            public void onFailure(int errorNo, String strMsg) {
	            	if(!mActivity.isFinishing()) {
		                mCustomLoading.closeDialog();
						BaseResp.makeText(mActivity, "设置失败");
	            	}
	            }
	        });
	}

	class ViewHolder {
		ImageView app_icon;
		TextView app_name;
		RadioButton rb_select;
	}
}
