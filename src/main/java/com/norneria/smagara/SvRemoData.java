package com.norneria.smagara;

class SvRemoData {
	/**
	 * Every instance allocates 48000 ints and 128 bytes up front.
	 */
	public int[] car_pix =new int[48000];
	
	public  byte[] remo_name=new byte[128];
    SiLabRadioConf_Phone remo_dat=new SiLabRadioConf_Phone();
}
