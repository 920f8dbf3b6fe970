package com.valnetia.life.datamodel;

/**
 * One video of a user's video album: the video file and its thumbnail, both paths under
 * Common.IMAGE_BASE_URL.
 */
public class VideoDataModel {
    String FilePath;
    String VideoThumbnailUrl;

    public String getFilePath() {
        return FilePath;
    }

    public String getVideoThumbnailUrl() {
        return VideoThumbnailUrl;
    }
}
