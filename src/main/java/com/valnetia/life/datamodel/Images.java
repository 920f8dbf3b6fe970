package com.valnetia.life.datamodel;

/**
 * One image of a route post. MyRouteData fills it from its comma-separated FilePath,
 * ImageWidth, ImageHeight and GroupPhotosId lists.
 */
public class Images {
    String FilePath;
    String GroupPhotosId;
    int ImageWidth;
    int ImageHeight;

    public String getFilePath() {
        return FilePath;
    }

    public void setFilePath(String filePath) {
        FilePath = filePath;
    }

    public String getGroupPhotosId() {
        return GroupPhotosId;
    }

    public void setGroupPhotosId(String groupPhotosId) {
        GroupPhotosId = groupPhotosId;
    }

    public int getImageWidth() {
        return ImageWidth;
    }

    public void setImageWidth(int imageWidth) {
        ImageWidth = imageWidth;
    }

    public int getImageHeight() {
        return ImageHeight;
    }

    public void setImageHeight(int imageHeight) {
        ImageHeight = imageHeight;
    }
}
