/*
 * Checks that the settings screen writes what the user changes into Prefs. Each test opens a new
 * SettingsActivity_, acts on its rows, sliders or spinners, and reads the result from Prefs. For
 * the alarm volume it also reads the AlarmManager singleton. Sliders are moved with D-pad key
 * presses, one step per press, through the helpers press and slideToEnd.
 */
package com.belveno.gymboss.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.belveno.gymboss.R;
import com.belveno.gymboss.RoboTest;
import com.belveno.gymboss.TestSupport;
import com.belveno.gymboss.app.App;
import com.belveno.gymboss.shared.utils.AlarmManager;
import com.belveno.gymboss.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

public class SettingsTest extends RoboTest {

    private final Prefs prefs = App.getPrefs();

    private SettingsActivity_ open() {
        return Robolectric.buildActivity(SettingsActivity_.class).setup().get();
    }

    @Test
    public void eachRowTogglesItsSetting() throws Exception {
        SettingsActivity_ activity = open();
        // Each row pairs a layout id with the Prefs getter it should flip.
        Object[][] rows = {
                {R.id.preventSleepLayout, (Callable<Boolean>) prefs::isPreventSleep},
                {R.id.socialSharingLayout, (Callable<Boolean>) prefs::isSocialSharingEnabled},
                {R.id.vibrateLayout, (Callable<Boolean>) prefs::isVibrationEnabled},
                {R.id.visualCueLayout, (Callable<Boolean>) prefs::isVisualCueEnabled},
                {R.id.movingBackgroundLayout, (Callable<Boolean>) prefs::isMovingBackgroundEnabled},
                {R.id.showMusicControlsLayout, (Callable<Boolean>) prefs::isShowMusicControls},
                {R.id.hundredthsLayout, (Callable<Boolean>) prefs::isShowHundredthsInStopwatch}};
        for (Object[] row : rows) {
            @SuppressWarnings("unchecked")
            Callable<Boolean> value = (Callable<Boolean>) row[1];
            boolean before = value.call();
            activity.findViewById((Integer) row[0]).performClick();
            // Only a change is asserted, so each row passes whatever its starting value was.
            assertNotEquals(before, value.call());
        }
    }

    @Test
    public void slidersStoreTheirPositionAndALogVolumeFromZeroToOne() {
        SettingsActivity_ activity = open();
        SeekBar alarm = activity.findViewById(R.id.alarmVolumeSeekBar);
        // The alarm slider starts at position 50 out of 100.
        assertEquals(50, alarm.getProgress());
        press(alarm, KeyEvent.KEYCODE_DPAD_RIGHT);

        assertEquals(0.51f, prefs.getAlarmVolumePercentUi(), 0.001f);
        // The stored volume is 1 - ln(101 - p) / ln(101) for slider position p. At p = 51 this is
        // 1 - ln 50 / ln 101 ≈ 0.152. At p = 100 it is 1, because ln 1 = 0, and at p = 0 it is 0.
        assertEquals(1 - Math.log(50) / Math.log(101), prefs.getAlarmVolumePercent(), 0.001);
        // The alarm player picks up the new volume at once, read from its private field.
        assertEquals(prefs.getAlarmVolumePercent(), alarmVolume(), 0.001f);
        slideToEnd(alarm, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1f, prefs.getAlarmVolumePercent(), 0f);
        assertEquals(1f, alarmVolume(), 0f);
        slideToEnd(alarm, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0f, prefs.getAlarmVolumePercent(), 0f);
        assertEquals(0f, alarmVolume(), 0f);

        SeekBar music = activity.findViewById(R.id.musicVolumeSeekBar);
        press(music, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0.49f, prefs.getMusicVolumePercentUi(), 0.001f);
        // One step left from 50 gives p = 49, so ln(101 - 49) = ln 52 is used.
        assertEquals(1 - Math.log(52) / Math.log(101), prefs.getMusicVolumePercent(), 0.001);
        slideToEnd(music, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1f, prefs.getMusicVolumePercent(), 0f);
        slideToEnd(music, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0f, prefs.getMusicVolumePercent(), 0f);
    }

    private static void press(SeekBar bar, int key) {
        bar.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
    }

    private static void slideToEnd(SeekBar bar, int key) {
        // Right means the bar's maximum and left means 0. Keys are pressed one step at a time
        // until that end is reached.
        int end = key == KeyEvent.KEYCODE_DPAD_RIGHT ? bar.getMax() : 0;
        while (bar.getProgress() != end) {
            press(bar, key);
        }
    }

    private static float alarmVolume() {
        try {
            java.lang.reflect.Field volume = AlarmManager.class.getDeclaredField("volume");
            volume.setAccessible(true);
            // Reads the private volume field of the AlarmManager instance. A reflection failure is
            // raised as an AssertionError, so the test fails instead of erroring out.
            return (float) volume.get(AlarmManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void spinnersStoreTheWarningsAndThePlaylist() {
        // Permission and the served playlist are set up before the screen opens, since the
        // playlist spinner is filled when it is built.
        prefs.setPermissionsGranted(true);
        TestSupport.servePlaylist("One", "Two", "Three");
        SettingsActivity_ activity = open();

        ((Spinner) activity.findViewById(R.id.countdownSoundSpinner)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.intervalSoundSpinner)).setSelection(3);
        Spinner playlists = activity.findViewById(R.id.playlistsSpinner);
        assertEquals("None", playlists.getAdapter().getItem(0));
        // The entry shows the name of the served playlist and, in brackets, the three songs served
        // for it.
        assertEquals("Run ( 3 )", playlists.getAdapter().getItem(1));
        playlists.setSelection(1);
        ShadowLooper.idleMainLooper();

        assertEquals(2, prefs.getCountdownWarningType());
        assertEquals(3, prefs.getIntervalWarningType());
        assertEquals(7, prefs.getUserPlaylist());
        // A newly opened settings screen preselects the stored playlist again.
        assertEquals(1, open().<Spinner>findViewById(R.id.playlistsSpinner).getSelectedItemPosition());
    }

    @Test
    public void instructionsAndFeedbackLeaveTheApp() {
        SettingsActivity_ activity = open();
        activity.findViewById(R.id.instructionsLayout).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The instructions row opens a plain view intent on the instructions link.
        assertEquals("https://example.com/instructions", link.getDataString());

        activity.findViewById(R.id.feedBackLayout).performClick();
        // Feedback is sent through a chooser, so the mail intent is read from its EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com?subject=Interval Timer feedback", mail.getDataString());
    }
}
