/*
 * Checks the music panel shared by the stopwatch and timer run screens against the PlaylistManager
 * singleton. Tests build activities with Robolectric, press panel buttons, and read the song label
 * and button icons after idling the main looper, since panel updates arrive as posted messages.
 * One test follows a three-song playlist through play, skip, repeat, shuffle and pick-from-list on
 * both screens. It ends by checking that the manager's listener list is empty once both screens
 * finish. The other test confirms that every button reports a missing playlist.
 */
package com.belveno.gymboss.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveno.gymboss.R;
import com.belveno.gymboss.RoboTest;
import com.belveno.gymboss.TestSupport;
import com.belveno.gymboss.app.App;
import com.belveno.gymboss.utils.PlaylistManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

public class MusicTest extends RoboTest {

    private static String song(Activity activity) {
        // Idles the looper first so any posted song-change update has landed before the label is
        // read.
        ShadowLooper.idleMainLooper();
        return ((TextView) activity.findViewById(R.id.songName)).getText().toString();
    }

    private static int icon(Activity activity, int id) {
        ShadowLooper.idleMainLooper();
        // Compares the resource id the drawable was created from, so icons are checked by id
        // rather than by pixels.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theMusicPanelPlaysTheChosenPlaylistOnBothTimingScreens() {
        // Permission and a playlist id must be in preferences before the screen is built;
        // servePlaylist supplies the three songs, which show as "Band - <title>".
        App.getPrefs().setPermissionsGranted(true);
        App.getPrefs().setUserPlaylist(7);
        TestSupport.servePlaylist("One", "Two", "Three");
        StopWatchActivity_ stopwatch = Robolectric.buildActivity(StopWatchActivity_.class).setup().get();
        assertEquals("Band - One", song(stopwatch));

        stopwatch.findViewById(R.id.resumePauseBtn).performClick();
        // Playback state lives in the singleton, not in the activity.
        assertEquals(PlaylistManager.State.PLAYING, PlaylistManager.getInstance().getState());
        assertEquals(R.drawable.ic_pause_white_48dp, icon(stopwatch, R.id.resumePauseBtn));
        stopwatch.findViewById(R.id.nextBtn).performClick();
        assertEquals("Band - Two", song(stopwatch));
        stopwatch.findViewById(R.id.nextBtn).performClick();
        stopwatch.findViewById(R.id.nextBtn).performClick();
        // Next wraps around: One, Two, Three, then back to One.
        assertEquals("Band - One", song(stopwatch));
        stopwatch.findViewById(R.id.prevBtn).performClick();
        // Previous from the first song stays on One.
        assertEquals("Band - One", song(stopwatch));

        stopwatch.findViewById(R.id.repeatBtn).performClick();
        assertEquals(R.drawable.ic_repeat_one_white_active_48dp, icon(stopwatch, R.id.repeatBtn));
        stopwatch.findViewById(R.id.nextBtn).performClick();
        // Repeat-one keeps the same song across next.
        assertEquals("Band - One", song(stopwatch));
        // The second press turns repeat off again before shuffle is tried.
        stopwatch.findViewById(R.id.repeatBtn).performClick();
        stopwatch.findViewById(R.id.shuffleBtn).performClick();
        assertEquals(R.drawable.ic_shuffle_white_active_48dp, icon(stopwatch, R.id.shuffleBtn));
        // Turning shuffle on does not change the current song.
        assertEquals("Band - One", song(stopwatch));

        stopwatch.findViewById(R.id.listBtn).performClick();
        shadowOf(TestSupport.dialog().getListView()).performItemClick(
                java.util.Arrays.asList(PlaylistManager.getInstance().getPlaylist().getTitlesArray()).indexOf("Band - Three"));
        assertEquals("Band - Three", song(stopwatch));

        stopwatch.findViewById(R.id.resumePauseBtn).performClick();
        assertEquals(R.drawable.ic_play_arrow_white_48dp, icon(stopwatch, R.id.resumePauseBtn));

        RunTimerActivity_ run = Robolectric.buildActivity(RunTimerActivity_.class, RunTimerActivity_.intent(RuntimeEnvironment.getApplication())
                .timer(TestSupport.timer("Run", 1, 0, TestSupport.interval("Go", 60000, Color.RED, 1))).get()).setup().get();
        // The run screen, opened later, shows the song chosen on the stopwatch, since both read
        // the same manager.
        assertEquals("Band - Three", song(run));
        run.findViewById(R.id.resumePauseBtn).performClick();
        assertEquals(R.drawable.ic_pause_white_48dp, icon(run, R.id.resumePauseBtn));
        // Resuming on the run screen also updates the stopwatch's icon, so both screens receive
        // the manager's events.
        assertEquals(R.drawable.ic_pause_white_48dp, icon(stopwatch, R.id.resumePauseBtn));

        // Closed screens hear no more of the music.
        run.finish();
        stopwatch.finish();
        // The private eventListeners list is read by reflection; it must be empty once both
        // screens finish.
        assertEquals(0, ((java.util.List<?>) ReflectionHelpers.getField(PlaylistManager.getInstance(), "eventListeners")).size());
    }

    @Test
    public void withoutAPlaylistEachButtonSaysSo() {
        // No playlist preference is set here, unlike the first test.
        StopWatchActivity_ stopwatch = Robolectric.buildActivity(StopWatchActivity_.class).setup().get();
        String notSet = stopwatch.getString(R.string.playlist_not_set_msg);
        for (int button : new int[]{R.id.resumePauseBtn, R.id.nextBtn, R.id.prevBtn, R.id.repeatBtn, R.id.shuffleBtn, R.id.listBtn}) {
            stopwatch.findViewById(button).performClick();
            // Each of the six buttons must show the not-set message in a snackbar.
            assertEquals(notSet, TestSupport.snackbar(stopwatch));
        }
    }
}
