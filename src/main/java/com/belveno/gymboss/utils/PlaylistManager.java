/*
 * Plays the songs of a playlist through one media player and reports song and state changes to
 * registered listeners. The constructor stores itself as the shared instance, announces the
 * current song without playing it, and starts in the NONE state. Start, pause, resume and the
 * toggle move between NONE, PLAYING and PAUSED. Moving through the playlist first notifies
 * listeners of the new song, then plays it if playback was running or drops to NONE. The actual
 * loading happens in a task posted to a handler.
 */
package com.belveno.gymboss.utils;

import android.media.MediaPlayer;
import android.os.Handler;

import com.belveno.gymboss.app.App;
import com.belveno.gymboss.shared.model.Playlist;
import com.belveno.gymboss.shared.model.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlaylistManager {

    public enum State {NONE, PLAYING, PAUSED}

    /**
     * Holds the last constructed manager and is cleared by dispose, so getInstance returns null
     * before any construction and after dispose.
     */
    private static PlaylistManager instance;

    private MediaPlayer mediaPlayer;
    private State state = State.NONE;
    /**
     * With repeat on, next and previous keep the same playlist position and the player loops, so
     * finishing a song does not advance.
     */
    private boolean repeat;
    private boolean shuffled;
    private Playlist playlist;
    private Handler handler;
    private List<EventListener> eventListeners;

    /**
     * The handler is bound to the creating thread's looper, so songs are loaded on that thread.
     * The first listener gets the current song straight away.
     */
    public PlaylistManager(Playlist playlist, EventListener eventListener) {
        instance = this;
        mediaPlayer = new MediaPlayer();
        this.playlist = playlist;
        handler = new Handler();
        eventListeners = new ArrayList<EventListener>();
        eventListeners.add(eventListener);
        handleNewSong();
    }

    public static PlaylistManager getInstance() {
        return instance;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    /**
     * A PAUSED player also lands in NONE here, so the next start loads the new song from the
     * beginning instead of resuming the old one.
     */
    public void next() {
        if (!repeat) {
            playlist.moveToNext();
        }
        handleNewSong();
        if (state == State.PLAYING) {
            playCurrentSong();
        } else {
            changeState(State.NONE);
        }
    }

    public void previous() {
        if (!repeat) {
            playlist.moveToPrevious();
        }
        handleNewSong();
        if (state == State.PLAYING) {
            playCurrentSong();
        } else {
            changeState(State.NONE);
        }
    }

    public void playSpecificSong(int songIndex) {
            playlist.moveTo(songIndex);
            handleNewSong();
        if (state == State.PLAYING) {
            playCurrentSong();
        } else {
            changeState(State.NONE);
        }
    }

    public boolean toggleShuffle() {
        shuffled = !shuffled;
        playlist.setShuffled(shuffled);
        return shuffled;
    }

    public boolean toggleRepeat() {
        repeat = !repeat;
        mediaPlayer.setLooping(repeat);
        return repeat;
    }

    public void toggleResumePause() {
        switch (state) {
            case NONE:
                start();
                break;
            case PAUSED:
                resume();
                break;
            case PLAYING:
                pause();
                break;
        }
    }

    public void dispose() {
        // Listeners are cleared and the completion callback is detached so a finishing song cannot
        // trigger next(). The player is released. After this call mediaPlayer is null and the
        // playback methods must not be used; a song posted before it is dropped.
        eventListeners.clear();
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        instance = null;
    }

    /**
     * From NONE the state is set to PLAYING before the song is posted, so listeners see PLAYING
     * even if loading later fails and resets to NONE. When already playing, the state is only
     * reported again.
     */
    public void start() {
        if (state == State.NONE) {
            changeState(State.PLAYING);
            playCurrentSong();
        } else if (state == State.PAUSED) {
            resume();
        } else {
            notifyState(state);
        }
    }

    public void pause() {
        changeState(State.PAUSED);
        mediaPlayer.pause();
    }

    /**
     * From NONE this goes through start so the song is loaded first; otherwise the prepared player
     * just continues.
     */
    public void resume() {
        if (state == State.NONE) {
            start();
        } else {
            changeState(State.PLAYING);
            mediaPlayer.start();
        }
    }

    private void changeState(State state) {
        this.state = state;
        notifyState(state);
    }

    private void notifyState(State state) {
        if (eventListeners == null || eventListeners.isEmpty()) {
            return;
        }
        for (EventListener eventListener : eventListeners) {
            if (eventListener != null) {
                eventListener.onStateChanged(state);
            }
        }
    }

    public Song getCurrentSong() {
        return playlist.getCurrent();
    }

    public State getState() {
        return state;
    }

    public void unregisterListener(EventListener eventListener) {
        eventListeners.remove(eventListener);
    }

    public void registerListener(EventListener eventListener) {
        // A screen registers when it is created and again on each resume, but is kept once.
        if (!eventListeners.contains(eventListener)) eventListeners.add(eventListener);
    }

    /**
     * The music volume is read from preferences when the song is requested. The reset, listener
     * setup, loading and start all happen inside the posted task, and prepare is synchronous, so
     * playback begins as soon as it returns.
     */
    private void playCurrentSong() {
        final float musicVolume = Prefs_.getInstance_(App.getInstance()).getMusicVolumePercent();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer == null) return;
                mediaPlayer.pause();
                mediaPlayer.reset();
                mediaPlayer.setVolume(musicVolume, musicVolume);
                try {
                    mediaPlayer.setLooping(repeat);
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Completion advances to the next song while repeat is off; next sees
                            // PLAYING and posts the following song.
                            if (!repeat) {
                                next();
                            }
                        }
                    });
                    mediaPlayer.setDataSource(playlist.getCurrent().getPath());
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IOException e) {
                    // A song that cannot be opened is logged and playback stops.
                    e.printStackTrace();
                    changeState(State.NONE);
                }
            }
        });
    }

    private void handleNewSong() {
        Song song = playlist.getCurrent();
        if (eventListeners == null || eventListeners.isEmpty()) {
            return;
        }
        for (EventListener eventListener : eventListeners) {
            if (eventListener != null) {
                eventListener.onSongChanged(song);
            }
        }
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public interface EventListener {

        void onSongChanged(Song song);

        void onStateChanged(State state);

    }
}
