/*
 * Holds the string constants used as analytics event names, timing labels and user-property keys;
 * the fields are public, static and not final, so any code can reassign them.
 */
package com.valnetia.life.common;

public class MixPanelConstants {

    public static String LOG_APP_BECAME_ACTIVE = "App Became Active";

    //Screen Names
    public static String SCREEN_LOGIN = "Login Screen";

    /**
     * Event names for a failed service call and for timing the named screens and actions.
     */
    public static String API_ERROR = "Failed Web Service";
    public static String TIMING_MYROUTE = "Timing MyRoute";
    public static String TIMING_USER_LIST_LOCATION = "Timing UserListLocation";
    public static String TIMING_STATUS_UPDATE = "Timing Status Update";
    public static String TIMING_USER_PROFILE = "Timing UserProfile";

    /**
     * Property keys attached to tracked service calls: the call, its error and its response code.
     */
    public static String TRACKING_SERVICE_CALL = "Service Call";
    public static String TRACKING_ERROR = "Error";
    public static String TRACKING_RESPONSE_CODE = "Response Code";


    // People analytics properties : Start
    public static String SUPER_PEOPLE = "people";
    /**
     * These two keys keep their leading "$" exactly as written.
     */
    public static String PEOPLE_NAME_TAG = "$name";
    public static String PEOPLE_EMAIL_TAG = "$email";
    public static String SUPER_USER_NAME_TAG = "User Name";
    public static String SUPER_ROLE_NAME_TAG = "Role Name";
    public static String SUPER_LOGIN_EMAIL_TAG = "Login Email";
    public static String SUPER_TRACK_ID_TAG = "Track Id";
    public static String SUPER_API_VERSION = "Api Version";
    public static String SUPER_DISTINCT_ID = "distinct_id";
    // People analytics properties : End


}
