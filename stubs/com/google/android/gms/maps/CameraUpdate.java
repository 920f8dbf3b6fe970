// Stand-in for Google Maps' CameraUpdate (the map renderer is not here): a camera move, applied to
// the map's camera position. Fitting bounds uses the Web Mercator projection (a 256 dp world at
// zoom 0) and needs the map view laid out.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng mTarget;
    private final Float mZoom;
    private final LatLngBounds mBounds;
    private final int mPadding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mPadding = padding;
    }

    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        if (mBounds == null) {
            return CameraPosition.fromLatLngZoom(mTarget != null ? mTarget : current.target,
                    mZoom != null ? mZoom : current.zoom);
        }
        if (width == 0 || height == 0) {
            throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
        }
        double west = mBounds.southwest.longitude;
        double spanX = mBounds.northeast.longitude - west;
        if (spanX < 0) {
            spanX += 360.0;
        }
        double north = Projection.mercatorY(mBounds.northeast.latitude);
        double south = Projection.mercatorY(mBounds.southwest.latitude);
        double world = 256.0 * density;
        double scaleX = (width - 2.0 * mPadding) / (world * spanX / 360.0);
        double scaleY = (height - 2.0 * mPadding) / (world * (south - north));
        float zoom = (float) Math.max(2.0, Math.min(21.0, Math.log(Math.min(scaleX, scaleY)) / Math.log(2.0)));
        double centreY = (north + south) / 2.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * centreY))));
        return CameraPosition.fromLatLngZoom(new LatLng(latitude, west + spanX / 2.0), zoom);
    }
}
