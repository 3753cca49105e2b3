/*
 * Holds fourteen distinct int identifiers as constants; the values are neither contiguous nor in
 * declaration order, so callers compare against the named constant rather than relying on a range.
 */
package com.norneria.smagara;

class RemoUniqID {
    public static final int REMO_UNIQ_ID_WT1_RTS426 = 5;
    public static final int REMO_UNIQ_ID_RAX_110 = 22;
    public static final int REMO_UNIQ_ID_RAX_330 = 21;
    public static final int REMO_UNIQ_ID_FX_1 = 20;
    public static final int REMO_UNIQ_ID_KYZ73 = 30;
    public static final int REMO_UNIQ_ID_STX9511 = 29;
    public static final int REMO_UNIQ_ID_STX9531 = 28;
    public static final int REMO_UNIQ_ID_LGG53 = 26;
    public static final int REMO_UNIQ_ID_STX8901 = 25;
    public static final int REMO_UNIQ_ID_BSS_TX9801 = 36;
    public static final int REMO_UNIQ_ID_MEX_110 = 33;
    /**
     * Has its own value rather than sharing the one of REMO_UNIQ_ID_KYZ73.
     */
    public static final int REMO_UNIQ_ID_KYZ73_2 = 40;
    public static final int REMO_UNIQ_ID_EXT_BOARD = 41;                    /* "EXT-BOARD" extend function                          */
    public static final int REMO_UNIQ_ID_EXT_BOARD_1B = 42;
}
