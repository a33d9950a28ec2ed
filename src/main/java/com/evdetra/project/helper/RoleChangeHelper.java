/*
 * Builds and shows a drop-down popup that lists the user's roles from
 * MyApplication.role_info_list, marks the current role (MyApplication.HOME_ROLE_ID) and switches
 * to another on tap. A tap writes the new id and name into the MyApplication statics and then
 * notifies the RoleChangedListener with the list position. The static resetRole rebuilds the AMS
 * authority, hidden-app and auto-app collections from the cached login response for the role at a
 * given position. The static authApps then filters an app list against that authority map.
 */
package com.evdetra.project.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.core.common.NetWorkUtil;
import com.evdetra.project.MyApplication;
import com.evdetra.project.TrayApplication;
import com.evdetra.project.engine.AMS;
import com.evdetra.project.engine.model.AppInfoVO;
import com.evdetra.project.interf.RoleChangedListener;
import com.evdetra.project.resp.LoginResp;
import com.evdetra.project.util.D;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 角色切换辅助类
 *
 */
public class RoleChangeHelper {

    public static final String KEY_DEPT_NAME = "dept_name";
    public static final String KEY_ROLE_NAME = "role_name";
    public static final String KEY_ROLE_ID = "role_id";

    private final Activity mActivity;
    private final RoleChangedListener mRoleChangedListener;

    private PopupWindow popupWindow;
    private View mAnchor;

    /**
     * All three arguments are kept for the helper's lifetime; the popup is built lazily on the
     * first show() and reused afterwards.
     */
    public RoleChangeHelper(@NonNull Activity activity, @NonNull View anchor, @NonNull RoleChangedListener roleChangedListener) {
        mActivity = activity;
        mAnchor = anchor;
        mRoleChangedListener = roleChangedListener;
    }

    /**
     * The first call inflates the layout, wires the adapter and click handler and sizes the
     * window; later calls only re-show the cached popup and dim the activity.
     */
    public void show() {

        if (popupWindow == null) {
            View menu = mActivity.getLayoutInflater().inflate(R.layout.popup_window_role_change, null);
            ListView listView = (ListView) menu.findViewById(R.id.lv);
            final KJAdapter<Map<String, String>> adapter = new KJAdapter<Map<String, String>>(listView, MyApplication.role_info_list, R.layout.item_role) {

                @Override
                public void convert(AdapterHolder helper, Map<String, String> item, boolean isScrolling) {
                    // Label rules by example: dept "Sales" with role "Admin" gives "Sales-Admin",
                    // dept only gives "Sales-", role only gives "Admin", and neither gives "--".
                    String role;
                    if (!TextUtils.isEmpty(item.get(KEY_DEPT_NAME))) {
                        if (!TextUtils.isEmpty(item.get(KEY_ROLE_NAME))) {
                            role = item.get(KEY_DEPT_NAME) + "-" + item.get(KEY_ROLE_NAME);
                        } else {
                            role = item.get(KEY_DEPT_NAME) + "-";
                        }
                    } else {
                        if (!TextUtils.isEmpty(item.get(KEY_ROLE_NAME))) {
                            role = item.get(KEY_ROLE_NAME);
                        } else {
                            role = "--";
                        }
                    }

                    helper.setText(R.id.tv, role);
                    // The check mark is VISIBLE only on the row whose role id equals the current
                    // home role; other rows use INVISIBLE so the row layout keeps its width.
                    if (item.get(KEY_ROLE_ID).equals(MyApplication.HOME_ROLE_ID)) {
                        helper.getView(R.id.iv).setVisibility(View.VISIBLE);
                    } else {
                        helper.getView(R.id.iv).setVisibility(View.INVISIBLE);
                    }
                }
            };
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    Map<String, String> map = MyApplication.role_info_list.get(position);
                    final String roleId = map.get(KEY_ROLE_ID);

                    // Tapping the role that is already active does nothing and leaves the popup
                    // open.
                    if (roleId.equals(MyApplication.HOME_ROLE_ID)) {
                        return;
                    }

                    // With no network the role is not switched and the popup stays open.
                    if (!NetWorkUtil.netWorkConnection(mActivity)) {
                        Toast.makeText(mActivity, R.string.network_error, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The stored name always joins dept and role with "-", unlike the list label,
                    // which drops missing parts.
                    String roleName = map.get(KEY_DEPT_NAME) + "-" + map.get(KEY_ROLE_NAME);

                    MyApplication.HOME_ROLE_ID = roleId;
                    MyApplication.HOME_ROLE_NAME = roleName;
                    // The globals are written before the refresh, so convert() moves the check
                    // mark to the tapped row.
                    adapter.notifyDataSetChanged();

                    popupWindow.dismiss();

                    // The listener gets the list position, which matches the index that resetRole
                    // expects.
                    mRoleChangedListener.onRoleChanged(position);
                }
            });

            WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);

