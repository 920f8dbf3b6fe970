// Stand-in for Google Play services' location.LocationServices (the Play services runtime is not
// here). Disconnecting a client that added API removes the location updates it requested.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final Api API = new Api() {
        @Override
        protected void onDisconnect(GoogleApiClient client) {
            FusedLocationApi.removeLocationUpdates(client);
        }
    };
}
