/*
 * Holds the fields of an image-upload result as plain values, each read and written through its
 * own getter and setter. No method checks or converts anything: each setter stores its argument as
 * given and each getter returns the stored value, so a field never set keeps its Java default of
 * 0, 0.0, false or null. No method reads or changes more than one field, so the order of calls
 * does not matter.
 */
package com.valnetia.life.datamodel;

public class UploadImageResponseData 
{
	/**
	 * These fields have no access modifier, so any class in com.valnetia.life.datamodel can read and
	 * write them without the setters.
	 */
	int result, DestinationAlbumId, ActivityId, AlbumType;	
	/**
	 * The ten String fields start as null, so a caller that reads a text field before it is set
	 * gets null back, not an empty string.
	 */
	String AlbumTitle, CoverPictureUrl, CheckinLocation, PhotosTitle, Message, PhotoIds, FilePath, ClientFileName, CreatedDate, AlbumImageURL;
	boolean IsCoverPicture, IsActive, IsProfilePicture; 
	/**
	 * Status and result are two separate int fields with separate accessors, and setting one
	 * leaves the other unchanged.
	 */
	int UserPrivacyId, RoleId, PhotoTypeId, PhotosCount, Status;
	/**
	 * AlbumId, PhotosId and UserProfileId are long, while DestinationAlbumId above is an int, so
	 * copying an album id into DestinationAlbumId needs a narrowing cast.
	 */
	long AlbumId, PhotosId, UserProfileId;
	/**
	 * Both coordinates default to 0.0, so an object whose location was never set reports the point
	 * 0, 0 and cannot be told apart from a real reading there.
	 */
	double Latitude, Longitude;
	
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public int getDestinationAlbumId() {
		return DestinationAlbumId;
	}
	public void setDestinationAlbumId(int destinationAlbumId) {
		DestinationAlbumId = destinationAlbumId;
	}
	public int getActivityId() {
		return ActivityId;
	}
	public void setActivityId(int activityId) {
		ActivityId = activityId;
	}
	public String getAlbumTitle() {
		return AlbumTitle;
	}
	public void setAlbumTitle(String albumTitle) {
		AlbumTitle = albumTitle;
	}
	public int getAlbumType() {
		return AlbumType;
	}
	public void setAlbumType(int albumType) {
		AlbumType = albumType;
	}
	/**
	 * The boolean getters keep the doubled prefix formed from the field name, as in
	 * isIsCoverPicture, and any code that looks up properties by name must use that spelling.
	 */
	public boolean isIsCoverPicture() {
		return IsCoverPicture;
	}
	public void setIsCoverPicture(boolean isCoverPicture) {
		IsCoverPicture = isCoverPicture;
	}
	public String getCoverPictureUrl() {
		return CoverPictureUrl;
	}
	public void setCoverPictureUrl(String coverPictureUrl) {
		CoverPictureUrl = coverPictureUrl;
	}
	public boolean isIsActive() {
		return IsActive;
	}
	public void setIsActive(boolean isActive) {
		IsActive = isActive;
	}
	public double getLatitude() {
		return Latitude;
	}
	public void setLatitude(double latitude) {
		Latitude = latitude;
	}
	public String getCheckinLocation() {
		return CheckinLocation;
	}
	public void setCheckinLocation(String checkinLocation) {
		CheckinLocation = checkinLocation;
	}
	public boolean isIsProfilePicture() {
		return IsProfilePicture;
	}
	public void setIsProfilePicture(boolean isProfilePicture) {
		IsProfilePicture = isProfilePicture;
	}
	public long getPhotosId() {
		return PhotosId;
	}
	public void setPhotosId(long photosId) {
		PhotosId = photosId;
	}
	public int getPhotoTypeId() {
		return PhotoTypeId;
	}
	public void setPhotoTypeId(int photoTypeId) {
		PhotoTypeId = photoTypeId;
	}
	public String getPhotosTitle() {
		return PhotosTitle;
	}
	public void setPhotosTitle(String photosTitle) {
		PhotosTitle = photosTitle;
	}
	public String getMessage() {
		return Message;
	}
	public void setMessage(String message) {
		Message = message;
	}
	public long getUserProfileId() {
		return UserProfileId;
	}
	public void setUserProfileId(long userProfileId) {
		UserProfileId = userProfileId;
	}
	/**
	 * PhotoIds is a single String, unlike the numeric PhotosId, and nothing here splits or parses
	 * it.
	 */
	public String getPhotoIds() {
		return PhotoIds;
	}
	public void setPhotoIds(String photoIds) {
		PhotoIds = photoIds;
	}
	public String getFilePath() {
		return FilePath;
	}
	public void setFilePath(String filePath) {
		FilePath = filePath;
	}
	public int getPhotosCount() {
		return PhotosCount;
	}
	public void setPhotosCount(int photosCount) {
		PhotosCount = photosCount;
	}
	public int getRoleId() {
		return RoleId;
	}
	public void setRoleId(int roleId) {
		RoleId = roleId;
	}
	public int getUserPrivacyId() {
		return UserPrivacyId;
	}
	public void setUserPrivacyId(int userPrivacyId) {
		UserPrivacyId = userPrivacyId;
	}
	public String getClientFileName() {
		return ClientFileName;
	}
	public void setClientFileName(String clientFileName) {
		ClientFileName = clientFileName;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public long getAlbumId() {
		return AlbumId;
	}
	public void setAlbumId(long albumId) {
		AlbumId = albumId;
	}
	/**
	 * CreatedDate is kept as text exactly as set, with no parsing or format check.
	 */
	public String getCreatedDate() {
		return CreatedDate;
	}
	public void setCreatedDate(String createdDate) {
		CreatedDate = createdDate;
	}
	public double getLongitude() {
		return Longitude;
	}
	public void setLongitude(double longitude) {
		Longitude = longitude;
	}
	public String getAlbumImageURL() {
		return AlbumImageURL;
	}
	public void setAlbumImageURL(String albumImageURL) {
		AlbumImageURL = albumImageURL;
	}

}
