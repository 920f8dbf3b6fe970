/*
 * Holds one mutable record with ids, sender and receiver names, comment and like counts, check-in
 * coordinates, and video and photo fields. Four fields hold comma-separated lists: ImageWidth,
 * ImageHeight, GroupPhotosId and filepath. getImageWidths, getImageHeights, getGroupPhotosIds and
 * getFilepath split these lists into the shared Images array, and slot i takes entry i of each
 * list. initializeImages creates that array once, sized by the first list to be expanded, and each
 * later expansion writes into the same slots. Apart from these methods and getRideMakeModel, which
 * turns null or the text "null" into an empty string, each member only reads or writes one field.
 */
package com.valnetia.life.datamodel;

public class MyRouteData {

	private long PhotosId;
	private long ActivityId;
	private long AlbumId;
	private int AlbumType;
	private int TotalCount;
	private long ParentId;
    private long FromUserProfileId;
	private String SenderUserName;
	private String SenderUserImageUrl;
	private String SenderUserUniqueName;
	private String RecieverUserUniqueName;
	private long ToUserProfileId;
	private String ReceiverUserName;
	
	private String CreatedDate;
	private long CommentId;
	private String CommentDescription;
	private long TotalCommentReplyCount;
	private long TotalCommentLikeCount;
	private long LikeCommentTypeId;
	private boolean IsUserLikeIt;
	private long UserActivityId;
	private boolean IsUserLikeAcitvity;
	
	
	
	private long photoscommentcount;
	private long photoslikecount;
	private String photostitle;
	
	private String VideoThumbnailUrl;
	/**
	 * Comma-separated list of paths, stored raw by setFilepath and split into Images only when
	 * getFilepath runs.
	 */
	private String filepath;	   
	
	/**
	 * ImageWidth and ImageHeight are both comma-separated numeric text, one entry per image, and
	 * may contain decimals; the expansion methods keep only the whole part.
	 */
	private String  ImageWidth;
	private String  ImageHeight;
	private String  TagProfileId;
	private String  TagProfileName;
	/**
	 * Shared per-image array filled from the list fields. The field has the same simple name as
	 * its element type: where an expression is expected, the name means this field, and in type
	 * positions such as new Images[length] it means the class.
	 */
	private Images[]  Images;
	private String  GroupPhotosId;
	private String EmotionsExpression;
	private String RideImage;
	private double CheckinLongitude;
	private double CheckinLatitude;
	private String CheckinLocation;
	private int LoginUserEmotion;
	/**
	 * Read through getRideMakeModel, which never returns null.
	 */
	private String RideMakeModel;
	private String sectionHeader;
	private String AnnouncementTitle;
	private int VideoId;
	private boolean isVideoCompleted;
	private boolean isHavingCommentsAndLikes;
	private boolean isMute;
	private boolean isPending;
    private String MapUpdateAfterCheckIn;
    private String DontUpdateOnMap;
    private boolean IsFacebookConnect;
    private boolean IsTwitterConnect;
    private String CircleGroupId;
    private String NewCircleGroup;
    private String UniqueAlbumKey;
    private boolean errorOccuredUpload;

    public String getUniqueAlbumKey() {
        return UniqueAlbumKey;
    }

    public void setUniqueAlbumKey(String uniqueAlbumKey) {
        UniqueAlbumKey = uniqueAlbumKey;
    }

    public boolean isPending() {
		return isPending;
	}

	public void setPending(boolean isPending) {
		this.isPending = isPending;
	}

	public boolean isMute() {
		return isMute;
	}

	public void setMute(boolean isMute) {
		this.isMute = isMute;
	}

	public boolean isVideoCompleted() {
		return isVideoCompleted;
	}

	public void setVideoCompleted(boolean isVideoCompleted) {
		this.isVideoCompleted = isVideoCompleted;
	}

	public int getVideoId() {
		return VideoId;
	}

	public void setVideoId(int videoId) {
		VideoId = videoId;
	}

	public String getSectionHeader()
	 {
	 	 return sectionHeader;
	 }

    public void setSectionHeader(String sectionHeader)
    {
    	 this.sectionHeader = sectionHeader;
    }

    public String getAnnouncementTitle() {
        return AnnouncementTitle;
    }

