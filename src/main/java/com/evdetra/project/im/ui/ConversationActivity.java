/*
 * Opens one group chat screen from the group id and name in its launch intent. It closes at once
 * with a toast when the id is empty. The toolbar shows the name, or the id when the name is empty,
 * along with a back arrow and three menu items. The member list fragment is added hidden once and
 * shown automatically on the first onStart; after that the members item toggles it. The two invite
 * items start the picker activity with the group id, the name and a flag choosing support staff or
 * experts.
 */
package com.evdetra.project.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.chinatelecom.xinjiang.portal.R;

/**
 * 融云群聊会话界面，由 RongIM.startGroupChat 以 Intent 打开（extra "targetId" 群 id、"title" 群名）。
 * 标题栏菜单：群成员（显示/隐藏成员列表，打开时默认显示）、邀请专家、邀请综支人员。
 * 群名保存在静态 title 中，发送消息时由 IMinit 附在消息的 extra 上。
 */
public class ConversationActivity extends IMBaseActivity {

    /**
     * Intent keys read in initData; callers must put the id and name under exactly these names.
     */
    public static final String EXTRA_TARGET_ID = "targetId";
    public static final String EXTRA_TITLE = "title";

    /**
     * Menu item ids matched in the click switch. They only need to differ from one another.
     */
    private static final int MENU_MEMBERS = 1;
    private static final int MENU_INVITE_EXPERT = 2;
    private static final int MENU_INVITE_SUPPORT = 3;
    /**
     * Fragment tag used to find the single member list instance from onStart, from toggleMembers
     * and after recreation.
     */
    private static final String TAG_MEMBERS = GroupMemberFragment.class.getSimpleName();

    /** 当前会话的群名，供 IMinit 发送消息时使用 */
    public static String title;
    /** 当前会话的群 id */
    public String mTargetId;

    /**
     * Per-instance flag, so the automatic first show happens once per activity object and not on
     * every return to the screen.
     */
    private boolean membersShownOnce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        initData();
        // Checked before initView, so an empty id never reaches the toolbar title or the invite
        // extras.
        if (TextUtils.isEmpty(mTargetId)) {
            Toast.makeText(this, "会话不存在", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        initView();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        mTargetId = intent.getStringExtra(EXTRA_TARGET_ID);
        // Overwrites the shared static name each time a conversation screen reads its intent, so
        // it holds the name from the latest one.
        title = intent.getStringExtra(EXTRA_TITLE);
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(TextUtils.isEmpty(title) ? mTargetId : title);
        toolbar.setNavigationIcon(R.drawable.btn_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Items go straight into the toolbar's own menu, and the order values 0 to 2 fix their
        // sequence. Clicks are handled by the listener below, not by the activity's options menu.
        Menu menu = toolbar.getMenu();
        menu.add(Menu.NONE, MENU_MEMBERS, 0, "群成员");
        menu.add(Menu.NONE, MENU_INVITE_EXPERT, 1, "邀请专家");
        menu.add(Menu.NONE, MENU_INVITE_SUPPORT, 2, "邀请综支人员");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case MENU_MEMBERS:
                        toggleMembers();
                        return true;
                    case MENU_INVITE_EXPERT:
                        invite(false);
                        return true;
                    case MENU_INVITE_SUPPORT:
                        invite(true);
                        return true;
                    default:
                        return false;
                }
            }
        });

        FragmentManager manager = getSupportFragmentManager();
        // Adds the list only when no fragment with this tag exists, for example after the fragment
        // manager restored one. Otherwise a second list would be stacked in the container.
        if (manager.findFragmentByTag(TAG_MEMBERS) == null) {
            Fragment members = new GroupMemberFragment();
            manager.beginTransaction()
                    .add(R.id.fragment_container, members, TAG_MEMBERS)
                    .hide(members)
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 成员列表在显示时才加载，视图建好后首次进入时显示一次
        if (!membersShownOnce) {
            membersShownOnce = true;
            Fragment members = getSupportFragmentManager().findFragmentByTag(TAG_MEMBERS);
            // Shows it only if it is still hidden; a list that is already visible is left alone.
            if (members != null && members.isHidden()) {
                toggleMembers();
            }
        }
    }

    private void toggleMembers() {
        Fragment members = getSupportFragmentManager().findFragmentByTag(TAG_MEMBERS);
        if (members == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Flips between show and hide in one committed transaction, so repeated taps alternate.
        if (members.isHidden()) {
            transaction.show(members);
        } else {
            transaction.hide(members);
        }
        transaction.commit();
    }

    /** 打开选人界面，把综支人员或专家邀请进本群 */
    private void invite(boolean isSupport) {
        // isSupport false asks for experts and true asks for support staff. The three extras
        // travel under these keys.
        startActivity(new Intent(this, GetTypeAndExpertActivity.class)
                .putExtra("groupId", mTargetId)
                .putExtra("groupName", title)
                .putExtra("isSupport", isSupport));
    }
}
