/*
 * Shows the upgrade log as an expandable list with one group per update date. fetchLogs posts a
 * first-page request for up to ten rows, sending the common device parameters and the current role
 * id. An invalid-auth reply logs the user out, and a failure shows the error state. Otherwise the
 * rows are grouped by groupList and addRows and handed to the adapter, which expands every group.
 * isLoading blocks a second request while one is running, and each normal end of a request clears
 * it and completes the pull-to-refresh header.
 */
package com.evdetra.project.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.core.annotation.view.ViewInject;
import com.evdetra.project.Constants;
import com.evdetra.project.MyApplication;
import com.evdetra.project.helper.HandlerDataHelper;
import com.evdetra.project.resp.BaseResp;
import com.evdetra.project.resp.UpdateLogResp;
import com.evdetra.project.resp.UpdateLogResp.Row;
import com.evdetra.project.util.D;
import com.evdetra.project.util.DeviceUtil;
import com.evdetra.project.view.EmptyLayout;
import com.evdetra.project.view.PullToRefreshView;
import com.evdetra.project.view.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 
 * Class name: UpdateLogActivity.java
 * 
 * Description: 升级日志
 *
 */
public class UpdateLogActivity extends BaseActivity implements View.OnClickListener
{

	@ViewInject(id = R.id.empty_layout)
	private EmptyLayout mEmptyLayout;

	@ViewInject(id = com.zenronix.commonlibrary.R.id.title_bar_menu_btn)
	private ImageButton mIbLeft;

	@ViewInject(id = R.id.tv_left)
	private TextView mTvLeft;

	@ViewInject(id = com.zenronix.commonlibrary.R.id.title_bar_name)
	private TextView mTvTitle;

	@ViewInject(id = R.id.title_bar_menu_share)
	private ImageButton mIbRight;

	@ViewInject(id = R.id.elv)
	private ExpandableListView mExpandableListView;

	@ViewInject(id = R.id.pullView)
	private PullToRefreshView mPullView;

	private KJHttp mKJHttp;

	private KJBitmap mKjBitmap;

	private UpdateLogExpandableAdapter mAdapter;

	private LayoutInflater mLayoutInflater;

