/*
 * Carries one user's profile and preferences as a flat, mutable record. It holds identifiers,
 * credentials, contact details, location and address, education, vehicle and cover-album fields.
 * Every field has one getter and one setter that store or return the value as given, with no
 * validation, trimming, parsing or update of any other field. Related fields, such as ids and
 * their names or coordinates and text locations, are stored separately, so callers must set each
 * one they need. Fields are package-private, so code in the same package can also read and write
 * them directly without going through the accessors.
 */
package com.valnetia.life.datamodel;

/*
 * Datamodel for getting general setting information
 */

public class GeneralSettingData{
	/**
	 * The long ids default to 0 until set, so the value alone cannot tell an unset id from an id
	 * of 0.
	 */
	long 		UserProfileId;
	long 		AlbumId;
	/**
	 * RoleId and UserId are Strings, unlike the numeric UserProfileId, so values such as "07" and
	 * "7" stay distinct.
	 */
	String 		RoleId;
	String 		UserId;
	String 		UserName;
	/**
	 * Password is held as a plain String exactly as passed to setPassword; nothing in this class
	 * hashes, masks or clears it.
	 */
	String 		Password;
	String 		ViewType;
	/**
	 * DistanceUnit is only a label: changing it never converts Distance, so a Distance of 5 stays
	 * 5 whatever unit is set.
	 */
	String 		DistanceUnit;
	String 		UserProfileFirstName;
	String 		UserProfileLastName;
	/**
	 * Date of birth is kept as a String, so its format is whatever the producer supplied; nothing
	 * here parses or checks it.
	 */
	String 		UserProfileDOB;
	String 		UserProfileSex;
	String 		UserProfilePrimaryMobile;
	String 		UserProfilePrimaryEmail;
	String 		UserProfileOfficePhone;
	/**
	 * Location, GeoLocation and Address are three separate strings; none is derived from or kept
	 * in step with the others or with the coordinates.
	 */
	String 		Location;
	String 		UserProfileUniqueName;
	/**
	 * IsActive is exposed as the bean property "active" through isActive and setActive, not as
	 * "isActive".
	 */
	boolean 	IsActive;
	/**
	 * Latitude and Longitude are primitives that default to 0.0, so coordinates that were never
	 * set read as 0.0, 0.0 rather than as missing.
	 */
	double 		Latitude;
	double 		Longitude;
	/**
	 * InterestedIn and UserProfileEducationId are int codes stored as given; this class does not
	 * map them to names or check their range.
	 */
	int 		InterestedIn;
	int 		UserProfileEducationId;
	String 		UserProfileSorority;
	String 		UserProfileCollegeName;
	String 		UserProfileCampusName;
	String 		UserProfileAboutMe;
	/**
	 * The vehicle fields (plate, license state, and Make, Model and Color below) are independent
	 * strings with no format check.
	 */
	String 		UserProfileLicensePlateNumber;
	String 		UserProfileLicenseState;
	String 		GeoLocation;
	String 		Address;
	/**
	 * Distance is a long here, while GetSharedLocationData keeps its distance as an int.
	 */
	long 		Distance;
	String 		UserProfilePrimaryFax;
	/**
	 * ZipCode is a String, which keeps leading zeros that an int would drop, e.g. "01234" stays
	 * "01234".
	 */
	String 		ZipCode;
	String 		CountryName;
	String 		StateName;
	String 		CityName;
	/**
	 * CoverPictureUrl and UserProfileCoverPictureURL are two independent fields; setting one
	 * leaves the other unchanged.
	 */
	String 		CoverPictureUrl;
	String 		UserProfileCoverPictureURL;
	String 		Make;
	String 		Model;
	String 		Color;
	/**
	 * UserCoverAlbumId and UserCoverAlbumName are kept apart from AlbumId, and nothing ties the
	 * cover album to AlbumId.
	 */
	long 		UserCoverAlbumId;
	String 		UserCoverAlbumName;
	/**
	 * RelationshipStatus is a boolean, so it holds only two states; its getter is
	 * isRelationshipStatus.
	 */
	boolean 	RelationshipStatus;
	/**
	 * StateId and CountryId are stored apart from StateName and CountryName; changing an id does
	 * not update the matching name, nor the reverse.
	 */
	int 		StateId;
	int 		CountryId;
	/**
	 * IsFriend and ShowMyAge are ints rather than booleans; any int is accepted, and when unset
	 * they read 0.
	 */
	int 		IsFriend;
	int 		ShowMyAge;

	
	public long getUserProfileId() {
		return UserProfileId;
	}
	
