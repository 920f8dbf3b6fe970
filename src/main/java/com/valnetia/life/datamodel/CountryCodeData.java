package com.valnetia.life.datamodel;

/**
 * One entry of the bundled countries.json asset: {"name": ..., "code": ...}.
 */
public class CountryCodeData {
    String name;
    String code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
