/*
 * Holds one user entry tied to a reaction: name, photo, location text and coordinates, distance,
 * last login, a reaction type id and a blocked value. Each field has a plain getter and setter
 * with no checks.
 */
package com.valnetia.life.datamodel;

public class ReactedUserData {
	private String UserName, UserPhoto, UserLocation, UserProfileUniqueName,GeoLocation,LastLogin ;
	/**
	 * FromUserProfileId and Distance are boxed Long, and Longitude and Latitude boxed Double, so
	 * they read null until set; assigning such a null result to a primitive long or double throws
	 * NullPointerException.
	 */
	private Long FromUserProfileId,Distance ;;
	/**
	 * IsBlocked is an int with default package access, unlike the private fields around it, and
	 * reads 0 until set.
	 */
	int IsBlocked;
	
	public int getIsBlocked() {
		return IsBlocked;
	}
	public void setIsBlocked(int isBlocked) {
		IsBlocked = isBlocked;
	}
	public int getUserEmotionExpressionTypeId() {
		return UserEmotionExpressionTypeId;
	}
	public void setUserEmotionExpressionTypeId(int userEmotionExpressionTypeId) {
		UserEmotionExpressionTypeId = userEmotionExpressionTypeId;
	}

	private Double Longitude,Latitude;
	/**
	 * Declared after its accessors, which Java allows since field order does not affect methods;
	 * reads 0 until set.
	 */
	private int UserEmotionExpressionTypeId;
	
	
	public Long getDistance() {
		return Distance;
	}
	public void setDistance(Long distance) {
		Distance = distance;
	}
	public String getLastLogin() {
		return LastLogin;
	}
	public void setLastLogin(String lastLogin) {
		LastLogin = lastLogin;
	}
	public String getGeoLocation() {
		return GeoLocation;
	}
	public void setGeoLocation(String geoLocation) {
		GeoLocation = geoLocation;
	}
	
	public Double getLongitude() {
		return Longitude;
	}
	public void setLongitude(Double longitude) {
		Longitude = longitude;
	}
	public Double getLatitude() {
		return Latitude;
	}
	public void setLatitude(Double latitude) {
		Latitude = latitude;
	}
	public String getUserProfileUniqueName() {
		return UserProfileUniqueName;
	}
	public void setUserProfileUniqueName(String userProfileUniqueName) {
		UserProfileUniqueName = userProfileUniqueName;
	}
	public String getUserLocation() {
		return UserLocation;
	}
	public void setUserLocation(String userLocation) {
		UserLocation = userLocation;
	}
	public String getUserPhoto() {
		return UserPhoto;
	}
	public void setUserPhoto(String userPhoto) {
		UserPhoto = userPhoto;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public Long getFromUserProfileId() {
		return FromUserProfileId;
	}
	public void setFromUserProfileId(Long fromUserProfileId) {
		FromUserProfileId = fromUserProfileId;
	}
}
