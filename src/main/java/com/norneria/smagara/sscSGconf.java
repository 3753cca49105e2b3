/*
 * Parses a 46-byte block: the 44-byte sscSGconfSet layout followed by a 2-byte position. set must
 * be assigned before setBytes or length is called.
 */
package com.norneria.smagara;

import androidx.annotation.NonNull;

public class sscSGconf {

    private static final int num_uint16_t = 1;

    public sscSGconfSet set;
    public int position; //現在位置

    //---------------------------------------------------------------
    /**
     * Description: input uchar_8 data to Set ClassObj
     *
     * @param raw uchar_8 data
     */
    public boolean setBytes(@NonNull byte[] raw) {
        boolean result = false;
        // 途中で失敗したら false で終了
        do {
            // Needs the set's 44 bytes plus 2 for position; e.g. a 45-byte array fails here and
            // leaves position unchanged.
            if (raw.length < set.length() + 2) {
                break;
            }

            //--- Set
            if (!set.setBytes(raw)) {
                break;
            }
            int pos = set.length();

            //--- position
            position = SDdevEnbIntent.sConv_2ByteToInt(raw, pos);

            result = true;

        } while (false);

        return result;
    }

    public int length() {
        return set.length() + 2;
    }

}
