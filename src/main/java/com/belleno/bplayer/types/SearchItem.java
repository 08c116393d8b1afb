/*
 * Common view that lets artists, albums, songs, folders and separators share one list. getType
 * returns one of these constants.
 */
package com.belleno.bplayer.types;

public interface SearchItem {

    int TYPE_ARTIST = 0;
    int TYPE_ALBUM = 1;
    int TYPE_SONG = 2;
    int TYPE_FOLDER = 3;
    int TYPE_SEPARATOR = 4;

    long getID();

    String getTitle();

    String getSubtitle();

    String getArtPath();

    int getType();

}
