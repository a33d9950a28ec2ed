/*
 * Shows a switch bound to the stored push preference, defaulting to enabled when nothing is
 * stored, and writes every toggle straight back to preferences. It also holds a createGroup
 * request. That request serializes a list of users to JSON, sends it under the CPC_IN_CREATE_GROUP
 * operation, and reports the outcome with a toast.
 */
package com.evdetra.project.im.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.chinatelecom.xinjiang.portal.R;
import com.google.gson.Gson;
import com.zenronix.core.cache.PreferencesUtils;
import com.evdetra.project.im.bean.CreateGroupInfo;
import com.evdetra.project.im.bean.Result;
import com.evdetra.project.im.bean.TestUserInfo;
import com.evdetra.project.im.net.ApiStores;
import com.evdetra.project.im.net.AppClient;
import com.evdetra.project.util.D;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

@Deprecated
public class SettingFragment extends IMBaseFragment {

    /**
     * Key under which the push flag is both read and written.
     */
    public static final String IS_PUSH = "isPush";
    private Switch swPush;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        swPush = view.findViewById(R.id.sw_push);
        return view;
    }

    @Override
    protected void initView() {
        // Defaults to true, so push counts as on until the user turns it off.
        boolean isPush = PreferencesUtils.getBoolean(context, IS_PUSH, true);
        swPush.setChecked(isPush);
        swPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved immediately; there is no separate save step.
                PreferencesUtils.putBoolean(getContext(), IS_PUSH, isChecked);
            }
        });
    }

    @Override
    protected void initData() {

    }


    private void createGroup(List<TestUserInfo> list) {
        Map<String, Object> params = new LinkedHashMap<>();
        // The whole user list is sent as one JSON string under the single key params.
        params.put("params", new Gson().toJson(list));
        Retrofit retrofit = AppClient.getRetrofit();
        ApiStores apiStores = retrofit.create(ApiStores.class);
        Call<Result<CreateGroupInfo>> call = apiStores.createGroup(AppClient.getRequestParams(params, "CPC_IN_CREATE_GROUP"));
        call.enqueue(new Callback<Result<CreateGroupInfo>>() {
            @Override
            public void onResponse(Call<Result<CreateGroupInfo>> call, Response<Result<CreateGroupInfo>> response) {
                Result<CreateGroupInfo> result = response.body();
                if (result != null && result.code == 0) {

                }

                // The toast runs for both success and server errors and shows the server's
                // message. A null body shows a fixed failure text instead.
                showToastShort(result == null ? "创建群组失败" : result.message);
            }

            @Override
            public void onFailure(Call<Result<CreateGroupInfo>> call, Throwable t) {
                D.e(t.getMessage());
                showToastShort(t.getMessage());
            }
        });
    }

}
