/*
 * Opens as an invisible pass-through step and closes at once. Unless the "FROM" extra equals
 * MyPushMessageReceiver.VALUE_BAIDU, it passes the "url" extra to DownFileHelper.lookFile.
 */
package com.evdetra.project.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.evdetra.project.push.MyPushMessageReceiver;
import com.evdetra.project.util.DownFileHelper;

public class TranslucentActivity extends Activity
{
    @Override  
    protected void onCreate(Bundle bundle)
    {  
        super.onCreate(bundle);  
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏  
         
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String from = extras.getString("FROM");
        extras.getString(MyPushMessageReceiver.KEY_MESSAGE);
        
        if(!MyPushMessageReceiver.VALUE_BAIDU.equals(from)) {
            String url = extras.getString("url");
            DownFileHelper downFile = new DownFileHelper(TranslucentActivity.this, url);
            downFile.lookFile(url);
        }
        // finish runs on both branches, so this activity never stays on screen.
        finish();
            
    }
}
