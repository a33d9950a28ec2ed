/*
 * Fetches app data from the portal server and merges it with the apps AMS reports as installed.
 * Each remote method builds a ParamsVO, calls setParams, adds its own service_code and posts with
 * FinalHttp.postSync. Replies are read through AppResp or by hand from a JSON object whose code
 * "0000" means success. "AT01" leads to a notification or LoginActivity, and other codes throw an
 * Exception carrying msg. Update-check results are cached in AMS behind the static
 * AMS.isCheckAppUpdate flag, which checkUpdateApp reads and clears and which getAppListCheck and
 * updateInstalledMem reach through it.
 */
package com.evdetra.project.engine.service;

import android.content.Context;
import android.content.Intent;

import com.zenronix.core.FinalDb;
import com.zenronix.core.FinalHttp;
import com.zenronix.core.FinalLogger;
import com.zenronix.core.common.Network;
import com.zenronix.core.http.AjaxParams;
import com.evdetra.project.Constants;
import com.evdetra.project.MyApplication;
import com.evdetra.project.activity.LoginActivity;
import com.evdetra.project.activity.MainActivity;
import com.evdetra.project.engine.AMS;
import com.evdetra.project.engine.model.AppInfoVO;
import com.evdetra.project.engine.model.AppUpCheckVO;
import com.evdetra.project.engine.model.Application;
import com.evdetra.project.engine.model.ParamsVO;
import com.evdetra.project.helper.HandlerDataHelper;
import com.evdetra.project.resp.AppResp;
import com.evdetra.project.resp.BaseResp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppService {

	/**
	 * Null when the no-argument constructor is used; loginOut, startActivity and AMS.init all
	 * receive it.
	 */
	private Context mContext;
	private FinalHttp finalHttp = new FinalHttp();
	private ThreadLocal<Map<String, Application>> localAppInfoCurrThread = new ThreadLocal<Map<String, Application>>();
	/**
	 * Only set by the Context constructor, and getAppListCheck deletes through it, so that method
	 * needs an instance built with a Context.
	 */
	private FinalDb finalDb;

	public AppService() {

	}

	public AppService(Context context) {
		this.mContext = context;
		this.finalDb = FinalDb.create(mContext);
	}

	/**
	 * A null pv is replaced by a default ParamsVO, so only the fixed client fields and paging
	 * defaults are sent. Returns null when the reply, its data or its rows are missing, or when
	 * BaseResp reports the auth as invalid; in that last case the user is logged out first.
	 */
	public List<AppInfoVO> getAppList(ParamsVO pv) throws Exception {
		List<AppInfoVO> appList = null;
		if (pv == null) {
			pv = new ParamsVO();
		}
		pv.setParams(pv);
		AjaxParams params = pv.getParams();
		params.put("service_code", "PORTAL_0002");
		long startTime = System.currentTimeMillis();
		Object responseResult = finalHttp.postSync(Constants.QUERY_APP_LIST, params);
		// Logs the round-trip time in milliseconds at error level.
		FinalLogger.e(AppService.class.getName(), "网络请求耗时：" + (String.valueOf(System.currentTimeMillis() - startTime) + ""));
		AppResp resp = BaseResp.fromJson(responseResult, AppResp.class);
		if (resp != null && resp.getData() != null) {
			if (resp.getData().getRows() != null) {
				if (BaseResp.isAuthInvalid(resp)) {
					HandlerDataHelper.loginOut(this.mContext, resp.getMsg());
				} else {
					appList = resp.getData().getRows();
				}
			}
		}
		return appList;
	}

	/**
	 * Sends the same PORTAL_0002 request as getAppList and keeps only the first row, so the
	 * filters set on paramsVO are expected to match at least one app.
	 */
	public AppInfoVO getAppInfo(ParamsVO paramsVO) throws Exception {
		AppInfoVO appInfoVO = null;
		if (paramsVO == null) {
			paramsVO = new ParamsVO();
		}
		paramsVO.setParams(paramsVO);
		AjaxParams params = paramsVO.getParams();
		params.put("service_code", "PORTAL_0002");
		Object responseResult = finalHttp.postSync(Constants.QUERY_APP_LIST, params);
		AppResp resp = BaseResp.fromJson(responseResult, AppResp.class);
		if (resp != null && resp.getData() != null) {
			if (resp.getData().getRows() != null) {
				if (BaseResp.isAuthInvalid(resp)) {
					HandlerDataHelper.loginOut(this.mContext, resp.getMsg());
				} else {
					appInfoVO = resp.getData().getRows().get(0);
				}
			}
		}
		return appInfoVO;
	}

	/**
	 * 检查是否有更新的应用
	 * 
	 * @param paramsVO
	 * @return
	 */
	public List<AppUpCheckVO> checkUpdateApp(ParamsVO paramsVO) throws Exception {
		// Taken before the cache is cleared below; it is only used when no fresh check runs, and
		// then stands for the previous results.
		Collection<AppUpCheckVO> cheList = AMS.getInstance().getAllAppUpdate();
		List<AppUpCheckVO> recheList = new ArrayList<AppUpCheckVO>();
		// Runs the network check only while the flag is set. The flag and the AMS cache are
		// cleared before the request, so a failing request still leaves both cleared, and later
		// calls return the empty cache until something sets the flag again.
		if (AMS.isCheckAppUpdate) {
			// 清空所有应用更新信息
			AMS.getInstance().removeAllPutUpdateAppMap();
			AMS.isCheckAppUpdate = false;
			if (paramsVO == null) {
				paramsVO = new ParamsVO();
			}
			paramsVO.setParams(paramsVO);
			AjaxParams params = paramsVO.getParams();
			params.put("service_code", "PORTAL_0003");
			Object responseResult = finalHttp.postSync(Constants.APP_UP_CHECK, params);
			// A reply without "code" or "msg" makes getString throw JSONException, which reaches
			// the caller.
			JSONObject obj = new JSONObject(responseResult.toString());
			String code = obj.getString("code");
			String msg = obj.getString("msg");
			// On success each row is parsed into an AppUpCheckVO, stored in the AMS map under its
			// app id, and also returned in the list.
			if (code.equals("0000")) {
				JSONArray jsa = obj.getJSONArray("data");
				if (jsa != null && jsa.length() > 0) {
					for (int i = 0; i < jsa.length(); i++) {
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
						AMS.getInstance().putUpdateAppMap(vo.getAppId(), vo);
						recheList.add(vo);
					}
				}
			} else if (code.equals("0001")) {
				throw new Exception(msg);
			} else if (code.equals("UE01")) {
				throw new Exception(msg);
			} else if (code.equals("0002")) {
				throw new Exception(msg);
			} else if (code.equals("0003")) {
				throw new Exception(msg);
			} else if (code.equals("0004")) {
				throw new Exception(msg);
			} else if (code.equals("AT01")) {
				if (!MyApplication.ticket) {
					MyApplication.ticket = false;
					MainActivity.addNotification(msg);
				}
			} else {
				throw new Exception(msg);
			}
		} else {
			// Without a fresh check, the cached results are copied into a new list; a null cache
			// gives an empty list.
			if (cheList != null) {
				Iterator<AppUpCheckVO> iter = cheList.iterator();
				while (iter.hasNext()) {
					recheList.add(iter.next());
				}
			}
		}
		return recheList;
	}

	/**
	 * 获取本地已安装应用及其更新信息
	 * 
	 * @param reqType
	 * @return
	 * @throws Exception
	 */
	public List<AppInfoVO> getAppListCheck(String reqType) throws Exception {
		// Reads installed apps from AMS and, when the network type is not zero and reqType is
		// "init", refreshes update info first. A failed check is printed and the list is still
		// built, just without update marks.
		AMS ams = AMS.getInstance();
		ams.init(this.mContext);
		List<AppInfoVO> appLists = new ArrayList<AppInfoVO>();

		Collection<Application> installedAppList = ams.getInstalledApps();// 获取本地安装的应用
		if (installedAppList != null && installedAppList.size() > 0) {
			Network network = Network.getInstance();
			network.init(mContext);
			int type = network.getNetWorkType();

			List<AppUpCheckVO> appUpCheckVoList = null;
			if (type != 0) {

				ParamsVO paramsVO = new ParamsVO();
				// The installed apps are sent as JSON text, for example
				// [{"app_id":"a1","version":"2.0"}].
				String versions = getAppVersionAndId(installedAppList);
				paramsVO.setAppVersionList(versions);
				if ("init".equals(reqType)) {
					try {
						appUpCheckVoList = this.checkUpdateApp(paramsVO);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			Iterator<Application> iter = installedAppList.iterator();
			while (iter.hasNext()) {
				Application app = iter.next();
				// Apps with no id, or whose id fails checkAuthorityAppId, are left out of the
				// result.
				if (app.getAppId() != null && AMS.getInstance().checkAuthorityAppId(app.getAppId())) {
					// An app in the installed collection but absent from the getInstalledApp map
					// is deleted from finalDb by id and skipped.
					if (!(ams.getInstalledApp().containsKey(app.getAppId()))) {// 检查数据库应用在线是否存在
						finalDb.deleteById(Application.class, app.getAppId());
						continue;
					}
					AppInfoVO appInfoVO = new AppInfoVO();
					// The list returned by checkUpdateApp only decides whether to look; the
					// per-app update record is fetched from the AMS cache by app id.
					if (appUpCheckVoList != null && appUpCheckVoList.size() > 0) {
						AppUpCheckVO checkVO = ams.checkAppUpdate(app.getAppId());
						if (checkVO != null) {
							appInfoVO.setApp_status(checkVO.getApp_status());
							appInfoVO.setAppId(app.getAppId());
							appInfoVO.setName(app.getName());
							appInfoVO.setInstallIcon(app.getInstallIcon());
							appInfoVO.setPkgUrl(checkVO.getPkgUrl());
							appInfoVO.setIsUpdate(true);
							appInfoVO.setAppForceUpdate(checkVO.getAppForceUpdate());
							appInfoVO.setInstallIcon(app.getInstallIcon());
						} else {
							appInfoVO.setAppId(app.getAppId());
							appInfoVO.setName(app.getName());
							appInfoVO.setInstallIcon(app.getInstallIcon());
							appInfoVO.setSortId(app.getSortId());
							appInfoVO.setIsUpdate(false);
							appInfoVO.setInstallIcon(app.getInstallIcon());
						}
					} else {
						appInfoVO.setAppId(app.getAppId());
						appInfoVO.setName(app.getName());
						appInfoVO.setInstallIcon(app.getInstallIcon());
						appInfoVO.setSortId(app.getSortId());
						appInfoVO.setIsUpdate(false);
						appInfoVO.setInstallIcon(app.getInstallIcon());
					}
					// Sets the sort id for every branch, including the update branch, which does
					// not set it earlier.
					appInfoVO.setSortId(app.getSortId());
					appLists.add(appInfoVO);
				}
			}
		}
		return appLists;
	}

	/**
	 * 获取默认应用列表
	 * 
	 * @param paramsVO
	 * @return
	 * @throws Exception
	 */
	public List<AppInfoVO> getDefaultAppList(ParamsVO paramsVO) throws Exception {
		// Unlike getAppList, there is no default for a null paramsVO here. Returns null when the
		// data array is empty, and reads only app_name and pkg_url from each row.
		paramsVO.setParams(paramsVO);
		AjaxParams params = paramsVO.getParams();
		params.put("service_code", "PORTAL_0005");
		List<AppInfoVO> appList = null;
		Object responseResult = finalHttp.postSync(Constants.QUERY_DEFAULT_APP_LIST, params);
		JSONObject obj = new JSONObject(responseResult.toString());
		String code = obj.getString("code");
		String msg = obj.getString("msg");
		if (code.equals("0000")) {
			JSONArray jsa = obj.getJSONArray("data");
			if (jsa != null && jsa.length() > 0) {
				appList = new ArrayList<AppInfoVO>();
				for (int i = 0; i < jsa.length(); i++) {
					JSONObject jo = (JSONObject) jsa.get(i);
					AppInfoVO vo = new AppInfoVO();
					vo.setName(jo.getString("app_name"));
					vo.setPkgUrl(jo.getString("pkg_url"));
					appList.add(vo);
				}
			}
		} else if (code.equals("0001")) {
			throw new Exception(msg);
		} else if (code.equals("UE01")) {
			throw new Exception(msg);
		} else if (code.equals("0002")) {
			throw new Exception(msg);
		} else if (code.equals("0003")) {
			throw new Exception(msg);
		} else if (code.equals("0004")) {
			throw new Exception(msg);
		} else if (code.equals("AT01")) {
			// "AT01" opens LoginActivity from mContext and returns null instead of throwing.
			Intent intent = new Intent(this.mContext, LoginActivity.class);
			this.mContext.startActivity(intent);
		} else {
			throw new Exception(msg);
		}
		return appList;
	}

	/**
	 * 获取推荐应用列表
	 * 
	 * @param paramsVO
	 * @return
	 * @throws Exception
	 */
	public List<AppInfoVO> getRecommendAppList(ParamsVO paramsVO) throws Exception {

		// Expects data to be an object holding a "rows" array. An empty array throws an Exception
		// with msg even when the code is "0000", so success always yields a non-empty list.
		paramsVO.setParams(paramsVO);
		AjaxParams params = paramsVO.getParams();
		params.put("service_code", "PORTAL_0006");
		FinalLogger.d("params==", params.toString());
		List<AppInfoVO> appList = null;
		Object responseResult = finalHttp.postSync(Constants.QUERY_recommendAPP_LIST, params);
		JSONObject obj = new JSONObject(responseResult.toString());
		String code = obj.getString("code");
		String msg = obj.getString("msg");
		if (code.equals("0000")) {
			JSONObject josonData = obj.getJSONObject("data");
			JSONArray jsa = josonData.getJSONArray("rows");
			if (jsa == null || jsa.length() <= 0) {
				throw new Exception(msg);
			}
			appList = new ArrayList<AppInfoVO>();
			for (int i = 0; i < jsa.length(); i++) {
				JSONObject jo = (JSONObject) jsa.get(i);
				AppInfoVO vo = new AppInfoVO();
				vo.setAppId(jo.getString("app_id"));
				vo.setContent(jo.getString("content"));
				vo.setDetailIconUrl(jo.getString("detail_icon_url"));
				vo.setInstallIconUrl(jo.getString("install_icon_url"));
				vo.setListIconUrl(jo.getString("list_icon_url"));
				vo.setOnlineTime(jo.getString("on_line_time"));
				vo.setName(jo.getString("name"));
				vo.setSize(jo.getString("size"));
				vo.setPkgUrl(jo.getString("pkg_url"));
				vo.setVersion(jo.getString("version"));
				// The install flag comes from AMS's local state for the app id, not from the
				// server row.
				vo.setIsInstall(AMS.getInstance().isInstall(jo.getString("app_id")));
				appList.add(vo);
			}
		} else if (code.equals("0001")) {
			throw new Exception(msg);
		} else if (code.equals("UE01")) {
			throw new Exception(msg);
		} else if (code.equals("0002")) {
			throw new Exception(msg);
		} else if (code.equals("0003")) {
			throw new Exception(msg);
		} else if (code.equals("0004")) {
			throw new Exception(msg);
		} else if (code.equals("AT01")) {
			Intent intent = new Intent(this.mContext, LoginActivity.class);
			this.mContext.startActivity(intent);
		} else {
			throw new Exception(msg);
		}
		return appList;
	}

	/**
	 * 检查本地应用是否需要更新
	 */
	public List<AppUpCheckVO> updateInstalledMem() {
		// Sends every installed app's id and version through checkUpdateApp, so whether a request
		// is actually made still depends on AMS.isCheckAppUpdate. Any exception is printed and
		// null is returned.
		AMS ams = AMS.getInstance();
		ams.init(this.mContext);
		List<AppUpCheckVO> appVoList = null;
		try {
			Collection<Application> appinfoList = ams.getInstalledApps();// 获取本地安装的应用
			ParamsVO paramsVO = new ParamsVO();
			String versions = getAppVersionAndId(appinfoList);
			paramsVO.setAppVersionList(versions);
			appVoList = this.checkUpdateApp(paramsVO);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appVoList;
	}

	/**
	 * 获取已安装应用的ID与版本号
	 * 
	 * @param appList
	 * @return
	 */
	public static String getAppVersionAndId(Collection<Application> appList) {
		// Each app becomes an object with app_id and version, in iteration order; a null or empty
		// collection gives "[]". For example, one app "a1" at version "2.0" gives
		// [{"app_id":"a1","version":"2.0"}].
		JSONArray versionArr = new JSONArray();
		if (appList != null && appList.size() > 0) {
			Iterator<Application> iter = appList.iterator();
			while (iter.hasNext()) {
				Application app = iter.next();
				JSONObject obj = new JSONObject();
				try {
					obj.put("app_id", app.getAppId());
					obj.put("version", app.getVersion());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				versionArr.put(obj);
			}
		}
		return versionArr.toString();
	}

	/**
	 * 获取已安装应用的ID与版本号
	 * 
	 * @param appMap
	 * @return
	 */
	public static String getAppVersionAndId(Map<String, Application> appMap) {
		// Only the map values are written; the keys themselves are not sent.
		JSONArray versionArr = new JSONArray();
		if (appMap != null && appMap.size() > 0) {
			for (Map.Entry<String, Application> entry : appMap.entrySet()) {
				Application app = entry.getValue();
				JSONObject obj = new JSONObject();
				try {
					obj.put("app_id", app.getAppId());
					obj.put("version", app.getVersion());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				versionArr.put(obj);
			}
		}
		return versionArr.toString();
	}

	/**
	 * 获取已安装应用的ID与版本号
	 * 
	 * @param appList
	 * @return
	 */
	public String getAppVersionAndId(List<Application> appList) {
		// Produces the same text as the Collection overload. A caller whose argument is typed as
		// List gets this instance method, because List is the more specific overload.
		JSONArray versionArr = new JSONArray();
		if (appList != null && appList.size() > 0) {
			for (int i = 0; i < appList.size(); i++) {
				Application app = appList.get(i);
				JSONObject obj = new JSONObject();
				try {
					obj.put("app_id", app.getAppId());
					obj.put("version", app.getVersion());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				versionArr.put(obj);
			}
		}
		return versionArr.toString();
	}

	/**
	 * 查询地市
	 * 
	 * @param paramsVO
	 * @return
	 */
	public JSONObject getRegionList(ParamsVO paramsVO) throws Exception {
		// Returns the raw reply object without checking its code, so the caller must read "code"
		// and "msg" itself; paramsVO must not be null.
		paramsVO.setParams(paramsVO);
		AjaxParams params = paramsVO.getParams();
		params.put("service_code", "PORTAL_0008");
		Object responseResult = finalHttp.postSync(Constants.REGION_GET, params);
		return new JSONObject(responseResult.toString());
	}

}
