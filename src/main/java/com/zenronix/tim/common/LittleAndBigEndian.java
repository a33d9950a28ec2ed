package com.zenronix.tim.common;

/**
 * Byte helpers for the frame header: one unsigned type byte, then a 4-byte big-endian length.
 */
public class LittleAndBigEndian {

    /** Unsigned value of one byte (0..255). */
    public static int byteToInt(byte b) {
        // Masking undoes sign extension, so byte -1 gives 255, not -1.
        return b & 0xFF;
    }

    /** Low 8 bits of the value. */
    public static byte intToByte(int value) {
        return (byte) (value & 0xFF);
    }

    /** The value as 4 bytes, most significant first. */
    public static byte[] toBigEndian(int value) {
        // Each cast keeps only the low 8 bits of the shifted value; 258 gives 0, 0, 1, 2.
        return new byte[] {
                (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value
        };
    }

    /** Reads the first 4 bytes as a big-endian int. */
    public static int getBigEndianInt(byte[] bytes) {
        // Each byte is masked before the shift so a negative byte cannot fill the higher bytes
        // with ones. Fewer than 4 bytes throws ArrayIndexOutOfBoundsException.
        return ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16)
                | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
    }

    /** first followed by second in a new array; a null part counts as empty. */
    public static byte[] combineByteArray(byte[] first, byte[] second) {
        int l1 = first == null ? 0 : first.length;
        int l2 = second == null ? 0 : second.length;
        byte[] out = new byte[l1 + l2];
        if (l1 > 0) {
            System.arraycopy(first, 0, out, 0, l1);
        }
        if (l2 > 0) {
            System.arraycopy(second, 0, out, l1, l2);
        }
        return out;
    }
}
