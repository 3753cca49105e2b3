package com.norneria.smagara;

class SomfyConstData {

	public static final int SOMFY_ROLL_UP = 1;//RF master Roll-Up
	public static final int  SOMFY_ROLL_INITIAL = 1000;
	/**
	 * 65535 is the largest unsigned 16-bit value, 255 the largest 8-bit one.
	 */
	public static final int SOMFY_ROLL_MAX = 65535;//RF maximum roll-code
	
	public static final int SOMFY_COUNT_UP = 1;
	public static final int SOMFY_COUNT_MAX = 255;//RF maximum count
	
}
