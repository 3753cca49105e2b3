package com.norneria.smagara;

/**
 * システム ステータス
 */
class sSGstate {

    /** 初期 */
    public static final int sSGstateInit = 0;

    //region ---------------------調整
    /** 調整開始 */
    public static final int sSGstateAdjust_start = 1;
    /** 下限調整 step1 */
    public static final int sSGstateAdjust_down1 = 2;
    /** 下限調整 step1 default */
    public static final int sSGstateAdjust_def1 = 3;
    /** 上限調整 step1 */
    public static final int sSGstateAdjust_up1 = 4;
    /** 調整完了(step1) */
    public static final int sSGstateAdjust_complete = 5;
    /** 上限調整 step2 */
    public static final int sSGstateAdjust_up2 = 6;
    /** 上限調整 step2 default */
    public static final int sSGstateAdjust_def2 = 7;
    /** 下限調整 step2 */
    public static final int sSGstateAdjust_down2 = 8;
    //endregion

    //-----------------------------------
    //region ---------------------通常
    /** 通常 待機(上昇) */
    public static final int sSGstateNomal_up = 10;
    /** 通常 待機(下降) */
    public static final int sSGstateNomal_down = 11;
    /** 通常 停止中 */
    public static final int sSGstateNomal_stop = 12;
    /** 通常 障害物センサーON */
    public static final int sSGstateNomal_obstacles = 13;
    /** 通常 本体側でBLE OFF */
    public static final int sSGstateNomal_ble_off = 14;
    //endregion

    //-----------------------------------
    //region ---------------------リモコン

    /** リモコン 登録 */
    public static final int sRMstateRegRemo = 102;
    /** リモコン 登録 Button1 */
    public static final int sRMstateRegBtn1 = 103;
    /** リモコン 登録 Button2 */
    public static final int sRMstateRegBtn2 = 104;
    /** リモコン 登録 Button3 */
    public static final int sRMstateRegBtn3 = 105;
    /** リモコン 登録 Button4 */
    public static final int sRMstateRegBtn4 = 106;
    //endregion

}
