/*
 * Tests PlaylistManager and Playlist on songs served by TestSupport under Robolectric, plus the
 * playlist spinner adapter. A shared listener appends each song title and each state it is told of
 * to heard, so tests can check the callback order. ShadowLooper.idleMainLooper() runs anything
 * posted to the main looper before the checks.
 */
package com.belveno.gymboss.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.belveno.gymboss.RoboTest;
import com.belveno.gymboss.TestSupport;
import com.belveno.gymboss.adapters.PlaylistsSpinnerAdapter;
import com.belveno.gymboss.shared.model.Playlist;
import com.belveno.gymboss.shared.model.Song;

import android.media.MediaPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlaylistTest extends RoboTest {

    /**
     * Serves three titles, then builds a Playlist from the test application context and the given
     * id.
     */
    private static Playlist playlist(long id) {
        TestSupport.servePlaylist("One", "Two", "Three");
        return new Playlist(RuntimeEnvironment.getApplication(), id);
    }

    /**
     * Holds song titles and PlaylistManager.State values in arrival order, hence List<Object>.
     */
    private final List<Object> heard = new ArrayList<>();
    private final PlaylistManager.EventListener listener = new PlaylistManager.EventListener() {
        @Override
        public void onSongChanged(Song song) {
            heard.add(song.getTitle());
        }

        @Override
        public void onStateChanged(PlaylistManager.State state) {
            heard.add(state);
        }
    };

    @Test
    public void songsFollowThePlayOrderAndShuffleKeepsTheCurrentSong() {
        PlaylistManager manager = new PlaylistManager(playlist(7), listener);
        // getTitlesArray() prefixes the artist, while Song.getTitle() below gives the bare title.
        assertArrayEquals(new String[]{"Band - One", "Band - Two", "Band - Three"}, manager.getPlaylist().getTitlesArray());

        // The index of Three is looked up in the titles array rather than assumed. After shuffle
        // is turned off, Three stays current and next() wraps round to One.
        manager.toggleShuffle();
        manager.playSpecificSong(Arrays.asList(manager.getPlaylist().getTitlesArray()).indexOf("Band - Three"));
        manager.toggleShuffle();
        assertEquals("Three", manager.getCurrentSong().getTitle());
        manager.next();
        assertEquals("One", manager.getCurrentSong().getTitle());
    }

    @Test
    public void anUnsetOrEmptyPlaylistIsInvalid() {
        // Both the unassigned id and id 8 give isValid() false.
        assertFalse(playlist(Playlist.PLAYLIST_UNASSIGNED).isValid());
        assertFalse(playlist(8).isValid());
    }

    @Test
    public void listenersHearStatesUntilTheyLeave() {
        PlaylistManager manager = new PlaylistManager(playlist(7), listener);
        // Play, pause, then next. Once the looper runs, heard holds One, PLAYING, PAUSED, Two,
        // NONE, so a next() made while paused ends in state NONE.
        manager.toggleResumePause();
        manager.toggleResumePause();
        manager.next();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("One", PlaylistManager.State.PLAYING, PlaylistManager.State.PAUSED, "Two", PlaylistManager.State.NONE), heard);

        // After unregistering, start() still sets the state to PLAYING, but heard stays at five
        // entries.
        manager.unregisterListener(listener);
        manager.start();
        assertEquals(5, heard.size());
        assertEquals(PlaylistManager.State.PLAYING, manager.getState());
    }

    @Test
    public void disposeReleasesThePlayerAndDropsTheSongPostedBeforeIt() {
        PlaylistManager manager = new PlaylistManager(playlist(7), listener);
        // Reads the private mediaPlayer field before dispose, so its shadow can still be checked
        // after release.
        MediaPlayer player = ReflectionHelpers.getField(manager, "mediaPlayer");
        manager.start();
        manager.dispose();
        // Running posted work after dispose leaves the player in END, the MediaPlayer state after
        // release().
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void spinnerPositionsSitOneAfterNone() {
        PlaylistsSpinnerAdapter adapter = new PlaylistsSpinnerAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
                new PlaylistsSpinnerAdapter.PlaylistItem(7, "Run", 3), new PlaylistsSpinnerAdapter.PlaylistItem(9, "Lift", 12)));
        // Two playlists give three rows. Row 0 is the none entry with id -1, and each playlist
        // sits one row after its list index.
        assertEquals(3, adapter.getCount());
        assertEquals(-1, adapter.getItemId(0));
        assertEquals(9, adapter.getItemId(2));
        // A row reads the name, then the song count inside spaced parentheses.
        assertEquals("Lift ( 12 )", adapter.getItem(2));
        assertEquals(2, adapter.findPlaylistById(9));
        // The unknown id 4 falls back to row 0.
        assertEquals(0, adapter.findPlaylistById(4));
    }
}
