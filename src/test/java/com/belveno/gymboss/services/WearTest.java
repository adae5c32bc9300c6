/*
 * Exercises the link between phone and watch in two parts. WearMusicService turns watch messages
 * into PlaylistManager actions, and WearSyncManager sends the settings and then the timers, step
 * by step. What the phone sent is read back from log lines under the Wearable tag. Data items
 * carry a Base64 payload that asset() turns back into objects.
 */
package com.belveno.gymboss.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.belveno.gymboss.R;
import com.belveno.gymboss.RoboTest;
import com.belveno.gymboss.TestSupport;
import com.belveno.gymboss.activities.TimersActivity_;
import com.belveno.gymboss.app.App;
import com.belveno.gymboss.shared.model.SharedPrefs;
import com.belveno.gymboss.shared.model.database.current.Timer;
import com.belveno.gymboss.shared.utils.Model;
import com.belveno.gymboss.utils.PlaylistManager;
import com.belveno.gymboss.utils.WearSyncManager;
import com.google.android.gms.wearable.MessageEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WearTest extends RoboTest {

    @Before
    public void freshLink() throws Exception {
        Field last = WearMusicService.class.getDeclaredField("lastCmdIndex");
        last.setAccessible(true);
        // lastCmdIndex is static and outlives each test, so it is reset to -1 before every test.
        // Clearing the log means sent() sees only this test's traffic.
        last.set(null, -1);
        ShadowLog.clear();
    }

    /** What was sent to the watch: message paths and data items, in order. */
    private static List<String> sent() {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Wearable")) {
            // Only lines for sent messages and data items are kept, and other Wearable log lines
            // are dropped.
            if (item.msg.startsWith("message ") || item.msg.startsWith("data item ")) {
                sent.add(item.msg);
            }
        }
        return sent;
    }

    private static String last() {
        List<String> sent = sent();
        // Gives null when nothing has been sent yet.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    private static MessageEvent message(String path) {
        return () -> path;
    }

    private static Object asset(String item) throws Exception {
        // The payload is the text after the last space. For "data item /GB.SS.S KEY_SETTINGS X"
        // that is X.
        String encoded = item.substring(item.lastIndexOf(' ') + 1);
        // Decodes the Base64 without line wrapping and reads one object with Java serialization.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)))) {
            return in.readObject();
        }
    }

    @Test
    public void theWatchControlsTheMusic() {
        App.getPrefs().setUserPlaylist(7);
        TestSupport.servePlaylist("One", "Two");
        ServiceController<WearMusicService> controller = Robolectric.buildService(WearMusicService.class).create();
        WearMusicService service = controller.get();

        service.onMessageReceived(message("/GB.M.S.1"));
        assertEquals(PlaylistManager.State.PLAYING, PlaylistManager.getInstance().getState());
        // Each command is answered with a status message to the watch.
        assertEquals("message /GB.MS.PL to watch", last());

        service.onMessageReceived(message("/GB.M.PA.2"));
        assertEquals(PlaylistManager.State.PAUSED, PlaylistManager.getInstance().getState());
        assertEquals("message /GB.MS.PA to watch", last());

        int count = sent().size();
        // This path repeats the trailing number of the one before, and it changes neither the
        // playlist state nor anything sent.
        service.onMessageReceived(message("/GB.M.R.2"));
        assertEquals(PlaylistManager.State.PAUSED, PlaylistManager.getInstance().getState());
        assertEquals(count, sent().size());

        // A destroyed service tells the watch nothing more.
        controller.destroy();
        // After the service is destroyed, starting the playlist sends no further status.
        PlaylistManager.getInstance().start();
        assertEquals(count, sent().size());
    }

    @Test
    public void withoutAPlaylistTheWatchIsIgnored() {
        WearMusicService service = Robolectric.buildService(WearMusicService.class).create().get();
        service.onMessageReceived(message("/GB.M.S.1"));
        // With no user playlist set, the message does not create a PlaylistManager and nothing is
        // sent.
        assertEquals(null, PlaylistManager.getInstance());
        assertTrue(sent().isEmpty());
    }

    @Test
    public void syncSendsTheSettingsThenTheTimers() throws Exception {
        App.getPrefs().setVibrationEnabled(false);
        App.getPrefs().setIntervalWarningType(2);
        TimersActivity_ activity = Robolectric.buildActivity(TimersActivity_.class).setup().get();
        WearSyncManager sync = App.getWearSyncManager();

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.actionSync));
        // Sync is marked in progress as soon as the menu action runs.
        assertTrue(sync.isSyncInProgress());
        TestSupport.waitFor(() -> last() != null);
        // The first thing sent is the settings data item.
        assertTrue(last().startsWith("data item /GB.SS.S KEY_SETTINGS "));
        SharedPrefs settings = (SharedPrefs) asset(last());
        assertFalse(settings.vibrate);
        assertEquals(2, settings.intervalWarningType);
        // Settings carry the preferences set above, and the hundredths flag stays at its default.
        assertTrue(settings.showStopwatchHundredths);

        sync.onMessageReceived(message("/GB.SS.F"));
        // The watch's answers drive each next step: after the settings answer a message is sent,
        // and after the reply to that the timers follow.
        TestSupport.waitFor(() -> last().equals("message /GB.DS.CB to watch"));
        sync.onMessageReceived(message("/GB.DS.BC"));
        TestSupport.waitFor(() -> last().startsWith("data item /GB.DS.T KEY_TIMERS "));
        @SuppressWarnings("unchecked")
        List<Timer> timers = (List<Timer>) asset(last());
        List<Timer> saved = new Model().getAllTimers();
        assertEquals(saved.size(), timers.size());
        assertEquals(saved.get(0).getName(), timers.get(0).getName());
        // The timers sent match the saved ones in count, first name and the first timer's second
        // interval length.
        assertEquals(saved.get(0).getIntervals().get(1).getPeriod(), timers.get(0).getIntervals().get(1).getPeriod());

        sync.onMessageReceived(message("/GB.DS.F"));
        assertFalse(sync.isSyncInProgress());
        // The final answer ends the sync and shows the finished snackbar.
        assertEquals(activity.getString(R.string.wear_sync_finished), TestSupport.snackbar(activity));
        // The answers came in time: no time-out follows.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNotEquals(activity.getString(R.string.error_could_not_connect_wear), TestSupport.snackbar(activity));
    }

    @Test
    public void noAnswerWithinThreeSecondsEndsTheSync() {
        TimersActivity_ activity = Robolectric.buildActivity(TimersActivity_.class).setup().get();
        App.getWearSyncManager().sync(true, true, true, activity);
        // Three seconds pass with no answer from the watch, which ends the sync with the
        // connection error.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        assertFalse(App.getWearSyncManager().isSyncInProgress());
        assertEquals(activity.getString(R.string.error_could_not_connect_wear), TestSupport.snackbar(activity));
    }
}
