/*
 * Asks the server whether a newer build of this app exists and, if so, shows a confirm dialog,
 * downloads the package and hands it to the system installer. The constructor prepares fixed
 * request parameters; checkUpdate either reuses the static mUpdateResp cached by an earlier check
 * or posts a request and caches the reply. isNewVersion compares the server version with the local
 * one, and showUpdateDialog leads to startDownApp and then installApk. After an install starts,
 * every activity is finished.
 */
package com.evdetra.project.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.ab.R;
import com.zenronix.customview.loading.CustomLoading;
import com.evdetra.project.AppManager;
import com.evdetra.project.Constants;
import com.evdetra.project.MyApplication;
import com.evdetra.project.activity.AppGestureActivity;
import com.evdetra.project.activity.BaseActivity;
import com.evdetra.project.activity.MainActivity;
import com.evdetra.project.engine.common.MyProgressBar;
import com.evdetra.project.engine.service.ClientService;
import com.evdetra.project.fragment.HomeFragment;
import com.evdetra.project.resp.BaseResp;
import com.evdetra.project.resp.UpdateResp;
import com.evdetra.project.tabhost.MainTab;
import com.evdetra.project.util.D;
import com.evdetra.project.util.DeviceUtil;
import com.evdetra.project.util.FileDownLoad;
import com.evdetra.project.view.ChangePlist_AD;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.FileUtils;

/**
 * 版本更新辅助类
 *
 */
public class UpdateHelper {

    /**
     * Static, so a result fetched by one instance is reused by every later instance until it is
     * set back to null.
     */
    public static UpdateResp mUpdateResp;

    private BaseActivity mActivity;
    /**
     * When true, a CustomLoading dialog is created and shown around the network request; when
     * false that dialog is never created.
     */
    private boolean isShow = false;
    private String mVersionName;

    private KJHttp mKJHttp;
    private HttpParams mParams;
    private MyProgressBar mProgressBar;
    private CustomLoading mCustomLoading;
    private AlertDialog mAlertDialog;
    /**
     * Key passed to ChangePlist_AD to get the download URL prefix and to decide on retry.
     */
    private String tempAppid = "is_portal_update_11";

    private static final String DOWN_APP_NAME = "app_release";  //apk名称

    private ReentrantLock mLock = new ReentrantLock();

    /**
     * Parameters are built once here, with common device fields plus the package name, local
     * version and a fixed service code, and are reused by every request.
     */
    public UpdateHelper(BaseActivity activity, boolean isShow) {
        mActivity = activity;
        this.isShow = isShow;
        mProgressBar = new MyProgressBar(activity);

        if (isShow) {
            mCustomLoading = new CustomLoading(activity);
        }

        mVersionName = DeviceUtil.getVersionName(mActivity);
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        mKJHttp = new KJHttp(config);
        mParams = new HttpParams();
        HandlerDataHelper.addCommonParams(mParams, DeviceUtil.getTabletDevice(mActivity),
                DeviceUtil.getOsVersion(),
                DeviceUtil.getDeviceId(mActivity));
        mParams.put("app_id", mActivity.getPackageName());
        mParams.put("portal_version", mVersionName);
        mParams.put("service_code", "PORTAL_0004");
    }

