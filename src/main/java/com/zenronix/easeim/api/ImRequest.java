/*
 * Fetches group lists and roam message history over HTTP and reports results only through an
 * ImEntityListener. Each method passes a HttpCallBack to HttpApi, parses a non-empty body with
 * fastjson, and treats RES_CODE "0" as success. On success the entries become ImContact or
 * ImMessage lists. Roam messages are also handed to ImDbManager for local storage once the
 * listener has been called.
 */
package com.zenronix.easeim.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zenronix.easeim.ImClient;
import com.zenronix.easeim.db.ImDbManager;
import com.zenronix.easeim.entity.ImMessage;
import com.zenronix.easeim.helper.ImDealMsgHelper;
import com.zenronix.easeim.listener.ImEntityListener;
import com.zenronix.easeim.model.GroupModel;
import com.zenronix.easeim.model.ImContact;
import com.zenronix.easeim.model.RoamModel;
import com.zenronix.easeim.util.ImCommenUtil;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.http.HttpCallBack;

public class ImRequest {


    /**
     * 获取我的群聊列表
     *
     * @param imEntityListener 回调监听
     */
    public static void getGroup(final String groupType, final ImEntityListener imEntityListener) {
        // The user id is read from the current ImClient user at call time, and the two trailing
        // arguments are always the fixed strings "1" and "1000".
        HttpApi.getGroup(groupType, ImClient.getImUser().getUserId(), "1", "1000", new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // An empty body or a RES_CODE other than "0" ends in onFail. For a non-zero code
                // the server's RES_DESC is used when present, otherwise the fixed failure text.
                if (!TextUtils.isEmpty(t)) {
                    GroupModel model = JSON.parseObject(t, GroupModel.class);
                    if ("0".equals(model.getRES_CODE())) {
                        List<ImContact> mNormalSourceDatas = new ArrayList<>();
                        List<GroupModel.ResData.Data> mDataList = model.getRES_DATA().getData();
                        // Each group entry becomes one ImContact carrying only the group name and
                        // id. The object returned by setUserInitialLetter replaces the one built
                        // here before it is added.
                        for (int k = 0; k < mDataList.size(); k++) {
                            GroupModel.ResData.Data item = mDataList.get(k);
                            ImContact imContact = new ImContact();
                            imContact.setContactName(item.getGroup_name());
                            imContact.setContactId(item.getGroup_id());
                            imContact = ImCommenUtil.setUserInitialLetter(imContact);
                            mNormalSourceDatas.add(imContact);
                        }
                        // An empty data list still reports success, with an empty contact list.
                        imEntityListener.onSuccess(mNormalSourceDatas);
                    } else {
                        imEntityListener.onFail(model.getRES_DESC() == null ? "列表获取失败" : model.getRES_DESC());
                    }
                } else {
                    imEntityListener.onFail("列表获取失败");
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                imEntityListener.onFail(strMsg);
            }
        });
    }

    /**
     * 获取IM历史消息列表
     *
     * @param pageNumber  页码
     * @param pageSize    页大小
     * @param imEntityListener
     */
    public static void getRoam(String groupId, final String pageNumber,
                               final String pageSize, final ImEntityListener imEntityListener) {
        HttpApi.getRoamMsg(groupId, pageNumber, pageSize, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Follows the same response rules as getGroup, falling back to the fixed roam
                // failure text when RES_DESC is null.
                if (!TextUtils.isEmpty(t)) {
                    RoamModel model = JSON.parseObject(t, RoamModel.class);
                    if ("0".equals(model.getRES_CODE())) {
                        //处理历史消息数据
                        List<ImMessage> imMessageList = ImDealMsgHelper.dealRoamMsg(model.getRES_DATA().getRoamMessageInfos());

                        // The listener receives the list before it is stored. addHistoryMsgList
                        // then removes from this same list object every message whose msgId is
                        // already in the local database.
                        imEntityListener.onSuccess(imMessageList);
                        ImDbManager.addHistoryMsgList(imMessageList);
                    } else {
                        imEntityListener.onFail(model.getRES_DESC() == null ? "漫游消息获取失败" : model.getRES_DESC());
                    }
                } else {
                    imEntityListener.onFail("漫游消息获取失败");
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                imEntityListener.onFail(strMsg);
            }
        });
    }

}
