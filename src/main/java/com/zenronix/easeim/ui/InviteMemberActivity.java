package com.zenronix.easeim.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import org.apache.cordova.DroidGap;

/**
 * 群组邀请页：在 Cordova WebView 中打开聊天界面传来的本地页面（intent 的 "url"，
 * EaseAskResource.bundle/InviteProfessor 下的 html）。isFromIM 在本页存在期间为 true，
 * 页面调用 closeHtmlApp 时插件据此只关闭本页而不退出应用。
 */
public class InviteMemberActivity extends DroidGap {

    public static boolean isFromIM = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "页面地址缺失", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        isFromIM = true;
        super.loadUrl(url, 0);
    }

    @Override
    public void onDestroy() {
        isFromIM = false;
        super.onDestroy();
    }
}
