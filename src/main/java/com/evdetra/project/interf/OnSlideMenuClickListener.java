/*
 * Single no-argument callback invoked when the slide menu is clicked.
 */
package com.evdetra.project.interf;

public interface OnSlideMenuClickListener {
    void onSlideMenuClick();
}
