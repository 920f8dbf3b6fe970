/*
 * Holds one user shown on a map, carrying profile, friendship, location and setting values that
 * are set and read through plain getters and setters. It implements the maps-utils ClusterItem, so
 * a cluster manager reads its place through getPosition. That place is built fresh on each call
 * from Latitude and Longitude, so both must be set before the item is clustered. getGeoLocation is
 * the only accessor with logic: when GeoLocation is null it copies Location into it and keeps that
 * copy.
 */
package com.valnetia.life.datamodel;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class FriendUserData implements ClusterItem {

    /**
     * FriendRequestSent and IsFriend are ints, not booleans, and nothing here checks or limits
     * their values, so callers compare them against the codes they expect.
     */
    int FriendRequestSent;
    int IsFriend;
    String FriendImageUrl;
    long FriendProfileId;
    String FriendUserName;
    /**
     * Like the other fields here this one is package-private, so same-package code that reads
     * GeoLocation directly skips the fallback in getGeoLocation and can still see null.
     */
    String GeoLocation;
    String Location;
    String RoleName;
    boolean IsVerify;
    /**
     * Latitude and Longitude default to 0.0, so an item whose setters never ran is placed at 0,0
     * by getPosition.
     */
    double Latitude;
    double Longitude;
    long Distance;
    String UserProfileUniqueName;
    String LastLogin;

    public int getCircleGroupId() {
        return CircleGroupId;
    }

    public void setCircleGroupId(int circleGroupId) {
        CircleGroupId = circleGroupId;
    }

    int CircleGroupId;

    public int getUserMapSetting() {
        return UserMapSetting;
    }

    public void setUserMapSetting(int userMapSetting) {
        UserMapSetting = userMapSetting;
    }

    int UserMapSetting;

    int IsLocationShared;

    /**
     * Despite the is prefix this returns the raw int, not a boolean.
     */
    public int isLocationShared() {
        return IsLocationShared;
    }

    public void setLocationShared(int locationShared) {
        IsLocationShared = locationShared;
    }

    public boolean isVerify() {
        return IsVerify;
    }

    public void setVerify(boolean verify) {
        IsVerify = verify;
    }

    public long getFriendProfileId() {
        return FriendProfileId;
    }

    public void setFriendProfileId(long friendProfileId) {
        FriendProfileId = friendProfileId;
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

    public String getFriendImageUrl() {
        return FriendImageUrl;
    }

    public void setFriendImageUrl(String friendImageUrl) {
        FriendImageUrl = friendImageUrl;
    }

    public String getFriendUserName() {
        return FriendUserName;
    }

    public void setFriendUserName(String friendUserName) {
        FriendUserName = friendUserName;
    }

    public String getGeoLocation() {
        // The fallback is stored, not recomputed. For example, with GeoLocation null and Location
        // "Paris", the first call saves "Paris". A later setLocation("Rome") still leaves "Paris"
        // here until setGeoLocation(null) clears it.
        if(GeoLocation == null){
            GeoLocation = getLocation();
        }
        return GeoLocation;
    }

    public void setGeoLocation(String geoLocation) {
        GeoLocation = geoLocation;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public String getRoleName() {
        return RoleName;
    }

    public void setRoleName(String roleName) {
        RoleName = roleName;
    }

    public String getUserProfileUniqueName() {
        return UserProfileUniqueName;
    }

    public void setUserProfileUniqueName(String userProfileUniqueName) {
        UserProfileUniqueName = userProfileUniqueName;
    }

    public String getLastLogin() {
        return LastLogin;
    }

    public void setLastLogin(String lastLogin) {
        LastLogin = lastLogin;
    }

    public int getFriendRequestSent() {
        return FriendRequestSent;
    }

    public void setFriendRequestSent(int friendRequestSent) {
        FriendRequestSent = friendRequestSent;
    }

    public int getIsFriend() {
        return IsFriend;
    }

    public void setIsFriend(int isFriend) {
        IsFriend = isFriend;
    }

    @Override
    public LatLng getPosition() {
        // The Maps LatLng constructor clamps latitude to -90..90 and wraps longitude into
        // -180..180, so out-of-range stored values are plotted adjusted while the fields keep the
        // raw numbers.
        return new LatLng(Latitude, Longitude);
    }
}
