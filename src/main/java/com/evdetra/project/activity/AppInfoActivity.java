/*
 * Shows the details of one app passed in as a serialized AppInfoVO and offers the matching
 * download, open, update or uninstall action. init fills the texts, the icon, the size, the update
 * time and the preview carousel. update chooses between a progress text and an action icon from
 * the entry in DownLoadService.APP_STATE_MAP and from what AMS reports for the app id. setIvClick
 * then binds the icon to itemClick with that state. BaseDownActivity's updateApp callback repeats
 * update whenever a download event for this app arrives.
 */
package com.evdetra.project.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.zenronix.commonlibrary.R;
import com.zenronix.core.annotation.view.ViewInject;
import com.evdetra.project.Constants;
import com.evdetra.project.TrayApplication;
import com.evdetra.project.engine.AMS;
import com.evdetra.project.engine.model.AppInfoVO;
import com.evdetra.project.engine.model.Application;
import com.evdetra.project.helper.HomeAppHelper;
import com.evdetra.project.service.AppDownItem;
import com.evdetra.project.service.DownLoadService;
import com.evdetra.project.util.D;

import java.util.List;

import org.kymjs.kjframe.KJBitmap;

public class AppInfoActivity extends BaseDownActivity implements View.OnClickListener {

    /**
     * The key is named for an id, but the extra carries a whole serialized AppInfoVO.
     */
    public static final String EXTRA_APP_INFO = "extra_app_id";
    private AppInfoVO appInfo;

