// Stand-in for the Facebook SDK's appevents.AppEventsLogger (no Facebook analytics service here):
// activating and deactivating the app logs nothing.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
