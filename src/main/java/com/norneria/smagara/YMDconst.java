package com.norneria.smagara;

 class YMDconst{
	
	/**
	 * The cast is lossless because 2020 fits in a short.
	 */
	public static final short YMDperiod_ORG =  (short)2020;// Base year of periods
	
}
