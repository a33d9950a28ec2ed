/*
 * Shows the software update screen with a version, package size, release time and an update
 * button. onCreate builds an UpdateHelper and then either fills the screen for the installed
 * version or starts checkUpdate, whose result comes back through onUpdate. Both paths read size
 * and date from the static UpdateHelper.mUpdateResp, so a check must already have stored it. The
 * button reruns the check when no response is stored; otherwise it clears
 * MyApplication.isGiveUpUpdate and shows the update dialog.
 */
package com.evdetra.project.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.core.annotation.view.ViewInject;
import com.evdetra.project.MyApplication;
import com.evdetra.project.helper.UpdateHelper;
import com.evdetra.project.resp.UpdateResp;
import com.evdetra.project.util.DeviceUtil;
import com.evdetra.project.util.FileUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 
 * Class name: UpdateVersionActivity.java
 * 
 * Description: 软件更新界面
 */
public class UpdateVersionActivity extends BaseActivity implements View.OnClickListener, UpdateHelper.OnUpdateListener
{
    @ViewInject(id = com.zenronix.commonlibrary.R.id.title_bar_menu_btn)
    private ImageButton mIbLeft;

    @ViewInject(id = R.id.tv_left)
    private TextView mTvLeft;

    @ViewInject(id = com.zenronix.commonlibrary.R.id.title_bar_name)
    private TextView mTvTitle;

    @ViewInject(id = R.id.title_bar_menu_share)
    private ImageButton mIbRight;

    @ViewInject(id = R.id.btn_update)
    private Button mBtnUpdate;

    @ViewInject(id = R.id.tv_version)
    private TextView mTvVersion;

    @ViewInject(id = R.id.tv_size)
    private TextView mTvSize;

    @ViewInject(id = R.id.tv_date)
    private TextView mTvDate;

    private UpdateHelper mUpdateHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_update);
        mTvTitle.setText("软件更新");
        mIbRight.setVisibility(View.INVISIBLE);
        mIbLeft.setVisibility(View.GONE);
        mTvLeft.setVisibility(View.VISIBLE);
        mIbLeft.setOnClickListener(this);
        mTvLeft.setOnClickListener(this);
        mBtnUpdate.setOnClickListener(this);

        // The listener for update results is this activity, through onUpdate.
        mUpdateHelper = new UpdateHelper(this, true);
        boolean flag = mUpdateHelper.isNewVersion();
        if (flag)
        {
            setData4NewVer();
        }
        else
        {
            mUpdateHelper.checkUpdate(this);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case com.zenronix.commonlibrary.R.id.title_bar_menu_btn:
        case R.id.tv_left:
            finish();
            break;
        case R.id.btn_update:
            // No response is stored yet, so this tap only starts a check, and onUpdate refreshes
            // the screen when the check finishes.
            if (UpdateHelper.mUpdateResp == null)
            {
                mUpdateHelper.checkUpdate(this);
                break;
            }
            MyApplication.isGiveUpUpdate = false;
            mUpdateHelper.showUpdateDialog();
            break;
        }
    }

    @Override
    public void onUpdate(boolean isNew)
    {
        // The button is enabled only when a newer version exists. When isNew is true, the screen
        // shows the installed version rather than the server's version.
        mBtnUpdate.setEnabled(!isNew);
        if (!isNew)
        {
            mBtnUpdate.setText("更新软件");
            UpdateResp.Data data = UpdateHelper.mUpdateResp.getData();
            if (data != null)
            {
                mTvVersion.setText(data.getPortal_version());
                setSizeAndTime();
            }
        }
        else
        {
            setData4NewVer();
        }
    }

    private void setData4NewVer()
    {
        mBtnUpdate.setText("已是最新版本");
        mBtnUpdate.setEnabled(false);

        // Shows the installed version name, while size and date still come from the stored server
        // response.
        String ver = DeviceUtil.getVersionName(this);
        mTvVersion.setText(ver);
        setSizeAndTime();
    }

    private void setSizeAndTime()
    {
        UpdateResp.Data data = UpdateHelper.mUpdateResp.getData();
        if (data != null)
        {
            // Size stays 0 when file_size is null or not a number, because the broad catch also
            // covers NumberFormatException, so the screen shows a formatted zero size.
            long size = 0;
            try
            {
                size = Long.parseLong(data.getFile_size());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            mTvSize.setText(FileUtils.formatFileSize(size));
            mTvDate.setText(formatString(data.getPortal_date()));
        }
    }

    public String formatString(String value)
    {
        // The text is parsed and then reformatted with the same pattern, so any text that fails to
        // parse makes the method return null, and setText then shows an empty field.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String validaDate = null;
        try
        {
            validaDate = sdf.format(sdf.parse(value));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return validaDate;
    }

}
