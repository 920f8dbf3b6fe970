/*
 * Groups the values of one comment or activity entry: comment and activity ids with parent links,
 * sender and receiver profile details, like and reply counts, paging inputs, photo fields, and two
 * coordinate pairs. Each accessor pair only reads or replaces its field, so the object's state is
 * whatever the last writer left, through a setter or a direct field write. Field groups are
 * declared between accessor blocks, but none has an initializer. Declaration position therefore
 * has no effect, and each field starts at 0, 0.0, false or null.
 */
package com.valnetia.life.datamodel;

/**
 * Mutable holder with no checks and no derived values. Most fields have package access, so other
 * classes in com.valnetia.life.datamodel can read and write them without the setters; only
 * TagProfileName and TagProfileId are private.
 */
public class MyRideCommentData {
	
	/**
	 * UserActivityId and CommentId are long, yet ParentId and ParentCommentId are int, so copying
	 * a CommentId into ParentCommentId needs a narrowing cast that wraps large values: 2147483648L
	 * becomes -2147483648.
	 */
	long UserActivityId;
	int ActivityId;
	String ActivityName;
	int ParentId;
	/**
	 * FromUserProfileId and ToUserProfileId are int here, while MutualFriendData keeps its profile
	 * ids as long, so moving an id from there to here needs a cast with the same wrapping above
	 * 2147483647.
	 */
	int FromUserProfileId;
	String SenderUserName;
	String SenderUserImageUrl;
	int ToUserProfileId;
	String ReceiverUserName;
	int ActivityPointsPromotionId;
	int PointsAwarded;
	/**
	 * ActivityDate and CommentDate are text stored as given; no parsing, format check or ordering
	 * between them is done.
	 */
	String ActivityDate;
	String CommentDate;
	/**
	 * CommentList is a single String, not a collection; nothing here splits it or keeps
	 * TotalCommentReplyCount in line with it.
	 */
	String CommentList;
	long CommentId;	
	int ParentCommentId;
	String CommentDescription;
	/**
	 * TotalCommentReplyCount, TotalCommentLikeCount, photoscommentcount, photoslikecount and
	 * RideCommentCount are independent ints; no setter adjusts one when another changes, and
	 * negatives are accepted.
	 */
	int TotalCommentReplyCount;
	int TotalCommentLikeCount;
	int LikeCommentTypeId;
	boolean IsUserLikeIt;	
	String UserProfileUrl;
	String SenderUserUniqueName;
	String SenderUserSmallImageUrl;
	String RecieverUserUniqueName;
	/**
	 * PageNumber and PageSize accept any int, including zero or negatives, and keep it unchanged.
	 */
	int PageNumber;
	int PageSize;
	String filepath;
	String photostitle;
	int photoscommentcount;
	int photoslikecount;
	int PhotosId;
	
	
	
	/**
	 * Setters only assign. Because most fields have package access, any check added to a setter
	 * would not cover direct field writes from other classes in this package.
	 */
	public long getUserActivityId() {
		return UserActivityId;
	}
	public void setUserActivityId(long userActivityId) {
		UserActivityId = userActivityId;
	}
	
