// Stand-in for Google Play services' location.FusedLocationProviderApi (the Play services runtime
// is not here). Updates are handed on to Android's LocationManager: the network provider, plus GPS
// for PRIORITY_HIGH_ACCURACY. Each location a provider reports reaches the listener on the main
// looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requesting updates before the client has connected works in this stub, while the real API throws
 * IllegalStateException. requestLocationUpdates here returns nothing, where the real one returns a
 * PendingResult. No removeLocationUpdates(client, listener) is offered, so updates stop only when
 * the client disconnects.
 */
public class FusedLocationProviderApi {

    private final Map<GoogleApiClient, Map<LocationListener, List<android.location.LocationListener>>> mUpdates =
            new HashMap<GoogleApiClient, Map<LocationListener, List<android.location.LocationListener>>>();

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Map<LocationListener, List<android.location.LocationListener>> clientUpdates = mUpdates.get(client);
        if (clientUpdates == null) {
            clientUpdates = new HashMap<LocationListener, List<android.location.LocationListener>>();
            mUpdates.put(client, clientUpdates);
        }
        // A new request for the same listener replaces its earlier one.
        remove(locationManager, clientUpdates.remove(listener));

        List<String> providers = new ArrayList<String>();
        if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        List<android.location.LocationListener> registered = new ArrayList<android.location.LocationListener>();
        for (String provider : providers) {
            if (!locationManager.getAllProviders().contains(provider)) {
                continue;
            }
            android.location.LocationListener forward = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            locationManager.requestLocationUpdates(provider, request.getMinTime(), 0f, forward, Looper.getMainLooper());
            registered.add(forward);
        }
        clientUpdates.put(listener, registered);
    }

    void removeLocationUpdates(GoogleApiClient client) {
        Map<LocationListener, List<android.location.LocationListener>> clientUpdates = mUpdates.remove(client);
        if (clientUpdates == null) {
            return;
        }
        LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        for (List<android.location.LocationListener> forwards : clientUpdates.values()) {
            remove(locationManager, forwards);
        }
    }

    private void remove(LocationManager locationManager, List<android.location.LocationListener> forwards) {
        if (forwards != null) {
            for (android.location.LocationListener forward : forwards) {
                locationManager.removeUpdates(forward);
            }
        }
    }
}
