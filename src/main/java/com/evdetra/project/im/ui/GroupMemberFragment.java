/*
 * Shows the members of the current group chat in a pull-to-refresh list and reloads them from the
 * server each time the fragment becomes visible again or the user pulls down. The list created in
 * onCreate is shared with the adapter, so the network callback updates the display by clearing and
 * refilling that same list and then notifying the adapter. Views are looked up in onCreateView and
 * wired up in initView. The group id is read from the hosting ConversationActivity, so the
 * fragment only works inside that activity.
 */
package com.evdetra.project.im.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chinatelecom.xinjiang.portal.R;
import com.evdetra.project.im.adapter.GroupMemberAdapter;
import com.evdetra.project.im.bean.GroupMemberInfo;
import com.evdetra.project.im.bean.Result;
import com.evdetra.project.im.net.ApiStores;
import com.evdetra.project.im.net.AppClient;
import com.evdetra.project.util.D;
import com.evdetra.project.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GroupMemberFragment extends IMBaseFragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Created once and handed to the adapter. It is changed in place and never replaced, so the
     * adapter always sees the current members.
     */
    private List<GroupMemberInfo.DataBean> list;
    private GroupMemberAdapter adapter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ArrayList<>();
        adapter = new GroupMemberAdapter(list);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_get_type, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to visible starts a fetch. Since initData is empty, this and the refresh
        // gesture are the only places members are loaded.
        if (!isHidden()) getGroupMember();
    }

    @Override
    protected void initView() {
        swipeRefreshLayout.setColorSchemeColors(Color.GREEN, Color.BLUE, Color.YELLOW);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getGroupMember();
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context));
        recyclerView.setAdapter(adapter);
        mToolbar.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {

    }

    private void getGroupMember() {
        Retrofit retrofit = AppClient.getRetrofit();
        ApiStores apiStores = retrofit.create(ApiStores.class);
        Map<String, Object> params = new HashMap<>(1);
        // Casting context assumes the host is a ConversationActivity. Any other host throws
        // ClassCastException here.
        params.put("group_id", ((ConversationActivity) context).mTargetId);
        // The single group_id parameter is wrapped together with the operation name by
        // AppClient.getRequestParams before it reaches the API call.
        Call<Result<GroupMemberInfo>> call = apiStores.getGroupMember(AppClient.getRequestParams(params, "CPC_OUT_GET_GROUP_USERS"));
        call.enqueue(new Callback<Result<GroupMemberInfo>>() {
            @Override
            public void onResponse(Call<Result<GroupMemberInfo>> call, Response<Result<GroupMemberInfo>> response) {
                Result<GroupMemberInfo> result = response.body();
                if (result == null) {
                    showToastShort("获取群成员失败");
                } else if (result.code == 0) {
                    List<GroupMemberInfo.DataBean> data = result.data.data;
                    // An empty member list leaves the previously shown members in place instead of
                    // clearing them.
                    if (data.size() > 0) {
                        list.clear();
                        list.addAll(data);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    showToastShort(response.body().message);
                }
                // Stops the refresh spinner whichever branch ran above, including the server-error
                // and null-body cases.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<Result<GroupMemberInfo>> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                showToastShort(t.getMessage());
                D.d(t.getMessage());
            }
        });
    }
}
