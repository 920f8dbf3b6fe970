/*
 * Holds one album or album photo record as a mutable set of values. Every field is package-private
 * and starts at its Java default (0, 0.0, false or null). It is read or written only through plain
 * accessors that store and return the value as given, with no checks, copying or derived state.
 * Album-level values (title, type, count, privacy) sit beside photo-level ones (file path, client
 * file name, cover and profile flags, check-in position), so callers fill only the ones their
 * operation needs.
 */
package com.valnetia.life.datamodel;

public class AlbumData {
	/**
	 * AlbumId and UserProfileId are long, while DestinationAlbumId and PhotosId below are int, so
	 * an album id above Integer.MAX_VALUE fits here but loses its high bits if copied into
	 * DestinationAlbumId with a narrowing cast.
	 */
	long  AlbumId;
	long UserProfileId;
	/**
	 * Several photo ids travel as one String; nothing in this class splits or parses it.
	 */
	String PhotoIds;
	String AlbumImageURL;
	String AlbumTitle;
	int UserPrivacyId;
	String RoleId;
	/**
	 * Kept as text with no date parsing here, so its format is whatever the setter received.
	 */
	String CreatedDate;
	int AlbumType;
	boolean IsActive;
	int PhotosCount;
	int ActivityId;
	int DestinationAlbumId;
	int PhotosId;
	String ClientFileName;
	String FilePath;
	String CoverPictureUrl;
	boolean IsProfilePicture;
	boolean IsCoverPicture;
	String CheckinLocation;
	/**
	 * Unset coordinates read as 0.0, which cannot be told apart from a real position at 0.0.
	 */
	double Longitude;
	double Latitude;
	String Message;
	/**
	 * Lower-case unlike its neighbours, so its setter needs this.result to reach the field past
	 * the same-named parameter.
	 */
	int result;
	int PhotoTypeId;
	int Status;
	
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public long getUserProfileId() {
		return UserProfileId;
	}
	public void setUserProfileId(long userProfileId) {
		UserProfileId = userProfileId;
	}
	/**
	 * Reads PhotosTitle, which is declared further down; Java lets a method use a field declared
	 * later in the class body.
	 */
	public String getPhotosTitle() {
		return PhotosTitle;
	}
	public void setPhotosTitle(String photosTitle) {
		PhotosTitle = photosTitle;
	}
	/**
	 * Defaults to null like the other String fields until setPhotosTitle runs.
	 */
	String PhotosTitle;
	public String getFilePath() {
		return FilePath;
	}
	public void setFilePath(String filePath) {
		FilePath = filePath;
	}
	public String getClientFileName() {
		return ClientFileName;
	}
	public void setClientFileName(String clientFileName) {
		ClientFileName = clientFileName;
	}
	public int getPhotosId() {
		return PhotosId;
	}
	public void setPhotosId(int photosId) {
		PhotosId = photosId;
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
	public long getAlbumId() {
		return AlbumId;
	}
	public void setAlbumId(long albumId) {
		AlbumId = albumId;
	}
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
	public int getUserPrivacyId() {
		return UserPrivacyId;
	}
	public void setUserPrivacyId(int userPrivacyId) {
		UserPrivacyId = userPrivacyId;
	}
	public String getRoleId() {
		return RoleId;
	}
	public void setRoleId(String roleId) {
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
	 * The doubled "Is" comes from building the accessor name on the IsActive field; bean-style
	 * introspection reports the property as isActive.
	 */
	public boolean isIsActive() {
		return IsActive;
	}
	public void setIsActive(boolean isActive) {
		IsActive = isActive;
	}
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
	public String getPhotoIds() {
		return PhotoIds;
	}
	public void setPhotoIds(String photoIds) {
		PhotoIds = photoIds;
	}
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
	
	public double getLongitude() {
		return Longitude;
	}
	public void setLongitude(double longitude) {
		Longitude = longitude;
	}
	public double getLatitude() {
		return Latitude;
	}
	public void setLatitude(double latitude) {
		Latitude = latitude;
	}
	public String getMessage() {
		return Message;
	}
	public void setMessage(String message) {
		Message = message;
	}
	
}
