// Stand-in for the Facebook SDK's com.facebook.FacebookSdk (the real SDK cannot sign in here):
// sdkInitialize keeps the application context; there is no Facebook service to set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context sApplicationContext;

    public static void sdkInitialize(Context applicationContext) {
        sApplicationContext = applicationContext;
    }
}
