/*
 * No-argument role notification; unlike RoleChangedListener, it carries no role value.
 */
package com.evdetra.project.interf;

/**
 * 描述: Fragment角色修改监听
 */
public interface OnRoleChanged4FragmentListener {
    void onRoleChanged();
}
