// Stand-in for KJFrame 2.x (org.kymjs.kjframe), written for this app: screen size helpers.
package org.kymjs.kjframe.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/** dp to px conversion and screen width. */
public class DensityUtils {

    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenW(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
}
