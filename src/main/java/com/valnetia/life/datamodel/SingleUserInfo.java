package com.valnetia.life.datamodel;

/**
 * The location details of one user's profile.
 */
public class SingleUserInfo {
    String GeoLocation;
    String Location;

    public String getGeoLocation() {
        return GeoLocation;
    }

    public String getLocation() {
        return Location;
    }
}