            // Height is 46 plus each row's measured height plus a divider after every row except
            // the last. With two 60px rows and a 2px divider: 46 + 62 + 60 = 168.
            int height = 46;
            int len = adapter.getCount();
            for (int i = 0; i < len; i++) {
                View listItem = adapter.getView(i, null, listView);
                // measure(0, 0) uses UNSPECIFIED specs, so each row reports its natural height.
                listItem.measure(0, 0);
                int dividerHeight = i == len - 1 ? 0 : listView.getDividerHeight();
                int childHeight = listItem.getMeasuredHeight() + dividerHeight;
                D.d("ListView Child Height", "child height=" + childHeight);
                height+=childHeight;
            }

            popupWindow = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, height);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(false);
            // A non-null background drawable lets the focusable popup be dismissed with the back
            // key.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissing by any route restores the window alpha that show() lowered to
                    // 0.7.
                    setWindowAlpha(1);
                }
            });
        }

        popupWindow.showAsDropDown(mAnchor, 0, 0);
        setWindowAlpha(0.7f);
    }

    /**
     * Changes the alpha of the whole activity window, not just the popup.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = mActivity.getWindow().getAttributes();
        layoutParams.alpha = alpha;
        mActivity.getWindow().setAttributes(layoutParams);
    }

    private int xPos, selectedPos;

    /**
     * 重置角色
     */
    public static void resetRole(int pos) {
        // Throws if the list is empty or no login response is cached; pos must be a valid index
        // into the list.
        List<Map<String, String>> roleInfoList = MyApplication.role_info_list;
        LoginResp loginResp = TrayApplication.mLoginResp;

        if (roleInfoList.isEmpty() || loginResp == null) {
            throw new RuntimeException("make sure your role list not empty and cache in application's loginResp is not null");
        }

        // HOME_ROLE_ID is set before the maps are rebuilt, because getRoleItemMap filters items by
        // it.
        MyApplication.HOME_ROLE_ID = roleInfoList.get(pos).get(KEY_ROLE_ID);
        MyApplication.HOME_ROLE_NAME = roleInfoList.get(pos).get(KEY_DEPT_NAME) + "-" + roleInfoList.get(pos).get(KEY_ROLE_NAME);

        //角色切换，权限需要重新设置
        LoginResp.Data data = loginResp.getData();

        AMS ams = AMS.getInstance();

        // Each AMS collection is cleared before refilling, so entries from the previous role do
        // not carry over.
        ams.getAuthorityAppIdMap().clear();
        Map<String, String> itemMap = getRoleItemMap(data.getItems());
        ams.putAuthorityAppIdAll(itemMap);

        //隐藏打开按钮APP
        ams.getHideAppMap().clear();
        Map<String, String> hideItemMap = getRoleItemMap(data.getApp_hide_items());
        ams.putHideAppIdAll(hideItemMap);

        //自动适配应用
        ams.getAutoApps().clear();
        List<LoginResp.Item> autoAppItems = data.getAuto_app_items();
        for (LoginResp.Item item : autoAppItems) {
            if (MyApplication.HOME_ROLE_ID.equals(item.getRole_id())) {
                // An app id listed more than once for the role is added to the auto-app list only
                // once.
                if (!ams.getAutoApps().contains(item.getApp_id())) {  //去掉重复的
                    ams.getAutoApps().add(item.getApp_id());
                }
            }
        }
    }

    /**
     * Keeps the items whose role id equals the current HOME_ROLE_ID and maps each app id to
     * itself, so a repeated app id collapses into one entry.
     */
    private static Map<String, String> getRoleItemMap(List<LoginResp.Item> items) {
        Map<String, String> map = new HashMap<>();
        //得到当前ROLE应用权限列表
        for (int i = 0; i < items.size(); i++) {
            LoginResp.Item item = items.get(i);
            if (MyApplication.HOME_ROLE_ID.equals(item.getRole_id())) {
                map.put(item.getApp_id(), item.getApp_id());
            }
        }
        return map;
    }

    /**
     * 过滤
     *
     * @param newApps
     */
    public synchronized static void authApps(List<AppInfoVO> newApps) {
        // Removes, in place, every app whose id has no non-empty entry in the authority map. A
        // missing map is first created empty, which then removes every app.
        if (AMS.authorityAppIdMap == null) {
            AMS.authorityAppIdMap = new ConcurrentHashMap<>();
        }

        for (int i = 0; i < newApps.size(); i++) {
            AppInfoVO item = newApps.get(i);
            if (TextUtils.isEmpty(AMS.authorityAppIdMap.get(item.getAppId()))) {
                // The index steps back after each removal so the element that shifts into slot i
                // is checked too. For [A, B, C] with B unauthorized: B is removed at i=1, i drops
                // to 0, and the loop then checks C at index 1.
                newApps.remove(i--);
            }
        }
    }
}
