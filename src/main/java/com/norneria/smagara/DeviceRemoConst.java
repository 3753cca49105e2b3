/*
 * Size limits and sentinel values for remote-control data; FileUtil.getRemoData sizes its native
 * read buffers from REMO_NAME_MAX (128 bytes), RADIO_BUTTON_MAX (16) and SILAB_CHIP_CONF_SIZ
 * (528).
 */
package com.norneria.smagara;

//=============================================================================
/**
 * @brief  デバイスリモコン定数定義
 */
//=============================================================================
class DeviceRemoConst {

    //リモコンＢＴコマンド転送関連定数
    public static final int sscCMD_DEV_BTM_D_FIX_LEN = 2;                  // パケット計算用ﾀﾞﾐｰ  => 不要だけど残しておく
    public static final int sscCMD_DEV_BTM_FIX_LEN   = 2;                  // パケット固定部長さ

    public static final int REMO_NAME_MAX            = 128;              // リモコン名称最大文字数
    public static final int REMO_REG_MAX             = 4;                // リモコン登録最大数
    /**
     * 0xffff (65535) marks an ID or position that has not been assigned yet.
     */
    public static final int REMO_INVALID_UNIQ_ID     = 0xffff;           // リモコンＩＤ初期値
    public static final int REMO_INVALID_REMO_POS    = 0xffff;           // リモコン位置初期値

    public static final int SILAB_CHIP_CONF_SIZ      = 528;              // CHIP_CONFIG configuration parameter array length
    public static final int RADIO_BUTTON_MAX         = 16;               // ラジオボタン最大数
}
