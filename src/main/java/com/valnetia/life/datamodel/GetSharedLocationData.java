/*
 * Describes one shared-location entry between a user and a friend or sender. It holds the profile
 * ids, names and image URLs of both sides, the map setting, the position, distance, last login and
 * status flags. All fields are private and reached only through their getters and setters, which
 * store and return values unchanged. The coordinates are boxed Doubles, so they can be null when
 * absent, unlike the other numeric fields, which default to 0.
 */
package com.valnetia.life.datamodel;

public class GetSharedLocationData	 
{
	/**
	 * FriendProfileId and UserProfileId are separate longs that nothing links, and CircleGroupId
	 * is an int id of its own.
	 */
	private long 	FriendProfileId;
	private int 	CircleGroupId;
	private String 	UserProfileUniqueName;
	private long 	UserProfileId;
	/**
	 * Friend and sender each have their own name and image URL; setting one pair leaves the other
	 * unchanged.
	 */
	private String  FriendImageUrl;
	private String  FriendUserName;
	private String  SenderImageUrl;
	private String  SenderUserName;
	private int 	UserMapSetting;	
	private String 	Location;
	private String 	RoleName;
	private String 	GeoLocation;
	/**
	 * Unset coordinates are null, and the getters return them as they are; assigning that result
	 * to a primitive double throws NullPointerException through auto-unboxing.
	 */
	private Double 	Latitude;
	private Double 	Longitude;
	/**
	 * Distance is an int, so a fractional value can only be stored after a cast that drops the
	 * fraction, e.g. 2.7 becomes 2.
	 */
	private int 	Distance;
	/**
	 * LastLogin is a String, not a parsed time, so its format is whatever was set.
	 */
	private String 	LastLogin;
	/**
	 * Status, IsLocationShared and IsFriend are int codes with no range check; when unset they
	 * read 0.
	 */
	private int 	Status;
	private int 	IsLocationShared;
	private int 	IsFriend;
	/**
	 * IsVerify is exposed as the bean property "verify" through isVerify and setVerify.
	 */
	private boolean IsVerify;

	public int getIsLocationShared() {
		return IsLocationShared;
	}

	public void setIsLocationShared(int isLocationShared) {
		this.IsLocationShared = isLocationShared;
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

	public String getFriendImageUrl() {
		return FriendImageUrl;
	}

	public void setFriendImageUrl(String friendImageUrl) {
		FriendImageUrl = friendImageUrl;
	}

	public String getUserProfileUniqueName()
	{
		return UserProfileUniqueName;
	}

	public void setUserProfileUniqueName(String userProfileUniqueName)
	{
		UserProfileUniqueName = userProfileUniqueName;
	}

	public long getUserProfileId()
	{
		return UserProfileId;
	}

	public void setUserProfileId(long userProfileId)
	{
		UserProfileId = userProfileId;
	}

	public String getLocation()
	{
		return Location;
	}

	public void setLocation(String location)
	{
		Location = location;
	}

	public String getRoleName()
	{
		return RoleName;
	}

	public void setRoleName(String roleName)
	{
		RoleName = roleName;
	}

	public String getGeoLocation()
	{
		return GeoLocation;
	}

	public void setGeoLocation(String geoLocation)
	{
		GeoLocation = geoLocation;
	}

	public String getLastLogin()
	{
		return LastLogin;
	}

	public void setLastLogin(String lastLogin)
	{
		LastLogin = lastLogin;
	}

	public Double getLatitude()
	{
		return Latitude;
	}

	public void setLatitude(Double latitude)
	{
		Latitude = latitude;
	}

	public Double getLongitude()
	{
		return Longitude;
	}

	public void setLongitude(Double longitude)
	{
		Longitude = longitude;
	}

	public int getDistance()
	{
		return Distance;
	}

	public void setDistance(int distance)
	{
		Distance = distance;
	}

	public int getIsFriend()
	{
		return IsFriend;
	}

	public void setIsFriend(int isFriend)
	{
		IsFriend = isFriend;
	}

	public int getStatus()
	{
		return Status;
	}

	public void setStatus(int status)
	{
		Status = status;
	}

	public int getCircleGroupId()
	{
		return CircleGroupId;
	}

	public void setCircleGroupId(int circleGroupId)
	{
		CircleGroupId = circleGroupId;
	}

	public int getUserMapSetting()
	{
		return UserMapSetting;
	}

	public void setUserMapSetting(int userMapSetting)
	{
		UserMapSetting = userMapSetting;
	}

	public long getFriendProfileId()
	{
		return FriendProfileId;
	}

	public void setFriendProfileId(long friendProfileId)
	{
		FriendProfileId = friendProfileId;
	}

	public boolean isVerify() {
		return IsVerify;
	}

	public void setVerify(boolean isVerify) {
		IsVerify = isVerify;
	}
}
