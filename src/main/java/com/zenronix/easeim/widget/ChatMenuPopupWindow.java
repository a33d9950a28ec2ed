/*
 * Builds a popup whose content is a ListView over the fixed ITEMS array. A tap first dismisses the
 * popup, then passes the position and its label to the listener if one is set. The popup wraps the
 * list's size, takes focus and may close on outside touches.
 */
package com.zenronix.easeim.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenronix.easeim.R;

/**
 * 聊天界面右上角的群组操作菜单：0 邀请专家、1 邀请支撑人员、2 群组成员。点选后关闭并回调。
 */
public class ChatMenuPopupWindow extends PopupWindow {

    private static final String[] ITEMS = {"邀请专家", "邀请支撑人员", "群组成员"};

    private OnPopItemClickListener onPopItemClickListener;

    public ChatMenuPopupWindow(Context context) {
        super(context);
        // Inflated with a null parent, so layout params on the root of chat_menu_popup are not
        // applied; width and height are set on the popup below instead.
        View content = LayoutInflater.from(context).inflate(R.layout.chat_menu_popup, null);
        ListView list = (ListView) content.findViewById(R.id.chat_menu_list);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, ITEMS));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (onPopItemClickListener != null) {
                    // position indexes ITEMS directly, which holds because the adapter is built
                    // from the same array.
                    onPopItemClickListener.onItemClick(position, ITEMS[position]);
                }
            }
        });
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // 有背景时点击外部才会关闭
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setOnPopItemClickListener(OnPopItemClickListener listener) {
        this.onPopItemClickListener = listener;
    }

    public interface OnPopItemClickListener {
        void onItemClick(int pos, String content);
    }
}
