/*
 * Converts a dp value to pixels for the given context by delegating to the KJFrame DensityUtils
 * helper.
 */
package com.evdetra.project;

import android.content.Context;

import org.kymjs.kjframe.utils.DensityUtils;

/**
 * dp 与 px 换算。
 */
public class DensityUtil {

    public static int dip2px(Context context, int dpValue) {
        return DensityUtils.dip2px(context, dpValue);
    }
}
