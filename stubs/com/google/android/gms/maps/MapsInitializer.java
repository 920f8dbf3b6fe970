// Stand-in for Google Maps' MapsInitializer (the map renderer is not here): the in-memory map of
// these stand-ins needs no initialising.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    public static void initialize(Context context) {
    }
}
