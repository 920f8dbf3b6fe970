/*
 * Holds one checked flag as a Boolean that starts as false rather than null, though
 * setIsCheckedBoolean(null) can still make the getter return null.
 */
package com.valnetia.life.datamodel;

/**
 * Entity
 */

public class GallerySavedData {

    private Boolean isCheckedBoolean = false;

    public Boolean getIsCheckedBoolean() {
        return isCheckedBoolean;
    }

    public void setIsCheckedBoolean(Boolean isCheckedBoolean) {
        this.isCheckedBoolean = isCheckedBoolean;
    }
}
