// Stand-in for KJFrame 2.x (org.kymjs.kjframe), written for this app: state of one download.
package org.kymjs.kjframe.http;

/** A running KJHttp.download; its status is one of the STATUS_ constants. */
public class DownloadController {
    public static final int STATUS_WAITING = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_FAILURE = 2;
    public static final int STATUS_SUCCESS = 3;

    private final String storeFile;
    private final String url;
    private volatile int status = STATUS_WAITING;

    public DownloadController(String storeFile, String url) {
        this.storeFile = storeFile;
        this.url = url;
    }

    public boolean isFor(String storeFile, String url) {
        return this.storeFile.equals(storeFile) && this.url.equals(url);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
    }
}
