package com.norneria.smagara;

/**
 * Values stored in cQr_StatusCode. Zero means success and negative values mean failure.
 * frgQRcamera itself only sets SUCCESS, NO_DATA, NO_RESULT and CANCEL.
 */
class frgQRcameraCallbackStatus {

    /** 正常 */
    public static final int CAPTURE_SUCCESS = 0;
    /** BLE OFF (※処理は frgQRcamera では処理していない) */
    public static final int CAPTURE_BLE_OFF = -7;
    /** データ無し(文字列は取り込んだ) */
    public static final int CAPTURE_NO_DATA = -1;
    /** 結果なし(バーコード走査されない) */
    public static final int CAPTURE_NO_RESULT = -2;
    /** 重複データ */
    public static final int CAPTURE_DUP_QR = -3;
    /** data エラー */
    public static final int CAPTURE_DATA_ERROR = -4;
    /** 失敗 */
    public static final int CAPTURE_FAILURE = -5;

    /** キャンセル */
    public static final int CAPTURE_CANCEL = -100;
}
