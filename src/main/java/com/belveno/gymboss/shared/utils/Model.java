/*
 * Wraps the shared SharedDbHelper, taken from SharedApp when a Model is built, so SharedApp must
 * already hold its helper. Each method calls the helper once and catches SQLException by printing
 * its stack trace. Callers therefore get no signal that a write or delete failed, and a failed
 * read comes back as an empty list.
 */
package com.belveno.gymboss.shared.utils;

import com.j256.ormlite.stmt.QueryBuilder;
import com.belveno.gymboss.shared.app.SharedApp;
import com.belveno.gymboss.shared.model.database.current.CountDown;
import com.belveno.gymboss.shared.model.database.current.Interval;
import com.belveno.gymboss.shared.model.database.current.Timer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Model {
    private SharedDbHelper dbHelper = SharedApp.getInstance().getDbHelper();
    /**
     * COLUMN_NAME_ID is also the sort key used in getAllTimers.
     */
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_INTERVAL_PERIOD = "interval_period";
    public static final String COLUMN_NAME_INTERVAL_COLOR = "interval_color";
    public static final String COLUMN_NAME_INTERVAL_FONT_COLOR = "interval_font_color";
    public static final String COLUMN_NAME_INTERVAL_TIMER = "interval_timer";
    public static final String COLUMN_NAME_INTERVAL_UUID = "interval_uuid";
    public static final String COLUMN_NAME_INTERVAL_ALARM_TYPE = "interval_alarm_type";

    public static final String COLUMN_NAME_TIMER_ROUNDS = "rounds";
    public static final String COLUMN_NAME_TIMER_INTERVALS = "timer_intervals";
    public static final String COLUMN_NAME_TIMER_COUNTDOWN = "timer_countdown";
    public static final String COLUMN_NAME_TIMER_END_SOUND = "timer_end_sound";

    /**
     * Inserts the timer, or updates the row with the same id, through the helper's DAO lookup by
     * runtime class.
     */
    public void createOrUpdateTimer(Timer timer){
        try{
            dbHelper.createOrUpdate(timer);
        }catch(SQLException ex){
            ex.printStackTrace();
        }
    }

    public void createOrUpdateInterval(Interval interval){
        try{
            dbHelper.createOrUpdate(interval);
        }catch(SQLException ex){
            ex.printStackTrace();
        }
    }

    public void createOrUpdateCountdown(CountDown countDown){
        try{
            dbHelper.createOrUpdate(countDown);
        }catch(SQLException ex){
            ex.printStackTrace();
        }
    }

    public List<Timer> getAllTimers(){
        try{
            QueryBuilder<Timer, ?> queryBuilder = dbHelper.getDao(Timer.class).queryBuilder();
            // Descending, so the timer with the highest id comes first.
            queryBuilder.orderBy(COLUMN_NAME_ID, false);
            return queryBuilder.query();
        }catch (SQLException ex){
            ex.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Deletes row by row; an empty list returns without touching the database.
     */
    public void deleteTimers(List<Timer> timers){
        try{
            dbHelper.deleteAll(timers);
        }catch (SQLException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Removes every Timer row with a delete that has no where clause.
     */
    public void deleteAllTimers(){
        try{
            dbHelper.deleteAll(Timer.class);
        }catch (SQLException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Same table-wide delete for Interval rows; it runs separately from deleteAllTimers.
     */
    public void deleteAllIntervals(){
        try{
            dbHelper.deleteAll(Interval.class);
        }catch (SQLException ex){
            ex.printStackTrace();
        }
    }

    public void deleteIntervals(List<Interval> intervals){
        try{
            dbHelper.deleteAll(intervals);
        }catch (SQLException ex){
            ex.printStackTrace();
        }
    }
}
