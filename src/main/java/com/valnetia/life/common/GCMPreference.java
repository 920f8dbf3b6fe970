/*
 * Key strings for stored push registration state: token, registered user, completion flag and
 * whether the token was saved locally.
 */
package com.valnetia.life.common;

/**
 * GCM preference keys
 *
 *
 */

public class GCMPreference {
    public static final String SAVED_TOKEN_TO_LOCAL = "savedTokenToLocal";
    public static final String REGISTRATION_USER = "registrationUser";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String REGISTRATION_TOKEN = "registrationToken";
}
