/*
 * Hosts either the staff selection fragment or a three-step category chain (big type, small type,
 * expert), chosen by the isSupport intent extra. Its public fields are the state the fragments
 * share: groupId and groupName come from the launching intent, and the fragments hand category ids
 * along through bigTypeAskId and smallTypeAskId. Back presses walk the chain back one step before
 * leaving the activity.
 */
package com.evdetra.project.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.chinatelecom.xinjiang.portal.R;
import com.evdetra.project.util.D;

public class GetTypeAndExpertActivity extends IMBaseActivity {

    public String groupId, groupName;
    public String bigTypeAskId;
    public String smallTypeAskId;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_type_and_expert);
        // initData runs before initView, so groupId and groupName are set before any fragment is
        // created.
        initData();
        initView();
    }

    @Override protected void initData() {
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupId");
        groupName = intent.getStringExtra("groupName");
    }

    @Override protected void initView() {

        boolean isSupport = getIntent().getBooleanExtra("isSupport", false);

        D.d(isSupport);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment getSupportFragment, getBigTypeFragment, getSmallTypeFragment, getExpertFragment;
        // Each fragment is tagged with its simple class name. onBackPressed and the showFragment
        // calls find fragments by exactly these tags.
        if (isSupport) {
            getSupportFragment = new GetSupportFragment();  //综支人员
            transaction.add(R.id.fragment_container, getSupportFragment, GetSupportFragment.class.getSimpleName());
        } else {
            getBigTypeFragment = new GetBigTypeFragment();  //大类
            getSmallTypeFragment = new GetSmallTypeFragment();          //小类
            getExpertFragment = new GetExpertFragment();  //专家
            transaction.add(R.id.fragment_container, getBigTypeFragment, GetBigTypeFragment.class.getSimpleName());
            transaction.add(R.id.fragment_container, getSmallTypeFragment, GetSmallTypeFragment.class.getSimpleName());
            transaction.add(R.id.fragment_container, getExpertFragment, GetExpertFragment.class.getSimpleName());
            // All three are added to the same container in one commit, and only the big-type
            // fragment stays visible. The others start hidden, which is why the small-type
            // fragment learns it is shown through onHiddenChanged.
            transaction.hide(getSmallTypeFragment);
            transaction.hide(getExpertFragment);
        }
        transaction.commit();
    }

    /**
     * In support mode no small-type fragment exists, so the lookup returns null and back leaves
     * normally. Otherwise the visible step decides: the expert step goes back to small type, small
     * type goes back to big type, and from big type the activity closes. The expert fragment is
     * non-null whenever the small-type one is, because both are added together.
     */
    @Override public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment getSmallTypeFragment = manager.findFragmentByTag(GetSmallTypeFragment.class.getSimpleName());
        Fragment getExpertFragment = manager.findFragmentByTag(GetExpertFragment.class.getSimpleName());

        if (getSmallTypeFragment == null) {
            super.onBackPressed();
        } else if (getExpertFragment.isVisible()) {
            showFragment(GetExpertFragment.class.getSimpleName(), GetSmallTypeFragment.class.getSimpleName());
        } else if (getSmallTypeFragment.isVisible()) {
            showFragment(GetSmallTypeFragment.class.getSimpleName(), GetBigTypeFragment.class.getSimpleName());
        } else {
            super.onBackPressed();
        }
    }
}
