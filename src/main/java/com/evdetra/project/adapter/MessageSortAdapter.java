/*
 * Shows message categories as rows, each with a name, an icon decoded from base64 text and a red
 * badge holding the category's message count. getMsgList fetches a category's messages on a pool
 * thread and packs a successful answer into a string for mHandler. mHandler finds the category by
 * id and stores the message array and count on it. It then mirrors the change into the sort list
 * screen's objList at the same index and refreshes the list. updateView refills the inherited
 * alObjects by copying.
 */
package com.evdetra.project.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.adapter.MyBaseAdapter;
import com.zenronix.core.FinalBitmap;
import com.zenronix.core.HttpService;
import com.zenronix.core.bitmap.ImageDrawableUtil;
import com.zenronix.core.common.SyncImageLoader;
import com.zenronix.customview.LoadMoreListView;
import com.evdetra.project.activity.MessageSortListActivity;
import com.evdetra.project.engine.common.ExecutorUtil;
import com.evdetra.project.engine.common.TrayUtils;
import com.evdetra.project.engine.model.MessageSortModel;
import com.evdetra.project.engine.model.ParamsMap;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表Item
 */
@SuppressLint({ "NewApi", "ResourceAsColor" })
public class MessageSortAdapter extends MyBaseAdapter {
	private static final String TAG = "MessageSortAdapter";
	FinalBitmap finalBitmap = null;

