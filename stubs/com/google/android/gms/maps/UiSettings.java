// Stand-in for Google Maps' UiSettings (the map renderer is not here): the map's control settings.
package com.google.android.gms.maps;

public class UiSettings {

    private boolean mZoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }
}
