/*
 * Mutable record pairing a user profile with a profile that user has blocked, plus the display
 * name, location text and cover picture URL shown for it. Each accessor only stores or returns its
 * field.
 */
package com.valnetia.life.datamodel;

public class BlockedUserData {
	long UserProfileId;
	/**
	 * Returns GeoLocation as stored, null when never set; unlike CircleRequestData there is no
	 * fallback to another field.
	 */
	public String getGeoLocation() {
		return GeoLocation;
	}
	public void setGeoLocation(String geoLocation) {
		GeoLocation = geoLocation;
	}
	String UserName;
	long BlockedUserProfileId;
	String GeoLocation;
	String UserProfileCoverPictureURL;
	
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
	
	public long getBlockedUserProfileId() {
		return BlockedUserProfileId;
	}
	public void setBlockedUserProfileId(long blockedUserProfileId) {
		BlockedUserProfileId = blockedUserProfileId;
	}
	public String getUserProfileCoverPictureURL() {
		return UserProfileCoverPictureURL;
	}
	public void setUserProfileCoverPictureURL(String userProfileCoverPictureURL) {
		UserProfileCoverPictureURL = userProfileCoverPictureURL;
	}

}
