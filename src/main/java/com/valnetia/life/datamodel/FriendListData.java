/*
 * Holds one friend entry with profile id, name, image, circle group, coordinates, distance and a
 * selection flag, and is Serializable so instances can go through Java serialization. The
 * no-argument constructor leaves every field at its default, while the String constructor sets
 * only FriendUserName. toString returns that name, so code that prints or concatenates the object
 * shows the friend's name.
 */
package com.valnetia.life.datamodel;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialization runtime derives one from the class
 * structure, and adding, removing or retyping a field changes it.
 */
public class FriendListData implements Serializable {
	long FriendProfileId;
	String FriendUserName;
	String UserProfileUniqueName;
	String FriendImageUrl;
	int CircleGroupId;
	long Distance;
	double Latitude, Longitude;
	String GeoLocation;
	String LastLogin;
	/**
	 * Defaults to false and is not transient, so a selection is written and restored along with
	 * the other fields during serialization.
	 */
	boolean isSelected;

	public String getLastLogin() {
		return LastLogin;
	}

	public void setLastLogin(String lastLogin) {
		LastLogin = lastLogin;
	}

	public FriendListData(){
	}

	public FriendListData(String nameString) {  
		FriendUserName = nameString;
	}

	public long getFriendProfileId() {
		return FriendProfileId;
	}

	public void setFriendProfileId(long friendProfileId) {
		FriendProfileId = friendProfileId;
	}

	public int getCircleGroupId() {
		return CircleGroupId;
	}

	public void setCircleGroupId(int circleGroupId) {
		CircleGroupId = circleGroupId;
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

	public long getDistance() {
		return Distance;
	}

	public void setDistance(long distance) {
		Distance = distance;
	}

	public String getFriendUserName() {
		return FriendUserName;
	}

	public void setFriendUserName(String friendUserName) {
		FriendUserName = friendUserName;
	} 
	
	public String getUserProfileUniqueName() {
		return UserProfileUniqueName;
	}

	public void setUserProfileUniqueName(String userProfileUniqueName) {
		UserProfileUniqueName = userProfileUniqueName;
	}

	public String getGeoLocation() {
		return GeoLocation;
	}

	public void setGeoLocation(String geoLocation) {
		GeoLocation = geoLocation;
	}

	public String getFriendImageUrl() {
		return FriendImageUrl;
	}

	public void setFriendImageUrl(String friendImageUrl) {
		FriendImageUrl = friendImageUrl;
	}
	
	@Override
	public String toString() {
		// Returns null, not the text "null", when FriendUserName was never set, for example after
		// new FriendListData().
		return FriendUserName;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	
}
