/*
 * Carries the values of a user search as one mutable bean: 39 package-private fields, each paired
 * with a getter and setter that store and return it unchanged. Nothing here computes, validates or
 * links fields, so text filters, age bounds, paging, coordinates and per-user profile values sit
 * side by side, and whatever a caller sets is what every reader sees. Because the fields have
 * default access, other classes in this package can also read and write them without going through
 * the accessors.
 */
package com.valnetia.life.datamodel;

public class SearchData {

    /**
     * Unset String fields stay null and unset numbers stay zero, so readers cannot tell an unset
     * value from a real zero.
     */
    String UserName;
    String UserImageUrl;
    String UserProfileUniqueName;
    String Location;
    String CountryName;
    String StateName;
    String CityName;

    /**
     * Distance is a whole number; the setter takes a long, so any fractional part must be dropped
     * or rounded by whoever sets it.
     */
    long Distance;
    String Email;
    String Education;
    int FriendProfileId;
    int FriendsCount;
    String FriendUserName;
    String FriendImageUrl;
    /**
     * Kept as an int rather than a boolean, so any int value, not only 0 and 1, can be stored
     * here.
     */
    int IsLocationShared;
    int CountryId;
    int StateId;
    /**
     * Coordinates default to 0.0, which is also a real position, so a zero pair cannot be read as
     * no location without some other signal.
     */
    double Latitude;
    double Longitude;
    String SearchText;
    /**
     * No check keeps MinAge at or below MaxAge; both start at zero.
     */
    int MaxAge;
    int MinAge;
    int ZipCode;
    String Sex;
    String IntrestedIn;
    /**
     * No lower bound is enforced, so zero or a negative page number is stored exactly as given.
     */
    int PageNumber;
    int LoggedInUserProfileID;
    /**
     * Held as a String while the location-sharing value is an int, so callers compare these two
     * flags in different ways.
     */
    String IsFriend;
    /**
     * Countries, States and LicenceStates each hold a single String; this class never splits or
     * joins them, so any list format lives inside the value itself.
     */
    String Countries;
    String States;
    int UserProfileID;
    String RoleName;
    String GeoLocation;
    String LastLogin;

    int UserProfileLicensePlateNumber;
    String UserProfileLicenseState;
    String UserProfileCollegeName;
    String UserProfileSorority;
    String LicenceStates;


    /**
     * Despite the is prefix this returns the raw int, not a boolean; callers decide which values
     * mean shared.
     */
    public int isLocationShared() {
        return IsLocationShared;
    }

    public void setLocationShared(int locationShared) {
        IsLocationShared = locationShared;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getUserImageUrl() {
        return UserImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        UserImageUrl = userImageUrl;
    }

    public String getUserProfileUniqueName() {
        return UserProfileUniqueName;
    }

    public void setUserProfileUniqueName(String userProfileUniqueName) {
        UserProfileUniqueName = userProfileUniqueName;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public String getCountryName() {
        return CountryName;
    }

    public void setCountryName(String countryName) {
        CountryName = countryName;
    }

    public String getStateName() {
        return StateName;
    }

    public void setStateName(String stateName) {
        StateName = stateName;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public int getUserProfileLicensePlateNumber() {
        return UserProfileLicensePlateNumber;
    }

    public void setUserProfileLicensePlateNumber(int userProfileLicensePlateNumber) {
        UserProfileLicensePlateNumber = userProfileLicensePlateNumber;
    }

    public String getUserProfileLicenseState() {
        return UserProfileLicenseState;
    }

    public void setUserProfileLicenseState(String userProfileLicenseState) {
        UserProfileLicenseState = userProfileLicenseState;
    }

    public String getUserProfileCollegeName() {
        return UserProfileCollegeName;
    }

    public void setUserProfileCollegeName(String userProfileCollegeName) {
        UserProfileCollegeName = userProfileCollegeName;
    }

    public String getUserProfileSorority() {
        return UserProfileSorority;
    }

    public void setUserProfileSorority(String userProfileSorority) {
        UserProfileSorority = userProfileSorority;
    }

    public String getCountries() {
        return Countries;
    }

    public void setCountries(String countries) {
        Countries = countries;
    }

    public String getStates() {
        return States;
    }

    public void setStates(String states) {
        States = states;
    }

    public String getLicenceStates() {
        return LicenceStates;
    }

    public void setLicenceStates(String licenceStates) {
        LicenceStates = licenceStates;
    }

    public int getCountryId() {
        return CountryId;
    }

    public void setCountryId(int countryId) {
        CountryId = countryId;
    }

    public int getStateId() {
        return StateId;
    }

    public void setStateId(int stateId) {
        StateId = stateId;
    }

    public int getPageNumber() {
        return PageNumber;
    }

    public void setPageNumber(int pageNumber) {
        PageNumber = pageNumber;
    }


    public String getEducation() {
        return Education;
    }

    public void setEducation(String education) {
        Education = education;
    }

    /**
     * UserProfileID and LoggedInUserProfileID are separate ints with no link between them; setting
     * one never changes the other.
     */
    public int getUserProfileID() {
        return UserProfileID;
    }

    public void setUserProfileID(int userProfileID) {
        UserProfileID = userProfileID;
    }

    public int getLoggedInUserProfileID() {
        return LoggedInUserProfileID;
    }

    public void setLoggedInUserProfileID(int loggedInUserProfileID) {
        LoggedInUserProfileID = loggedInUserProfileID;
    }


    public String getIsFriend() {
        return IsFriend;
    }

    public void setIsFriend(String isFriend) {
        IsFriend = isFriend;
    }

    public String getSearchText() {
        return SearchText;
    }

    public void setSearchText(String searchText) {
        SearchText = searchText;
    }

    public int getMaxAge() {
        return MaxAge;
    }

    public void setMaxAge(int maxAge) {
        MaxAge = maxAge;
    }

    public int getMinAge() {
        return MinAge;
    }

    public void setMinAge(int minAge) {
        MinAge = minAge;
    }

    public int getZipCode() {
        return ZipCode;
    }

    public void setZipCode(int zipCode) {
        ZipCode = zipCode;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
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


    public long getDistance() {
        return Distance;
    }

    public void setDistance(long distance) {
        Distance = distance;
    }

    /**
     * This friend profile id is an int, while several other beans in this package hold a friend
     * profile id as a long, so copying between them can require a narrowing cast.
     */
    public int getFriendProfileId() {
        return FriendProfileId;
    }

    public void setFriendProfileId(int friendProfileId) {
        FriendProfileId = friendProfileId;
    }

    public String getFriendImageUrl() {
        return FriendImageUrl;
    }

    public void setFriendImageUrl(String friendImageUrl) {
        FriendImageUrl = friendImageUrl;
    }

    public int getFriendsCount() {
        return FriendsCount;
    }

    public void setFriendsCount(int friendsCount) {
        FriendsCount = friendsCount;
    }

    public String getFriendUserName() {
        return FriendUserName;
    }

    public void setFriendUserName(String friendUserName) {
        FriendUserName = friendUserName;
    }

    public String getRoleName() {
        return RoleName;
    }

    public void setRoleName(String roleName) {
        RoleName = roleName;
    }

    public String getGeoLocation() {
        return GeoLocation;
    }

    public void setGeoLocation(String geoLocation) {
        GeoLocation = geoLocation;
    }

    /**
     * LastLogin is kept as text; no date parsing happens here, so its format is whatever the
     * setter was given.
     */
    public String getLastLogin() {
        return LastLogin;
    }

    public void setLastLogin(String lastLogin) {
        LastLogin = lastLogin;
    }
}
