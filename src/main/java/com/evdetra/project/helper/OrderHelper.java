/*
 * Keeps the user's chosen app order as a comma-joined id list in the preferences file
 * ORDER_APP_NAME under the key MyApplication.HOME_ROLE_ID. getMyOrderIds and saveMyOrderIds read
 * and write that list. resetOrderIdsByAppInfoVOs prunes it to apps still present, and
 * getAppInfoVOsByOrderIds picks the matching apps. checkIdsChanged compares two id lists.
 */
package com.evdetra.project.helper;

import android.content.Context;
import android.text.TextUtils;

import com.evdetra.project.MyApplication;
import com.evdetra.project.engine.model.AppInfoVO;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.utils.PreferenceHelper;

public class OrderHelper {
    public static final String ORDER_APP_NAME = "order_app_name";
    public static final String SPLIT_APP_IDS = ",";

    /** 以appInfoVOS为标准，更新ids的值 */
    public static synchronized void resetOrderIdsByAppInfoVOs(List<String> orderAppIds, List<AppInfoVO> appInfoVOs) {
        // Rebuilds the list in place in appInfoVOs order, keeping only ids that are still present:
        // ids [c,a,x] against apps [a,b,c] become [a,c].
        List<String> nowOrderAppIds = new ArrayList<>();
        for (AppInfoVO appInfoVO : appInfoVOs) {
            String appId = appInfoVO.getAppId();
            if (orderAppIds.contains(appId)) {
                nowOrderAppIds.add(appId);
            }
        }
        orderAppIds.clear();
        orderAppIds.addAll(nowOrderAppIds);
    }

    /** 根据orderAppIds获取对应的appInfoVOs */
    public static List<AppInfoVO> getAppInfoVOsByOrderIds(final List<String> orderAppIds, List<AppInfoVO> appInfoVOs) {
        // The result follows appInfoVOs order, not the order of orderAppIds.
        List<AppInfoVO> nowAppInfoVOs = new ArrayList<>();
        for (AppInfoVO appInfoVO : appInfoVOs) {
            if (orderAppIds.contains(appInfoVO.getAppId())) {
                nowAppInfoVOs.add(appInfoVO);
            }
        }
        return nowAppInfoVOs;
    }

    /** 获取我的排序ids */
    public static List<String> getMyOrderIds(Context context) {
        List<String> appIds = new ArrayList<>();
        // String.split with "," drops trailing empty parts, so "a,b," reads as [a,b]; no stored
        // value gives an empty list.
        String string = PreferenceHelper.readString(context,
            OrderHelper.ORDER_APP_NAME,
            MyApplication.HOME_ROLE_ID);
        if (!TextUtils.isEmpty(string)) {
            String[] split = string.split(SPLIT_APP_IDS);
            for (String s : split) {
                appIds.add(s);
            }
        }
        return appIds;
    }

    /**
     * 保存 ids
     */
    public static synchronized void saveMyOrderIds(Context context, List<String> allMyOrderIds) {
        // An empty list is saved as "", which getMyOrderIds reads back as an empty list.
        StringBuilder builder = new StringBuilder("");
        if (!allMyOrderIds.isEmpty()) {
            for (int i = 0; i < allMyOrderIds.size(); i++) {
                builder.append(allMyOrderIds.get(i));
                if (i < allMyOrderIds.size() - 1) {
                    builder.append(SPLIT_APP_IDS);
                }
            }
        }
        PreferenceHelper.write(context, ORDER_APP_NAME, MyApplication.HOME_ROLE_ID,
            builder.toString());
    }

    /**
     * 检查ids是否发生变化 不严谨的监测
     */
    public static boolean checkIdsChanged(List<String> oldIds, List<String> newIds) {
        // The assert runs only when assertions are enabled. After the size check, only membership
        // of old ids in the new list is tested, so [a,b] against [b,a] reports no change.
        assert oldIds != null && newIds != null;
        if (oldIds.size() != newIds.size() || oldIds.size() != newIds.size()) {
            return true;
        }
        for (String oId : oldIds) {
            boolean isEquals = false;
            for (String nId : newIds) {
                if (oId.equals(nId)) {
                    isEquals = true;
                    break;
                }
            }
            if (!isEquals) {
                return true;
            }
        }
        return false;
    }
}
