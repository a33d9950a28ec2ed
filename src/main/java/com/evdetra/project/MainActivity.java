/*
 * Shows the user's apps as paged four-column grids inside a horizontal ScrollLayout, with a row of
 * dots below marking the current page. onCreate and onResume lead to initView, which runs
 * findViews (sizes a page and loads the filtered list plus a trailing add entry), then setGrid
 * (one GridView per page), then setCurPage (the dots). Tapping a cell either starts the app or,
 * when its delete, update or "xiezai" overlay is showing, opens a dialog that uninstalls or
 * downloads an update and then rebuilds the grids. The activity also handles a double back press
 * that logs out, a client update check, and caching of splash and ad images from the server.
 * Several AsyncTasks only post Runnables back through handler, so the UI work runs on the looper
 * of the thread that built the activity.
 */
package com.evdetra.project;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.core.FinalDb;
import com.zenronix.core.FinalLogger;
import com.zenronix.core.HttpService;
import com.zenronix.core.annotation.view.ViewInject;
import com.zenronix.core.cache.ClientDataCache;
import com.zenronix.core.cache.ImageFileCache;
import com.zenronix.core.cache.ImageGetFromHttp;
import com.zenronix.core.http.AjaxParams;
import com.zenronix.customview.loading.CustomLoading;
import com.evdetra.project.activity.AutoStart;
import com.evdetra.project.activity.BaseActivity;
import com.evdetra.project.adapter.MainAdapter;
import com.evdetra.project.engine.AMS;
import com.evdetra.project.engine.DownLoadApp;
import com.evdetra.project.engine.DownLoadManager;
import com.evdetra.project.engine.common.MyProgressBar;
import com.evdetra.project.engine.model.Advertisement;
import com.evdetra.project.engine.model.AppInfoVO;
import com.evdetra.project.engine.model.ParamsMap;
import com.evdetra.project.engine.model.ParamsVO;
import com.evdetra.project.engine.model.SplashVO;
import com.evdetra.project.engine.model.TrayVO;
import com.evdetra.project.engine.service.AppService;
import com.evdetra.project.engine.service.ClientService;
import com.evdetra.project.view.ScrollLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页应用Activity
 * 
 */
@SuppressLint("WorldReadableFiles")
public class MainActivity extends BaseActivity {
	/**
	 * 初始化页面的请求类型
	 */
	public static final String INITVIEW_REF = "init";
	/**
	 * LOG
	 */
	private static final String TAG = "MainActivity";

	/**
	 * 注销时显示的加载提示
	 */
	private static final String LOADING_MSG = "注销中,请稍后...";

	/**
	 * 每页显示的应用个数
	 */
	private static float PAGE_SIZE;

	/**
	 * 上下文
	 */
	private static Context mContext;

	/**
	 * fanal db
	 */
	private FinalDb finalDb = null;

	/**
	 * 图片控件
	 */
	@ViewInject(id = com.zenronix.commonlibrary.R.id.title_bar_menu_btn)
	ImageButton menuImg;

	/**
	 * 应用菜单按钮
	 */
	@ViewInject(click = "menuClick", id = R.id.title_bar_menu_share)
	ImageButton appMenu;

	/**
	 * 预置应用自动启动
	 */
	private AutoStart autoStart;

	/**
	 * 图片文件缓存
	 */
	ImageFileCache fileCache = null;

	/**
	 * 进度条
	 */
	private CustomLoading customLoading = null;

	/**
	 * 应用列表布局
	 */
	private ScrollLayout curPage;
	/**
	 * 当前选中图片ID
	 */
	private int gridID = -1;
	/**
	 * app数据列表
	 */
	private List<AppInfoVO> lstData = new ArrayList<AppInfoVO>();
	/**
	 * 底部分页面标签
	 */
	private LinearLayout layoutBottom;
	/**
	 * 分页标记图片
	 */
	private ImageView imgCur;
	/**
	 * 应用网格布局
	 */
	private GridView gridView;
	/**
	 * 进入设置是退出登录框
	 */
	@ViewInject(id = R.id.set_pass_layout, click = "passLayoutClick")
	LinearLayout passLayout;
	/**
	 * 系统头部配置按钮
	 */
	@ViewInject(id = R.id.title_dx_logo)
	ImageButton titleDxLogo;
	/**
	 * 当前页数
	 */
	private int PageCurrent;

