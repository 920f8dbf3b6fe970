/*
 * Pairs one group's details (id, name, creator, creation date, image) with one member's details
 * (profile id, unique name, image, user name, admin marker) in a single mutable record. The
 * getters and setters copy values in and out unchanged.
 */
package com.valnetia.life.datamodel;

public class GroupAndUserData {
	
	long GroupId;
	String GroupName;
	/**
	 * CreatedUserProfileId is independent of UserProfileId; when the member is also the creator,
	 * the record simply holds the same value in both.
	 */
	long CreatedUserProfileId;
	String CreatedDate;
	String GroupImageUrl;
	String UserProfileUniqueName;
	String FriendImageUrl;
	String UserName;
	/**
	 * IsAdmin is a String, not a boolean, so it holds whatever text was set and is null when
	 * unset.
	 */
	String IsAdmin;
	long UserProfileId;
	
	public long getGroupId() {
		return GroupId;
	}
	public void setGroupId(long groupId) {
		GroupId = groupId;
	}
	public long getUserProfileId() {
		return UserProfileId;
	}
	public void setUserProfileId(long userProfileId) {
		UserProfileId = userProfileId;
	}
	public String getGroupName() {
		return GroupName;
	}
	public void setGroupName(String groupName) {
		GroupName = groupName;
	}
	public long getCreatedUserProfileId() {
		return CreatedUserProfileId;
	}
	public void setCreatedUserProfileId(long createdUserProfileId) {
		CreatedUserProfileId = createdUserProfileId;
	}
	public String getCreatedDate() {
		return CreatedDate;
	}
	public void setCreatedDate(String createdDate) {
		CreatedDate = createdDate;
	}
	public String getGroupImageUrl() {
		return GroupImageUrl;
	}
	public void setGroupImageUrl(String groupImageUrl) {
		GroupImageUrl = groupImageUrl;
	}
	public String getUserProfileUniqueName() {
		return UserProfileUniqueName;
	}
	public void setUserProfileUniqueName(String userProfileUniqueName) {
		UserProfileUniqueName = userProfileUniqueName;
	}
	public String getFriendImageUrl() {
		return FriendImageUrl;
	}
	public void setFriendImageUrl(String friendImageUrl) {
		FriendImageUrl = friendImageUrl;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getIsAdmin() {
		return IsAdmin;
	}
	public void setIsAdmin(String isAdmin) {
		IsAdmin = isAdmin;
	}
	
}
