/*
 * Single no-argument callback for a tab that is selected again.
 */
package com.evdetra.project.interf;

public interface OnTabReselectListener {
    void onTabReselect();
}
