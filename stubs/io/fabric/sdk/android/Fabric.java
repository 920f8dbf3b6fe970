// Stand-in for Fabric's io.fabric.sdk.android.Fabric (not served): with() keeps the kits it is
// given; there is no Fabric service to start them against here.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Kit[] sKits;

    public static Fabric with(Context context, Kit... kits) {
        sKits = kits;
        return new Fabric();
    }
}
