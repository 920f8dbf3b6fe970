/*
 * Holds one friend entry for a birthday list: ids, name, email, image URL, location text and
 * coordinates, a friend count, two date strings and a wished flag, as package-private fields
 * behind plain accessors that store and return values unchanged. No method parses the dates or
 * derives anything from them, so ordering or filtering by date is left to callers.
 */
package com.valnetia.life.datamodel;

public class UpcomingBirthdayData {

    /**
     * FriendProfileId and UserProfileId are both longs and independent; setting one never changes
     * the other.
     */
    long FriendProfileId;
    String FriendUserName;
    long UserProfileId;
    String Location;
    int TotalFriends;
    /**
     * Coordinates default to 0.0 until set, which cannot be told apart from a real zero position.
     */
    double Latitude;
    double Longitude;
    String FriendImageUrl;
    String UserProfileUniqueName;
    String FriendEmail;
    String GeoLocation;
    /**
     * UserProfileDOB and BirthDate are separate Strings with no link or format check between them.
     */
    String UserProfileDOB;
    String BirthDate;
    /**
     * IsWished is an int, not a boolean, so any int can be stored; it starts at zero.
     */
    int IsWished;

    public String getFriendUserName() {
        return FriendUserName;
    }

    public void setFriendUserName(String friendUserName) {
        FriendUserName = friendUserName;
    }

    public long getFriendProfileId() {
        return FriendProfileId;
    }

    public void setFriendProfileId(long friendProfileId) {
        FriendProfileId = friendProfileId;
    }

    public long getUserProfileId() {
        return UserProfileId;
    }

    public void setUserProfileId(long userProfileId) {
        UserProfileId = userProfileId;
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

    public String getFriendEmail() {
        return FriendEmail;
    }

    public void setFriendEmail(String friendEmail) {
        FriendEmail = friendEmail;
    }

    public String getGeoLocation() {
        return GeoLocation;
    }

    public void setGeoLocation(String geoLocation) {
        GeoLocation = geoLocation;
    }

    public String getUserProfileDOB() {
        return UserProfileDOB;
    }

    public void setUserProfileDOB(String userProfileDOB) {
        UserProfileDOB = userProfileDOB;
    }

    public String getBirthDate() {
        return BirthDate;
    }

    public void setBirthDate(String birthDate) {
        BirthDate = birthDate;
    }

    public int getIsWished() {
        return IsWished;
    }

    public void setIsWished(int isWished) {
        IsWished = isWished;
    }
}
