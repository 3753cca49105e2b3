/*
 * Plain record for one garage entry, copied field by field between Java and the native list by
 * FileUtil.getGarageData and saveGarageData. The arrays are allocated per instance, so copies made
 * with System.arraycopy never share storage.
 */
package com.norneria.smagara;

//=============================================================================
/**
 * @brief  車庫ﾃﾞｰﾀ定数定義
 */
//=============================================================================
class GarageData{
    /**
     * Holds 240 × 200 × SGdatFlagCar (1) = 48000 ints, one per image pixel.
     */
    public int     [] car_pix      = new int[GarageDataConst.sCAR_PICT_CX*GarageDataConst.sCAR_PICT_CY*GarageDataConst.SGdatFlagCar];  //PAINT画像ﾃﾞｰﾀ（変換後）
    public byte    [] sec_key      = new byte[GarageDataConst.sSEC256_SIZ];                                        //ｾｷｭﾘﾃｨｰ256
    public int       flag;                                                                   //各ﾃﾞｰﾀの存在flag
    public long      passCode;                                                               //共通ﾃﾞｰﾀ｜車庫ｹﾞｰﾄPassCD
    /**
     * Null until set. saveGarageData calls label.getBytes(), so every entry must have a label
     * before saving, and only its first 32 bytes are stored.
     */
    public String    label = null;                                                           //共通ﾃﾞｰﾀ｜車庫ﾗﾍﾞﾙ名
    public double    latitude;                                                               //共通ﾃﾞｰﾀ｜緯度
    public double    longitude;                                                              //共通ﾃﾞｰﾀ｜経度
    public byte    [] transponder  = new byte[GarageDataConst.sSEC256_SIZ];                                        //共通ﾃﾞｰﾀ｜transponder

    public int uniqID;                                                                      //UniqID
    public int remoPos;                                                                     //リモDB位置
    public int somfy_count;
    public int somfy_rolling_cd;
    public int somfy_addr;
    public int extensionTime;                                                               //extension_mode
}
