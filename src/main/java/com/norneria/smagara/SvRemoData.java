/*
 * Groups a car pixel buffer, fixed-length name bytes and a radio configuration, each allocated at
 * construction.
 */
package com.norneria.smagara;

class SvRemoData {
	public int[] car_pix =new int[GarageDataConst.sCAR_PICT_CX*GarageDataConst.sCAR_PICT_CY*GarageDataConst.SGdatFlagCar];
	
	public  byte[] remo_name=new byte[DeviceRemoConst.REMO_NAME_MAX];
    SiLabRadioConf_Phone remo_dat=new SiLabRadioConf_Phone();
}
