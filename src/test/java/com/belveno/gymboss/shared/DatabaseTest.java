/*
 * Checks the two ways Model fills its timer list. With nothing stored it gives the six default
 * programs. When WorkoutManager's old tables hold timers, it moves them into current Timer rows
 * and empties the old tables. Both tests check the names in order against NAMES, then spot-check
 * the rounds, countdown, interval periods, alarm types and colours of one program.
 */
package com.belveno.gymboss.shared;

import com.belveno.gymboss.RoboTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.belveno.gymboss.shared.model.database.current.Interval;
import com.belveno.gymboss.shared.model.database.current.Timer;
import com.belveno.gymboss.shared.model.database.old.WorkoutManager;
import com.belveno.gymboss.shared.model.database.old.WorkoutTimer;
import com.belveno.gymboss.shared.utils.Model;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DatabaseTest extends RoboTest {

    /**
     * Expected program names in the order getAllTimers() returns them; both the seeded list and
     * the migrated list must match it.
     */
    private static final String[] NAMES = {"Tabata", "20 Sets in 30 Minutes", "1 Minute Rest Between Sets",
            "Run, Walk, Run", "HIIT", "Every Minute on the Minute"};

    @Test
    public void freshInstallSeedsTheDefaultPrograms() {
        // On an empty database this first read already yields the default programs.
        List<Timer> timers = new Model().getAllTimers();

        assertEquals(names(), names(timers));
        Timer tabata = timers.get(0);
        assertEquals(8, tabata.getRoundsCount());
        assertEquals(1, tabata.getEndSoundType());
        // A countdown period of 0 means Tabata opens on its first interval, as TimingRulesTest
        // shows for an iterator whose countdown has no period.
        assertEquals(0, tabata.getCountdown().getPeriod());
        assertEquals(1, tabata.getCountdown().getAlarmType());
        assertEquals(Color.BLACK, tabata.getCountdown().getFontColor());
        List<Interval> intervals = tabata.getIntervals();
        assertEquals(2, intervals.size());
        // Periods are in milliseconds, so 20000 is a 20-second first interval.
        assertEquals(20000, intervals.get(0).getPeriod());
        assertEquals(Color.parseColor("#019545"), intervals.get(0).getColor());
        assertEquals(Color.WHITE, intervals.get(0).getFontColor());
        assertEquals(1, intervals.get(1).getAlarmType());
        // The sixth program stores 0 rounds, which TimingRulesTest shows repeats without end.
        assertEquals(0, timers.get(5).getRoundsCount());
    }

    @Test
    public void oldTimersAreMigratedAndTheOldTablesEmptied() {
        // The old defaults are written first and one field is then changed, so the assertions can
        // tell copied values from a fresh seed.
        WorkoutManager.setupInitialWorkoutTimers();
        List<WorkoutTimer> old = WorkoutManager.getAllWorkoutTimers();
        old.get(4).setAlarmType(3);
        old.get(4).save();

        List<Timer> timers = new Model().getAllTimers();

        assertEquals(names(), names(timers));
        Timer hiit = timers.get(4);
        assertEquals(30, hiit.getRoundsCount());
        // Alarm type 3, set on the old HIIT timer, appears on both the countdown and the second
        // interval.
        assertEquals(3, hiit.getCountdown().getAlarmType());
        assertEquals(Color.parseColor("#f8ea02"), hiit.getCountdown().getColor());
        assertEquals(15000, hiit.getIntervals().get(0).getPeriod());
        assertEquals(45000, hiit.getIntervals().get(1).getPeriod());
        assertEquals(3, hiit.getIntervals().get(1).getAlarmType());
        assertEquals(Color.BLACK, hiit.getIntervals().get(0).getFontColor());
        // After migration the old table is empty, so a later read has nothing left to migrate.
        assertTrue(WorkoutManager.getAllWorkoutTimers().isEmpty());
    }

    /**
     * Wraps NAMES in a fixed-size list; List.equals compares element by element, so it can equal
     * the ArrayList built below.
     */
    private static List<String> names() {
        return java.util.Arrays.asList(NAMES);
    }

    private static List<String> names(List<Timer> timers) {
        List<String> names = new ArrayList<>();
        for (Timer timer : timers) {
            names.add(timer.getName());
        }
        return names;
    }
}
