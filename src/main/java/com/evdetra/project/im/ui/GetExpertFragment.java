/*
 * Lists the experts for the sub-category stored on the host activity and invites the checked ones
 * into the current group. A load runs each time the fragment is unhidden and on each swipe; hiding
 * it empties the list. initData is empty, so no load happens when the view is first set up. The
 * toolbar menu collects every checked row into a TestUserInfo tagged with the expert role and
 * sends them all as JSON in one add-to-group request. On success it finishes the whole picker
 * activity.
 */
package com.evdetra.project.im.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.chinatelecom.xinjiang.portal.R;
import com.google.gson.Gson;
import com.evdetra.project.TrayApplication;
import com.evdetra.project.im.adapter.ExpertAdapter;
import com.evdetra.project.im.bean.CreateGroupInfo;
import com.evdetra.project.im.bean.ExpertListInfo;
import com.evdetra.project.im.bean.Result;
import com.evdetra.project.im.bean.TestUserInfo;
import com.evdetra.project.im.net.ApiStores;
import com.evdetra.project.im.net.AppClient;
import com.evdetra.project.util.D;
import com.evdetra.project.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 邀请专家最后一步：列出所选小类下的专家（每次显示时按当前小类重新查询），勾选后点菜单邀请入群。
 */
public class GetExpertFragment extends IMBaseFragment {

    /** 专家在群中的成员类型 */
    private static final String EXPERT_ROLE_ID = "170000101";

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Shared with the adapter and changed in place. The selection is the isChecked flag on each
     * bean, so clearing the list also drops any selection.
     */
    private List<ExpertListInfo.DataBean> list = new ArrayList<>();
    private ExpertAdapter adapter;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment, so it keeps pointing at the same list across view recreation.
        adapter = new ExpertAdapter(list);
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_get_type, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        return view;
    }

    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Empties on hide so the next sub-category does not briefly show the previous experts.
            // The size check skips a redraw when the list is already empty.
            if (list.size() > 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
        } else {
            // Reloads on every show, using whatever smallTypeAskId the activity holds at that
            // moment.
            getExpert();
        }
    }

    @Override protected void initView() {
        swipeRefreshLayout.setColorSchemeColors(Color.GREEN, Color.BLUE, Color.YELLOW);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                getExpert();
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context));
        recyclerView.setAdapter(adapter);

        setUpToolbarTitle(R.string.im_get_expert);
        // Adds the select menu; its clicks arrive in onMenuItemClick below.
        setUpToolbarMenu(R.menu.im_select);
        showMenu();
        mToolbar.setNavigationIcon(R.drawable.btn_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Nothing loads here; the first query runs when the fragment is shown or the list is swiped.
     */
    @Override protected void initData() {
    }

    @Override public boolean onMenuItemClick(MenuItem item) {
        // Every menu item runs the same invite, because item is never inspected. For example,
        // three rows with two checked give two entries, each holding STAFF_ID and the fixed expert
        // role value.
        List<TestUserInfo> selectList = new ArrayList<>();
        for (ExpertListInfo.DataBean bean : list) {
            if (bean.isChecked) {
                selectList.add(new TestUserInfo(bean.STAFF_ID, EXPERT_ROLE_ID));
            }
        }
        D.d(selectList);
        invite(selectList);
        return true;
    }

    private void getExpert() {
        GetTypeAndExpertActivity activity = (GetTypeAndExpertActivity) context;
        Retrofit retrofit = AppClient.getRetrofit(cpcWebSaleUrl());
        ApiStores apiStores = retrofit.create(ApiStores.class);
        // Capacity 4 fits the four parameters. The region comes from the logged-in user's
        // getLatn_id.
        Map<String, String> params = new HashMap<>(4);
        params.put("interStaffId", TrayApplication.mLoginResp.getData().getUser_id());
        params.put("type", "1023");
        params.put("askId", activity.smallTypeAskId);
        params.put("region_id", TrayApplication.mLoginResp.getData().getLatn_id());

        // The spinner starts here, not in a caller, because both a show and a swipe load through
        // this method.
        swipeRefreshLayout.setRefreshing(true);
        Call<ExpertListInfo> call = apiStores.getExpert(params);
        call.enqueue(new Callback<ExpertListInfo>() {
            @Override public void onResponse(Call<ExpertListInfo> call, Response<ExpertListInfo> response) {
                ExpertListInfo info = response.body();
                if (info == null) {
                    showToastShort("获取专家失败");
                } else if (info.code == 0) {
                    list.clear();
                    // After clearing, a null or empty reply still redraws, leaving no rows, and
                    // tells the user this category has no experts.
                    if (info.data != null && info.data.size() > 0) {
                        list.addAll(info.data);
                    } else {
                        showToastShort("该类型下还没有专家哦");
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    showToastShort(info.msg);
                }
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override public void onFailure(Call<ExpertListInfo> call, Throwable t) {
                // A failure stops the spinner first, then shows the message.
                swipeRefreshLayout.setRefreshing(false);
                showToastShort(t.getMessage());
                D.d(t.getMessage());
            }
        });
    }

    /** 把选中的专家加入当前群，成功后关闭选择界面 */
    private void invite(List<TestUserInfo> selected) {
        // Rejects an empty selection before any request is built or sent.
        if (selected.size() == 0) {
            showToastShort("请至少选择一个人哦");
            return;
        }
        GetTypeAndExpertActivity activity = (GetTypeAndExpertActivity) context;
        // LinkedHashMap keeps the three fields in insertion order when they are iterated.
        Map<String, Object> params = new LinkedHashMap<>(3);
        params.put("user_name", TrayApplication.mLoginResp.getData().getUser_name());
        params.put("demand_id", activity.groupId);
        // The selected users go as one JSON array string inside the params field, not as a nested
        // object.
        params.put("params", new Gson().toJson(selected));
        // Uses the default client, not the cpcWebSaleUrl one used for the expert list.
        Retrofit retrofit = AppClient.getRetrofit();
        ApiStores apiStores = retrofit.create(ApiStores.class);
        // The add-to-group service code is wrapped with the fields by getRequestParams, and the
        // reply is read as Result<CreateGroupInfo>.
        Call<Result<CreateGroupInfo>> call =
                apiStores.createGroup(AppClient.getRequestParams(params, "CPC_IN_ADD_USER_TO_GROUP"));
        call.enqueue(new Callback<Result<CreateGroupInfo>>() {
            @Override public void onResponse(Call<Result<CreateGroupInfo>> call, Response<Result<CreateGroupInfo>> response) {
                Result<CreateGroupInfo> result = response.body();
                if (result == null) {
                    showToastShort("邀请失败");
                } else if (result.code == 0) {
                    showToastShort("邀请成功");
                    // getActivity is null when the fragment was detached before the reply arrived.
                    // Finishing the activity closes the whole selection flow.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    showToastShort(result.message);
                }
            }

            @Override public void onFailure(Call<Result<CreateGroupInfo>> call, Throwable t) {
                D.e(t.getMessage());
                // Failures only show a toast. The list and its checks stay as they were, so the
                // user can try again.
                showToastShort(t.getMessage());
            }
        });
    }
}
