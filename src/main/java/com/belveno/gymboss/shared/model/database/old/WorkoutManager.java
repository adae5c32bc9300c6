/*
 * Seeds, lists, counts and deletes workout timers together with their intervals through Sugar ORM
 * queries. The seed routine saves each WorkoutTimer before creating the intervals that reference
 * it. Deletion removes the timer's countdown and intervals before the timer row itself.
 */
package com.belveno.gymboss.shared.model.database.old;

import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WorkoutManager
{
	public static String TAG = "WorkoutManager";


	public static void setupInitialWorkoutTimers()
	{
		// Tabata
		WorkoutTimer timer = new WorkoutTimer("Tabata", 1, 8, 0);
		// Saving the timer first gives it an id, which the intervals store as their link and which
		// getIntervals and getCountdown later query by.
		timer.save();
		// The countdown constructor takes no timer, so the countdown interval is linked afterwards
		// with setTimer.
		WorkoutInterval interval = new WorkoutInterval(true);
		interval.setTimer(timer);
		interval.save();
		// Ordinary intervals take list orders 1 and up. For Tabata they give 20 + 10 seconds per
		// round, so getTime reports 30 x 8 rounds = 240 seconds.
		interval = new WorkoutInterval("", 20, Color.parseColor("#019545"), Color.parseColor("#ffffff"), timer, false, 1);
		interval.save();
		interval = new WorkoutInterval("", 10, Color.parseColor("#f84702"), Color.parseColor("#ffffff"), timer, false, 2);
		interval.save();

		// 20 Sets in 30 Minutes
		timer = new WorkoutTimer("20 Sets in 30 Minutes", 1, 20, 1);
		timer.save();
		interval = new WorkoutInterval(true);
		interval.setTimer(timer);
		interval.save();
		interval = new WorkoutInterval("", 90, Color.parseColor("#2d499d"), Color.parseColor("#ffffff"), timer, false, 1);
		interval.save();

		// 1 Minute Rest Between Sets
		timer = new WorkoutTimer("1 Minute Rest Between Sets", 1, 1, 2);
		timer.save();
		interval = new WorkoutInterval(true);
		interval.setTimer(timer);
		interval.save();
		interval = new WorkoutInterval("", 60, Color.parseColor("#262626"), Color.parseColor("#ffffff"), timer, false, 1);
		interval.save();

		// Run, Walk, Run
		timer = new WorkoutTimer("Run, Walk, Run", 1, 10, 3);
		timer.save();
		interval = new WorkoutInterval(true);
		interval.setTimer(timer);
		interval.save();
		interval = new WorkoutInterval("", 120, Color.parseColor("#019545"), Color.parseColor("#ffffff"), timer, false, 1);
		interval.save();
		interval = new WorkoutInterval("", 60, Color.parseColor("#f8ea02"), Color.parseColor("#ffffff"), timer, false, 2);
		interval.save();

		// HIIT
		timer = new WorkoutTimer("HIIT", 1, 30, 4);
		timer.save();
		interval = new WorkoutInterval(true);
		interval.setTimer(timer);
		interval.save();
		interval = new WorkoutInterval("", 15, Color.parseColor("#f8ea02"), Color.parseColor("#ffffff"), timer, false, 1);
		interval.save();
		interval = new WorkoutInterval("", 45, Color.parseColor("#019545"), Color.parseColor("#ffffff"), timer, false, 2);
		interval.save();

		// Every Minute on the Minute
		timer = new WorkoutTimer("Every Minute on the Minute", 1, 0, 5);
		// This timer has zero rounds, so its getTime total is 0 even though it has a 60-second
		// interval.
		timer.save();
		interval = new WorkoutInterval(true);
		interval.setTimer(timer);
		interval.save();
		interval = new WorkoutInterval("", 60, Color.parseColor("#2d499d"), Color.parseColor("#ffffff"), timer, false, 1);
		interval.save();
	}


	public static ArrayList<WorkoutTimer> getAllWorkoutTimers()
	{
		Log.v(TAG, "Get All WorkoutTimers");

		try
		{
			// Any SQLiteException from the query, such as when the table does not exist yet,
			// yields an empty list instead of propagating.
			return new ArrayList<>(WorkoutTimer.findWithQuery(WorkoutTimer.class, "SELECT * FROM workout_timer ORDER BY list_order"));
		}
		catch (SQLiteException e)
		{
			return new ArrayList<>();
		}
	}


	public static int getWorkoutTimersSize()
	{
		// Runs the same ordered query as getAllWorkoutTimers but without its SQLiteException
		// handling, so a query failure reaches the caller.
		List<WorkoutTimer> workoutTimers = new ArrayList<>(WorkoutTimer.findWithQuery(WorkoutTimer.class, "SELECT * FROM workout_timer ORDER BY list_order"));
		return workoutTimers.size();
	}


	public static void deleteTimer(WorkoutTimer timer)
	{
		// remove countdown
		WorkoutInterval countdown = timer.getCountdown();
		countdown.delete();

		// remove intervals
		ArrayList<WorkoutInterval> intervals = timer.getIntervals();
		// Children are found by the timer's id, so they are removed while the timer row still
		// exists.
		for (WorkoutInterval interval : intervals)
		{
			interval.delete();
		}

		// remove timer
		timer.delete();

	}
}
