/*
 * Carries album, photo, tag, like and comment counts, location and status values in one wide bean,
 * with a plain getter and setter for each field and no logic between them. Every field starts at
 * its Java default (0, false or null) until set, so an unset count can't be told apart from a real
 * zero. Ids come in mixed types: AlbumId and PhotosId are long, DestinationAlbumId and PhotoIds
 * are int, and TagProfileId is a String. None of the values is derived from another, so related
 * fields must be set one by one.
 */
package com.valnetia.life.datamodel;

/**
 * Entity
 */

public class GalleryCategoryData {

    String AlbumTitle;
    int AlbumType;
    String AlbumImageURL;
    long AlbumId;
    /**
     * Lower-case unlike its neighbours, so the setter needs this. to tell the field from the
     * parameter. Nothing here ties it to Status or Message.
     */
    int result;
    int PhotoTypeId;
    String FilePath;
    String ClientFileName;
    String PhotosTitle;
    int PhotosLikeCount;
    int PhotosCommentCount;
    long PhotosId;
    int UserPrivacyId;
    int RoleId;
    String CreatedDate;
    int PhotosCount;
    int ActivityId;
    int DestinationAlbumId;
    /**
     * Holds a single int despite the plural name, so more than one photo id can't be stored here.
     */
    int PhotoIds;
    long UserProfileId;
    /**
     * This tag pair is separate from TaggedUserProfileId and TaggedUserProfileName further down,
     * and setting one pair leaves the other unchanged.
     */
    String TagProfileId;
    String TagProfileName;

    public String getTagProfileName() {
        return TagProfileName;
    }

    public void setTagProfileName(String tagProfileName) {
        TagProfileName = tagProfileName;
    }

    public String getTagProfileId() {
        return TagProfileId;
    }

    public void setTagProfileId(String tagProfileId) {
        TagProfileId = tagProfileId;
    }

    /**
     * TotalPhotos, PhotosCount and AlbumPhotoCount are three separate counts. None is computed
     * from another or from any photo list, so each shows only what a caller last set.
     */
    int TotalPhotos;



    public long getAlbumId() {
        return AlbumId;
    }

    public void setAlbumId(long albumId) {
        AlbumId = albumId;
    }

    public String getFilePath() {
        return FilePath;
    }

    public void setFilePath(String filePath) {
        FilePath = filePath;
    }

    public long getPhotosId() {
        return PhotosId;
    }

    public void setPhotosId(long photosId) {
        PhotosId = photosId;
    }

    public String getAlbumTitle() {
        return AlbumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        AlbumTitle = albumTitle;
    }

    public long getUserProfileId() {
        return UserProfileId;
    }

    public void setUserProfileId(long userProfileId) {
        UserProfileId = userProfileId;
    }

    public int getPhotosCommentCount() {
        return PhotosCommentCount;
    }

    public void setPhotosCommentCount(int photosCommentCount) {
        PhotosCommentCount = photosCommentCount;
    }

    public int getPhotosLikeCount() {
        return PhotosLikeCount;
    }

    public void setPhotosLikeCount(int photosLikeCount) {
        PhotosLikeCount = photosLikeCount;
    }

    public String getPhotosTitle() {
        return PhotosTitle;
    }

    public void setPhotosTitle(String photosTitle) {
        PhotosTitle = photosTitle;
    }

    public String getClientFileName() {
        return ClientFileName;
    }

    public void setClientFileName(String clientFileName) {
        ClientFileName = clientFileName;
    }
    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getPhotoTypeId() {
        return PhotoTypeId;
    }

    public void setPhotoTypeId(int photoTypeId) {
        PhotoTypeId = photoTypeId;
    }

    public String getAlbumImageURL() {
        return AlbumImageURL;
    }

    public void setAlbumImageURL(String albumImageURL) {
        AlbumImageURL = albumImageURL;
    }

    public int getUserPrivacyId() {
        return UserPrivacyId;
    }

    public void setUserPrivacyId(int userPrivacyId) {
        UserPrivacyId = userPrivacyId;
    }

    public int getRoleId() {
        return RoleId;
    }

