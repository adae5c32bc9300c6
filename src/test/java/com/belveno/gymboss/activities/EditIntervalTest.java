/*
 * Drives the interval editor screen under Robolectric and checks what it hands back. Each test
 * builds an intent through open, which starts the activity via TestSupport.start. It then edits
 * the time pickers, name field, colour group or sound spinner, and reads the result code and the
 * serialized "interval" extra through the activity's shadow. The tests cover period arithmetic,
 * when the save button enables, countdown handling, custom colours, a purchase flag changing while
 * the screen is open, and alarm playback.
 */
package com.belveno.gymboss.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.belveno.gymboss.R;
import com.belveno.gymboss.RoboTest;
import com.belveno.gymboss.TestSupport;
import com.belveno.gymboss.app.App;
import com.belveno.gymboss.shared.model.database.current.Interval;
import com.belveno.gymboss.views.ColorsRadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class EditIntervalTest extends RoboTest {

    private static final int GREEN = Color.parseColor("#019545");
    private static final int ORANGE = Color.parseColor("#f84702");

    /**
     * With a null interval the intent carries no extras at all, so isCountDown is ignored and the
     * editor starts blank; otherwise the generated intent builder sets both extras.
     */
    private static EditIntervalActivity_ open(Interval interval, boolean isCountDown) {
        Intent intent = interval == null ? new Intent(RuntimeEnvironment.getApplication(), EditIntervalActivity_.class)
                : EditIntervalActivity_.intent(RuntimeEnvironment.getApplication()).interval(interval).isCountDown(isCountDown).get();
        return TestSupport.start(EditIntervalActivity_.class, intent);
    }

    /**
     * Sets the three pickers one by one; the editor is expected to combine them into one period in
     * milliseconds.
     */
    private static void setTime(Activity activity, int hours, int minutes, int seconds) {
        ((NumberPicker) activity.findViewById(R.id.hoursPicker)).setValue(hours);
        ((NumberPicker) activity.findViewById(R.id.minutesPicker)).setValue(minutes);
        ((NumberPicker) activity.findViewById(R.id.secondsPicker)).setValue(seconds);
    }

    @Test
    public void anEditedIntervalGoesBackWithItsPeriodAndColours() {
        // 60000 ms should show as 1 on the minutes picker, and an unchanged interval keeps save
        // disabled.
        EditIntervalActivity_ activity = open(TestSupport.interval("Run", 60000, GREEN, 1), false);
        assertFalse(activity.findViewById(R.id.saveBtn).isEnabled());
        assertEquals(1, ((NumberPicker) activity.findViewById(R.id.minutesPicker)).getValue());

        setTime(activity, 1, 1, 30);
        ((EditText) activity.findViewById(R.id.nameEditText)).setText("Sprint");
        ((ColorsRadioGroup) activity.findViewById(R.id.colorsGroup)).getChildAt(1).performClick();
        assertTrue(activity.findViewById(R.id.saveBtn).isEnabled());
        activity.findViewById(R.id.saveBtn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Interval result = (Interval) shadowOf(activity).getResultIntent().getSerializableExtra("interval");
        assertEquals("Sprint", result.getName());
        // 1 h + 1 min + 30 s = 3600000 + 60000 + 30000 = 3690000 ms.
        assertEquals(3690000, result.getPeriod());
        assertEquals(ORANGE, result.getColor());
        // Picking ORANGE is expected to set the font colour to white as well.
        assertEquals(Color.WHITE, result.getFontColor());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aZeroPeriodKeepsSaveDisabledExceptForTheCountdown() {
        EditIntervalActivity_ activity = open(null, false);
        ((EditText) activity.findViewById(R.id.nameEditText)).setText("Rest");
        // A name alone is not enough: with all pickers at zero the period is 0 and save stays off.
        assertFalse(activity.findViewById(R.id.saveBtn).isEnabled());
        setTime(activity, 0, 0, 5);
        ((EditText) activity.findViewById(R.id.nameEditText)).setText("Rest!");
        // After a 5 s period and another name edit, save is expected to enable.
        assertTrue(activity.findViewById(R.id.saveBtn).isEnabled());

        EditIntervalActivity_ countdown = open(TestSupport.interval("Countdown", 0, GREEN, 1), true);
        // For the countdown the name field is locked and a zero period is accepted, so a colour
        // change alone enables save.
        assertFalse(countdown.findViewById(R.id.nameEditText).isEnabled());
        ((ColorsRadioGroup) countdown.findViewById(R.id.colorsGroup)).getChildAt(2).performClick();
        assertTrue(countdown.findViewById(R.id.saveBtn).isEnabled());
    }

    @Test
    public void aPackBoughtWhileTheEditorIsOpenLeavesItWorking() {
        ActivityController<EditIntervalActivity_> controller = Robolectric.buildActivity(EditIntervalActivity_.class,
                EditIntervalActivity_.intent(RuntimeEnvironment.getApplication()).interval(TestSupport.interval("Run", 60000, GREEN, 1)).get()).setup();
        // The pack flag flips only after setup, so the screen that is already open has to cope
        // with preferences changing under it.
        App.getPrefs().setSoundsColorsPackPurchased(true);

        ((EditText) controller.get().findViewById(R.id.nameEditText)).setText("Sprint");
        assertTrue(controller.get().findViewById(R.id.saveBtn).isEnabled());
        // The test passes as long as saving state after the flag change throws nothing.
        controller.saveInstanceState(new Bundle());
    }

    @Test
    public void aCustomColourIsKeptAndChecked() {
        EditIntervalActivity_ activity = open(TestSupport.interval("Run", 60000, Color.MAGENTA, 1), false);
        ColorsRadioGroup colors = activity.findViewById(R.id.colorsGroup);
        // The interval's own colour, MAGENTA, must come back as the checked entry of the group.
        assertEquals(Color.MAGENTA, (int) colors.getCheckedView().getColor());
        colors.getChildAt(0).performClick();
        // Child 0 is expected to be GREEN, replacing the custom colour as the checked entry.
        assertEquals(GREEN, (int) colors.getCheckedView().getColor());
    }

    @Test
    public void choosingAnAlarmPlaysIt() throws Exception {
        // Recording must begin before the editor opens so that its player is captured.
        TestSupport.recordSounds();
        EditIntervalActivity_ activity = open(TestSupport.interval("Run", 60000, GREEN, 1), false);
        ((Spinner) activity.findViewById(R.id.soundSpinner)).setSelection(2);
        // The spinner's selection callback is delivered through the main looper; without idling
        // it, nothing would have played yet.
        ShadowLooper.idleMainLooper();

        assertEquals(TestSupport.sound(R.raw.alarm_bell), TestSupport.played("alarmMp"));
        activity.findViewById(R.id.saveBtn).performClick();
        // The saved alarm type equals the chosen spinner position, 2.
        assertEquals(2, ((Interval) shadowOf(activity).getResultIntent().getSerializableExtra("interval")).getAlarmType());
    }
}