    public void setAnnouncementTitle(String announcementTitle) {
        AnnouncementTitle = announcementTitle;
    }

    public long getUserActivityId() {
		return UserActivityId;
	}

	public void setUserActivityId(long userActivityId) {
		UserActivityId = userActivityId;
	}

	public long getActivityId() {
		return ActivityId;
	}

	public void setActivityId(long activityId) {
		ActivityId = activityId;
	}

	public long getAlbumId() {
		return AlbumId;
	}

	public void setAlbumId(long albumId) {
		AlbumId = albumId;
	}

	public int getAlbumType() {
		return AlbumType;
	}

	public void setAlbumType(int albumType) {
		AlbumType = albumType;
	}

	public int getTotalCount() {
		return TotalCount;
	}

	public void setTotalCount(int totalCount) {
		TotalCount = totalCount;
	}

	public long getParentId() {
		return ParentId;
	}

	public void setParentId(long parentId) {
		ParentId = parentId;
	}

	public long getFromUserProfileId() {
		return FromUserProfileId;
	}

	public void setFromUserProfileId(long fromUserProfileId) {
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

	public long getToUserProfileId() {
		return ToUserProfileId;
	}

	public void setToUserProfileId(long toUserProfileId) {
		ToUserProfileId = toUserProfileId;
	}

	public String getReceiverUserName() {
		return ReceiverUserName;
	}

	public void setReceiverUserName(String receiverUserName) {
		ReceiverUserName = receiverUserName;
	}

	public String getCreatedDate() {
		return CreatedDate;
	}

	public void setCreatedDate(String createdDate) {
		CreatedDate = createdDate;
	}

	public long getCommentId() {
		return CommentId;
	}

	public void setCommentId(long commentId) {
		CommentId = commentId;
	}

	public String getCommentDescription() {
		return CommentDescription;
	}

	public void setCommentDescription(String commentDescription) {
		CommentDescription = commentDescription;
	}

	public long getTotalCommentReplyCount() {
		return TotalCommentReplyCount;
	}

	public void setTotalCommentReplyCount(long totalCommentReplyCount) {
		TotalCommentReplyCount = totalCommentReplyCount;
	}

	public long getTotalCommentLikeCount() {
		return TotalCommentLikeCount;
	}

	public void setTotalCommentLikeCount(long totalCommentLikeCount) {
		TotalCommentLikeCount = totalCommentLikeCount;
	}

	public long getLikeCommentTypeId() {
		return LikeCommentTypeId;
	}

	public void setLikeCommentTypeId(long likeCommentTypeId) {
		LikeCommentTypeId = likeCommentTypeId;
	}

	public boolean isUserLikeIt() {
		return IsUserLikeIt;
	}

	public void setUserLikeIt(boolean isUserLikeIt) {
		IsUserLikeIt = isUserLikeIt;
	}
	public String getSenderUserUniqueName() {
		return SenderUserUniqueName;
	}

	public void setSenderUserUniqueName(String senderUserUniqueName) {
		SenderUserUniqueName = senderUserUniqueName;
	}
	public  String getRecieverUserUniqueName() {
		return RecieverUserUniqueName;
	}

	public void setRecieverUserUniqueName(String recieverUserUniqueName) {
		RecieverUserUniqueName = recieverUserUniqueName;
	}

	// Also fills the Images array from the comma-separated widths, heights, ids and paths.
	public String getFilepath() 	{
		// Order matters: widths, then heights, then two or more group photo ids may create the
		// array. Calling this getter again rewrites the same entries rather than starting afresh.
		// When filepath is null, Images is left untouched.
		if (filepath != null) {
			    // A NumberFormatException from a width or height entry propagates out of this
			    // getter before any path is written, and slots already parsed keep their new
			    // values.
			    getImageWidths();
			    getImageHeights();
			    getGroupPhotosIds();
				// split drops trailing empty entries, so "a.jpg,b.jpg," gives two paths, while an
				// empty filepath gives one empty path; each entry is trimmed, so " b.jpg" is
				// stored as "b.jpg".
				String[] filepaths = filepath.split(",");
				if (filepaths != null) {
					// If widths, heights or ids already created a shorter array, a longer path
					// list runs past its end and throws ArrayIndexOutOfBoundsException; a shorter
					// list leaves the paths in the last slots unchanged.
					initializeImages(filepaths.length);
					for (int i = 0; i < filepaths.length; i++)	{
						Images[i].setFilePath(filepaths[i].trim());
					}
				}
			}
			return filepath;	
	}
    
    public String getVideoThumbnailUrl() {
		return VideoThumbnailUrl;
	}

	public void setVideoThumbnailUrl(String videoThumbnailUrl) {
		VideoThumbnailUrl = videoThumbnailUrl;
	}

	/**
	 * Only stores the list; Images gets the new paths on the next getFilepath call, and slots
	 * beyond the new list's length keep their old paths.
	 */
	public void setFilepath(String filepath){
		this.filepath = filepath;
	}
	
	/**
	 * Builds the array only when it is null, filling every slot with a new Images so later setters
	 * never meet a null element. The first caller fixes the length: widths "100,200,300" make
	 * three slots, heights "50,60" then change slots 0 and 1 only, and paths "a,b,c,d" would reach
	 * index 3 and throw ArrayIndexOutOfBoundsException. A non-null array, including one from
	 * setImages, is kept as it is.
	 */
	private void initializeImages(int length)	{
		if (Images == null) {	
			Images = new Images[length];	
			for (int i = 0; i < length; i++)
				Images[i] = new Images();
		}
	}
	
	public String getPhotostitle() {		
		return photostitle;
	}
	public void setPhotostitle(String photostitle) {
		this.photostitle = photostitle;
	}
	
	public long getPhotoscommentcount() {
		return photoscommentcount;
	}
	public void setPhotoscommentcount(long photoscommentcount) {
		this.photoscommentcount = photoscommentcount;
	}
	
	public long getPhotoslikecount() {
		return photoslikecount;
	}
	public void setPhotoslikecount(long photoslikecount) {
		this.photoslikecount = photoslikecount;
	}
	
	public long getPhotosId() {	
		return PhotosId;
	}
	public void setPhotosId(long photosId) {
		PhotosId = photosId;
	}
	
	/**
	 * Returns "" when the field is null or holds the four-letter text "null", so callers always
	 * get a non-null string; any other value, including blank text, is returned unchanged.
	 */
	public String getRideMakeModel() {
		if (RideMakeModel == null || RideMakeModel.equals("null"))
			return "";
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

	public boolean isUserLikeAcitvity() {
		return IsUserLikeAcitvity;
	}

	public void setUserLikeAcitvity(boolean isUserLikeAcitvity) {
		IsUserLikeAcitvity = isUserLikeAcitvity;
	}

	public String getRideImage() {
		return RideImage;
	}

	public void setRideImage(String rideImage) {
		RideImage = rideImage;
	}

	/**
	 * Returns the raw comma-separated list; per-image heights are in Images only after
	 * getImageHeights runs.
	 */
	public String getImageHeight() {
		return ImageHeight;
	}

	public void setImageHeight(String imageHeight) {
		ImageHeight = imageHeight;
	}	

	public String getImageWidth() {
		return ImageWidth;
	}

	public void setImageWidth(String imageWidth) {
		ImageWidth = imageWidth;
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
	
	/**
	 * Returns the array itself, not a copy. It stays null until getFilepath, getImageWidths,
	 * getImageHeights or getGroupPhotosIds expands a non-null list, or setImages supplies one.
	 */
	public com.valnetia.life.datamodel.Images[] getImages() {
		return Images;
	}

	/**
	 * Replaces the array by reference. Because initializeImages never rebuilds a non-null array,
	 * the supplied length limits later expansions, and a null element makes the next expansion
	 * that reaches it throw NullPointerException.
	 */
	public void setImages(com.valnetia.life.datamodel.Images[] images) {
		Images = images;
	}

	public String getGroupPhotosId() {
		return GroupPhotosId;
	}

	public void setGroupPhotosId(String groupPhotosId) {
		GroupPhotosId = groupPhotosId;
	}	
	
	 public String getEmotionsExpression()
	 {
		 return EmotionsExpression;
	 }
      public void setEmotionsExpression(String emotionsExpression)
      {
    	  EmotionsExpression =emotionsExpression;
      }
           

     public int getLoginUserEmotion()
    {
 	   return LoginUserEmotion;
    }
    public void setLoginUserEmotion(int loginUserEmotion)
    {
 	   LoginUserEmotion = loginUserEmotion;
    }
	
	public boolean isHavingCommentsAndLikes() {
		return isHavingCommentsAndLikes;
	}

	public void setHavingCommentsAndLikes(boolean isHavingCommentsAndLikes) {
		this.isHavingCommentsAndLikes = isHavingCommentsAndLikes;
	}

	/**
	 * Despite the get prefix this returns nothing and writes heights into Images. Each entry is
	 * trimmed, parsed as a float and cast to int, which truncates toward zero: "480.9" gives 480
	 * and "-1.5" gives -1. An empty or non-numeric entry, as in "100,,200" or an empty
	 * ImageHeight, throws NumberFormatException after earlier slots are written; a null
	 * ImageHeight leaves Images untouched. Values above 16777216 can lose precision in the float
	 * step.
	 */
	public void getImageHeights() {
		if (ImageHeight != null) {
			String[] imagesHeights = ImageHeight.split(",");
			if (imagesHeights != null) { 
				initializeImages(imagesHeights.length);
				for (int i = 0; i < imagesHeights.length; i++) 			
					Images[i].setImageHeight((int)Float.valueOf(imagesHeights[i].trim()).floatValue());
			}
		}
	}
		
	/**
	 * Ids are written only when the list has two or more entries, so a single id leaves every slot
	 * unchanged. Like widths and heights, two or more ids create the array when absent; an existing
	 * one must have at least as many slots as ids. Ids are stored untrimmed, unlike widths, heights
	 * and paths.
	 */
	public void getGroupPhotosIds() {
		if (GroupPhotosId != null) {
			String[] imagesIds = GroupPhotosId.split(",");
			if (imagesIds != null) { 
                if(imagesIds.length > 1) {
				initializeImages(imagesIds.length);
				for (int i = 0; i < imagesIds.length; i++)	{		
					// With "12, 13", slot 1 receives " 13" with its leading space.
					Images[i].setGroupPhotosId(imagesIds[i]);	
				}
                }
			}
		}
	}
	
	/**
	 * Works like getImageHeights but for widths, and float parsing also accepts forms such as
	 * "1e3", giving 1000. getFilepath calls it first, so when Images is null and ImageWidth is
	 * set, the width count decides the array length.
	 */
	public void getImageWidths() {
		if (ImageWidth != null) {
			String[] imagesWdiths = ImageWidth.split(",");			
			if (imagesWdiths != null)	{
			  initializeImages(imagesWdiths.length);
			  for (int i = 0; i < imagesWdiths.length; i++) {			
				 Images[i].setImageWidth((int)Float.valueOf(imagesWdiths[i].trim()).floatValue());
			}
		}
		}
	}

    public String getMapUpdateAfterCheckIn() {
        return MapUpdateAfterCheckIn;
    }

    public void setMapUpdateAfterCheckIn(String mapUpdateAfterCheckIn) {
        MapUpdateAfterCheckIn = mapUpdateAfterCheckIn;
    }

    public String getDontUpdateOnMap() {
        return DontUpdateOnMap;
    }

    public void setDontUpdateOnMap(String dontUpdateOnMap) {
        DontUpdateOnMap = dontUpdateOnMap;
    }

    public boolean isFacebookConnect() {
        return IsFacebookConnect;
    }

    public void setFacebookConnect(boolean isFacebookConnect) {
        IsFacebookConnect = isFacebookConnect;
    }

    public boolean isTwitterConnect() {
        return IsTwitterConnect;
    }

    public void setTwitterConnect(boolean isTwitterConnect) {
        IsTwitterConnect = isTwitterConnect;
    }

    public String getCircleGroupId() {
        return CircleGroupId;
    }

    public void setCircleGroupId(String circleGroupID) {
        CircleGroupId = circleGroupID;
    }

    public String getNewCircleGroup() {
        return NewCircleGroup;
    }

    public void setNewCircleGroup(String newCircleGroup) {
        NewCircleGroup = newCircleGroup;
    }

    public boolean isErrorOccuredUpload() {
        return errorOccuredUpload;
    }

    public void setErrorOccuredUpload(boolean errorOccuredUpload) {
        this.errorOccuredUpload = errorOccuredUpload;
    }
}
