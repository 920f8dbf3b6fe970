/*
 * Carries friend, friend-request and profile values as a flat set of independent properties, one
 * private field per value with a public getter and setter that read or overwrite it directly. No
 * constructor is declared, so instances come from the implicit no-argument one and every field
 * starts at its Java default: 0 or 0.0 for numbers, false for booleans, null for strings. Nothing
 * is validated, derived or kept in step between fields. Callers decide which subset to fill for a
 * given use, and an unset number cannot be told apart from a stored zero.
 */
package com.valnetia.life.datamodel;

public class MutualFriendData {
	/**
	 * Fields use capitalised names, so most setters assign without this.; only result and
	 * noofmutualfriend share their parameter's exact name and therefore need this. in their
	 * setters.
	 */
	private long FriendProfileId;
	private String FriendImageUrl;
	private String UserProfileUniqueName;
	private boolean IsOnline;
	/**
	 * IsFriend is an int, not a boolean, so its accessors are getIsFriend/setIsFriend and any int
	 * value is stored unchanged, not just two states.
	 */
	private int IsFriend;
	private int noofmutualfriend;
	private  String Location;
	/**
	 * FriendsCount, TotalFriends and RecentlyAddedFriends are separate counts; nothing compares
	 * them, bounds one by another or keeps them in sync.
	 */
	private int FriendsCount;
	private long UserProfileLikeCount; 
	private long UserProfileViewCount;
	private int TotalFriends;
	private int RecentlyAddedFriends;
	/**
	 * FriendRequestType, Status, FriendRequestSent and StatusId are separate ints; setting one
	 * never changes the others.
	 */
	private int FriendRequestType;
	private String SearchText;
	/**
	 * PageNumber and PageSize take any int, including zero or negatives, and store it as given
	 * with no range check.
	 */
	private int PageNumber;
	private int PageSize;
	private int Status;
	private int CircleGroupId;
	private int FriendRequestSent;
	/**
	 * Longitude and Latitude default to 0.0, which is also a real position on the equator at the
	 * prime meridian, so an unset position cannot be told apart from that point here.
	 */
	private double Longitude;
	private double Latitude;
	/**
	 * Distance is an int while the coordinates are doubles, so a caller holding a fractional
	 * distance must cast it, and the cast truncates toward zero: 3.8 becomes 3 and -3.8 becomes
	 * -3.
	 */
	private int Distance;
	private String FriendEmail;
	private String EmailVerificationCode;
	/**
	 * FriendId, FriendProfileId, RecommendedFriendId, VisitFriendProfileId and MyFriendFriendId
	 * are separate long fields; setting one leaves the rest untouched, so copying an id from one
	 * role to another is the caller's job.
	 */
	private long FriendId;
	private String Message;
	private int StatusId;
	private String Type;
	private long ReceiverUserProfileID;
	/**
	 * SenderCircleGroupID and CircleGroupId are int but ReceiverCircleGroupID is long, so a
	 * receiver value above 2147483647 only fits a sender field through a narrowing cast that wraps
	 * it, for example 2147483648L becomes -2147483648.
	 */
	private int SenderCircleGroupID;
	private String SenderImageUrl;
	private String SenderUserName;
	private long SenderUserProfileID;
	private String ReceiverUserName;
	private String ReceiverImageUrl;
	private String FriendUserName;
	private int result;
	/**
	 * RoleId is a String, unlike the numeric ids around it, so comparing two role ids by content
	 * needs equals rather than ==.
	 */
	private String RoleId;
	private String RoleName;
	private int ActivityId;
	private long UserProfileId;
	private long ReceiverCircleGroupID;
	/**
	 * GeoLocation and Location are plain strings held apart from Latitude and Longitude; nothing
	 * parses one into the other or keeps them in step.
	 */
	private String GeoLocation;
	/**
	 * LastLogin is kept as text and never parsed, so its format is whatever the caller stored.
	 */
	private String LastLogin;
	private long RecommendedFriendId;
	private long VisitFriendProfileId;
	private long MyFriendFriendId;
	private boolean IsAccept;
	private int Id;
	private String LikeType;
	