	/**
	 * 总共页数
	 */
	private int pageCount;

	/**
	 * Wires the title bar, creates the database, image cache and loading dialog, builds the grids
	 * with the "init" request type and only then creates AutoStart, which onResume depends on.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_easemain);
		// Both title bar buttons get an image and are then set GONE, so neither one is shown.
		ImageButton menuImg = (ImageButton) findViewById(com.zenronix.commonlibrary.R.id.title_bar_menu_btn);
		menuImg.setImageResource(R.drawable.category);
		appMenu.setImageResource(R.drawable.appmenu);
		menuImg.setVisibility(View.GONE);
		appMenu.setVisibility(View.GONE);
		((TextView) findViewById(com.zenronix.commonlibrary.R.id.title_bar_name)).setText("我的应用");
		finalDb = FinalDb.create(this);
		// mContext is static and points at this activity; the adapters, grids, toasts and
		// AsyncTasks below all use it.
		mContext = MainActivity.this;
		fileCache = new ImageFileCache(mContext);
		customLoading = new CustomLoading(MainActivity.this, "拼命加载中,请稍后...");
		initView(INITVIEW_REF);
		autoStart = new AutoStart(this);

	}

	/**
	 * 获取文件存放路径
	 * 
	 * @return 文件路径
	 */
	public String getFilePath() {
		// For package p the result is the external storage root followed by
		// /Android/data/p/applications/, ending in a separator so callers can append a file name.
		String setDir = "/Android/data/" + this.getApplicationInfo().packageName + "/applications/";
		File extAppDir = new File(Environment.getExternalStorageDirectory(), setDir);
		return extAppDir.getPath() + File.separator;
	}

