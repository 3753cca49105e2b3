/*
 * Decodes remote registration data: a run of 2-byte button settings followed by the same number of
 * 2-byte remote IDs, one entry in each array per DeviceRemoConst.REMO_REG_MAX slot.
 */
package com.norneria.smagara;

import androidx.annotation.NonNull;

public class sscSGconfSet_Rem {

    private static final int class_sz = 16;
    private static final int num_uint16_t = 8;

    // メンバ変数群(8*2byte)
    public int[] rem_button = new int[DeviceRemoConst.REMO_REG_MAX];        // ボタン設定
    public int[] rem_uniqID = new int[DeviceRemoConst.REMO_REG_MAX];        // リモコンID

    /** offset から 2Byte ずつ読み込み */
    public boolean setBytes(@NonNull byte[] raw, int offset) {
        boolean result = false;
        // 途中で失敗したら false で終了
        do {
            // Returns false with the arrays unchanged when fewer than 16 bytes follow offset;
            // otherwise button i is read from offset + 2i, and the IDs start right after the last
            // button.
            if (raw.length < offset + class_sz) {
                break;
            }

            int pos = offset;
            //--- Set
            for (int i = 0; i < DeviceRemoConst.REMO_REG_MAX; i++) {
                rem_button[i] = SDdevEnbIntent.sConv_2ByteToInt(raw, pos);
                pos += 2;
            }
            for (int i = 0; i < DeviceRemoConst.REMO_REG_MAX; i++) {
                rem_uniqID[i] = SDdevEnbIntent.sConv_2ByteToInt(raw, pos);
                pos += 2;
            }

            result = true;    // return true

        } while (false);

        return result;
    }

    public int length() {
        return class_sz;
    }

}
