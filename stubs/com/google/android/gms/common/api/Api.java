// Stand-in for Google Play services' common.api.Api (the Play services runtime is not here): an
// API added to a GoogleApiClient. onDisconnect lets it drop what it registered for a client.
package com.google.android.gms.common.api;

public class Api {

    protected void onDisconnect(GoogleApiClient client) {
    }
}
