// Stand-in for KJFrame 2.x (org.kymjs.kjframe), written for this app: toast helper.
package org.kymjs.kjframe.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Short toasts, shown on the main thread whatever thread asks. */
public class ViewInject {
    private static Context appContext;

    public static void toast(final Context context, final String msg) {
        appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Uses the application of the process (or the last context given to toast). */
    public static void toast(String msg) {
        Context c = appContext;
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app != null) c = (Context) app;
        } catch (ReflectiveOperationException e) {
            // keep the remembered context
        }
        if (c != null) toast(c, msg);
    }
}
