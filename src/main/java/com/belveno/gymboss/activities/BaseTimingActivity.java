package com.belveno.gymboss.activities;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belveno.gymboss.R;
import com.belveno.gymboss.shared.model.Playlist;
import com.belveno.gymboss.shared.model.Song;
import com.belveno.gymboss.utils.PlaylistManager;
import com.belveno.gymboss.views.SlidingDrawer;

/**
 * A common implementation for all timing activities.
 * Provides functionality for all music panels
 */
public abstract class BaseTimingActivity extends BaseActivity implements PlaylistManager.EventListener {

    protected SlidingDrawer musicDrawer;
    protected ViewGroup timerControls;
    protected ImageView closeBtn;
    protected ImageView settingsBtn;
    protected ImageView repeatBtn;
    protected ImageView shuffleBtn;
    protected TextView songNameTV;
    protected ImageView resumePauseBtn;
    private Playlist playlist;
    private PlaylistManager playlistManager;

    protected static final int RC_SHOW_SETTINGS = 2003;

    /**
     * Needs prefs and the music views set before it is called. If the stored playlist is invalid,
     * the pref is reset and playlistManager stays null, so the button handlers go through
     * checkPlaylist first. The manager is a shared instance and is reused across activities.
     */
    protected final void timingBaseInit() {
        // Load and check user playlist
        playlist = new Playlist(this, prefs.getUserPlaylist());
        if(!playlist.isValid()) {
            prefs.resetUserPlaylist(); return;
        }

        // Get static instance of the PlaylistManager
        playlistManager = PlaylistManager.getInstance();

        // Create playlist manager on first launch if needed
        if(playlistManager == null) {
            playlistManager = new PlaylistManager(playlist, this);
        } else {
            // Or register as listener if it is already created
            playlistManager.registerListener(this);
            // Only an existing manager may already be playing, so the song name and play/pause
            // icon are synced to it here.
            updateState();
        }
    }

    /**
     * Checks is screen is in LANDSCAPE mode.
     *
     * @return true if LANDSCAPE otherwise false
     */
    protected boolean isLandScape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Properly places PlaylistManager in pause mode (if it's necessary)
     */
    protected void pause() {
        if(playlistManager != null) playlistManager.pause();
    }

    /**
     * Updates UI according to playlist manager state
     */
    private void updateState() {
        // Set up current song name
        songNameTV.setText(playlistManager.getCurrentSong().getFullName());

        // PAUSED and NONE both show the play icon; only PLAYING shows pause.
        switch (playlistManager.getState()) {
            case PLAYING:
                resumePauseBtn.setImageResource(R.drawable.ic_pause_white_48dp);
                break;
            case PAUSED:
                resumePauseBtn.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                break;
            case NONE:
                resumePauseBtn.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                break;
        }
    }

    /**
     * Handler for "list" button
     */
    protected void listBtnClick() {
        if(!checkPlaylist()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.songs_list_dialog_title));
        builder.setItems(playlistManager.getPlaylist().getTitlesArray(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                playlistManager.playSpecificSong(which);
            }
        });
        builder.show();
    }

    /**
     * Handler for "repeat" button
     */
    protected void repeatBtnClick() {
        if(!checkPlaylist()) return;

        if (playlistManager.toggleRepeat()){
            repeatBtn.setImageResource(R.drawable.ic_repeat_one_white_active_48dp);
        }
        else {
            repeatBtn.setImageResource(R.drawable.ic_repeat_one_white_48dp);
        }
    }

    /**
     * Handler for "shuffle" button
     */
    protected void shuffleBtnClick() {
        if(!checkPlaylist()) return;

        if (playlistManager.toggleShuffle()){
            shuffleBtn.setImageResource(R.drawable.ic_shuffle_white_active_48dp);
        }
        else {
            shuffleBtn.setImageResource(R.drawable.ic_shuffle_white_48dp);
        }
    }

    /**
     * Handler for "previous" button
     */
    protected void prevBtnClick() {
        if(!checkPlaylist()) return;

        playlistManager.previous();
    }

    /**
     * Handler for "resume|pause" button
     */
    protected void resumePauseBtnClick() {
        if(!checkPlaylist()) return;

        playlistManager.toggleResumePause();
    }

    /**
     * Handler for "next" button
     */
    protected void nextBtnClick() {
        if(!checkPlaylist()) return;

        playlistManager.next();
    }

    /**
     * Updates playlist manager volume
     */
    protected void updateVolume() {
        // Both checks are needed because the manager is null whenever the playlist is invalid.
        if(playlist.isValid() && playlistManager != null) {
            playlistManager.setVolume(prefs.getMusicVolumePercent());
        }
    }

    @Override
    public void onSongChanged(Song song) {
        songNameTV.setText(song.getFullName());
    }

    @Override
    public void onStateChanged(PlaylistManager.State state) {
        switch (state) {
            case PLAYING:
                resumePauseBtn.setImageResource(R.drawable.ic_pause_white_48dp);
                break;
            case PAUSED:
                resumePauseBtn.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                break;
            case NONE:
                resumePauseBtn.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Unregistered here and registered again in onResume, so song and state callbacks do not
        // update views while the activity is stopped.
        if(playlistManager != null) playlistManager.unregisterListener(this);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        // Pauses the shared player and leaves its listeners before finishing, so music does not
        // keep playing and no event reaches the closed timing screen.
        releaseAll();
        super.finish();
    }

    /**
     * Releases all releasable resources
     */
    private void releaseAll() {
        if(playlistManager != null) playlistManager.pause();
        if(playlistManager != null) playlistManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(playlistManager != null) playlistManager.registerListener(this);
    }

    /**
     * Checks is Playlist valid
     *
     * @return true if Playlist is valid otherwise false
     */
    private boolean checkPlaylist() {
        // After timingBaseInit or updatePlaylist, a valid playlist implies a non-null
        // playlistManager, so callers may use it once this returns true.
        if(!playlist.isValid()) showMessage(R.string.playlist_not_set_msg);
        return playlist.isValid();
    }

    /**
     * Reloads current PlaylistManager with new playlist from settings
     */
    protected void updatePlaylist() {
        // A playlist with the same id returns early, keeping the current manager and its playback
        // position.
        Playlist newPlaylist = new Playlist(this, prefs.getUserPlaylist());

        // Playlists are same. Don't create new playlist manager
        if(playlist.getId() == newPlaylist.getId()) return;

        this.playlist = newPlaylist;

        // Release the old playlist manager
        if(playlistManager != null) {
            // Paused before being disposed, and the field is cleared so no handler uses the
            // released instance.
            playlistManager.pause();
            playlistManager.dispose();
            playlistManager = null;
        }

        // Playlist was reset
        if(!playlist.isValid()) {
            // The pref is cleared and the manager is left null until a valid playlist is chosen.
            prefs.resetUserPlaylist();
            return;
        }

        playlistManager = new PlaylistManager(playlist, this);
    }
}
