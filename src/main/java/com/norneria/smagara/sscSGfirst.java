/*
 * Parses a 20-byte block into 16 random bytes, a version and a flag word that is tested against
 * the sscSGfirst_Const masks.
 */
package com.norneria.smagara;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class sscSGfirst {

    private static final int class_sz = 20; //byte[16] + uint16_t[2]
    private static final int num_uint16_t = 2;

    byte[] sRND16 = new byte[16];    // ランダム値
    int version;    //sscSGfirst_Const
    int flag;        //sscSGfirst_Const

    public int length(){
        return class_sz;
    }

    /**
     * Description: 受信データをメンバ変数へ設定
     * @param spine 受信データ
     * @return 長さが一致すれば true
     */
    public boolean setBytes(@NonNull byte[] spine) {
        boolean result = false;
        // 途中で失敗したら false で終了
        do {
            // Only an exact 20-byte length is accepted; anything else returns false and leaves the
            // fields unchanged.
            if (spine.length == class_sz) {

                // ランダム値
                System.arraycopy(spine, 0, sRND16, 0, 16);
                //バージョン
                byte[] dummy = new byte[2];    //little endian
                System.arraycopy(spine, 8 * 2, dummy, 0, 2);
                ByteBuffer b = ByteBuffer.wrap(dummy);
                b.order(ByteOrder.LITTLE_ENDIAN);
                // Bytes 16–17 and 18–19 are read little-endian as signed shorts, e.g. 0x02 0x01
                // gives 0x0102 = 258, while a high byte of 0x80 or more yields a negative int.
                version = b.getShort();
                System.arraycopy(spine, 9 * 2, dummy, 0, 2);
                b = ByteBuffer.wrap(dummy);
                b.order(ByteOrder.LITTLE_ENDIAN);
                flag = b.getShort();

                result = true;    // return true
            }

        } while (false);

        return result;
    }
}
