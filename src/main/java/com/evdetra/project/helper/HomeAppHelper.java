/*
 * Drives the home screen's grid of apps: it merges the installed apps with the server's app list,
 * shows them, and turns taps into downloads, update prompts, launches or uninstalls, with a long
 * press toggling a delete mode. Setup starts in the grid's first pre-draw pass, which calls init;
 * initApps loads installed apps on a worker thread and then calls fetchApps. fetchApps shows any
 * cached server response, posts a fresh request and merges it through dealDatas, then checkUpdate
 * posts the installed versions and finally autoStart may launch one app. Three synchronized lists
 * are shared: the shown list, the local load result and the filtered server list. Every network
 * and thread callback drops its result when the activity is finishing or the role is not the home
 * role.
 */
package com.evdetra.project.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.zenronix.core.cache.ClientDataCache;
import com.zenronix.customview.loading.CustomLoading;
import com.evdetra.project.Constants;
import com.evdetra.project.MyApplication;
import com.evdetra.project.TrayApplication;
import com.evdetra.project.activity.BaseDownActivity;
import com.evdetra.project.activity.MainActivity;
import com.evdetra.project.adapter.HomeAppAdapter;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.PreferenceHelper;

/**
 * Build this before the grid is first drawn, since measuring and adapter setup happen in that
 * first pre-draw pass; updateApp and onKeyBack dereference the adapter, so they need that pass to
 * have run.
 */
public class HomeAppHelper {

	private static final String TAG = HomeAppHelper.class.getSimpleName();

	private final BaseDownActivity mActivity;
	private final GridView mGridView;
	private boolean hasMeasured;
	private int mGridViewHeight;
	/**
	 * Delete-mode flag, handed to the adapter on every update so each cell can render the mode.
	 */
	private boolean mLongClicked;
	private HomeAppAdapter mAdapter;
	/**
	 * The adapter is built over this same instance, so it is only ever changed in place (clear,
	 * addAll, set, remove) and never reassigned.
	 */
	private List<AppInfoVO> mAppInfoVOs = Collections
			.synchronizedList(new ArrayList<AppInfoVO>());
	/**
	 * Result of the last local load; autoStart launches only an app found in this list.
	 */
	private List<AppInfoVO> oldApps = Collections
			.synchronizedList(new ArrayList<AppInfoVO>());
	/**
	 * Filtered server list from the last merge; after a delete it decides whether the app stays
	 * visible as a server entry or leaves the grid.
	 */
	private List<AppInfoVO> mNewApps = Collections
			.synchronizedList(new ArrayList<AppInfoVO>());

	final AMS ams = AMS.getInstance();
	private KJHttp mKJHttp;

	/**
	 * Replaced by a new instance in fetchApps and in the delete confirmation, so closeDialog
	 * always acts on whichever instance was assigned last.
	 */
	private CustomLoading customLoading;
	/**
	 * Nothing in this class changes it, so fetchApps always takes the cached-response path and
	 * saves each valid response.
	 */
	private boolean isCache = true;

