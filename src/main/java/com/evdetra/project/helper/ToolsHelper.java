/*
 * Builds the home role's list of app categories. A worker thread first gathers the installed apps
 * that are authorized and not hidden. Three HTTP posts then run as a chain: categories, the server
 * app list, and the update check; each is started from the previous one's callback. Apps are
 * grouped under categories by sort id, and each row shows its app count, installed count and
 * pending-update badge. mAppInfoVOs, mSortModels, mNewApps and the isLoading flag are shared
 * across these steps, and init() must run before initApps() because initApps() uses the adapter.
 */
package com.evdetra.project.helper;

import static com.evdetra.project.MyApplication.HOME_ROLE_ID;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinatelecom.xinjiang.portal.R;
import com.evdetra.project.Constants;
import com.evdetra.project.MyApplication;
import com.evdetra.project.TrayApplication;
import com.evdetra.project.activity.AppListActivity;
import com.evdetra.project.engine.AMS;
import com.evdetra.project.engine.model.AppInfoVO;
import com.evdetra.project.engine.model.AppUpCheckVO;
import com.evdetra.project.engine.model.Application;
import com.evdetra.project.engine.model.SortModel;
import com.evdetra.project.engine.service.AppService;
import com.evdetra.project.resp.AppResp;
import com.evdetra.project.resp.BaseResp;
import com.evdetra.project.service.AppDownItem;
import com.evdetra.project.service.DownLoadService;
import com.evdetra.project.util.D;
import com.evdetra.project.util.DeviceUtil;
import com.evdetra.project.view.EmptyLayout;
import com.evdetra.project.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class ToolsHelper {
	private static final String TAG = ToolsHelper.class.getSimpleName();

	private Activity mActivity;
	private PullToRefreshView mPullView;
	private ListView mListView;
	private EmptyLayout mEmptyLayout;
	/**
	 * Adapter over mSortModels; every change to that list or to a sort's app list is followed by
	 * notifyDataSetChanged so the rows redraw.
	 */
	private KJAdapter<SortModel> mAdapter;
	/**
	 * Last role reported by onRoleChanged or set by onVisible; isLoading() only blocks a new load
	 * while this equals HOME_ROLE_ID.
	 */
	private String mLastRoleId;
	/**
	 * Set when initApps starts a chain and cleared only in onHeaderRefreshComplete, so it stays
	 * true on any path that never reaches that call.
	 */
	private boolean isLoading;

	// 所有应用列表以及应用分类
	private List<SortModel> mSortModels = Collections.synchronizedList(new ArrayList<SortModel>());
	/**
	 * Merged app list: local installed apps first, then updated in place by compareApps with the
	 * server rows; putApp2Sort rebuilds the per-sort lists from it.
	 */
	private List<AppInfoVO> mAppInfoVOs = Collections.synchronizedList(new ArrayList<AppInfoVO>());
	/**
	 * Server rows kept after hidden apps are removed; delApp takes its replacement entries from
	 * here.
	 */
	private List<AppInfoVO> mNewApps = Collections.synchronizedList(new ArrayList<AppInfoVO>());
	private KJHttp mKJHttp;
	
	private AMS ams;

	public ToolsHelper(Activity activity, PullToRefreshView pullView, ListView listView, EmptyLayout emptyLayout) {
		this.mActivity = activity;
		this.mPullView = pullView;
		this.mListView = listView;
		this.mEmptyLayout = emptyLayout;

		// init is given the Application context, so the instance does not hold on to this
		// activity.
		this.ams = AMS.getInstance();
		ams.init(mActivity.getApplication());
		
		this.mKJHttp = new KJHttp();
	}

	/**
	 * Must run before initApps, onVisible or a pull refresh, since they all use mAdapter, which is
	 * created here.
	 */
	public void init() {
		initAdapter();
	}

	private void initAdapter() {
		mAdapter = new KJAdapter<SortModel>(mListView, mSortModels, R.layout.app_item_sort_layout) {
			@Override
			public void convert(AdapterHolder helper, SortModel item, boolean isScrolling) {
				TextView tvPoint = helper.getView(R.id.red_point);
				ImageView ivAppIcon = helper.getView(R.id.app_sort_icon);
				// The badge count is looked up by the sort id as a string; a count of 0 or less
				// hides the badge.
				int updateQuantum = ams.getAppUpdate(String.valueOf(item.getSortId()));
				if (updateQuantum > 0) {
					tvPoint.setVisibility(View.VISIBLE);
					tvPoint.setText(String.valueOf(updateQuantum));
				} else
					tvPoint.setVisibility(View.GONE);

				helper.setText(R.id.app_sort_name, item.getSortName());
				List<AppInfoVO> appList = item.getAppList();
				int installNum = 0;
				// The installed count is recomputed on every row bind by scanning all installed
				// apps. For example, an installed app with sort id "7" counts in sort 7 only if
				// filterRoleApp and the hide check pass.
				Collection<Application> installedApps = ams.getInstalledApps();
				for (Application application : installedApps) {
					// An installed app counts toward a sort only if it is in
					// MyApplication.role_Apps, its sort id is this sort's id, and it is not
					// hidden.
					if (filterRoleApp(application.getAppId()))
						if (String.valueOf(item.getSortId()).equals(application.getSortId()))
							if (!ams.checkHideAppId(application.getAppId()))
								installNum++;
				}
				// The first number is the size of the sort's app list built by putApp2Sort, so it
				// includes server apps that are not installed.
				helper.setText(R.id.app_sort, "共" + appList.size() + "个应用,已安装" + installNum);
				// Sorts without an image keep whatever icon the recycled row view already shows; a
				// decode failure is logged and ignored.
				if (item.getIcoBase64() != null) {
					try {
						byte[] bytes = Base64.decode(item.getIcoBase64(), Base64.DEFAULT);
						Bitmap btm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
						ivAppIcon.setImageBitmap(btm);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A category click opens the app list screen filtered by that sort id, not by
				// search text.
				SortModel item = mAdapter.getItem(position);
				searchApp(item.getSortId());
			}
		});

		// Both a pull refresh and a tap on the empty layout restart the whole load chain for the
		// home role.
		mPullView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				initApps(HOME_ROLE_ID);
			}
		});

		mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initApps(HOME_ROLE_ID);
			}
		});
	}

	/**
	 * Only records the role; no loading happens until onVisible sees that the role differs from
	 * HOME_ROLE_ID.
	 */
	public void onRoleChanged(String roleId) {
		mLastRoleId = roleId;
	}

	/**
	 * Reloads only when the last role was not the home role, so repeated visibility of the home
	 * screen does not refetch.
	 */
	public void onVisible() {
		if (!HOME_ROLE_ID.equals(mLastRoleId)) {
			mLastRoleId = HOME_ROLE_ID;
			initApps(mLastRoleId);
		}
	}

	private boolean isLoading() {
		return isLoading && HOME_ROLE_ID.equals(mLastRoleId);
	}

	/**
	 * The lock only covers starting the chain; the callbacks run later, after this method has
	 * returned.
	 */
	public synchronized void initApps(final String roleId) {
		if (!roleId.equals(HOME_ROLE_ID))
			return;

		// A second request during a load just ends the pull spinner and leaves the running chain
		// alone.
		if (isLoading()) {
			mPullView.onHeaderRefreshComplete();
			return;
		}
		// All three lists are cleared and the adapter notified before isLoading is set, so the
		// list shows empty at once and the loading state appears.
		mAppInfoVOs.clear();
		mSortModels.clear();
		mNewApps.clear();

		mAdapter.notifyDataSetChanged();
		isLoading = true;
		if (mAdapter.isEmpty())
			mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);

		// onRunInThread runs off the UI thread and returns its list; onRunUiThread receives that
		// list on the UI thread.
		MultiThreadhelper.execute(new MultiThreadhelper.RunOrUpdateListener<List<AppInfoVO>>() {
			@Override
			public List<AppInfoVO> onRunInThread() {
				// 清除使用本地后的应用消息
				HandlerDataHelper.clearAppByPref(mActivity);
				//读取本地和缓存
				List<AppInfoVO> mAppInfoVOs = new ArrayList<AppInfoVO>();
				// Only installed apps with a non-null id that pass checkAuthorityAppId become
				// entries, each marked as not updated.
				Collection<Application> installedAppList = ams.getInstalledApps();
				for (Application app : installedAppList) {
					String appId = app.getAppId();
					if (null != appId) {
						if (ams.checkAuthorityAppId(appId)) {
							AppInfoVO appInfoVO = new AppInfoVO();
							appInfoVO.setAppId(appId);
							appInfoVO.setName(app.getName());
							appInfoVO.setInstallIcon(app.getInstallIcon());
							appInfoVO.setSortId(app.getSortId());
							appInfoVO.setIsUpdate(false);
							mAppInfoVOs.add(appInfoVO);
						}
					}
				}
				D.d(TAG,"开始加载本地："+mAppInfoVOs);
				// Hidden apps are removed first, then RoleChangeHelper.authApps filters the
				// remaining list.
				HandlerDataHelper.filterHideApp(ams, mAppInfoVOs);
				D.d(TAG,"加载本地后删除隐藏应用后："+mAppInfoVOs);
				RoleChangeHelper.authApps(mAppInfoVOs);
				D.d(TAG,"加载本地后过滤非授权："+mAppInfoVOs);
				// This returns a local list that shadows the field, so the shared mAppInfoVOs
				// field is only appended to on the UI thread.
				return mAppInfoVOs;
			}

			@Override
			public void onRunUiThread(List<AppInfoVO> obj) {
				// Results that arrive after the activity starts finishing are dropped, and the
				// chain stops here.
				if (mActivity.isFinishing())
					return;
				if (!roleId.equals(HOME_ROLE_ID))
					return;
				mAppInfoVOs.addAll(obj);
				// The category request starts only after the local apps are in mAppInfoVOs, so
				// putApp2Sort can place them.
				fetchAppSort(roleId);//获得应用分类
			}
		});
	}

	private synchronized void fetchAppSort(final String roleId) {
		if (!roleId.equals(HOME_ROLE_ID))
			return;

		HttpParams params = new HttpParams();
		HandlerDataHelper.addCommonParams(params, DeviceUtil.getTabletDevice(mActivity), DeviceUtil.getOsVersion(),
				DeviceUtil.getDeviceId(mActivity));
		// Same common device parameters as the other two requests; only service_code differs.
		params.put("service_code", "PORTAL_APP_SORT");
		D.d(TAG, "params:" + params.getUrlParams());
		mKJHttp.post(Constants.SERVICE_MESSAGE_TYPE_CALL, params, new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				if (mActivity.isFinishing())
					return;
				if (!roleId.equals(HOME_ROLE_ID))
					return;

				super.onSuccess(t);
				D.d(TAG, "请求网络应用分类：" + t);
				BaseResp resp = BaseResp.fromJson(t, BaseResp.class);
				// When isAuthInvalid is true, the response is treated as a session problem and the
				// user is logged out. Only the false branch goes on to parse the sort data.
				if (BaseResp.isAuthInvalid(resp)) {
					HandlerDataHelper.loginOut(mActivity, resp.getMsg());
				} else {
					try {
						JSONObject obj = new JSONObject(t);
						// Both "code" and "msg" are required; a response without either throws and
						// goes to the catch block below.
						String code = obj.getString("code");
						String msg = obj.getString("msg");
						// Code "AT01" logs the user out and returns without clearing the loading
						// state.
						if (code.equals("AT01")) {
							HandlerDataHelper.loginOut(mActivity, msg);
							return;
						}
						// Only code "0000" parses categories and goes on to fetchApps; any other
						// code shows the message and ends the chain.
						if (code.equals("0000")) {
							JSONArray array = obj.getJSONArray("data");
							if (array != null && array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject sortObj = array.getJSONObject(i);
									SortModel sort = new SortModel();
									sort.setSortId(sortObj.getInt("sort_id"));
									sort.setSortName(sortObj.getString("sort_name"));
									// sort_id and sort_name are required and a missing one aborts
									// the parse, but sort_img is optional.
									if (sortObj.has("sort_img")) {
										sort.setIcoBase64(sortObj.getString("sort_img"));
									}
									mSortModels.add(sort);
									// Each sort is also written to the shared
									// TrayApplication.sortMap, keyed by sort id, so later
									// duplicates of an id replace earlier ones there.
									TrayApplication.sortMap.put(sort.getSortId(), sort);
								}
							}
							// Local apps are placed into categories before the server app list
							// arrives, so installed apps show even if fetchApps fails.
							putApp2Sort();
							mAdapter.notifyDataSetChanged();
							// 获取应用列表
							fetchApps(roleId);
						} else {
							Toast.makeText(mActivity, "获取应用分类失败," + msg, Toast.LENGTH_LONG).show();
							mEmptyLayout.dismiss();
							if (mAdapter.isEmpty())//如果没有填充数据
								mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);

							onHeaderRefreshComplete();
						}
					} catch (Exception e) {
						// Any parse error clears the loading state and shows the error layout only
						// when no category row exists.
						e.printStackTrace();
						Toast.makeText(mActivity, "获取应用分类失败", Toast.LENGTH_LONG).show();
						mEmptyLayout.dismiss();
						if (mAdapter.isEmpty())
							mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
						onHeaderRefreshComplete();
					}
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				// A network failure for categories ends the chain; neither fetchApps nor
				// checkUpdate runs.
				if (mActivity.isFinishing())
					return;
				if (!roleId.equals(HOME_ROLE_ID))
					return;

				super.onFailure(errorNo, strMsg);
				Toast.makeText(mActivity, "获取应用分类失败", Toast.LENGTH_LONG).show();
				mEmptyLayout.dismiss();
				if (mAdapter.isEmpty())
					mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
				onHeaderRefreshComplete();
			}
		});

	}

	private synchronized void fetchApps(final String roleId) {
		if (!roleId.equals(HOME_ROLE_ID))
			return;

		HttpParams params = new HttpParams();
		HandlerDataHelper.addCommonParams(params, DeviceUtil.getTabletDevice(mActivity), DeviceUtil.getOsVersion(),
				DeviceUtil.getDeviceId(mActivity));
		params.put("service_code", "PORTAL_0002");
		// One request with a page size of 1000; no later pages are requested.
		params.put("page_size", "1000");
		params.put("role_id", HOME_ROLE_ID);
		mKJHttp.post(Constants.QUERY_APP_LIST, params, new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				if (mActivity.isFinishing())
					return;
				if (!roleId.equals(HOME_ROLE_ID))
					return;

				super.onSuccess(t);
				D.d(TAG, "请求网络应用：" + t);
				BaseResp baseResp = BaseResp.fromJson(t, BaseResp.class);
				if (BaseResp.isAuthInvalid(baseResp))
					HandlerDataHelper.loginOut(mActivity, baseResp.getMsg());
				else {
					// The body is parsed a second time as AppResp; a null response, data or rows
					// skips the merge but still runs checkUpdate.
					AppResp resp = BaseResp.fromJson(t, AppResp.class);
					if (resp != null && resp.getData() != null && resp.getData().getRows() != null) {
						List<AppInfoVO> newApps = resp.getData().getRows();
						D.d(TAG, "请求网络应用newApps："+newApps);
						HandlerDataHelper.filterHideApp(ams, newApps);
						D.d(TAG, "请求网络应用删除隐藏应用newApps："+newApps);
						mNewApps.addAll(newApps);
						// compareApps merges the server rows into mAppInfoVOs, and putApp2Sort
						// then rebuilds every sort's list from the merged result.
						HandlerDataHelper.compareApps(mAppInfoVOs, newApps);
						D.d(TAG, "请求网络应用之后合并的所有应用：" + String.valueOf(mAppInfoVOs));
						putApp2Sort();
						mAdapter.notifyDataSetChanged();
						checkUpdate(roleId);
					} else {
						checkUpdate(roleId);
					}
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				if (mActivity.isFinishing())
					return;
				if (!roleId.equals(HOME_ROLE_ID))
					return;

				super.onFailure(errorNo, strMsg);
				// A failed app-list request still goes on to the update check, so local apps can
				// still get update marks.
				checkUpdate(roleId);
			}
		});
	}

	private synchronized void checkUpdate(final String roleId) {
		if (!roleId.equals(HOME_ROLE_ID))
			return;

		// Versions come from all installed apps, not only from those in mAppInfoVOs.
		String versions = AppService.getAppVersionAndId(ams.getInstalledApps());
		HttpParams params = new HttpParams();
		HandlerDataHelper.addCommonParams(params, DeviceUtil.getTabletDevice(mActivity), DeviceUtil.getOsVersion(),
				DeviceUtil.getDeviceId(mActivity));
		params.put("service_code", "PORTAL_0003");
		params.put("app_version_list", versions);
		mKJHttp.post(Constants.APP_UP_CHECK, params, new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				if (mActivity.isFinishing())
					return;
				if (!roleId.equals(HOME_ROLE_ID))
					return;

				super.onSuccess(t);
				D.d(TAG, "请求网络更新应用：" + t);
				BaseResp resp = BaseResp.fromJson(t, BaseResp.class);
				if (BaseResp.isAuthInvalid(resp)) {
					HandlerDataHelper.loginOut(mActivity, resp.getMsg());
				} else {
					List<AppUpCheckVO> upCheckList = new ArrayList<AppUpCheckVO>();
					try {
						JSONObject obj = new JSONObject(t);
						String code = obj.getString("code");
						String msg = obj.getString("msg");
						if (code.equals("AT01")) {
							HandlerDataHelper.loginOut(mActivity, msg);
							return;
						}

						if (code.equals("0000")) {
							JSONArray jsa = obj.getJSONArray("data");
							if (jsa != null && jsa.length() > 0) {
								for (int i = 0; i < jsa.length(); i++) {
									// Each field is required; a missing one throws, and the
									// entries parsed before it stay in upCheckList and in ams.
									JSONObject jo = (JSONObject) jsa.get(i);
									AppUpCheckVO vo = new AppUpCheckVO();
									vo.setApp_status(jo.getString("app_status"));
									vo.setAppId(jo.getString("app_id"));
									vo.setAppForceUpdate(jo.getString("app_force_update"));
									vo.setAppUpdateLog(jo.getString("app_update_log"));
									vo.setCurVersion(jo.getString("cur_version"));
									vo.setPkgUrl(jo.getString("pkg_url"));
									vo.setUpdateDate(jo.getString("update_date"));
									vo.setSortId(jo.getString("sort_id"));
									// Update info is stored in ams by app id as it is parsed,
									// before handleUpCheck runs.
									ams.putUpdateAppMap(vo.getAppId(), vo);
									upCheckList.add(vo);
								}
							}
						}
					} catch (Exception e) {
						// Parse errors are only logged, and the code below still runs, so the list
						// refreshes and the loading state clears.
						e.printStackTrace();
					}
					D.d(TAG, "请求网络更新应用upCheckList："+upCheckList);
					// handleUpCheck is skipped when no update entries were parsed, including on a
					// non-"0000" code.
					if (!upCheckList.isEmpty()) {
						HandlerDataHelper.handleUpCheck(ams, mAppInfoVOs);
					}
					D.d(TAG, "请求网络更新应用合并："+String.valueOf(mAppInfoVOs));
					mAdapter.notifyDataSetChanged();
					mEmptyLayout.dismiss();
					// An empty list at the end shows the no-data layout rather than the
					// network-error one.
					if (mAdapter.isEmpty())
						mEmptyLayout.setErrorType(EmptyLayout.NODATA);
					onHeaderRefreshComplete();
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				if (mActivity.isFinishing())
					return;
				if (!roleId.equals(HOME_ROLE_ID))
					return;

				super.onFailure(errorNo, strMsg);
				// A failed update check still ends the chain normally and keeps the categories and
				// apps already shown.
				mEmptyLayout.dismiss();
				if (mAdapter.isEmpty())
					mEmptyLayout.setErrorType(EmptyLayout.NODATA);
				onHeaderRefreshComplete();
			}
		});
	}

	/**
	 * Each app goes into the first sort whose id equals its sort id. Apps whose sort id matches no
	 * sort, or is missing or not numeric, are left out.
	 */
	private void putApp2Sort() {
		// Every sort's list is emptied first, so a second call, after fetchApps, does not
		// duplicate the apps placed after fetchAppSort.
		clearSortAppListBeforeNeedCreate();
		for (int i = 0; i < mAppInfoVOs.size(); i++) {
			AppInfoVO app = mAppInfoVOs.get(i);
			for (int j = 0; j < mSortModels.size(); j++) {
				SortModel sortModel = mSortModels.get(j);
				// The sort id is compared as a string, so an app with sort id "07" does not match
				// sort 7.
				if (String.valueOf(sortModel.getSortId()).equals(app.getSortId())) {
					List<AppInfoVO> appList = sortModel.getAppList();
					appList.add(app);
					break;
				}
			}
		}
	}

	private void clearSortAppListBeforeNeedCreate() {
		for (SortModel sortModel : mSortModels) {
			List<AppInfoVO> appList = sortModel.getAppList();
			// A sort parsed from JSON may have no list yet; this creates it so putApp2Sort and the
			// adapter can add to it.
			if (appList == null) {
				appList = new ArrayList<AppInfoVO>();
				sortModel.setAppList(appList);
			} else {
				appList.clear();
			}
		}
	}

	/**
	 * The only place isLoading is cleared, which lets the next initApps call start a new chain.
	 */
	private void onHeaderRefreshComplete() {
		mPullView.onHeaderRefreshComplete();
		isLoading = false;
	}

	public void updateApp(AppDownItem item) {
		// Only a download item with status -4 is handled. The app must be installed and pass
		// checkAuthorityAppId, or nothing is changed; its entries are replaced by the installed app.
		if (item.status == DownLoadService.STATUS_INSTALL_SUCCESS) {
			String id = item.appId;
			// oldApp stays null when the app is not in the merged list yet.
			AppInfoVO oldApp = null;
			for (AppInfoVO app : mAppInfoVOs) {
				if (app.getAppId().equals(id)) {
					oldApp = app;
					break;
				}
			}
			Collection<Application> installedAppList = ams.getInstalledApps();
			Application application = null;
			for (Application app : installedAppList) {
				String appId = app.getAppId();
				if (appId != null && appId.equals(id)) {
					if (ams.checkAuthorityAppId(appId)) {
						application = app;
						break;
					}
				}
			}
			// Installed but unauthorized apps, or apps not yet reported as installed, leave the
			// list unchanged.
			if (application == null)
				return;
	
			AppInfoVO newApp = HandlerDataHelper.newAppInfoVO(application, id);
			// Collections.replaceAll swaps every element equal to oldApp for the rebuilt entry
			// from the installed app.
			Collections.replaceAll(mAppInfoVOs, oldApp, newApp);
			
			for (SortModel sortModel : mSortModels) {
				List<AppInfoVO> appList = sortModel.getAppList();
				for (AppInfoVO app : appList) {
					if (app.getAppId().equals(id)) {
						// Only the first matching entry in each sort triggers a replacement; the
						// loop then moves to the next sort.
						Collections.replaceAll(appList, app, newApp);
						break;
					}
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	public void searchApp(String searchText) {
		if (searchText.isEmpty()) {
			Toast.makeText(mActivity, "请输入搜素关键字", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(mActivity, AppListActivity.class);
		// The search text goes under the extra "extra_search_key"; empty text only shows a toast.
		intent.putExtra("extra_search_key", searchText);
		mActivity.startActivity(intent);
	}

	/**
	 * Sends the int sort id under "extra_sort_id" with no check on its value.
	 */
	public void searchApp(int sortId) {
		Intent intent = new Intent(mActivity, AppListActivity.class);
		intent.putExtra("extra_sort_id", sortId);
		mActivity.startActivity(intent);
	}

	@SuppressWarnings("unused")
	private List<AppInfoVO> getSearchAppInfoVOs(String searchText) {
		// Matches by substring of the app name, case-sensitive.
		ArrayList<AppInfoVO> appInfoVOs = new ArrayList<AppInfoVO>();
		for (AppInfoVO app : mAppInfoVOs) {
			if (app.getName().contains(searchText)) {
				appInfoVOs.add(app);
			}
		}
		return appInfoVOs;
	}

	/**
	 * All three checks must pass: the id must be in the server rows, the merged list and at least
	 * one sort list, or nothing changes.
	 */
	public void delApp(String appId) {
		AppInfoVO newApp = null;
		// No break here, so if the id repeats, the last matching server row is the one used.
		for (AppInfoVO app : mNewApps) {
			if (app.getAppId().equals(appId)) {
				newApp = app;
			}
		}
		if (newApp == null) {
			return;
		}

		AppInfoVO matchedApp = null;
		for (AppInfoVO app : mAppInfoVOs) {
			if (app.getAppId().equals(appId)) {
				matchedApp = app;
			}
		}
		if (matchedApp == null) {
			return;
		}

		matchedApp = null;
		for (SortModel sortModel : mSortModels) {
			List<AppInfoVO> appList = sortModel.getAppList();
			for (AppInfoVO app : appList) {
				if (app.getAppId().equals(appId)) {
					matchedApp = app;
				}
			}
		}
		if (matchedApp == null) {
			return;
		}
		
		// matching entries are replaced by a copy of the network entry
		AppInfoVO netApp = AppInfoVO.newInstance(newApp);
		// Every matching merged entry gets the same new copy of the server row.
		for (int i = 0; i < mAppInfoVOs.size(); i++) {
			if (mAppInfoVOs.get(i).getAppId().equals(appId)) {
				mAppInfoVOs.set(i, netApp);
			}
		}

		// A second copy is made for the sort lists and shared by every matching sort entry.
		netApp = AppInfoVO.newInstance(newApp);
		for (SortModel sortModel : mSortModels) {
			List<AppInfoVO> appList = sortModel.getAppList();
			for (int i = 0; i < appList.size(); i++) {
				if (appList.get(i).getAppId().equals(appId)) {
					appList.set(i, netApp);
				}
			}
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Linear scan of MyApplication.role_Apps; it returns true on the first entry whose app id
	 * equals appid, and false for an empty list.
	 */
	private boolean filterRoleApp(String appid) {
		boolean inRole = false;
		for (AppInfoVO app : MyApplication.role_Apps) {
			if (app.getAppId().equals(appid)) {
				inRole = true;
				break;
			}
		}
		return inRole;
	}
}
