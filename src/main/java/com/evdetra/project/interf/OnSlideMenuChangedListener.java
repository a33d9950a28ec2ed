/*
 * Callback pair reporting that a drawer menu opened or closed.
 */
package com.evdetra.project.interf;

public interface OnSlideMenuChangedListener {
    void onDrawerOpened();

    void onDrawerClosed();
}
