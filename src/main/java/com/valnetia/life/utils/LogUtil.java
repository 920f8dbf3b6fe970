/*
 * Thin wrappers around android.util.Log that send verbose, debug and error messages under one
 * shared tag.
 */
package com.valnetia.life.utils;

import android.util.Log;

public class LogUtil {

    private final static String TAG = "RoamLife- ";

    public static void v(String message){
        Log.v(TAG, message);
    }

    public static void d(String message){
        Log.d(TAG, message);
    }

    public static void e(String message){
        Log.e(TAG, message);
    }

}
