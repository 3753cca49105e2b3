/*
 * Bit masks for the flag word of sscSGfirst. The combined check mask ORs bits 4 through 9, giving
 * 0x3F0 (1008), so flag & sscSGflagREMOTE_OPT_CHK keeps only these remote option bits.
 */
package com.norneria.smagara;

class sscSGfirst_Const {

    //--flag
    public static final int sscSGflagREMOTE_OPT_HARMONY    = (1 << 5);
    public static final int sscSGflagREMOTE_OPT_SANWA       = (1 << 4);
    public static final int sscSGflagREMOTE_OPT_LGG53       = (1 << 7);
    public static final int sscSGflagREMOTE_OPT_STX8901   = (1 << 6);
    public static final int sscSGflagREMOTE_OPT_MEX110 = (1 << 8);
    public static final int sscSGflagREMOTE_OPT_BSSTX9801 = (1 << 9);

    /** 有効なリモコンオプション */
    public static final int sscSGflagREMOTE_OPT_CHK = (sscSGflagREMOTE_OPT_HARMONY | sscSGflagREMOTE_OPT_SANWA | sscSGflagREMOTE_OPT_LGG53 | sscSGflagREMOTE_OPT_STX8901 | sscSGflagREMOTE_OPT_MEX110 | sscSGflagREMOTE_OPT_BSSTX9801);
}