    /**
     * Returns true when the app is already current: the reply is successful and either carries no
     * data or its version string equals the local one. For example, local "2.1" and server "2.2"
     * gives false.
     */
    public boolean isNewVersion() {

        return BaseResp.isSuccess(mUpdateResp) && (mUpdateResp.getData() == null || mUpdateResp.getData().getPortal_version().equals(mVersionName));
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void checkUpdate() {
        checkUpdate(null);
    }

    /**
     * The listener, if given, receives the isNewVersion result either from the cache or after a
     * successful request.
     */
    public void checkUpdate(final OnUpdateListener onUpdateListener) {
        // A showing progress bar means a download is under way, so no new check starts.
        if (mProgressBar != null && mProgressBar.isShowing())
            return;

        // With a cached reply no request is sent; showUpdateDialog decides by itself whether a
        // dialog is needed.
        if (mUpdateResp != null && mUpdateResp.getData() != null) {
            // 已有检查结果时同样告知调用方（如软件更新界面显示新版本信息）
            if (onUpdateListener != null) {
                onUpdateListener.onUpdate(isNewVersion());
            }
            showUpdateDialog();
            return;
        }

        if (isShow) {
            mCustomLoading.showDialog();
        }

        // The lock is taken before the post and released in onFinish.
        mLock.lock();
        mKJHttp.post(Constants.CLICENT_UP_CHECK, mParams, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                // Replies arriving after the activity starts finishing are dropped before they
                // touch any UI.
                if (mActivity.isFinishing()) {
                    return;
                }

                D.d("update" + t);

                if (isShow) {
                    mCustomLoading.closeDialog();
                }
                BaseResp resp = BaseResp.fromJson(t, BaseResp.class);
                if (BaseResp.isAuthInvalid(resp)) {
                    HandlerDataHelper.loginOut(mActivity, resp.getMsg());
                } else {
                    mUpdateResp = BaseResp.fromJson(t, UpdateResp.class);
                    // If parsing fails, the cache stays null, so the next checkUpdate sends a
                    // fresh request.
                    if (mUpdateResp == null) {
                        Toast.makeText(mActivity, "检查更新失败", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (BaseResp.isAuthInvalid(mUpdateResp)) {
                        toGesture(TextUtils
                                .isEmpty(mUpdateResp.getMsg()) ? "检查更新失败" : mUpdateResp
                                .getMsg());
                        // The cache is cleared so the rejected reply is not reused by a later
                        // check.
                        mUpdateResp = null;
                        return;
                    }

                    if (Constants.BUG_UPDATE) {
                        try {
                            mUpdateResp.getData().setPortal_version("1.0.0.0");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    boolean isNewVersion = isNewVersion();

                    if (onUpdateListener != null) {
                        onUpdateListener.onUpdate(isNewVersion);
                    }

                    // The dialog is offered only when the server reports a different version.
                    if (!isNewVersion) {
                        showUpdateDialog();
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (mActivity.isFinishing()) {
                    return;
                }

                if (isShow) {
                    mCustomLoading.closeDialog();
                }
                // The cache stays unchanged on failure; after a first failed check it is still
                // null, so the next call retries.
                super.onFailure(errorNo, strMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mLock.unlock();
            }
        });
    }

    public boolean isAlertDialogShow() {
        if (mAlertDialog == null) {
            return false;
        } else {
            return mAlertDialog.isShowing();
        }
    }

    /**
     * 升级确认对话框
     */
    public void showUpdateDialog() {
        // Once the user declines an optional update, the static flag suppresses the dialog on
        // every later call in this process.
        if (MyApplication.isGiveUpUpdate) {
            return;
        }

        //更新框出现时，停止首页的 HomeAppHelper
        if(mActivity instanceof MainActivity){

            // The home fragment is looked up by the tag built from the HOME tab's string resource;
            // its helper is stopped while the dialog is up.
            HomeFragment fragment = ((HomeFragment) mActivity.getSupportFragmentManager().findFragmentByTag(mActivity.getString(MainTab.HOME.getResName())));
            if (fragment != null && fragment.getHomeAppHelper() != null) {
                fragment.getHomeAppHelper().onDestroy();
            }
        }

        // A dialog is built only when none is showing, so repeated calls never stack dialogs.
        if (mAlertDialog == null || !mAlertDialog.isShowing()) {
            String message = "确认更新" + mActivity.getResources().getText(R.string.app_name) + "?";

            // Any value other than "10A" makes the update forced.
            final boolean forceUpdate = mUpdateResp.getData().getPortal_force_update().equals("10A") ? false : true;

            if (forceUpdate) {
                message = "确认更新" + mActivity.getResources().getText(R.string.app_name) + "?\n\n如果不更新将无法使用！";
            }
            // Reads mUpdateResp.getData(), so a cached reply with data must exist before this is
            // called.
            if (!mUpdateResp.getData().getPortal_version().equals(mVersionName)) {
                mAlertDialog = new AlertDialog
                        .Builder(mActivity)
                        .setTitle("更新提示")
                        .setMessage(message)
                        .setCancelable(false)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining a forced update closes every activity; declining an
                                // optional one only sets the give-up flag.
                                if (forceUpdate) {
                                    AppManager.getAppManager().finishAllActivity();
                                } else {
                                    MyApplication.isGiveUpUpdate = true;
                                }
                            }
                        })
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startDownApp();
                            }
                        })
                        .show();
            }
        }
    }

