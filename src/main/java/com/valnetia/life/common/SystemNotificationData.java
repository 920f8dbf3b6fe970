/*
 * Plain data holder for one notification: the ids of the activity, album, photo and users
 * involved, sender details, text, counts and flags, each with a getter and setter. The fields are
 * package-private and have no validation, so long and int fields read 0, String fields null and
 * the boolean false until set.
 */
package com.valnetia.life.common;

public class SystemNotificationData {
    /**
     * Notification id kept as a long; the getter and setter copy it unchanged.
     */
    long NotificationId;

    public long getNotificationId() {
        return NotificationId;
    }

    public void setNotificationId(long notificationId) {
        NotificationId = notificationId;
    }

    /**
     * Related ids are longs and the activity type, names, subject and date are plain strings,
     * stored exactly as set, with no parsing or checking.
     */
    long ActivityId;
    long AlbumId;
    long PhotoId;
    long UserActivityId;
    long FromUserProfileId;
    String ActivityType;
    String FromUserName;
    String FromUserImageUrl;
    String Subject;
    /**
     * Count stored as an int exactly as set; nothing here keeps it in step with any list.
     */
    int TotalCount;
    String CreatedDate;

    /**
     * Ids are held in one String rather than a list, so any splitting is left to the caller.
     */
    public String getUserIds() {
        return UserIds;
    }

    public void setUserIds(String userIds) {
        UserIds = userIds;
    }

    public String getUserNames() {
        return UserNames;
    }

    public void setUserNames(String userNames) {
        UserNames = userNames;
    }

    /**
     * These fields are declared after the accessors that use them, which Java allows for fields.
     */
    String UserNames;
    String UserIds;
    String PhotoUrl;


    public long getActivityId() {
        return ActivityId;
    }

    public void setActivityId(long activityId) {
        ActivityId = activityId;
    }

    public long getAlbumId() {
        return AlbumId;
    }

    public void setAlbumId(long albumId) {
        AlbumId = albumId;
    }

    public long getPhotoId() {
        return PhotoId;
    }

    public void setPhotoId(long photoId) {
        PhotoId = photoId;
    }

    public long getUserActivityId() {
        return UserActivityId;
    }

    public void setUserActivityId(long userActivityId) {
        UserActivityId = userActivityId;
    }

    public long getFromUserProfileId() {
        return FromUserProfileId;
    }

    public void setFromUserProfileId(long fromUserProfileId) {
        FromUserProfileId = fromUserProfileId;
    }

    public String getActivityType() {
        return ActivityType;
    }

    public void setActivityType(String activityType) {
        ActivityType = activityType;
    }

    public String getFromUserName() {
        return FromUserName;
    }

    public void setFromUserName(String fromUserName) {
        FromUserName = fromUserName;
    }

    public String getFromUserImageUrl() {
        return FromUserImageUrl;
    }

    public void setFromUserImageUrl(String fromUserImageUrl) {
        FromUserImageUrl = fromUserImageUrl;
    }

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public int getTotalCount() {
        return TotalCount;
    }

    public void setTotalCount(int totalCount) {
        TotalCount = totalCount;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }


    /**
     * Profile id linked to the album, separate from AlbumId and FromUserProfileId.
     */
    long AlbumUserProfileId;

    public long getAlbumUserProfileId() {
        return AlbumUserProfileId;
    }

    public void setAlbumUserProfileId(long albumUserProfileId) {
        AlbumUserProfileId = albumUserProfileId;
    }

    public String getPhotoUrl() {
        return PhotoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        PhotoUrl = photoUrl;
    }

    String UserProfilePictureUrl;
    /**
     * Count stored as an int and, like TotalCount, never derived here.
     */
    int TotalEmotionsCount;

    public String getUserProfilePictureUrl() {
        return UserProfilePictureUrl;
    }

    public void setUserProfilePictureUrl(String userProfilePictureUrl) {
        UserProfilePictureUrl = userProfilePictureUrl;
    }

    public int getTotalEmotionsCount() {
        return TotalEmotionsCount;
    }

    public void setTotalEmotionsCount(int totalEmotionsCount) {
        TotalEmotionsCount = totalEmotionsCount;
    }

    boolean TagNotificationFlag;

    /**
     * Boolean accessor named with the "is" prefix; it reads false until set.
     */
    public boolean isTagNotificationFlag() {
        return TagNotificationFlag;
    }

    public void setTagNotificationFlag(boolean tagNotificationFlag) {
        TagNotificationFlag = tagNotificationFlag;
    }
}
