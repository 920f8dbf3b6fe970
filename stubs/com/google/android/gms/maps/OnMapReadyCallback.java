// Stand-in for Google Maps' OnMapReadyCallback (the map renderer is not here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
