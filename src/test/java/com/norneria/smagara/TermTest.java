package com.norneria.smagara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The term rules of pay-per-key keys (native-lib), at a date given by nSetCurDate. */
@RunWith(RobolectricTestRunner.class)
public class TermTest {
    /** The term word of somfy_addr: start (hourPlus1 0 for none) and period in days. */
    static int term(int year, int month, int day, int hourPlus1, int days) {
        return (year - 2020) << 26 | month << 22 | day << 17 | hourPlus1 << 12 | days;
    }

    @Test
    public void wordDecodesToStartAndPeriod() {
        long[] ymd = new long[5];
        Globals.sgConvToYMDperiod(term(2060, 12, 31, 24, 4095), ymd);
        assertArrayEquals(new long[] {40, 12, 31, 4095, 24}, ymd);
    }

    @Test
    public void payPerKeyIsBeforeAfterOrOverAndOthersAlwaysInTerm() {
        byte[] key = new byte[32];
        Globals.nSetCurDate(new long[] {2031, 3, 10, 12});
        assertEquals(0, Globals.nCheckTerm(term(2035, 1, 1, 0, 1), 0x02, key, null));

        long[] end = new long[4];
        assertEquals(1, Globals.nCheckTerm(term(2031, 3, 10, 14, 30), 0x801, key, end));
        assertArrayEquals(new long[] {2031, 4, 9, 13}, end);
        // Without an hour the term ends with the last hour of its last day.
        assertEquals(2, Globals.nCheckTerm(term(2031, 2, 1, 0, 28), 0x801, key, end));
        assertArrayEquals(new long[] {2031, 2, 28, 23}, end);
        // 2 for 30 days after the end, then 3.
        Globals.nSetCurDate(new long[] {2031, 3, 30, 23});
        assertEquals(2, Globals.nCheckTerm(term(2031, 2, 1, 0, 28), 0x801, key, null));
        Globals.nSetCurDate(new long[] {2031, 3, 31, 0});
        assertEquals(3, Globals.nCheckTerm(term(2031, 2, 1, 0, 28), 0x801, key, null));
    }
}
