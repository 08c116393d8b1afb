/*
 * Holds one album's name, artist, art path, song count and id, and presents it as a search item
 * whose title is the name and whose type is TYPE_ALBUM. Song's album-based constructor copies this
 * album's artist, name and art path.
 */
package com.belleno.bplayer.types;

public class Album implements SearchItem {
    private String name, artist, artPath;
    private int numSongs;
    private long id;

    public Album(String name, String artist, String artPath, int numSongs, long id) {
        this.name = name;
        this.artist = artist;
        this.artPath = artPath;
        this.numSongs = numSongs;
        this.id = id;
    }

    public String getName() { return name; }

    public String getArtist() { return artist; }

    public String getArtPath() { return artPath; }

    public int getNumSongs() { return numSongs; }

    public long getID() { return id; }

    @Override
    public String getTitle() { return name; }

    /**
     * The subtitle is the song count as decimal text, so an album with 12 songs shows "12".
     */
    @Override
    public String getSubtitle() { return numSongs+""; }

    @Override
    public int getType() { return TYPE_ALBUM; }
}
