/*
 * Mutable record for a circle request or friend suggestion, holding sender and receiver profiles,
 * a recommended friend and display data such as distance, last login and location. Every accessor
 * stores or returns its field as given except getGeoLocation, which chooses between two location
 * fields. Profile ids are long while FriendId and Distance are int.
 */
package com.valnetia.life.datamodel;

public class CircleRequestData {
	
	long SenderUserProfileID;
	String SenderUserName;
	String SenderImageUrl;
	long ReceiverUserProfileID;
	String ReceiverUserName;
	String ReceiverImageUrl;
	long RecommendedFriendId;
	String FriendUserName;
	String FriendImageUrl;
	int FriendId;
	/**
	 * Plain int with no unit held here; reads 0 when unset.
	 */
	int Distance;
	String LastLogin;
	String Location;
	String GeoLocation;
	String UserProfileUniqueName;
	
	/**
	 * Falls back to Location only when GeoLocation is null. With GeoLocation null and Location
	 * "Oslo" it returns "Oslo". With GeoLocation "" it returns "" because an empty string is not
	 * null. With both null it returns null.
	 */
	public String getGeoLocation() {
		return GeoLocation == null ? getLocation() : GeoLocation;
	}
	/**
	 * Stores the value as given; passing null turns the fallback to Location in getGeoLocation
	 * back on.
	 */
	public void setGeoLocation(String geoLocation) {
		GeoLocation = geoLocation;
	}
	public String getLocation() {
		return Location;
	}
	public void setLocation(String location) {
		Location = location;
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
	public String getUserProfileUniqueName() {
		return UserProfileUniqueName;
	}
	public void setUserProfileUniqueName(String userProfileUniqueName) {
		UserProfileUniqueName = userProfileUniqueName;
	}
	public int getFriendId() {
		return FriendId;
	}
	public void setFriendId(int friendId) {
		FriendId = friendId;
	}
	public long getSenderUserProfileID() {
		return SenderUserProfileID;
	}
	public void setSenderUserProfileID(long senderUserProfileID) {
		SenderUserProfileID = senderUserProfileID;
	}
	public String getSenderUserName() {
		return SenderUserName;
	}
	public void setSenderUserName(String senderUserName) {
		SenderUserName = senderUserName;
	}
	public String getSenderImageUrl() {
		return SenderImageUrl;
	}
	public void setSenderImageUrl(String senderImageUrl) {
		SenderImageUrl = senderImageUrl;
	}
	public long getReceiverUserProfileID() {
		return ReceiverUserProfileID;
	}
	public void setReceiverUserProfileID(long receiverUserProfileID) {
		ReceiverUserProfileID = receiverUserProfileID;
	}
	public String getReceiverUserName() {
		return ReceiverUserName;
	}
	public void setReceiverUserName(String receiverUserName) {
		ReceiverUserName = receiverUserName;
	}
	public String getReceiverImageUrl() {
		return ReceiverImageUrl;
	}
	public void setReceiverImageUrl(String receiverImageUrl) {
		ReceiverImageUrl = receiverImageUrl;
	}
	public long getRecommendedFriendId() {
		return RecommendedFriendId;
	}
	public void setRecommendedFriendId(long recommendedFriendId) {
		RecommendedFriendId = recommendedFriendId;
	}
	public String getFriendUserName() {
		return FriendUserName;
	}
	public void setFriendUserName(String friendUserName) {
		FriendUserName = friendUserName;
	}
	public String getFriendImageUrl() {
		return FriendImageUrl;
	}
	public void setFriendImageUrl(String friendImageUrl) {
		FriendImageUrl = friendImageUrl;
	}
	
	
}
