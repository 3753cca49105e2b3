package com.norneria.smagara;

/**
 * Holds shared constants only; the constructor is package-private.
 */
class SmartGarageDefs {

	//RF device
	public static final int sAD_MAX=1024;
	
	//View size in pixels on iOS
	public static final int sVIEW_CX_ios=270;//Device
	public static final int sVIEW_CY_ios=400;//Device
	
	SmartGarageDefs(){}//Default constructor 
}
