/*
 * Checks int values against the 16-bit unsigned range 0 to 65535 and cuts them down to fit it.
 */
package com.miui.cloudservice.mms;

public class UnsignedShorts {
    private static final int MAX_VALUE = 65535;

    public static boolean fitsUnsignedShort(int value) {
        // Any set bit above the low 16, including the sign bit, gives false. For example, 65536
        // fails and 65535 passes.
        return (~MAX_VALUE & value) == 0;
    }

    public static int toUnsignedShort(int value) {
        return value & MAX_VALUE;
    }
}
