/*
 * Holds a flat set of profile values (names, contact and location details, body measurements,
 * descriptive text and several counters), each behind its own getter and setter. No method reads
 * or changes any field but its own, so values can be set in any order. A new instance reads null
 * for every String and 0 for every long until set. getLastName is the only getter that alters what
 * it returns; it turns a missing last name into an empty string.
 */
package com.valnetia.life.datamodel;

public class ProfileAllData {
	/**
	 * Fields have default (package) access, so code in the same package can read them directly and
	 * so skip the empty-string handling in getLastName.
	 */
	String FirstName;
	String CoverPictureURL;
	/**
	 * Birth date and last login date are kept as text with no parsing or format check, so getters
	 * return exactly what was stored.
	 */
	String UserProfileDOB,lastLoginDate;
	/**
	 * LastLoginDays is a separate number from lastLoginDate and neither setter updates the other,
	 * so the two can disagree if only one is set.
	 */
	long UserProfileId,LastLoginDays;
	String LastName;
	String UserProfileSex,Address;
	/**
	 * Age is set on its own and is not worked out from UserProfileDOB, so changing the birth date
	 * leaves Age as it was.
	 */
	long Age;
	String UserProfilePrimaryMobile;
	String UserProfileOfficePhone;
	String UserProfilePrimaryFax;
	String UserProfilePrimaryEmail;
	String CityName;
	String StateName;
	long StateID;
	String CountryName;
	long CountryID;
	long ZipCode;
	String RealPhotoURL,RoleName;
	
	String BriefBio;
	/**
	 * Height is text, while weight, hips, waist, chest cup and shoe size are whole numbers, so
	 * fractional values cannot be held in those and they read 0 until set.
	 */
	String HeightValue ;
	long WeightValue ;
	String EyeColorName;
	String SkinColorName;
	String HairColorsName;
	long ShoeSizesName ;
	String DressSizeName;
	String ExperiencesName;
	long ChestCup;
	String BodyType;
	String EthnicityName;
	long HipsValue;
	long WaistValue;
	String ModelGenres;
	/**
	 * These three are long values rather than booleans; the class gives no meaning to them and
	 * returns them exactly as set.
	 */
	long AlreadyFollowing ;
	long AlreadyLiked;
	long AlreadyInCircles;
	/**
	 * Counts are only stored here, never incremented or range-checked.
	 */
	long ConnectionCount,UserProfileCommentCount,FollowingCount,FollowerCount;
	
	
	
