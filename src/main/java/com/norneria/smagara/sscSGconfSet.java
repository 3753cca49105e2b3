/*
 * Holds 22 configuration values that travel as 2-byte slots in a 44-byte block, with field k
 * occupying bytes 2k and 2k+1. setBytes fills every field from such a block, and getBytes rebuilds
 * one from the current fields. Both use the same offsets in declaration order, so adding, removing
 * or reordering a field means changing class_sz and both methods together.
 */
package com.norneria.smagara;

import androidx.annotation.NonNull;

public class sscSGconfSet {

    /**
     * 22 slots of 2 bytes; setBytes rejects shorter input and getBytes allocates exactly this many
     * bytes.
     */
    private static final int class_sz = 44;
    private static final int num_uint16_t = 22;

    // メンバ変数群(22*2byte)
    public int count_range;        // 位置取得範囲
    public int up_end_limit;        // 上限位置(目安)
    public int up_end_area;        // 上限位置から変化する範囲
    public int down_end_limit;        // 下限位置(目安)
    public int down_end_area;        // 下限位置で変化する範囲
    public int up_limit;        // 位置補正(上昇)
    public int down_limit;        // 位置補正(下降)
    public int sec_limit;        // 電流ピーク
    public int regeneration;        // 回生
    public int rush_delay;        // 突入電流の無視時間
    public int free_time;        // 前転防止制御無視時間

    public int safty_ave_cur;    // 平均電流の取得数
    public int safty_ave_limit; // 平均電流のNG 閾値
    public int safty_delta; // 平均電流の NG 判定 UP分
    public int safty_mul;        // 平均電流の NG 判定に上限位置からの比率
    public int safty_back;        // NG
    public int safty_speed;
    public int reject_point;    // NG MIN位置
    public int reject_width;    // NG 幅
    public int reject_point2;    // NG 2 MIN位置
    public int reject_width2;    // NG 2 幅
    public int up_end_judge;    // 上限意思確認の幅

    /**
     * Holds the array most recently returned by getBytes; each call replaces it with a new array,
     * so an array returned earlier is not overwritten by later calls.
     */
    private byte[] _getbytes = null;

    public boolean setBytes(@NonNull byte[] raw) {
        boolean result = false;
        // 途中で失敗したら false で終了
        do {
            // Input shorter than 44 bytes returns false with all fields unchanged. Longer input is
            // accepted and bytes past 44 are ignored, which lets sscSGconf pass its 46-byte block
            // with position at the end.
            if (raw.length < class_sz) {
                break;
            }

            // Each value is read from offset 2 × its index, e.g. up_limit, index 5, from bytes
            // 10–11, and up_end_judge, index 21, from bytes 42–43, the last slot.
            count_range = SDdevEnbIntent.sConv_2ByteToInt(raw, 0);
            up_end_limit = SDdevEnbIntent.sConv_2ByteToInt(raw, 2 * 1);
            up_end_area = SDdevEnbIntent.sConv_2ByteToInt(raw, 2 * 2);
            down_end_limit = SDdevEnbIntent.sConv_2ByteToInt(raw, 2 * 3);
            down_end_area = SDdevEnbIntent.sConv_2ByteToInt(raw, 2 * 4);
            up_limit = SDdevEnbIntent.sConv_2ByteToInt(raw, 2 * 5);
            down_limit = SDdevEnbIntent.sConv_2ByteToInt(raw, 2 * 6);
            sec_limit = SDdevEnbIntent.sConv_2ByteToInt(raw, 2 * 7);
            regeneration = SDdevEnbIntent.sConv_2ByteToInt(raw, 2 * 8);
            rush_delay = SDdevEnbIntent.sConv_2ByteToInt(raw, 2 * 9);
            free_time = SDdevEnbIntent.sConv_2ByteToInt(raw, 2 * 10);

            safty_ave_cur = SDdevEnbIntent.sConv_2ByteToInt(raw, 2 * 11);
            safty_ave_limit = SDdevEnbIntent.sConv_2ByteToInt(raw, 2 * 12);
            safty_delta = SDdevEnbIntent.sConv_2ByteToInt(raw, 2 * 13);
            safty_mul = SDdevEnbIntent.sConv_2ByteToInt(raw, 2 * 14);
            safty_back = SDdevEnbIntent.sConv_2ByteToInt(raw, 2 * 15);
            safty_speed = SDdevEnbIntent.sConv_2ByteToInt(raw, 2 * 16);
            reject_point = SDdevEnbIntent.sConv_2ByteToInt(raw, 2 * 17);
            reject_width = SDdevEnbIntent.sConv_2ByteToInt(raw, 2 * 18);
            reject_point2 = SDdevEnbIntent.sConv_2ByteToInt(raw, 2 * 19);
            reject_width2 = SDdevEnbIntent.sConv_2ByteToInt(raw, 2 * 20);
            up_end_judge = SDdevEnbIntent.sConv_2ByteToInt(raw, 2 * 21);

            result = true;

        } while (false);

        return result;
    }

