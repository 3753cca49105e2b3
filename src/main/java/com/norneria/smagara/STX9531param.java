/*
 * Constants: an initial roll value of 512, a fixed address of 524288 (2^19), and command bits
 * where STOP is OPEN and CLOSE combined (4 | 8 = 12).
 */
package com.norneria.smagara;

class STX9531param {

    public static final int STX9531_ROLL_INITIAL = 512;
    public static final int STX9531_ADDRESS_FIX = 524288;

    public static final byte[] STX9531KeySel = {0x04, 0x0C, 0x08, 0x0C};

    public static final byte STX9531_OPEN = (4);
    public static final byte STX9531_CLOSE = (8);
    public static final byte STX9531_STOP = (4 + 8);
}
