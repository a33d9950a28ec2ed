/*
 * Binds a list of AppInfoVO rows into a LoadMoreListView and picks, for each row, whether to show
 * an open, update or download button from the AMS install and update state, or a progress label
 * when DownMontorUtils.downMintor holds an entry for the row's app id. A download click sets the
 * shared downloadHolder, posts what=1 to the handler so that row switches to progress, and then
 * starts a DownLoadApp. On success, downloadSuccess marks the model installed, records a
 * statistic, raises the Constants refresh flags and posts what=2 so every row is rebound. An
 * update click downloads the update package and then reruns the app list check on a background
 * task. Touch scrolling and flinging lock the image loader, and the idle state unlocks it for the
 * visible range.
 */
package com.evdetra.project.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.adapter.MyBaseAdapter;
import com.zenronix.core.FinalBitmap;
import com.zenronix.core.FinalLogger;
import com.zenronix.core.common.NetWorkUtil;
import com.zenronix.core.common.SyncImageLoader;
import com.zenronix.customview.LoadMoreListView;
import com.evdetra.project.Constants;
import com.evdetra.project.TrayApplication;
import com.evdetra.project.engine.AMS;
import com.evdetra.project.engine.DownLoadApp;
import com.evdetra.project.engine.DownMontorUtils;
import com.evdetra.project.engine.model.AppInfoVO;
import com.evdetra.project.engine.service.AppService;

