/*
 * Decides whether a fragment is really seen by the user and reports changes to a
 * UserVisibleCallback. It expects the fragment to call activityCreated, resume, pause and
 * setUserVisibleHint from its matching lifecycle methods. When the parent is hidden it can hold
 * back a true hint through callSuperSetUserVisibleHint(false) and records that in
 * waitingShowToUser. On each hint change it walks the child fragments that implement the callback:
 * waiting children get a pending show, and visible children are hidden and marked as waiting.
 */
package com.evdetra.project.fragment;

import android.support.v4.app.Fragment;

import java.util.List;

/**
 * 统一 Fragment 的“对用户可见”判断：可见 = 已 resume 且 userVisibleHint 为 true。
 * 嵌套在 ViewPager 等容器里的子 Fragment，父 Fragment 不可见时先记为“等待显示”，
 * 父 Fragment 变为可见时再把可见性传给它。可见性变化通过 UserVisibleCallback 通知。
 */
public class FragmentUserVisibleController {

    private final Fragment fragment;
    private final UserVisibleCallback callback;
    /**
     * True while a true hint is held back because the parent is hidden. The parent clears it
     * through setWaitingShowToUser once it becomes visible.
     */
    private boolean waitingShowToUser;

    public FragmentUserVisibleController(Fragment fragment, UserVisibleCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    public void activityCreated() {
        if (fragment.getUserVisibleHint() && isParentHidden()) {
            // 父 Fragment 不可见，先不显示，等父 Fragment 可见时再设置
            waitingShowToUser = true;
            callback.callSuperSetUserVisibleHint(false);
        }
    }

    public void resume() {
        if (fragment.getUserVisibleHint()) {
            // The second argument true marks a change caused by resume or pause rather than by a
            // hint change.
            callback.onVisibleToUserChanged(true, true);
        }
    }

    public void pause() {
        if (fragment.getUserVisibleHint()) {
            callback.onVisibleToUserChanged(false, true);
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The same deferral as activityCreated. Returning early keeps the hint false and leaves
        // the children untouched.
        if (isVisibleToUser && isParentHidden()) {
            waitingShowToUser = true;
            callback.callSuperSetUserVisibleHint(false);
            return;
        }
        // Reports only while resumed. Before that, the later resume call does the reporting.
        if (fragment.isResumed()) {
            callback.onVisibleToUserChanged(isVisibleToUser, false);
        }
        // Child fragments can only be reached while attached, so an unattached fragment stops
        // after reporting.
        if (!fragment.isAdded()) {
            return;
        }
        // 把可见性传给子 Fragment
        List<Fragment> children = fragment.getChildFragmentManager().getFragments();
        // For example, when the parent turns visible, a waiting child has its flag cleared and its
        // hint set true. When the parent turns hidden, a child whose hint is true gets false and
        // is marked waiting, so it can come back later.
        for (Fragment child : children) {
            if (!(child instanceof UserVisibleCallback)) {
                continue;
            }
            UserVisibleCallback childCallback = (UserVisibleCallback) child;
            if (isVisibleToUser && childCallback.isWaitingShowToUser()) {
                childCallback.setWaitingShowToUser(false);
                child.setUserVisibleHint(true);
            } else if (!isVisibleToUser && child.getUserVisibleHint()) {
                child.setUserVisibleHint(false);
                childCallback.setWaitingShowToUser(true);
            }
        }
    }

    private boolean isParentHidden() {
        Fragment parent = fragment.getParentFragment();
        // A top-level fragment has no parent and counts as not hidden.
        return parent != null && !parent.getUserVisibleHint();
    }

    public void setWaitingShowToUser(boolean waitingShowToUser) {
        this.waitingShowToUser = waitingShowToUser;
    }

    public boolean isWaitingShowToUser() {
        return waitingShowToUser;
    }

    public boolean isVisibleToUser() {
        return fragment.isResumed() && fragment.getUserVisibleHint();
    }

    /** Fragment 可见性回调 */
    public interface UserVisibleCallback {
        void setWaitingShowToUser(boolean waitingShowToUser);

        boolean isWaitingShowToUser();

        boolean isVisibleToUser();

        void callSuperSetUserVisibleHint(boolean isVisibleToUser);

        void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause);
    }
}
