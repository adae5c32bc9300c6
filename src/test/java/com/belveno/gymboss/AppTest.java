/*
 * Robolectric tests that the application starts and that the main screens can be built. The first
 * test checks App's singletons after the app's onCreate. The second test takes each screen through
 * setup, running the first stored timer in RunTimerActivity_.
 */
package com.belveno.gymboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.robolectric.RuntimeEnvironment;

import com.belveno.gymboss.activities.EditIntervalActivity_;
import com.belveno.gymboss.activities.EditTimerActivity_;
import com.belveno.gymboss.activities.RunTimerActivity_;
import com.belveno.gymboss.activities.SettingsActivity_;
import com.belveno.gymboss.activities.StopWatchActivity_;
import com.belveno.gymboss.app.App;
import com.belveno.gymboss.shared.utils.Model;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppTest extends RoboTest {

    @Test
    public void startRunsAppOnCreate() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertEquals(app, App.getInstance());
        assertNotNull(app.getTracker());
        assertNotNull(App.getWearSyncManager());
        // Expects exactly one usage, which holds only if this test's app starts from fresh prefs.
        assertEquals(1, App.getPrefs().getNumberOfUsages());
    }

    @Test
    public void screensOpen() {
        Robolectric.buildActivity(EditTimerActivity_.class).setup();
        Robolectric.buildActivity(EditIntervalActivity_.class).setup();
        // Needs Model to hold at least one timer already; get(0) throws on an empty list.
        Robolectric.buildActivity(RunTimerActivity_.class, RunTimerActivity_.intent(RuntimeEnvironment.getApplication()).timer(new Model().getAllTimers().get(0)).get()).setup();
        Robolectric.buildActivity(StopWatchActivity_.class).setup();
        Robolectric.buildActivity(SettingsActivity_.class).setup();
    }
}