    @ViewInject(id = R.id.title_bar_menu_btn)
    private ImageButton mIbLeft;
    @ViewInject(id = R.id.title_bar_name)
    private TextView mTvTitle;
    @ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.title_bar_menu_share)
    private ImageButton mIbRight;
    @ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.tv_left)
    private TextView mTvLeft;
    @ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.roll_view_pager)
    private RollPagerView mRollPagerView;

    @ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.iv_app_icon)
    private ImageView mIvAppIcon;
    @ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.tv_app_name)
    private TextView mTvAppName;
    @ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.tv_region_name)
    private TextView mTvRegionName;
    @ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.iv_sign)
    private ImageView mIvSign;
    @ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.tv_progress)
    private TextView mTvProgress;
    @ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.update_time)
    private TextView mTvUpdateTime;
    @ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.app_content)
    private TextView mTvContent;
    @ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.app_size)
    private TextView mTvAppSize;
    @ViewInject(id = com.chinatelecom.xinjiang.portal.R.id.app_version)
    private TextView mTvAppVersion;
    //appcation app 维护下的app对象
    private AMS ams = AMS.getInstance();
    private KJBitmap mKJBitmap;
    private List<AppInfoVO.PreviewImage> mPreviewImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.chinatelecom.xinjiang.portal.R.layout.activity_app_info);
        init();
    }

    private void init() {
        // The extra is required: a null appInfo throws on the first getAppId call below.
        appInfo = (AppInfoVO) getIntent().getSerializableExtra(EXTRA_APP_INFO);
        mIbRight.setVisibility(View.INVISIBLE);
        mTvTitle.setText("应用详情");
        mIbLeft.setVisibility(View.GONE);
        mTvLeft.setVisibility(View.VISIBLE);
        mIbLeft.setOnClickListener(this);
        mTvLeft.setOnClickListener(this);
        mKJBitmap = new KJBitmap();
        // A non-null result means AMS tracks this app id, so its local install icon path replaces
        // appInfo's and is decoded from file. Otherwise the list icon is loaded from the download
        // server, with app_icon_d as the default.
        Application app = ams.getApp(appInfo.getAppId());

        if (app != null) {
            appInfo.setInstallIcon(app.getInstallIcon());
            mIvAppIcon.setImageBitmap(BitmapFactory.decodeFile(appInfo.getInstallIcon()));
        } else {
            mKJBitmap.displayCacheOrDefult(mIvAppIcon, Constants.SERIVCE_DOWNLOAD + appInfo.getListIconUrl(),
                    com.chinatelecom.xinjiang.portal.R.drawable.app_icon_d);
        }

        mTvAppName.setText(appInfo.getName());
        mTvRegionName.setText(getResources().getString(com.chinatelecom.xinjiang.portal.R.string.region_prefix)
                + appInfo.getLatnName());
        mTvContent.setText(appInfo.getContent());
        String onlineTime = null;
        try {
            // Keeps the first 11 characters of the online time and trims them; a 19-character
            // timestamp is cut to its first 11, and a trailing space is removed. A null or shorter
            // string throws, the exception is caught, and the view is then given null text.
            onlineTime = appInfo.getOnlineTime().substring(0, 11).trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTvUpdateTime.setText(onlineTime);
        String size = appInfo.getSize();
        Double fileSize;
        // A missing or empty size string shows a fixed 0.2 MB.
        if (size == null || size.isEmpty()) {
            fileSize = .2;
        } else {
            // The size string is taken as bytes and turned into megabytes rounded to two decimals:
            // "1500000" gives 1.430511..., times 100 rounds to 143, and 143 / 100.0 shows as
            // "1.43MB". A non-numeric string throws NumberFormatException, which is not caught
            // here.
            fileSize = Double.parseDouble(appInfo.getSize()) / 1024 / 1024;
            fileSize = Math.round(fileSize * 100) / 100.0;
        }
        mTvAppSize.setText(fileSize + "MB");
        mTvAppVersion.setText(appInfo.getVersion());
        // The map yields null when no download exists for the id, which update treats as no
        // download.
        update(app, DownLoadService.APP_STATE_MAP.get(appInfo.getAppId()));
        initImageList();
    }

    private void initImageList(){
        mPreviewImages = appInfo.getPreviewImges();
        // Without preview images no adapter is set, so the carousel stays empty.
        if (null != mPreviewImages && mPreviewImages.size() > 0) {
            mRollPagerView.setAdapter(new StaticPagerAdapter() {
                @Override
                public View getView(ViewGroup container, int position) {
                    ImageView view = new ImageView(container.getContext());
                    String url = mPreviewImages.get(position).getImg_url();
                    // Each page gets a new ImageView and a new KJBitmap, with app_icon_d used both
                    // while loading and on error.
                    KJBitmap kjbBitmap = new KJBitmap();
                    kjbBitmap.displayLoadAndErrorBitmap(view, Constants.SERIVCE_DOWNLOAD + url,
                            com.chinatelecom.xinjiang.portal.R.drawable.app_icon_d,
                            com.chinatelecom.xinjiang.portal.R.drawable.app_icon_d);
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    return view;
                }

                @Override
                public int getCount() {
                    return mPreviewImages.size();
                }
            });
        }
    }

    private void update(Application app, AppDownItem downItem) {
        // Both views are hidden first, so each call starts from the same state and the progress
        // text's visibility alone decides below whether the action icon shows.
        mTvProgress.setVisibility(View.INVISIBLE);
        mIvSign.setVisibility(View.INVISIBLE);
        if (downItem != null) {// 有下载
            if (downItem.status == 0) {// 等待
                mTvProgress.setVisibility(View.VISIBLE);
                mTvProgress.setText("等待中");
            } else if (downItem.status == 1) {// 下载中
                mTvProgress.setVisibility(View.VISIBLE);
                // 计算百分比
                int p = (int) (downItem.current * 1f / downItem.count * 100);
                mTvProgress.setText(p + "%");
            } else if (downItem.status == -1) {// 安装中
                mTvProgress.setVisibility(View.VISIBLE);
                mTvProgress.setText("安装中");
            }
        }
        // Reached when there is no download or when its status is not 0, 1 or -1, for example 3.
        if (mTvProgress.getVisibility() != View.VISIBLE) {
            mIvSign.setVisibility(View.VISIBLE);
            // A tracked app shows update or open depending on checkAppIsUpdate; an untracked one
            // shows download.
            if (app != null) {
                if (ams.checkAppIsUpdate(appInfo.getAppId())) {//更新
                    mIvSign.setImageResource(com.chinatelecom.xinjiang.portal.R.drawable.update_app_btn);
                    setIvClick(HomeAppHelper.ItemState.正常状态_待更新);
                } else {
                    mIvSign.setImageResource(com.chinatelecom.xinjiang.portal.R.drawable.open_app_btn);
                    setIvClick(HomeAppHelper.ItemState.正常状态_正常);
                }
            } else {//如果 没下载或者下载出错 去下载
                mIvSign.setImageResource(com.chinatelecom.xinjiang.portal.R.drawable.down_app_btn);
                setIvClick(HomeAppHelper.ItemState.正常状态_待下载);
            }
        }
    }

    private void setIvClick(final HomeAppHelper.ItemState itemState) {
        // Each update call replaces the listener, so the click uses the state captured at the last
        // update.
        mIvSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick(appInfo, itemState);
            }
        });
    }

    private void itemClick(final AppInfoVO app, final HomeAppHelper.ItemState itemState) {
        // The download state is read again at click time, because the icon's state was fixed when
        // the listener was bound. Statuses 0, 1, 3 and -1 all stop the click; any other status, or
        // no entry, falls through to the action.
        AppDownItem item = DownLoadService.APP_STATE_MAP.get(app.getAppId());
        D.d("onClick->AppDownItem:" + item);
        D.d("onClick->ItemState:" + itemState);
        //如果 有下载
        if (item != null) {
            //如果 下载的时候 等待
            if (item.status == 0) {
                Toast.makeText(this, "等待下载中", Toast.LENGTH_SHORT).show();
                return;
            }
            //如果 下载的时候 下载
            if (item.status == 1) {
                D.d("STATUS_DOWNLOADING");
                return;
            }
            //如果 下载的时候 下载成功
            if (item.status == 3) {
                D.d("STATUS_SUCCESS");
                return;
            }
            //如果 下载的时候 安装中
            if (item.status == -1) {
                D.d("STATUS_UNZIPING");
                Toast.makeText(this, "正在安装", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        switch (itemState) {
            case 正常状态_待下载:
                downApp(app.getAppId(), app.getPkgUrl(), DownLoadService.DownSign.Down);
                break;
            case 正常状态_正常:
                // When checkAppUninstall returns false, a dialog that cannot be cancelled offers
                // only confirm. Confirming uninstalls the app, records an UNINSTALL stat for its
                // sort id and closes this screen.
                if (!ams.checkAppUninstall(app.getAppId())) {//卸载应用提示下线
                    new AlertDialog.Builder(AppInfoActivity.this).setTitle("删除提示")
                    .setMessage(app.getName() + "应用已经下线，请卸载！")
                    .setCancelable(false)
                    .setPositiveButton("确认",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            ams.uninstall(app.getAppId(), app.getVersion());
                            TrayApplication.statSortMap(app.getSortId(), app.getAppId(),
                            TrayApplication.StatSortType.UNINSTALL);
                            finish(); //卸载完成 退出
                        }
                    }).show();
                } else {
                    ams.startApp(app.getAppId(), null);
                }

                break;
            case 正常状态_待更新:
                String content = "确认更新'" + app.getName() + "'?";
                // Any force-update code other than "10A" adds the warning line to the message.
                // With "10A", cancel still starts the current version; with any other code, cancel
                // does nothing.
                if (!app.getAppForceUpdate().equals("10A")) {
                    content = "确认更新'" + app.getName() + "'?\n\n" + "如果不更新将无法使用!";
                }
                new AlertDialog.Builder(AppInfoActivity.this).setTitle("更新提示").setCancelable(false).setMessage(content)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (app.getAppForceUpdate().equals("10A")) {
                            ams.startApp(app.getAppId(), null);
                        }
                    }
                }).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The Update sign is passed, instead of the Down sign used for a first
                        // download.
                        downApp(app.getAppId(), app.getPkgUrl(), DownLoadService.DownSign.Update);
                    }
                }).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void updateApp(AppDownItem item) {
        // Events for other apps are ignored; AMS is queried again so that a finished install
        // switches the icon to open or update.
        if (item.appId.equals(appInfo.getAppId())) {
            update(ams.getApp(appInfo.getAppId()), item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The menu button and the left text both close the screen.
            case R.id.title_bar_menu_btn:
            case com.chinatelecom.xinjiang.portal.R.id.tv_left:
                finish();
                break;
            default:
                break;
        }
    }
}
