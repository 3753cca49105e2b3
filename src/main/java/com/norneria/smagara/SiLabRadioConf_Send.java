/*
 * Pairs regePos with its own new SiLabRadioConf.
 */
package com.norneria.smagara;

class SiLabRadioConf_Send
{
    public int regePos;
    public SiLabRadioConf radio;
    SiLabRadioConf_Send()
    {
        this.radio = new SiLabRadioConf();
    }
};
