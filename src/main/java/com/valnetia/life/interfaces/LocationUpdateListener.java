/*
 * Callback that receives a new android.location.Location from its caller.
 */
package com.valnetia.life.interfaces;

import android.location.Location;

public interface LocationUpdateListener {
    void onLocationUpdated(Location location);
}
