/*
 * Collects the app's shared settings and helpers. A static initializer builds every server URL
 * from one system property when the class loads, and getCall, getImageUrl and GooglePlaceUrl
 * append paths to those roots at call time. A single instance wraps the app's SharedPreferences;
 * getInstance rebinds its context on each call, so toasts, dialogs, keyboard calls and
 * startActivity use the context given most recently. Static fields also hold the display size and
 * screen flags shared across the app.
 */
package com.valnetia.life.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.valnetia.life.datamodel.StatusMentionSearchData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * App-wide helper: server URLs, constants, stored values (SharedPreferences), toasts, dialogs,
 * keyboard and navigation helpers. One instance is shared; getNewInstance replaces it.
 */
public class Common {

    //region Server
    /**
     * The one setting every server URL comes from: the root of the app's server, ending in '/'.
     * Tests and the start command set it to the stand-in server.
     */
    private static final String SERVER_PROPERTY = "valnetia.server";
    /**
     * Used when the property is unset. apiInitialization adds a trailing '/' to any root that
     * lacks one, so either form works.
     */
    private static final String DEFAULT_SERVER = "http://localhost:8080/";

    public static final boolean isLocal = false;
    public static final boolean debug = false;

    /**
     * Set when the class loads and again on every apiInitialization call. The URL builders read
     * these fields at call time, so a later call redirects all of them.
     */
    public static String BASE_URL;
    public static String TOKEN_BASE_URL;
    /**
     * Paths are appended to this root as they are, so a path that starts with '/' gives a double
     * slash.
     */
    public static String IMAGE_BASE_URL;
    // Google places and geocode calls go to this root (followed by "maps/api/...")
    public static String GOOGLE_API_URL;
    // The store's version check goes to this root (followed by "api/market?app=...")
    public static String MARKET_API_URL;

    static {
        // Runs before the constants below are reached, but it reads only compile-time constants,
        // which are already in place.
        apiInitialization(isLocal);
    }

    public static final String API = "1";
    public static final String KEY_KEY = "X-HHApiKey";
    public static final String KEY = "ValnetiaLifeAndroid";
    /**
     * Milliseconds, i.e. 30 seconds.
     */
    public static final int MY_SOCKET_TIMEOUT_MS = 30000;
    //endregion

    public static final String ALERT_HEADING = "Valnetia Life";
    /**
     * A SimpleDateFormat pattern on a 24-hour clock, so 2 pm reads as 14:00:00.
     */
    public static final String DATE_FORMAT1 = "yyyy-MM-dd HH:mm:ss";
    public static final String PLACE_TYPE = "food|restaurant|cafe|bar|gas_station|lodging|parking";

    public static final String DATABASE_NAME = "valnetialife.db";
    public static final int DATABASE_VERSION = 1;

    //region getCall ids
    public static final int COUNTRY_CALL = 1;
    /**
     * These ids must stay distinct, because getCall switches on them; any id it does not list
     * falls back to BASE_URL itself.
     */
    public static final int GENERAL_SETTING_CALL = 2;
    public static final int GET_PROFILE_DATA_CALL = 3;
    public static final int SEARCH_CALL = 4;
    public static final int UPDATE_ADDRESS_CONTACT_INFO_CALL = 5;
    public static final int UPDATE_BIOGRAPHY_CALL = 6;
    public static final int UPDATE_PASSWORD_CALL = 7;
    //endregion

    //region GooglePlaceUrl ids
    public static final int GOOGLE_PLACE_NEAR_BY = 1;
    /**
     * GooglePlaceUrl switches on these; any other value returns the bare root.
     */
    public static final int GOOGLE_PLACE_NEAR_BY_TEXT_SEARCH = 2;
    public static final int CURRENT_LOCATION_ADDRESS = 3;
    //endregion