	public int getActivityId() {
		return ActivityId;
	}
	public void setActivityId(int activityId) {
		ActivityId = activityId;
	}
	public String getActivityName() {
		return ActivityName;
	}
	public void setActivityName(String activityName) {
		ActivityName = activityName;
	}
	public int getParentId() {
		return ParentId;
	}
	public void setParentId(int parentId) {
		ParentId = parentId;
	}
	public int getFromUserProfileId() {
		return FromUserProfileId;
	}
	public void setFromUserProfileId(int fromUserProfileId) {
		FromUserProfileId = fromUserProfileId;
	}
	public String getSenderUserName() {
		return SenderUserName;
	}
	public void setSenderUserName(String senderUserName) {
		SenderUserName = senderUserName;
	}
	public String getSenderUserImageUrl() {
		return SenderUserImageUrl;
	}
	public void setSenderUserImageUrl(String senderUserImageUrl) {
		SenderUserImageUrl = senderUserImageUrl;
	}
	public int getToUserProfileId() {
		return ToUserProfileId;
	}
	public void setToUserProfileId(int toUserProfileId) {
		ToUserProfileId = toUserProfileId;
	}
	public String getReceiverUserName() {
		return ReceiverUserName;
	}
	public void setReceiverUserName(String receiverUserName) {
		ReceiverUserName = receiverUserName;
	}
	public int getActivityPointsPromotionId() {
		return ActivityPointsPromotionId;
	}
	public void setActivityPointsPromotionId(int activityPointsPromotionId) {
		ActivityPointsPromotionId = activityPointsPromotionId;
	}
	public int getPointsAwarded() {
		return PointsAwarded;
	}
	public void setPointsAwarded(int pointsAwarded) {
		PointsAwarded = pointsAwarded;
	}
	public String getCommentDate() {
		return CommentDate;
	}
	public void setCommentDate(String commentDate) {
		CommentDate = commentDate;
	}
	public String getActivityDate() {
		return ActivityDate;
	}
	public void setActivityDate(String activityDate) {
		ActivityDate = activityDate;
	}
	
	public String getCommentList() {
		return CommentList;
	}
	public void setCommentList(String commentList) {
		CommentList = commentList;
	}
	
	public long getCommentId() {
		return CommentId;
	}
	public void setCommentId(long commentId) {
		CommentId = commentId;
	}
	public int getParentCommentId() {
		return ParentCommentId;
	}
	public void setParentCommentId(int parentCommentId) {
		ParentCommentId = parentCommentId;
	}
	public String getCommentDescription() {
		return CommentDescription;
	}
	public void setCommentDescription(String commentDescription) {
		CommentDescription = commentDescription;
	}
	public int getTotalCommentReplyCount() {
		return TotalCommentReplyCount;
	}
	public void setTotalCommentReplyCount(int totalCommentReplyCount) {
		TotalCommentReplyCount = totalCommentReplyCount;
	}
	public int getTotalCommentLikeCount() {
		return TotalCommentLikeCount;
	}
	public void setTotalCommentLikeCount(int totalCommentLikeCount) {
		TotalCommentLikeCount = totalCommentLikeCount;
	}
	public int getLikeCommentTypeId() {
		return LikeCommentTypeId;
	}
	public void setLikeCommentTypeId(int likeCommentTypeId) {
		LikeCommentTypeId = likeCommentTypeId;
	}
	/**
	 * JavaBeans introspection strips only the leading is from a boolean getter, so
	 * isIsUserLikeIt/setIsUserLikeIt expose a property named isUserLikeIt; isIsParent and
	 * isIsUserLikeAcitvity likewise yield isParent and isUserLikeAcitvity.
	 */
	public boolean isIsUserLikeIt() {
		return IsUserLikeIt;
	}
	public void setIsUserLikeIt(boolean isUserLikeIt) {
		IsUserLikeIt = isUserLikeIt;
	}

