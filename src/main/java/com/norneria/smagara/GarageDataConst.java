/*
 * Shared constants for garage data: bit masks for which parts of a record are present, image and
 * key dimensions, the default pass code, a request timeout and the SGV_PAY_PER_KEY result codes.
 */
package com.norneria.smagara;

//=============================================================================
/**
 * @brief  車庫ﾃﾞｰﾀ定数定義
 */
//=============================================================================
class GarageDataConst{
    //CarPageﾜｲﾔｰﾒｯｾｰｼﾞ定数
    public final static int  SGdatFlagCar         = (1 << 0);                           //画像ﾃﾞｰﾀflag
    /**
     * The SGdatFlag values occupy bits 0, 1, 8, 9, 10 and 11. All are distinct, so they can be
     * OR-ed into one flag word.
     */
    public final static int  SGdatFlagPassCode    = (1 << 1);                           //PassCodeﾃﾞｰﾀflag
    public final static int  SGdatFlagRemo        = (1 << 8);                           //ﾘﾓｺﾝﾃﾞｰﾀflag
    public final static int  SGdatFlagTranponder  = (1 << 9);                           //transponderﾃﾞｰﾀflag
    public final static int  SGdatFlagTranponder2  = (1 << 10);                          //transponderﾃﾞｰﾀflag for somfy
    public final static int  SGdatFlagYMDperiod = (1 << 11);

    public final static String  SGR_PUSH_PPKEY_CHG = "00";

    /**
     * 240 × 200 sizes the image pixel arrays in GarageData and FileUtil.
     */
    public final static int      sCAR_PICT_CX  = 240;                 //画像ｻｲｽﾞ
    public final static int      sCAR_PICT_CY  = 200;                 //画像ｻｲｽﾞ
    public final static int      sCAR_PICT_CC  = 4;                   //画像ｻｲｽﾞ

    /**
     * Both are 32. Label buffers hold 32 bytes, ending at the first zero when the label is
     * shorter, and key and transponder arrays hold 32 bytes.
     */
    public final static int          sMAX_NAME_SIZ = 32;                //名前最大数
    public final static int          sSEC256_SIZ   = 32;                //ｾｷｭﾘﾃｨｰ変数

    public final static long         SGpassCodeDEF = 10000;           //ＤＥＦ車庫ｹﾞｰﾄPassCD
    /**
     * Not final, so it can be changed at run time; 60 × 1000 = 60000 ms, one minute.
     */
    public static int               PPK_REQ_TMO_MILLIS = 60 * 1000;        //PushMessageｼｽﾃﾑ通信待ち

    public final static int          SGR_16_RND    = (16);                //Remo｜Rand数
    /**
     * Codes 0 to 10, each distinct, stored as short.
     */
    public final static short /*SGV_PAY_PER_KEY */ SGV_PAY_PER_KEY_NOTFOUND 	    = 0;
    public final static short /*SGV_PAY_PER_KEY */ SGV_PAY_PER_KEY_CANCEL 	    		= 1;
    public final static short /*SGV_PAY_PER_KEY */ SGV_PAY_PER_KEY_REGISTERED   		= 2;
    public final static short /*SGV_PAY_PER_KEY */ SGV_PAY_PER_KEY_FIRST 	        	= 3;
    public final static short /*SGV_PAY_PER_KEY */ SGV_PAY_PER_KEY_FAIL 	        	= 4;
    public final static short /*SGV_PAY_PER_KEY */ SGV_PAY_PER_KEY_TORKEN 	        	= 5;
    public final static short /*SGV_PAY_PER_KEY */ SGV_PAY_PER_KEY_PUSH 	        	= 6;
    public final static short /*SGV_PAY_PER_KEY */ SGV_PAY_PER_KEY_MISMATCH_TOKEN 	    = 7;
    public final static short /*SGV_PAY_PER_KEY */ SGV_PAY_PER_KEY_UPDATED 	    	= 8;
    public final static short /*SGV_PAY_PER_KEY */ SGV_PAY_PER_KEY_MISMATCH_LENGTH 	= 9;
    public final static short /*SGV_PAY_PER_KEY */ SGV_PAY_PER_KEY_MISMATCH_KEY 	    = 10;

    public final static String SERVER_PAYPERKEY_A = "https://keyservice.example/api/fcm";
}
