package com.valnetia.life.datamodel;

/**
 * One entry of the car colour list; ColorId is what is sent back as the ride's colour.
 */
public class CarColorData {
    int ColorId;
    String Color;

    public int getColorId() {
        return ColorId;
    }

    public String getColor() {
        return Color;
    }
}
