/*
 * One playlist track holding title, artist, file path and play order; Playlist sorts by getOrder
 * and shows getFullName, which joins them as "artist - title".
 */
package com.belveno.gymboss.shared.model;

public class Song {
    private String title;
    private String artist;
    private String path;
    private int order;
    /**
     * Defaults to 0 and changes only through setShuffledOrder.
     */
    private int shuffledOrder;

    public Song(String title, String artist, String path, int order) {
        this.title = title;
        this.artist = artist;
        this.path = path;
        this.order = order;
    }

    public String getArtist() {
        return artist;
    }


    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
    public int getOrder() {
        return order;
    }

    public String getFullName() {
        return artist + " - " + title;
    }

    public int getShuffledOrder() {
        return shuffledOrder;
    }

    public void setShuffledOrder(int shuffledOrder) {
        this.shuffledOrder = shuffledOrder;
    }
}