    private void startDownApp() {
        // The download URL is the prefix from ChangePlist_AD followed by the package path from the
        // reply.
        String downUrl = ChangePlist_AD.getPlistDownLoad(tempAppid) + mUpdateResp.getData().getPkg_url();
        if (!FileUtils.checkSDcard()) {
            Toast.makeText(mActivity, "未找到SDCard,请检查SDCard设置", Toast.LENGTH_SHORT).show();
        } else {

            String downDir = getDownPath();                                            // 下载目录
            String type = null;
            try {
                // The extension is taken from the last ".". If the URL has none, lastIndexOf
                // returns -1, substring throws, and the catch leaves the type null so ".apk" is
                // used.
                type = downUrl.substring(downUrl.lastIndexOf("."));
            } catch (Exception e) {
                e.printStackTrace();
            }
            type = type == null ? ".apk" : type;
            // For server version "2.2" and a URL ending ".apk" the file is "app_release_2.2.apk"
            // in the down directory.
            String downFileName = DOWN_APP_NAME
                    + "_" + mUpdateResp.getData().getPortal_version() + type;        // 下载文件名称
            String filePath = downDir + downFileName;                                // 存放路径
            final File file = new File(filePath);

            // A non-empty file already on disk for this version is installed directly, without
            // downloading again.
            if (file.exists() && file.isFile() && file.length() > 0L) {
                ChangePlist_AD.removeKeyOfPlist(tempAppid);
                installApk(mActivity, file);

                // 添加安装记录
                new ClientService().userStatistics(mActivity.getPackageName(), "10P", "10M", "Phone", mActivity, mUpdateResp.getData().getPortal_version());
                AppManager.getAppManager().finishAllActivity();
            } else {
                // Anything left at the path is deleted first so the download writes a fresh file.
                com.evdetra.project.util.FileUtils.deleteFile(file);
                mProgressBar.initDialog();
                FileDownLoad.getFile(downUrl, file, new FileDownLoad.FileCallBack() {
                    public void onSuccess(String msg) {
                        mProgressBar.closeDialog();
                        ChangePlist_AD.removeKeyOfPlist(tempAppid);
                        installApk(mActivity, file);

                        // 添加安装记录
                        new ClientService()
                                .userStatistics(mActivity.getPackageName(), "10P", "10M", "Phone", mActivity, mUpdateResp.getData().getPortal_version());
                        AppManager.getAppManager().finishAllActivity();
                    }

                    public void onProgress(int countSize, int nowSize) {
                        // Example: countSize 2000 and nowSize 500 give 0.25 × 100 = 25 percent.
                        int percent = (int) (((float) (nowSize * 1.0) / (float) countSize) * 100);
                        mProgressBar.setProgress(percent);
                    }


                    public void onFailure(String strMsg) {
                        // When ChangePlist_AD says to retry, the whole method runs again and
                        // rebuilds the URL from the current prefix.
                        if (ChangePlist_AD.isChangePlistToDownload(tempAppid)) {
                            startDownApp();
                        } else {
                            mProgressBar.closeDialog();
                            Toast.makeText(mActivity, strMsg, Toast.LENGTH_SHORT).show();
                            // Otherwise a new check runs, which uses the cached reply and can show
                            // the dialog again.
                            checkUpdate();
                        }
                    }
                });
            }
        }
    }

    /**
     * Sets the global logout flag, opens the gesture screen with the message and finishes the
     * current activity so the user cannot return to it.
     */
    public void toGesture(String msg) {
        Constants.isLoginOut = true;
        Intent intent = new Intent(mActivity, AppGestureActivity.class);
        intent.putExtra("msg", msg);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    /**
     * The returned path ends with "/" so a file name can be appended directly. mkdirs creates any
     * missing parent folders.
     */
    private String getDownPath() {
        String dir = FileUtils.getSDCardPath() + "/Android/data/" + mActivity.getPackageName() + "/down/";
        File file = new File(dir);
        file.mkdirs();// 创建目录
        return dir;
    }

    public static interface OnUpdateListener {
        public void onUpdate(boolean isNewVersion);
    }

    /**
     * 安装程序
     *
     * @param context
     * @param file
     */
    public static void installApk(Context context, File file) {
        // setType and setData each clear the other field on an Intent, so the final data and type
        // come from setDataAndType alone.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("application/vnd.android.package-archive");
        intent.setData(Uri.fromFile(file));
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK is needed because the context passed in may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
