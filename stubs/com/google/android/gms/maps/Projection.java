// Stand-in for Google Maps' Projection (the map renderer is not here): where a point falls on the
// map view for the camera position it was taken at, in the Web Mercator projection (a 256 dp world
// at zoom 0, the camera target at the view's centre).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;
    private final float mDensity;

    Projection(CameraPosition camera, int width, int height, float density) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
        mDensity = density;
    }

    public Point toScreenLocation(LatLng location) {
        double scale = 256.0 * mDensity * Math.pow(2.0, mCamera.zoom);
        double dx = (location.longitude - mCamera.target.longitude) / 360.0;
        dx -= Math.floor(dx + 0.5);
        double dy = mercatorY(location.latitude) - mercatorY(mCamera.target.latitude);
        return new Point((int) Math.round(mWidth / 2.0 + dx * scale), (int) Math.round(mHeight / 2.0 + dy * scale));
    }

    // 0 at the north edge of the world, 1 at the south edge.
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }
}
