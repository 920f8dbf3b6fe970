/*
 * Callback that reports a tracking state as one boolean.
 */
package com.valnetia.life.interfaces;

public interface TrackingStateChangedListener {
    void onTrackingChanged(boolean isTracking);
}