	public String getFirstName() {
		// Unlike getLastName, this returns the stored value untouched, so it may be null or the
		// text null.
		return FirstName;
	}
	public void setFirstName(String firstName) {
		FirstName = firstName;
	}
	public long getUserProfileId() {
		return UserProfileId;
	}
	public void setUserProfileId(long userProfileId) {
		UserProfileId = userProfileId;
	}
	public String getLastName() {
		// Returns an empty string when the stored value is null or the text null in any letter
		// case, e.g. null, "null" and "NULL" all give "", while "Smith" comes back as is.
		// setLastName stores the raw value, so the field itself may still hold either form and
		// direct field reads see it.
		return (LastName==null  || LastName.equalsIgnoreCase("null"))?"":LastName;
	}
	public void setLastName(String lastName) {
		LastName = lastName;
	}
	public String getUserProfileDOB() {
		return UserProfileDOB;
	}
	public void setUserProfileDOB(String userProfileDOB) {
		UserProfileDOB = userProfileDOB;
	}
	public String getCityName() {
		return CityName;
	}
	public void setCityName(String cityName) {
		CityName = cityName;
	}
	public String getStateName() {
		return StateName;
	}
	public void setStateName(String stateName) {
		StateName = stateName;
	}
	public long getStateID() {
		return StateID;
	}
	public void setStateID(long stateID) {
		StateID = stateID;
	}
	public String getCountryName() {
		return CountryName;
	}
	public void setCountryName(String countryName) {
		CountryName = countryName;
	}
	public long getCountryID() {
		return CountryID;
	}
	public void setCountryID(long countryID) {
		CountryID = countryID;
	}
	public long getZipCode() {
		return ZipCode;
	}
	public void setZipCode(long zipCode) {
		ZipCode = zipCode;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getRealPhotoURL() {
		return RealPhotoURL;
	}
	public void setRealPhotoURL(String realPhotoURL) {
		RealPhotoURL = realPhotoURL;
	}
	public String getBriefBio() {
		return BriefBio;
	}
	public void setBriefBio(String briefBio) {
		BriefBio = briefBio;
	}
	public String getHeightValue() {
		return HeightValue;
	}
	public void setHeightValue(String heightValue) {
		HeightValue = heightValue;
	}
	public long getWeightValue() {
		return WeightValue;
	}
	public void setWeightValue(long weightValue) {
		WeightValue = weightValue;
	}
	public String getEyeColorName() {
		return EyeColorName;
	}
	public void setEyeColorName(String eyeColorName) {
		EyeColorName = eyeColorName;
	}
	public String getSkinColorName() {
		return SkinColorName;
	}
	public void setSkinColorName(String skinColorName) {
		SkinColorName = skinColorName;
	}
	public String getHairColorsName() {
		return HairColorsName;
	}
	public void setHairColorsName(String hairColorsName) {
		HairColorsName = hairColorsName;
	}
	public long getShoeSizesName() {
		// Returns a number, not text, and reads 0 until set.
		return ShoeSizesName;
	}
	public void setShoeSizesName(long shoeSizesName) {
		ShoeSizesName = shoeSizesName;
	}
	public String getDressSizeName() {
		return DressSizeName;
	}
	public void setDressSizeName(String dressSizeName) {
		DressSizeName = dressSizeName;
	}
	public String getExperiencesName() {
		return ExperiencesName;
	}
	public void setExperiencesName(String experiencesName) {
		ExperiencesName = experiencesName;
	}
	public long getChestCup() {
		return ChestCup;
	}
	public void setChestCup(long chestCup) {
		ChestCup = chestCup;
	}
	public String getBodyType() {
		return BodyType;
	}
	public void setBodyType(String bodyType) {
		BodyType = bodyType;
	}
	public String getEthnicityName() {
		return EthnicityName;
	}
	public void setEthnicityName(String ethnicityName) {
		EthnicityName = ethnicityName;
	}
	public long getHipsValue() {
		return HipsValue;
	}
	public void setHipsValue(long hipsValue) {
		HipsValue = hipsValue;
	}
	public long getWaistValue() {
		return WaistValue;
	}
	public void setWaistValue(long waistValue) {
		WaistValue = waistValue;
	}
	public String getModelGenres() {
		return ModelGenres;
	}
	public void setModelGenres(String modelGenres) {
		ModelGenres = modelGenres;
	}
	
	public long getLastLoginDays() {
		return LastLoginDays;
	}
	public void setLastLoginDays(long lastLoginDays) {
		LastLoginDays = lastLoginDays;
	}
	
	public String getLastLoginDate() {
		return lastLoginDate;
	}
	public void setLastLoginDate(String lastLoginDate) {
		// this. is needed because the parameter shares the lower-case field name; without it the
		// parameter would be assigned to itself and the field would stay null.
		this.lastLoginDate = lastLoginDate;
	}
	
	public String getUserProfileSex() {
		return UserProfileSex;
	}
	public void setUserProfileSex(String userProfileSex) {
		UserProfileSex = userProfileSex;
	}
	public long getAge() {
		return Age;
	}
	public void setAge(long age) {
		Age = age;
	}
	public String getUserProfilePrimaryMobile() {
		return UserProfilePrimaryMobile;
	}
	public void setUserProfilePrimaryMobile(String userProfilePrimaryMobile) {
		UserProfilePrimaryMobile = userProfilePrimaryMobile;
	}
	public String getUserProfileOfficePhone() {
		return UserProfileOfficePhone;
	}
	public void setUserProfileOfficePhone(String userProfileOfficePhone) {
		UserProfileOfficePhone = userProfileOfficePhone;
	}
	public String getUserProfilePrimaryFax() {
		return UserProfilePrimaryFax;
	}
	public void setUserProfilePrimaryFax(String userProfilePrimaryFax) {
		UserProfilePrimaryFax = userProfilePrimaryFax;
	}
	public String getUserProfilePrimaryEmail() {
		return UserProfilePrimaryEmail;
	}
	public void setUserProfilePrimaryEmail(String userProfilePrimaryEmail) {
		UserProfilePrimaryEmail = userProfilePrimaryEmail;
	}
	public String getCoverPictureURL() {
		return CoverPictureURL;
	}
	public void setCoverPictureURL(String coverPictureURL) {
		CoverPictureURL = coverPictureURL;
	}
	public long getAlreadyFollowing() {
		return AlreadyFollowing;
	}
	public void setAlreadyFollowing(long alreadyFollowing) {
		AlreadyFollowing = alreadyFollowing;
	}
	public long getAlreadyLiked() {
		return AlreadyLiked;
	}
	public void setAlreadyLiked(long alreadyLiked) {
		AlreadyLiked = alreadyLiked;
	}
	public long getAlreadyInCircles() {
		return AlreadyInCircles;
	}
	public void setAlreadyInCircles(long alreadyInCircles) {
		AlreadyInCircles = alreadyInCircles;
	}
	public long getUserProfileCommentCount() {
		return UserProfileCommentCount;
	}
	public void setUserProfileCommentCount(long userProfileCommentCount) {
		UserProfileCommentCount = userProfileCommentCount;
	}
	public long getConnectionCount() {
		return ConnectionCount;
	}
	public void setConnectionCount(long connectionCount) {
		ConnectionCount = connectionCount;
	}
	public long getFollowerCount() {
		return FollowerCount;
	}
	public void setFollowerCount(long followerCount) {
		FollowerCount = followerCount;
	}
	public long getFollowingCount() {
		return FollowingCount;
	}
	public void setFollowingCount(long followingCount) {
		FollowingCount = followingCount;
	}
	public String getRoleName() {
		return RoleName;
	}
	public void setRoleName(String roleName) {
		RoleName = roleName;
	}
	
	
	

	
	
	
}
