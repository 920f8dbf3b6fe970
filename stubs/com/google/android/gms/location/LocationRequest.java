// Stand-in for Google Play services' location.LocationRequest (the Play services runtime is not
// here): the priority and intervals of a location update request.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int mPriority;
    private long mInterval = 60 * 60 * 1000;
    private long mFastestInterval = -1;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    int getPriority() {
        return mPriority;
    }

    // The shortest time between updates: the fastest interval when set below the interval.
    long getMinTime() {
        return mFastestInterval >= 0 ? Math.min(mInterval, mFastestInterval) : mInterval;
    }
}
