// Stand-in for RongCloud IMKit 2.x (io.rong.imkit.RongContext), written from the app's callers;
// the IM cloud service itself is not rebuilt.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The IM kit's context, made by {@link RongIM#init}; null before it.
 */
public class RongContext extends ContextWrapper {

    private static RongContext instance;

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        instance = new RongContext(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
    }

    public static RongContext getInstance() {
        return instance;
    }
}
