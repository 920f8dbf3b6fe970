/*
 * Holds a profile id, a latitude and longitude pair, a miles value, an active flag and a status as
 * private fields behind plain accessors that store values unchanged.
 */
package com.valnetia.life.datamodel;

public class SettingPrivacyBubbleData {
    private long UserProfileId;
    private double Latitude;
    private double Longitude;
    /**
     * Miles is a String, not a number, so callers must parse it before any arithmetic and handle
     * null or non-numeric text.
     */
    private String Miles;
    private boolean IsActive;
    private int Status;

    public long getUserProfileId() {
        return UserProfileId;
    }

    public void setUserProfileId(long userProfileId) {
        UserProfileId = userProfileId;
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

    public String getMiles() {
        return Miles;
    }

    public void setMiles(String miles) {
        Miles = miles;
    }

    public boolean isIsActive() {
        return IsActive;
    }

    public void setIsActive(boolean isActive) {
        IsActive = isActive;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }
}