	/**
	 * 获取Menu页面控件
	 */
	private void findViews(String type) {
		// Must run before setGrid: it sets PAGE_SIZE, the height of the scroll area and lstData,
		// which setGrid divides and slices.
		curPage = (ScrollLayout) findViewById(R.id.mainScroll);
		layoutBottom = (LinearLayout) findViewById(R.id.layout_scr_bottom);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		float density = dm.density;

		// Usable height is the screen height minus 180 density-scaled pixels, and one row takes
		// 106 of them; e.g. 1920 px at density 3 gives 1380 px, 1380 / 318 gives 4 rows, so
		// PAGE_SIZE is 16.
		int realHeight = (int) (screenHeight - 180 * density);
		float oneRowHeight = 106 * density;
		int rows = (int) (realHeight / oneRowHeight);
		// Four cells per row, matching setNumColumns(4) in setGrid.
		PAGE_SIZE = rows * 4;
		curPage.getLayoutParams().height = realHeight;

		AppService service = new AppService(this);
		try {
			// If anything in this try throws, the exception is only printed and lstData keeps
			// whatever it held at that point, and the add entry may not be appended.
			lstData = service.getAppListCheck(type);
			// 隐藏已隐藏APP
			Map<String, String> hideAppMap = AMS.getInstance().getHideAppMap();
			// Every id in the hidden-app map is removed from the list; the i-- after remove keeps
			// the index on the element that shifted into slot i, so adjacent matches are all
			// removed.
			for (String appId : hideAppMap.keySet()) {
				for (int i = 0; i < lstData.size(); i++) {
					if (appId.equals(lstData.get(i).getAppId())) {
						lstData.remove(i);
						i--;
					}

				}
			}

			// 添加“添加”图标
			AppInfoVO appinfo = new AppInfoVO();
			// The add entry always goes last, and showDel and the long-click handler rely on that:
			// the final cell never shows a delete overlay.
			appinfo.setAppId("10");
			appinfo.setName("添加");
			lstData.add(appinfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A tap on the scroll area, or lifting a finger on it, hides the delete overlays of the
		// current page; onTouch returns false, so the scroll layout still handles the gesture
		// itself.
		curPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDel("hide");
			}
		});
		curPage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent ev) {
				int action = ev.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					showDel("hide");
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * 设置网格
	 */
	private void setGrid(String type) {
		// Each MainAdapter receives the full list, its page index i and PAGE_SIZE. The page count
		// rounds up because PAGE_SIZE is a float: 17 entries with PAGE_SIZE 16 give ceil(1.0625),
		// which is 2 pages.
		if (lstData != null) {
			pageCount = (int) Math.ceil(lstData.size() / PAGE_SIZE);
			if (gridView != null) {
				// gridView is non-null only after an earlier build, so old pages are cleared
				// before a rebuild adds new ones; on the first build there is nothing to remove.
				curPage.removeAllViews();
			}
			for (int i = 0; i < pageCount; i++) {
				gridView = new GridView(mContext);
				gridView.setAdapter(new MainAdapter(mContext, lstData, i, type, PAGE_SIZE));
				gridView.setNumColumns(4);
				gridView.setHorizontalSpacing(0);
				gridView.setVerticalSpacing(0);
				gridView.setSelector(R.color.TRANSPARENT);
				// 去掉点击时候颜色
				gridView.setSelected(false);
				gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
						// The list index is id + page * PAGE_SIZE, plus 1 to compare with the
						// size; e.g. page 1, id 3 and PAGE_SIZE 16 give 20, so with 20 entries
						// this is the add cell and no overlays appear. Returning true consumes the
						// long click.
						PageCurrent = curPage.getCurScreen();
						long sposition = (long) (id + PageCurrent * PAGE_SIZE + 1);
						if (sposition != lstData.size()) {
							showDel("show");
						}
						return true;
					}
				});
				// 点击事件
				gridView.setOnItemClickListener(gridListener);
				curPage.addView(gridView);
			}
		}
	}

	/**
	 * 展示删除，或隐藏所有删除和更新
	 */
	public void showDel(String type) {
		// Touches only the grid of PageCurrent and only the child views that grid currently holds.
		int childCount = curPage.getChildCount();
		if (childCount > 0) {
			int count;
			boolean isLast;
			// isLastOne marks the final child on the last page, the add cell: "show" never turns
			// on its delete overlay, while "hide" applies to every cell.
			if ((PageCurrent + 1) == pageCount) {
				isLast = true;
			} else {
				isLast = false;
			}
			View v = curPage.getChildAt(PageCurrent);
			if (v instanceof GridView) {
				count = ((GridView) v).getChildCount();
				for (int i = 0; i < count; i++) {
					boolean isLastOne;
					if (((i + 1) == count) && isLast) {
						isLastOne = true;
					} else {
						isLastOne = false;
					}
					View linv = ((ViewGroup) v).getChildAt(i);
					if (linv instanceof LinearLayout) {
						View rView = ((LinearLayout) linv).getChildAt(0);
						if (rView instanceof AbsoluteLayout) {
							// Each cell is a LinearLayout whose first child is an AbsoluteLayout:
							// child 1 is the progress text, 2 the delete overlay, 3 the update
							// overlay and 4 the "xiezai" overlay, the same indices used by
							// getProgressBar, changeUpImg and delAndUpIsGone.
							View delView = ((AbsoluteLayout) rView).getChildAt(2);
							if ((delView.getVisibility() == View.GONE) & !isLastOne & type.equals("show")) {
								delView.setVisibility(View.VISIBLE);
							}
							if ((delView.getVisibility() == View.VISIBLE) && type.equals("hide")) {
								delView.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 获取进度条
	 */
	private TextView getProgressBar(View v) {
		// Returns child 1 of the cell's AbsoluteLayout, or null when the cell does not have that
		// shape.
		if (v instanceof LinearLayout) {
			View rView = ((LinearLayout) v).getChildAt(0);
			if (rView instanceof AbsoluteLayout) {
				return (TextView) ((AbsoluteLayout) rView).getChildAt(1);
			}
		}
		return null;
	}

	/**
	 * 隐藏更新按钮
	 */
	private void changeUpImg(View v) {
		// Called after a successful update so that the next tap on the cell falls through to a
		// plain launch.
		if (v instanceof LinearLayout) {
			View rView = ((LinearLayout) v).getChildAt(0);
			if (rView instanceof AbsoluteLayout) {
				View updateView = ((AbsoluteLayout) rView).getChildAt(3);
				if (updateView.getVisibility() != View.GONE) {
					updateView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 判断删除、更新或卸载按钮是否显示
	 */
	private boolean delAndUpIsGone(View v, String buttonType) {
		// True when the overlay named by buttonType ("del", "update" or "xiezai") is anything but
		// GONE; any other type, or a cell of another shape, gives false.
		boolean bool = false;
		if (v instanceof LinearLayout) {
			View rView = ((LinearLayout) v).getChildAt(0);
			if (rView instanceof AbsoluteLayout) {
				View delView = ((AbsoluteLayout) rView).getChildAt(2);
				View updateView = ((AbsoluteLayout) rView).getChildAt(3);
				View xieView = ((AbsoluteLayout) rView).getChildAt(4);
				if ((delView.getVisibility() != View.GONE) && buttonType.equals("del")) {
					bool = true;
				}
				if ((updateView.getVisibility() != View.GONE) && buttonType.equals("update")) {
					bool = true;
				}
				if ((xieView.getVisibility() != View.GONE) && buttonType.equals("xiezai")) {
					bool = true;
				}
			}
		}
		return bool;
	}

	/**
	 * 设置分页面个数，及滚动位置
	 * 
	 * @param page
	 */
	public void setCurPage(int page) {
		// The dots are rebuilt on every page change, and a single page shows none. Each dot's id
		// is its page index, so 3 pages with page 1 give white, dark, white. All dots share one
		// 18×18 px LayoutParams with a 12 px right margin.
		layoutBottom.removeAllViews();
		if (pageCount != 1) {
			LinearLayout.LayoutParams imgCurParams = new LinearLayout.LayoutParams(18, 18);
			imgCurParams.setMargins(0, 0, 12, 0);
			for (int i = 0; i < pageCount; i++) {
				imgCur = new ImageView(mContext);
				imgCur.setBackgroundResource(R.drawable.white_dot);
				imgCur.setId(i);
				imgCur.setLayoutParams(imgCurParams);
				if (imgCur.getId() == page) {
					imgCur.setBackgroundResource(R.drawable.dark_dot);
				}
				layoutBottom.addView(imgCur);
			}
		}
	}

	/**
	 * 初始化页面
	 */
	public void initView(String reqType) {
		// setGrid sets pageCount, which setCurPage reads, so the order of these calls matters; the
		// page listener is replaced on each call.
		findViews(reqType);
		setGrid(reqType);
		setCurPage(0);
		curPage.setPageListener(new ScrollLayout.PageListener() {

			@Override
			public void page(int page) {
				setCurPage(page);
			}
		});
	}

	/**
	 * 菜单按钮事件
	 */
	public void menuClick(View view) {

	}

	Runnable showLoadingRunnable = new Runnable() {
		@Override
		public void run() {
			customLoading.showDialog();
		}
	};

	// girdview的点击事件
	public AdapterView.OnItemClickListener gridListener = new GridView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> gParent, final View view, int location, long id) {
			// The index into lstData adds the page offset: location 3 on page 1 with PAGE_SIZE 16
			// gives 19.
			PageCurrent = curPage.getCurScreen();
			gridID = (int) (location + PageCurrent * PAGE_SIZE);
			// The grid's tag remembers the last tapped cell so that its background can be reset
			// before the new cell is tagged.
			if (((GridView) gParent).getTag() != null) {
				((View) ((GridView) gParent).getTag()).setBackgroundResource(R.color.TRANSPARENT);
			}
			((GridView) gParent).setTag(view);
			final AppInfoVO app = lstData.get(gridID);
			view.setBackgroundResource(R.color.TRANSPARENT);
			final AMS ams = AMS.getInstance();
			ams.init(mContext);
			// Overlays are read from the tapped cell; delete wins over update and update over
			// "xiezai", and if none is showing the app is launched directly.
			boolean delBool = delAndUpIsGone(view, "del");
			boolean upBool = delAndUpIsGone(view, "update");
			boolean isXieZai = delAndUpIsGone(view, "xiezai");
			if (delBool || upBool || isXieZai) {
				if (delBool) {
					// Dialogs are built on this activity, which is started on its own (no parent).
					new AlertDialog.Builder(MainActivity.this).setTitle("删除提示").setMessage("确认删除应用'" + app.getName() + "'？").setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The cell is hidden at once, then the grids are rebuilt with the
							// "refresh" request type and REFRESH_MARKED is set to "yes".
							ams.uninstall(app.getAppId(), app.getVersion());
							view.setVisibility(View.GONE);
							TrayApplication.statSortMap(app.getSortId(), app.getAppId(), TrayApplication.StatSortType.UNINSTALL);
							initView("refresh");
							Constants.REFRESH_MARKED = "yes";
						}
					}).show();
				} else if (upBool) {
					// The message carries the extra warning whenever the force-update value is not
					// "10A"; Cancel launches the installed app only when the value is "10A" and
					// otherwise does nothing.
					String content = "确认更新'" + app.getName() + "'?";
					if (!app.getAppForceUpdate().equals("10A")) {
						content = "确认更新'" + app.getName() + "'?" + "\n\n如果不更新将无法使用!";
					}
					new AlertDialog.Builder(MainActivity.this).setTitle("更新提示").setCancelable(false).setMessage(content).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							if (app.getAppForceUpdate().equals("10A")) {
								ams.startApp(app.getAppId(), null);
							}
						}
					}).setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The progress text is shown during the download and hidden again on
							// success or on failure.
							final TextView textView = getProgressBar(view);
							textView.setVisibility(View.VISIBLE);
							DownLoadApp dwonApp = new DownLoadApp(mContext, textView, "upload");
							dwonApp.download(Constants.SERIVCE_DOWNLOAD + app.getPkgUrl(), new DownLoadApp.DownCallBack() {
								public void onSuccess(File file) {
									textView.setVisibility(View.GONE);
									ams.removeUpdateAppMap(app.getAppId()); // 已更新：重建网格时不再标记
									Constants.REFRESH_MARKED = "yes";
									// CheckUpdateApp rechecks the list in the background and then
									// posts initView, which rebuilds this grid, so the map removal
									// above has to happen before it starts.
									CheckUpdateApp checkApp = new CheckUpdateApp();
									TrayApplication.statSortMap(app.getSortId(), app.getAppId(), TrayApplication.StatSortType.UPDATE);
									checkApp.execute();
									changeUpImg(view);
								}

								@Override
								public void onFailure(Throwable t, String strMsg) {
									textView.setVisibility(View.GONE);
								}
							});
						}
					}).show();
				} else if (isXieZai) {
					// Not cancelable and with only a confirm button, so the only way out is to
					// uninstall; the rebuild then uses INITVIEW_REF, unlike the "refresh" used by
					// the delete path.
					new AlertDialog.Builder(MainActivity.this).setTitle("删除提示").setMessage(app.getName() + "应用已经下线，请卸载！").setCancelable(false).setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ams.uninstall(app.getAppId(), app.getVersion());
							TrayApplication.statSortMap(app.getSortId(), app.getAppId(), TrayApplication.StatSortType.UNINSTALL);
							view.setVisibility(View.GONE);
							initView(INITVIEW_REF);
							Constants.REFRESH_MARKED = "yes";
						}
					}).show();
				}
			} else {
				ams.startApp(app.getAppId(), null);
			}
		}
	};

	/**
	 * The delayed message from exit() arrives here after 2 s and clears isExit, so a second back
	 * press logs out only inside that window.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * 是否已按过一次退出
	 */
	private boolean isExit;

	/**
	 * handler
	 */
	private Handler handlers = new Handler();

	@Override
	protected void onResume() {
		// The progress dialog for preset apps is created only while AutoStart.isCalled is false,
		// but autoStartFlow runs 500 ms after every resume.
		if (!AutoStart.isCalled) {
			MyProgressBar progressBar = new MyProgressBar(this, "初始化预置应用....");
			progressBar.initDialog();
			autoStart.setProgressBar(progressBar);
		}
		handlers.postDelayed(new Runnable() {
			@Override
			public void run() {
				autoStart.autoStartFlow();
			}
		}, 500);

		// The new-app flag is moved into AMS.isCheckAppUpdate once and then reset to 0.
		if (TrayApplication.checkAppNew == 1) {
			AMS.isCheckAppUpdate = true;
			TrayApplication.checkAppNew = 0;
		}
		// Rebuilds the grids on every resume, including the first, right after onCreate has
		// already built them.
		InitView view = new InitView();
		view.execute();
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not finish this activity: the first press arms exit(), a second one logs out.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(mContext, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			loginOut();
		}

	}

	public void loginOut() {
		// Sends "AUTHOR_0002" with the login code and password from ClientDataCache; a null cache
		// value is sent as the text "null" by String.valueOf.
		ParamsMap map = new ParamsMap(getTabletDevice(), getOsVersion(), getDeviceId_2());
		Map<String, Object> params = map.getParams();
		params.put("service_code", "AUTHOR_0002");
		params.put("user_code", String.valueOf(ClientDataCache.getBusinessData("loginCode")));
		params.put("user_password", String.valueOf(ClientDataCache.getBusinessData("loginPwd")));
		HttpService service = new HttpService(this, LOADING_MSG);
		service.getHttpRequest(requestCallBack, params, Constants.CLICENT_LAYOUT);

	}

	private HttpService.RequestCallBack requestCallBack = new HttpService.RequestCallBack() {

		@Override
		public void onSuccess(Object t) {
			try {
				JSONObject userLogin = new JSONObject(t.toString());
				String code = userLogin.getString("code");
				String msg = userLogin.getString("msg");
				// On "AT00" the home screen is brought to the front and the process exits; any
				// other code shows the server's msg. A parse error is only logged, and onFailure
				// does nothing.
				if (code.equals("AT00")) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
					System.exit(0);
				} else {
					Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				FinalLogger.d(TAG, e.getMessage());
			}
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
		}
	};

	private Handler handler = new Handler();

	/**
	 * 升级客户端自动查询，校验客户端升级版本
	 */
	public void updateClient() {
		// The message carries the extra warning unless the portal force-update value is "10A". The
		// dialog appears only when the server's portal version differs from PORTAL_OBJECT_VERSION.
		// Cancel kills the process unless the value is "10A".
		String content = "确认更新" + getResources().getText(com.ab.R.string.app_name) + "?";
		ClientService service = new ClientService();
		ParamsVO paramsVO = new ParamsVO(getTabletDevice(), getOsVersion(), getDeviceId_2());
		String packageName = this.getPackageName();
		paramsVO.setPortalId(packageName);
		paramsVO.setPortalVersion(Constants.PORTAL_OBJECT_VERSION);
		try {
			// Runs the check inside this call; UpLoadClient reaches here through runnableUi posted
			// on handler. Any exception is printed and no dialog is shown.
			final TrayVO trayVO = service.clientUpdateCheck(paramsVO);
			if (!trayVO.getPortalForceUpdate().equals("10A")) {
				content = "确认更新" + getResources().getText(com.ab.R.string.app_name) + "?\n\n如果不更新将无法使用！";
			}
			if (trayVO != null && !trayVO.getPortalVersion().equals(Constants.PORTAL_OBJECT_VERSION)) {
				new AlertDialog.Builder(this.getParent()).setTitle("更新提示").setMessage(content).setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (!trayVO.getPortalForceUpdate().equals("10A")) {
							android.os.Process.killProcess(android.os.Process.myPid());
							System.exit(0);
						}
					}
				}).setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String downUrl = Constants.SERIVCE_DOWNLOAD + trayVO.getPkgUrl();
						DownLoadManager downLoadManager = new DownLoadManager(mContext, 1);
						// callBack ignores both success and failure of the client download.
						downLoadManager.downLoadFile(downUrl, callBack);
					}
				}).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载文件回调
	 */
	private DownLoadManager.DownLoadCallBack callBack = new DownLoadManager.DownLoadCallBack() {

		@Override
		public void onSuccess(File file) {
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
		}
	};

	/**
	 * 获取广告
	 */
	public void getAD() {
		// On any successful response, every stored Advertisement row and its cached bitmap are
		// deleted first, and new rows are saved only when code is "0000", so any other code leaves
		// the ad cache empty.
		HttpService service = new HttpService(this, false);
		ParamsMap paramsMap = new ParamsMap(getTabletDevice(), getOsVersion(), getDeviceId_2());
		Map<String, Object> params = paramsMap.getParams();
		params.put("service_code", "PORTAL_AD_QRY");
		service.getHttpRequest(new HttpService.RequestCallBack() {
			@Override
			public void onSuccess(Object t) {
				try {
					List<Advertisement> list = finalDb.findAll(Advertisement.class);
					if (!list.isEmpty()) {
						for (Advertisement advertisement : list) {
							finalDb.delete(advertisement);
							fileCache.delBitmap(advertisement.getFileId());
						}
					}
					JSONObject obj = new JSONObject(t.toString());
					String code = obj.getString("code");
					if (code.equals("0000")) {
						ParamsVO params = new ParamsVO(getTabletDevice(), getOsVersion(), getDeviceId_2());
						AjaxParams paramsq = params.getParams();
						paramsq.put("service_code", "FILE_0000");
						final String paramsStr = paramsq.getParamString();
						// Each image URL is SERIVCE_IP + file_url + "&" + the FILE_0000 parameter
						// string, built once before the loop.
						JSONArray data = obj.getJSONArray("data");
						if (data != null) {
							int length = data.length();
							for (int i = 0; i < length; i++) {
								JSONObject json = data.getJSONObject(i);
								Advertisement ad = new Advertisement();
								final String fileId = json.getString("file_id");
								ad.setAdTime(json.getString("ad_time"));
								ad.setId(json.getString("file_id"));
								ad.setFileUrl(json.getString("file_url"));
								ad.setDisplayOrderId(json.getString("display_order_id"));
								ad.setLoadAd(json.getString("load_ad"));
								// The row is saved before its image downloads, so a failed
								// download leaves a row with no cached bitmap; fileId is final so
								// each async callback saves under its own id.
								finalDb.save(ad);
								String url = Constants.SERIVCE_IP + json.getString("file_url") + "&" + paramsStr;
								ImageGetFromHttp.downImage(url, new ImageGetFromHttp.ImageDownCallBack() {
									@Override
									public void onSuccess(Bitmap bitmap) {
										fileCache.saveBitmap(bitmap, fileId);
									}

									@Override
									public void onFailure(String strMsg) {
									}
								});
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
			}
		}, params, Constants.PORTAL_AD_QRY);
	}

	/**
	 * Same pattern as getAD for splash images: old SplashVO rows and bitmaps are cleared on any
	 * success, and new ones are kept only for code "0000"; each row also stores its file id via
	 * setFileId.
	 */
	public void getSplashImg() {
		HttpService service = new HttpService(this, false);
		ParamsMap paramsMap = new ParamsMap(getTabletDevice(), getOsVersion(), getDeviceId_2());
		Map<String, Object> params = paramsMap.getParams();
		params.put("service_code", "PORTAL_STARTPIC_QRY");
		service.getHttpRequest(new HttpService.RequestCallBack() {
			@Override
			public void onSuccess(Object t) {
				try {
					List<SplashVO> list = finalDb.findAll(SplashVO.class);
					if (!list.isEmpty()) {
						for (SplashVO splashVO : list) {
							finalDb.delete(splashVO);
							fileCache.delBitmap(splashVO.getFileId());
						}
					}
					JSONObject obj = new JSONObject(t.toString());
					String code = obj.getString("code");
					if (code.equals("0000")) {
						JSONArray data = obj.getJSONArray("data");
						if (data != null) {
							ParamsVO params = new ParamsVO(getTabletDevice(), getOsVersion(), getDeviceId_2());
							AjaxParams paramsq = params.getParams();
							paramsq.put("service_code", "FILE_0000");
							final String paramsStr = paramsq.getParamString();
							int length = data.length();
							for (int i = 0; i < length; i++) {
								JSONObject json = data.getJSONObject(i);
								SplashVO vo = new SplashVO();
								final String fileId = json.getString("file_id");
								vo.setId(json.getString("file_id"));
								vo.setFileId(json.getString("file_id"));
								vo.setFileUrl(json.getString("file_url"));
								finalDb.save(vo);
								String url = Constants.SERIVCE_IP + json.getString("file_url") + "&" + paramsStr;
								ImageGetFromHttp.downImage(url, new ImageGetFromHttp.ImageDownCallBack() {
									@Override
									public void onSuccess(Bitmap bitmap) {
										fileCache.saveBitmap(bitmap, fileId);
									}

									@Override
									public void onFailure(String strMsg) {
									}
								});
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
			}
		}, params, Constants.STARTPIC_QRY);
	}

	/**
	 * Runs updateClient on the looper that handler was created on; any exception is printed.
	 */
	Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			// 更新UI
			try {
				updateClient();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Posted by InitView and CheckUpdateApp to rebuild the grids; exceptions are printed, so a
	 * failed rebuild leaves the old views.
	 */
	Runnable runnableUiInitView = new Runnable() {
		@Override
		public void run() {
			// 更新UI
			try {
				initView(INITVIEW_REF);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Posts to a new Handler on the calling thread's looper, so the splash and then the ad
	 * requests start after the current message finishes.
	 */
	public void getOnlineImage() {
		Handler mHandler = new Handler();
		mHandler.post(onlineImageRunnable);
	}

	Runnable onlineImageRunnable = new Runnable() {
		@Override
		public void run() {
			getSplashImg();
			getAD();
		}
	};

	/**
	 * Same as getOnlineImage, but posted from a background thread through handler.
	 */
	class GetOnlineImage extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			handler.post(onlineImageRunnable);
			return null;
		}
	}

	/**
	 * Calls getAppListCheck with "init" in the background and drops its result, then posts
	 * initView, which reloads the list itself through findViews.
	 */
	class CheckUpdateApp extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			AppService service = new AppService(mContext);
			try {
				service.getAppListCheck(INITVIEW_REF);
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.post(runnableUiInitView);
			return null;
		}
	}

	/**
	 * Only posts initView through handler; onResume starts it on every resume.
	 */
	class InitView extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			handler.post(runnableUiInitView);
			return null;
		}
	}

	/**
	 * Only posts runnableUi, so the client update check runs on handler's looper.
	 */
	class UpLoadClient extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			handler.post(runnableUi);
			return null;
		}
	}

	/**
	 * Runs initView(INITVIEW_REF) from doInBackground itself.
	 */
	class CheckAppUpdate extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			initView(INITVIEW_REF);
			return null;
		}
	}

	/**
	 * Reads region_id from the "data" object of the cached UserInfo JSON and requests the app list
	 * for it; the results go into a local list, failures are printed, and the task returns null.
	 */
	class RefreshAppCenter extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				List<Object> objList = new ArrayList<Object>();
				AppService service = new AppService(mContext);
				JSONObject obj = (JSONObject) ClientDataCache.getBusinessData("UserInfo");
				ParamsVO appParams = new ParamsVO(getTabletDevice(), getOsVersion(), getDeviceId_2());
				try {
					appParams.setRegionIds(obj.getJSONObject("data").getString("region_id"));
					List<AppInfoVO> infoList = service.getAppList(appParams);
					objList.addAll(infoList);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
