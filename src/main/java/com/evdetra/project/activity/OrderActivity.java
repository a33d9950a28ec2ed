/*
 * Lets the user choose which installed apps count as their frequent functions. initApps builds, on
 * a worker thread through MultiThreadhelper, the installed apps the user is authorised for, minus
 * hidden ones and optionally filtered by a name keyword. The UI thread then refills the adapter's
 * list. mIds holds the chosen app ids; initApps reloads it from OrderHelper, passes it through
 * resetOrderIdsByAppInfoVOs with the loaded apps and saves it back. Each check toggle saves it
 * again.
 */
package com.evdetra.project.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.core.annotation.view.ViewInject;
import com.zenronix.customview.loading.CustomLoading;
import com.evdetra.project.engine.AMS;
import com.evdetra.project.engine.model.AppInfoVO;
import com.evdetra.project.engine.model.Application;
import com.evdetra.project.helper.HandlerDataHelper;
import com.evdetra.project.helper.MultiThreadhelper;
import com.evdetra.project.helper.OrderHelper;
import com.evdetra.project.util.D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class OrderActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(id = R.id.lv)
	private ListView mListView;

	@ViewInject(id = R.id.et_search_keyword)
	private EditText mEtKeyword;

	@ViewInject(id = R.id.sear_text_btn)
	private TextView mTvSearch;

	@ViewInject(id = R.id.tv_left)
	private TextView mTvLeft;

	@ViewInject(id = R.id.title_bar_menu_share)
	private ImageButton mIbRight;

	@ViewInject(id = com.zenronix.commonlibrary.R.id.title_bar_menu_btn)
	private ImageButton mIbLeft;

	@ViewInject(id = com.zenronix.commonlibrary.R.id.title_bar_name)
	private TextView mTvTitle;

	private KJAdapter<AppInfoVO> mAdapter;

	/**
	 * Created as a synchronized list; initApps replaces it with whatever list OrderHelper loads. A
	 * row is checked when its app id is in here.
	 */
	private List<String> mIds = Collections.synchronizedList(new ArrayList<String>());

	private CustomLoading customLoading;
	private AMS ams = AMS.getInstance();
	
	/**
	 * Backing list of mAdapter; only onRunUiThread and the search click change its contents.
	 */
	private List<AppInfoVO> mAppInfoVOs = Collections
			.synchronizedList(new ArrayList<AppInfoVO>());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		init();
	}

	private void init() {
		mTvTitle.setText("常用功能定制");
		mIbRight.setVisibility(View.INVISIBLE);
		mIbLeft.setVisibility(View.GONE);
		mTvLeft.setVisibility(View.VISIBLE);
		
		mIbLeft.setOnClickListener(this);
		mTvLeft.setOnClickListener(this);
		
		mTvSearch.setOnClickListener(this);
		customLoading = new CustomLoading(this, "拼命加载中,请稍候...");

		// Each row shows the icon decoded from the install-icon file path, the app name, and a
		// check image for whether the id is in mIds.
		mAdapter = new KJAdapter<AppInfoVO>(mListView, mAppInfoVOs,
				R.layout.item_order) {
			@Override
			public void convert(AdapterHolder helper, final AppInfoVO item,
					boolean isScrolling) {
				ImageView iv1 = helper.getView(R.id.iv1);
				final ImageView iv2 = helper.getView(R.id.iv2);

				iv1.setImageBitmap(BitmapFactory.decodeFile(item.getInstallIcon()));
				helper.setText(R.id.tv, item.getName());
				boolean contains = mIds.contains(item.getAppId());

				if (contains) {
					iv2.setImageResource(R.drawable.ic_checked);
				} else {
					iv2.setImageResource(R.drawable.ic_unchecked);
				}

				// Toggles the id in mIds, swaps the image and saves the whole set at once, so no
				// save step is needed on leaving.
				iv2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean contains = mIds.contains(item.getAppId());
						if (contains) {
							mIds.remove(item.getAppId());
							iv2.setImageResource(R.drawable.ic_unchecked);
						} else {
							mIds.add(item.getAppId());
							iv2.setImageResource(R.drawable.ic_checked);
						}
						OrderHelper.saveMyOrderIds(OrderActivity.this, mIds);
					}
				});
			}
		};
		mListView.setAdapter(mAdapter);

		// A row tap does the same toggle as the check image, finding that row's image through the
		// clicked view.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String appId = mAdapter.getItem(position).getAppId();
				boolean contains = mIds.contains(appId);
				ImageView iv2 = (ImageView) view.findViewById(R.id.iv2);
				if (contains) {
					mIds.remove(appId);
					iv2.setImageResource(R.drawable.ic_unchecked);
				} else {
					mIds.add(appId);
					iv2.setImageResource(R.drawable.ic_checked);
				}
				OrderHelper.saveMyOrderIds(OrderActivity.this, mIds);
			}
		});

		initApps();
	}

	@Override
	protected void onDestroy() {
		// Closes the dialog in case a load is still running when the screen goes away.
		customLoading.closeDialog();
		super.onDestroy();
	}

	public void initApps() {
		initApps(null);
	}

	/**
	 * A null or empty searchKey keeps every app; the match is a case-sensitive substring test on
	 * the name.
	 */
	public void initApps(final String searchKey) {
		customLoading.showDialog();
		MultiThreadhelper
				.execute(new MultiThreadhelper.RunOrUpdateListener<List<AppInfoVO>>() {

					@Override
					public List<AppInfoVO> onRunInThread() {
						// This local shadows the field, which is changed only later, on the UI
						// thread, in onRunUiThread.
						List<AppInfoVO> mAppInfoVOs = new ArrayList<AppInfoVO>();
						// 获取本地所有应用
						Collection<Application> installedAppList = ams.getInstalledApps();
						for (Application app : installedAppList) {
							String appId = app.getAppId();
							if (appId != null&&ams.checkAuthorityAppId(appId)) {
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

						HandlerDataHelper.filterHideApp(ams, mAppInfoVOs);
						D.d("加载本地后删除隐藏应用后：" + mAppInfoVOs);

						mIds = OrderHelper.getMyOrderIds(OrderActivity.this);
						OrderHelper.resetOrderIdsByAppInfoVOs(mIds, mAppInfoVOs);
						OrderHelper.saveMyOrderIds(OrderActivity.this, mIds);

						if (!TextUtils.isEmpty(searchKey)) {
							// Because removal happens inside an index loop, i-- makes the element
							// shifted into slot i still get checked. With A, B, C and only C
							// matching, A is removed and i returns to 0, then B is removed,
							// leaving C.
							for (int i = 0; i < mAppInfoVOs.size(); i++) {
								AppInfoVO appInfoVO = mAppInfoVOs.get(i);
								if (!appInfoVO.getName().contains(searchKey)) {
									mAppInfoVOs.remove(appInfoVO);
									i--;
								}
							}
						}
						D.d("匹配搜索关键字后：" + mAppInfoVOs);
						return mAppInfoVOs;
					}

					@Override
					public void onRunUiThread(List<AppInfoVO> obj) {
						// Clearing and refilling keeps the same list object the adapter was built
						// on.
						mAppInfoVOs.clear();
						mAppInfoVOs.addAll(obj);
						customLoading.closeDialog();
						mAdapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.zenronix.commonlibrary.R.id.title_bar_menu_btn:
		case R.id.tv_left:
			finish();
			break;
		// The list is emptied and redrawn before the reload so old rows disappear while the dialog
		// shows.
		case R.id.sear_text_btn:
			String searchText = mEtKeyword.getText().toString().trim();
			mAppInfoVOs.clear();
			mAdapter.notifyDataSetChanged();
			initApps(searchText);
			break;
		default:
			break;
		}
	}
}
