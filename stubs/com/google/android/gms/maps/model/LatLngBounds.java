// Stand-in for Google Maps' model.LatLngBounds (the map renderer is not here): a rectangle given
// by its south-west and north-east corners.
package com.google.android.gms.maps.model;

public class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
