// Stand-in for AndBase (com.ab), written for this app: pull-to-refresh listener.
package com.ab.view.listener;

/** Called when the user pulled an AbPullView far enough and let go. */
public interface AbOnRefreshListener {
    void onRefresh();
}
