/*
 * Exercises the interval run screen under Robolectric, checking what it shows and what it stores.
 * Each test builds RunTimerActivity_ with a timer from workRest, then presses its buttons or sends
 * touch events. It checks the texts, colours and visibilities on screen against the state of the
 * shared IntervalsExecutor and the Prefs store. The helper text idles the main looper before it
 * reads a view, so updates the activity posted are visible. Tests that open a second run cancel
 * the executor before building it.
 */
package com.belveno.gymboss.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belveno.gymboss.R;
import com.belveno.gymboss.RoboTest;
import com.belveno.gymboss.TestSupport;
import com.belveno.gymboss.app.App;
import com.belveno.gymboss.shared.model.database.current.Timer;
import com.belveno.gymboss.shared.utils.timing.IntervalsExecutor;
import com.belveno.gymboss.shared.views.RoundsTextView;
import com.belveno.gymboss.utils.Prefs;
import com.belveno.gymboss.views.LockButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;


public class RunTimerTest extends RoboTest {

    /**
     * Read from App once per test instance. Tests write settings here before a run and read back
     * what the activity saved.
     */
    private final Prefs prefs = App.getPrefs();

    @Before
    public void sounds() {
        // Runs before every test, ahead of any activity being built, so the played(...) checks
        // later in the run have something to compare.
        TestSupport.recordSounds();
    }

    private static ActivityController<RunTimerActivity_> run(Timer timer) {
        // setup() takes the activity through create, start and resume, so the screen is laid out
        // with the first interval when the test receives it. The timer reaches it as an extra on
        // the intent from the generated builder.
        return Robolectric.buildActivity(RunTimerActivity_.class, RunTimerActivity_.intent(RuntimeEnvironment.getApplication()).timer(timer).get()).setup();
    }

    /**
     * Times are in milliseconds: a countdown of 3000 is shown as 00:03 and work of 20000 as 00:20.
     * The 2 passed to timer is the value the rounds view first shows in
     * stepsThroughTheCountdownIntervalsAndRounds.
     */
    private static Timer workRest(int countdown, int work, int rest) {
        Timer timer = TestSupport.timer("Circuit", 2, countdown, TestSupport.interval("Work", work, Color.RED, 1),
                TestSupport.interval("Rest", rest, Color.YELLOW, 2));
        // runsToDoneWithAlarmsWarningsEndSoundAndOneReviewPrompt relies on this end-sound choice
        // when it expects end_fanfare on the alarm player.
        timer.setEndSoundType(2);
        return timer;
    }

