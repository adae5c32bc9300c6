/*
 * Exercises the timer editor end to end: naming, rounds, the interval list, saving, leaving and
 * starting a run. Tests open a timer through the generated intent builder or a blank intent, drive
 * the rounds dialog and the interval list, and hand results straight to receiveResult in place of
 * the interval editor. Saves are checked against the database by reading every timer back through
 * a fresh Model and matching by name, so the tests rely on timers already stored there, such as
 * "Tabata". Helpers at the end flatten interval lists into names or periods for list comparison.
 */
package com.belveno.gymboss.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.belveno.gymboss.R;
import com.belveno.gymboss.RoboTest;
import com.belveno.gymboss.TestSupport;
import com.belveno.gymboss.shared.model.database.current.Interval;
import com.belveno.gymboss.shared.model.database.current.Timer;
import com.belveno.gymboss.shared.utils.Model;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditTimerTest extends RoboTest {

    /**
     * The timer to edit travels as the intent's "timer" extra.
     */
    private EditTimerActivity_ open(Timer timer) {
        return TestSupport.start(EditTimerActivity_.class, EditTimerActivity_.intent(RuntimeEnvironment.getApplication()).timer(timer).get());
    }

    /**
     * Rounds are set through a dialog: the button opens it, the first NumberPicker in its decor
     * view gets the value, and the positive button confirms it, which is when the editor is
     * expected to react.
     */
    private static void setRounds(Activity activity, int rounds) {
        activity.findViewById(R.id.roundsBtn).performClick();
        TestSupport.find(TestSupport.dialog().getWindow().getDecorView(), NumberPicker.class).setValue(rounds);
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Adds an interval the way EditIntervalActivity_ hands it back. */
    private static void addInterval(Activity activity, Interval interval) {
        // Clicking create queues a for-result request instead of opening a screen; the check below
        // makes sure it targets the interval editor before the result is injected.
        activity.findViewById(R.id.createIntervalBtn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditIntervalActivity_.class.getName(), request.intent.getComponent().getClassName());
        // The request's own intent is passed back so the activity can match the result to the
        // request it made.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("interval", interval));
    }

    /**
     * Linear scan returning the first timer with that exact name; when several share a name only
     * the earliest listed is seen, and a missing name fails the test with an AssertionError.
     */
    private static Timer saved(String name) {
        for (Timer timer : new Model().getAllTimers()) {
            if (timer.getName().equals(name)) {
                return timer;
            }
        }
        throw new AssertionError(name + " not saved");
    }

    @Test
    public void aNewTimerIsSavedWithItsRoundsAndIntervals() {
        // A blank intent gives a new, unsaved timer.
        EditTimerActivity_ activity = TestSupport.start(EditTimerActivity_.class, new Intent());
        ((EditText) activity.findViewById(R.id.nameEditText)).setText("Legs");
        setRounds(activity, 3);
        addInterval(activity, TestSupport.interval("Squat", 30000, Color.RED, 1));
        addInterval(activity, TestSupport.interval("Rest", 10000, Color.BLUE, 2));
        assertEquals("2", ((TextView) activity.findViewById(R.id.intervalsCount)).getText().toString());
        // (30 s + 10 s) × 3 rounds = 120 s, shown as 00:02:00.
        assertEquals("00:02:00", ((TextView) activity.findViewById(R.id.time)).getText().toString());

        activity.findViewById(R.id.saveBtn).performClick();

        Timer timer = saved("Legs");
        assertEquals(3, timer.getRoundsCount());
        assertEquals(Arrays.asList("Squat", "Rest"), names(timer.getIntervals()));
        // The second interval keeps the alarm type 2 it was built with.
        assertEquals(2, timer.getIntervals().get(1).getAlarmType());
        // A positive id shows the countdown was stored along with the timer.
        assertTrue(timer.getCountdown().getId() > 0);
        // After a successful save nothing is pending, so save is disabled again and a snackbar
        // confirms it.
        assertFalse(activity.findViewById(R.id.saveBtn).isEnabled());
        assertEquals(activity.getString(R.string.activity_edit_timer_timer_saved_toast), TestSupport.snackbar(activity));
    }

    @Test
    public void renamingASavedTimerSavesACopy() {
        // Index 0 is the timer named "Tabata", as the checks below rely on.
        EditTimerActivity_ activity = open(new Model().getAllTimers().get(0));
        ((EditText) activity.findViewById(R.id.nameEditText)).setText("Tabata 2");
        activity.findViewById(R.id.saveBtn).performClick();

        // A rename is stored as a new timer, so the total reaches seven while the original keeps
        // its two intervals.
        assertEquals(7, new Model().getAllTimers().size());
        assertEquals(2, saved("Tabata").getIntervals().size());
        assertEquals(2, saved("Tabata 2").getIntervals().size());
        // Different ids show the copy got its own interval rows rather than sharing the
        // original's.
        assertNotEquals(saved("Tabata").getIntervals().get(0).getId(), saved("Tabata 2").getIntervals().get(0).getId());
    }

    @Test
    public void backWithChangesAsksToSaveAndAnEmptyNameIsRefused() {
        EditTimerActivity_ activity = TestSupport.start(EditTimerActivity_.class, new Intent());
        // A fresh timer counts as changed, so back asks whether to save instead of closing.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.alert_message_timer_changed), ((TextView) TestSupport.dialog().findViewById(android.R.id.message)).getText().toString());
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        // Confirming opens a second dialog asking for a name; its TextInputLayout is found among
        // the dialog's views.
        TextInputLayout name = TestSupport.find(TestSupport.dialog().getWindow().getDecorView(), TextInputLayout.class);
        // Confirming with the name empty sets an error and keeps the screen open.
        assertEquals(activity.getString(R.string.error_field_cant_be_empty), name.getError().toString());
        assertFalse(activity.isFinishing());

        name.getEditText().setText("Arms");
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // The saved timer has 10 rounds, the count a fresh editor starts with here.
        assertEquals(10, saved("Arms").getRoundsCount());
    }

    @Test
    public void backWithoutChangesCloses() {
        EditTimerActivity_ activity = open(new Model().getAllTimers().get(0));
        // An unchanged existing timer closes at once without a dialog.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startWithoutIntervalsShowsAMessage() {
        EditTimerActivity_ activity = TestSupport.start(EditTimerActivity_.class, new Intent());
        activity.findViewById(R.id.startBtn).performClick();
        assertEquals(activity.getString(R.string.activity_edit_timer_no_intervals_toast), TestSupport.snackbar(activity));
        // With no intervals the run screen is never started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        addInterval(activity, TestSupport.interval("Squat", 30000, Color.RED, 1));
        activity.findViewById(R.id.startBtn).performClick();
        Intent run = shadowOf(activity).getNextStartedActivity();
        assertEquals(RunTimerActivity_.class.getName(), run.getComponent().getClassName());
        // The run screen receives the timer, with its one interval, as the "timer" extra.
        assertEquals(1, ((Timer) run.getSerializableExtra("timer")).getIntervalsCount());
    }

    @Test
    public void endSoundIsDisabledAtZeroAndOneRounds() {
        EditTimerActivity_ activity = open(new Model().getAllTimers().get(0));
        Spinner sound = activity.findViewById(R.id.soundSpinner);
        assertTrue(sound.isEnabled());
        // At one round the end-sound spinner is disabled and its selection forced back to position
        // 0.
        setRounds(activity, 1);
        assertFalse(sound.isEnabled());
        assertEquals(0, sound.getSelectedItemPosition());
        setRounds(activity, 0);
        assertFalse(sound.isEnabled());
        setRounds(activity, 4);
        assertTrue(sound.isEnabled());
        // Going back to several rounds re-enables it, and the selection lands on position 1, not
        // the 0 it was reset to.
        assertEquals(1, sound.getSelectedItemPosition());
    }

    @Test
    public void intervalsAreEditedDuplicatedDeletedAndReordered() {
        EditTimerActivity_ activity = open(new Model().getAllTimers().get(0));
        // The adapter counts the countdown header as an item, which is why the checks below
        // subtract one and the periods helper starts at 1.
        ListView list = activity.findViewById(R.id.listView);

        // Row 1 is the first interval, under the countdown header.
        shadowOf(list).performItemClick(1);
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        Interval first = (Interval) edit.intent.getSerializableExtra("interval");
        first.setName("Work");
        // Returning the edited copy as the result is how an editor's save reaches this screen.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("interval", first));

        // The countdown header is tapped through its own row view rather than an item click, and
        // opens the editor with isCountDown set.
        list.getAdapter().getView(0, null, list).performClick();
        ShadowActivity.IntentForResult countdown = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(countdown.intent.getBooleanExtra("isCountDown", false));
        Interval longer = (Interval) countdown.intent.getSerializableExtra("interval");
        longer.setPeriod(5000);
        shadowOf(activity).receiveResult(countdown.intent, Activity.RESULT_OK, new Intent().putExtra("interval", longer));

        // Items 1 and 2 are the two intervals; duplicating both brings the list to four.
        List<Object> both = new ArrayList<>(Arrays.asList(list.getAdapter().getItem(1), list.getAdapter().getItem(2)));
        activity.onListItemsAction(both, R.id.actionDuplicate);
        assertEquals(4, list.getAdapter().getCount() - 1);
        // Item 2 is deleted by itself, leaving three before the reorder.
        activity.onListItemsAction(new ArrayList<>(Arrays.asList(list.getAdapter().getItem(2))), R.id.actionDelete);
        // drop is called directly, outside any drag gesture, with positions 0 and 2.
        activity.drop(0, 2);
        // The list and the saved timer must agree: 20000, 10000, 20000 ms, with the renamed
        // interval at both ends.
        assertEquals(Arrays.asList(20000, 10000, 20000), periods(activity, list));
        activity.findViewById(R.id.saveBtn).performClick();

        Timer timer = saved("Tabata");
        assertEquals(Arrays.asList(20000, 10000, 20000), periodsOf(timer.getIntervals()));
        assertEquals(Arrays.asList("Work", "", "Work"), names(timer.getIntervals()));
        // The countdown keeps the 5000 ms set through its own editor.
        assertEquals(5000, timer.getCountdown().getPeriod());
    }

    @Test
    public void anIntervalOpenedAndCancelledStaysWithItsTimer() {
        // Loaded before editing so it serves as the baseline the saved timer is compared against.
        Timer tabata = saved("Tabata");
        EditTimerActivity_ activity = open(tabata);
        shadowOf((ListView) activity.findViewById(R.id.listView)).performItemClick(1);
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        // The real interval editor is launched with the request's intent, so the cancel path runs
        // the actual activity code.
        EditIntervalActivity_ editor = TestSupport.start(EditIntervalActivity_.class, edit.intent);
        ((NumberPicker) editor.findViewById(R.id.secondsPicker)).setValue(45);
        editor.findViewById(R.id.cancelBtn).performClick();
        // The editor's own result code and intent, whatever cancel produced, are fed back
        // unchanged.
        shadowOf(activity).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        setRounds(activity, 5);
        activity.findViewById(R.id.saveBtn).performClick();

        Timer timer = saved("Tabata");
        assertEquals(5, timer.getRoundsCount());
        // The 45 s change made before cancelling must not reach the saved intervals; only the
        // rounds change does.
        assertEquals(names(tabata.getIntervals()), names(timer.getIntervals()));
        assertEquals(periodsOf(tabata.getIntervals()), periodsOf(timer.getIntervals()));
    }

    /**
     * Starts at 1 to skip the countdown header row, reading each interval's period in list order.
     */
    private static List<Integer> periods(Activity activity, ListView list) {
        List<Integer> periods = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            periods.add(((Interval) list.getAdapter().getItem(i)).getPeriod());
        }
        return periods;
    }

    private static List<Integer> periodsOf(List<Interval> intervals) {
        List<Integer> periods = new ArrayList<>();
        for (Interval interval : intervals) {
            periods.add(interval.getPeriod());
        }
        return periods;
    }

    private static List<String> names(List<Interval> intervals) {
        List<String> names = new ArrayList<>();
        for (Interval interval : intervals) {
            names.add(interval.getName());
        }
        return names;
    }
}
