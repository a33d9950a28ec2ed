/*
 * Callback with one no-argument method, toHome, for implementers to handle.
 */
package com.evdetra.project.interf;

public interface MainTabToHomeListener {
    void toHome();
}