    /**
     * Writes each field to the same offset that setBytes reads it from, placing the values slot by
     * slot in declaration order.
     */
    public byte[] getBytes() {
        // バイナリ化
        // --- リセット
        if (_getbytes != null)
            _getbytes = null;
        _getbytes = new byte[class_sz];

        // region --- 2 byte 数値の byte 変換
        byte[] bCount_range = SDdevEnbIntent.sConv_IntTo4Bytes(count_range);
        // Each helper call yields 4 bytes for an int, and only the first 2 are copied below, so a
        // value needing more than 16 bits is not carried in full.
        byte[] bUp_end_limit = SDdevEnbIntent.sConv_IntTo4Bytes(up_end_limit);
        byte[] bUp_end_area = SDdevEnbIntent.sConv_IntTo4Bytes(up_end_area);
        byte[] bDown_end_limit = SDdevEnbIntent.sConv_IntTo4Bytes(down_end_limit);
        byte[] bDown_end_area = SDdevEnbIntent.sConv_IntTo4Bytes(down_end_area);
        byte[] bUp_limit = SDdevEnbIntent.sConv_IntTo4Bytes(up_limit);
        byte[] bDown_limit = SDdevEnbIntent.sConv_IntTo4Bytes(down_limit);
        byte[] bSec_limit = SDdevEnbIntent.sConv_IntTo4Bytes(sec_limit);
        byte[] bRegeneration = SDdevEnbIntent.sConv_IntTo4Bytes(regeneration);
        byte[] bRush_delay = SDdevEnbIntent.sConv_IntTo4Bytes(rush_delay);
        byte[] bFree_time = SDdevEnbIntent.sConv_IntTo4Bytes(free_time);
        byte[] bSafty_ave_cur = SDdevEnbIntent.sConv_IntTo4Bytes(safty_ave_cur);
        byte[] bSafty_ave_limit = SDdevEnbIntent.sConv_IntTo4Bytes(safty_ave_limit);
        byte[] bSafty_delta = SDdevEnbIntent.sConv_IntTo4Bytes(safty_delta);
        byte[] bSafty_mul = SDdevEnbIntent.sConv_IntTo4Bytes(safty_mul);
        byte[] bSafty_back = SDdevEnbIntent.sConv_IntTo4Bytes(safty_back);
        byte[] bSafty_speed = SDdevEnbIntent.sConv_IntTo4Bytes(safty_speed);
        byte[] bReject_point = SDdevEnbIntent.sConv_IntTo4Bytes(reject_point);
        byte[] bReject_width = SDdevEnbIntent.sConv_IntTo4Bytes(reject_width);
        byte[] bReject_point2 = SDdevEnbIntent.sConv_IntTo4Bytes(reject_point2);
        byte[] bReject_width2 = SDdevEnbIntent.sConv_IntTo4Bytes(reject_width2);
        byte[] bUp_end_judge = SDdevEnbIntent.sConv_IntTo4Bytes(up_end_judge);

        // endregion

        System.arraycopy(bCount_range, 0, _getbytes, 0, 2 * 1);
        // Destination offsets step by 2 per field with length 2, e.g. bUp_end_limit lands at bytes
        // 2–3 and bUp_end_judge at 42–43, filling the 44-byte array with no gaps.
        System.arraycopy(bUp_end_limit, 0, _getbytes, 2 * 1, 2 * 1);
        System.arraycopy(bUp_end_area, 0, _getbytes, 2 * 2, 2 * 1);
        System.arraycopy(bDown_end_limit, 0, _getbytes, 2 * 3, 2 * 1);
        System.arraycopy(bDown_end_area, 0, _getbytes, 2 * 4, 2 * 1);
        System.arraycopy(bUp_limit, 0, _getbytes, 2 * 5, 2 * 1);
        System.arraycopy(bDown_limit, 0, _getbytes, 2 * 6, 2 * 1);
        System.arraycopy(bSec_limit, 0, _getbytes, 2 * 7, 2 * 1);
        System.arraycopy(bRegeneration, 0, _getbytes, 2 * 8, 2 * 1);
        System.arraycopy(bRush_delay, 0, _getbytes, 2 * 9, 2 * 1);
        System.arraycopy(bFree_time, 0, _getbytes, 2 * 10, 2 * 1);
        System.arraycopy(bSafty_ave_cur, 0, _getbytes, 2 * 11, 2 * 1);
        System.arraycopy(bSafty_ave_limit, 0, _getbytes, 2 * 12, 2 * 1);
        System.arraycopy(bSafty_delta, 0, _getbytes, 2 * 13, 2 * 1);
        System.arraycopy(bSafty_mul, 0, _getbytes, 2 * 14, 2 * 1);
        System.arraycopy(bSafty_back, 0, _getbytes, 2 * 15, 2 * 1);
        System.arraycopy(bSafty_speed, 0, _getbytes, 2 * 16, 2 * 1);
        System.arraycopy(bReject_point, 0, _getbytes, 2 * 17, 2 * 1);
        System.arraycopy(bReject_width, 0, _getbytes, 2 * 18, 2 * 1);
        System.arraycopy(bReject_point2, 0, _getbytes, 2 * 19, 2 * 1);
        System.arraycopy(bReject_width2, 0, _getbytes, 2 * 20, 2 * 1);
        System.arraycopy(bUp_end_judge, 0, _getbytes, 2 * 21, 2 * 1);

        // Returns the internal array itself; a caller that modifies it changes _getbytes until the
        // next getBytes call.
        return _getbytes;
    }

    /**
     * Fixed at 44 bytes; sscSGconf adds 2 to this for its position field.
     */
    public int length() {
        return class_sz;
    }

}
