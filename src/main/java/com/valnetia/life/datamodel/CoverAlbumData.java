package com.valnetia.life.datamodel;

/**
 * One album offered as the profile's cover album.
 */
public class CoverAlbumData {
    long AlbumId;
    String AlbumName;

    public long getAlbumId() {
        return AlbumId;
    }

    public String getAlbumName() {
        return AlbumName;
    }
}
