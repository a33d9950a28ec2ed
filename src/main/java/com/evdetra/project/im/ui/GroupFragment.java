/*
 * Shows a paged, searchable list of the user's group chats and opens a RongIM group chat when a
 * row is tapped. pageNO, count and groupName are shared by the first-page load, the load-more
 * listener and the search box. A first-page load (initial load, pull-to-refresh or search) resets
 * pageNO to 1 and replaces the rows. Load-more advances pageNO, appends rows and reuses the last
 * search text. The total count from each first page decides whether more pages exist.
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

public class GroupFragment extends IMBaseFragment {

    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView recyclerView;
    private List<GroupListInfo.DataBean> list;
    private GroupListAdapter adapter;


    /**
     * Total number of matching groups, taken only from first-page replies; load-more replies leave
     * it unchanged.
     */
    private int count;
    private int pageNO = 1;
    /**
     * Sent as page_size and used to compute the page total. It is also the threshold given to
     * openLoadMore.
     */
    private final int pageSize = 10;

    /**
     * Last submitted search text, reused by load-more so added pages keep the same filter. Null
     * means unfiltered.
     */
    private String groupName;
    private SearchView searchView;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ArrayList<>();
        adapter = new GroupListAdapter(list);
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_history_group, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        searchView = view.findViewById(R.id.searchView);
        return view;
    }

    @Override protected void initView() {
        swipeRefreshLayout.setColorSchemeColors(Color.GREEN, Color.BLUE, Color.YELLOW);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // A refresh drops any search filter and starts over from page 1.
                pageNO = 1;
                groupName = null;
                getGroupList(false, null);
            }
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context));
        adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override public void onItemClick(View view, int i) {
                // Indexes the fragment's list directly, which is the same list the adapter was
                // built on.
                GroupListInfo.DataBean bean = list.get(i);
                RongIM.getInstance().startGroupChat(context, bean.group_id, bean.group_name);
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override public void onLoadMoreRequested() {
                // Incremented before fetching. onFailure undoes the increment, so a failed page is
                // requested again the next time.
                pageNO++;
                getGroupList(true, groupName);
            }
        });
        recyclerView.setAdapter(adapter);

        searchView.setIconifiedByDefault(true);
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(String query) {
                if (query.length() == 0) {
                    showToastShort("请输入关键字");
                } else {
                    //1. 获取当前输入的关键字
                    //2. 以这个关键字做参数 查询后台
                    groupName = query;
                    // A new search restarts paging at page 1, and the reply replaces the rows
                    // instead of appending.
                    pageNO = 1;
                    getGroupList(false, query);
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                }
                return true;
            }

            @Override public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    @Override protected void initData() {
        pageNO = 1;
        getGroupList(false, null);
    }

    /**
     * The groupName parameter shadows the field. Null or empty means no group_name key is sent at
     * all.
     */
    private void getGroupList(final boolean isLoadMore, String groupName) {


        Map<String, Object> params = new LinkedHashMap<>(4);
        // staff_id comes from IMinit.userId, and page_no and page_size go in as Integer values
        // rather than strings.
        params.put("staff_id", IMinit.userId);
        params.put("demand_status", "10A");
        params.put("page_no", pageNO);
        params.put("page_size", pageSize);
        if (!TextUtils.isEmpty(groupName)) {
            params.put("group_name", groupName);
        }

        Retrofit retrofit = AppClient.getRetrofit();
        ApiStores apiStores = retrofit.create(ApiStores.class);
        Call<Result<GroupListInfo>> call = apiStores.getGroupList(AppClient.getRequestParams(params, "CPC_OUT_GET_GROUP"));
        call.enqueue(new Callback<Result<GroupListInfo>>() {
            @Override public void onResponse(Call<Result<GroupListInfo>> call, Response<Result<GroupListInfo>> response) {
                Result<GroupListInfo> result = response.body();
                // A null body or a non-zero code is routed into onFailure with an Exception
                // carrying the message. Both error paths therefore share the spinner reset and the
                // page rollback.
                if (result == null || result.code != 0) {
                    onFailure(call, new Exception(result == null ? "获取群组失败" : result.message));
                    return;
                }
                if (!isLoadMore && list.size() > 0) {
                    list.clear();
                }
                list.addAll(result.data.data);
                if (isLoadMore) {
                    // Math.ceil on a double keeps the last partial page. With count 25 and
                    // pageSize 10 there are 3 pages: after page 2 load-more stays on, and after
                    // page 3, since 3 >= 3, false turns it off. Integer division would give 2 and
                    // drop the last page.
                    if (pageNO >= Math.ceil(count * 1.0 / pageSize)) {
                        adapter.notifyDataChangedAfterLoadMore(false);
                    } else {
                        adapter.notifyDataChangedAfterLoadMore(true);
                    }
                } else {
                    // count is set only here, and later load-more replies compare against this
                    // first-page value.
                    count = result.data.count;
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                    // With count 25, page 1 < 3 turns load-more on. With count 8, ceil gives 1,
                    // and it stays off.
                    if (pageNO < Math.ceil(count * 1.0 / pageSize)) {
                        adapter.openLoadMore(pageSize, true);
                    }
                }
            }

            @Override public void onFailure(Call<Result<GroupListInfo>> call, Throwable t) {
                String s = t.getMessage();
                // The message can be null, for example when result.message was null, and then
                // nothing is logged or toasted.
                if (s != null) {
                    D.e(t.getMessage());
                    showToastShort(t.getMessage());
                }
                if (isLoadMore) {
                    // Rolls the page back so the next load-more retries the same page. Passing
                    // true keeps load-more enabled.
                    pageNO--;
                    adapter.notifyDataChangedAfterLoadMore(true);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }
}