	/**
	 * Set when fetchLogs sends a request and cleared when its callback ends; a refresh started in
	 * between is dropped.
	 */
	private boolean isLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_log);
		init();
	}

	private void init()
	{
		mIbRight.setVisibility(View.INVISIBLE);
		mTvTitle.setText("升级日志");

		mPullView.setEnablePullTorefresh(true);
		// Only pull-down refresh is enabled, because each request always asks for page 1.
		mPullView.setEnablePullLoadMoreDataStatus(false);

		mIbLeft.setVisibility(View.GONE);
		mTvLeft.setVisibility(View.VISIBLE);
		mIbLeft.setOnClickListener(this);
		mTvLeft.setOnClickListener(this);

		mKJHttp = new KJHttp();
		mKjBitmap = new KJBitmap();
		mLayoutInflater = getLayoutInflater();
		mExpandableListView.setGroupIndicator(null);
		mAdapter = new UpdateLogExpandableAdapter();
		mExpandableListView.setAdapter(mAdapter);

		mExpandableListView.setOnGroupClickListener(new OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				// Consuming the group click keeps users from collapsing the groups that fresh
				// expands.
				return true;
			}
		});
		mExpandableListView.setOnChildClickListener(new OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				// Child rows have no click action, so the click is simply consumed.
				return true;
			}
		});

		mPullView.setOnHeaderRefreshListener(new OnHeaderRefreshListener()
		{

			@Override
			public void onHeaderRefresh(PullToRefreshView view)
			{
				fetchLogs();
			}
		});

		mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				fetchLogs();
			}
		});

		fetchLogs();
	}

	private void fetchLogs()
	{
		if (isLoading)
		{
			// The header must still be completed here, otherwise the pull-to-refresh indicator
			// would stay visible after a refresh is dropped.
			mPullView.onHeaderRefreshComplete();
			return;
		}
		mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
		isLoading = true;

		HttpParams params = new HttpParams();
		HandlerDataHelper.addCommonParams(params, DeviceUtil.getTabletDevice(UpdateLogActivity.this), DeviceUtil.getOsVersion(), DeviceUtil.getDeviceId(UpdateLogActivity.this));
		params.put("service_code", "PORTAL_UPDATE_LOG"); // 业务代码
		params.put("role_id", MyApplication.HOME_ROLE_ID);
		params.put("cur_page", "1"); // 当前页
		params.put("page_size", "10"); // 每页展示个数

		mKJHttp.post(Constants.PORTAL_UPDATE_LOG, params, new HttpCallBack()
		{
			@Override
			public void onSuccess(String strMsg)
			{
				{
					// Stops early when the activity is finishing, so the views of a closing screen
					// are not updated.
					if (isFinishing())
						return;
					super.onSuccess(strMsg);
					D.d("请求网络应用：" + strMsg);

					// The reply is parsed as a plain BaseResp first, only to check for an invalid
					// session before it is parsed as UpdateLogResp.
					BaseResp baseResp = BaseResp.fromJson(strMsg, BaseResp.class);
					if (BaseResp.isAuthInvalid(baseResp))
					{
						HandlerDataHelper.loginOut(UpdateLogActivity.this, baseResp.getMsg());
						return;
					}

					UpdateLogResp resp = BaseResp.fromJson(strMsg, UpdateLogResp.class);
					if (!BaseResp.isSuccess(resp))
					{
						BaseResp.makeText(UpdateLogActivity.this, resp, "获取升级日志信息失败");
						mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
						isLoading = false;
						mPullView.onHeaderRefreshComplete();
						return;
					}

					// A missing data or rows object throws inside this block and is shown as the
					// error state instead of escaping the callback.
					try
					{
						List<Row> rows = resp.getData().getRows();
						mAdapter.fresh(groupList(rows));
						mEmptyLayout.dismiss();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						BaseResp.makeText(UpdateLogActivity.this, resp, "获取升级日志信息失败");
						mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
					}

					// Reached after both a successful refresh and a caught exception, so the next
					// refresh can run.
					isLoading = false;
					mPullView.onHeaderRefreshComplete();
				}

			}
			@Override
			public void onFailure(int errorNo, String strMsg) {
	            if (isFinishing()) {
	                return;
	            }
	            super.onFailure(errorNo, strMsg);
	                BaseResp.makeText(UpdateLogActivity.this, "获取升级日志信息失败");
	                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
				
	                isLoading = false;
					mPullView.onHeaderRefreshComplete();
	        }
		});
	}

	/**
	 * Null or empty rows give an empty list, which fresh shows as no groups. Otherwise groups keep
	 * the order in which each date first appears, and the passed-in list is emptied by addRows.
	 */
	private List<List<Row>> groupList(List<Row> rows)
	{
		List<List<Row>> lists = new ArrayList<List<Row>>();
		if (rows != null && !rows.isEmpty())
		{
			addRows(rows, lists);
		}
		return lists;
	}

	private void addRows(List<Row> rows, List<List<Row>> lists)
	{
		// Uses the first remaining row as the group key, moves every row with the same update date
		// into that group, then recurses on what is left. For example, dates A, B, A, C give the
		// groups [A, A], [B], [C]. The recursion depth equals the number of distinct dates.
		List<Row> nRows = new ArrayList<Row>();

		Row first = rows.remove(0);
		nRows.add(first);

		String date = first.getUpdate_date();

		for (int i = 0; i < rows.size(); i++)
		{
			Row row = rows.get(i);
			if (row.getUpdate_date().equals(date))
			{
				nRows.add(rows.remove(i));
				// Steps back after a removal so the row that shifts into index i is still checked.
				i--;
			}
		}
		lists.add(nRows);
		if (!rows.isEmpty())
			addRows(rows, lists);
	}

	private class UpdateLogExpandableAdapter extends BaseExpandableListAdapter
	{
		private List<List<Row>> mLists = new ArrayList<List<Row>>();

		/**
		 * 刷新
		 * @param lists
		 */
		public void fresh(List<List<Row>> lists)
		{
			if (lists == null)
				lists = new ArrayList<List<Row>>();

			mLists.clear();
			mLists.addAll(lists);
			notifyDataSetChanged();
			for (int i = 0; i < getGroupCount(); i++)
			{
				mExpandableListView.expandGroup(i);
			}
		}

		@Override
		public int getGroupCount()
		{
			return mLists.size();
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			return mLists.get(groupPosition).size();
		}

		@Override
		public List<Row> getGroup(int groupPosition)
		{
			return mLists.get(groupPosition);
		}

		@Override
		public Row getChild(int groupPosition, int childPosition)
		{
			return mLists.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			// Ids are just positions, which matches hasStableIds returning false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			if (convertView == null)
				convertView = mLayoutInflater.inflate(R.layout.item_update_log_group, null);

			// The header shows the date of the group's first row. Every row in a group shares that
			// date, and addRows never creates an empty group.
			Row row = getGroup(groupPosition).get(0);
			((TextView) convertView).setText(row.getUpdate_date());
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// A recycled child view reuses the holder stored in its tag, so findViewById runs only
			// when a view is first inflated.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.item_update_log_child, null, false);

				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
				holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			Row row = getChild(groupPosition, childPosition);
			holder.tv1.setText(row.getName());
			holder.tv2.setText(row.getUpdate_log());

			KJBitmap kjb = new KJBitmap();
			// The icon URL is the download base constant plus the row's icon path. The default app
			// icon is shown while the image loads and if loading fails.
			kjb.displayLoadAndErrorBitmap(holder.iv, Constants.SERIVCE_DOWNLOAD + row.getIcon_url(), R.drawable.app_icon_d, R.drawable.app_icon_d);
			return convertView;
		}

		class ViewHolder
		{
			ImageView iv;
			TextView tv1;
			TextView tv2;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// The hidden menu button and the left title text both close the screen.
		case com.zenronix.commonlibrary.R.id.title_bar_menu_btn:
		case R.id.tv_left:
			finish();
			break;
		}
	}
}