import java.io.File;
import java.util.ArrayList;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class AppCenterAdapter extends MyBaseAdapter {

	private static final String TAG = "AppCenterAdapter";
	
	private LayoutInflater inflater = null;
	// Holder of the row whose download button was clicked last; the handler reads it for what=1,
	// so it must be assigned before that message is posted.
	private ViewHolder downloadHolder = null;
	
	SyncImageLoader syncImageLoader;
	FinalBitmap finalBitmap = null; //图标获取插件
	
	// Its scroll listener is replaced in the constructor, and its visible positions bound the
	// range that loadImage hands to the image loader.
	private LoadMoreListView mListView;

	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
	}
	
      	
    // The context must be an Activity, because getView casts it to inflate rows.
    public AppCenterAdapter(Context context,LoadMoreListView loadMoreListView) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		mListView = loadMoreListView;
		
		syncImageLoader = new SyncImageLoader();
		mListView.setOnScrollListener(onScrollListener);
		
		finalBitmap = FinalBitmap.create(context);
	}

	
	public void clear() {
		if (alObjects != null) {
			alObjects.clear();
			notifyDataSetChanged();
		}
	}
	
	// Stores the caller's list itself rather than a copy, so later changes the caller makes to it
	// show up at the next redraw.
	public void upadateList(ArrayList<Object> list){
		alObjects = list;
		notifyDataSetChanged();
	}

	// Needs alObjects to be non-null; unlike clear(), this does not check.
	public int getCount() {
		return alObjects.size();
	}


	public Object getItem(int position) {
		return alObjects.get(position);
	}


	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever items are inserted or removed above
		// a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.app_item_layout, null);
			viewHolder.appIcon =(ImageView) convertView.findViewById(R.id.app_icon);
			viewHolder.downLoadImg =(ImageView) convertView.findViewById(R.id.down_load);
			viewHolder.appName=(TextView) convertView.findViewById(R.id.app_name);
			viewHolder.appSort =(TextView) convertView.findViewById(R.id.app_sort);
			viewHolder.opnAppBtn =(ImageView) convertView.findViewById(R.id.start_app);
			viewHolder.updateAppBtn = (ImageView)convertView.findViewById(R.id.update_app);
			viewHolder.loadProgress = (TextView)convertView.findViewById(R.id.loadProgress);
			
			convertView.setTag(viewHolder);
		} else {
			// A recycled row brings its holder back from the tag set when it was first inflated.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.loadProgress = (TextView)convertView.findViewById(R.id.loadProgress);
		
        final ViewHolder holder = viewHolder;
		final AppInfoVO infoVO = (AppInfoVO) getItem(position);
		final String appid = infoVO.getAppId();
		
		// The tag records which app this row currently shows: the downMintor lookup below uses it
		// as the key, and the update callback compares it to tell whether the row was reused
		// meanwhile.
		viewHolder.loadProgress.setTag(appid);
		
		viewHolder.appName.setText(infoVO.getName());
		
		String content = infoVO.getContent();
		// Content that is the literal text "null", not a null reference, is replaced by
		// placeholder text.
		viewHolder.appSort.setText("null".equals(content) ? "暂无简介" : content);
		
		// The branches are checked in order, so hidden beats everything else; for an installed app
		// with an update pending, the second test fails and the third shows only the update
		// button.
		if (AMS.getInstance().checkHideAppId(infoVO.getAppId())) {
			//如果在隐藏列表中。所有按钮都隐藏
			viewHolder.opnAppBtn.setVisibility(View.GONE);
			viewHolder.updateAppBtn.setVisibility(View.GONE);
			viewHolder.downLoadImg.setVisibility(View.GONE);
		} else if (AMS.getInstance().isInstall(infoVO.getAppId())&&!AMS.getInstance().checkAppIsUpdate(infoVO.getAppId())) {
			//判断是否已经安装，并且非更新状态。打开按钮出现
			viewHolder.opnAppBtn.setVisibility(View.VISIBLE);
			viewHolder.updateAppBtn.setVisibility(View.GONE);
			viewHolder.downLoadImg.setVisibility(View.GONE);
		} else if (AMS.getInstance().isInstall(infoVO.getAppId())&&AMS.getInstance().checkAppIsUpdate(infoVO.getAppId())) {
			viewHolder.opnAppBtn.setVisibility(View.GONE);
			viewHolder.updateAppBtn.setVisibility(View.VISIBLE);
			viewHolder.downLoadImg.setVisibility(View.GONE);
		}else {
			//没有安装显示下载按钮
			viewHolder.opnAppBtn.setVisibility(View.GONE);
			viewHolder.updateAppBtn.setVisibility(View.GONE);
			viewHolder.downLoadImg.setVisibility(View.VISIBLE);				
		}
		
		// A running download overrides the button chosen above, so whichever recycled row now
		// shows this app gets the progress text copied from the holder registered for the app id.
		if(DownMontorUtils.downMintor.containsKey(viewHolder.loadProgress.getTag())){
			//如果存在该key,进行进度更新
			FinalLogger.e("存在该节点", viewHolder.loadProgress.getTag().toString() );
			
			
			ViewHolder vh = DownMontorUtils.downMintor.get(viewHolder.loadProgress.getTag());
			
			viewHolder.loadProgress.setText(vh.loadProgress.getText());
			viewHolder.loadProgress.setVisibility(View.VISIBLE);
			viewHolder.downLoadImg.setVisibility(View.GONE);
			
			viewHolder.updateAppBtn.setVisibility(View.GONE);
			viewHolder.opnAppBtn.setVisibility(View.GONE);
			
		}else{
			// Hiding the label here keeps a recycled row from showing another app's progress.
			viewHolder.loadProgress.setVisibility(View.GONE);
		}

		
		// 加载图标
		finalBitmap.configLoadfailImage(R.drawable.app_icon_d);
		// The icon URL is the service base followed by the item's relative icon path; a failed
		// load falls back to the image configured just above.
		finalBitmap.display(viewHolder.appIcon, Constants.SERIVCE_DOWNLOAD+infoVO.getListIconUrl());
		
		viewHolder.downLoadImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg) {
				//判断应用大小是否大于10M
				int fileSize = Integer.parseInt(infoVO.getSize())/1024/1024;
				
				// This relies on the button being a direct child of the inflated row view, whose
				// tag holds the ViewHolder.
				final View rowView = (View) arg.getParent();
				final ViewHolder rowHolder = (ViewHolder) rowView.getTag(); 
				
				// A confirmation dialog is shown only when the package is over 10 MB and the
				// network is not wifi; choosing "否" does nothing.
				if(fileSize>10&&!NetWorkUtil.isWifi(mContext)){
					
					new AlertDialog.Builder(mContext)
					.setTitle("提示")
					.setMessage("当前网络非wifi网络，是否下载?")
					.setCancelable(false)
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface arg0,
										int arg1) {
								}
							})
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface arg0,
										int arg1) {
									// downloadHolder must be set before the message is posted,
									// because the handler reads it when the message arrives and
									// downloadHolder is shared by every row.
									downloadHolder = holder;
									Message message = new Message();
									message.what = 1;
									handler.sendMessage(message);
									DownLoadApp downloadapp = new DownLoadApp(
											AppCenterAdapter.this.mContext,rowHolder,AppCenterAdapter.this);
									downloadapp.downLoadFile(
											Constants.SERIVCE_DOWNLOAD+infoVO.getPkgUrl(),
											new DownLoadApp.DownCallBack() {
												@Override
												public void onSuccess(
														File file) {
													downloadSuccess(infoVO,appid);
												}

												@Override
												public void onFailure(
														Throwable t,
														String strMsg) {
												}
											});
								}
							}).show();
				
				}else {
					// Same order as the dialog branch: set downloadHolder, post what=1 to show
					// progress, then start the download.
					downloadHolder = holder;
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
					DownLoadApp downloadapp = new DownLoadApp(AppCenterAdapter.this.mContext, rowHolder,AppCenterAdapter.this);
					downloadapp.downLoadFile(Constants.SERIVCE_DOWNLOAD+infoVO.getPkgUrl(),
							new DownLoadApp.DownCallBack() {
								@Override
								public void onSuccess(File file) {
									downloadSuccess(infoVO,appid);
								}

								@Override
								public void onFailure(Throwable t,
										String strMsg) {
									Log.e("下载错误信息", strMsg);
								}
							});
				}
			}
		});
		
		viewHolder.updateAppBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// This runs on the UI thread from the click, so the row switches to progress
				// directly without going through the handler.
				holder.updateAppBtn.setVisibility(View.GONE);
				holder.loadProgress.setVisibility(View.VISIBLE);
				// Unlike the download path, this passes only the progress label and a mode string
				// rather than the row holder and the adapter.
				DownLoadApp downloadapp = new DownLoadApp(AppCenterAdapter.this.mContext, holder.loadProgress,"upload");
				downloadapp.downLoadFile(Constants.SERIVCE_DOWNLOAD+infoVO.getUpPkgUrl(),
						new DownLoadApp.DownCallBack() {
							@Override
							public void onSuccess(File file) {
								// 完成后设置图标可用
								// Only while the row still shows this app: one reused meanwhile stays.
								if (appid.equals(holder.loadProgress.getTag())) {
									holder.loadProgress.setVisibility(View.GONE);
									holder.opnAppBtn.setVisibility(View.VISIBLE);
								}
								
								//清除更新标识
								infoVO.setIsUpdate(false);
								// 重新绑定appList标识
								Constants.REFRESH_MAIN_ACTIVITY = true;
								Constants.REFRESH_MARKED = "yes";
								
								//更新数统计
								TrayApplication.statSortMap(infoVO.getSortId(),infoVO.getAppId(), TrayApplication.StatSortType.UPDATE);
								
								//检查更新
								CheckAppUpdate update = new CheckAppUpdate();
								// Starts the check with no arguments and ignores its result.
								update.execute();
							}

							@Override
							public void onFailure(Throwable t, String strMsg) {
							}
						});

			}
		});
		
		viewHolder.opnAppBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// AMS is initialised with the context on each click, before the app is started.
				AMS ams = AMS.getInstance();
				ams.init(mContext);
				ams.startApp(infoVO.getAppId(), null);
			}
		});
		
		return convertView;
	}


	public static class ViewHolder {
		public TextView appName;
		public ImageView appIcon;
		public TextView appSort;
		public ImageView downLoadImg;
		public ImageView opnAppBtn;
		public ImageView updateAppBtn;
		public TextView loadProgress;
	}
	
	class HolderTxt{
		private TextView loadProgress;
	}
	
	
	// Runs on the thread that created the adapter. what=1 switches the last clicked
	// downloadHolder to progress; what=2, a finished download, redraws the rows, each from its
	// own app's state.
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Both click paths assign downloadHolder before they post what=1, so it is
				// non-null here.
				downloadHolder.downLoadImg.setVisibility(View.GONE);
				downloadHolder.loadProgress.setVisibility(View.VISIBLE);
			}

			if (msg.what == 2) {
				notifyDataSetChanged();
			}
			super.handleMessage(msg);
		}
	};
	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
		@Override
		public void onImageLoad(Integer t, Drawable drawable) {
			// The index is taken among the list's currently attached child views, not as an
			// adapter position.
			View view = mListView.getChildAt(t);
			if (view != null) {
				ImageView iv = (ImageView) view.findViewById(R.id.app_icon);
				if (iv != null) {
					iv.setImageDrawable(drawable);
				}

			}
		}

		@Override
		public void onError(Integer t) {
			View view = mListView.getChildAt(t);
			if (view != null) {
				ImageView iv = (ImageView) view.findViewById(R.id.app_icon);
				if (iv != null) {
					iv
							.setImageResource(R.drawable.app_icon_d);
				}

			}
		}
	};

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Touch scrolling and flinging pause icon loading; reaching idle resumes it for just
			// the visible rows.
			switch (scrollState) {
			case SCROLL_STATE_IDLE:
				FinalLogger.d("AppCenterAdapter", "SCROLL_STATE_IDLE");
				loadImage();
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				syncImageLoader.lock();
				break;
			case SCROLL_STATE_FLING:
				FinalLogger.d("AppCenterAdapter", "SCROLL_STATE_FLING");
				syncImageLoader.lock();
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	public void loadImage() {
		int start = mListView.getFirstVisiblePosition();
		int end = mListView.getLastVisiblePosition();
		// Clamps the range to the last item: with 5 items and a last visible position of 6, end
		// becomes 4. An empty list gives -1.
		if (end >= getCount()) {
			end = getCount() - 1;
		}
		syncImageLoader.setLoadLimit(start, end);
		syncImageLoader.unlock();
	}

	//下载成功后，改变应用界面事件
	private void downloadSuccess(AppInfoVO infoVO ,String appid) {
		Message message = new Message();
		message.what = 2;

		infoVO.setIsInstall(true);

		// 安装成功后统计
		TrayApplication.statSortMap(infoVO.getSortId(),infoVO.getAppId(), TrayApplication.StatSortType.DOWN);

		handler.sendMessage(message);
		// 重新绑定appList标识
		Constants.REFRESH_MAIN_ACTIVITY = true;
		Constants.REFRESH_MARKED = "yes";
	}
	
	
	// Calls getAppListCheck("init") off the UI thread, printing and swallowing any exception, and
	// returns null with no post-execute step.
	class CheckAppUpdate extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {
			AppService service = new AppService(mContext);
			try {
				service.getAppListCheck("init");
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
		
	}
}
