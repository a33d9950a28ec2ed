/*
 * Screen for choosing which app starts automatically. initParam loads the app list, removes hidden
 * apps and keeps an unfiltered copy for searching. It then marks the current auto-start app's row
 * through lastClickPosition in the adapter. The search button refilters the shown list in place
 * from that copy and recomputes the marked row; the back and left-text controls close the screen.
 */
package com.evdetra.project.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.core.annotation.view.ViewInject;
import com.evdetra.project.adapter.LaunchSettingAdapter;
import com.evdetra.project.engine.AMS;
import com.evdetra.project.engine.model.AppInfoVO;
import com.evdetra.project.engine.service.AppService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LaunchSettingActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LaunchSettingActivity.class.getSimpleName();
	@ViewInject(id = com.zenronix.commonlibrary.R.id.title_bar_menu_btn)
	private ImageButton mIbBack;
	@ViewInject(id = com.zenronix.commonlibrary.R.id.title_bar_name)
	private TextView mTvTitle;
	@ViewInject(id = R.id.tv_left)
	private TextView mTvLeft;
	@ViewInject(id = R.id.title_bar_menu_share)
	private ImageButton mIbRight;

	@ViewInject(id = R.id.list_view)
	private ListView mListView;
	@ViewInject(id = R.id.et_search_keyword)
	private EditText mEtSearch;
	@ViewInject(id = R.id.sear_text_btn)
	private TextView mBtnSearch;

	/**
	 * mData is the list the adapter shows and is changed in place; mSearchTempData holds the
	 * unfiltered list that each search starts from.
	 */
	private List<AppInfoVO> mData = new ArrayList<AppInfoVO>();
	private List<AppInfoVO> mSearchTempData = new ArrayList<AppInfoVO>();

	/**
	 * Index in mData of the auto-start app, or -1 when that app is not in the current list.
	 */
	private int lastClickPosition;


	private LaunchSettingAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch_setting);
		initParam();
		initView();
		initListener();
	}

	private void initParam() {
		AppService service = new AppService(this);
		try {
			mData = service.getAppListCheck("first");
			Map<String, String> hideAppMap = AMS.getInstance().getHideAppMap();

			// Hidden apps are not offered as launch choices
			for (String appId : hideAppMap.keySet()) {
				// Stepping i back after a removal keeps the loop from skipping the element that
				// moved into slot i, so repeated rows with a hidden id are all removed.
				for (int i = 0; i < mData.size(); i++) {
					if (appId.equals(mData.get(i).getAppId())) {
						mData.remove(i);
						i--;
					}
				}
			}
			mSearchTempData.clear();
			mSearchTempData.addAll(mData);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached even after an exception; a null mData skips adapter setup and leaves the list
		// empty.
		if (mData != null) {
			
			initLastClickPosition();
			mAdapter = new LaunchSettingAdapter(this, mData, lastClickPosition);
			mListView.setAdapter(mAdapter);
		}
	}

	/**
	 * Linear search by app id; a null autoAppId matches nothing and leaves the position at -1.
	 */
	private void initLastClickPosition() {
		lastClickPosition = -1;
		String autoAppId = AutoStart.findAutoApp();
		for (int i = 0; i < mData.size(); i++) {
			AppInfoVO appInfoVO = mData.get(i);
			if (appInfoVO.getAppId().equals(autoAppId)) {
				lastClickPosition = i;
				break;
			}
		}
	}

	private void initView() {
		mTvTitle.setText(R.string.launch_setting);
		mIbBack.setVisibility(View.GONE);
		mTvLeft.setVisibility(View.VISIBLE);
		mIbRight.setVisibility(View.INVISIBLE);
		// Keeps the keyboard hidden when the screen opens, even though it has a search field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	private void initListener() {
		mIbBack.setOnClickListener(this);
		mTvLeft.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// initView hides the title-bar back button, so tv_left is the visible way out; both ids
		// finish.
		switch (v.getId()) {
		case com.zenronix.commonlibrary.R.id.title_bar_menu_btn:
		case R.id.tv_left:
			finish();
			break;
		case R.id.sear_text_btn:
			// The full list is restored before filtering, so each search starts fresh rather than
			// narrowing the last result; an empty query keeps every app.
			mData.clear();
			mData.addAll(mSearchTempData);
			String searchString = mEtSearch.getText().toString();
			for (int i = 0; i < mData.size(); i++) {
				AppInfoVO appInfo = mData.get(i);
				// Case-sensitive substring match on the name; for example, the query Map keeps
				// MapView but drops map.
				if(appInfo.getName().indexOf(searchString) == -1){
					mData.remove(i);
					i--;
				}
			}
			// Filtering shifts positions, so the auto-start row index is recomputed before the
			// adapter redraws.
			initLastClickPosition();
			mAdapter.setClickPosition(lastClickPosition);
			mAdapter.notifyDataSetChanged();
			
			break;
		default:
			break;
		}
	}



}
