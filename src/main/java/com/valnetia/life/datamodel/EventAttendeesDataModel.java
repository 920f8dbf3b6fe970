/*
 * Mutable row for an event attendee list, combining per-event counters (going, maybe, skipping,
 * invited) with one user's id, name, photo, location, distance and last login, plus a section
 * header string. Every setter assigns through this and every getter returns the field unchanged.
 * The totals are therefore stored copies and are never recomputed from any list. Yes/no style
 * values are ints, not booleans.
 */
package com.valnetia.life.datamodel;

public class EventAttendeesDataModel {

	/**
	 * IsAttended, IsInvited and IsFriend are int, so any int value is stored; this class does not
	 * restrict them to 0 and 1, and unset they read 0.
	 */
	int IsAttended;
	/**
	 * Counters default to 0, and nothing here keeps them consistent with TotalInvitedUsers or with
	 * each other.
	 */
	int TotalMaybeGoCount;
	int TotalSkippingCount;
	int TotalGoingCount;
	int IsInvited;
	int TotalInvitedUsers;
	int IsFriend;
	int EventId;
	/**
	 * Profile id kept as a String here, whereas AlbumData and BlockedUserData use long.
	 */
	String UserProfileId;
	String UserName;
	String UserPhoto;
	String UserLocation;
	int Distance;
	String LastLogin;
	/**
	 * Accessors repeat this exact spelling in getSeactionHeader and setSeactionHeader.
	 */
	String SeactionHeader;

	public int getIsAttended() {
		return IsAttended;
	}

	public void setIsAttended(int isAttended) {
		this.IsAttended = isAttended;
	}

	public int getTotalMaybeGoCount() {
		return TotalMaybeGoCount;
	}

	public void setTotalMaybeGoCount(int totalMaybeGoCount) {
		this.TotalMaybeGoCount = totalMaybeGoCount;
	}

	public int getTotalSkippingCount() {
		return TotalSkippingCount;
	}

	public void setTotalSkippingCount(int totalSkippingCount) {
		this.TotalSkippingCount = totalSkippingCount;
	}

	public int getTotalGoingCount() {
		return TotalGoingCount;
	}

	public void setTotalGoingCount(int totalGoingCount) {
		this.TotalGoingCount = totalGoingCount;
	}

	public int getIsInvited() {
		return IsInvited;
	}

	public void setIsInvited(int isInvited) {
		this.IsInvited = isInvited;
	}

	public int getTotalInvitedUsers() {
		return TotalInvitedUsers;
	}

	public void setTotalInvitedUsers(int totalInvitedUsers) {
		this.TotalInvitedUsers = totalInvitedUsers;
	}

	public int getIsFriend() {
		return IsFriend;
	}

	public void setIsFriend(int isFriend) {
		this.IsFriend = isFriend;
	}

	public int getEventId() {
		return EventId;
	}

	public void setEventId(int eventId) {
		this.EventId = eventId;
	}

	public String getUserProfileId() {
		return UserProfileId;
	}

	public void setUserProfileId(String userProfileId) {
		this.UserProfileId = userProfileId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		this.UserName = userName;
	}

	public String getUserPhoto() {
		return UserPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.UserPhoto = userPhoto;
	}

	public String getUserLocation() {
		return UserLocation;
	}

	public void setUserLocation(String userLocation) {
		this.UserLocation = userLocation;
	}

	public int getDistance() {
		return Distance;
	}

	public void setDistance(int distance) {
		this.Distance = distance;
	}

	public String getLastLogin() {
		return LastLogin;
	}

	public void setLastLogin(String lastLogin) {
		this.LastLogin = lastLogin;
	}

	public String getSeactionHeader() {
		return SeactionHeader;
	}

	public void setSeactionHeader(String seactionHeader) {
		this.SeactionHeader = seactionHeader;
	}

}
