package com.valnetia.life.datamodel;

/**
 * One place of a Google Places result (nearby search, text search, autocomplete or details).
 * name, vicinity, place_id and icon keep the Google JSON keys; subName, distance and location
 * are filled in by the code (location from the result's geometry.location).
 */
public class GooglePlaceNearByData {
    String name;
    String vicinity;
    String place_id;
    String icon;
    String subName;
    double distance;
    GooglePlaceLatLong location;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVicinity() {
        return vicinity;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

    public String getPlace_id() {
        return place_id;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public GooglePlaceLatLong getLocation() {
        return location;
    }

    public void setLocation(GooglePlaceLatLong location) {
        this.location = location;
    }
}
