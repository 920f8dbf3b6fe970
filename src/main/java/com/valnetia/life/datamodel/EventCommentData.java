/*
 * Holds one comment or activity record in mutable fields, with one get/set or is/set pair per
 * field and no logic of its own. Every setter stores its argument as given, with no null check,
 * trimming or range check, and every getter returns the stored value. A value therefore reads back
 * exactly as the last set call left it. Nothing ties the fields together, so no call order is
 * required. Identifier fields mix types: FromUserProfileId is an int while ToUserProfileId and
 * ParentCommentId are Strings, so code comparing them must convert one side.
 */
package com.valnetia.life.datamodel;

/**
 * Flat holder of comment fields plus like, notification, tag and album fields. Every field is
 * package-private, so code in com.valnetia.life.datamodel can bypass the accessors. Unset Strings read
 * null, ints 0 and booleans false.
 */
public class EventCommentData {

	/**
	 * Kept as a String, so comparing it with an int id needs an explicit conversion, and an unset
	 * value reads null rather than 0.
	 */
	String ActivityId;
	/**
	 * CommentId, BlogId and the other int ids read 0 until set, so a stored 0 cannot be told apart
	 * from an id that was never assigned.
	 */
	int CommentId;
	int BlogId;
	String PostedTo;
	String PostedBy;
	String Comment;
	String FullName;
	String Description;
	String CommentDescription;
	/**
	 * PostedDate and CommentDate are plain Strings with no parsing or format check, so their
	 * validity and ordering are whatever the caller supplied.
	 */
	String PostedDate;
	String PhotoURL;
	String ArticleFullPath;
	String ArticleID;
	String Type;
	String ParentCommentId;
	/**
	 * A String here while FromUserProfileId is an int, so checking whether sender and receiver are
	 * the same profile needs one side converted first.
	 */
	String ToUserProfileId;
	int FromUserProfileId;
	String LikeCommentTypeId;
	/**
	 * Lower-case unlike its neighbours and shadowed by the parameter of setResult, which is why
	 * that setter must write this.result instead of assigning the parameter to itself.
	 */
	String result;
	String CommentDate;
	String UserActivityId;
	String SenderUserUniqueName;
	String UserProfileUrl;
	String Message;
	String CheckinLocation;
	int Status;
	/**
	 * Like and reply counts are stored, not computed: changing IsUserLikeIt or adding a reply
	 * elsewhere does not update them, so callers keep them in step.
	 */
	int CommentLikeCount;
	int CommentReplyCount;
	boolean IsUserLikeIt;
	boolean IsDeleted;
	/**
	 * Coordinates are kept as Strings, so any distance or map use must parse them and cope with
	 * null or malformed text.
	 */
	String Longitude;
	String Latitude;
	/**
	 * PageNumber and PageSize are not checked, so 0 or negative values pass through unchanged.
	 */
	int PageNumber;
	int PageSize;

	String SenderUserName;
	String SenderUserImageUrl;
	String ReceiverUserName;
	String RecieverUserUniqueName;
	String RideName;
	String LikeType;
	
	String NotificationType;
	String TagProfileId;
	String TagProfileName;
	/**
	 * An int here, while the same-named field in EventLikeUserListData is a String, so copying a
	 * badge total between the two classes needs a conversion.
	 */
	int TotalBadgeCount;
	/**
	 * An int rather than a boolean, so values other than 0 and 1 are stored and returned
	 * unchanged.
	 */
	int IsBlocked;
	
	/**
	 * Album and photo ids default to 0 and are set independently; nothing checks that PhotoId
	 * belongs to AlbumId.
	 */
	int AlbumUserProfileId;
	int AlbumId;
	int PhotoId;
	
	public int getIsBlocked() {
		return IsBlocked;
	}

	public void setIsBlocked(int isBlocked) {
		IsBlocked = isBlocked;
	}

	public int getCommentId() {
		return CommentId;
	}

	public void setCommentId(int commentId) {
		CommentId = commentId;
	}

	public int getBlogId() {
		return BlogId;
	}

	public void setBlogId(int blogId) {
		BlogId = blogId;
	}

	public String getPostedTo() {
		return PostedTo;
	}

	public void setPostedTo(String postedTo) {
		PostedTo = postedTo;
	}

	public String getPostedBy() {
		return PostedBy;
	}

	public void setPostedBy(String postedBy) {
		PostedBy = postedBy;
	}

	public String getComment() {
		return Comment;
	}

	public void setComment(String comment) {
		Comment = comment;
	}

	public String getFullName() {
		return FullName;
	}

