/*
 * OrmLite open helper for the app database, with Timer, Interval and CountDown tables at schema
 * version 2, plus generic DAO helpers. On first creation it builds the three tables and then looks
 * for records in the older Sugar workout tables. If there are none, it fills the tables from JSON
 * files in the programs asset folder. Otherwise it converts each old timer with its intervals and
 * countdown, saves it and deletes the old records. onUpgrade does nothing, so raising the version
 * changes no schema.
 */
package com.belveno.gymboss.shared.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.orm.SugarRecord;
import com.belveno.gymboss.shared.app.SharedApp;
import com.belveno.gymboss.shared.model.database.current.CountDown;
import com.belveno.gymboss.shared.model.database.current.Interval;
import com.belveno.gymboss.shared.model.database.current.Timer;
import com.belveno.gymboss.shared.model.database.old.WorkoutInterval;
import com.belveno.gymboss.shared.model.database.old.WorkoutManager;
import com.belveno.gymboss.shared.model.database.old.WorkoutTimer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SharedDbHelper extends OrmLiteSqliteOpenHelper {
    public static final String DB_NAME = "gymboss_database";
    private static final String LOG_TAG = "Gymboss DBHelper";
    private static final int DB_VERSION = 2;
    private static final int MILLISECONDS_IN_SECOND = 1000;
    private static final String PROGRAMS_ASSETS_DIR_FILENAME = "programs";

    public SharedDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        createDb(connectionSource);
        // Runs after the tables exist, because both the seeding and the migration save into them.
        checkForPreviousDbVersion(connectionSource);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {

    }

    private void createDb(ConnectionSource connectionSource){
        try {
            TableUtils.createTable(connectionSource, Timer.class);
            TableUtils.createTable(connectionSource, Interval.class);
            TableUtils.createTable(connectionSource, CountDown.class);

            Log.d(LOG_TAG, "Database created successfully");
        } catch (SQLException e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    private void checkForPreviousDbVersion(ConnectionSource connectionSource){
        List<WorkoutTimer> timers = WorkoutManager.getAllWorkoutTimers();

        if(timers.size() == 0){
            Log.d(LOG_TAG, "Previous database version not found");
            try {
                loadDefaultData();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(LOG_TAG, "Previous database version found. Migration started");
            // Reverses the order WorkoutManager returned, so the new rows are saved in the
            // opposite order.
            Collections.reverse(timers);
            for (WorkoutTimer timer : timers) {
                convertAndSaveWorkoutTimer(timer);
            }
            // Comes after the loop, so the old records are deleted only once every timer has been
            // converted.
            dropOldTables();
            Log.d(LOG_TAG, "Database migration finished successfully");
        }
    }

    private void loadDefaultData() throws IOException {
        AssetManager mngr = SharedApp.getInstance().getAssets();
        // Each file under assets/programs is parsed separately; an IOException on one file stops
        // the loop and is caught in checkForPreviousDbVersion, so later files are not loaded.
        String[] files = mngr.list(PROGRAMS_ASSETS_DIR_FILENAME);
        for(String fileName : files){
            String fullFileName = PROGRAMS_ASSETS_DIR_FILENAME + File.separator + fileName;
            loadDataFromAsset(fullFileName);
        }
    }

    private void loadDataFromAsset(String path) throws IOException{
        InputStream inputStream = SharedApp.getInstance().getAssets().open(path);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

        // Lines are joined with no separator; JSON permits no raw line breaks inside strings, so
        // only whitespace is lost.
        String str, text = "";
        while ((str = bufferedReader.readLine()) != null)
        {
            text += str;
        }
        bufferedReader.close();

        Gson gson = new Gson();
        // Each file must hold a JSON array of timers; validateTimer then fills in fields and saves
        // each one.
        List<Timer> timersFromJson = gson.fromJson(text, new TypeToken<List<Timer>>() {}.getType());
        for(Timer timer : timersFromJson){
            validateTimer(timer);
        }
    }

    /**
     * Overwrites end sound and alarm types with the defaults, computes font colours, and links the countdown
     * and intervals back to the timer before saving. Each timer must have a countdown.
     */
    private void validateTimer(Timer timer){
        timer.setEndSoundType(Timer.DEFAULT_ALARM_TYPE);
        timer.getCountdown().calculateFontColor(timer.getCountdown().getColor());
        timer.getCountdown().setTimer(timer);
        timer.getCountdown().setAlarmType(Interval.DEFAULT_ALARM_TYPE);
        for(Interval interval : timer.getIntervals()){
            interval.calculateFontColor(interval.getColor());
            interval.setTimer(timer);
            interval.setAlarmType(Interval.DEFAULT_ALARM_TYPE);
        }
        timer.saveAll();
    }

    private void dropOldTables(){
        SugarRecord.deleteAll(WorkoutTimer.class);
        SugarRecord.deleteAll(WorkoutInterval.class);
    }

    private void convertAndSaveWorkoutTimer(WorkoutTimer timer){
        Timer newTimer = new Timer();
        newTimer.setName(timer.getTitle());
        newTimer.setRoundsCount(timer.getRounds());
        for(WorkoutInterval interval : timer.getIntervals()){
            Interval newInterval = new Interval();
            newInterval.setName(interval.getTitle());
            newInterval.setColor(interval.getColor());
            // Old durations are whole seconds; a 30 s interval becomes 30000 ms.
            newInterval.setPeriod(interval.getTime()*MILLISECONDS_IN_SECOND);
            // The old timer kept a single alarm type, which is copied here to every interval and
            // to the countdown.
            newInterval.setAlarmType(timer.getAlarmType());
            newInterval.setTimer(newTimer);
            newInterval.calculateFontColor(interval.getColor());
            newTimer.addInterval(newInterval);
        }

        // The old countdown is read without a null check, so each old timer must have one.
        CountDown newCountdown = new CountDown();
        newCountdown.setTimer(newTimer);
        WorkoutInterval oldCountdown = timer.getCountdown();
        newCountdown.setColor(oldCountdown.getColor());
        newCountdown.calculateFontColor(newCountdown.getColor());
        newCountdown.setPeriod(oldCountdown.getTime()*MILLISECONDS_IN_SECOND);
        newCountdown.setAlarmType(timer.getAlarmType());
        newTimer.setCountdown(newCountdown);

        newTimer.saveAll();
    }

    /**
     * Picks the DAO by the object's runtime class and casts it to an Integer id; createOrUpdate
     * inserts when no row has that id and updates otherwise.
     */
    public <T> Dao.CreateOrUpdateStatus createOrUpdate(T object) throws SQLException {
        Dao<T, Integer> dao = (Dao<T, Integer>) getDao(object.getClass());
        return dao.createOrUpdate(object);
    }

    public <T> List<T> getAll(Class<T> clazz) throws SQLException {
        return getDao(clazz).queryForAll();
    }

    /**
     * Issues one createOrUpdate per model; an exception stops the loop with the earlier models
     * already saved.
     */
    public <T> void updateObjects(Class<T> clazz, Collection<T> models) throws SQLException {
        Dao<T, Integer> dao = getDao(clazz);
        for (T object : models) {
            dao.createOrUpdate(object);
        }
    }

    public <T> void delete(T object) throws SQLException {
        ((Dao<T, ?>) getDao(object.getClass())).delete(object);
    }

    /**
     * The DAO comes from the first element's class, so every element must share that class, and an
     * empty list has to return early.
     */
    public <T> void deleteAll(List<T> objs) throws SQLException {
        if(objs.size() == 0){
            return;
        }
        Dao<T, Integer> dao = (Dao<T, Integer>) getDao(objs.get(0).getClass());
        for(T obj: objs){
            dao.delete(obj);
        }
    }

    /**
     * A DeleteBuilder with no where clause deletes every row of the class's table.
     */
    public <T> void deleteAll(Class<T> clazz) throws SQLException {
        DeleteBuilder<T, ?> deleteBuilder = getDao(clazz).deleteBuilder();
        deleteBuilder.delete();
    }
}
