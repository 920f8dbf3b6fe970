/*
 * Describes one user tied to a content item: the content and like-comment type ids, the user's
 * profile id, names, photo, location text, coordinates, last login and distance. Fields are
 * private, so the get and set pairs are the only access. They store and return values with no
 * checks.
 */
package com.valnetia.life.datamodel;

public class MyRideViewData {
	private  long ContentId;
	private  long LikeCommentTypeId;
	private long UserProfileId;
	private  String UserName;
	private  String UserProfileUniqueName;
	private  String UserPhoto;
	private  String UserLocation;
	/**
	 * Latitude and Longitude default to 0.0 and are not range-checked. GeoLocation and
	 * UserLocation are separate strings, so none of these is derived from the others.
	 */
	private  double Latitude;
	private  double Longitude;
	private  String GeoLocation;
	private  String LastLogin;
	/**
	 * An int here, so a long Distance from MyRideSimilarRideData must be cast down before it is
	 * set.
	 */
	private  int Distance;

	public long getContentId() {
		return ContentId;
	}
	public void setContentId(long contentId) {
		ContentId = contentId;
	}
	public long getLikeCommentTypeId() {
		return LikeCommentTypeId;
	}
	public void setLikeCommentTypeId(long likeCommentTypeId) {
		LikeCommentTypeId = likeCommentTypeId;
	}
	public long getUserProfileId() {
		return UserProfileId;
	}
	public void setUserProfileId(long userProfileId) {
		UserProfileId = userProfileId;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getUserProfileUniqueName() {
		return UserProfileUniqueName;
	}
	public void setUserProfileUniqueName(String userProfileUniqueName) {
		UserProfileUniqueName = userProfileUniqueName;
	}
	public String getUserPhoto() {
		return UserPhoto;
	}
	public void setUserPhoto(String userPhoto) {
		UserPhoto = userPhoto;
	}
	public String getUserLocation() {
		return UserLocation;
	}
	public void setUserLocation(String userLocation) {
		UserLocation = userLocation;
	}
	public double getLatitude() {
		return Latitude;
	}
	public void setLatitude(double latitude) {
		Latitude = latitude;
	}
	public double getLongitude() {
		return Longitude;
	}
	public void setLongitude(double longitude) {
		Longitude = longitude;
	}
	public String getGeoLocation() {
		return GeoLocation;
	}
	public void setGeoLocation(String geoLocation) {
		GeoLocation = geoLocation;
	}
	public String getLastLogin() {
		return LastLogin;
	}
	public void setLastLogin(String lastLogin) {
		LastLogin = lastLogin;
	}
	public int getDistance() {
		return Distance;
	}
	public void setDistance(int distance) {
		Distance = distance;
	}


}
