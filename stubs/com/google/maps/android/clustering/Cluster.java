// Stand-in for android-maps-utils' clustering.Cluster (not served in a usable form): items close
// together on the map at the current zoom, placed at its first item's position.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Cluster<T extends ClusterItem> {

    private final LatLng mPosition;
    private final List<T> mItems = new ArrayList<T>();

    Cluster(T first) {
        mPosition = first.getPosition();
        mItems.add(first);
    }

    void add(T item) {
        mItems.add(item);
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public Collection<T> getItems() {
        return mItems;
    }

    public int getSize() {
        return mItems.size();
    }
}