	public static boolean IS_LOAD_DATA = true;
	@Override
	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
	}

	public MessageSortAdapter(Context context, LoadMoreListView mlistview) {
		this.mContext = context;
		syncImageLoader = new SyncImageLoader();
        finalBitmap = FinalBitmap.create(context);
	}

	public void updateView(List<Object> mlist) {
		// Copies the given items, so the caller's list is not retained; a null list throws at
		// addAll.
		alObjects.clear();
		alObjects.addAll(mlist);
		notifyDataSetChanged();
	}

	public void clear() {
		if (alObjects != null) {
			alObjects.clear();
			notifyDataSetChanged();
		}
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

	public static class ViewHolder {
		public ImageView appIcon;
		public ImageView downLoadImg;
		public TextView appName;
		public TextView appSort;
		public TextView red_point;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			// The context must be an Activity for this cast; the row is inflated without a parent,
			// so the root's layout params from the XML are not applied.
			view = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.msg_sort_item_layout, null);
			viewHolder.appIcon = (ImageView) view.findViewById(R.id.app_sort_icon);
			viewHolder.downLoadImg = (ImageView) view.findViewById(R.id.down_load);
			viewHolder.appName = (TextView) view.findViewById(R.id.app_sort_name);
			viewHolder.red_point = (TextView) view.findViewById(R.id.red_point);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final MessageSortModel infoVO = (MessageSortModel) this.getItem(position);
		int updateQuantum = infoVO.getMessageCount();
		// A count above 99 shows "99+", so 150 gives "99+" and 7 gives "7"; a zero or negative
		// count hides the badge.
		if (updateQuantum > 0) {
			viewHolder.red_point.setVisibility(View.VISIBLE);
			viewHolder.red_point.setText(updateQuantum>99?"99+":""+updateQuantum);
		} else {
			viewHolder.red_point.setVisibility(View.GONE);
		}
		viewHolder.appName.setText(infoVO.getSortName());

        // The icon comes from base64 text in the model, decoded by ImageDrawableUtil; the callback
        // sets it on this row's holder.
        ImageDrawableUtil.base64ToBitmap(infoVO.getSortImg(), new ImageDrawableUtil.ImageDrawableListener() {
            @Override
            public void onSucess(Bitmap bitmap) {
                viewHolder.appIcon.setImageBitmap(bitmap);
            }
        });
		return view;
	}

	public Bitmap base64ToBitmap(String base64Data) {
		// Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
		// returns null when the bytes are not an image it can read.
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		return bitmap;
	}

	/**
	 * 分页加载监听
	 */
	SyncImageLoader syncImageLoader;

		/**
		 * 获取消息列表
		 *
		 */
	public void getMsgList(String url, final ViewHolder holder, final String sortId) {
		ExecutorUtil.cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// The worker thread gets its own Looper, which a reused pool thread already has.
				// Looper.loop() then keeps this pool thread busy until the answer, delivered on the
				// main thread, quits it.
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}
				final Looper looper = Looper.myLooper();
				if (url.contains("http://") || url.contains("https://")) {
					// The URL is split at the first "?", and everything after it is parsed as
					// key=value pairs joined by "&"; pairs without "=" are left out.
					int query = url.indexOf("?");
					String httpurl = query < 0 ? url : url.substring(0, query);
					String httpParams = query < 0 ? "" : url.substring(query + 1,
							url.length());
					// Parameters put later replace earlier ones with the same key, so msg_sort_id
					// always wins over a query pair of that name.
					ParamsMap map = new ParamsMap(TrayUtils.getTabletDevice(mContext),
							TrayUtils.getOsVersion(), TrayUtils.getDeviceId(mContext));
					Map<String, Object> params = map.getParams();
					String[] pa = httpParams.split("&");
					for (String strParam : pa) {
						// The limit of 2 keeps any further "=" in the value: "k=x=y" maps k to
						// "x=y".
						String[] p = strParam.split("=", 2);
						if (p.length == 2) {
							params.put(p[0], p[1]);
						}
					}
					params.put("msg_sort_id", sortId);
					HttpService service = new HttpService(mContext, false);
					service.getHttpRequest(new HttpService.RequestCallBack() {
						@Override
						public void onSuccess(Object result) {
							// Quitting only ends Looper.loop(); the rest of this callback still
							// runs.
							looper.quit();
							try {
								JSONObject jsonobj = new JSONObject(result.toString());
								String code = jsonobj.getString("code");
								String msg = jsonobj.getString("msg");
								// Only code "0000" counts as success, and its data is sent as
								// "sortId&=arrayJson&=length", which case 1001 splits back apart;
								// any other code shows the returned msg as a toast.
								if (code.equals("0000")) {
									JSONArray array = jsonobj.getJSONArray("data");
									Message hmsg = mHandler.obtainMessage(
											1001, sortId + "&=" + array.toString() + "&=" + array.length());
									mHandler.sendMessage(hmsg);
								} else {
									Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							looper.quit();
							if (strMsg != null)
								Toast.makeText(mContext,"获取消息失败," + strMsg, Toast.LENGTH_LONG).show();
						}
					}, params, httpurl);
					Looper.loop();
				}
			}
		});

	}

	// Created in a field initializer, so the handler binds to the Looper of the thread that
	// constructs the adapter, and handleMessage runs there.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 获取消息列表
			case 1001:
				// The split expects exactly three parts, so neither the sort id nor the array text
				// may contain "&=", or the fields shift.
				String[] obj = msg.obj.toString().split("&=");
				try {
					int size = alObjects.size();
					for (int i = 0; i < size; i++) {
						MessageSortModel infoVO = (MessageSortModel) alObjects.get(i);
						// Every category with a matching id is updated, and the same index in the
						// sort list screen's objList is overwritten, so both lists must be in the
						// same order.
						if (infoVO.getSortId().equals(obj[0])) {
							infoVO.setMsgArray(obj[1]);
							// A count that does not parse throws into the catch, which also skips
							// notifyDataSetChanged.
							infoVO.setMessageCount(Integer.valueOf(obj[2]));
							alObjects.set(i, infoVO);
							MessageSortListActivity.ins.objList.set(i, infoVO);
                        }
                    }
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1002:
                Object[] obj1 = msg.obj.toString().split("&=");
                Bitmap bitmap = (Bitmap) obj1[0];
                ViewHolder viewHolder = (ViewHolder) obj1[1];
                viewHolder.appIcon.setImageBitmap(bitmap);
                break;
        }
        super.handleMessage(msg);
    }
};
}
