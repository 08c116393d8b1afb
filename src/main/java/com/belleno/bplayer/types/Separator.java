/*
 * Header row in a search list that carries only a title. Its id is 0, its subtitle and art path
 * are empty, and its type is TYPE_SEPARATOR.
 */
package com.belleno.bplayer.types;

public class Separator implements SearchItem {

    private String title;

    public Separator(String title) {
        this.title = title;
    }

    /**
     * Every separator reports the same id, so ids cannot tell separators apart.
     */
    @Override
    public long getID() {
        return 0;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getArtPath() {
        return "";
    }

    @Override
    public int getType() {
        return TYPE_SEPARATOR;
    }
}
