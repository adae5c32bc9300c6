/*
 * Pins the rounding and layout of each TimeFormatter format. Every input is in milliseconds except
 * for formatToFullHoursMinutesSeconds, which takes seconds.
 */
package com.belveno.gymboss.shared;

import static org.junit.Assert.assertEquals;

import com.belveno.gymboss.shared.utils.TimeFormatter;

import org.junit.Test;

public class TimeFormatterTest {

    @Test
    public void fitShowsTenthsUnderTenSecondsAndAddsUnitsAsNeeded() {
        // Under ten seconds tenths are truncated, so 9480 gives 9.4. From ten seconds on only
        // whole seconds show, so 12900 gives 12.
        assertEquals("9.4", TimeFormatter.formatFit(9480));
        assertEquals("12", TimeFormatter.formatFit(12900));
        assertEquals("02:05", TimeFormatter.formatFit(125000));
        assertEquals("01:00:05", TimeFormatter.formatFit(3605000));
    }

    @Test
    public void timerRoundsPartialSecondsUp() {
        assertEquals("00:20", TimeFormatter.formatForTimer(20000));
        // Partial seconds round up: 19010 gives 20 seconds and 18990 gives 19.
        assertEquals("00:20", TimeFormatter.formatForTimer(19010));
        assertEquals("00:19", TimeFormatter.formatForTimer(18990));
        assertEquals("01:00:00", TimeFormatter.formatForTimer(3600000));
    }

    @Test
    public void stopwatchShowsHundredths() {
        assertEquals("00:17.48", TimeFormatter.formatForStopwatch(17489));
        assertEquals("01:02:03.45", TimeFormatter.formatForStopwatch(3723456));
    }

    @Test
    public void fullHoursGoPast24() {
        // 25*3600+62 = 90062 seconds reads 25:01:02 with no rollover into days, while input -1
        // gives the overflow text.
        assertEquals("25:01:02", TimeFormatter.formatToFullHoursMinutesSeconds(25 * 3600 + 62));
        assertEquals(">100k hours", TimeFormatter.formatToFullHoursMinutesSeconds(-1));
    }
}
