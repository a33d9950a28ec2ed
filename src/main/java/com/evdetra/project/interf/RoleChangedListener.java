/*
 * Role-change callback that passes the new role as an integer.
 */
package com.evdetra.project.interf;

public interface RoleChangedListener {
    void onRoleChanged(int roleType);
}
