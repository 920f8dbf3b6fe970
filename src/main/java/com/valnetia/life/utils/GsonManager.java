package com.valnetia.life.utils;

import com.google.gson.Gson;

/**
 * Holds the one Gson instance that the response handlers share.
 */
public class GsonManager {

    private static GsonManager instance;
    private Gson mGson;

    private GsonManager() {
        mGson = new Gson();
    }

    public static synchronized GsonManager getInstance() {
        if (instance == null) {
            instance = new GsonManager();
        }
        return instance;
    }

    public Gson getGson() {
        return mGson;
    }
}
