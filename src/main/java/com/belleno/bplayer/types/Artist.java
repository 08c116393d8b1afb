/*
 * Holds an artist's name, art path, album count and id, and presents it as a search item titled by
 * name with type TYPE_ARTIST.
 */
package com.belleno.bplayer.types;

public class Artist implements SearchItem {
    private String name, artPath;
    private int numAlbums;
    private long id;

    public Artist(String name, String artPath, int numAlbums, long id) {
        this.name = name;
        this.artPath = artPath;
        this.numAlbums = numAlbums;
        this.id = id;
    }

    public String getName() { return name; }

    public String getArtPath() { return artPath; }

    /**
     * The art path is the only field with a setter, so it can be filled in after the artist is
     * built.
     */
    public void setArtPath(String path) {
        this.artPath = path;
    }

    public int getNumAlbums() { return numAlbums; }

    public long getID() { return id; }

    @Override
    public String getTitle() { return name; }

    /**
     * The subtitle is the album count as text, so 3 albums gives "3".
     */
    @Override
    public String getSubtitle() { return numAlbums+""; }

    @Override
    public int getType() { return TYPE_ARTIST; }
}
