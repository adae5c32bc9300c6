/*
 * Loads the members of a MediaStore audio playlist, chosen by row id, as Song objects and keeps a
 * position over them. Songs are sorted by play order; a shuffled copy is kept alongside, and
 * currentSongsList points at one of the two, with setShuffled switching lists while staying on the
 * same song. moveToNext wraps to the first song, moveToPrevious stops at it. isValid is true only
 * when the query returned rows; when it is false currentSongsList stays null, so navigation and
 * title methods must not be called.
 */
package com.belveno.gymboss.shared.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Playlist {
    /**
     * Id meaning no playlist; initSongs returns at once and isValid stays false.
     */
    public static final int PLAYLIST_UNASSIGNED = -1;
    private static final int START_POSITION = 0;

    private ArrayList<Song> sortedSongs = new ArrayList<>();
    private ArrayList<Song> shuffledSongs = new ArrayList<Song>();
    private ArrayList<Song> currentSongsList;
    private int position = START_POSITION;
    /**
     * Set once after loading as size minus one; both lists hold the same songs, so it stays right
     * after switching lists.
     */
    private int lastIndex;
    private long id;
    private boolean shuffled;
    private boolean isValid;

    private Context context;

    public Playlist(Context context, long rowId) {
        this.id = rowId;
        this.context = context;
        initSongs();
    }

    private void initSongs() {
        if (id == PLAYLIST_UNASSIGNED) {
            return;
        }
        final ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        try {
            // Reads title, file path, artist and play order of each member on the external volume;
            // an IllegalStateException or UnsupportedOperationException from the query marks the
            // playlist invalid.
            cursor = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", id),
                    new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Playlists.Members.PLAY_ORDER}, null, null, null);
        } catch (IllegalStateException ise) {
            isValid = false;
            return;
        } catch (UnsupportedOperationException ue) {
            isValid = false;
            return;
        }
        // A null or empty result also marks the playlist invalid, closing the cursor if there is
        // one.
        if (cursor == null || cursor.getCount() == 0) {
            isValid = false;
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        isValid = true;
        while (cursor.moveToNext()) {
            final String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            final String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            final String filename = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            final int order = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.PLAY_ORDER));
            final Song song = new Song(title, artist, filename, order);
            sortedSongs.add(song);
        }
        Collections.sort(sortedSongs, new Comparator<Song>() {
            @Override
            public int compare(Song song, Song song2) {
                // Ascending by play order; for orders 3 and 1 the result is 2, so the song with
                // order 1 comes first.
                return song.getOrder() - song2.getOrder();
            }
        });
        shuffledSongs.addAll(sortedSongs);
        Collections.shuffle(shuffledSongs);
        currentSongsList = sortedSongs;
        lastIndex = currentSongsList.size() - 1;
        cursor.close();
    }

    public boolean isValid() {
        return isValid;
    }

    /**
     * getCurrent is read before currentSongsList changes, so it returns the song from the old list
     * and indexOf finds that same object in the new one. With position 2 on song C and C shuffled
     * to index 0, position becomes 0. Turning shuffle on always reshuffles.
     */
    public void setShuffled(boolean shuffled) {
        this.shuffled = shuffled;
        if (shuffled) {
            Collections.shuffle(shuffledSongs);
            position = shuffledSongs.indexOf(getCurrent());
            currentSongsList = shuffledSongs;
        } else {
            position = sortedSongs.indexOf(getCurrent());
            currentSongsList = sortedSongs;
        }
    }

    /**
     * With five songs lastIndex is 4, so from position 4 the next call returns the song at 0.
     */
    public Song moveToNext() {
        if (position < lastIndex) {
            ++position;
        } else {
            position = START_POSITION;
        }
        return getCurrent();
    }

    /**
     * No range check; an index outside the active list makes getCurrent throw
     * IndexOutOfBoundsException.
     */
    public Song moveTo(int position) {
        this.position = position;
        return getCurrent();
    }

    public Song getCurrent() {
        return currentSongsList.get(position);
    }

    public Song moveToPrevious() {
        if (position > START_POSITION) {
            --position;
        }
        return getCurrent();
    }

    /**
     * Each entry is "artist - title", in the order of the active list.
     */
    public String[] getTitlesArray() {
        final String[] res = new String[currentSongsList.size()];
        List<String> songsTitles = new ArrayList<String>();
        for (Song song : currentSongsList) {
            songsTitles.add(song.getFullName());
        }
        return songsTitles.toArray(res);
    }

    public ArrayList<Song> getShuffledSongs() {
        return shuffledSongs;
    }

    public ArrayList<Song> getSortedSongs() {
        return sortedSongs;
    }

    public ArrayList<Song> getCurrentSongsList() {
        return currentSongsList;
    }

    public boolean isShuffled() {
        return shuffled;
    }

    public long getId() {
        return id;
    }
}
