/** Stand-in for the Telink light SDK's Strings helper (not the real SDK). */
package com.telink.util;

import java.util.Arrays;

public final class Strings {

    /**
     * The string's bytes cut or zero-padded to the given length.
     */
    public static byte[] stringToBytes(String str, int length) {
        return Arrays.copyOf(str.getBytes(), length);
    }
}
