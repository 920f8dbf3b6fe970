/*
 * Carries a user's registration values: name, email, mobile, sex, birth date, role, level,
 * privacy, unique name, cover picture, password and register step. Alongside these are active and
 * complete flags, an interest value, a license plate id and a linked StateData. Each field has a
 * plain getter and setter with no checks or conversions, so values can be set in any order.
 */
package com.valnetia.life.datamodel;

public class RegisterationFirstData {
    /**
     * StateId, UserId, RoleId and the register step are kept as text, so no numeric parsing
     * happens here and any string is accepted.
     */
    String StateId,UserId,UserProfileFirstName,Roles,LevelName,UserPrivacyName,UserProfileLastName,UserProfilePrimaryEmail,
    UserProfileSex,UserProfileUniqueName,UserProfileCoverPictureURL,UserProfileRegisterStep,UserProfileDOB,RoleId,Password,userProfilePrimaryMobile;
    /**
     * Both flags read false until set; their getters are isIsActive and isIsComplete, so under
     * JavaBeans naming the properties are isActive and isComplete.
     */
    boolean IsActive;
    boolean IsComplete;
    /**
     * UserProfileId and LicensePlateNumberId are long and read 0 until set, while the other ids
     * above are String.
     */
    long UserProfileId;
    int InterestedIn;
    long LicensePlateNumberId ;
    
    
    public String getUserProfilePrimaryMobile() {
		// This field alone is lower-case, so the setter needs this. to tell it apart from the
		// parameter of the same name.
		return userProfilePrimaryMobile;
	}
	public void setUserProfilePrimaryMobile(String userProfilePrimaryMobile) {
		this.userProfilePrimaryMobile = userProfilePrimaryMobile;
	}
	/**
	 * The only private field; the setter stores the reference passed in, not a copy, and it reads
	 * null until set.
	 */
	private StateData licenseStateData;
    
    
    public StateData getLicenseStateData() {
		return licenseStateData;
	}
	public void setLicenseStateData(StateData licenseStateData) {
		this.licenseStateData = licenseStateData;
	}

	public String getStateId() {
		return StateId;
	}
	public void setStateId(String stateId) {
		StateId = stateId;
	}
	public String getPassword() {
		return Password;
	}
	public void setPassword(String password) {
		Password = password;
	}

	
   
	
	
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
	public String getRoles() {
		return Roles;
	}
	public void setRoles(String roles) {
		Roles = roles;
	}
	public String getLevelName() {
		return LevelName;
	}
	public void setLevelName(String levelName) {
		LevelName = levelName;
	}
	public String getUserPrivacyName() {
		return UserPrivacyName;
	}
	public void setUserPrivacyName(String userPrivacyName) {
		UserPrivacyName = userPrivacyName;
	}
	public String getUserProfilePrimaryEmail() {
		return UserProfilePrimaryEmail;
	}
	public void setUserProfilePrimaryEmail(String userProfilePrimaryEmail) {
		UserProfilePrimaryEmail = userProfilePrimaryEmail;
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
	public String getUserProfileRegisterStep() {
		return UserProfileRegisterStep;
	}
	public void setUserProfileRegisterStep(String userProfileRegisterStep) {
		UserProfileRegisterStep = userProfileRegisterStep;
	}
	public String getUserProfileDOB() {
		return UserProfileDOB;
	}
	public void setUserProfileDOB(String userProfileDOB) {
		UserProfileDOB = userProfileDOB;
	}
	   public boolean isIsActive() {
			return IsActive;
		}
		public void setIsActive(boolean isActive) {
			IsActive = isActive;
		}

		public int getInterestedIn() {
			return InterestedIn;
		}
		public void setInterestedIn(int interestedIn) {
			InterestedIn = interestedIn;
		}
		public boolean isIsComplete() {
			return IsComplete;
		}
		public void setIsComplete(boolean isComplete) {
			IsComplete = isComplete;
		}
		public String getRoleId() {
			return RoleId;
		}
		public void setRoleId(String roleId) {
			RoleId = roleId;
		}
		public long getLicensePlateNumberId() {
			return LicensePlateNumberId;
		}
		public void setLicensePlateNumberId(long licensePlateNumberId) {
			LicensePlateNumberId = licensePlateNumberId;
		}

}
