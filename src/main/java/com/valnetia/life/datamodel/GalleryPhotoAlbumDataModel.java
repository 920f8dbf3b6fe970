package com.valnetia.life.datamodel;

/**
 * A photo or video file found in the device's media store, with its pick state in the gallery.
 */
public class GalleryPhotoAlbumDataModel {
    String data;
    long videoSize;
    boolean selected;

    /**
     * The file path (MediaStore DATA column).
     */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * The file size in bytes (MediaStore SIZE column).
     */
    public long getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
