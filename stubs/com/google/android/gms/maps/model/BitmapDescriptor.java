// Stand-in for Google Maps' model.BitmapDescriptor (the map renderer is not here): a marker image;
// null stands for the default marker.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
