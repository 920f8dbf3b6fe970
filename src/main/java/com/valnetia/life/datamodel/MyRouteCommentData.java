/*
 * Holds a single comment-style record with its ids, sender and receiver details, text, dates,
 * location, like and reply counts, flags, paging values and tag profile fields. Each field has a
 * get and set pair that stores or returns it without validation, and defaults of 0, 0.0, false or
 * null apply until a setter runs. Most fields are package-private, so same-package code can skip
 * the setters. The two tag fields at the end are private and reachable only through their
 * accessors. No equals or hashCode override exists, so comparison is by object identity.
 */
package com.valnetia.life.datamodel;

public class MyRouteCommentData {
	long CommentId;
	long BlogId;
	/**
	 * PostedTo and PostedBy are strings, while ToUserProfileId and FromUserProfileId are separate
	 * long ids; setting one pair does not fill the other.
	 */
	String PostedTo;
	String PostedBy;
	String Comment;
	String FullName;
	String Description;
	String CommentDescription;
	String PhotoURL;
	String PostedDate;
	String ArticleFullPath;
	int ArticleID;
	String Type;
	/**
	 * ParentCommentId defaults to 0 when not set, and nothing here checks that it differs from
	 * CommentId.
	 */
	long ParentCommentId;
	long ToUserProfileId;
	long FromUserProfileId;
	int LikeCommentTypeId;
	int result;
	int ActivityId;
	long UserActivityId;
	String SenderUserName;
	String UserProfileUrl;
	String SenderUserUniqueName;
	/**
	 * RecieverUserUniqueName and ReceiverUserName are distinct fields with distinct accessors, so
	 * callers must match each accessor name exactly.
	 */
	String RecieverUserUniqueName;
	String Message;
	/**
	 * Status is a bare int with no allowed set defined here, so any value is stored.
	 */
	int Status;
	String CheckinLocation;
	int CommentLikeCount;
	int CommentReplyCount;
	boolean IsUserLikeIt;
	boolean IsDeleted;
	/**
	 * Longitude and Latitude default to 0.0, which is a real coordinate, so an unset location
	 * cannot be told apart from one at that point.
	 */
	double Longitude;
	double Latitude;
	/**
	 * PageNumber and PageSize accept any int, including 0 or negatives; this class does not clamp
	 * or check them.
	 */
	int PageNumber;
	int PageSize;
	/**
	 * CommentDate and PostedDate are two independent strings, neither parsed nor derived from the
	 * other.
	 */
	String CommentDate;
	String SenderUserImageUrl;
	String ReceiverUserName;

	public long getCommentId() {
		return CommentId;
	}

	public void setCommentId(long commentId) {
		CommentId = commentId;
	}

	public long getBlogId() {
		return BlogId;
	}

	public void setBlogId(long blogId) {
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

	public int getArticleID() {
		return ArticleID;
	}

	public void setArticleID(int articleID) {
		ArticleID = articleID;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public long getParentCommentId() {
		return ParentCommentId;
	}

	public void setParentCommentId(long parentCommentId) {
		ParentCommentId = parentCommentId;
	}

	public long getToUserProfileId() {
		return ToUserProfileId;
	}

	public void setToUserProfileId(long toUserProfileId) {
		ToUserProfileId = toUserProfileId;
	}

	public long getFromUserProfileId() {
		return FromUserProfileId;
	}

	public void setFromUserProfileId(long fromUserProfileId) {
		FromUserProfileId = fromUserProfileId;
	}

	public int getLikeCommentTypeId() {
		return LikeCommentTypeId;
	}

	public void setLikeCommentTypeId(int likeCommentTypeId) {
		LikeCommentTypeId = likeCommentTypeId;
	}

	public int getResult() {
		return result;
	}

	/**
	 * The parameter has the same name as the lowercase field result, so this. is needed; without
	 * it the assignment would write the parameter to itself and leave the field at 0. Other
	 * setters avoid this because their fields start with a capital letter.
	 */
	public void setResult(int result) {
		this.result = result;
	}

	public int getActivityId() {
		return ActivityId;
	}

	public void setActivityId(int activityId) {
		ActivityId = activityId;
	}

	public String getCommentDate() {
		return CommentDate;
	}

	public void setCommentDate(String commentDate) {
		CommentDate = commentDate;
	}

	public long getUserActivityId() {
		return UserActivityId;
	}

	public void setUserActivityId(long userActivityId) {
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

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public String getCheckinLocation() {
		return CheckinLocation;
	}

	public void setCheckinLocation(String checkinLocation) {
		CheckinLocation = checkinLocation;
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
	 * Per JavaBeans naming, isIsUserLikeIt and isIsDeleted expose properties named isUserLikeIt
	 * and isDeleted.
	 */
	public boolean isIsUserLikeIt() {
		return IsUserLikeIt;
	}

	public void setIsUserLikeIt(boolean isUserLikeIt) {
		IsUserLikeIt = isUserLikeIt;
	}

	public boolean isIsDeleted() {
		return IsDeleted;
	}

	public void setIsDeleted(boolean isDeleted) {
		IsDeleted = isDeleted;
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

	public void setRecieverUserUniqueName(
			String recieverUserUniqueName) {
		RecieverUserUniqueName = recieverUserUniqueName;
	}
	
	private String TagProfileName;
	/**
	 * TagProfileId is a String, unlike the long ids above, so it defaults to null rather than 0
	 * and is not checked to be numeric.
	 */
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
