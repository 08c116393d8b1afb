/*
 * Turns a slash-separated folder path into a search item. The last path segment becomes the title
 * and the full path becomes the subtitle. The id is always 0, the art path is empty, and identity
 * comes from the path.
 */
package com.belleno.bplayer.types;

public class Folder implements SearchItem {

    String title, path;

    public Folder(String folder) {
        // String.split drops trailing empty strings, so both "music/rock/" and "music/rock" give
        // the title "rock".
        String[] s = folder.split("/");
        this.title = s[s.length - 1];
        this.path = folder;
    }


    @Override
    public long getID() {
        return 0;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public String getSubtitle() {
        return this.path;
    }

    @Override
    public String getArtPath() {
        return "";
    }

    @Override
    public int getType() {
        return TYPE_FOLDER;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use the path, so folders with the same last segment stay apart.
        return o instanceof Folder && ((Folder) o).path.equals(this.path);
    }

    /**
     * The hash uses the same path as equals, so equal folders collapse together in hash-based sets
     * and maps.
     */
    @Override
    public int hashCode() {
        return this.path.hashCode();
    }

}
