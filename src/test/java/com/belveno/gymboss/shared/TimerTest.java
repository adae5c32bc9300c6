/*
 * Covers Timer's editing and summary methods on timers built by TestSupport: reordering,
 * duplicating and deleting intervals, the shown time against the total duration, and the font
 * colour picked for a background. The local helper gives intervals explicit ids, so tests can
 * check which id each position keeps.
 */
package com.belveno.gymboss.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;

import com.belveno.gymboss.RoboTest;
import com.belveno.gymboss.TestSupport;
import com.belveno.gymboss.shared.model.database.current.Interval;
import com.belveno.gymboss.shared.model.database.current.Timer;
import com.belveno.gymboss.shared.utils.ColorUtil;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TimerTest extends RoboTest {

    /**
     * Builds a red interval with alarm type 1 and sets its id, so tests can follow ids separately
     * from names.
     */
    private static Interval interval(String name, int id, int period) {
        Interval interval = TestSupport.interval(name, period, Color.RED, 1);
        interval.setId(id);
        return interval;
    }

    @Test
    public void moveKeepsTheIdsByPosition() {
        Timer timer = TestSupport.timer("T", 1, 0, interval("A", 5, 1000), interval("B", 6, 1000), interval("C", 7, 1000));
        // Moving A from index 0 to 2 reorders the names to B, C, A, while the ids stay 5, 6, 7 in
        // position order. Ids therefore follow the slot, not the interval.
        timer.moveInterval(0, 2);
        List<Interval> moved = timer.getIntervals();
        assertEquals(Arrays.asList("B", "C", "A"), Arrays.asList(moved.get(0).getName(), moved.get(1).getName(), moved.get(2).getName()));
        assertEquals(Arrays.asList(5, 6, 7), Arrays.asList(moved.get(0).getId(), moved.get(1).getId(), moved.get(2).getId()));

        // Moving it back puts A at index 0 again, together with id 5.
        timer.moveInterval(2, 0);
        assertEquals("A", timer.getIntervals().get(0).getName());
        assertEquals(5, timer.getIntervals().get(0).getId());
    }

    @Test
    public void duplicatesAreNewRowsAndDeletesGoOnTheNextSave() {
        Interval a = interval("A", 5, 1000);
        Timer timer = TestSupport.timer("T", 1, 0, a);
        timer.duplicateIntervals(Collections.singletonList(a));
        Interval copy = timer.getIntervals().get(1);
        // The copy is appended after the original with id 0 and is not equal to it.
        assertEquals(0, copy.getId());
        assertNotEquals(a, copy);

        // Deleting the original leaves only the copy in the list.
        timer.deleteIntervals(Collections.singletonList(a));
        assertEquals(Collections.singletonList(copy), timer.getIntervals());
    }

    @Test
    public void timeCountsZeroRoundsAsOneButTotalDurationDoesNot() {
        Timer timer = TestSupport.timer("T", 0, 5000, interval("A", 0, 90500), interval("B", 0, 30000));
        // 90500 + 30000 = 120500 ms per round. getTime shows 00:02:00, leaving out the 5000 ms
        // countdown, and counts 0 rounds as one, while the total duration for 0 rounds is 0.
        assertEquals("00:02:00", timer.getTime());
        assertEquals(0, timer.getTotalDuration());
        timer.setRoundsCount(3);
        assertEquals("00:06:00", timer.getTime());
        // 3 × 120500 = 361500, so the total also leaves out the countdown. getTime does not just
        // format that total, since 361500 ms is six minutes and one and a half seconds, yet it
        // shows 00:06:00.
        assertEquals(361500, timer.getTotalDuration());
    }

    @Test
    public void fontColourContrastsWithTheBackground() {
        // Green gets white text, while white and yellow get black.
        assertEquals(Color.WHITE, ColorUtil.getContrastColor(Color.GREEN));
        assertEquals(Color.BLACK, ColorUtil.getContrastColor(Color.WHITE));
        assertEquals(Color.BLACK, ColorUtil.getContrastColor(Color.YELLOW));
    }
}
