/*
 * Control-flag bit masks, each a single distinct bit, so they can be OR-ed into one int and tested
 * with AND; bits 0, 1, 2, 4 and 5 are used and bit 3 is left unassigned.
 */
package com.norneria.smagara;

//=============================================================================
/**
 * @brief  コントロールフラグシフト定数定義
 */
//=============================================================================
class CtrlFlagConst {
    final public static int CtrlFlg_GET_QR            = (1<<0);     // ＱＲコードNo取得シフト
    final public static int CtrlFlg_MIS_QR            = (1<<1);     // ＱＲコードNo送信不可判定シフト
    final public static int CtrlFlag_ADD_NEW          = (1<<2);     // 管理センター未接続でのサービス新規登録
    final public static int CtrlFlg_MAINTENANCE       = (1<<4);     // Maintenance status
    final public static int CtrlFlg_Remo              = (1<<5);     // Remote control status
}
