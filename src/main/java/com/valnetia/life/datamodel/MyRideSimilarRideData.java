/*
 * Carries one car-and-owner record: car attributes and ids, the owner's profile, name, picture
 * URL, location, age and sex, plus a rider total, friend flag, last login and distance. It is a
 * plain mutable bean whose setters store any value without checks and whose getters return it
 * unchanged, with defaults of 0, false or null until set. Nothing links fields to each other, so
 * for example Make and CarInformationMakeId can disagree.
 */
package com.valnetia.life.datamodel;

public class MyRideSimilarRideData {
	/**
	 * CarInformationId and AlbumId are long here but int in MyRideData. Copying from that class
	 * widens without loss, while copying back needs a cast that drops bits above
	 * Integer.MAX_VALUE.
	 */
	long CarInformationId;
	long UserProfileId;
	long UserId;
	String Color;
	String CarInformationYear;
	String BodyType;
	String Make;
	String Model;
	String UserProfileUniqueName;
	String UserName;
	String UserProfileCoverPictureURL;
	String Location;
	int CarInformationMakeId;
	int CarInformationModelId;
	int CarColorId;
	int CarInformationBodyStyleId;
	boolean Hottest;
	boolean IsActive;
	/**
	 * Defaults to 0 when not set, which cannot be told apart from a real count of zero.
	 */
	int TotalNoofRiders;
	int Age;
	String UserProfileSex;
	long AlbumId;
	 /**
	  * IsFriend is an int, not a boolean, so the setter accepts any integer; nothing here limits
	  * it to 0 and 1.
	  */
	 int IsFriend; 
	 /**
	  * LastLogin is raw text; this class does no date parsing or format check.
	  */
	 String LastLogin;
	 /**
	  * Distance is a long here but an int in MyRideViewData, so moving a value from this class
	  * into that one needs an explicit narrowing cast.
	  */
	 long Distance;


	public long getCarInformationId() {
		return CarInformationId;
	}

	public void setCarInformationId(long carInformationId) {
		CarInformationId = carInformationId;
	}

	public long getUserProfileId() {
		return UserProfileId;
	}

	public void setUserProfileId(long userProfileId) {
		UserProfileId = userProfileId;
	}

	public long getUserId() {
		return UserId;
	}

	public void setUserId(long userId) {
		UserId = userId;
	}

	public String getColor() {
		return Color;
	}

	public void setColor(String color) {
		Color = color;
	}

	public String getCarInformationYear() {
		return CarInformationYear;
	}

	public void setCarInformationYear(String carInformationYear) {
		CarInformationYear = carInformationYear;
	}

	public String getBodyType() {
		return BodyType;
	}

	public void setBodyType(String bodyType) {
		BodyType = bodyType;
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

	public String getUserProfileUniqueName() {
		return UserProfileUniqueName;
	}

	public void setUserProfileUniqueName(String userProfileUniqueName) {
		UserProfileUniqueName = userProfileUniqueName;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getUserProfileCoverPictureURL() {
		return UserProfileCoverPictureURL;
	}

	public void setUserProfileCoverPictureURL(String userProfileCoverPictureURL) {
		UserProfileCoverPictureURL = userProfileCoverPictureURL;
	}

	public String getLocation() {
		return Location;
	}

	public void setLocation(String location) {
		Location = location;
	}

	public int getCarInformationMakeId() {
		return CarInformationMakeId;
	}

	public void setCarInformationMakeId(int carInformationMakeId) {
		CarInformationMakeId = carInformationMakeId;
	}

	public int getCarInformationModelId() {
		return CarInformationModelId;
	}

	public void setCarInformationModelId(int carInformationModelId) {
		CarInformationModelId = carInformationModelId;
	}

	public int getCarColorId() {
		return CarColorId;
	}

	public void setCarColorId(int carColorId) {
		CarColorId = carColorId;
	}

	public int getCarInformationBodyStyleId() {
		return CarInformationBodyStyleId;
	}

	public void setCarInformationBodyStyleId(int carInformationBodyStyleId) {
		CarInformationBodyStyleId = carInformationBodyStyleId;
	}

	public boolean isHottest() {
		return Hottest;
	}

	public void setHottest(boolean hottest) {
		Hottest = hottest;
	}

	/**
	 * isIsActive follows the same JavaBeans naming as in MyRideData, exposing a property called
	 * isActive.
	 */
	public boolean isIsActive() {
		return IsActive;
	}

	public void setIsActive(boolean isActive) {
		IsActive = isActive;
	}

	public int getTotalNoofRiders() {
		return TotalNoofRiders;
	}

	public void setTotalNoofRiders(int totalNoofRiders) {
		TotalNoofRiders = totalNoofRiders;
	}

	public int getAge() {
		return Age;
	}

	public void setAge(int age) {
		Age = age;
	}

	public String getUserProfileSex() {
		return UserProfileSex;
	}

	public void setUserProfileSex(String userProfileSex) {
		UserProfileSex = userProfileSex;
	}

	public long getAlbumId() {
		return AlbumId;
	}

	public void setAlbumId(long albumId) {
		AlbumId = albumId;
	}

	public int getIsFriend() {
		return IsFriend;
	}

	public void setIsFriend(int isFriend) {
		IsFriend = isFriend;
	}

	public String getLastLogin() {
		return LastLogin;
	}

	public void setLastLogin(String lastLogin) {
		LastLogin = lastLogin;
	}

	public long getDistance() {
		return Distance;
	}

	public void setDistance(long distance) {
		Distance = distance;
	}
}