	public String getUserProfileUrl() {
		return UserProfileUrl;
	}
	public void setUserProfileUrl(String userProfileUrl) {
		UserProfileUrl = userProfileUrl;
	}
	public String getSenderUserUniqueName() {
		return SenderUserUniqueName;
	}
	public void setSenderUserUniqueName(String senderUserUniqueName) {
		SenderUserUniqueName = senderUserUniqueName;
	}
	public String getSenderUserSmallImageUrl() {
		return SenderUserSmallImageUrl;
	}
	public void setSenderUserSmallImageUrl(String senderUserSmallImageUrl) {
		SenderUserSmallImageUrl = senderUserSmallImageUrl;
	}
	public String getRecieverUserUniqueName() {
		return RecieverUserUniqueName;
	}
	public void setRecieverUserUniqueName(String recieverUserUniqueName) {
		RecieverUserUniqueName = recieverUserUniqueName;
	}
	public int getPageNumber() {
		return PageNumber;
	}
	public void setPageNumber(int pageNumber) {
		PageNumber = pageNumber;
	}
	public int getPageSize() {
		return PageSize;
	}
	public void setPageSize(int pageSize) {
		PageSize = pageSize;
	}
	public String getFilepath() {
		return filepath;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	public String getPhotostitle() {
		return photostitle;
	}
	public void setPhotostitle(String photostitle) {
		this.photostitle = photostitle;
	}
	public int getPhotoscommentcount() {
		return photoscommentcount;
	}
	public void setPhotoscommentcount(int photoscommentcount) {
		this.photoscommentcount = photoscommentcount;
	}
	public int getPhotoslikecount() {
		return photoslikecount;
	}
	public void setPhotoslikecount(int photoslikecount) {
		this.photoslikecount = photoslikecount;
	}
	public int getPhotosId() {
		return PhotosId;
	}
	public void setPhotosId(int photosId) {
		PhotosId = photosId;
	}	
	
	/**
	 * Type is an int here but a String in MutualFriendData, so a value moved between the two
	 * classes needs an explicit conversion, and a non-numeric string has no int form.
	 */
	int Type;
	String RideMakeModel;
	String CheckinLocation;
	/**
	 * CheckinLongitude/CheckinLatitude and Longitude/Latitude are two independent pairs; setting
	 * one pair never changes the other, and an unset pair reads 0.0, 0.0.
	 */
	double CheckinLongitude;
	double CheckinLatitude;
	boolean IsParent;
	double Longitude;
	double Latitude;
	
	public int getType() {
		return Type;
	}
	public void setType(int type) {
		Type = type;
	}
	public String getRideMakeModel() {
		return RideMakeModel;
	}
	public void setRideMakeModel(String rideMakeModel) {
		RideMakeModel = rideMakeModel;
	}
	public String getCheckinLocation() {
		return CheckinLocation;
	}
	public void setCheckinLocation(String checkinLocation) {
		CheckinLocation = checkinLocation;
	}
	public double getCheckinLongitude() {
		return CheckinLongitude;
	}
	public void setCheckinLongitude(double checkinLongitude) {
		CheckinLongitude = checkinLongitude;
	}
	public double getCheckinLatitude() {
		return CheckinLatitude;
	}
	public void setCheckinLatitude(double checkinLatitude) {
		CheckinLatitude = checkinLatitude;
	}
	public boolean isIsParent() {
		return IsParent;
	}
	public void setIsParent(boolean isParent) {
		IsParent = isParent;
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
	/**
	 * ImageUrl is held apart from SenderUserImageUrl and SenderUserSmallImageUrl; none is derived
	 * from another, so each must be set on its own.
	 */
	String ImageUrl;

	public String getImageUrl() {
		return ImageUrl;
	}
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
	
	boolean IsUserLikeAcitvity;
	int RideCommentCount;
	
	
	public boolean isIsUserLikeAcitvity() {
		return IsUserLikeAcitvity;
	}
	public void setIsUserLikeAcitvity(boolean isUserLikeAcitvity) {
		IsUserLikeAcitvity = isUserLikeAcitvity;
	}
	public int getRideCommentCount() {
		return RideCommentCount;
	}
	public void setRideCommentCount(int rideCommentCount) {
		RideCommentCount = rideCommentCount;
	}
	/**
	 * ContentId is an int, so it cannot hold an id above 2147483647 without wrapping. Message and
	 * Status have the same names and types as in MutualFriendData, so both classes offer matching
	 * getMessage and getStatus, though no shared interface ties them.
	 */
	int ContentId;
	String Message;
	int Status;
	
	public int getContentId() {
		return ContentId;
	}
	public void setContentId(int contentId) {
		ContentId = contentId;
	}
	public String getMessage() {
		return Message;
	}
	public void setMessage(String message) {
		Message = message;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	
	/**
	 * TagProfileId is a String, unlike the numeric ids elsewhere in this class, so compare it with
	 * equals and convert it explicitly before using it as a number.
	 */
	private String TagProfileName;
	private String TagProfileId;
	public String getTagProfileName() {
		return TagProfileName;
	}
	public void setTagProfileName(String tagProfileName) {
		TagProfileName = tagProfileName;
	}
	public String getTagProfileId() {
		return TagProfileId;
	}
	public void setTagProfileId(String tagProfileId) {
		TagProfileId = tagProfileId;
	}
	
}
