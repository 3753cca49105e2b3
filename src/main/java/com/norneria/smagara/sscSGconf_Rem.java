/*
 * Builds the 556-byte remote configuration block from remConf, which must be assigned before
 * getByte_remConf is called. The layout is four 2-byte values at bytes 0–7, then the send_length
 * bytes, then the chipConf bytes packed directly after. Bytes not written stay zero.
 */
package com.norneria.smagara;

public class sscSGconf_Rem {

    public sscSGconfSet_Rem set;
    SiLabRadioConf_Send remConf;

    //---------------------------------------------------------------
    //region リモコン設定

    // getLength_remConf
    public int getLength_remConf() {
        // Fixed size: the header's 8 bytes plus send_length and chipConf must fit in 556, so the
        // two arrays together may take at most 548 bytes or arraycopy throws.
        return 556;
    }

    public byte[] _remConf_bytes = null;    //getByte_remConf

    /**
     * Each call allocates a new array, stores it in _remConf_bytes and returns that same object.
     */
    public byte[] getByte_remConf() {
        // リモコン設定値 バイナリ化
        // --- リセット
        if (_remConf_bytes != null)
            _remConf_bytes = null;
        _remConf_bytes = new byte[getLength_remConf()];

        //【regePos(2)】
        System.arraycopy(
                SDdevEnbIntent.sConv_IntTo4Bytes(remConf.regePos),
                0,
                _remConf_bytes,
                0,
                2);

        //region 【SiLabラジオ設定】
        //【識別用ID(2)】
        System.arraycopy(SDdevEnbIntent.sConv_IntTo4Bytes(remConf.radio.uniqID),
                0,
                _remConf_bytes,
                2,
                2);
        //【キーコード送信回数(2)】
        System.arraycopy(SDdevEnbIntent.sConv_IntTo4Bytes(remConf.radio.repeat_num),
                0,
                _remConf_bytes,
                4,
                2);
        //【キーコード送信の間隔時間(2)】
        System.arraycopy(SDdevEnbIntent.sConv_IntTo4Bytes(remConf.radio.send_intvl),
                0,
                _remConf_bytes,
                6,
                2);

        //【キーコード送信のデータ部分】
        System.arraycopy(remConf.radio.send_length,
                0,
                _remConf_bytes,
                8,
                remConf.radio.send_length.length);

        //【RFチップの初期設定配列】
        System.arraycopy(remConf.radio.chipConf,
                0,
                _remConf_bytes,
                8 + remConf.radio.send_length.length,
                remConf.radio.chipConf.length);
        //endregion

        return _remConf_bytes;
    }
    //endregion
}
