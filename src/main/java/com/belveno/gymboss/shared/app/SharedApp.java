/*
 * Application class that stores itself in a static instance so model classes can read strings and
 * resources through getInstance, starts the AlarmManager singleton and SugarContext in onCreate,
 * and creates one SharedDbHelper lazily.
 */
package com.belveno.gymboss.shared.app;

import android.app.Application;

import com.orm.SugarContext;
import com.belveno.gymboss.shared.utils.AlarmManager;
import com.belveno.gymboss.shared.utils.SharedDbHelper;

public class SharedApp extends Application {
    public static final String LOG_TAG = "Gymboss ";

    protected static SharedApp instance;

    protected SharedDbHelper dbHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AlarmManager.getInstance();
        SugarContext.init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        SugarContext.terminate();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static SharedApp getInstance() {
        return instance;
    }

    /**
     * The helper is built on first call and the same object is returned afterwards.
     */
    public SharedDbHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = new SharedDbHelper(this);
        }
        return dbHelper;
    }
}
