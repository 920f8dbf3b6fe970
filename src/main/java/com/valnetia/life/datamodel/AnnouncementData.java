package com.valnetia.life.datamodel;

/**
 * One announcement as the server returns it; Description is HTML.
 */
public class AnnouncementData {
    String Title;
    String Description;

    public String getTitle() {
        return Title;
    }

    public String getDescription() {
        return Description;
    }
}
