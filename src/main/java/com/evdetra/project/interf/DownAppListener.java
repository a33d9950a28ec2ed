/*
 * Callback that receives an AppDownItem with one app's download state.
 */
package com.evdetra.project.interf;

import com.evdetra.project.service.AppDownItem;

public interface DownAppListener {
    void updateApp(AppDownItem downItem);
}
