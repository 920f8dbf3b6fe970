/*
 * Shared constants: string identifiers for five tabs, an array holding them in a fixed order, a
 * percentage value for video, and three key names.
 */
package com.valnetia.life.utils;

public class AppConstants {
    public static final String TAB_ROUTE       = "tab_route_identifier";
    public static final String TAB_MESSAGES     = "tab_messages_identifier";
    public static final String TAB_PHOTOS    = "tab_photos_identifier";
    public static final String TAB_NOTIFICATION = "tab_notification_identifier";
    public static final String TAB_ME = "tab_me_identifier";

    public static float PERCENT_TO_SHOW_VIDEO = 50f;

    /**
     * Lists the five tab identifiers in a fixed order, so an index into this array maps to exactly
     * one tab.
     */
    public static String[] identifierArray = {
            TAB_ROUTE,
            TAB_MESSAGES,
            TAB_PHOTOS,
            TAB_NOTIFICATION,
            TAB_ME
    };

    /**
     * These three key strings are non-final statics.
     */
    public static String KEY_ACCESS_TOKEN = "xcvoiub";
    public static String KEY_TOKEN_TYPE = "eroituy";
    public static String KEY_REFRESH_TOKEN = "alsjhafk";

}
