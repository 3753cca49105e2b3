/*
 * Supplies default values and allowed ranges for the fields of sscSGconfSet as plain int
 * constants; every value here fits in the 16-bit slots that class uses.
 */
package com.norneria.smagara;

class sscSGconfSet_Default {

    public static final int sDefCOUNT_RANGE =25000;
    public static final int sDefUP_END_LIMIT = 400;
    public static final int sDefUP_END_AREA = 1000;
    public static final int sDefDOWN_END_AREA = 1000;
    public static final int sDefDOWN_END_AREA_WND = 800;
    public static final int sDefDOWN_END_LIMIT = 340;

    // 位置補正(下降)
    public static final int sDefDOWN_LIMIT = 650;
    // 位置補正(上昇)
    public static final int sDefUP_LIMIT = 650;
    // 電流ピーク
    public static final int sDefSEC_LIMIT = 200;
    // 回生
    public static final int sDefREGENERATION = 20;
    // 突入電流の無視時間
    public static final int sDefRUSH_DELAY = 30;
    // 前転防止制御無視時間
    public static final int sDefMOTOR_FREE_TIME = 200;

    //--- 各保険
    // 平均電流の取得数
    public static final int sDefSAFTY_AVE_CUR = 5;
    // 平均電流のNG 閾値
    public static final int sDefSAFTY_AVE_LIMIT = 100;
    // 平均電流の NG 判定 UP分
    public static final int sDefSAFTY_DELTA = 300;
    // 平均電流の NG 判定の上限位置からの比率
    public static final int sDefSAFTY_MUL = 25;
    // NG
    public static final int sDefSAFTY_BACK = 0;
    // 異常時の速度
    public static final int sDefSAFTY_SPEED = 1;
    // NG 位置
    public static final int sDefREJECT_POINT = 65535;
    public static final int sDefREJECT_WIDTH = 32868;
    // 上限意思確認の幅
    public static final int sDefUP_END_JUDGE = 500;

    // 防犯警戒の最大値・最小値
    public static final int sREJECT_WIDTH_HI=500;
    public static final int sREJECT_WIDTH_LO = 50;
    /**
     * The Min/Max pairs bracket their defaults: UP_END_LIMIT 100–600 around 400, DOWN_END_LIMIT
     * 30–600 around 340, UP_LIMIT 200–900 and DOWN_LIMIT 200–800 around 650.
     */
    public static final int sMinUP_END_LIMIT = 100;
    public static final int sMaxUP_END_LIMIT = 600;
    public static final int sMinDOWN_END_LIMIT = 30;
    public static final int sMaxDOWN_END_LIMIT = 600;
    public static final int sMinUP_LIMIT = 200;
    public static final int sMaxUP_LIMIT = 900;
    public static final int sMinDOWN_LIMIT = 200;
    public static final int sMaxDOWN_LIMIT = 800;

    // SAFTY DELTA の最大値・最小値
    public static final int sMinSAFTY_DELTA = 100;
    /**
     * SAFTY_DELTA ranges over 100–500 around its default of 300. sscINVALID below, 0xFFFF or
     * 65535, is the largest 2-byte unsigned value and equals sDefREJECT_POINT.
     */
    public static final int sMaxSAFTY_DELTA = 500;
    // 無効値
    public static final int sscINVALID = 0xFFFF;
}
