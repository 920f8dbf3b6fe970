/*
 * Bundles account and profile values, such as names, email, password fields, sex, date of birth,
 * several ids, social network user names, connection flags, a return URL, a message and two status
 * ints, into one mutable bean. Its 24 private fields each have one plain getter and setter pair,
 * and no method compares, parses or derives anything, so every check between related fields falls
 * to the caller.
 */
package com.valnetia.life.datamodel;

public class SocialConnectionData {

    private long ActivityId;
    private String FirstName;
    private String LastName;
    private String IntrestedIn;
    /**
     * Email and ReTypeEmail are stored independently; nothing here confirms they match, so a
     * mismatch passes through unless the caller compares them first.
     */
    private String Email;
    private String ReTypeEmail;
    /**
     * Password and ConfirmPassword are plain Strings held for the object's lifetime, with no
     * equality check between them in this class.
     */
    private String Password;
    private String ConfirmPassword;
    private String ProfileType;
    private String NickName;
    private String Sex;
    /**
     * DOB is free text; no parsing or format check happens here, so its layout is fixed only by
     * the values callers set.
     */
    private String DOB;
    /**
     * SocialUserId and UserId are Strings while ProfileId and ActivityId are longs, and nothing
     * here converts between the two kinds of id.
     */
    private String SocialUserId;
    private String UserId;
    private long ProfileId;
    private String UserName;
    private String TwitterUserName;
    private String FacebookUserName;
    /**
     * The two connection flags are independent booleans; both can be true at once, and each starts
     * false.
     */
    private boolean IsFacebookConnect;
    private boolean IsTwitterConnect;
    /**
     * Unlike its neighbours this field starts lower-case, and its setter needs this. to tell it
     * apart from the parameter of the same name.
     */
    private String retunUrl;
    private String Message;
    private int VerificationStatus;
    private int Status;


    public long getActivityId() {
        return ActivityId;
    }

    public void setActivityId(long activityId) {
        ActivityId = activityId;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getIntrestedIn() {
        return IntrestedIn;
    }

    public void setIntrestedIn(String intrestedIn) {
        IntrestedIn = intrestedIn;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getReTypeEmail() {
        return ReTypeEmail;
    }

    public void setReTypeEmail(String reTypeEmail) {
        ReTypeEmail = reTypeEmail;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getConfirmPassword() {
        return ConfirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        ConfirmPassword = confirmPassword;
    }

    public String getProfileType() {
        return ProfileType;
    }

    public void setProfileType(String profileType) {
        ProfileType = profileType;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getDOB() {
        return DOB;
    }

    /**
     * The parameter is spelled dOB so it differs from the field DOB, letting the plain assignment
     * target the field without this.
     */
    public void setDOB(String dOB) {
        DOB = dOB;
    }

    public String getSocialUserId() {
        return SocialUserId;
    }

    public void setSocialUserId(String socialUserId) {
        SocialUserId = socialUserId;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public int getVerificationStatus() {
        return VerificationStatus;
    }

    public void setVerificationStatus(int verificationStatus) {
        VerificationStatus = verificationStatus;
    }

    public long getProfileId() {
        return ProfileId;
    }

    public void setProfileId(long profileId) {
        ProfileId = profileId;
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

    public String getRetunUrl() {
        return retunUrl;
    }

    public void setRetunUrl(String retunUrl) {
        this.retunUrl = retunUrl;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getTwitterUserName() {
        return TwitterUserName;
    }

    public void setTwitterUserName(String twitterUserName) {
        TwitterUserName = twitterUserName;
    }

    public String getFacebookUserName() {
        return FacebookUserName;
    }

    public void setFacebookUserName(String facebookUserName) {
        FacebookUserName = facebookUserName;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }
}
