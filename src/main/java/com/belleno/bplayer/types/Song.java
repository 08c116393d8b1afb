/*
 * Holds a song's title, artist, album name, art path, media path, duration and id for search
 * lists. One constructor copies artist, album name and art path from an Album, and the other takes
 * them directly. The subtitle shows the artist.
 */
package com.belleno.bplayer.types;

public class Song implements SearchItem {
    private String title, artist, album, artPath, mediaPath;
    private int duration;
    private long id;

    /**
     * With a null album, artist and album fall back to the placeholder "<unknow>" and the art path
     * to an empty string, so these fields are not left null on this path.
     */
    public Song(String title, Album album, String mediaPath, int duration, long id) {
        this.title = title;
        if(album != null) {
            this.artist = album.getArtist();
            this.album = album.getName();
            this.artPath = album.getArtPath();
        } else {
            this.artist = "<unknow>";
            this.album = "<unknow>";
            this.artPath = "";
        }
        this.mediaPath = mediaPath;
        this.duration = duration;
        this.id = id;
    }

    public Song(String title, String album, String artist, String artPath, String mediaPath, int duration, long id) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.artPath = artPath;
        this.mediaPath = mediaPath;
        this.duration = duration;
        this.id = id;
    }

    /**
     * The art path is the only field with a setter, so it can be replaced after construction.
     */
    public void setArtPath(String artPath) { this.artPath = artPath; }

    @Override
    public String getTitle() { return title; }

    public String getArtist() { return artist; }

    public String getAlbum() { return album; }

    @Override
    public String getArtPath() { return artPath; }

    public String getMediaPath() { return mediaPath; }

    public int getDuration() { return duration; }

    @Override
    public long getID() { return id; }

    /**
     * For a song built from a null album, this returns the "<unknow>" placeholder.
     */
    @Override
    public String getSubtitle() { return artist; }

    @Override
    public int getType() { return TYPE_SONG; }
}
