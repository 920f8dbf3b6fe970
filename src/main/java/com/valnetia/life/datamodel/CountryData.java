package com.valnetia.life.datamodel;

/**
 * One country of the server's country list; CountryCode is used to ask for its states.
 */
public class CountryData {
    int CountryId;
    String CountryCode;
    String CountryName;

    public int getCountryId() {
        return CountryId;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public String getCountryName() {
        return CountryName;
    }
}
