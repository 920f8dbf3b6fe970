/*
 * Carries one comment on a photo or post, with its text, author and recipient names, profile ids,
 * like and reply counts, location, paging values and tag data, all as plain bean fields with a
 * getter and setter each. No method derives one value from another, so related values must be set
 * one by one. Most fields are package-private, but TagProfileName and TagProfileId are private, so
 * same-package code reaches those two only through their accessors.
 */
package com.valnetia.life.datamodel;

/**
 * Entity
 */

public class GalleryPhotoCommentData {

    /**
     * Description, Comment and CommentDescription are three separate text fields, and setting one
     * leaves the others unchanged.
     */
    String Description;
    String PostedBy;
    String PhotoURL;
    String Comment;
    /**
     * CommentId is a long but ArticleID is an int, so an article id above Integer.MAX_VALUE can't
     * be carried.
     */
    long CommentId;
    String PostedTo;
    String FullName;
    long BlogId;
    String CommentDescription;
    /**
     * PostedDate and CommentDate are kept as strings, and nothing here parses or checks their
     * format.
     */
    String PostedDate;
    String ArticleFullPath;
    int ArticleID;
    String Type;
    /**
     * ParentCommentId defaults to 0 when unset, and no code here ties it to CommentId or to
     * CommentReplyCount.
     */
    long ParentCommentId;
    long ToUserProfileId;
    long FromUserProfileId;
    int LikeCommentTypeId;
    /**
     * Lower-case unlike the other fields, so setResult needs this. to reach it. It is separate
     * from Status and Message, which are set and read on their own.
     */
    int result;
    int ActivityId;
    String CommentDate;
    long UserActivityId;
    String UserProfileUrl;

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

    String SenderUserUniqueName;

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }


    String Message;

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    int Status;

    public String getCheckinLocation() {
        return CheckinLocation;
    }

    public void setCheckinLocation(String checkinLocation) {
        CheckinLocation = checkinLocation;
    }

    String CheckinLocation;

    public int getCommentLikeCount() {
        return CommentLikeCount;
    }

    public void setCommentLikeCount(int commentLikeCount) {
        CommentLikeCount = commentLikeCount;
    }

    /**
     * CommentLikeCount and CommentReplyCount are stored as given, and IsUserLikeIt is not kept in
     * step with the like count.
     */
    int CommentLikeCount;

    public int getCommentReplyCount() {
        return CommentReplyCount;
    }

    public void setCommentReplyCount(int commentReplyCount) {
        CommentReplyCount = commentReplyCount;
    }

    int CommentReplyCount;
    public boolean isIsUserLikeIt() {
        return IsUserLikeIt;
    }

    public void setIsUserLikeIt(boolean isUserLikeIt) {
        IsUserLikeIt = isUserLikeIt;
    }

    boolean IsUserLikeIt;

    public boolean isIsDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        IsDeleted = isDeleted;
    }

    /**
     * A plain flag that starts as false, and no accessor here looks at it before returning text.
     */
    boolean IsDeleted;


    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    /**
     * Longitude and Latitude are doubles here, unlike the long pair in GalleryCategoryData, so
     * fractional degrees are kept. Both start at 0.0.
     */
    double Longitude;


    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    double Latitude;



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

    /**
     * Paging values carried on each comment object. Both start at 0, and nothing here checks them
     * for range or sign.
     */
    int PageNumber;
    int PageSize;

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

    String SenderUserName;
    String SenderUserImageUrl;
    String ReceiverUserName;
    String RecieverUserUniqueName;
    /**
     * Private, unlike most fields in this class, so other classes in the package must use
     * getTagProfileName and setTagProfileName.
     */
    private String TagProfileName;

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

    private String TagProfileId;
}
