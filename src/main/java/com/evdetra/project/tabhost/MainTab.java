/*
 * Declares the three main tabs, each with a label string, an icon and the fragment class to
 * create. Declaration order is the order values() returns, so reordering the constants reorders
 * anything built by iterating values().
 */
package com.evdetra.project.tabhost;

import com.chinatelecom.xinjiang.portal.R;
import com.evdetra.project.fragment.HomeFragment;
import com.evdetra.project.fragment.MeFragment;
import com.evdetra.project.fragment.ToolsFragment;

/**
 * 主界面的三个标签页。标签名（字符串资源）同时用作 Fragment 的 tag，
 * 例如 findFragmentByTag(getString(MainTab.HOME.getResName()))。
 */
public enum MainTab {

    HOME(R.string.home, R.drawable.tab_icon_home, HomeFragment.class),
    TOOLS(R.string.toolkit, R.drawable.tab_icon_tools, ToolsFragment.class),
    ME(R.string.me, R.drawable.tab_icon_me, MeFragment.class);

    private final int resName;
    private final int resIcon;
    /**
     * Declared as Class<?> rather than a Fragment subtype, so the compiler does not check that it
     * is a fragment class.
     */
    private final Class<?> clz;

    MainTab(int resName, int resIcon, Class<?> clz) {
        this.resName = resName;
        this.resIcon = resIcon;
        this.clz = clz;
    }

    /**
     * This is a resource id, not text; resolve it with getString before using it as a fragment
     * tag.
     */
    public int getResName() {
        return resName;
    }

    public int getResIcon() {
        return resIcon;
    }

    public Class<?> getClz() {
        return clz;
    }
}
