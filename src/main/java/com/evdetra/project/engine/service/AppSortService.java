/*
 * Fetches the app category list with a blocking POST tagged with service code PORTAL_0001 and
 * turns the reply's data array into AppSortVO objects holding an id and a name. A reply code of
 * "0000" yields the list, which may be empty. Every other code throws an Exception carrying the
 * server's msg.
 */
package com.evdetra.project.engine.service;

import com.zenronix.core.FinalHttp;
import com.zenronix.core.http.AjaxParams;
import com.evdetra.project.Constants;
import com.evdetra.project.engine.model.AppSortVO;
import com.evdetra.project.engine.model.ParamsVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * APP列表业务
 * **/
public class AppSortService {
	/**请求http实例**/
	private FinalHttp finalHttp = new FinalHttp();

	/***
	 * 获取APP分类列表
	 * @param pvo ParamsVO
	 * **/
	public List<AppSortVO> getAppSortList(ParamsVO pvo) throws Exception{
		// A null argument is replaced by a fresh ParamsVO, so callers may pass null to send only
		// the default parameters.
		if(pvo==null) pvo = new ParamsVO();
		pvo.setParams(pvo);
		AjaxParams params = pvo.getParams();
		params.put("service_code", "PORTAL_0001");
		List<AppSortVO> appSortList = new ArrayList<AppSortVO>();
		JSONObject obj = null;
		// The reply is turned into a String and parsed as one JSON object; a missing code or msg
		// key makes getString throw JSONException before any branch runs.
		obj = new JSONObject(finalHttp.postSync(Constants.QUERY_APP_SORT,params).toString());
		String code = obj.getString("code");
		String msg = obj.getString("msg");
		if(code.equals("0000")){//成功
			JSONArray jsa=obj.getJSONArray("data");
			if(jsa!=null){
				for (int i = 0; i < jsa.length(); i++) {
					AppSortVO vo = new AppSortVO();
					// Each array element must be a JSON object; any other element makes this cast
					// throw ClassCastException.
					JSONObject jo = (JSONObject) jsa.get(i);
					vo.setAppSortId(jo.getString("app_sort_id"));
					vo.setAppSortName(jo.getString("app_sort_name"));
					appSortList.add(vo);
				}
			}
		}else if(code.equals("0001")){
			// Each non-success branch throws the same plain Exception with the server text, so
			// callers can see only msg, not which code came back.
			throw new Exception(msg);
		}else if(code.equals("UE01")){
			throw new Exception(msg);
		}else if(code.equals("0002")){
			throw new Exception(msg);
		}else if(code.equals("0003")){
			throw new Exception(msg);
		}else if(code.equals("0004")){
			throw new Exception(msg);
		}else{
			throw new Exception(msg);
		}
		return appSortList;
	}
}