	public long getFriendId() {
		return FriendId;
	}
	public void setFriendId(long friendId) {
		FriendId = friendId;
	}
	public int getStatusId() {
		return StatusId;
	}
	public void setStatusId(int statusId) {
		StatusId = statusId;
	}
	public String getMessage() {
		return Message;
	}
	public void setMessage(String message) {
		Message = message;
	}
	public String getFriendUserName() {
		return FriendUserName;
	}
	public void setFriendUserName(String friendUserName) {
		FriendUserName = friendUserName;
	}
	public String getSenderUserName() {
		return SenderUserName;
	}
	public void setSenderUserName(String senderUserName) {
		SenderUserName = senderUserName;
	}
	public String getSenderImageUrl() {
		return SenderImageUrl;
	}
	public void setSenderImageUrl(String senderImageUrl) {
		SenderImageUrl = senderImageUrl;
	}
	public long getSenderUserProfileID() {
		return SenderUserProfileID;
	}
	public void setSenderUserProfileID(long senderUserProfileID) {
		SenderUserProfileID = senderUserProfileID;
	}
	public long getReceiverUserProfileID() {
		return ReceiverUserProfileID;
	}
	public void setReceiverUserProfileID(long receiverUserProfileID) {
		ReceiverUserProfileID = receiverUserProfileID;
	}
	public int getSenderCircleGroupID() {
		return SenderCircleGroupID;
	}
	public void setSenderCircleGroupID(int senderCircleGroupID) {
		SenderCircleGroupID = senderCircleGroupID;
	}
	public long getReceiverCircleGroupID() {
		return ReceiverCircleGroupID;
	}
	public void setReceiverCircleGroupID(long receiverCircleGroupID) {
		ReceiverCircleGroupID = receiverCircleGroupID;
	}
	
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public String getRoleId() {
		return RoleId;
	}
	public void setRoleId(String roleId) {
		RoleId = roleId;
	}
	public int getActivityId() {
		return ActivityId;
	}
	public void setActivityId(int activityId) {
		ActivityId = activityId;
	}
	public long getUserProfileId() {
		return UserProfileId;
	}
	public void setUserProfileId(long userProfileId) {
		UserProfileId = userProfileId;
	}
	public String getReceiverUserName() {
		return ReceiverUserName;
	}
	public void setReceiverUserName(String receiverUserName) {
		ReceiverUserName = receiverUserName;
	}
	public String getReceiverImageUrl() {
		return ReceiverImageUrl;
	}
	public void setReceiverImageUrl(String receiverImageUrl) {
		ReceiverImageUrl = receiverImageUrl;
	}
	public String getLocation() {
		return Location;
	}
	public void setLocation(String location) {
		Location = location;
	}
	public int getTotalFriends() {
		return TotalFriends;
	}
	public void setTotalFriends(int totalFriends) {
		TotalFriends = totalFriends;
	}
	public int getRecentlyAddedFriends() {
		return RecentlyAddedFriends;
	}
	public void setRecentlyAddedFriends(int recentlyAddedFriends) {
		RecentlyAddedFriends = recentlyAddedFriends;
	}
	public int getPageNumber() {
		return PageNumber;
	}
	public void setPageNumber(int pageNumber) {
		PageNumber = pageNumber;
	}
	public int getNoofmutualfriend() {
		return noofmutualfriend;
	}
	public void setNoofmutualfriend(int noofmutualfriend) {
		this.noofmutualfriend = noofmutualfriend;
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
	public int getDistance() {
		return Distance;
	}
	public void setDistance(int distance) {
		Distance = distance;
	}
	public long getFriendProfileId() {
		return FriendProfileId;
	}
	public void setFriendProfileId(long friendProfileId) {
		FriendProfileId = friendProfileId;
	}
	public String getFriendImageUrl() {
		return FriendImageUrl;
	}
	public void setFriendImageUrl(String friendImageUrl) {
		FriendImageUrl = friendImageUrl;
	}
	public String getUserProfileUniqueName() {
		return UserProfileUniqueName;
	}
	public void setUserProfileUniqueName(String userProfileUniqueName) {
		UserProfileUniqueName = userProfileUniqueName;
	}
	/**
	 * JavaBeans introspection derives property names from accessors, so isOnline/setOnline expose
	 * a property called online, and isAccept/setAccept one called accept, not names matching the
	 * IsOnline and IsAccept fields.
	 */
	public boolean isOnline() {
		return IsOnline;
	}
	public void setOnline(boolean isOnline) {
		IsOnline = isOnline;
	}
	public int getIsFriend() {
		return IsFriend;
	}
	public void setIsFriend(int isFriend) {
		IsFriend = isFriend;
	}
	public int getFriendsCount() {
		return FriendsCount;
	}
	public void setFriendsCount(int friendsCount) {
		FriendsCount = friendsCount;
	}
	public long getUserProfileLikeCount() {
		return UserProfileLikeCount;
	}
	public void setUserProfileLikeCount(long userProfileLikeCount) {
		UserProfileLikeCount = userProfileLikeCount;
	}
	public long getUserProfileViewCount() {
		return UserProfileViewCount;
	}
	public void setUserProfileViewCount(long userProfileViewCount) {
		UserProfileViewCount = userProfileViewCount;
	}
	public int getFriendRequestType() {
		return FriendRequestType;
	}
	public void setFriendRequestType(int friendRequestType) {
		FriendRequestType = friendRequestType;
	}
	public int getPageSize() {
		return PageSize;
	}
	public void setPageSize(int pageSize) {
		PageSize = pageSize;
	}
	public String getRoleName() {
		return RoleName;
	}
	public void setRoleName(String roleName) {
		RoleName = roleName;
	}

	
	public int getFriendRequestSent() {
		return FriendRequestSent;
	}
	public void setFriendRequestSent(int friendRequestSent) {
		FriendRequestSent = friendRequestSent;
	}
	public int getCircleGroupId() {
		return CircleGroupId;
	}
	public void setCircleGroupId(int circleGroupId) {
		CircleGroupId = circleGroupId;
	}
	public String getFriendEmail() {
		return FriendEmail;
	}
	public void setFriendEmail(String friendEmail) {
		FriendEmail = friendEmail;
	}
	/**
	 * The code is stored and returned exactly as set; no comparison or check against it happens in
	 * this class.
	 */
	public String getEmailVerificationCode() {
		return EmailVerificationCode;
	}
	public void setEmailVerificationCode(String emailVerificationCode) {
		EmailVerificationCode = emailVerificationCode;
	}
	public String getSearchText() {
		return SearchText;
	}
	public void setSearchText(String searchText) {
		SearchText = searchText;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public String getGeoLocation() {
		return GeoLocation;
	}
	public void setGeoLocation(String geoLocation) {
		GeoLocation = geoLocation;
	}
	public long getRecommendedFriendId() {
		return RecommendedFriendId;
	}
	public void setRecommendedFriendId(long recommendedFriendId) {
		RecommendedFriendId = recommendedFriendId;
	}
	public String getLastLogin() {
		return LastLogin;
	}
	public void setLastLogin(String lastLogin) {
		LastLogin = lastLogin;
	}
	
	public long getVisitFriendProfileId() {
		return VisitFriendProfileId;
	}
	public void setVisitFriendProfileId(long visitFriendProfileId) {
		VisitFriendProfileId = visitFriendProfileId;
	}
	public long getMyFriendFriendId() {
		return MyFriendFriendId;
	}
	public void setMyFriendFriendId(long myFriendFriendId) {
		MyFriendFriendId = myFriendFriendId;
	}
	public boolean isAccept() {
		return IsAccept;
	}
	public void setAccept(boolean isAccept) {
		IsAccept = isAccept;
	}
	public String getLikeType() {
		return LikeType;
	}
	public void setLikeType(String likeType) {
		LikeType = likeType;
	}
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
 
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	
}
