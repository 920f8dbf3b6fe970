// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics (not served; the crash-report
// service is not here): the custom keys are kept in memory.
package com.crashlytics.android;

import java.util.HashMap;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final Map<String, String> sKeys = new HashMap<String, String>();

    public static void setString(String key, String value) {
        sKeys.put(key, value);
    }
}
