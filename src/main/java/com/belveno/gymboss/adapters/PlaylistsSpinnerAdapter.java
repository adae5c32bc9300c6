/*
 * Adapts a list of playlists to a spinner whose first row is a fixed "None" choice, so every
 * spinner position is one higher than the matching list index. getItem, getItemId and
 * findPlaylistById each convert between the two through that offset. Position 0 stands for no
 * playlist, and position n maps to list index n-1.
 */
package com.belveno.gymboss.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class PlaylistsSpinnerAdapter extends ArrayAdapter<String> {

    private List<PlaylistItem> items = null;

    private static final String NONE = "None";

    public PlaylistsSpinnerAdapter(Context context, List<PlaylistItem> items) {
        super(context, android.R.layout.simple_spinner_item);
        this.items = items;
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public static class PlaylistItem{

        private long id;
        private String name;
        private int songsCount;


        public PlaylistItem (long id, String name, int songsCount) {
            this.id = id;
            this.name = name;
            this.songsCount = songsCount;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getSongsCount() {
            return songsCount;
        }
    }


    @Override
    public String getItem(int position) {
        // Position 0 is the extra "None" row and has no list entry behind it.
        if (position ==0){
            return NONE;
        }

        PlaylistItem item = items.get(position - 1);
        // A playlist "Legs" with 12 songs is shown as "Legs ( 12 )".
        return item.getName() + " ( "+item.getSongsCount()+" )";
    }

    /**
     * Returns the spinner position of the first playlist with this id, which is its list index
     * plus one. When nothing matches it returns 0, which selects the "None" row.
     */
    public int findPlaylistById(long id) {

        for (PlaylistItem item : items) {
            if (item.getId() == id) {
                return items.indexOf(item) + 1;
            }
        }
        return 0;
    }

    @Override
    public int getCount() {
        // One row more than the list, for "None".
        return items.size()+1;
    }

    @Override
    public long getItemId(int position) {
        if (position ==0){
            // -1 marks the "None" row as having no playlist id.
            return -1;
        }
        return items.get(position-1).getId();
    }

    public void setItems(List<PlaylistItem> items) {
        this.items = items;
    }
}
