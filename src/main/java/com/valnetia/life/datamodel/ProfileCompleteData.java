/*
 * Holds a profile together with friend and relationship values: names, about text, cover picture,
 * album and photo ids, friend details, relationship date parts and several status values. Every
 * field is private and reached only through its own getter and setter, none of which checks,
 * converts or links values, so they can be set in any order. An unset String reads null, an unset
 * long or int reads 0 and IsBlocked reads false.
 */
package com.valnetia.life.datamodel;

public class ProfileCompleteData {
	/**
	 * These ids are long, while Id, CircleGroupId and RelationshipTypeId below are int, so values
	 * beyond the int range cannot be held in those three.
	 */
	private long AlbumId, PhotoId,FriendId,FriendProfileId,UserProfileId,PlayerChaseUserId,UserCoverAlbumId;
	/**
	 * UserProfileLastName gets no null handling, unlike getLastName in ProfileAllData, so callers
	 * receive null or the text null just as stored.
	 */
	private String CoverPictureUrl, UserProfileUniqueName, UserProfileCoverPictureURL, 
	             UserProfileFirstName, RelationshipName,
				 UserProfileAboutMe, UserProfileLastName,RelationshipDay,RelationshipMonth,RelationshipYear;
	private String UserProfileSex,FriendUserName,FriendImageUrl,Location;
	
	/**
	 * IsBlocked is the only boolean; IsFriend, IsVerify, IsMute and IsLocationShared are ints
	 * passed through without being limited to 0 or 1.
	 */
	private boolean IsBlocked;
	private int UserProfileViewCount,CircleGroupId,IsLocationShared;
	private int IsFriend,IsVerify,IsMute,Id,RelationshipTypeId,Status;
	private String UserProfileDOB;
	private int MutualFriendCount;
	
	public long getPlayerChaseUserId() {
		return PlayerChaseUserId;
	}
	public void setPlayerChaseUserId(long playerChaseUserId) {
		PlayerChaseUserId = playerChaseUserId;
	}
	
	public int getCircleGroupId() {
		return CircleGroupId;
	}
	public void setCircleGroupId(int circleGroupId) {
		CircleGroupId = circleGroupId;
	}
	
	public long getUserCoverAlbumId() {
		return UserCoverAlbumId;
	}
	public void setUserCoverAlbumId(long userCoverAlbumId) {
		UserCoverAlbumId = userCoverAlbumId;
	}
	
	/**
	 * Under JavaBeans naming an is-prefixed getter counts only when it returns boolean, so this
	 * int getter and setLocationShared do not form one bean property.
	 */
	public int isLocationShared() {
		return IsLocationShared;
	}
	public void setLocationShared(int locationShared) {
		IsLocationShared = locationShared;
	}
	
	/**
	 * Standard boolean accessor pair, so under JavaBeans naming the property is blocked.
	 */
	public boolean isBlocked() {
		return IsBlocked;
	}
	public void setBlocked(boolean blocked) {
		IsBlocked = blocked;
	}
	
	public long getUserProfileId() {
		return UserProfileId;
	}
	public void setUserProfileId(long userProfileId) {
		UserProfileId = userProfileId;
	}
	
	public String getLocation() {
		return Location;
	}
	public void setLocation(String location) {
		Location = location;
	}
	
	public int getIsFriend() {
		return IsFriend;
	}
	public void setIsFriend(int isFriend) {
		IsFriend = isFriend;
	}
	
	public long getAlbumId() {
		return AlbumId;
	}
	public void setAlbumId(long albumId) {
		AlbumId = albumId;
	}
	
	public String getCoverPictureUrl() {
		return CoverPictureUrl;
	}
	public void setCoverPictureUrl(String coverPictureUrl) {
		CoverPictureUrl = coverPictureUrl;
	}
	
	public long getPhotoId() {
		return PhotoId;
	}
	public void setPhotoId(long photoId) {
		PhotoId = photoId;
	}
	
	public int getUserProfileViewCount() {
		return UserProfileViewCount;
	}
	public void setUserProfileViewCount(int userProfileViewCount) {
		UserProfileViewCount = userProfileViewCount;
	}
	
	public String getUserProfileUniqueName() {
		return UserProfileUniqueName;
	}
	public void setUserProfileUniqueName(String userProfileUniqueName) {
		UserProfileUniqueName = userProfileUniqueName;
	}
	
	public String getUserProfileCoverPictureURL() {
		return UserProfileCoverPictureURL;
	}
	public void setUserProfileCoverPictureURL(String userProfileCoverPictureURL) {
		UserProfileCoverPictureURL = userProfileCoverPictureURL;
	}
	
	public String getUserProfileAboutMe() {
		return UserProfileAboutMe;
	}
	public void setUserProfileAboutMe(String userProfileAboutMe) {
		UserProfileAboutMe = userProfileAboutMe;
	}
	
	public String getUserProfileFirstName() {
		return UserProfileFirstName;
	}
	public void setUserProfileFirstName(String userProfileFirstName) {
		UserProfileFirstName = userProfileFirstName;
	}
	public String getUserProfileLastName() {
		return UserProfileLastName;
	}
	public void setUserProfileLastName(String userProfileLastName) {
		UserProfileLastName = userProfileLastName;
	}
	
	public String getUserProfileSex() {
		return UserProfileSex;
	}
	public void setUserProfileSex(String userProfileSex) {
		UserProfileSex = userProfileSex;
	}
	
	
	
	public int getIsVerify() {
		return IsVerify;
	}
	public void setIsVerify(int isVerify) {
		IsVerify = isVerify;
	}
	public String getUserProfileDOB() {
		return UserProfileDOB;
	}
	public void setUserProfileDOB(String userProfileDOB) {
		UserProfileDOB = userProfileDOB;
	}
	/**
	 * Stored as given; nothing here recomputes it from other fields.
	 */
	public int getMutualFriendCount() {
		return MutualFriendCount;
	}
	public void setMutualFriendCount(int mutualFriendCount) {
		MutualFriendCount = mutualFriendCount;
	}
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public int getRelationshipTypeId() {
		return RelationshipTypeId;
	}
	public void setRelationshipTypeId(int relationshipTypeId) {
		RelationshipTypeId = relationshipTypeId;
	}
	public long getFriendProfileId() {
		return FriendProfileId;
	}
	public void setFriendProfileId(long friendProfileId) {
		FriendProfileId = friendProfileId;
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
	/**
	 * Day, month and year are separate strings with no check that they form a real date, e.g. day
	 * "31" with month "2" is kept as given.
	 */
	public String getRelationshipDay() {
		return RelationshipDay;
	}
	public void setRelationshipDay(String relationshipDay) {
		RelationshipDay = relationshipDay;
	}
	public String getRelationshipMonth() {
		return RelationshipMonth;
	}
	public void setRelationshipMonth(String relationshipMonth) {
		RelationshipMonth = relationshipMonth;
	}
	public String getRelationshipYear() {
		return RelationshipYear;
	}
	public void setRelationshipYear(String relationshipYear) {
		RelationshipYear = relationshipYear;
	}
	/**
	 * Plain int with no named values defined in this class.
	 */
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public String getRelationshipName() {
		return RelationshipName;
	}
	public void setRelationshipName(String relationshipName) {
		RelationshipName = relationshipName;
	}
	public long getFriendId() {
		return FriendId;
	}
	public void setFriendId(long friendId) {
		FriendId = friendId;
	}
	public int getIsMute() {
		return IsMute;
	}
	public void setIsMute(int isMute) {
		IsMute = isMute;
	}
	
}
