/*
 * Holds one entry in a list of users who liked something, combining the like record (ids, type,
 * status, result) with the liking user's name, photo, location and last login. Fields are
 * package-private and every accessor only stores or returns its field, with no validation or
 * derived values. Several fields share names with EventCommentData but differ in type. ActivityId,
 * ToUserProfileId, LikeCommentTypeId and result are ints here and Strings there, while
 * TotalBadgeCount is a String here and an int there.
 */
package com.valnetia.life.datamodel;

public class EventLikeUserListData {
	int LikeId;
	int FromUserProfileId;
	int ToUserProfileId;
	int LikeCommentTypeId;
	int ActivityId;
	String UserActivityId;
	/**
	 * A String, so a badge total must be parsed before any arithmetic, and it reads null, not 0,
	 * when unset.
	 */
	String TotalBadgeCount;
	/**
	 * The parameter of setResult shares this name, which is why that setter assigns through
	 * this.result.
	 */
	int result;
	String Message;
	int PhotoId;
	int Status;
	String UserName;
	String UserPhoto;
	String UserLocation;
	String UserProfileUniqueName;
	/**
	 * Latitude and Longitude are Strings while Distance is an int; nothing here computes Distance
	 * from the coordinates, so it holds whatever the caller set.
	 */
	String Latitude;
	String Longitude;
	String GeoLocation;
	/**
	 * Stored as an unparsed String, exactly as given.
	 */
	String LastLogin;
	int Distance;
	/**
	 * ContentId and PhotoId default to 0 and are independent; nothing links either of them to
	 * LikeType.
	 */
	int ContentId;
	String LikeType;
	String NotificationType;
	int AlbumUserProfileId;
	int AlbumId;
	/**
	 * An int flag, so values other than 0 and 1 are stored and returned unchanged.
	 */
	int IsBlocked;
	
	public int getIsBlocked() {
		return IsBlocked;
	}

	public void setIsBlocked(int isBlocked) {
		IsBlocked = isBlocked;
	}

	public int getLikeId() {
		return LikeId;
	}

	public void setLikeId(int likeId) {
		LikeId = likeId;
	}

	public int getFromUserProfileId() {
		return FromUserProfileId;
	}

	public void setFromUserProfileId(int fromUserProfileId) {
		FromUserProfileId = fromUserProfileId;
	}

	public int getToUserProfileId() {
		return ToUserProfileId;
	}

	public void setToUserProfileId(int toUserProfileId) {
		ToUserProfileId = toUserProfileId;
	}

	public int getLikeCommentTypeId() {
		return LikeCommentTypeId;
	}

	public void setLikeCommentTypeId(int likeCommentTypeId) {
		LikeCommentTypeId = likeCommentTypeId;
	}

	public int getActivityId() {
		return ActivityId;
	}

	public void setActivityId(int activityId) {
		ActivityId = activityId;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public int getPhotoId() {
		return PhotoId;
	}

	public void setPhotoId(int photoId) {
		PhotoId = photoId;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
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

	public String getUserProfileUniqueName() {
		return UserProfileUniqueName;
	}

	public void setUserProfileUniqueName(String userProfileUniqueName) {
		UserProfileUniqueName = userProfileUniqueName;
	}

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String latitude) {
		Latitude = latitude;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setLongitude(String longitude) {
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

	public int getContentId() {
		return ContentId;
	}

	public void setContentId(int contentId) {
		ContentId = contentId;
	}

	public String getLikeType() {
		return LikeType;
	}

	public void setLikeType(String likeType) {
		LikeType = likeType;
	}

	public String getNotificationType() {
		return NotificationType;
	}

	public void setNotificationType(String notificationType) {
		NotificationType = notificationType;
	}

	public String getUserActivityId() {
		return UserActivityId;
	}

	public void setUserActivityId(String userActivityId) {
		UserActivityId = userActivityId;
	}
	public String getTotalBadgeCount() {
		return TotalBadgeCount;
	}

	public void setTotalBadgeCount(String totalBadgeCount) {
		TotalBadgeCount = totalBadgeCount;
	}

	public int getAlbumUserProfileId() {
		return AlbumUserProfileId;
	}

	public void setAlbumUserProfileId(int albumUserProfileId) {
		AlbumUserProfileId = albumUserProfileId;
	}

	public int getAlbumId() {
		return AlbumId;
	}

	public void setAlbumId(int albumId) {
		AlbumId = albumId;
	}

}
