/*
 * Handles press-back-twice-to-exit. A first back press shows a toast, sets a flag and schedules a
 * runnable that clears it after 2000 ms. A second press inside that window cancels the runnable
 * and finishes all activities through AppManager. Only KEYCODE_BACK returns true; other keys
 * return false so the caller handles them.
 */
package com.evdetra.project;

import android.view.KeyEvent;
import android.widget.Toast;

import com.chinatelecom.xinjiang.portal.R;
import com.evdetra.project.util.HandlerUtil;

public class DoubleClickExitHelper {
	private boolean isOnKeyBacking;
    private Runnable onBackTimeRunnable = new Runnable() {
        @Override
        public void run() {
            isOnKeyBacking = false;
        }
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                result = true;
                if (isOnKeyBacking) {
                    HandlerUtil.removeRunable(onBackTimeRunnable);
                    try {
                        // Any exception while finishing activities is swallowed, and the flag
                        // stays set until the app closes.
                        AppManager.getAppManager().finishAllActivity();
					} catch (Exception e) {
					}

                } else {
                    isOnKeyBacking = true;
                    Toast.makeText(TrayApplication.getTrayApplication(), R.string.tip_double_click_exit, Toast.LENGTH_SHORT).show();
                    HandlerUtil.runOnUiThreadDelay(onBackTimeRunnable, 2000);
                }
                break;
        }

        return result;
    }
}
