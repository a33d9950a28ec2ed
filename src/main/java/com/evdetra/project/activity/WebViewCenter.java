/*
 * Lists web links and opens the tapped one in LoadingWebActivity. Fields marked with ViewInject
 * are bound from their ids, and a click attribute routes taps to goBack. initView sets up the
 * title bar, registers this activity as the TotiPotentListView's ICommViewListener, attaches a
 * WebViewUrlAdapter and calls initData. Through the listener callbacks, doInBackGround supplies
 * the items and callBackListData passes them to the adapter. A row tap looks up the AppInfoVO at
 * that position in objList and sends its package URL as the "URL" extra.
 */
package com.evdetra.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenronix.commonlibrary.R;
import com.zenronix.core.annotation.view.ViewInject;
import com.zenronix.customview.LoadMoreListView;
import com.zenronix.customview.TotiPotentListView;
import com.evdetra.project.adapter.WebViewUrlAdapter;
import com.evdetra.project.engine.model.AppInfoVO;
import com.evdetra.project.engine.service.AppService;

import java.util.ArrayList;
import java.util.List;

public class WebViewCenter extends BaseActivity implements
		TotiPotentListView.ICommViewListener {
	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.loaddataview)
	TotiPotentListView loadDataView;
	private LoadMoreListView loadMoreListView = null;
	private WebViewUrlAdapter webViewUrlAdapter;
	private AppService service;
	/**
	 * The click handler indexes this list by row position, so it must hold the same entries in the
	 * same order as the adapter.
	 */
	private List<Object> objList = new ArrayList<Object>();

	@ViewInject(id = R.id.title_bar_menu_btn, click = "goBack")
	ImageButton appMenu;
	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.title_bar_menu_share)
	ImageButton menuImg;
	@ViewInject(id = R.id.title_bar_name)
	TextView text;
	@ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.tv_left, click = "goBack")
	private TextView mTvLeft;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(com.chinatelecom.xinjiang.portal.R.layout.app_center);
		initView();
	}

	public void initView() {
		menuImg.setBackgroundResource(com.chinatelecom.xinjiang.portal.R.drawable.search);
		appMenu.setBackgroundResource(com.chinatelecom.xinjiang.portal.R.drawable.backbutton);
		appMenu.setVisibility(View.GONE);
		mTvLeft.setVisibility(View.VISIBLE);
		text.setText("");
		
		loadDataView.setCommViewListener(this);
		loadMoreListView = loadDataView.getLoadMoreListView();
		// Pull-to-refresh is turned off, so the list loads only through initData.
		loadDataView.setPullToreshareEnable(false);
		webViewUrlAdapter = new WebViewUrlAdapter(this, loadMoreListView);
		loadMoreListView.setAdapter(webViewUrlAdapter);
		loadDataView.initData();

		loadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/**
			 * 列表的点击事件
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast requires every entry in objList to be an AppInfoVO.
				AppInfoVO appInfoVO = (AppInfoVO) objList.get(position);
				if (appInfoVO != null) {
					showDetail(appInfoVO.getPkgUrl());
				}
			}

		});
	}

	public void showDetail(String url) {
		Intent itent = new Intent(this, LoadingWebActivity.class);
		itent.putExtra("URL", url);
		startActivity(itent);
	}

	@Override
	public List<Object> doInBackGround(int rows) {
		AppInfoVO appInfoVO=new AppInfoVO();
		appInfoVO.setPkgUrl("www.baidu.com");
		objList.add(appInfoVO);
		
		AppInfoVO appInfoVO2=new AppInfoVO();
		appInfoVO2.setPkgUrl("www.hao123.com");
		objList.add(appInfoVO2);
		
		AppInfoVO appInfoVO3=new AppInfoVO();
		appInfoVO3.setPkgUrl("www.360buy.com");
		objList.add(appInfoVO3);

		return objList;
	}

	@Override
	public void callBackListData(List<Object> list) {
		webViewUrlAdapter.setList(list, true);
	}

	@Override
	public void onHeadRefresh() {
		// Only the adapter is cleared; objList keeps its entries.
		webViewUrlAdapter.clear();
	}

	@Override
	public void goBack(View v) {
		finish();
	}

}