    public void setRoleId(int roleId) {
        RoleId = roleId;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

    public int getAlbumType() {
        return AlbumType;
    }

    public void setAlbumType(int albumType) {
        AlbumType = albumType;
    }

    /**
     * The doubled prefix in isIsActive, like isIsProfilePicture and isIsCoverPicture below, reads
     * the field as it stands. IsActive is declared after these accessors, which Java allows, and
     * starts as false.
     */
    public boolean isIsActive() {
        return IsActive;
    }

    public void setIsActive(boolean isActive) {
        IsActive = isActive;
    }

    boolean IsActive;



    public int getPhotosCount() {
        return PhotosCount;
    }

    public void setPhotosCount(int photosCount) {
        PhotosCount = photosCount;
    }

    public int getActivityId() {
        return ActivityId;
    }

    public void setActivityId(int activityId) {
        ActivityId = activityId;
    }

    public int getDestinationAlbumId() {
        return DestinationAlbumId;
    }

    public void setDestinationAlbumId(int destinationAlbumId) {
        DestinationAlbumId = destinationAlbumId;
    }

    public int getPhotoIds() {
        return PhotoIds;
    }

    public void setPhotoIds(int photoIds) {
        PhotoIds = photoIds;
    }
    String CoverPictureUrl;
    /**
     * IsProfilePicture and IsCoverPicture are set independently, so nothing here stops both from
     * being true at once.
     */
    boolean IsProfilePicture;
    boolean IsCoverPicture;
    String CheckinLocation;
    /**
     * Held as long, unlike the double coordinates in FriendUserData and GalleryPhotoCommentData,
     * so a double value must be cast to fit and loses its fractional part, e.g. 12.97 is stored as
     * 12.
     */
    long Latitude;
    long Longitude;

    public String getCoverPictureUrl() {
        return CoverPictureUrl;
    }

    public void setCoverPictureUrl(String coverPictureUrl) {
        CoverPictureUrl = coverPictureUrl;
    }

    public boolean isIsProfilePicture() {
        return IsProfilePicture;
    }

    public void setIsProfilePicture(boolean isProfilePicture) {
        IsProfilePicture = isProfilePicture;
    }

    public boolean isIsCoverPicture() {
        return IsCoverPicture;
    }

    public void setIsCoverPicture(boolean isCoverPicture) {
        IsCoverPicture = isCoverPicture;
    }

    public String getCheckinLocation() {
        return CheckinLocation;
    }

    public void setCheckinLocation(String checkinLocation) {
        CheckinLocation = checkinLocation;
    }

    public long getLongitude() {
        return Longitude;
    }

    public void setLongitude(long longitude) {
        Longitude = longitude;
    }

    public long getLatitude() {
        return Latitude;
    }

    public void setLatitude(long latitude) {
        Latitude = latitude;
    }

    public int getNewPhotoId() {
        return NewPhotoId;
    }

    public void setNewPhotoId(int newPhotoId) {
        NewPhotoId = newPhotoId;
    }

    /**
     * An int, while PhotosId is a long, so an id above Integer.MAX_VALUE can't be carried here.
     */
    int NewPhotoId;



    public boolean isIsUserLikeIt() {
        return IsUserLikeIt;
    }

    public void setIsUserLikeIt(boolean isUserLikeIt) {
        IsUserLikeIt = isUserLikeIt;
    }

    boolean IsUserLikeIt;

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    String Message;

    /**
     * Status and Message are set and read only as given, and no code here sets them from result or
     * from each other.
     */
    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    int Status;

    public String getAddedDate() {
        return AddedDate;
    }

    public void setAddedDate(String addedDate) {
        AddedDate = addedDate;
    }

    String AddedDate;

    public int getAlbumCount() {
        return AlbumCount;
    }

    public void setAlbumCount(int albumCount) {
        AlbumCount = albumCount;
    }

    int AlbumCount;

    public int getAlbumPhotoCount() {
        return AlbumPhotoCount;
    }

    public void setAlbumPhotoCount(int albumPhotoCount) {
        AlbumPhotoCount = albumPhotoCount;
    }

    int AlbumPhotoCount;



    public int getTotalPhotos() {
        return TotalPhotos;
    }

    public void setTotalPhotos(int totalPhotos) {
        TotalPhotos = totalPhotos;
    }

    String TaggedUsers;

    public String getTaggedUsers() {
        return TaggedUsers;
    }

    public void setTaggedUsers(String taggedUsers) {
        TaggedUsers = taggedUsers;
    }

    public String getTaggedUserProfileId() {
        return TaggedUserProfileId;
    }

    public void setTaggedUserProfileId(String taggedUserProfileId) {
        TaggedUserProfileId = taggedUserProfileId;
    }

    public String getTaggedUserProfileName() {
        return TaggedUserProfileName;
    }

    public void setTaggedUserProfileName(String taggedUserProfileName) {
        TaggedUserProfileName = taggedUserProfileName;
    }

    /**
     * Declared after their accessors, and like the fields above they are package-private, so
     * same-package code can change them without going through the setters.
     */
    String TaggedUserProfileId;
    String TaggedUserProfileName;

}
