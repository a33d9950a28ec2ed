/*
 * Lists the current staff member's groups in pages of ten, with pull-to-refresh, loading of
 * further pages at the end of the list, and a search box that filters by group name. Tapping a row
 * opens a group chat through RongIM. Every load goes through getGroupList, which sends the shared
 * pageNO together with the staff id and an optional name. A first-page load replaces the list,
 * while a load-more appends to it. The total count from the first page decides when load-more is
 * opened and closed, and the remembered groupName keeps later pages on the same search.
 */
package com.evdetra.project.im.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chinatelecom.xinjiang.portal.R;
import com.evdetra.project.im.IMinit;
import com.evdetra.project.im.adapter.GroupListAdapter;
import com.evdetra.project.im.bean.GroupListInfo;
import com.evdetra.project.im.bean.Result;
import com.evdetra.project.im.net.ApiStores;
import com.evdetra.project.im.net.AppClient;
import com.evdetra.project.util.D;
import com.evdetra.project.view.DividerItemDecoration;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HistoryGroupFragment extends IMBaseFragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SearchView searchView;

    /**
     * One-based number of the page last requested. It is reset to 1 for refresh, search and the
     * initial load, advanced before each load-more request, and stepped back if that request
     * fails.
     */
    private int pageNO = 1;
    private final int pageSize = 10;
    /**
     * Total number of groups reported by the server. Only first-page responses update it, so
     * load-more paging keeps using the total from the last first-page load.
     */
    private int count;
    private List<GroupListInfo.DataBean> list;
    private GroupListAdapter adapter;

    /**
     * Current search term, reused for load-more requests. Null means no name filter.
     */
    private String groupName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ArrayList<>();
        adapter = new GroupListAdapter(list);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_group, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        searchView = view.findViewById(R.id.searchView);
        return view;
    }

    @Override
    protected void initView() {
        swipeRefreshLayout.setColorSchemeColors(Color.GREEN, Color.BLUE, Color.YELLOW);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNO = 1;
                // Clearing the term makes a pull-to-refresh drop any active search and reload all
                // groups from page 1.
                groupName=null;
                getGroupList(false,null);
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context));
        adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.
                OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the shared list, which holds exactly the rows the adapter
                // shows.
                GroupListInfo.DataBean bean = list.get(position);
                RongIM.getInstance().startGroupChat(context, bean.group_id, bean.group_name);
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Incremented before the request so the callback sees the page just asked for.
                // onFailure undoes this on error.
                pageNO += 1;
                getGroupList(true,groupName);
            }
        });
        recyclerView.setAdapter(adapter);

        searchView.setIconifiedByDefault(true);
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty submission only shows a prompt and keeps the current results and
                // paging.
                if (query.length() == 0) {
                    showToastShort("请输入关键字");
                } else {
                    pageNO = 1;
                    groupName = query;
                    getGroupList(false,query);
                    // The keyboard is hidden after a valid search so the results are not covered.
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

    }


    @Override
    protected void initData() {
        pageNO = 1;
        getGroupList(false,null);
    }

    private void getGroupList(boolean isLoadMore,String groupName) {
        // LinkedHashMap keeps the parameters in insertion order when the request is built.
        Map<String, Object> params = new LinkedHashMap<>(4);
        params.put("staff_id", IMinit.userId);
        params.put("demand_status","10X");
        params.put("page_no",pageNO);
        params.put("page_size",pageSize);
        // A blank or null name omits group_name entirely, so the server returns unfiltered groups.
        if(!TextUtils.isEmpty(groupName)){
            params.put("group_name",groupName);
        }

        Retrofit retrofit = AppClient.getRetrofit();
        ApiStores apiStores = retrofit.create(ApiStores.class);
        Call<Result<GroupListInfo>> call = apiStores.getGroupList(AppClient.getRequestParams(params, "CPC_OUT_GET_GROUP"));
        call.enqueue(new Callback<Result<GroupListInfo>>() {
            @Override
            public void onResponse(Call<Result<GroupListInfo>> call, Response<Result<GroupListInfo>> response) {
                Result<GroupListInfo> result = response.body();
                if (result == null || result.code != 0) {
                    // A missing body or a non-zero code is routed through onFailure, so the
                    // spinner and paging are restored in one place. A null body gets a fixed
                    // failure message.
                    onFailure(call, new Exception(result == null ? "获取群组失败" : result.message));
                    return;
                }
                // A first-page load replaces the list, while a load-more keeps the existing rows
                // and appends the new page.
                if (!isLoadMore && list.size() > 0) list.clear();
                list.addAll(result.data.data);
                // For example, with count 25 and pageSize 10, ceil(2.5) gives 3 pages. Loading
                // page 2 keeps load-more open, and loading page 3 closes it.
                if (isLoadMore) {
                    // stop loading more once the last page has been fetched
                    if (pageNO >= Math.ceil(count * 1.0 / pageSize)) {
                        adapter.notifyDataChangedAfterLoadMore(false);
                    } else {
                        adapter.notifyDataChangedAfterLoadMore(true);
                    }
                } else {
                    // count must be stored before the page check below, which depends on it.
                    count = result.data.count;
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                    // Load-more is only opened when more pages exist. For example, a count of 8
                    // gives one page and no load-more footer.
                    if (pageNO < Math.ceil(count * 1.0 / pageSize)) {
                        adapter.openLoadMore(pageSize, true);
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<GroupListInfo>> call, Throwable t) {
                String msg = t.getMessage();
                // A null message skips the log and the toast but still restores the paging or
                // refresh state below.
                if(msg!=null){
                    D.e(t.getMessage());
                    showToastShort(t.getMessage());
                }
                // On a failed load-more the footer is re-armed with true so the user can try
                // again, and pageNO steps back so the retry asks for the same page.
                if (isLoadMore) {
                    pageNO -= 1;
                    adapter.notifyDataChangedAfterLoadMore(true);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }
}
