/*
 * Checks which raw sound AlarmManager sends to its alarm and countdown players. Each test first
 * has TestSupport record sounds, then compares the resource last recorded on the player named
 * alarmMp or countdownMp with the expected one.
 */
package com.belveno.gymboss.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belveno.gymboss.R;
import com.belveno.gymboss.RoboTest;
import com.belveno.gymboss.TestSupport;
import com.belveno.gymboss.shared.utils.AlarmManager;

import org.junit.Before;
import org.junit.Test;

public class AlarmManagerTest extends RoboTest {

    @Before
    public void sounds() {
        TestSupport.recordSounds();
    }

    @Test
    public void typeZeroIsSilentAndTypesCountFromOne() throws Exception {
        AlarmManager.playAlarm(0);
        AlarmManager.playEndProgramAlarm(0);
        // Type 0 plays nothing: no sound has been recorded on alarmMp yet, so the lookup gives
        // null.
        assertNull(TestSupport.played("alarmMp"));

        AlarmManager.playAlarm(1);
        assertEquals(TestSupport.sound(R.raw.alarm_beep), TestSupport.played("alarmMp"));
        AlarmManager.playAlarm(4);
        assertEquals(TestSupport.sound(R.raw.alarm_whistle), TestSupport.played("alarmMp"));
        AlarmManager.playEndProgramAlarm(1);
        assertEquals(TestSupport.sound(R.raw.end_horn), TestSupport.played("alarmMp"));
    }

    @Test
    public void warningsTakeARowOfThreeTypesPerSecond() throws Exception {
        // Seconds 2 with type 3 maps to warning_3_2, so the resource name lists the two arguments
        // in reverse order.
        AlarmManager.playCountdownWarning(2, 3);
        assertEquals(TestSupport.sound(R.raw.warning_3_2), TestSupport.played("countdownMp"));
        AlarmManager.playCountdownWarning(1, 1);
        assertEquals(TestSupport.sound(R.raw.warning_1_1), TestSupport.played("countdownMp"));

        AlarmManager.playCountdownWarning(4, 1);
        AlarmManager.playCountdownWarning(3, 0);
        // Neither call above plays anything, so the last recorded warning is still warning_1_1.
        assertEquals(TestSupport.sound(R.raw.warning_1_1), TestSupport.played("countdownMp"));
    }
}
