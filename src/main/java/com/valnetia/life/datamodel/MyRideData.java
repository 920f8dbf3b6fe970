/*
 * Holds one ride's car details, photo and album references, license plate fields, role, and like,
 * view and comment tallies as a mutable JavaBean with a get and set pair per field. No constructor
 * is declared, so instances come from the implicit no-argument one. Numbers start at 0, booleans
 * at false and strings at null until a setter runs. Getters return the stored value as is, and
 * setters store whatever they receive with no validation, conversion or cross-field updates. Since
 * equals and hashCode are not overridden, two instances with identical values still compare
 * unequal.
 */
package com.valnetia.life.datamodel;

public class MyRideData {
	/**
	 * Fields have no access modifier, so code in the same package can read and write them directly
	 * without going through the setters. Ids here are int, while the two profile ids are long.
	 */
	int CarInformationId;
	long UserProfileId;
	int CarInformationMakeId;
	int CarInformationModelId;
	/**
	 * The year is kept as text, so nothing here checks that it is numeric or in range; a value
	 * such as "20x9" is stored unchanged.
	 */
	String CarInformationYear;
	String CarInformationColor;
	int CarInformationBodyStyleId;
	boolean Hottest;
	String CreatedDate;
	boolean IsActive;
	String CarImagePath;
	String ClientFileName;
	int PhotosId;
	/**
	 * Color, CarInformationColor and CarColor are three separate fields, and setting one leaves
	 * the others untouched, so callers must fill whichever one their reader uses. The same holds
	 * for BodyType and CarBodyType, and for CarMake and CarMakeName.
	 */
	String Color;
	String BodyType;
	String UserProfileLicensePlateNumber;
	String UserProfileLicenseState;
	int LicensePlateNumberId;
	/**
	 * Unlike the numeric ids around it, RoleId is a String, so it defaults to null rather than 0.
	 */
	String RoleId;
	int AlbumId;
	String ImageURL;
	String Title;
	/**
	 * Stored as given, not built from CarMake, CarModel and CarInformationYear, so changing those
	 * later does not update it.
	 */
	String CarMakeModelYear;
	/**
	 * The three tallies default to 0 and accept any int, including negatives. An increment such as
	 * setRideLikeCount(getRideLikeCount() + 1) at Integer.MAX_VALUE wraps to a negative value.
	 */
	int RideLikeCount;
	int RideViewCount;
	int RideCommentCount;
	String CarMakeModel;
	String CarMake;
	String CarModel;
	String CarMakeName;
	String CarColor;
	String CarModelName;
	String CarBodyType;
	long FromUserProfileId;

	public int getCarInformationId() {
		return CarInformationId;
	}

	public void setCarInformationId(int carInformationId) {
		CarInformationId = carInformationId;
	}

	public long getUserProfileId() {
		return UserProfileId;
	}

	public void setUserProfileId(long userProfileId) {
		UserProfileId = userProfileId;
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

	public String getCarInformationYear() {
		return CarInformationYear;
	}

	public void setCarInformationYear(String carInformationYear) {
		CarInformationYear = carInformationYear;
	}

	public String getCarInformationColor() {
		return CarInformationColor;
	}

	public void setCarInformationColor(String carInformationColor) {
		CarInformationColor = carInformationColor;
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

	public String getCreatedDate() {
		return CreatedDate;
	}

	public void setCreatedDate(String createdDate) {
		CreatedDate = createdDate;
	}

	/**
	 * Under JavaBeans naming, the boolean getter isIsActive maps to a property named isActive, not
	 * active, which matters to any tool that reads properties by name.
	 */
	public boolean isIsActive() {
		return IsActive;
	}

	public void setIsActive(boolean isActive) {
		IsActive = isActive;
	}

	public String getCarImagePath() {
		return CarImagePath;
	}

	public void setCarImagePath(String carImagePath) {
		CarImagePath = carImagePath;
	}

	public String getClientFileName() {
		return ClientFileName;
	}

	public void setClientFileName(String clientFileName) {
		ClientFileName = clientFileName;
	}

	public int getPhotosId() {
		return PhotosId;
	}

	public void setPhotosId(int photosId) {
		PhotosId = photosId;
	}

	public String getColor() {
		return Color;
	}

	public void setColor(String color) {
		Color = color;
	}

	public String getBodyType() {
		return BodyType;
	}

	public void setBodyType(String bodyType) {
		BodyType = bodyType;
	}

	public String getUserProfileLicensePlateNumber() {
		return UserProfileLicensePlateNumber;
	}

	public void setUserProfileLicensePlateNumber(
			String userProfileLicensePlateNumber) {
		UserProfileLicensePlateNumber = userProfileLicensePlateNumber;
	}

	public String getUserProfileLicenseState() {
		return UserProfileLicenseState;
	}

	public void setUserProfileLicenseState(String userProfileLicenseState) {
		UserProfileLicenseState = userProfileLicenseState;
	}

	public int getLicensePlateNumberId() {
		return LicensePlateNumberId;
	}

	public void setLicensePlateNumberId(int licensePlateNumberId) {
		LicensePlateNumberId = licensePlateNumberId;
	}

	public String getRoleId() {
		return RoleId;
	}

	public void setRoleId(String roleId) {
		RoleId = roleId;
	}

	public int getAlbumId() {
		return AlbumId;
	}

	public void setAlbumId(int albumId) {
		AlbumId = albumId;
	}

	public String getImageURL() {
		return ImageURL;
	}

	public void setImageURL(String imageURL) {
		ImageURL = imageURL;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getCarMakeModelYear() {
		return CarMakeModelYear;
	}

	public void setCarMakeModelYear(String carMakeModelYear) {
		CarMakeModelYear = carMakeModelYear;
	}

	public int getRideLikeCount() {
		return RideLikeCount;
	}

	public void setRideLikeCount(int rideLikeCount) {
		RideLikeCount = rideLikeCount;
	}

	public int getRideViewCount() {
		return RideViewCount;
	}

	public void setRideViewCount(int rideViewCount) {
		RideViewCount = rideViewCount;
	}

	public int getRideCommentCount() {
		return RideCommentCount;
	}

	public void setRideCommentCount(int rideCommentCount) {
		RideCommentCount = rideCommentCount;
	}

	public String getCarMakeModel() {
		return CarMakeModel;
	}

	public void setCarMakeModel(String carMakeModel) {
		CarMakeModel = carMakeModel;
	}

	public String getCarMake() {
		return CarMake;
	}

	public void setCarMake(String carMake) {
		CarMake = carMake;
	}

	public String getCarModel() {
		return CarModel;
	}

	public void setCarModel(String carModel) {
		CarModel = carModel;
	}

	public String getCarMakeName() {
		return CarMakeName;
	}

	public void setCarMakeName(String carMakeName) {
		CarMakeName = carMakeName;
	}

	public String getCarColor() {
		return CarColor;
	}

	public void setCarColor(String carColor) {
		CarColor = carColor;
	}

	public String getCarModelName() {
		return CarModelName;
	}

	public void setCarModelName(String carModelName) {
		CarModelName = carModelName;
	}

	public String getCarBodyType() {
		return CarBodyType;
	}

	public void setCarBodyType(String carBodyType) {
		CarBodyType = carBodyType;
	}
	public long getFromUserProfileId() {
		return FromUserProfileId;
	}

	public void setFromUserProfileId(long fromUserProfileId) {
		FromUserProfileId = fromUserProfileId;
	}
}
