package com.belleno.bplayer.types;

import java.util.ArrayList;

/**
 * A tracklist: its songs in order, with the id and name it has in the media store (0 while unsaved).
 */
public class Playlist extends ArrayList<Song> {
    private long id;
    private String name;

    public Playlist(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getID() { return id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }
}
