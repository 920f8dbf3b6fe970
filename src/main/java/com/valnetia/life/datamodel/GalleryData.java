/*
 * Describes one album entry, with its title, cover image URL, photo count, type, album id and
 * circle group id. The fields are private and reached only through plain getters and setters.
 * Nothing is computed, so PhotosCount stays whatever a caller last set and is never checked
 * against the album's photos.
 */
package com.valnetia.life.datamodel;

/**
 * Entity
 */

public class GalleryData {

    private String AlbumTitle;

    private String AlbumImageURL;
    private int PhotosCount;
    private int AlbumType;


    public long getAlbumId() {
        return AlbumId;
    }

    public void setAlbumId(long albumId) {
        AlbumId = albumId;
    }

    private long AlbumId;

    public int getCircleGroupId() {
        return CircleGroupId;
    }

    public void setCircleGroupId(int circleGroupId) {
        CircleGroupId = circleGroupId;
    }

    private int CircleGroupId;

    public String getAlbumImageURL() {
        return AlbumImageURL;
    }

    public void setAlbumImageURL(String albumImageURL) {
        AlbumImageURL = albumImageURL;
    }

    public String getAlbumTitle() {
        return AlbumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        AlbumTitle = albumTitle;
    }

    public int getPhotosCount() {
        return PhotosCount;
    }

    public void setPhotosCount(int photosCount) {
        PhotosCount = photosCount;
    }

    public int getAlbumType() {
        return AlbumType;
    }

    public void setAlbumType(int albumType) {
        AlbumType = albumType;
    }



}
