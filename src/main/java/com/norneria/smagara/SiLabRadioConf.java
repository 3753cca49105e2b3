/*
 * A mutable settings record whose constructor sizes send_length by RADIO_BUTTON_MAX and chipConf
 * by SILAB_CHIP_CONF_SIZ.
 */
package com.norneria.smagara;

class SiLabRadioConf {
    public byte[] send_length;

    public int repeat_num;
    public int send_intvl;
    public int uniqID;
    public byte[] chipConf;
    SiLabRadioConf()
    {
        send_length = new byte[DeviceRemoConst.RADIO_BUTTON_MAX];
        chipConf = new byte[DeviceRemoConst.SILAB_CHIP_CONF_SIZ];
    }
};
