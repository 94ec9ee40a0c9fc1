/*
 * Turns bytes into lower-case hex text, looking up each half-byte in a 16-entry digit table.
 */
package com.ralrorel.utils;

public final class ArrayUtils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private ArrayUtils() {
    }

    /**
     * Two lower-case hex digits per byte: {0x0f, 0xa0} becomes "0fa0".
     */
    public static String toHexString(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask clears the sign bits the shift keeps: byte 0xa0 is -96, -96 >> 4 is -6, and
            // -6 & 0x0f is 10, which gives 'a'.
            chars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(chars);
    }
}
