// Stand-in for the fir.im SDK (im.fir.sdk.FIR), a crash/update reporting service that is not
// rebuilt: init does nothing.
package im.fir.sdk;

import android.content.Context;

/**
 * Entry point of the reporting SDK.
 */
public final class FIR {

    private FIR() {
    }

    /** Would start reporting to fir.im; this stand-in reports nothing. */
    public static void init(Context context) {
    }
}
