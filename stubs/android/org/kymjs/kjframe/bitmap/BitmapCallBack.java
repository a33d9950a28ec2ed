// Stand-in for KJFrame 2.x (org.kymjs.kjframe), written for this app: image load callback.
package org.kymjs.kjframe.bitmap;

import android.graphics.Bitmap;

/** Result of KJBitmap.display, called on the main thread. */
public abstract class BitmapCallBack {

    public void onSuccess(Bitmap bitmap) {
    }

    public void onFailure(Exception e) {
    }
}
