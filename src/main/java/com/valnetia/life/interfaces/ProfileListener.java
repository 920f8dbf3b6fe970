/*
 * Callback interface with one no-argument method, onAddToCircleClick.
 */
package com.valnetia.life.interfaces;

public interface ProfileListener {
    void onAddToCircleClick();
}