    //region Storage keys
    public static final String USER_PROFILE_ID = "UserProfileId";
    public static final String KEY_CURRENT_TIME = "CurrentTime";
    public static final String KEY_PRIVACY_LAT = "PrivacyLat";
    public static final String KEY_PRIVACY_LNG = "PrivacyLng";
    public static final String IS_TRACKING_ENABLED = "IsTrackingEnabled";
    /**
     * Private, so callers go through the dedicated methods below rather than these names.
     */
    private static final String KEY_UNIQUE_CODE = "UniqueCode";
    private static final String KEY_HIDE_PUSH_NOTIFICATION = "HidePushNotification";
    private static final String KEY_MESSAGE_COUNT = "MessageCount";
    private static final String KEY_FRIEND_REQUEST_COUNT = "FriendRequestCount";
    private static final String KEY_SYSTEM_NOTIFICATION_COUNT = "SystemNotificationCount";
    /**
     * The one preferences file that every instance opens, in private mode.
     */
    private static final String PREFERENCE_NAME = "ValnetiaLifePreferences";
    //endregion

    //region Bundle keys
    public static final String KEY_OTHER_USER_ID = "OtherUserId";
    public static final String KEY_OTHER_USER_NAME = "OtherUserName";
    public static final String KEY_OTHER_USER_IMAGE_URL = "OtherUserImageUrl";
    public static final String KEY_GROUP_ID = "GroupId";
    public static final String U_MOBILE = "UserMobile";
    //endregion

    //region Activity type ids (the ActivityId of feed items and notifications)
    public static final int ACTIVITY_ADD_NEW_PHOTO = 1;
    /**
     * The numbering has gaps, e.g. nothing between 23 and 31, so these values can't serve as a
     * dense array index.
     */
    public static final int ACTIVITY_ANNOUNCEMENT = 2;
    public static final int ACTIVITY_ADDED_PHOTO_TAG = 4;
    public static final int ACTIVITY_PHOTO_LIKE = 5;
    public static final int ACTIVITY_COMMENT_ON_PROFILE = 6;
    public static final int ACTIVITY_PROFILE_COMMENT_REPLY = 7;
    public static final int ACTIVITY_USER_COMMENT_ON_MYRIDE = 8;
    public static final int ACTIVITY_SEND_FRIEND_REQUEST = 9;
    public static final int ACTIVITY_ACCEPT_FRIEND_REQUEST = 10;
    public static final int ACTIVITY_RIDE_COMMENT = 11;
    public static final int ACTIVITY_UPLOAD_VIDEO_STATUS = 12;
    public static final int ALBUM_PHOTO_UPLOAD = 13;
    public static final int ACTIVITY_EVENT_LIKE = 14;
    public static final int ACTIVITY_EVENT_CHILD_COMMENT_LIKE = 15;
    public static final int ACTIVITY_COMMENT_ON_EVENT = 16;
    public static final int ACTIVITY_INVITED_FOR_AN_EVENT = 17;
    public static final int ACTIVITY_ATTENDING_AN_EVENT = 18;
    public static final int ACTIVITY_GIVE_USER_LOCATION = 19;
    public static final int ACTIVITY_BIRTHDAY = 20;
    public static final int ACTIVITY_REQUEST_USER_LOCATION = 21;
    public static final int ACTIVITY_ACCEPT_USER_LOCATION_REQUEST = 22;
    public static final int ACTIVITY_RELATION_SHIP_STATUS = 23;
    public static final int ACTIVITY_COMMENT_LIKED = 31;
    public static final int ACTIVITY_PHOTO_COMMENT = 33;
    public static final int ACTIVITY_PHOTO_COMMENT_REPLY = 34;
    public static final int ACTIVITY_USER_FEEDBACK = 39;
    public static final int ACTIVITY_RIDE_LIKE = 44;
    public static final int ACTIVITY_USER_FEEDBACK_LIKE = 46;
    //endregion

    // Screen state written by the fragments and read by the push listener
    public static boolean isCircleFragment = false;
    public static boolean isMessageChatFragment = false;
    public static boolean isMessageListFragment = false;
    /**
     * Starts empty rather than null.
     */
    public static String chatscreenProfileId = "";

