/*
 * Byte sizes: 16 for a UUID and 32 for a 256-bit value; the class cannot be instantiated.
 */
package com.norneria.smagara;

public class SDsscConst {
    public final static int SSC_UUID_SIZ = 16;
    public final static int SSC_SEC256_SIZ = 32;

    private SDsscConst() {
    }

}
