/*
 * Holds one saved link as plain strings, set once in the constructor and only read afterwards; the
 * id is the value that DatabaseAccess lookups, updates and deletes take back.
 */
package com.ElteTra.linksaversaveurl.model;

/**
 * One row of the save_url table, as DatabaseAccess reads it.
 */
public class LinkModel {
    private String id;
    private String link_title;
    private String link;
    private String link_description;
    private String fav;
    /**
     * Kept as the formatted text that was stored, not parsed into a date.
     */
    private String date;

    public LinkModel(String id, String link_title, String link, String link_description, String fav, String date) {
        this.id = id;
        this.link_title = link_title;
        this.link = link;
        this.link_description = link_description;
        this.fav = fav;
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public String getLink_title() {
        return link_title;
    }

    public String getLink() {
        return link;
    }

    public String getLink_description() {
        return link_description;
    }

    public String getDate() {
        return date;
    }
}
