/*
 * Hashes the bytes with MD5 and turns each digest byte into two characters from a fixed hex table.
 */
package com.zenronix.tim.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest as a 32-character lower-case hex string.
 */
public class DigestUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String md5DigestAsHex(byte[] bytes) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 not available", e);
        }
        char[] out = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            // The high nibble comes first: byte 0xA7 gives HEX[10] then HEX[7], "a7"; the & 0x0F
            // drops the sign bits that >> 4 copies in from a negative byte.
            out[i * 2] = HEX[(digest[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[digest[i] & 0x0F];
        }
        return new String(out);
    }
}