	public void setUserProfileId(long userProfileId) {
		UserProfileId = userProfileId;
	}
	
	public String getUserId() {
		return UserId;
	}
	
	public void setUserId(String userId) {
		UserId = userId;
	}
	
	public String getUserProfileAboutMe(){
		return UserProfileAboutMe;
	}
	
	public void setUserProfileAboutMe(String userProfileAboutMe){
		UserProfileAboutMe = userProfileAboutMe;
	}
	
	public String getUserProfileFirstName() {
		return UserProfileFirstName;
	}
	
	public void setUserProfileFirstName(String userProfileFirstName) {
		UserProfileFirstName = userProfileFirstName;
	}
	
	public String getUserProfileLastName() {
		return UserProfileLastName;
	}
	
	public void setUserProfileLastName(String userProfileLastName) {
		UserProfileLastName = userProfileLastName;
	}
	
	public String getUserProfileSex() {
		return UserProfileSex;
	}
	
	public void setUserProfileSex(String userProfileSex) {
		UserProfileSex = userProfileSex;
	}
	
	public String getUserProfileOfficePhone() {
		return UserProfileOfficePhone;
	}
	
	public void setUserProfileOfficePhone(String userProfileOfficePhone) {
		UserProfileOfficePhone = userProfileOfficePhone;
	}
	
	public String getUserProfilePrimaryMobile() {
		return UserProfilePrimaryMobile;
	}
	
	public void setUserProfilePrimaryMobile(String userProfilePrimaryMobile) {
		UserProfilePrimaryMobile = userProfilePrimaryMobile;
	}
	
	public String getUserProfilePrimaryEmail() {
		return UserProfilePrimaryEmail;
	}
	
	public void setUserProfilePrimaryEmail(String userProfilePrimaryEmail) {
		UserProfilePrimaryEmail = userProfilePrimaryEmail;
	}
	
	public String getUserProfilePrimaryFax()
	{
		return UserProfilePrimaryFax;
	}

	public void setUserProfilePrimaryFax(String userProfilePrimaryFax)
	{
		UserProfilePrimaryFax = userProfilePrimaryFax;
	}

	public String getUserProfileUniqueName() {
		return UserProfileUniqueName;
	}
	
	public void setUserProfileUniqueName(String userProfileUniqueName) {
		UserProfileUniqueName = userProfileUniqueName;
	}
	public String getUserProfileCoverPictureURL() {
		return UserProfileCoverPictureURL;
	}
	public void setUserProfileCoverPictureURL(String userProfileCoverPictureURL) {
		UserProfileCoverPictureURL = userProfileCoverPictureURL;
	}
	public String getUserProfileCollegeName() {
		return UserProfileCollegeName;
	}
	public void setUserProfileCollegeName(String userProfileCollegeName) {
		UserProfileCollegeName = userProfileCollegeName;
	}
	
	public String getUserProfileCampusName() {
		return UserProfileCampusName;
	}
	public void setUserProfileCampusName(String userProfileCampusName) {
		UserProfileCampusName = userProfileCampusName;
	}
	
	public String getUserProfileSorority() {
		return UserProfileSorority;
	}
	public void setUserProfileSorority(String userProfileSorority) {
		UserProfileSorority = userProfileSorority;
	}
	
	public int getUserProfileEducationId() {
		return UserProfileEducationId;
	}
	public void setUserProfileEducationId(int userProfileEducationId) {
		UserProfileEducationId = userProfileEducationId;
	}
	
	public String getUserProfileDOB() {
		return UserProfileDOB;
	}
	
