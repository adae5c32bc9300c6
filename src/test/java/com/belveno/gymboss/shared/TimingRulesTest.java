/*
 * Drives IntervalsIterator and IntervalsExecutor over a Work/Rest timer to pin down the run order:
 * an optional leading countdown, and rounds that end after the last interval or repeat forever
 * when set to zero. It also pins down how total progress is counted. The iterator steps between
 * intervals and rounds. The executor plays them in real time and reports to an EventListener, or,
 * with the null listener used here, can be stepped by hand with executeNext and executePrevious.
 */
package com.belveno.gymboss.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.belveno.gymboss.RoboTest;
import com.belveno.gymboss.TestSupport;
import com.belveno.gymboss.shared.model.database.current.Interval;
import com.belveno.gymboss.shared.model.database.current.Timer;
import com.belveno.gymboss.shared.utils.timing.IntervalsExecutor;
import com.belveno.gymboss.shared.utils.timing.IntervalsIterator;

import org.junit.Test;

public class TimingRulesTest extends RoboTest {

    /**
     * Shared instances, so assertSame can prove the iterator hands back the very objects the timer
     * holds.
     */
    private final Interval work = TestSupport.interval("Work", 20000, Color.RED, 1);
    private final Interval rest = TestSupport.interval("Rest", 10000, Color.BLUE, 1);

    /**
     * The rounds count goes to both the timer and the iterator; countdown is the countdown period
     * in ms.
     */
    private IntervalsIterator iterator(int countdown, int rounds) {
        Timer timer = TestSupport.timer("T", rounds, countdown, work, rest);
        return new IntervalsIterator(timer.getIntervals(), timer.getCountdown(), rounds);
    }

    @Test
    public void theCountdownLeadsOnlyWhenItHasAPeriod() {
        // With a countdown period of 0, iteration starts on Work and nothing comes before it.
        IntervalsIterator skipped = iterator(0, 2);
        assertSame(work, skipped.getCurrent());
        assertFalse(skipped.hasPrevious());

        // With 5000 ms the countdown comes first. Moving back from Work reaches it again, and
        // nothing lies before it.
        IntervalsIterator led = iterator(5000, 2);
        assertTrue(led.getCurrent().isCountDown());
        assertSame(work, led.moveToNext());
        assertTrue(led.moveToPrevious().isCountDown());
        assertFalse(led.hasPrevious());
    }

    @Test
    public void theLastIntervalOfTheLastRoundEndsTheRun() {
        // Two rounds of Work and Rest. The steps go Rest of round 0, Work of round 1, then Rest of
        // round 1, after which nothing is left, so moveToNext gives null.
        IntervalsIterator iterator = iterator(0, 2);
        iterator.moveToNext();
        assertSame(work, iterator.moveToNext());
        assertEquals(1, iterator.getRound());
        iterator.moveToNext();
        assertFalse(iterator.hasNext());
        assertNull(iterator.moveToNext());

        // Back over the round boundary to the last interval of round 0.
        iterator.moveToPrevious();
        assertSame(rest, iterator.moveToPrevious());
        assertEquals(0, iterator.getRound());
    }

    @Test
    public void zeroRoundsRepeatWithoutEnd() {
        // With zero rounds, 21 steps from Work of round 0 end on Rest of round 10, and hasNext
        // never turns false.
        IntervalsIterator iterator = iterator(0, 0);
        for (int i = 0; i < 21; i++) {
            assertTrue(iterator.hasNext());
            iterator.moveToNext();
        }
        assertEquals(10, iterator.getRound());
    }

    @Test
    public void anIntervalPausedOnTheWayEndsWithItsWholePeriodInTheTotal() throws Exception {
        // An array lets the anonymous listener store the total it saw when remaining reached 0; -1
        // means it never did.
        long[] total = {-1};
        Timer timer = TestSupport.timer("T", 1, 0, TestSupport.interval("Go", 800, Color.RED, 1));
        IntervalsExecutor executor = new IntervalsExecutor(timer.getIntervals(), timer.getCountdown(), 1,
                new IntervalsExecutor.EventListener() {
                    public void onProgressUpdate(long elapsed, long remaining, long totalProgress) {
                        if (remaining == 0) {
                            total[0] = totalProgress;
                        }
                    }
                    public void onIntervalChanged(boolean forward, Interval from, Interval to, int margin) {
                    }
                    public void handleRound(int rounds) {
                    }
                    public void onStateChanged(IntervalsExecutor.State state) {
                    }
                    public void onCountDown(int seconds) {
                    }
                    public void onTimerFinished() {
                    }
                });
        // Start, pause after about 400 ms, then resume; the 800 ms interval must still end with
        // its whole period in the total.
        executor.toggleResumePause();
        Thread.sleep(400);
        executor.toggleResumePause();
        executor.toggleResumePause();
        // The run ends off the test thread, so the test polls for FINISHED before reading the
        // total.
        TestSupport.waitFor(() -> executor.getState() == IntervalsExecutor.State.FINISHED);
        // Allows up to 10 ms below the 800 ms period; the message shows the recorded total if the
        // check fails.
        assertTrue(String.valueOf(total[0]), total[0] >= 790);
    }

    @Test
    public void totalProgressCountsTheFinishedIntervalsButNotTheCountdown() {
        Timer timer = TestSupport.timer("T", 2, 5000, work, rest);
        // With a null listener the executor is only stepped by hand here, never started.
        IntervalsExecutor executor = new IntervalsExecutor(timer.getIntervals(), timer.getCountdown(), 2, null);
        // Leaving the countdown adds nothing, so the total is still 0.
        executor.executeNext(false);
        assertEquals(0, executor.getTotalProgress());
        executor.executeNext(false);
        executor.executeNext(false);
        // Work and Rest of round 0 are done: 20000 + 10000 = 30000. The current interval is Work
        // of the last round, so no rounds remain.
        assertEquals(30000, executor.getTotalProgress());
        assertEquals(0, executor.getRemainingRounds(true));
        executor.executePrevious();
        // Stepping back to Rest of round 0 takes its 10000 ms out of the total and leaves that
        // whole period as the remaining time.
        assertEquals(20000, executor.getTotalProgress());
        assertEquals(10000, executor.getRemainingTime());
    }
}
