/*
 * Keeps the signed-in user's session in the key-value store that Common provides: the profile
 * JSON, the access, type and refresh tokens, a few user preferences and one pending route upload.
 * One lazily created instance reads the three token strings once, in its constructor, and keeps
 * them in memory. Every header builder reads those in-memory copies, and updateNewKeys or
 * handleResponseHeader replace both the memory and the store when new tokens arrive. The profile
 * JSON is parsed with Gson into a cached UserData object. initialize must run before the first
 * getInstance, because the constructor reads the static context it sets.
 */
package com.valnetia.life.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.datamodel.MyRouteData;
import com.valnetia.life.datamodel.UserData;

import java.util.HashMap;
import java.util.Map;

import net.gotev.uploadservice.MultipartUploadRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {

    public static String KEY_APP_VERSION = "AppVersionCode";
    /**
     * App version code, filled by the constructor; it stays 0 until the first getInstance and
     * stays 0 if the package lookup fails.
     */
    public static int VALUE_APP_VERSION;
    public static String KEY_USER_AUTH = "UserAuth";

    public static String KEY_LAST_USER_NAME = "KeyUserName";
    public static String KEY_USER_DATA = "UserData";
    public static String KEY_USER_DEVICE_ID = "DeviceId";

    public static String KEY_DISTANCE_UNIT = "distance_unit";

    public static String KEY_TRACKING_ID = "TrackingID";

    public static String KEY_SHOW_MY_AGE = "show_my_age";
    public static String KEY_MILES = "miles";

    public static String KEY_USER_ACTIVITY_TYPE = "SortActivity";

    /**
     * Set only by initialize and read only by the constructor.
     */
    private static Context ctx;
    private static LoginManager mInstance = null;
    /**
     * Cached profile parsed from the stored JSON; null means the next getUserData parses it again.
     */
    private UserData data;

    //OAuth keys
    public static String KEY_ACCESS_TOKEN = "xcvoiub";
    public static String KEY_TOKEN_TYPE = "eroituy";
    public static String KEY_REFRESH_TOKEN = "alsjhafk";

    /**
     * These start empty and are overwritten from the store in the constructor, so the header
     * builders see the last saved tokens.
     */
    private String mTokenType = "";
    private String mAccessToken = "";
    private String mRefreshToken = "";
    private Common commonObj;

    // constant key for storing route data that is still waiting to be uploaded
    public static final String KEY_SAVE_DATA_TO_UPLOAD = "routedatatobeuploaded";

    private LoginManager() {
        // The store must exist before the token reads below, which all go through it.
        commonObj = Common.getNewInstance(ctx);
        mTokenType = commonObj.getStringValue(KEY_TOKEN_TYPE);
        mAccessToken = commonObj.getStringValue(KEY_ACCESS_TOKEN);
        mRefreshToken = commonObj.getStringValue(KEY_REFRESH_TOKEN);
        try {
            // Looks up this app's own package, with no extra flags, only to read its version code.
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            VALUE_APP_VERSION = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void initialize(Context applicationContext) {
        ctx = applicationContext;
    }

    /**
     * Returns one shared instance; the first call builds it, and the inner check under the class
     * lock stops two threads from both constructing it.
     */
    public static LoginManager getInstance(Context mContext) {
        if (mInstance == null) {
            synchronized (LoginManager.class) {
                if (mInstance == null) {
                    mInstance = new LoginManager();
                }
            }
        }
        return mInstance;
    }

    public void saveUserData(JSONObject object) {
        try {
            // Saves only when UserProfileId is above 0, so a profile with id 0 is ignored; a
            // missing id throws JSONException, which is caught, and nothing is stored.
            if (object.getInt("UserProfileId") > 0) {
                commonObj.setStringValue(KEY_USER_DATA, object.toString());
                // Clearing the cache forces getUserData to parse the JSON just written, so the
                // email and distance unit below come from the new profile and not the old one.
                data = null;
                getUserData();
                setLastLoggedInUser(data.getUserProfilePrimaryEmail());
                saveDistanceUnit(data.getDistanceUnit());

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void saveUserDiviceId(String deviceid) {
        commonObj.setStringValue(KEY_USER_DEVICE_ID, deviceid);
    }

    public void saveTrackingId(String trackingID) {
        if (trackingID != null) {
            commonObj.setStringValue(KEY_TRACKING_ID, trackingID);
        }
    }

    public String getTrackingId() {
        return commonObj.getStringValue(KEY_TRACKING_ID);
    }

    public void saveDistanceUnit(String unit) {
        // The unit is stored with a leading space, so "km" is saved and later returned by
        // getDistanceUnit as " km".
        commonObj.setStringValue(KEY_DISTANCE_UNIT, " " + unit);
    }

    public void saveShowMyAge(String ageStatus) {
        commonObj.setStringValue(KEY_SHOW_MY_AGE, ageStatus);
    }

    public String getDistanceUnit() {
        return commonObj.getStringValue(KEY_DISTANCE_UNIT);
    }

    public void saveMiles(String miles) {
        commonObj.setStringValue(KEY_MILES, miles);
    }

    public void saveMyRouteActivityType(String type) {
        commonObj.setStringValue(KEY_USER_ACTIVITY_TYPE, type);
    }


    public void setLastLoggedInUser(String email) {
        commonObj.setStringValue(KEY_LAST_USER_NAME, email);
    }

    public String getLastLoggedInUser() {
        return commonObj.getStringValue(KEY_LAST_USER_NAME);
    }

    public UserData getUserData() {
        // Parses only on a cache miss, so repeated calls return the same object and changes made
        // to it, as in updateUserImageUrl, are seen by every caller.
        if (data == null) {
            data = new Gson().fromJson(commonObj.getStringValue(KEY_USER_DATA), UserData.class);
        }
        return data;
    }

    public String getImageUrl() {
        return getUserData().getUserProfileCoverPictureURL();
    }

    public String getUserId() {
        // Turns the numeric profile id into text, so an id of 42 gives "42".
        return String.valueOf(getUserData().getUserProfileId());
    }


    public String getAuthenticationString() {
        return commonObj.getStringValue(KEY_USER_AUTH);
    }

    /**
     * Builds a new map on each call: the app key header, Authorization made of the token type, a
     * space and the access token (type "Bearer" with token "abc" gives "Bearer abc"), and the
     * refresh token as its own header.
     */
    public Map<String, String> getDefaultHeaders() {
        Map<String, String> params = new HashMap<>();

        params.put(Common.KEY_KEY, Common.KEY);
        params.put("Authorization", mTokenType + " " + mAccessToken);
        params.put("refresh_token", mRefreshToken);


        return params;
    }


    public Map<String, String> getDefaultHeadersForPlayerChase() {
        Map<String, String> params = new HashMap<>();

        params.put(Common.KEY_KEY, Common.KEY);
        params.put("Authorization", mTokenType + " " + mAccessToken);
        params.put("refresh_token", mRefreshToken);
        return params;
    }


    /**
     * Same token headers plus JSON Accept and Content-type values with a UTF-8 charset.
     */
    public Map<String, String> getJsonHeaders() {
        Map<String, String> params = new HashMap<>();

        params.put(Common.KEY_KEY, Common.KEY);
        params.put("Authorization", mTokenType + " " + mAccessToken);
        params.put("refresh_token", mRefreshToken);
        params.put("Accept", "application/json");
        params.put("Content-type", "application/json;charset=UTF-8");
        params.put("Accept-Charset", "utf-8");


        return params;
    }


    /**
     * Unlike getJsonHeaders this sets "Content-Type" without a charset and adds no Accept header.
     */
    public Map<String, String> getJsonContentTypeHeaders() {
        Map<String, String> params = new HashMap<>();

        params.put(Common.KEY_KEY, Common.KEY);
        params.put("Authorization", mTokenType + " " + mAccessToken);
        params.put("refresh_token", mRefreshToken);
        params.put("Content-Type", "application/json");

        return params;
    }


    /**
     * Only the app key, with no tokens, for calls made without a session.
     */
    public Map<String, String> getDefaultHeadersWithKeyOnly() {
        Map<String, String> params = new HashMap<>();

        params.put(Common.KEY_KEY, Common.KEY);

        return params;
    }

    /**
     * setHeader replaces an existing header of the same name, so calling this twice on one request
     * leaves a single copy of each.
     */
    public void addDefaultHeadersToPost(HttpPost httppost) {
        httppost.setHeader(Common.KEY_KEY, Common.KEY);
        httppost.setHeader("Accept", "application/json");
        httppost.setHeader("Authorization", mTokenType + " " + mAccessToken);
        httppost.setHeader("refresh_token", mRefreshToken);
    }

    public void addDefaultHeadersUpdate(HttpPost httppost) {
        httppost.setHeader(Common.KEY_KEY, Common.KEY);
        httppost.setHeader("Content-Type", "application/json");
        httppost.setHeader("Accept", "application/json");
        httppost.setHeader("Authorization", mTokenType + " " + mAccessToken);
        httppost.setHeader("refresh_token", mRefreshToken);
    }

    public void addHeadersToPost(MultipartUploadRequest request) {
        request.addHeader(Common.KEY_KEY, Common.KEY);
        request.addHeader("Accept", "application/json");
        request.addHeader("Authorization", mTokenType + " " + mAccessToken);
        request.addHeader("refresh_token", mRefreshToken);
    }

    /**
     * Memory is updated before the store, and the header builders read memory, so the next header
     * map already carries the new tokens.
     */
    public void updateNewKeys(String accessToken, String tokenType, String refreshToken) {
        mAccessToken = accessToken;
        mTokenType = tokenType;
        mRefreshToken = refreshToken;
        commonObj.setStringValue(KEY_ACCESS_TOKEN, accessToken);
        commonObj.setStringValue(KEY_TOKEN_TYPE, tokenType);
        commonObj.setStringValue(KEY_REFRESH_TOKEN, refreshToken);
    }


    /**
     * Leaves the token type as it was; only the access and refresh tokens change.
     */
    public void updateNewKeys(String accessToken, String refreshToken) {
        mAccessToken = accessToken;
        mRefreshToken = refreshToken;
        commonObj.setStringValue(KEY_ACCESS_TOKEN, accessToken);
        commonObj.setStringValue(KEY_REFRESH_TOKEN, refreshToken);

    }

    public void handleResponseHeader(Map<String, String> responseHeaders) {
        // Both tokens must be present; with only one, nothing is changed, so the stored access and
        // refresh tokens always stay a matching pair.
        if (responseHeaders.containsKey("refresh_token") && responseHeaders.containsKey("access_token")) {
            CommonApplication.getInstance().logDebug("Got new Tokens");
            updateNewKeys(responseHeaders.get("access_token"), responseHeaders.get("refresh_token"));
        }
    }

    public void handleResponseHeader(HttpResponse response) {
        // Same rule as the map version, checked on the first header of each name in the response.
        if (response.getFirstHeader("refresh_token") != null && response.getFirstHeader("access_token") != null) {
            updateNewKeys(response.getFirstHeader("access_token").getValue(), response.getFirstHeader("refresh_token").getValue());
        }
    }

    public void updateUserImageUrl(String imageUrl) {
        // Calling getUserData first makes sure the cached object is loaded, so the field
        // serialized on the next line holds the updated URL.
        getUserData().setUserProfileCoverPictureURL(imageUrl);
        commonObj.setStringValue(KEY_USER_DATA, new Gson().toJson(data, UserData.class).toString());
    }

    public boolean isUserLoggedIn() {
        // Treats any non-empty stored profile string as a logged-in session.
        return commonObj.getStringValue(KEY_USER_DATA).length() > 0 ? true : false;
    }

    /**
     * Removes the profile, the "GroupData" entry and any pending route; the tokens, tracking id
     * and last user name stay in the store and in memory.
     */
    public void logout() {
        commonObj.removeKey(KEY_USER_DATA);
        commonObj.removeKey("GroupData");
        if (commonObj.containKey(KEY_SAVE_DATA_TO_UPLOAD)) {
            commonObj.removeKey(KEY_SAVE_DATA_TO_UPLOAD);
        }
    }


    public void setProfileId(String profileString) {
        commonObj.setStringValue(Common.USER_PROFILE_ID, profileString);
    }

    public String getProfileId() {
        return commonObj.getStringValue(Common.USER_PROFILE_ID);
    }

    public void saveUploadRouteData(MyRouteData data) {
        // There is one slot, so saving a route replaces any route still waiting.
        commonObj.setStringValue(KEY_SAVE_DATA_TO_UPLOAD, new Gson().toJson(data, MyRouteData.class).toString());
    }

    public MyRouteData getPendingUploadsRouteData() {
        // Parses the stored JSON on each call without caching, so each call returns a new object.
        MyRouteData data = new Gson().fromJson(commonObj.getStringValue(KEY_SAVE_DATA_TO_UPLOAD), MyRouteData.class);
        return data;
    }
}
