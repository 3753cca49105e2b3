/*
 * Plain holder of a period value plus year, month, day and hour, all long.
 */
package com.norneria.smagara;

  class YMDperiod{
	 long period;
	 long year;
	 long month;
	 long day;
	 long hour;
}