    /**
     * In pixels, filled by initDisplay; both stay zero until it has run.
     */
    private static int displayWidth, displayHeight;

    /**
     * Created lazily by getInstance and replaced by getNewInstance.
     */
    private static Common instance;
    /**
     * Package-private so getInstance can rebind it; the last context passed applies to everyone
     * holding the instance.
     */
    Context mContext;
    SharedPreferences mPreferences;

    private Common(Context context) {
        mContext = context;
        // The application context is used, so the same preferences file is opened whichever screen
        // creates the instance.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the shared instance, now bound to the given context (used for toasts and dialogs).
     */
    public static Common getInstance(Context context) {
        // The first call creates the instance; later calls keep its preferences and only swap the
        // context.
        if (instance == null) {
            instance = new Common(context);
        } else {
            instance.mContext = context;
        }
        return instance;
    }

    public static Common getNewInstance(Context context) {
        // Discards the old instance, and anyone still holding it keeps its old context.
        instance = new Common(context);
        return instance;
    }

    /**
     * Sets every server URL from the one setting. isLocal changes nothing: local or not, the
     * server is the one the setting names.
     */
    public static void apiInitialization(boolean isLocal) {
        // For example, a root given as 'X' becomes 'X/', so BASE_URL becomes 'X/api/'.
        String root = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
        if (!root.endsWith("/")) {
            root = root + "/";
        }
        BASE_URL = root + "api/";
        // All four roots are the same; only BASE_URL adds the api/ segment.
        TOKEN_BASE_URL = root;
        IMAGE_BASE_URL = root;
        GOOGLE_API_URL = root;
        MARKET_API_URL = root;
    }

    public static void initDisplay(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Needs an activity whose window exists, since the metrics are read from its display.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;
    }

    //region URLs
    public static String getCall(int call) {
        // Entries ending in '?id=' expect the caller to append the id, e.g. GENERAL_SETTING_CALL
        // followed by 42 gives BASE_URL + 'account/GetGeneralSettings?id=42'.
        switch (call) {
            case COUNTRY_CALL:
                return BASE_URL + "Country/Get";
            case GENERAL_SETTING_CALL:
                return BASE_URL + "account/GetGeneralSettings?id=";
            case GET_PROFILE_DATA_CALL:
                return BASE_URL + "profile/GetUserProfileData?id=";
            case SEARCH_CALL:
                return BASE_URL + "Search/Get";
            case UPDATE_ADDRESS_CONTACT_INFO_CALL:
                return BASE_URL + "account/EditStep2";
            case UPDATE_BIOGRAPHY_CALL:
                return BASE_URL + "account/UpdateBiography";
            case UPDATE_PASSWORD_CALL:
                return BASE_URL + "account/ChangePassword";
        }
        // An unknown id returns the bare api root instead of failing.
        return BASE_URL;
    }

    /** The value as text, or "" for null (String.valueOf would send the text "null"). */
    public static String orEmpty(Object value) {
        return value != null ? String.valueOf(value) : "";
    }

    public static String getImageUrl(String path) {
        // No encoding or slash handling is done here; with Java string concatenation, a null path
        // appends the text 'null'.
        return IMAGE_BASE_URL + path;
    }

    /**
     * The server is asked for the image at the given size.
     */
    public static String getImageUrl(String path, int width, int height) {
        // For example, path 'a.jpg' with 100 and 80 gives IMAGE_BASE_URL +
        // 'a.jpg?width=100&height=80'. A path that already has a query would get a second '?'.
        return IMAGE_BASE_URL + path + "?width=" + width + "&height=" + height;
    }

    public static String GooglePlaceUrl(int type, Location location) {
        // location must not be null. The doubles print in Java's default form, e.g. 12.5 and -3.25
        // give '12.5,-3.25'.
        String latLng = location.getLatitude() + "," + location.getLongitude();
        switch (type) {
            case GOOGLE_PLACE_NEAR_BY:
                return GOOGLE_API_URL + "maps/api/place/nearbysearch/json?location=" + latLng;
            case GOOGLE_PLACE_NEAR_BY_TEXT_SEARCH:
                return GOOGLE_API_URL + "maps/api/place/textsearch/json?location=" + latLng;
            case CURRENT_LOCATION_ADDRESS:
                return GOOGLE_API_URL + "maps/api/geocode/json?latlng=" + latLng;
        }
        return GOOGLE_API_URL;
    }
    //endregion

    //region Stored values
    public String getStringValue(String key) {
        // A missing key reads as '', so an empty stored string and an absent key look alike;
        // containKey tells them apart.
        return mPreferences.getString(key, "");
    }

    public void setStringValue(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get made right after sees the new value.
        mPreferences.edit().putString(key, value).apply();
    }

    public int getIntValue(String key) {
        // -1 stands for missing, so a stored -1 can't be told from no value.
        return mPreferences.getInt(key, -1);
    }

    public void setIntValue(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public long getLonValue(String key) {
        // As with ints, -1 marks a missing key.
        return mPreferences.getLong(key, -1);
    }

    public void setLongValue(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public boolean getBooleanValue(String key) {
        // false marks a missing key.
        return mPreferences.getBoolean(key, false);
    }

    public void setBooleanValue(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean containKey(String key) {
        return mPreferences.contains(key);
    }

    public void removeKey(String key) {
        mPreferences.edit().remove(key).apply();
    }

    public boolean getHidePushNotifiction() {
        return mPreferences.getBoolean(KEY_HIDE_PUSH_NOTIFICATION, false);
    }

    public void setHidePushNotifiction(boolean hide) {
        setBooleanValue(KEY_HIDE_PUSH_NOTIFICATION, hide);
    }

    public void setUpdateNotifiction(int messageCount, int friendRequestCount, int systemNotificationCount) {
        // One editor and one apply, so the three counts are committed together.
        mPreferences.edit()
                .putInt(KEY_MESSAGE_COUNT, messageCount)
                .putInt(KEY_FRIEND_REQUEST_COUNT, friendRequestCount)
                .putInt(KEY_SYSTEM_NOTIFICATION_COUNT, systemNotificationCount)
                .apply();
    }
    //endregion

    //region Device
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so that case counts as
        // unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    public String generateUniqueCode() {
        return UUID.randomUUID().toString();
    }

    /**
     * Stores a unique code for this install when none is stored yet.
     */
    public void checkUniqueCode() {
        // Checks for the key, not its value, so an existing code, even an empty one, is kept.
        if (!containKey(KEY_UNIQUE_CODE)) {
            setStringValue(KEY_UNIQUE_CODE, generateUniqueCode());
        }
    }

    public String getUniqueCode() {
        // Runs the check first, so on a fresh install the first call stores a new UUID and returns
        // it.
        checkUniqueCode();
        return getStringValue(KEY_UNIQUE_CODE);
    }

    public String getTimeZone() {
        // Read on every call, so a change of zone on the device shows up on the next call.
        return TimeZone.getDefault().getID();
    }

    /**
     * A new empty file in the app's pictures directory (or its cache directory when there is no
     * external storage).
     */
    public File createNewFile(String prefix) {
        // getExternalFilesDir returns null when shared storage is unavailable, hence the
        // cache-directory fallback.
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = mContext.getCacheDir();
        }
        // The result of mkdirs is ignored; it also returns false when the directory already
        // exists.
        dir.mkdirs();
        // The name is the prefix, the current milliseconds and '.jpg', e.g. prefix 'IMG_' gives
        // 'IMG_' + millis + '.jpg'.
        File file = new File(dir, prefix + System.currentTimeMillis() + ".jpg");
        try {
            // On failure the error is only logged, and the File is still returned.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Writes the bitmap the ImageView shows to a file and returns its Uri, or null when the view
     * shows no bitmap or the file can't be written.
     */
    public static Uri getLocalBitmapUri(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // instanceof is false for null, so an ImageView with no drawable also returns null.
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        Context context = imageView.getContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        File file = new File(dir, "share_image_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return Uri.fromFile(file);
    }
    //endregion

    //region Messages
    public void showShortToast(String message) {
        // Uses the context passed to getInstance most recently.
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    public void showShortToast(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    public void showAlertDialog(String message) {
        showAlertDialog(ALERT_HEADING, message);
    }

    public void showAlertDialog(String title, String message) {
        // AlertDialog needs an activity context, so the last context passed to getInstance must be
        // an activity with a live window.
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
    //endregion

    //region Keyboard
    public void hideKeyboard(Activity activity) {
        // Delegates to the static version, which does nothing when no view has focus.
        hideSoftKeyboard(activity);
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard however it was shown.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showKeyboard(EditText editText) {
        // Focus comes first, because showSoftInput acts on the view that has focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
    //endregion

    //region Look
    // The app ships no font files, so the system faces are used.
    public Typeface getDefaultFontOne() {
        return Typeface.DEFAULT;
    }

    public Typeface getDefaultFontNumber() {
        return Typeface.DEFAULT_BOLD;
    }

    /**
     * A clock icon sized for a line of small text, with its bounds set for setCompoundDrawables.
     */
    public Drawable gettimeDrawable() {
        Drawable drawable = ContextCompat.getDrawable(mContext, android.R.drawable.ic_menu_recent_history);
        // 14dp converted to pixels and truncated, e.g. density 2.0 gives 28 and density 1.5 gives
        // 21.
        int size = (int) (14 * mContext.getResources().getDisplayMetrics().density);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }
    //endregion

    //region Validation and lookups
    public static boolean validateEmail(String email) {
        // Pattern.matcher throws NullPointerException for a null email.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean validateName(String name) {
        // matches needs the whole string to be ASCII letters, so '' fails, and so do spaces,
        // hyphens and accented letters.
        return name.matches("[a-zA-Z]+");
    }

    /**
     * Index of the first entry whose friend profile id, as a string, equals profileId; -1 if none.
     */
    public int indexOfSearchData(List<StatusMentionSearchData> list, String profileId) {
        for (int i = 0; i < list.size(); i++) {
            // The id is compared as text, e.g. an id of 7 matches '7' but not '07'.
            if (String.valueOf(list.get(i).getFriendProfileId()).equals(profileId)) {
                return i;
            }
        }
        return -1;
    }
    //endregion

    //region Navigation
    public void startNavigation(double fromLat, double fromLng, String fromName, double toLat, double toLng, String toName) {
        // The Uri builder encodes the query values, so names containing spaces or '&' stay inside
        // their parameter. Each point reads as lat,lng(name).
        Uri uri = Uri.parse("https://maps.google.com/maps").buildUpon()
                .appendQueryParameter("saddr", fromLat + "," + fromLng + "(" + fromName + ")")
                .appendQueryParameter("daddr", toLat + "," + toLng + "(" + toName + ")")
                .build();
        // No new-task flag is set, so the current context should be an activity.
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Opens the Uber app with the pickup and drop-off filled in.
     */
    public void startUberNavigation(double fromLat, double fromLng, String fromName, double toLat, double toLng, String toName) {
        // The builder encodes the bracketed keys too. The intent needs an installed app that
        // handles this scheme.
        Uri uri = Uri.parse("uber://").buildUpon()
                .appendQueryParameter("action", "setPickup")
                .appendQueryParameter("pickup[latitude]", String.valueOf(fromLat))
                .appendQueryParameter("pickup[longitude]", String.valueOf(fromLng))
                .appendQueryParameter("pickup[nickname]", fromName)
                .appendQueryParameter("dropoff[latitude]", String.valueOf(toLat))
                .appendQueryParameter("dropoff[longitude]", String.valueOf(toLng))
                .appendQueryParameter("dropoff[nickname]", toName)
                .build();
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public static void callFacebookLogout() {
        // Static, so it needs no instance; it ends the login session kept by the Facebook SDK.
        com.facebook.login.LoginManager.getInstance().logOut();
    }
    //endregion
}
