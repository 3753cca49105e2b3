/*
 * Plain holder of year, month, day and hour as long fields, with no period.
 */
package com.norneria.smagara;

 class _YMD{
	 long year;
	 long month;
	 long day;
	 long hour;
}
