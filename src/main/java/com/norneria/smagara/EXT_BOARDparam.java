/*
 * Button numbers for the extension board. Indices 0 to 9 cover open, stop, close and SW1 to SW7,
 * and EXT_BOARD_BTN_MAX of 10 is one past the highest index, so an array of that size holds an
 * entry for every button.
 */
package com.norneria.smagara;

//=============================================================================
/**
 * @brief  デバイスラジコン定数定義
 */
//=============================================================================
class EXT_BOARDparam {

    final public static byte EXT_BTN_OPEN            = 0;                    // ラジオボタンNo.定数(open)
    final public static byte EXT_BTN_STOP            = 1;                    // ラジオボタンNo.定数(stop)
    final public static byte EXT_BTN_CLOSE           = 2;                    // ラジオボタンNo.定数(close)
    final public static byte EXT_BTN_SW1             = 3;                    // ラジオボタンNo.定数(SW1)
    final public static byte EXT_BTN_SW2             = 4;                    // ラジオボタンNo.定数(SW2)
    final public static byte EXT_BTN_SW3             = 5;                    // ラジオボタンNo.定数(SW3)
    final public static byte EXT_BTN_SW4             = 6;                    // ラジオボタンNo.定数(SW4)
    final public static byte EXT_BTN_SW5             = 7;                    // ラジオボタンNo.定数(SW5)
    final public static byte EXT_BTN_SW6             = 8;                    // ラジオボタンNo.定数(SW6)
    final public static byte EXT_BTN_SW7             = 9;                    // ラジオボタンNo.定数(SW7)
    /**
     * A count, not an index: its value 5 coincides with EXT_BTN_SW3 but gives how many buttons are
     * sent.
     */
    final public static byte EXT_BTN_SEND_NUM        = 5;                    // ラジオボタン送信数

    final public static byte EXT_BOARD_BTN_MAX       = 10;                   // ボタンMasterDB管理用最大サイズ
}