	public void setFullName(String fullName) {
		FullName = fullName;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getCommentDescription() {
		return CommentDescription;
	}

	public void setCommentDescription(String commentDescription) {
		CommentDescription = commentDescription;
	}

	public String getPhotoURL() {
		return PhotoURL;
	}

	public void setPhotoURL(String photoURL) {
		PhotoURL = photoURL;
	}

	public String getPostedDate() {
		return PostedDate;
	}

	public void setPostedDate(String postedDate) {
		PostedDate = postedDate;
	}

	public String getArticleFullPath() {
		return ArticleFullPath;
	}

	public void setArticleFullPath(String articleFullPath) {
		ArticleFullPath = articleFullPath;
	}

	public String getArticleID() {
		return ArticleID;
	}

	public void setArticleID(String articleID) {
		ArticleID = articleID;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getParentCommentId() {
		return ParentCommentId;
	}

	public void setParentCommentId(String parentCommentId) {
		ParentCommentId = parentCommentId;
	}

	public String getToUserProfileId() {
		return ToUserProfileId;
	}

	public void setToUserProfileId(String toUserProfileId) {
		ToUserProfileId = toUserProfileId;
	}

	public int getFromUserProfileId() {
		return FromUserProfileId;
	}

	public void setFromUserProfileId(int fromUserProfileId) {
		FromUserProfileId = fromUserProfileId;
	}

	public String getLikeCommentTypeId() {
		return LikeCommentTypeId;
	}

	public void setLikeCommentTypeId(String likeCommentTypeId) {
		LikeCommentTypeId = likeCommentTypeId;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getActivityId() {
		return ActivityId;
	}

	public void setActivityId(String activityId) {
		ActivityId = activityId;
	}

	public String getCommentDate() {
		return CommentDate;
	}

	public void setCommentDate(String commentDate) {
		CommentDate = commentDate;
	}

	public String getUserActivityId() {
		return UserActivityId;
	}

	public void setUserActivityId(String userActivityId) {
		UserActivityId = userActivityId;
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

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public String getCheckinLocation() {
		return CheckinLocation;
	}

	public void setCheckinLocation(String checkinLocation) {
		CheckinLocation = checkinLocation;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public int getCommentLikeCount() {
		return CommentLikeCount;
	}

	public void setCommentLikeCount(int commentLikeCount) {
		CommentLikeCount = commentLikeCount;
	}

	public int getCommentReplyCount() {
		return CommentReplyCount;
	}

	public void setCommentReplyCount(int commentReplyCount) {
		CommentReplyCount = commentReplyCount;
	}

	/**
	 * Under JavaBeans naming this is/set pair exposes a property called userLikeIt, not
	 * IsUserLikeIt, so introspecting tools see a name that differs from the field.
	 */
	public boolean isUserLikeIt() {
		return IsUserLikeIt;
	}

	public void setUserLikeIt(boolean userLikeIt) {
		IsUserLikeIt = userLikeIt;
	}

	/**
	 * Likewise exposes a property named deleted for the field IsDeleted; the flag only records
	 * state and removes nothing.
	 */
	public boolean isDeleted() {
		return IsDeleted;
	}

	public void setDeleted(boolean deleted) {
		IsDeleted = deleted;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setLongitude(String longitude) {
		Longitude = longitude;
	}

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String latitude) {
		Latitude = latitude;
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

	public String getReceiverUserName() {
		return ReceiverUserName;
	}

	public void setReceiverUserName(String receiverUserName) {
		ReceiverUserName = receiverUserName;
	}

	public String getRecieverUserUniqueName() {
		return RecieverUserUniqueName;
	}

	public void setRecieverUserUniqueName(String recieverUserUniqueName) {
		RecieverUserUniqueName = recieverUserUniqueName;
	}

	public String getRideName() {
		return RideName;
	}

	public void setRideName(String rideName) {
		RideName = rideName;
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

	public String getTagProfileId() {
		return TagProfileId;
	}

	public void setTagProfileId(String tagProfileId) {
		TagProfileId = tagProfileId;
	}

	public String getTagProfileName() {
		return TagProfileName;
	}

	public void setTagProfileName(String tagProfileName) {
		TagProfileName = tagProfileName;
	}

	public int getTotalBadgeCount() {
		return TotalBadgeCount;
	}

	public void setTotalBadgeCount(int totalBadgeCount) {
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

	public int getPhotoId() {
		return PhotoId;
	}

	public void setPhotoId(int photoId) {
		PhotoId = photoId;
	}
}
