/*
 * Each key value is a distinct single bit, and SomfyKeySel lists them in Up, My, Down, Prog order.
 */
package com.norneria.smagara;

 class SomfyCommand {

	public static final byte SOMFY_KEY__MY   = 1;
	public static final byte SOMFY_KEY__UP   = 2;
	public static final byte SOMFY_KEY__DOWN = 4;
	public static final byte SOMFY_KEY__PROG = 8;
	
	public static final byte[] SomfyKeySel={SOMFY_KEY__UP,SOMFY_KEY__MY,SOMFY_KEY__DOWN,SOMFY_KEY__PROG};
	
	
}
