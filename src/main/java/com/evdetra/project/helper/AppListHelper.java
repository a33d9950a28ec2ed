/*
 * Builds and refreshes a list of apps shown in a ListView, with per-row buttons and
 * pull-to-refresh. A load first builds rows from locally installed apps. It filters them by hidden
 * state, role, category id and search key, and returns them to the UI callback. fetchApps then
 * posts a list query and passes the server rows to compareApps with the shown list, and
 * checkUpdate posts a version check that records update info and finally ends the load. isLoading
 * is set at the start of initApps and cleared only in onHeaderRefreshComplete. init must run
 * before initApps, updateApp or delApp, because it creates mAdapter.
 */
package com.evdetra.project.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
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
import com.evdetra.project.activity.AppInfoActivity;
import com.evdetra.project.activity.BaseDownActivity;
import com.evdetra.project.engine.AMS;
import com.evdetra.project.engine.model.AppInfoVO;
import com.evdetra.project.engine.model.AppUpCheckVO;
import com.evdetra.project.engine.model.Application;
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
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 查询应用列表
 * 
 */
public class AppListHelper {

	/**
	 * Sort id used when the intent carries no "extra_sort_id"; it turns off category filtering in
	 * both the local and the network step.
	 */
	public static final int NO_SORT = -1;

	private final BaseDownActivity mActivity;
	private final PullToRefreshView mPullView;
	private final EmptyLayout mEmptyLayout;
	private final ListView mListView;
	private final KJHttp mKJHttp;
	private KJBitmap mKJBitmap;
	private KJAdapter<AppInfoVO> mAdapter;
	/**
	 * Rows shown by the adapter, which holds this same list object, so it is only changed in place
	 * (cleared, appended, replaced) and never reassigned.
	 */
	private List<AppInfoVO> mAppInfoVOs = Collections
			.synchronizedList(new ArrayList<AppInfoVO>());
	/**
	 * Server rows kept after hidden and category filtering but before search-key filtering; delApp
	 * looks rows up here.
	 */
	private List<AppInfoVO> mNewApps = Collections
			.synchronizedList(new ArrayList<AppInfoVO>());

	private String mSearchKey;
	private final int mSortId;
	/**
	 * Set by initApps and cleared by onHeaderRefreshComplete; while set, a second load and a new
	 * search are refused.
	 */
	private boolean isLoading;
	private final AMS ams;

	public AppListHelper(BaseDownActivity activity,
			PullToRefreshView pullView, ListView listView,
			EmptyLayout emptyLayout, String searchKey) {
		mActivity = activity;
		mPullView = pullView;
		mListView = listView;
		mEmptyLayout = emptyLayout;
		ams = AMS.getInstance();
		// The shared AMS instance is initialised with the application context before any row
		// lookup or install query uses it.
		ams.init(mActivity.getApplication());
		mKJHttp = new KJHttp();
		mKJBitmap = new KJBitmap();
		mSearchKey = searchKey;
		mSortId = activity.getIntent().getIntExtra(
				"extra_sort_id", NO_SORT);
	}

	/**
	 * 初始化
	 */
	public void init() {
		initAdapter();
		initApps();
	}

