package com.norneria.smagara;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Before any date is given the system clock decides (a JVM of its own: no date set yet). */
@RunWith(RobolectricTestRunner.class)
public class TermClockTest {
    static int term(LocalDate start, int days) {
        return TermTest.term(start.getYear(), start.getMonthValue(), start.getDayOfMonth(), 0, days);
    }

    @Test
    public void withNoDateGivenTheSystemClockDecides() {
        LocalDate today = LocalDate.now();
        byte[] key = new byte[32];
        assertEquals(1, Globals.nCheckTerm(term(today.plusDays(2), 5), 0x801, key, null));
        assertEquals(2, Globals.nCheckTerm(term(today.minusDays(10), 5), 0x801, key, null));
    }
}
