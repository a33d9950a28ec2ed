/*
 * Shows the second-level request types under the category already chosen, and records the user's
 * pick on the hosting GetTypeAndExpertActivity. The list is fetched only when the fragment becomes
 * visible, using the pid held in the activity's bigTypeAskId. It is emptied again whenever the
 * fragment is hidden. Tapping a row writes its ASK_ID to the activity's smallTypeAskId and then
 * switches to the expert fragment.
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chinatelecom.xinjiang.portal.R;
import com.evdetra.project.TrayApplication;
import com.evdetra.project.im.adapter.TypeAdapter;
import com.evdetra.project.im.bean.TypeInfo;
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

public class GetSmallTypeFragment extends IMBaseFragment {

    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView recyclerView;
    /**
     * Backing list shared with the adapter by reference. It is only cleared and refilled in place,
     * each time followed by a notify call, so the adapter always sees the same object.
     */
    private List<TypeInfo.DataBean> list = new ArrayList<>();
    private TypeAdapter adapter;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance in onCreate, before any view exists, so initView can
        // attach it to the RecyclerView.
        adapter = new TypeAdapter(list);
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_get_type, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        return view;
    }

    /**
     * The activity adds this fragment hidden, so becoming visible is the cue to load. Hiding
     * clears the rows, so children of an earlier parent category are not shown when the fragment
     * comes back for a different one.
     */
    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (list != null && list.size() > 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
        } else {
            // bigTypeAskId is read at call time, so it must be set on the activity before this
            // fragment is shown.
            getSmallType();
        }
    }

    @Override protected void initView() {
        swipeRefreshLayout.setColorSchemeColors(Color.GREEN, Color.BLUE, Color.YELLOW);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                getSmallType();
            }
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context));
        adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override public void onItemClick(View view, int i) {
                // The cast assumes the host is GetTypeAndExpertActivity. The id is written to the
                // activity before showFragment runs, so it is already in place when the expert
                // fragment appears.
                GetTypeAndExpertActivity activity = (GetTypeAndExpertActivity) context;
                activity.smallTypeAskId = adapter.getItem(i).ASK_ID;

                showFragment(GetExpertFragment.class.getSimpleName());
            }
        });
        recyclerView.setAdapter(adapter);

        setUpToolbarTitle(R.string.im_get_small);
        hiddenMenu();
        mToolbar.setNavigationIcon(R.drawable.btn_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Nothing loads here; the first fetch happens when onHiddenChanged reports the fragment shown.
     */
    @Override protected void initData() {
    }

    /**
     * Sends interStaffId (the logged-in user), a fixed type code and pid (the parent category id).
     * A null body shows a failure toast, and any non-zero code shows the server's msg. Code 0
     * replaces the rows only when data is non-empty, so an empty reply leaves the current rows
     * untouched. Every branch, and onFailure too, stops the pull-to-refresh spinner.
     */
    private void getSmallType() {
        Retrofit retrofit = AppClient.getRetrofit(cpcWebSaleUrl());
        ApiStores apiStores = retrofit.create(ApiStores.class);
        Map<String, String> params = new HashMap<>(3);
        String id = TrayApplication.mLoginResp.getData().getUser_id();
        GetTypeAndExpertActivity activity = (GetTypeAndExpertActivity) context;
        String pid = activity.bigTypeAskId;

        params.put("interStaffId", id);
        params.put("type", "1022");
        params.put("pid", pid);

        Call<TypeInfo> call = apiStores.getTypeInfo(params);
        call.enqueue(new Callback<TypeInfo>() {
            @Override public void onResponse(Call<TypeInfo> call, Response<TypeInfo> response) {
                TypeInfo info = response.body();
                if (info == null) {
                    showToastShort("获取支援类型失败");
                } else if (info.code == 0) {
                    if (info.data.size() > 0) {
                        list.clear();
                        list.addAll(info.data);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    showToastShort(info.msg);
                }
                swipeRefreshLayout.setRefreshing(false);
            }

            // Network or parse errors are both toasted and logged, and the rows stay as they were.
            @Override public void onFailure(Call<TypeInfo> call, Throwable t) {
                showToastShort(t.getMessage());
                D.d(t.getMessage());

                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
