package com.zenronix.tim.common;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

abstract class UpdateMessageDigestInputStream extends InputStream {

	 /**
     * Update the given message digest with the remaining inputstream data.
     */
    public void updateMessageDigest(MessageDigest digest) throws IOException {
        int b;
        while((b = read()) != -1) {
            digest.update((byte)b);
        }
    }

    /**
     * Update the given message digest with up to n bytes of the remaining inputstream data.
     */
    public void updateMessageDigest(MessageDigest digest, int n)
            throws IOException {
        // Stops early at end of stream, so fewer than n bytes may be hashed. An n of zero or less
        // reads nothing.
        int b;
        for (int i=0; i<n; i++){
            b = read();
            if(b == -1) {
                break;
            }
            // read() returns 0 to 255, and the cast restores the original byte value.
            digest.update((byte)b);
        }
    }
}