	/**
	 * A non-BaseDownActivity fails the cast and is rethrown as a RuntimeException, so construction
	 * never half-completes with a wrong activity.
	 */
	public HomeAppHelper(Activity activity, GridView gridView) {
		try {
			mActivity = (BaseDownActivity) activity;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(
					"activity must be BaseDownActivity's instance");
		}
		mGridView = gridView;
		customLoading = new CustomLoading(activity, "拼命加载中,请稍候...");
		ams.init(mActivity);
		mKJHttp = new KJHttp();

		ViewTreeObserver observer = gridView.getViewTreeObserver();
		// The listener is never removed and runs before every frame; hasMeasured turns every pass
		// after the first into a no-op.
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {
					try {
						// The height must be read before init because the adapter is created with
						// it.
						mGridViewHeight = mGridView.getHeight();
						hasMeasured = true;
						init();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Returning true lets the frame be drawn as usual.
				return true;
			}
		});
	}

	/**
	 * Refreshes only the cell whose app id matches the download item, instead of rebuilding the
	 * whole grid.
	 */
	public void updateApp(AppDownItem item) {
		mAdapter.updateItemData(mGridView, mAppInfoVOs, item.appId);
	}

	/**
	 * Back leaves delete mode and returns true so the caller can skip its default back handling;
	 * outside delete mode it returns false.
	 */
	public boolean onKeyBack() {
		boolean handle = false;
		if (mLongClicked) {
			mLongClicked = false;
			mAdapter.update(mAppInfoVOs, mLongClicked);
			handle = true;
		}
		return handle;
	}

	public void init() {
		initAdapter();
		initApps(MyApplication.HOME_ROLE_ID);
	}

	private void initAdapter() {
		mAdapter = new HomeAppAdapter(mActivity, mAppInfoVOs, mGridViewHeight,
				mLongClicked);
		mGridView.setAdapter(mAdapter);

		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press on any cell toggles the mode for the whole grid, not just that
				// cell.
				mLongClicked = !mLongClicked;
				mAdapter.update(mAppInfoVOs, mLongClicked);
				return true;
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the shown list directly, which holds because the adapter is
				// backed by that list.
				final AppInfoVO item = mAppInfoVOs.get(position);
				Application app = AMS.getInstance()
						.getApp(item.getAppId());

				// Example: outside delete mode, an installed app that checkAppIsUpdate flags
				// becomes 正常状态_待更新 and opens the update dialog; in delete mode, tapping an app
				// that is not installed just leaves delete mode.
				ItemState itemState;
				if (mLongClicked) { // 长按
					if (app == null) { // 没有安装
						mLongClicked = false;
						mAdapter.update(mAppInfoVOs, mLongClicked);
						return;
					} else { // 已经安装
						itemState = ItemState.按下状态_可删除;
					}
				} else {
					if (app != null) { // 已经安装

						if (AMS.getInstance().checkAppIsUpdate(
								item.getAppId())) {
							itemState = ItemState.正常状态_待更新;
						} else {
							itemState = ItemState.正常状态_正常;
						}
					} else { // 没有安装
						itemState = ItemState.正常状态_待下载;
					}
				}
				itemClick(item, itemState);
			}
		});

	}

	/**
	 * Any entry in the download state map with status 0, 1, 3 or STATUS_UNZIPING ends the tap
	 * here; status 0 and STATUS_UNZIPING show a toast, while 1 and 3 return silently.
	 */
	private void itemClick(final AppInfoVO app, ItemState itemState) {
		AppDownItem item = DownLoadService.APP_STATE_MAP.get(app.getAppId());
		if (item != null) {
			if (item.status == 0) {
				Toast.makeText(mActivity, "等待下载中", Toast.LENGTH_SHORT).show();
				return;
			} else if (item.status == 1
					|| item.status == 3) {
				return;
			} else if (item.status == DownLoadService.STATUS_UNZIPING) {
				Toast.makeText(mActivity, "正在安装", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		switch (itemState) {
		case 正常状态_待下载:
			mActivity.downApp(app.getAppId(), app.getPkgUrl(),
					DownLoadService.DownSign.Down);
			break;

		case 正常状态_待更新:
			// The extra warning line is added only when the force-update value is not "10A".
			String content = "确认更新'" + app.getName() + "'?";
			if (!"10A".equals(app.getAppForceUpdate())) {
				content = "确认更新'" + app.getName() + "'?"
						+ "\n\n" + "如果不更新将无法使用!";
			}
			new AlertDialog.Builder(mActivity).setTitle("更新提示")
					.setCancelable(false).setMessage(content)
					.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// Cancelling launches the installed version only for the "10A"
									// value; otherwise the dialog just closes.
									if ("10A".equals(app.getAppForceUpdate())) {
										ams.startApp(app.getAppId(), null);
									}
								}
							})
					.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							mActivity.downApp(app.getAppId(), app.getPkgUrl(),
									DownLoadService.DownSign.Update);
						}
					}).show();
			break;

		case 正常状态_正常:
			// When checkAppUninstall returns false the app is offered only for removal, and
			// confirming does the uninstall on the UI thread, unlike the delete-mode path below.
			boolean ok = ams.checkAppUninstall(app.getAppId());
			if (ok) {
				ams.startApp(app.getAppId(), null);
			} else {
				new AlertDialog.Builder(mActivity)
						.setTitle("删除提示")
						.setMessage(app.getName() + "应用已经下线，请卸载！")
						.setCancelable(false)
						.setPositiveButton("确认",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										HandlerDataHelper.removeAppIdFromPref(
												mActivity, app.getAppId());
										 ams.uninstall(app.getAppId(),app.getVersion());
										 TrayApplication.statSortMap(app.getSortId(),app.getAppId(),TrayApplication.StatSortType.UNINSTALL);
										mAppInfoVOs.remove(app);
										mAdapter.update(mAppInfoVOs,
												mLongClicked);
									}
								}).show();
			}
			break;

		case 按下状态_可删除:

			new AlertDialog.Builder(mActivity)
					.setTitle("删除提示")
					.setMessage("确认删除应用'" + app.getName() + "'？")
					.setCancelable(false)
					.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,int arg1) {
									return;
								}
							})
					.setPositiveButton("确认",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,int arg1) {
									// A fresh loading dialog with the delete text replaces the
									// current one before it is shown.
									customLoading = new CustomLoading(
											mActivity, "正在删除应用,请稍候...");
									showLoading();
									MultiThreadhelper
											.execute(new MultiThreadhelper.RunOrUpdateListener<Boolean>() {
												@Override
												public Boolean onRunInThread() {
													try {
														HandlerDataHelper
																.removeAppIdFromPref(
																		mActivity,
																		app.getAppId());

														 ams.uninstall(app.getAppId(),app.getVersion());
														 TrayApplication.statSortMap(app.getSortId(),app.getAppId(),TrayApplication.StatSortType.UNINSTALL);
														return true;
													} catch (Exception e) {
														e.printStackTrace();
														return false;
													}

												}

												@Override
												public void onRunUiThread(
														Boolean obj) {
													customLoading.closeDialog();
													if (obj) {
														String appId = app
																.getAppId();
														AppInfoVO shownItem = null;
														for (AppInfoVO item : mAppInfoVOs) {
															if (appId
																	.equals(item
																			.getAppId())) {
																shownItem = item;
																break;
															}
														}
														AppInfoVO serverItem = null;
														for (AppInfoVO item : mNewApps) {
															if (appId
																	.equals(item
																			.getAppId())) {
																serverItem = item;
																break;
															}
														}
														if (shownItem != null) {
															if (serverItem != null) {
																// 仍在服务端列表中的应用换成服务端数据
																for (int i = 0; i < mAppInfoVOs.size(); i++) {
																	if (appId
																			.equals(mAppInfoVOs.get(i)
																					.getAppId())) {
																		mAppInfoVOs.set(i, AppInfoVO
																				.newInstance(serverItem));
																		break;
																	}
																}
															} else {
																mAppInfoVOs
																		.remove(shownItem);
															}
														}

														mAdapter.update(
																mAppInfoVOs,
																mLongClicked);

														// Other receivers learn the removed app id through
														// this broadcast.
														Intent intent = new Intent();
														intent.setAction(MainActivity.ACTION_DEL_APP);
														intent.putExtra(
																"extra_del_app_id",
																appId);
														mActivity
																.sendBroadcast(intent);

														// The saved order is rewritten only when it actually
														// contained the removed id.
														List<String> myOrderIds = OrderHelper
																.getMyOrderIds(mActivity);
														if (myOrderIds
																.contains(appId)) {
															myOrderIds
																	.remove(appId);
															OrderHelper
																	.saveMyOrderIds(
																			mActivity,
																			myOrderIds);
														}
													} else {
														Toast.makeText(
																mActivity,
																"删除失败",
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											});
								}
					}).show();
			break;

		default:
			break;
		}

	}

	/**
	 * Only the home role does anything; all three lists are emptied and the grid redrawn empty
	 * before reloading.
	 */
	synchronized public void initApps(final String roleId) {
		if (roleId.equals(MyApplication.HOME_ROLE_ID)) {
			showLoading();
			oldApps.clear();
			mAppInfoVOs.clear();
			mNewApps.clear();
			mAdapter.update(mAppInfoVOs, mLongClicked);

			MultiThreadhelper
					.execute(new MultiThreadhelper.RunOrUpdateListener<List<AppInfoVO>>() {
						@Override
						public List<AppInfoVO> onRunInThread() {

							// This local list shadows the field, so the shown list is untouched
							// until the UI step swaps the result in.
							HandlerDataHelper.clearAppByPref(mActivity);
							List<AppInfoVO> mAppInfoVOs = new ArrayList<AppInfoVO>();
							Collection<Application> installedAppList = ams
									.getInstalledApps();
							AppInfoVO appInfoVO = null;
							for (Application app : installedAppList) {
								String appId = app.getAppId();
								// Installed apps with a null id or without authority from ams
								// never enter the list.
								if (appId != null && ams.checkAuthorityAppId(appId)) {
									appInfoVO = AppInfoVO.newInstance(app);
									appInfoVO.setIsUpdate(false);
									mAppInfoVOs.add(appInfoVO);

								}
							}
							D.d(TAG, "开始加载本地：" + mAppInfoVOs.toString());

							// 加载本地后删除隐藏应用
							HandlerDataHelper
									.filterHideApp(ams, mAppInfoVOs);
							D.d(TAG, "加载本地后删除隐藏应用后：" + mAppInfoVOs);

							// 加载本地后 再次过滤非授权应用
							RoleChangeHelper.authApps(mAppInfoVOs);
							D.d(TAG, mAppInfoVOs);

							// Filled from the worker thread, which is why the list is
							// synchronized.
							oldApps.addAll(mAppInfoVOs);
							return mAppInfoVOs;
						}

						@Override
						public void onRunUiThread(List<AppInfoVO> obj) {
							// When the activity is finishing, the role is not home or
							// Constants.BUG_UPDATE is set, the result is dropped and no server
							// fetch follows.
							if (mActivity.isFinishing()) {
								return;
							}
							if (!roleId.equals(MyApplication.HOME_ROLE_ID)
									|| Constants.BUG_UPDATE) {
								return;
							}

							// The local list is shown first, and only then is the server list
							// fetched and merged into it.
							mAppInfoVOs.clear();
							mAppInfoVOs.addAll(obj);
							customLoading.closeDialog();
							mAdapter.update(mAppInfoVOs, mLongClicked);
							fetchApps(roleId);
						}
					});
		}
	}

	/**
	 * 显示全屏进度条
	 */
	private void showLoading() {
		// 判断 由程序启动的升级对话框是否显示
		if (mActivity instanceof MainActivity) {
			// If MainActivity's update dialog is showing, the loading dialog is closed rather than
			// stacked on top of it.
			UpdateHelper updateHelper = ((MainActivity) mActivity)
					.getUpdateHelper();
			if (updateHelper != null) {
				if (updateHelper.isAlertDialogShow()) {
					customLoading.closeDialog();
					return;
				}
			}
		}
		customLoading.showDialog();
	}

	/**
	 * Example: with no cached response the spinner stays up until the network result arrives; with
	 * one, the cached list is merged and shown at once without a spinner.
	 */
	synchronized private void fetchApps(final String roleId) {
		if (roleId.equals(MyApplication.HOME_ROLE_ID)) {
			HttpParams params = new HttpParams();
			HandlerDataHelper.addCommonParams(params,
					DeviceUtil.getTabletDevice(mActivity),
					DeviceUtil.getOsVersion(),
					DeviceUtil.getDeviceId(mActivity));
			params.put("service_code", "PORTAL_0002");
			// A page size of 1000 fetches the list in one request with no paging.
			params.put("page_size", "1000");
			params.put("role_id", MyApplication.HOME_ROLE_ID);

			D.d(TAG, "params:" + params.getUrlParams());
			customLoading = new CustomLoading(mActivity, "最新应用加载中,请稍候...");
			if (isCache) {
				String loginCode = (String) ClientDataCache
						.getBusinessData("loginCode");
				// Read with the same preference name and key used when a response is saved, so
				// each login code keeps its own cached response.
				String t = PreferenceHelper.readString(mActivity, String.format("app_cache_name_%s", loginCode),
						MyApplication.HOME_ROLE_ID);

				if (TextUtils.isEmpty(t)) {
					showLoading();

				} else {
					// 处理数据
					final BaseResp resp = BaseResp.fromJson(t,
							BaseResp.class);
					// An isAuthInvalid result means the session was taken by another login, so the
					// user is logged out before any data is used.
					if (BaseResp.isAuthInvalid(resp)) {
						// 被挤掉
						HandlerDataHelper.loginOut(mActivity, resp.getMsg());
						// Returning here also skips the network request.
						return;
					} else {

						dealDatas(t);
					}
				}
			} else {
				showLoading();
			}

			// Start time for the logged request and merge durations.
			final long start = System.currentTimeMillis();

			D.d(TAG, "查询应用开始时间：" + start);

			mKJHttp.post(Constants.QUERY_APP_LIST, params, new HttpCallBack() {
				@Override
				public void onSuccess(String t) {
					if (mActivity.isFinishing()) {
						return;
					}
					if (!roleId.equals(MyApplication.HOME_ROLE_ID)) {
						return;
					}
					// The stale-result checks run before the base callback and before anything is
					// parsed.
					super.onSuccess(t);
					D.d(TAG, "请求网络应用：" + t);
					// 处理数据
					final BaseResp resp = BaseResp.fromJson(t,
							BaseResp.class);
					if (BaseResp.isAuthInvalid(resp)) {
						// 被挤掉
						HandlerDataHelper.loginOut(mActivity, resp.getMsg());
					} else {
						D.d(TAG,
								"查询应用列表时间："
										+ (System.currentTimeMillis() - start));
						// Only a response that passed the auth check is cached, so an auth-invalid
						// response is never saved.
						if (isCache) {
							// 写缓存
							String loginCode = (String) ClientDataCache
									.getBusinessData("loginCode");
							PreferenceHelper.write(mActivity,String.format("app_cache_name_%s", loginCode),
									MyApplication.HOME_ROLE_ID , t);
						}

						dealDatas(t);
						D.d(TAG,
								"处理应用列表时间："
										+ (System.currentTimeMillis() - start));
						// 检查更新应用的版本
						checkUpdate(roleId);
					}
				}

				@Override
				public void onFailure(int errorNo, String strMsg) {
					if (mActivity.isFinishing()) {
						return;
					}
					if (!roleId.equals(MyApplication.HOME_ROLE_ID)) {
						return;
					}
					D.d(TAG, "查询应用列表异常：" + errorNo + "|" + strMsg);
					Toast.makeText(mActivity, "应用查询失败", Toast.LENGTH_SHORT)
							.show();
					super.onFailure(errorNo, strMsg);
					checkUpdate(roleId);
				}
			});

		}
	}

	/**
	 * Parses the response as AppResp; a response missing its data or rows leaves every list
	 * unchanged.
	 */
	synchronized private void dealDatas(String t) {
		// 处理数据
		AppResp resp = BaseResp.fromJson(t, AppResp.class);
		if (BaseResp.isAuthInvalid(resp)) {
			// 被挤掉
			HandlerDataHelper.loginOut(mActivity, resp.getMsg());
		} else if (resp != null && resp.getData() != null
				&& resp.getData().getRows() != null) {
			// Hidden apps are filtered before authorization, the same order as the local load.
			List<AppInfoVO> newApps = resp.getData().getRows();
			D.d(TAG, "请求网络应用newApps：" + newApps);
			HandlerDataHelper.filterHideApp(ams, newApps);
			D.d(TAG, "请求网络应用删除隐藏应用newApps：" + newApps);
			// 过滤非授权
			RoleChangeHelper.authApps(newApps);
			D.d(TAG, "请求网络应用过滤非授权newApps：" + newApps);
			// mNewApps is replaced in full so it mirrors only the latest server list.
			mNewApps.clear();
			mNewApps.addAll(newApps);

			// role_Apps is emptied before the merge and refilled from the merged shown list
			// afterwards.
			MyApplication.role_Apps.clear();
			HandlerDataHelper.compareApps(mAppInfoVOs, newApps);
			MyApplication.role_Apps.addAll(mAppInfoVOs);

			D.d(TAG, "请求网络应用之后合并的所有应用：" + mAppInfoVOs);
			mAdapter.update(mAppInfoVOs, mLongClicked);

		}

	}

	synchronized private void checkUpdate(final String roleId) {
		if (roleId.equals(MyApplication.HOME_ROLE_ID)) {
			// The installed apps' versions and ids go to the server as one string parameter.
			String versions = AppService.getAppVersionAndId(ams.getInstalledApps());

			HttpParams params = new HttpParams();
			HandlerDataHelper.addCommonParams(params,
					DeviceUtil.getTabletDevice(mActivity),
					DeviceUtil.getOsVersion(),
					DeviceUtil.getDeviceId(mActivity));
			params.put("service_code", "PORTAL_0003");
			params.put("app_version_list", versions);

			D.d(TAG, "params:" + params.getUrlParams());
			mKJHttp.post(Constants.APP_UP_CHECK, params, new HttpCallBack() {
				@Override
				public void onSuccess(final String t) {
					if (mActivity.isFinishing()) {
						return;
					}
					if (!roleId.equals(MyApplication.HOME_ROLE_ID)) {
						return;
					}
					super.onSuccess(t);
					D.d(TAG, "请求网络更新应用：" + t);
					// 处理数据
					final BaseResp resp = BaseResp.fromJson(t,
							BaseResp.class);
					if (BaseResp.isAuthInvalid(resp)) {
						// 被挤掉
						HandlerDataHelper.loginOut(mActivity, resp.getMsg());

					} else {
						// A parse error stops the loop, but entries already parsed stay both in
						// this list and in ams.
						List<AppUpCheckVO> upCheckList = new ArrayList<AppUpCheckVO>();
						try {
							JSONObject obj = new JSONObject(t);
							String code = obj.getString("code");
							String msg = obj.getString("msg");
							// On "AT01" the user is logged out and the method returns before
							// closing the dialog or calling autoStart.
							if (code.equals("AT01")) { // 没有登录
								HandlerDataHelper.loginOut(mActivity, msg);
								return;

							} else if (code.equals("0000")) {
								JSONArray jsa = obj.getJSONArray("data");
								if (jsa != null && jsa.length() > 0) {
									JSONObject jo;
									AppUpCheckVO vo;
									for (int i = 0; i < jsa.length(); i++) {
										jo = (JSONObject) jsa.get(i);
										vo = new AppUpCheckVO();
										vo.setApp_status(jo
												.getString("app_status"));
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
										// Each parsed entry is recorded in ams under its app id.
										ams.putUpdateAppMap(vo.getAppId(), vo);
										upCheckList.add(vo);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						D.d(TAG, "请求网络更新应用upCheckList：" + upCheckList);
						// Update handling is applied to the shown list only when at least one
						// entry was parsed; the grid is redrawn either way.
						if (!upCheckList.isEmpty()) {
							HandlerDataHelper.handleUpCheck(ams, mAppInfoVOs);
						}
						D.d(TAG, "请求网络更新应用合并："
								+ String.valueOf(mAppInfoVOs));
						mAdapter.update(mAppInfoVOs, mLongClicked);

						customLoading.closeDialog();

						// Runs after the list is final, so an auto app is launched only once
						// loading has finished.
						autoStart();

					}
				}

				@Override
				public void onFailure(int errorNo, String strMsg) {
					if (mActivity.isFinishing()) {
						return;
					}
					if (!roleId.equals(MyApplication.HOME_ROLE_ID)) {
						return;
					}
					super.onFailure(errorNo, strMsg);
					// A failed check still closes the spinner and tries the auto launch.
					customLoading.closeDialog();
					autoStart();

				}
			});
		}
	}


	/**
	 * Set only once an app is actually launched, so autoStart fires at most once per helper.
	 */
	boolean hasAutoStart;

	/**
	 * Example: if findAutoAppId returns an id that is missing from oldApps, nothing launches and
	 * hasAutoStart stays false, so a later check may try again.
	 */
	private void autoStart() {
		if (!hasAutoStart) {
			String appId = findAutoAppId();
			if (appId != null) {
				for (AppInfoVO app : oldApps) {
					if (app.getAppId().equals(appId)) {
						ams.startApp(appId, null);
						hasAutoStart = true;
						break;
					}
				}
			}
		}
	}

	/**
	 * The order of ams.getAutoApps decides: the first auto id that matches an installed app wins,
	 * and null means none is installed.
	 */
	public String findAutoAppId() {
		Collection<Application> installedApps = ams
				.getInstalledApps();
		List<String> autoApps = ams.getAutoApps();
		for (String appId : autoApps) {
			for (Application installedApp : installedApps) {
				if (appId.equals(installedApp.getAppId())) {
					return appId;
				}
			}
		}
		return null;
	}

	/**
	 * Closes whichever loading dialog instance is current.
	 */
	public void onDestroy() {
		customLoading.closeDialog();
	}

	/**
	 * itemClick handles four of these states; the rest fall to its default case and do nothing.
	 */
	public enum ItemState {
		正常状态_待下载, 正常状态_正常, 正常状态_待更新, 按下状态_可删除, 按下状态_不可删除, 下载中, 安装中
	}

}
