/*
 * Pairs a button count with its own new SiLabRadioConf.
 */
package com.norneria.smagara;

class SiLabRadioConf_Phone {
    public byte button_num;
    public SiLabRadioConf radio;

    SiLabRadioConf_Phone()
    {
        this.radio = new SiLabRadioConf();
    }
};