    private static String text(Activity activity, int id) {
        // Lets messages the activity posted to the main thread run, so the view holds its latest
        // text rather than the text from before the last click.
        ShadowLooper.idleMainLooper();
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The rounds view's text colour is compared as well: it follows the current interval's colour,
     * and uses a separate yellow during the countdown.
     */
    private static void assertShows(Activity activity, String name, String time, String next, String nextTime, String rounds, int color) {
        assertEquals(name, text(activity, R.id.currentIntervalName));
        assertEquals(time, text(activity, R.id.currentIntervalTime));
        assertEquals(next, text(activity, R.id.nextIntervalName));
        assertEquals(nextTime, text(activity, R.id.nextIntervalTime));
        assertEquals(rounds, text(activity, R.id.rounds));
        // No extra idling is needed here, because the text calls just above have already drained
        // the looper.
        assertEquals(color, ((TextView) activity.findViewById(R.id.rounds)).getCurrentTextColor());
    }

    private static IntervalsExecutor executor() {
        return IntervalsExecutor.getInstance();
    }

    @Test
    public void stepsThroughTheCountdownIntervalsAndRounds() {
        RunTimerActivity_ activity = run(workRest(3000, 20000, 10000)).get();
        // Before any click the countdown is current. Names are shown in upper case although the
        // intervals are named Work and Rest, and the rounds view still shows the full 2.
        assertShows(activity, "COUNTDOWN", "00:03", "WORK", "00:20", "2", Color.parseColor("#f8ea02"));

        View next = activity.findViewById(R.id.timerNextBtn);
        // Entering the first Work drops the rounds shown from 2 to 1.
        next.performClick();
        assertShows(activity, "WORK", "00:20", "REST", "00:10", "1", Color.RED);
        // The name text switches to white on the red Work and to black on the yellow Rest below.
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.currentIntervalName)).getCurrentTextColor());
        next.performClick();
        assertShows(activity, "REST", "00:10", "WORK", "00:20", "1", Color.YELLOW);
        assertEquals(Color.BLACK, ((TextView) activity.findViewById(R.id.currentIntervalName)).getCurrentTextColor());
        next.performClick();
        // The second Work brings the rounds to 0, so this is the last round.
        assertShows(activity, "WORK", "00:20", "REST", "00:10", "0", Color.RED);
        next.performClick();
        assertEquals("REST", text(activity, R.id.currentIntervalName));
        // On the final Rest there is nothing after it, so the next-interval time is hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.nextIntervalTime).getVisibility());
        next.performClick();
        // Next on the last interval leaves the run where it is.
        assertEquals("REST", text(activity, R.id.currentIntervalName));

        activity.findViewById(R.id.timerPrevBtn).performClick();
        assertShows(activity, "WORK", "00:20", "REST", "00:10", "0", Color.RED);
        // The run was never started, so stepping with Next and Previous leaves the executor
        // paused.
        assertEquals(IntervalsExecutor.State.PAUSED, executor().getState());
    }

    @Test
    public void runsToDoneWithAlarmsWarningsEndSoundAndOneReviewPrompt() throws Exception {
        // Warning type 2 and one earlier usage are set before the activity is built. The run is
        // then expected to play a type-2 warning and show the review prompt once.
        prefs.setIntervalWarningType(2);
        prefs.incrementNumberOfUsages();
        // Intervals of 300 ms let the whole two-round run finish within the wait.
        RunTimerActivity_ activity = run(workRest(300, 300, 300)).get();
        activity.findViewById(R.id.timerResumePauseBtn).performClick();

        TestSupport.waitFor(() -> "Rest".equals(executor().getCurrentInterval().getName()));
        // Moving from Work to Rest played alarm_beep on the player that played(...) records as
        // alarmMp.
        assertEquals(TestSupport.sound(R.raw.alarm_beep), TestSupport.played("alarmMp"));
        TestSupport.waitFor(() -> executor().getState() == IntervalsExecutor.State.FINISHED && "Done".equals(text(activity, R.id.currentIntervalTime)));

        assertEquals(TestSupport.sound(R.raw.end_fanfare), TestSupport.played("alarmMp"));
        String warning = TestSupport.played("countdownMp");
        // Any of the three type-2 warning sounds is accepted, so the test does not depend on which
        // one is chosen.
        assertTrue(warning, warning.equals(TestSupport.sound(R.raw.warning_2_1)) || warning.equals(TestSupport.sound(R.raw.warning_2_2))
                || warning.equals(TestSupport.sound(R.raw.warning_2_3)));
        assertEquals(activity.getString(R.string.alert_message_ask_review),
                ((TextView) TestSupport.dialog().findViewById(android.R.id.message)).getText().toString());
        // Finishing the run counted one workout.
        assertEquals(1, prefs.getNumberOfWorkouts());

        // A second workout does not ask again.
        TestSupport.dialog().dismiss();
        // Pressing the toggle after the run finished starts it again. The wait ends once the
        // workout count reaches 2.
        activity.findViewById(R.id.timerResumePauseBtn).performClick();
        TestSupport.waitFor(() -> executor().getState() == IntervalsExecutor.State.FINISHED && prefs.getNumberOfWorkouts() == 2);
        // The second finished workout leaves no dialog showing, so the review prompt appeared only
        // once.
        assertTrue(!TestSupport.dialog().isShowing());
    }

    @Test
    public void pauseKeepsTheElapsedTimeAndPreviousRestartsALongRunningInterval() throws Exception {
        // With no countdown the run starts on Work. Intervals of 60 s cannot end during the test.
        RunTimerActivity_ activity = run(workRest(0, 60000, 60000)).get();
        View toggle = activity.findViewById(R.id.timerResumePauseBtn);
        toggle.performClick();
        // Waits until more than half a second of Work has passed before the Previous check below.
        TestSupport.waitFor(() -> executor().getElapsedTime() >= 600);

        toggle.performClick();
        assertEquals(IntervalsExecutor.State.PAUSED, executor().getState());
        long paused = executor().getElapsedTime();
        // While paused, 100 ms of real time must not change the elapsed time.
        Thread.sleep(100);
        assertEquals(paused, executor().getElapsedTime());
        toggle.performClick();
        TestSupport.waitFor(() -> executor().getElapsedTime() > paused);
        assertTrue(executor().getElapsedTime() >= paused);

        activity.findViewById(R.id.timerPrevBtn).performClick();
        assertEquals("Work", executor().getCurrentInterval().getName());
        // With over 600 ms gone, Previous on Work resets the elapsed time to under 500 ms and
        // keeps Work current.
        assertTrue(executor().getElapsedTime() < 500);

        activity.findViewById(R.id.timerNextBtn).performClick();
        assertEquals("Rest", executor().getCurrentInterval().getName());
        // Straight after Next, Previous steps back from Rest to Work.
        activity.findViewById(R.id.timerPrevBtn).performClick();
        assertEquals("Work", executor().getCurrentInterval().getName());
    }

    @Test
    public void lockHidesTheControlsUntilUnlocked() {
        RunTimerActivity_ activity = run(workRest(0, 60000, 60000)).get();
        LockButton lock = activity.findViewById(R.id.lockButton);

        // The first hold locks: the controls and the locked label swap visibility, and the close
        // button and music drawer are removed from layout.
        hold(lock);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.timerControls).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.closeBtn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.musicDrawer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lockedLabel).getVisibility());

        // A second hold unlocks. The music drawer comes back and the label is hidden again.
        hold(lock);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timerControls).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.musicDrawer).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lockedLabel).getVisibility());
    }

    @Test
    public void aLockButtonMadeInCodeWaitsForTheHoldAndALostTouchEndsIt() {
        // Built from code with only a context, without the layout.
        LockButton lock = new LockButton(RuntimeEnvironment.getApplication());
        long now = SystemClock.uptimeMillis();
        lock.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(LockButton.State.ACTIVE, lock.getState());
        lock.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // ACTION_CANCEL came before the hold time passed, so even after 1100 ms the button is
        // still ACTIVE.
        assertEquals(LockButton.State.ACTIVE, lock.getState());
    }

    /**
     * Press, then move the main looper's clock 1100 ms ahead, then release. The tests treat this
     * as a hold long enough to toggle the lock.
     */
    private static void hold(LockButton lock) {
        long now = SystemClock.uptimeMillis();
        lock.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        lock.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void settingsPauseTheRunAndApplyOnReturn() {
        RunTimerActivity_ activity = run(workRest(0, 60000, 60000)).get();
        // Starts the run so the settings button has a running executor to pause.
        activity.findViewById(R.id.timerResumePauseBtn).performClick();
        activity.findViewById(R.id.settingsBtn).performClick();

        assertEquals(IntervalsExecutor.State.PAUSED, executor().getState());
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity_.class.getName(), settings.intent.getComponent().getClassName());
        // The preference changes while the settings screen is open. Delivering RESULT_OK next
        // makes the run screen apply it and hide the music drawer.
        prefs.setShowMusicControls(false);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, new Intent());
        assertEquals(View.GONE, activity.findViewById(R.id.musicDrawer).getVisibility());
    }

    @Test
    public void roundsPositionAndScaleAreKept() {
        ActivityController<RunTimerActivity_> controller = run(workRest(0, 60000, 60000));
        RoundsTextView rounds = controller.get().findViewById(R.id.rounds);
        rounds.setLeftMargin(40);
        rounds.setScale(1.2f);
        // The margin is read back after idling rather than taken as 40, because the view may
        // adjust it; the stored preference is compared with this value.
        ShadowLooper.idleMainLooper();
        int margin = rounds.getLeftMargin();
        // Tearing the activity down saves the margin and scale into Prefs.
        controller.pause().stop().destroy();
        assertEquals(margin, prefs.getRoundsPosition());
        assertEquals(1.2f, prefs.getRoundsScale(), 0.001f);

        // The first run is cancelled before a new activity is built over the same executor
        // instance.
        executor().cancel();
        RoundsTextView again = run(workRest(0, 60000, 60000)).get().findViewById(R.id.rounds);
        assertEquals(1.2f, again.getCurrentScale(), 0.001f);
        assertEquals(margin, again.getLeftMargin());
        // A maximum below the current 1.2 brings the current scale down to 1.1.
        again.setMaxScale(1.1f);
        assertEquals(1.1f, again.getCurrentScale(), 0.001f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theRoundsNumberFitsInsideItsPadding() {
        RoundsTextView rounds = run(workRest(0, 60000, 60000)).get().findViewById(R.id.rounds);
        ShadowLooper.idleMainLooper();
        Rect bounds = new Rect();
        rounds.getPaint().getTextBounds("2", 0, 1, bounds);
        // The height of the digit 2 must fit in 70% of the view height, rounded up. For example, a
        // 100 px view allows at most 70 px.
        assertTrue(bounds.height() + " in " + rounds.getHeight(), bounds.height() <= Math.ceil(rounds.getHeight() * 0.7));
    }

    @Test
    public void theBannerShowsOnlyWhileUnpaid() {
        View ad = run(workRest(0, 60000, 60000)).get().findViewById(R.id.adView);
        ShadowLooper.idleMainLooper();
        // Without the purchase flag, the ad view is visible.
        assertEquals(View.VISIBLE, ad.getVisibility());

        executor().cancel();
        // The purchase flag is set before the second activity is built, which lays out the banner
        // as gone.
        prefs.setRemoveAdsPurchased(true);
        ad = run(workRest(0, 60000, 60000)).get().findViewById(R.id.adView);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, ad.getVisibility());
    }
}
