/*
 * Lists staff who can be added to an existing group, lets the user tick several, and sends them as
 * invitations to the group whose id the hosting GetTypeAndExpertActivity holds. The list loads in
 * initData and on pull-to-refresh, using the user id and region id from TrayApplication's login
 * response. The toolbar menu action collects every checked row and passes them to invite. invite
 * posts them through a second Retrofit client and closes the activity on success.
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
import com.evdetra.project.im.adapter.SupportAdapter;
import com.evdetra.project.im.bean.CreateGroupInfo;
import com.evdetra.project.im.bean.Result;
import com.evdetra.project.im.bean.SupportInfo;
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

public class GetSupportFragment extends IMBaseFragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private SupportAdapter adapter;
    /**
     * Same list object the SupportAdapter holds; onMenuItemClick reads each bean's isChecked flag
     * from it.
     */
    private List<SupportInfo.DataBean> list;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ArrayList<>();
        adapter = new SupportAdapter(list);
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_get_type, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        return view;
    }

    @Override protected void initView() {
        swipeRefreshLayout.setColorSchemeColors(Color.GREEN, Color.BLUE, Color.YELLOW);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                getSupport();
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context));
        recyclerView.setAdapter(adapter);

        setUpToolbarTitle(R.string.im_get_support);
        // Unlike the small-type fragment, this screen inflates and shows a toolbar menu.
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
     * Builds one TestUserInfo per checked row, in list order, pairing its STAFF_ID with a fixed
     * role id. With nothing checked the list is empty, and invite reports that instead of calling
     * the server. Returning true marks the click as handled.
     */
    @Override public boolean onMenuItemClick(MenuItem item) {
        List<TestUserInfo> selectList = new ArrayList<>();

        String roleId = "170000102";
        for (SupportInfo.DataBean bean : list) {
            if (bean.isChecked) {
                TestUserInfo info = new TestUserInfo(bean.STAFF_ID, roleId);
                selectList.add(info);
            }
        }
        D.d(selectList);
        invite(selectList);

        return true;
    }

    @Override protected void initData() {
        getSupport();
    }

    /**
     * Loads with a fixed type code plus the user's region. On code 0 the rows are always cleared
     * first, so an empty reply empties the screen and shows a hint toast. A null body or a
     * non-zero code leaves the rows as they were.
     */
    private void getSupport() {
        Retrofit retrofit = AppClient.getRetrofit(cpcWebSaleUrl());
        ApiStores apiStores = retrofit.create(ApiStores.class);
        Map<String, String> params = new HashMap<>(3);
        String id = TrayApplication.mLoginResp.getData().getUser_id();
        String region_id = TrayApplication.mLoginResp.getData().getLatn_id();
        params.put("interStaffId", id);
        params.put("type", "1059");
        params.put("region_id", region_id);

        Call<SupportInfo> call = apiStores.getSupport(params);
        call.enqueue(new Callback<SupportInfo>() {
            @Override public void onResponse(Call<SupportInfo> call, Response<SupportInfo> response) {
                SupportInfo info = response.body();
                if (info == null) {
                    showToastShort("获取综支人员失败");
                } else if (info.code == 0) {
                    list.clear();
                    if (info.data.size() > 0) {
                        list.addAll(info.data);
                    } else {
                        showToastShort("这里还没有综支人员哦");
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    showToastShort(info.msg);
                }
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override public void onFailure(Call<SupportInfo> call, Throwable t) {
                // The spinner is stopped before the toast, so a failed refresh never leaves it
                // spinning.
                swipeRefreshLayout.setRefreshing(false);
                showToastShort(t.getMessage());
                D.d(t.getMessage());
            }
        });
    }

    /**
     * The parameter shadows the field list, so inside this method list means the selected
     * invitees, not the displayed rows.
     */
    private void invite(List<TestUserInfo> list) {

        if (list.size() == 0) {
            showToastShort("请至少选择一个人哦");
        } else {

            // LinkedHashMap keeps the insertion order of user_name, demand_id and params. The
            // invitee list is nested as a single Gson JSON string under params, and demand_id is
            // the activity's groupId from the launching intent. The map goes to
            // AppClient.getRequestParams together with a service name.
            Map<String, Object> params = new LinkedHashMap<>(3);
            String userName = TrayApplication.mLoginResp.getData().getUser_name();
            GetTypeAndExpertActivity activity = (GetTypeAndExpertActivity) context;
            params.put("user_name", userName);
            params.put("demand_id", activity.groupId);
            params.put("params", new Gson().toJson(list));
            // Uses the no-argument getRetrofit(), not the cpcWebSaleUrl() base that loads the
            // list.
            Retrofit retrofit = AppClient.getRetrofit();
            ApiStores apiStores = retrofit.create(ApiStores.class);
            Call<Result<CreateGroupInfo>> call =
                    apiStores.createGroup(AppClient.getRequestParams(params, "CPC_IN_ADD_USER_TO_GROUP"));
            call.enqueue(new Callback<Result<CreateGroupInfo>>() {
                @Override public void onResponse(Call<Result<CreateGroupInfo>> call, Response<Result<CreateGroupInfo>> response) {
                    Result<CreateGroupInfo> result = response.body();
                    if (result == null) {
                        showToastShort("邀请失败");
                    } else if (result.code == 0) {
                        showToastShort("邀请成功");
                        // Success finishes the whole activity. Error codes only toast, so the
                        // screen and the ticks stay in place for another try.
                        getActivity().finish();
                    } else {
                        showToastShort(result.message);
                    }
                }

                // Network failures only log and toast; the selection is kept.
                @Override public void onFailure(Call<Result<CreateGroupInfo>> call, Throwable t) {
                    D.e(t.getMessage());
                    showToastShort(t.getMessage());
                }
            });
        }
    }
}
