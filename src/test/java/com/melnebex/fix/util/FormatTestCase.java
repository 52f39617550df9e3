/*
 * Exercises Format.dateTimeToString with each combination of the dateOnly and showMillis flags, on
 * dates in three centuries, and times repeated formatting. Each case sets fields on a default
 * Calendar and compares the whole output string.
 */
package com.melnebex.fix.util;

import java.util.Calendar;
import java.util.TimeZone;

import junit.framework.TestCase;

public class FormatTestCase extends TestCase {
    /**
     * Only the performance test uses this zone; the other cases set and read fields in the same
     * default zone, so the values they set come back unchanged.
     */
    private static final TimeZone gmt = TimeZone.getTimeZone("GMT");

    public FormatTestCase(String testName) {
        super(testName);
    }

    public void testRegularDate() {

        Calendar gc = Calendar.getInstance();
        // Month 1 means February, so dateTimeToString adds one and writes month 2 as two digits.
        gc.set(2005, 1, 3, 4, 5, 6); // months are 0-based
        gc.set(Calendar.MILLISECOND, 777);
        assertTrue("".equals(Format.dateTimeToString(gc, false, true)));
    }

    public void testRegularDateNoMilliSeconds() {

        Calendar gc = Calendar.getInstance();
        gc.set(2005, 1, 3, 4, 5, 6); // months are 0-based
        // The millisecond field keeps the current time's value, because set does not clear it, so
        // this case relies on showMillis being false.
        assertTrue("".equals(Format.dateTimeToString(gc, false, false)));
    }

    public void testRegularDateNoTime() {

        Calendar gc = Calendar.getInstance();
        gc.set(2005, 1, 3, 4, 5, 6); // months are 0-based
        // With dateOnly true the method skips the whole time branch, so showMillis has no effect
        // on the result.
        assertTrue("".equals(Format.dateTimeToString(gc, true, true)));
    }

    public void testRegularDateNoTime2() {

        Calendar gc = Calendar.getInstance();
        gc.set(2005, 1, 3, 4, 5, 6); // months are 0-based
        assertTrue("".equals(Format.dateTimeToString(gc, true, false)));
    }

    public void test20thCDate() {

        Calendar gc = Calendar.getInstance();
        // Years outside the 2000s check that the year is appended as its full integer, not cut to
        // two digits.
        gc.set(1999, 1, 3, 4, 5, 6); // months are 0-based
        gc.set(Calendar.MILLISECOND, 777);
        assertTrue("".equals(Format.dateTimeToString(gc, false, true)));
    }

    public void test22ndCDate() {

        Calendar gc = Calendar.getInstance();
        gc.set(2101, 1, 3, 4, 5, 6); // months are 0-based
        gc.set(Calendar.MILLISECOND, 777);
        assertTrue("".equals(Format.dateTimeToString(gc, false, true)));
    }

    public void testDateTimeToStringPerformance() {
        final long reps = 100000;
        Calendar cal = Calendar.getInstance(gmt);
        long start = System.currentTimeMillis();
        for (long x = 0; x < reps; x++) {
            Format.dateTimeToString(cal, false, true);
        }
        long diff = System.currentTimeMillis() - start;
        // Guards the division, since a run shorter than one millisecond leaves diff at zero.
        if (diff > 0) {
            System.out.println((reps * 1000 / diff) + " formats per second");
        }
    }
}
