package com.zenronix.easeim.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.zenronix.easeim.ImConstant;

/**
 * IM 界面基类。onCreate 中依次调用 initRootView（设置布局）、initView（查找控件）、initData（加载数据），
 * 并统一处理运行时权限：拍照、选文件权限获准后分别回调 goCamera、goSelectFile。
 */
public abstract class ImBaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRootView();
        initView();
        initData();
    }

    /** 设置界面布局 */
    public abstract void initRootView();

    /** 查找并初始化控件，布局设置之后调用 */
    public void initView() {
    }

    /** 加载界面数据，initView 之后调用 */
    public void initData() {
    }

    /** 拍照权限获准后调用 */
    public void goCamera() {
    }

    /** 读取存储权限获准后调用 */
    public void goSelectFile() {
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(int requestCode, String permission) {
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) {
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == ImConstant.PREMISSSION_CAMERA) {
                goCamera();
            } else if (requestCode == ImConstant.PREMISSSION_FILE) {
                goSelectFile();
            }
        } else {
            String what;
            switch (requestCode) {
                case ImConstant.PREMISSSION_CAMERA:
                    what = "相机";
                    break;
                case ImConstant.PREMISSSION_RECORD_AUDIO:
                    what = "录音";
                    break;
                case ImConstant.PREMISSSION_FILE:
                    what = "存储";
                    break;
                default:
                    what = "相关";
                    break;
            }
            Toast.makeText(this, "使用该功能需要开启" + what + "权限，请到系统设置中开启", Toast.LENGTH_LONG).show();
        }
    }
}
