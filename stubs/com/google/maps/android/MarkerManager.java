// Stand-in for android-maps-utils' MarkerManager (not served in a usable form): a Collection is a
// group of markers that it added to a map and can take off it again.
package com.google.maps.android;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MarkerManager {

    public static class Collection {
        private final GoogleMap mMap;
        private final List<Marker> mMarkers = new ArrayList<Marker>();

        public Collection(GoogleMap map) {
            mMap = map;
        }

        public Marker addMarker(MarkerOptions options) {
            Marker marker = mMap.addMarker(options);
            mMarkers.add(marker);
            return marker;
        }

        public void clear() {
            for (Marker marker : mMarkers) {
                marker.remove();
            }
            mMarkers.clear();
        }

        public java.util.Collection<Marker> getMarkers() {
            return Collections.unmodifiableList(mMarkers);
        }
    }
}
