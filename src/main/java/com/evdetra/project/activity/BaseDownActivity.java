/*
 * Lets subclass screens start app downloads through a bound download service and receive download
 * progress. onCreate registers for status broadcasts, asks for storage and settings permissions,
 * and binds the service. The service connection fills downLoadService and the binded flag, and
 * downApp checks that flag before handing work to the service. Each status broadcast is filtered
 * and passed to the subclass's updateApp. onDestroy undoes the receiver registration and the
 * binding.
 */
package com.evdetra.project.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.evdetra.project.service.AppDownItem;
import com.evdetra.project.service.DownLoadService;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseDownActivity extends BaseActivity {

    private boolean binded;
    private DownLoadService downLoadService;
    /**
     * Registered in onCreate without a handler, so onReceive runs on the main thread and updateApp
     * can touch views.
     */
    private BroadcastReceiver mAppReceiver = new BroadcastReceiver() {
        // One threshold per app (appId to percentage), so a new download is not held back by
        // what an earlier one reached.
        Map<String, Integer> oldp = new HashMap<String, Integer>();

        @Override
        public void onReceive(Context context, Intent intent) {

            if (DownLoadService.ACTION_APP_STATUS.equals(intent.getAction())) {

                AppDownItem item = (AppDownItem) intent.getSerializableExtra("extra");

                if (item.status == 1) {
                    // Multiplying by 1.0f first makes the division floating point; with plain
                    // ints, 512/2048 would give 0. Here 512 of 2048 gives 25.0, so p is 25. A
                    // later 513 gives 25.04, which truncates to 25 and is dropped, so nothing is
                    // forwarded until the value reaches 26.
                    int p = (int) (1.0f * item.current / item.count * 100);
                    // 进度百分比比旧的大时才更新
                    if (!oldp.containsKey(item.appId) || p > oldp.get(item.appId)) {
                        updateApp(item);
                        oldp.put(item.appId, p);
                    }
                } else {
                    // Any status other than 1 removes the stored threshold and is always
                    // forwarded, so a restarted download for the same app reports again from its
                    // first percent.
                    oldp.remove(item.appId);
                    updateApp(item);
                }
            }

        }

    };

    /**
     * Binding is asynchronous: binded becomes true only once onServiceConnected runs, and
     * downLoadService stays null until then.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared and the old service reference is kept; downApp tests this
            // flag, not the reference.
            binded = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            downLoadService = ((DownLoadService.DownloadBinder) service).getService();
            binded = true;

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction(DownLoadService.ACTION_APP_STATUS);
        registerReceiver(mAppReceiver, filter);

        //sd卡读权限

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //申请READ_EXTERNAL_STORAGE权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "拒绝权限将影响使用!", Toast.LENGTH_LONG).show();
                //再次申请 Manifest.permission.READ_EXTERNAL_STORAGE
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 10);
            } else {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 10);

            }
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS)
                != PackageManager.PERMISSION_GRANTED) {
            //申请WRITE_SETTINGS权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_SETTINGS)) {
                Toast.makeText(this, "拒绝权限将影响使用!", Toast.LENGTH_LONG).show();
                //再次申请 Manifest.permission.WRITE_SETTINGS
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_SETTINGS}, 10);
            } else {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_SETTINGS}, 10);

            }
        }

        // Permission requests return at once and are not awaited, so the service is bound whatever
        // the user answers. Both requests use request code 10.
        bindDownLoadService();
    }

    private void bindDownLoadService() {
        Intent service = new Intent(this, DownLoadService.class);
        bindService(service, conn, Context.BIND_AUTO_CREATE);
    }

    public boolean isBinded() {
        return binded;
    }

    protected abstract void updateApp(AppDownItem item);

    public DownLoadService getDownLoadService() {
        return downLoadService;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration and binding in onCreate and uses the same receiver and
        // connection objects; unregistering a receiver that was never registered throws.
        unregisterReceiver(mAppReceiver);
        unbindService(conn);
        super.onDestroy();
    }

    public void downApp(String appId, String url, DownLoadService.DownSign downSign) {
        // A request made before the connection arrives is not queued; the user gets a toast and
        // has to tap again.
        if (!binded) {
            Toast.makeText(this, "下载服务绑定中，请稍候再试", Toast.LENGTH_SHORT).show();
        } else {
            downLoadService.downApp(appId, url, downSign);
        }
    }

}
