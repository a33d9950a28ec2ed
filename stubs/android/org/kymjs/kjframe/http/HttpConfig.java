// Stand-in for KJFrame 2.x (org.kymjs.kjframe), written for this app: settings of KJHttp/KJBitmap.
package org.kymjs.kjframe.http;

/**
 * Request settings. TIMEOUT (ms) and CACHEPATH (image cache folder, relative to the SD card)
 * are global; cacheTime (minutes a POST answer may be reused) is set by the app, always to 0,
 * and KJHttp caches nothing.
 */
public class HttpConfig {
    public static String CACHEPATH = "KJLibrary/cache";
    public static int TIMEOUT = 5000;
    public int cacheTime = 0;
}
