/*
 * Hosts the IM screen: three fragments stacked in one container and a RadioGroup that switches
 * between them. onCreate calls initData first. initData builds an IMinit from the portal login
 * only when IMinit.userId is still empty and a login response exists. If userId is still empty
 * after that, the activity shows a toast and finishes before any view setup. initView adds the
 * three fragments once, with only the group fragment visible. Each tab change hides the fragment
 * named by currentTag and shows the chosen one.
 */
package com.evdetra.project.im.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.chinatelecom.xinjiang.portal.R;
import com.evdetra.project.TrayApplication;
import com.evdetra.project.im.IMinit;

/**
 * 融云 IM 主界面：三个页签——进行中的群组、历史群组、设置。用门户登录用户初始化 IMinit；
 * 已由测试登录页手工填入用户时沿用手工的用户。
 */
public class IMMainActivity extends IMBaseActivity {

    /**
     * The tags are the simple class names, and the same strings are used to add, find and switch
     * fragments.
     */
    private static final String TAG_GROUP = GroupFragment.class.getSimpleName();
    private static final String TAG_HISTORY = HistoryGroupFragment.class.getSimpleName();
    private static final String TAG_SETTING = SettingFragment.class.getSimpleName();

    /**
     * Starts on the group tab, matching rb_group being checked and the other two fragments being
     * hidden in initView.
     */
    private String currentTag = TAG_GROUP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_main);
        initData();
        // Checked after initData, so the activity continues if the user was set by hand on the
        // test login page or built from the portal login.
        if (TextUtils.isEmpty(IMinit.userId)) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        initView();
    }

    @Override
    protected void initData() {
        if (TextUtils.isEmpty(IMinit.userId) && TrayApplication.mLoginResp != null) {
            new IMinit(this, null);
        }
    }

    @Override
    protected void initView() {
        // The fragment manager restores added fragments when the activity is recreated, so adding
        // them only when the group tag is missing avoids a second copy of each.
        if (getSupportFragmentManager().findFragmentByTag(TAG_GROUP) == null) {
            Fragment history = new HistoryGroupFragment();
            Fragment setting = new SettingFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, new GroupFragment(), TAG_GROUP);
            transaction.add(R.id.fragment_container, history, TAG_HISTORY);
            transaction.add(R.id.fragment_container, setting, TAG_SETTING);
            transaction.hide(history);
            transaction.hide(setting);
            transaction.commit();
        }

        RadioGroup tabs = findViewById(R.id.rg_tab);
        // Checked before the listener is set, so this initial selection does not trigger a switch.
        tabs.check(R.id.rb_group);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String tag;
                if (checkedId == R.id.rb_history) {
                    tag = TAG_HISTORY;
                } else if (checkedId == R.id.rb_setting) {
                    tag = TAG_SETTING;
                } else {
                    // Any other id, including rb_group, selects the group tab.
                    tag = TAG_GROUP;
                }
                // Selecting the tab that is already shown does nothing; for example, with
                // currentTag at the group tag, checking rb_group commits no transaction.
                if (!tag.equals(currentTag)) {
                    showFragment(currentTag, tag);
                    currentTag = tag;
                }
            }
        });
    }
}