	/**
	 * Creates the adapter over mAppInfoVOs and routes row clicks to the detail screen;
	 * pull-to-refresh and taps on the empty layout both call initApps.
	 */
	private void initAdapter() {
		mAdapter = new KJAdapter<AppInfoVO>(mListView, mAppInfoVOs,
				R.layout.app_item_layout) {
			@Override
			public void convert(AdapterHolder helper, final AppInfoVO item,
					boolean isScrolling) {
				// A null app means the id is not installed; this picks the download button and the
				// remote icon below.
				final Application app = ams.getApp(item.getAppId());
				D.d("convert->app:" + app);

				helper.setText(R.id.app_name, item.getName());
				// A content value equal to the literal text "null" is treated as missing and
				// replaced by the fallback text.
				helper.setText(R.id.app_sort,
						!"null".equals(item.getContent()) ? item.getContent()
								: "暂无简介");

				ImageView ivDown = helper.getView(R.id.down_load);
				ImageView ivStart = helper.getView(R.id.start_app);
				ImageView ivUpdate = helper.getView(R.id.update_app);
				TextView tvProgress = helper.getView(R.id.loadProgress);

				// Views in a reused row keep their earlier visibility, so all four are hidden
				// first and the state below shows at most one.
				ivDown.setVisibility(View.INVISIBLE);
				ivStart.setVisibility(View.INVISIBLE);
				ivUpdate.setVisibility(View.INVISIBLE);
				tvProgress.setVisibility(View.INVISIBLE);

				// 下载进度
				AppDownItem downItem = DownLoadService.APP_STATE_MAP.get(item
						.getAppId());
				// Status 0 shows waiting text, 1 a percentage, and the unzip status installing
				// text; any other status leaves the progress hidden so a button is shown.
				if (downItem != null) {
					if (downItem.status == 0) {
						tvProgress.setVisibility(View.VISIBLE);
						tvProgress.setText("等待中");
					} else if (downItem.status == 1) {
						tvProgress.setVisibility(View.VISIBLE);
						// Float division keeps the fraction; for example current 250 of count 1000
						// gives 0.25 * 100 = 25, shown as "25%".
						int p = (int) (((downItem.current * 1.0f) / downItem.count) * 100);
						tvProgress.setText(p + "%");
					} else if (downItem.status == DownLoadService.STATUS_UNZIPING) {
						tvProgress.setVisibility(View.VISIBLE);
						tvProgress.setText("安装中");
					}
				}
				// 无下载状态时显示操作按钮
				if (tvProgress.getVisibility() == View.INVISIBLE) {
					if (app != null) {
						// 启动按钮或更新
						if (ams.checkAppIsUpdate(item.getAppId())) {
							ivUpdate.setVisibility(View.VISIBLE);
							setIvClick(ivUpdate, item, HomeAppHelper.ItemState.正常状态_待更新);
						} else {
							ivStart.setVisibility(View.VISIBLE);
							setIvClick(ivStart, item, HomeAppHelper.ItemState.正常状态_正常);
						}
					} else {
						// 下载按钮
						ivDown.setVisibility(View.VISIBLE);
						setIvClick(ivDown, item, HomeAppHelper.ItemState.正常状态_待下载);
					}
				}

				// 图标
				if (app != null) {
					item.setInstallIcon(app.getInstallIcon());
					helper.setImageBitmap(R.id.app_icon,
							BitmapFactory.decodeFile(item.getInstallIcon()));
				} else {
					helper.setImageByUrl(mKJBitmap, R.id.app_icon,
							Constants.SERIVCE_DOWNLOAD + item.getListIconUrl());
				}
			}
		};

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mActivity, AppInfoActivity.class);
				// The extra holds the row's whole AppInfoVO object, not just its id, under the key
				// extra_app_id.
				intent.putExtra("extra_app_id",
						mAdapter.getItem(position));
				mActivity.startActivity(intent);
			}
		});
		mPullView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						initApps();
					}
				});
		mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initApps();
			}
		});
	}

	private void setIvClick(ImageView iv, final AppInfoVO item,
			final HomeAppHelper.ItemState itemState) {
		// The listener captures the item and state from this bind; the next bind of a reused row
		// replaces it.
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itemClick(item, itemState);
			}
		});
	}

	/**
	 * 事件处理
	 */
	private void itemClick(final AppInfoVO app, HomeAppHelper.ItemState itemState) {
		// Download state is read again at click time instead of trusting the state captured at
		// bind time. Waiting, downloading, status 3 and unzipping each return early without acting
		// on itemState.
		AppDownItem item = DownLoadService.APP_STATE_MAP.get(app.getAppId());
		D.d("onClick->AppDownItem:" + item);
		D.d("onClick->ItemState:" + itemState);

		if (item != null) {
			if (item.status == 0) {
				Toast.makeText(mActivity, "等待下载中", Toast.LENGTH_SHORT).show();
				return;
			} else if (item.status == 1) {
				D.d("STATUS_DOWNLOADING");
				return;
			} else if (item.status == 3) {
				D.d("STATUS_SUCCESS");
				return;
			} else if (item.status == DownLoadService.STATUS_UNZIPING) {
				D.d("STATUS_UNZIPING");
				Toast.makeText(mActivity, "正在安装", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		switch (itemState) {
		case 正常状态_待下载:
			mActivity.downApp(app.getAppId(), app.getPkgUrl(),
					DownLoadService.DownSign.Down);
			break;
		case 正常状态_正常:
			// When checkAppUninstall is false, a non-cancelable dialog asks for removal.
			// Confirming uninstalls this version, records an uninstall stat for the sort, and
			// drops the row. Otherwise the app is launched.
			if (!ams.checkAppUninstall(app.getAppId())) {
				// 删除下线应用
				new AlertDialog.Builder(mActivity).setTitle("删除提示")
						.setMessage(app.getName() + "应用已经下线，请卸载！")
						.setCancelable(false)
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								ams.uninstall(app.getAppId(), app.getVersion());
								TrayApplication.statSortMap(app.getSortId(),
										app.getAppId(),
										TrayApplication.StatSortType.UNINSTALL);
								// Removes the row object captured by this click and redraws the
								// list.
								mAppInfoVOs.remove(app);
								mAdapter.notifyDataSetChanged();
							}
						}).show();
			} else {
				// 启动
				ams.startApp(app.getAppId(), null);
			}
			break;
		case 正常状态_待更新:
			String content = "确认更新'" + app.getName() + "'?";
			// Unless the force-update flag is "10A", the message adds a warning and cancel does
			// nothing; with "10A", cancel launches the installed version instead.
			if (!app.getAppForceUpdate().equals("10A")) {
				content = "确认更新'" + app.getName()
						+ "'?\n\n如果不更新将无法使用!";
			}
			new AlertDialog.Builder(mActivity)
					.setTitle("更新提示")
					.setCancelable(false)
					.setMessage(content)
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							if (app.getAppForceUpdate().equals("10A")) {
								ams.startApp(app.getAppId(), null);
							}
						}
					})
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Confirm starts a download marked as an update rather than a fresh
							// download.
							mActivity.downApp(app.getAppId(),
									app.getPkgUrl(), DownLoadService.DownSign.Update);
						}
					}).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 加载App列表
	 */
	public void initApps() {
		// While a load is running, only the pull header is stopped, so a second pull does not
		// leave it spinning or start overlapping requests.
		if (isLoading) {
			mPullView.onHeaderRefreshComplete();
			return;
		}
		// Both lists are emptied so the reload starts from nothing and delApp sees only rows from
		// this load.
		mNewApps.clear();
		mAppInfoVOs.clear();
		mAdapter.notifyDataSetChanged();
		isLoading = true;
		// Always true here because the list was just cleared; NETWORK_LOADING is the state
		// shown until checkUpdate dismisses it.
		if (mAdapter.isEmpty()) {
			mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
		}

		// 开启线程加载本地
		MultiThreadhelper.execute(new MultiThreadhelper.RunOrUpdateListener<List<AppInfoVO>>() {
			@Override
			public List<AppInfoVO> onRunInThread() {
				HandlerDataHelper.clearAppByPref(mActivity);

				// This local list shadows the field, so the adapter's list is not touched here;
				// only onRunUiThread writes to the field.
				List<AppInfoVO> mAppInfoVOs = new ArrayList<AppInfoVO>();
				Collection<Application> installedAppList = ams
						.getInstalledApps();
				for (Application app : installedAppList) {
					String appId = app.getAppId();
					// Only installed apps with a non-null id that pass the authority check become
					// rows; isUpdate starts false, and update info comes from checkUpdate.
					if (appId != null && ams.checkAuthorityAppId(appId)) {
						AppInfoVO appInfoVO = new AppInfoVO();
						appInfoVO.setAppId(appId);
						appInfoVO.setName(app.getName());
						appInfoVO.setInstallIcon(app.getInstallIcon());
						appInfoVO.setSortId(app.getSortId());
						appInfoVO.setIsUpdate(false);
						mAppInfoVOs.add(appInfoVO);
					}
				}
				D.d("开始加载本地：" + mAppInfoVOs);
				// 删除隐藏应用
				HandlerDataHelper.filterHideApp(ams, mAppInfoVOs);
				D.d("加载本地后删除隐藏应用后：" + mAppInfoVOs);
				// 根据角色过滤没有权限应用
				RoleChangeHelper.authApps(mAppInfoVOs);
				D.d("加载本地后过滤非授权：" + mAppInfoVOs);

				// 过滤不属于当前分类的应用
				if (isSort()) {
					HandlerDataHelper.clearAppBySortId(mAppInfoVOs, mSortId);
				}
				// 过滤不包含关键字的应用
				if (!TextUtils.isEmpty(mSearchKey)) {
					HandlerDataHelper.clearAppBySearchKey(mAppInfoVOs,
							mSearchKey);
				}
				return mAppInfoVOs;
			}

			@Override
			public void onRunUiThread(List<AppInfoVO> obj) {
				// AppListHelper.this is needed because the local variable above shadows the field
				// name.
				AppListHelper.this.mAppInfoVOs.addAll(obj);
				// The network query starts only after local rows are in the list, so compareApps
				// receives them.
				fetchApps();
			}
		});
	}

	/**
	 * 网络查询
	 */
	private void fetchApps() {
		HttpParams params = new HttpParams();
		HandlerDataHelper.addCommonParams(params,
				DeviceUtil.getTabletDevice(mActivity),
				DeviceUtil.getOsVersion(),
				DeviceUtil.getDeviceId(mActivity));

		params.put("service_code", "PORTAL_0002");
		// A single page of up to 1000 rows is requested; an empty string is sent when there is no
		// category or search key.
		params.put("page_size", "1000");
		params.put("app_sort_ids", isSort() ? "" + mSortId : "");
		params.put("app_name", mSearchKey == null ? "" : mSearchKey);
		params.put("role_id", MyApplication.HOME_ROLE_ID);

		mKJHttp.post(Constants.QUERY_APP_LIST, params, new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				// Responses that arrive after the activity starts finishing are ignored, so no UI
				// is touched.
				if (!mActivity.isFinishing()) {
					super.onSuccess(t);
					D.d("请求网络应用：" + t);
					BaseResp baseResp = BaseResp.fromJson(t,
							BaseResp.class);
					// isAuthInvalid true means the session is no longer valid, so the user is logged
					// out and the list is not refreshed; isLoading stays set on this path.
					if (BaseResp.isAuthInvalid(baseResp)) {
						HandlerDataHelper.loginOut(mActivity, baseResp.getMsg());
					} else {
						AppResp resp = BaseResp.fromJson(t,
								AppResp.class);
						// A response without data or rows skips the merge but still goes on to
						// checkUpdate.
						if (resp != null && resp.getData() != null
								&& resp.getData().getRows() != null) {
							List<AppInfoVO> newApps = resp.getData().getRows();
							D.d("请求网络应用newApps：" + newApps);
							// 过滤隐藏应用
							HandlerDataHelper.filterHideApp(ams, newApps);
							D.d("请求网络应用删除隐藏应用newApps：" + newApps);
							// 过滤不属于当前分类的应用
							if (isSort()) {
								HandlerDataHelper.clearAppBySortId(newApps,
										mSortId);
							}

							// Server rows are stored before the search-key filter, so mNewApps can
							// hold rows that the keyword removes from display.
							mNewApps.addAll(newApps);

							// 过滤不包含关键字的应用
							if (!TextUtils.isEmpty(mSearchKey)) {
								HandlerDataHelper.clearAppBySearchKey(newApps,
										mSearchKey);
							}
							// The shown list and the filtered server rows go to compareApps, and
							// the adapter redraws after it returns.
							HandlerDataHelper.compareApps(mAppInfoVOs, newApps);
							D.d("请求网络应用之后合并的所有应用："
									+ String.valueOf(mAppInfoVOs));
							mAdapter.notifyDataSetChanged();
							checkUpdate();
						} else {
							// An empty response and a failed request both still reach checkUpdate,
							// the step that ends the load.
							checkUpdate();
						}
					}
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				if (!mActivity.isFinishing()) {
					super.onFailure(errorNo, strMsg);
					checkUpdate();
				}
			}
		});
	}

	/**
	 * 更新查询
	 */
	private void checkUpdate() {
		// The installed apps' versions and ids are sent in one string so the server can report
		// updates for them.
		String versions = AppService.getAppVersionAndId(ams.getInstalledApps());

		HttpParams params = new HttpParams();
		HandlerDataHelper.addCommonParams(params,
				DeviceUtil.getTabletDevice(mActivity),
				DeviceUtil.getOsVersion(),
				DeviceUtil.getDeviceId(mActivity));

		params.put("service_code", "PORTAL_0003");
		params.put("app_version_list", versions);

		mKJHttp.post(Constants.APP_UP_CHECK, params, new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				if (!mActivity.isFinishing()) {
					super.onSuccess(t);
					D.d("请求网络更新应用：" + t);
					BaseResp resp = BaseResp.fromJson(t, BaseResp.class);
					// Two logout checks run: isAuthInvalid on the parsed response, then the raw
					// code "AT01". Both return before the loading view is dismissed.
					if (BaseResp.isAuthInvalid(resp)) {
						HandlerDataHelper.loginOut(mActivity, resp.getMsg());
						return;
					}

					List<AppUpCheckVO> upCheckList = new ArrayList<AppUpCheckVO>();
					try {
						JSONObject obj = new JSONObject(t);
						String code = obj.getString("code");
						String msg = obj.getString("msg");
						if (code.equals("AT01")) {
							HandlerDataHelper.loginOut(mActivity, msg);
							return;
						} else if (code.equals("0000")) {
							JSONArray jsa = obj.getJSONArray("data");
							if (jsa != null && jsa.length() > 0) {
								for (int i = 0; i < jsa.length(); i++) {
									// getString throws when a key is missing; the catch below then
									// stops parsing, and entries already added and stored in AMS
									// stay.
									JSONObject jo = (JSONObject) jsa.get(i);
									AppUpCheckVO vo = new AppUpCheckVO();
									vo.setApp_status(jo.getString("app_status"));
									vo.setAppId(jo.getString("app_id"));
									vo.setAppForceUpdate(jo
											.getString("app_force_update"));
									vo.setAppUpdateLog(jo
											.getString("app_update_log"));
									vo.setCurVersion(jo
											.getString("cur_version"));
									vo.setPkgUrl(jo.getString("pkg_url"));
									vo.setUpdateDate(jo
											.getString("update_date"));
									vo.setSortId(jo.getString("sort_id"));
									// Each entry is stored in AMS by app id before handleUpCheck
									// runs on the shown rows.
									ams.putUpdateAppMap(vo.getAppId(), vo);
									upCheckList.add(vo);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					D.d("请求网络更新应用upCheckList：" + upCheckList);
					// handleUpCheck runs only when at least one update entry was parsed.
					if (!upCheckList.isEmpty()) {
						HandlerDataHelper.handleUpCheck(ams, mAppInfoVOs);
					}
					D.d("请求网络更新应用合并：" + String.valueOf(mAppInfoVOs));
					mAdapter.notifyDataSetChanged();
					mEmptyLayout.dismiss();
					// NODATA is shown only when nothing survived loading, after the loading
					// state is dismissed.
					if (mAdapter.isEmpty()) {
						mEmptyLayout.setErrorType(EmptyLayout.NODATA);
					}
					onHeaderRefreshComplete();
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				if (!mActivity.isFinishing()) {
					super.onFailure(errorNo, strMsg);
					// On failure the rows stay without update marks, and the empty state and
					// refresh end are handled as on success.
					mEmptyLayout.dismiss();
					if (mAdapter.isEmpty()) {
						mEmptyLayout.setErrorType(EmptyLayout.NODATA);
					}
					onHeaderRefreshComplete();
				}
			}
		});
	}

	/**
	 * This is the only place isLoading is cleared, so every load path that ends must come through
	 * here.
	 */
	private void onHeaderRefreshComplete() {
		mPullView.onHeaderRefreshComplete();
		isLoading = false;
	}

	private boolean isSort() {
		return mSortId != NO_SORT;
	}

	public void updateApp(AppDownItem item) {
		// On install success the row is rebuilt from the installed Application, keeping the old
		// row's content text; it returns if the id is not installed or not authorised.
		if (item.status == DownLoadService.STATUS_INSTALL_SUCCESS) {
			AppInfoVO appInfoVO = null;
			String id = item.appId;
			for (AppInfoVO app : mAppInfoVOs) {
				if (app.getAppId().equals(id)) {
					appInfoVO = app;
					break;
				}
			}

			// 根据id查询app
			Collection<Application> installedAppList = ams
					.getInstalledApps();
			Application application = null;
			for (Application app : installedAppList) {
				String appId = app.getAppId();
				if (appId != null && appId.equals(id)
						&& ams.checkAuthorityAppId(appId)) {
					application = app;
					break;
				}
			}
			if (application == null)
				return;

			String s = appInfoVO == null ? null : appInfoVO.getContent();
			AppInfoVO newAppInfoVO = HandlerDataHelper.newAppInfoVO(
					application, id);
			newAppInfoVO.setContent(s);
			// replaceAll swaps every element equal to the old row for the rebuilt one.
			Collections.replaceAll(mAppInfoVOs, appInfoVO, newAppInfoVO);
			mAdapter.notifyDataSetChanged();
		} else {
			// For other statuses the list is redrawn only if the app is among the rows between the
			// first and last visible positions, so changes for off-screen apps cause no redraw.
			int firstVisiblePosition = mListView.getFirstVisiblePosition();
			int lastVisiblePosition = mListView.getLastVisiblePosition();
			for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
				AppInfoVO appInfoVO = mAppInfoVOs.get(i);
				if (appInfoVO.getAppId().equals(item.appId)) {
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * 开始搜索
	 */
	public void searchApp(String searchText) {
		// Empty text, the same key as the current search, or a running load are refused with a
		// toast; otherwise the key is stored before initApps so both the local filter and the
		// query use it.
		if (TextUtils.isEmpty(searchText)) {
			Toast.makeText(mActivity, "请输入搜素关键字", Toast.LENGTH_SHORT).show();
		} else if (searchText.equals(mSearchKey)) {
			Toast.makeText(mActivity, "重复搜索", Toast.LENGTH_SHORT).show();
		} else if (isLoading) {
			Toast.makeText(mActivity, "正在搜索中", Toast.LENGTH_SHORT).show();
		} else {
			mSearchKey = searchText;
			initApps();
		}
	}

	/**
	 * Acts only when the id is in both the server rows and the shown rows. Each matching shown row
	 * is replaced with a copy of the last matching server row, with its content set again from
	 * that row.
	 */
	public void delApp(String appId) {
		AppInfoVO infoVO1 = null;
		AppInfoVO infoVO2 = null;
		for (AppInfoVO app : mNewApps) {
			if (app.getAppId().equals(appId)) {
				infoVO1 = app;
			}
		}
		if (infoVO1 != null) {
			for (AppInfoVO app : mAppInfoVOs) {
				if (app.getAppId().equals(appId)) {
					infoVO2 = app;
				}
			}
			if (infoVO2 != null) {
				String content = infoVO1.getContent();
				AppInfoVO newInstance = AppInfoVO.newInstance(infoVO1);
				newInstance.setContent(content);

				for (int i = 0; i < mAppInfoVOs.size(); i++) {
					if (mAppInfoVOs.get(i).getAppId().equals(appId)) {
						mAppInfoVOs.set(i, newInstance);
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