	public void setUserProfileDOB(String userProfileDOB) {
		UserProfileDOB = userProfileDOB;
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
	
	public boolean isActive() {
		return IsActive;
	}
	
	public void setActive(boolean isActive) {
		IsActive = isActive;
	}
	
	public int getInterestedIn() {
		return InterestedIn;
	}
	
	public void setInterestedIn(int interestedIn) {
		InterestedIn = interestedIn;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public String getLocation() {
		return Location;
	}

	public void setLocation(String location) {
		Location = location;
	}
	

	public String getUserProfileLicenseState()
	{
		return UserProfileLicenseState;
	}

	public void setUserProfileLicenseState(String userProfileLicenseState)
	{
		UserProfileLicenseState = userProfileLicenseState;
	}

	public String getUserProfileLicensePlateNumber()
	{
		return UserProfileLicensePlateNumber;
	}

	public void setUserProfileLicensePlateNumber(
			String userProfileLicensePlateNumber)
	{
		UserProfileLicensePlateNumber = userProfileLicensePlateNumber;
	}

	public String getAddress()
	{
		return Address;
	}

	public void setAddress(String address)
	{
		Address = address;
	}

	public String getZipCode()
	{
		return ZipCode;
	}

	public void setZipCode(String zipCode)
	{
		ZipCode = zipCode;
	}

	public String getCountryName()
	{
		return CountryName;
	}

	public void setCountryName(String countryName)
	{
		CountryName = countryName;
	}

	public String getStateName()
	{
		return StateName;
	}

	public void setStateName(String stateName)
	{
		StateName = stateName;
	}

	public String getCityName()
	{
		return CityName;
	}

	public void setCityName(String cityName)
	{
		CityName = cityName;
	}
	
	public String getColor() {
		return Color;
	}
	public void setColor(String color) {
		Color = color;
	}
	public String getMake() {
		return Make;
	}
	public void setMake(String make) {
		Make = make;
	}
	public String getModel() {
		return Model;
	}
	public void setModel(String model) {
		Model = model;
	}

	public int getIsFriend() {
		return IsFriend;
	}

	public void setIsFriend(int isFriend) {
		IsFriend = isFriend;
	}

	public long getAlbumId() {
		return AlbumId;
	}

	public void setAlbumId(long albumId) {
		AlbumId = albumId;
	}

	public long getDistance() {
		return Distance;
	}

	public void setDistance(long distance) {
		Distance = distance;
	}

	public String getGeoLocation() {
		return GeoLocation;
	}

	public void setGeoLocation(String geoLocation) {
		GeoLocation = geoLocation;
	}

	public int getCountryId() {
		return CountryId;
	}

	public void setCountryId(int countryId) {
		CountryId = countryId;
	}

	public String getCoverPictureUrl() {
		return CoverPictureUrl;
	}

	public void setCoverPictureUrl(String coverPictureUrl) {
		CoverPictureUrl = coverPictureUrl;
	}

	public String getRoleId() {
		return RoleId;
	}

	public void setRoleId(String roleId) {
		RoleId = roleId;
	}

	public int getStateId() {
		return StateId;
	}

	public void setStateId(int stateId) {
		StateId = stateId;
	}

	public String getViewType() {
		return ViewType;
	}

	public void setViewType(String viewType) {
		ViewType = viewType;
	}

	public String getDistanceUnit() {
		return DistanceUnit;
	}

	public void setDistanceUnit(String distanceUnit) {
		DistanceUnit = distanceUnit;
	}
	
	public long getUserCoverAlbumId() {
		return UserCoverAlbumId;
	}
	public void setUserCoverAlbumId(long userCoverAlbumId) {
		UserCoverAlbumId = userCoverAlbumId;
	}
	public String getUserCoverAlbumName() {
		return UserCoverAlbumName;
	}
	public void setUserCoverAlbumName(String userCoverAlbumName) {
		UserCoverAlbumName = userCoverAlbumName;
	}
	
	public boolean isRelationshipStatus() {
		return RelationshipStatus;
	}

	public void setRelationshipStatus(boolean relationshipStatus) {
		RelationshipStatus = relationshipStatus;
	}
	public int getShowMyAge() {
		return ShowMyAge;
	}
	public void setShowMyAge(int showMyAge) {
		ShowMyAge = showMyAge;
	}
	
	
}
