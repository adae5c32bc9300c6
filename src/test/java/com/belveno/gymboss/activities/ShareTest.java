/*
 * Follows a finished workout into the share screen. With sharing enabled, finishing a run starts
 * ShareActivity_ by itself. The test captures that intent and then starts the share screen from it
 * to check the share, upgrade and close buttons.
 */
package com.belveno.gymboss.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.belveno.gymboss.R;
import com.belveno.gymboss.RoboTest;
import com.belveno.gymboss.TestSupport;
import com.belveno.gymboss.app.App;
import com.belveno.gymboss.shared.utils.timing.IntervalsExecutor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ShareTest extends RoboTest {

    @Test
    public void aFinishedWorkoutOffersToShareIt() throws Exception {
        App.getPrefs().setSocialSharingEnabled(true);
        // One round, no countdown and one 100 ms interval let the run end quickly.
        RunTimerActivity_ run = TestSupport.start(RunTimerActivity_.class, RunTimerActivity_.intent(RuntimeEnvironment.getApplication())
                .timer(TestSupport.timer("Sprint", 1, 0, TestSupport.interval("Go", 100, Color.RED, 1))).get());
        run.findViewById(R.id.timerResumePauseBtn).performClick();
        // Checks without taking the started intent, so it is still there to be read on the next
        // line.
        TestSupport.waitFor(() -> shadowOf(run).peekNextStartedActivity() != null);
        Intent shareIntent = shadowOf(run).getNextStartedActivity();
        assertEquals(ShareActivity_.class.getName(), shareIntent.getComponent().getClassName());
        run.findViewById(R.id.closeBtn).performClick();
        // Closing the finished run leaves no executor instance.
        assertEquals(null, IntervalsExecutor.getInstance());

        ShareActivity_ share = TestSupport.start(ShareActivity_.class, shareIntent);
        assertEquals(View.VISIBLE, share.findViewById(R.id.goPremium).getVisibility());
        share.findViewById(R.id.shareFacebook).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share button wraps an ACTION_SEND that carries the share text inside a chooser.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(share.getString(R.string.share_text), sent.getStringExtra(Intent.EXTRA_TEXT));

        share.findViewById(R.id.goPremium).performClick();
        assertEquals(PurchasesActivity_.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        share.findViewById(R.id.close).performClick();
        // Close ends the share screen.
        assertTrue(share.isFinishing());
    }
}
