/*
 * Application status bit masks, one distinct bit each (0, 1, 2, 8, 9, 12, 13 and 14), so several
 * states such as scanning and connected can be held in one int at once and checked individually
 * with AND.
 */
package com.norneria.smagara;

//=============================================================================
/**
 * @brief  アプリステータスフラグシフト定数定義
 */
//=============================================================================
class FlagStatus {

    final public static int sFLGstatus_scan           = (1<<0);                   //ﾃﾞﾊﾞｲｽscan中
    final public static int sFLGstatus_stopreq        = (1<<1);                   //ｽﾄｯﾌﾟｸﾞﾚｽｺﾃﾞｨﾝｸﾞﾘｸｴｽﾄ
    final public static int sFLGstatus_connect        = (1<<2);                   //ﾃﾞﾊﾞｲｽconnect
    final public static int sFLGstatus_backgrnd       = (1<<8);                   //ﾊﾞｯｸｸﾞﾗｳﾝﾄﾞ動作
    final public static int sFLGstatus_push           = (1<<9);                   //ｻｰﾊﾞ通信処理中
    final public static int sFLGstatus_bleOn          = (1<<12);                  //ble処理中
    final public static int sFLGstatus_motorUP        = (1<<13);                  //motor動作中
    final public static int sFLGstatus_direct         = (1<<14);                  //ラジコン動作中
}
