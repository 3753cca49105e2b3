package com.norneria.smagara;

 class YMDconst{
	
	public static final short YMDperiod_ORG =  2020;// Base year of periods
	
}
