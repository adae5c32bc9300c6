/*
 * Checks the stopwatch screen against the StopWatchManager singleton: start, pause, resume, reset,
 * lock, closing and settings changes. Each test gets a new activity from the field initialisers.
 * Times are read both from the manager's progress and from the two portrait text views that
 * shown() joins together.
 */
package com.belveno.gymboss.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belveno.gymboss.R;
import com.belveno.gymboss.RoboTest;
import com.belveno.gymboss.TestSupport;
import com.belveno.gymboss.app.App;
import com.belveno.gymboss.shared.utils.timing.StopWatchManager;
import com.belveno.gymboss.views.LockButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class StopWatchTest extends RoboTest {

    /**
     * Field initialisers run again for each test instance, so every test starts with its own
     * activity. The manager is fetched after that activity is set up.
     */
    private final StopWatchActivity_ activity = Robolectric.buildActivity(StopWatchActivity_.class).setup().get();
    private final StopWatchManager manager = StopWatchManager.getInstance();

    private String shown() {
        // Moves the main looper 20 ms ahead so the latest display update has been drawn before the
        // texts are read.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        return ((TextView) activity.findViewById(R.id.secondsPortrait)).getText().toString()
                + ((TextView) activity.findViewById(R.id.millisecondsPortrait)).getText();
    }

    @Test
    public void startsPausesResumesAndResets() throws Exception {
        View toggle = activity.findViewById(R.id.timerResumePauseBtn);
        View reset = activity.findViewById(R.id.timerResetBtn);
        toggle.performClick();
        // Reset is disabled while the stopwatch runs and enabled only while it is paused.
        assertFalse(reset.isEnabled());
        // Waits until progress passes 100 and the display has moved off zero.
        TestSupport.waitFor(() -> manager.getProgress() > 100 && !shown().equals("00:00.00"));

        toggle.performClick();
        assertTrue(reset.isEnabled());
        long paused = manager.getProgress();
        Thread.sleep(50);
        // Progress must not grow during 50 ms of real time while paused.
        assertEquals(paused, manager.getProgress());

        toggle.performClick();
        assertFalse(reset.isEnabled());
        TestSupport.waitFor(() -> manager.getProgress() > paused);

        toggle.performClick();
        // The stopwatch is paused first, so reset is enabled when it is pressed.
        reset.performClick();
        assertEquals("00:00.00", shown());
        assertTrue(manager.isReset());
    }

    @Test
    public void hundredthsCanBeLeftOut() {
        App.getPrefs().setShowHundredthsInStopwatch(false);
        // Only an activity built after the preference change hides the hundredths. The one from
        // the field still shows them.
        StopWatchActivity_ without = Robolectric.buildActivity(StopWatchActivity_.class).setup().get();
        assertEquals(View.GONE, without.findViewById(R.id.millisecondsPortrait).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.millisecondsPortrait).getVisibility());
    }

    @Test
    public void lockHidesTheControls() {
        LockButton lock = activity.findViewById(R.id.lockButton);
        long now = SystemClock.uptimeMillis();
        lock.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // No ACTION_UP is sent: 1100 ms after the press the screen is already locked.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.timerControls).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.settingsBtn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lockedLabel).getVisibility());
    }

    @Test
    public void settingsPauseItAndApplyOnReturn() throws Exception {
        activity.findViewById(R.id.timerResumePauseBtn).performClick();
        TestSupport.waitFor(manager::isActive);
        activity.findViewById(R.id.settingsBtn).performClick();
        // Opening settings pauses a running stopwatch.
        assertFalse(manager.isActive());

        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity_.class.getName(), settings.intent.getComponent().getClassName());
        App.getPrefs().setShowHundredthsInStopwatch(false);
        App.getPrefs().setShowMusicControls(false);
        // The preferences change while settings is open. RESULT_OK makes the stopwatch screen
        // apply both of them.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, new Intent());

        assertEquals(View.GONE, activity.findViewById(R.id.millisecondsPortrait).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.musicDrawer).getVisibility());
    }

    @Test
    public void closingEndsTheStopwatch() {
        activity.findViewById(R.id.timerResumePauseBtn).performClick();
        activity.findViewById(R.id.closeBtn).performClick();
        assertTrue(activity.isFinishing());
        // After closing, getInstance returns a different manager object.
        assertNotSame(manager, StopWatchManager.getInstance());
    }
}
