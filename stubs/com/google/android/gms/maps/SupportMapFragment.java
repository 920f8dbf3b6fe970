// Stand-in for Google Maps' SupportMapFragment (the map renderer is not here); the app only
// declares fields of this type.
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

public class SupportMapFragment extends Fragment {
}
