/*
 * Holds a user's profile and settings in package-visible fields with getters and setters, most of
 * which store and return values unchanged. The last name is the exception: its setter turns null
 * into an empty string, and its getter also hides a stored "null" text. getUserName builds the
 * display name from the first name plus that cleaned last name.
 */
package com.valnetia.life.datamodel;

public class UserData 
{
	/**
	 * UserProfileId is an int here, while the other model classes in this package keep it as a
	 * long, so moving an id in from them needs a narrowing cast. IsFirstLogin is an int, not a
	 * boolean, and is stored without any range check.
	 */
	int    UserProfileId, SortActivity, DefaultSearchRadius, IsFirstLogin;
	/**
	 * RoleId is text in this class but an int in UploadImageResponseData.
	 */
	String UserProfileCoverPictureURL, UserProfileDOB, UserProfilePrimaryMobile, UserId, RoleId, Roles, UserProfileLastName, UserProfileFirstName, UserProfileUniqueName, UserProfilePrimaryEmail, DistanceUnit;
	boolean IsFacebookConnect, IsTwitterConnect; 
	int FriendsCount, VerificationStatus, MapSetting;
	long AlbumId;
	long PlayerChaseUserId;

	public long getAlbumId() {
		return AlbumId;
	}
	public void setAlbumId(long albumId) {
		AlbumId = albumId;
	}
	public String getDistanceUnit() {
		return DistanceUnit;
	}
	public void setDistanceUnit(String distanceUnit) {
		DistanceUnit = distanceUnit;
	}
	public boolean isIsFacebookConnect() {
		return IsFacebookConnect;
	}
	public void setIsFacebookConnect(boolean isFacebookConnect) {
		IsFacebookConnect = isFacebookConnect;
	}
	public boolean isIsTwitterConnect() {
		return IsTwitterConnect;
	}
	public void setIsTwitterConnect(boolean isTwitterConnect) {
		IsTwitterConnect = isTwitterConnect;
	}
	public int getFriendsCount() {
		return FriendsCount;
	}
	public void setFriendsCount(int friendsCount) {
		FriendsCount = friendsCount;
	}
	public int getSortActivity() {
		return SortActivity;
	}
	public void setSortActivity(int sortActivity) {
		SortActivity = sortActivity;
	}
	public String getUserProfilePrimaryEmail() {
		return UserProfilePrimaryEmail;
	}
	public void setUserProfilePrimaryEmail(String userProfilePrimaryEmail) {
		UserProfilePrimaryEmail = userProfilePrimaryEmail;
	}
	public String getUserName()
	{	
		// The last name goes through its getter, but the first name is read straight from the
		// field. So first name "Ana" with a null last name gives "Ana " with a trailing space,
		// because the single space between the two parts is always added.
		return UserProfileFirstName + " "+ getUserProfileLastName();
	}
	public String getUserProfileFirstName() {
		return UserProfileFirstName;
	}
	public void setUserProfileFirstName(String userProfileFirstName) {
		UserProfileFirstName = userProfileFirstName;
	}
	public String getUserProfileLastName() {
		// The "null" check ignores case, so a stored "NULL" or "Null" also comes back as an empty
		// string. Any other text, including an empty one, is returned as stored.
		return UserProfileLastName != null && !UserProfileLastName.equalsIgnoreCase("null") ? UserProfileLastName : "";
	}
	public void setUserProfileLastName(String userProfileLastName) {
		// Only this setter maps null to "". A write to the field from the same package can still
		// leave it null, and the getter then covers that case.
		if(userProfileLastName != null)
			UserProfileLastName = userProfileLastName;
		else
			UserProfileLastName = "";
	}
	public String getUserProfileUniqueName() {
		return UserProfileUniqueName;
	}
	public void setUserProfileUniqueName(String userProfileUniqueName) {
		UserProfileUniqueName = userProfileUniqueName;
	}
	public int getUserProfileId() {
		return UserProfileId;
	}
	public void setUserProfileId(int userProfileId) {
		UserProfileId = userProfileId;
	}
	public String getUserProfileCoverPictureURL() {
		return UserProfileCoverPictureURL;
	}
	public void setUserProfileCoverPictureURL(String userProfileCoverPictureURL) {
		UserProfileCoverPictureURL = userProfileCoverPictureURL;
	}
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	public String getRoleId() {
		return RoleId;
	}
	public void setRoleId(String roleId) {
		RoleId = roleId;
	}
	public String getRoles() {
		return Roles;
	}
	public void setRoles(String roles) {
		Roles = roles;
	}
	public int getVerificationStatus() {
		return VerificationStatus;
	}
	public void setVerificationStatus(int verificationStatus) {
		VerificationStatus = verificationStatus;
	}
	public String getUserProfilePrimaryMobile() {
		return UserProfilePrimaryMobile;
	}
	public void setUserProfilePrimaryMobile(String userProfilePrimaryMobile) {
		UserProfilePrimaryMobile = userProfilePrimaryMobile;
	}
	public String getUserProfileDOB() {
		return UserProfileDOB;
	}
	public void setUserProfileDOB(String userProfileDOB) {
		UserProfileDOB = userProfileDOB;
	}
	public int getMapSetting() {
		return MapSetting;
	}
	public void setMapSetting(int mapSetting) {
		MapSetting = mapSetting;
	}
	public int getDefaultSearchRadius() {
		return DefaultSearchRadius;
	}
	public void setDefaultSearchRadius(int defaultSearchRadius) {
		DefaultSearchRadius = defaultSearchRadius;
	}
	public int getIsFirstLogin() {
		return IsFirstLogin;
	}
	public void setIsFirstLogin(int isFirstLogin) {
		IsFirstLogin = isFirstLogin;
	}
	/**
	 * PlayerChaseUserId is a long kept apart from UserProfileId and UserId, and nothing here keeps
	 * the three in step.
	 */
	public long getPlayerChaseUserId()
	{
		return PlayerChaseUserId;
	}
	public void setPlayerChaseUserId(long playerChaseUserId)
	{
		PlayerChaseUserId = playerChaseUserId;
	}
}
