/*
 * Runs the app's main screen: a five-tab bottom bar where each tab keeps its own fragment stack in
 * mStacks, and pushFragments, popFragments and back navigation all act on the stack named by
 * mCurrentTab. Lifecycle methods drive the background work. The location client connects in
 * onStart and disconnects in onStop. onResume starts a 6-second loop that posts the location once
 * a postal-code midpoint is known, plus a 10-second notification-count poll, and onPause stops
 * both. Notification extras read in onResume open matching screens, receivers route push and
 * upload results to the top fragment, and Volley requests fill settings and caches.
 */
package com.valnetia.life;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.GalleryDataManager;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.ImageUtils;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.common.VolleySingleton;
import com.valnetia.life.datamodel.CircleGroupData;
import com.valnetia.life.datamodel.EventData;
import com.valnetia.life.datamodel.FriendListData;
import com.valnetia.life.datamodel.GalleryCategoryData;
import com.valnetia.life.datamodel.GooglePlaceNearByData;
import com.valnetia.life.datamodel.MapSettingData;
import com.valnetia.life.datamodel.MyRouteData;
import com.valnetia.life.datamodel.NotificationData;
import com.valnetia.life.datamodel.ReactionsData;
import com.valnetia.life.datamodel.SettingPrivacyBubbleData;
import com.valnetia.life.datamodel.UserData;
import com.valnetia.life.events.NotificationActions;
import com.valnetia.life.fragments.AnnouncementFragment;
import com.valnetia.life.fragments.BaseFragment;
import com.valnetia.life.fragments.CirclesFragment;
import com.valnetia.life.fragments.DetailProfileFragment;
import com.valnetia.life.fragments.EventDetailFragment;
import com.valnetia.life.fragments.GalleryDetailImagePagerFragment;
import com.valnetia.life.fragments.MapFragment;
import com.valnetia.life.fragments.MessageChatFragment;
import com.valnetia.life.fragments.MessageListFragment;
import com.valnetia.life.fragments.MyRouteCheckInDetailFragment;
import com.valnetia.life.fragments.MyRouteCommentFragment;
import com.valnetia.life.fragments.MyRouteFragment;
import com.valnetia.life.fragments.RelationshipSettingsFragment;
import com.valnetia.life.fragments.RoamGalleryWithVideo;
import com.valnetia.life.fragments.SettingFragment;
import com.valnetia.life.fragments.SettingGeneralFragment;
import com.valnetia.life.fragments.SettingRelationshipTabFragment;
import com.valnetia.life.fragments.SuggestedFriendFragment;
import com.valnetia.life.fragments.SystemNotificationFragment;
import com.valnetia.life.fragments.UpComingBirthdayFragment;
import com.valnetia.life.listener.FragmentCallbackListener;
import com.valnetia.life.notifications.RegistrationIntentService;
import com.valnetia.life.utils.AppConstants;
import com.vincent.videocompressor.VideoCompress;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationAction;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadServiceBroadcastReceiver;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the fragment callback, the Play services connection and location listeners, and the
 * check-in status callback, so fragments and the location client call straight back into this
 * activity instead of going through separate listener objects.
 */
public class MainActivity extends AppCompatActivity implements FragmentCallbackListener,
        GoogleApiClient.ConnectionCallbacks, LocationListener,
        GoogleApiClient.OnConnectionFailedListener, MyRouteCheckInDetailFragment.AddStatusCallback {

    //region Fields

    public static final String KEY_ROUTE_DATA_TEMP = "routedatatemp";
    /**
     * Preference key under which setGroupFriendList stores the friend list as a JSON array; an
     * empty string stored there is read back by getGroupFriendList as no list at all.
     */
    public static final String KEY_FULL_FRIENDS_LIST = "KeyFriedList";
    /**
     * Preference key counting launches while the profile image is still the default; onCreate
     * shows the upload-picture dialog and resets it to 0 once it reads 6.
     */
    public static final String KEY_APP_LAUNCHED_COUNT = "applaunchedcount";
    public static final int MAX_APP_OPEN = 5;
    /**
     * Process-wide cache of circle groups shared by every instance; checkAndGetGroupData skips
     * both the preference and the server while it holds at least one entry.
     */
    public static CircleGroupData[] CircleGroups = null;
    /**
     * Reactions loaded by getAllEmoticons, from the "EmotionsData" preference when that parses to
     * a non-empty array, else from the server.
     */
    public static ReactionsData[] EmotionsArrayData = null;
    /**
     * Filled only from a network reply in getAllEmoticons, and with addAll, so each network load
     * appends to it rather than replacing it; the preference path leaves it untouched.
     */
    public static ArrayList<ReactionsData> emoticonsList = new ArrayList<>();
    /**
     * Pixel sizes read from dimension resources in initSomeValues and shared statically; they stay
     * 0 until that method runs, which happens only on the logged-in path of onCreate.
     */
    public static int ImageSizeRectWidth, ImageSizeRectHeight, ImageSizeRound, ImageSizeRoundM, ImageSizeRoundL, ImageSizeRectWidthL, ImageSizeRectHeightL;
    /**
     * A preference key, not an identifier of a message: updateMessageCount stores the returned
     * TotalNewMessageCount under it.
     */
    public static String MESSAGE_ID = "message_count";
    /**
     * Static, so it outlives this activity instance. Once a postal code has been resolved in the
     * process and this activity has its midpoint, later fixes skip the reverse-geocode call.
     */
    public static long currentZipCode;
    /**
     * Marker looked for inside an upload id; uploadReceiver treats any id containing it as a
     * gallery upload, broadcasting ACTION_GALLERY_UPLOAD_IMAGE on success and not notifying
     * fragments on error.
     */
    public static String GALLERY_UPLOAD_IMAGE = "galleryUploadImages";
    public static String MY_ROUTE_STATUS_UPLOAD_IMAGE = "myRouteUploadImages";
    public static String MY_ROUTE_STATUS_UPLOAD_VIDEO = "myRouteUploadVideos";
    /**
     * Broadcast sent when the pending route upload completes; mHandleMessageReceiver listens for
     * it and either refreshes the visible route feed or pushes a new one.
     */
    public static String ACTION_STATUS_UPLOAD_IMAGE = "com.action.status.uploadComplete";
    public static String ACTION_GALLERY_UPLOAD_IMAGE = "com.action.uploadComplete";
    /**
     * Argument key used to pass the notification type on to SettingRelationshipTabFragment when a
     * relationship notification is opened.
     */
    public static String NOTIFICATION_TYPE = "notification_type";
    /**
     * The type codes below are compared as strings with the "type" extra of a tapped notification
     * in onResume to decide which screen to open.
     */
    public static String NOTIFICATION_TYPE_MESSAGE = "1";
    public static String NOTIFICATION_TYPE_FRIEND_REQUEST = "2";
    public static String NOTIFICATION_TYPE_ANNOUNCEMENT = "3";
    public static String NOTIFICATION_TYPE_POST_LIKE = "4";
    public static String NOTIFICATION_TYPE_PHOTO_LIKE = "5";
    public static String NOTIFICATION_TYPE_COMMENT_LIKE = "6";
    public static String NOTIFICATION_TYPE_POST_PROFILE_COMMENT = "7";
    public static String NOTIFICATION_TYPE_POST_RIDE_COMMENT = "8";
    public static String NOTIFICATION_TYPE_REPLYON_COMMENT = "9";
    public static String NOTIFICATION_TYPE_POSTPHOTO_COMMENT = "10";
    public static String NOTIFICATION_TYPE_POSTFEEDBACK = "11";
    public static String NOTIFICATION_TYPE_POSTRIDELIKE = "12";
    public static String NOTIFICATION_TYPE_PROMOTIONRECHARGE = "14";
    public static String NOTIFICATION_TYPE_SENT_RELATIONSHIP_REQUEST = "15";
    public static String NOTIFICATION_TYPE_ACCEPT_RELATIONSHIP_REQUEST = "16";
    public static String NOTIFICATION_TYPE_BIRTHDAY_MESSAGE = "13";
    public static String NOTIFICATION_TYPE_BIRTHDAY = "17";
    public static String EVENT_LIKE = "18";
    public static String COMMENT_ON_EVENT = "19";
    public static String ATTEND_EVENT = "20";
    public static String GIVE_USER_LOCATION = "24";
    public static String REQUEST_USER_LOCATION = "25";
    public static String ACCEPT_LOCATION_REQUEST = "26";
    public static String NOTIFICATION_TAG_PHOTOS = "22";
    /**
     * Action broadcast by setAsProfilePicture once the server confirms the new profile photo,
     * carrying the photo id under KEY_PHOTO_ID.
     */
    public static String ACTION_PROFILE_PICTURE_UPLOAD = "com.action.uploadProfilePicture";
    public static String TAG_USER_PROFILE_ID = "UserProfileId";
    public static String TAG_USER_ACTIVITY_ID = "userActivityId";
    public static String TAG_ALBUM_ID = "album_id";
    public static String KEY_USER_Name = "KeyUserName";
    public static String KEY_USER_DEVICE_ID = "DeviceId";
    public static String KEY_MILES = "miles";
    public static String KEY_USER_AUTH = "UserAuth";
    public static String KEY_APP_UPDATE = "AppUpdate";
    public static String KEY_APP_LAST_VERSION_CHECKED = "AppUpdateLastVersion";
    public static String SOCIAL_ID = "SocialId";
    public static String KEY_FIRST_TIME_LOGIN = "first_time_login";
    public static String KEY_APP_OPEN_COUNT_DAYS = "app_open_count_days";
    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to the location
     * permission request.
     */
    private static int REQUEST_LOCATION_ACCESS = 101;
    /**
     * Delay in milliseconds between passes of the location upload loop in startTimer: 6000 ms, so
     * up to ten posts a minute while the activity is resumed.
     */
    private static long REFRESH_TIME = 6000;
    /**
     * The first notification-count poll runs 2000 ms after onResume, then once every
     * UPDATE_REFRESH_TIME, which is 10000 ms.
     */
    private static long UPDATE_START_TIME = 2000;
    private static long UPDATE_REFRESH_TIME = 10000;
    private static long backPressed = 0;
    /**
     * Centre of the current postal code's geocoded viewport, written by midPoint; while midLat is
     * still 0 the location loop posts nothing.
     */
    public double midLat, midLng;
    public boolean isProfileBack = false;
    public boolean isProfilePickSetFromGallery = false;
    public boolean isNewGroupCreated = false;
    /**
     * Raised when an upload starts and lowered on every receiver outcome (error, completion,
     * cancel) and on a local preparation failure.
     */
    public boolean isUploadingProgress = false;
    public static final int MYITEMID = 42;
    /**
     * Extra key carrying the new photo id in the profile-picture broadcast.
     */
    public static final String KEY_PHOTO_ID = "photoidtodetailfragment";
    /**
     * Argument key handing the notification's messageid to EventDetailFragment.
     */
    public static final String KEY_EVENT_ID_MESSAGE_ID = "messageidfrompush";
    private static final int MILLISECONDS_PER_SECOND = 1000;
    private static final int FASTEST_INTERVAL_IN_SECONDS = 3;
    /**
     * Floor on update spacing for the request built in onCreate: 1000 × 3 = 3000 ms.
     */
    private static final long FASTEST_INTERVAL =
            MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;
    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    /**
     * Requested spacing for that same request: 1000 × 5 = 5000 ms.
     */
    private static final long UPDATE_INTERVAL =
            MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    /**
     * Rebuilt by startLocationGathering each time updates are requested, so the values set in
     * onCreate only apply until the client first connects.
     */
    LocationRequest mLocationRequest;
    GalleryCategoryData galleryCategoryData;
    private FragmentTransaction ft;
    private TabLayout mTabLayout;
    /**
     * Tag of the tab whose stack pushFragments, popFragments, back navigation and the receivers
     * act on; onResume, OnStatusAdded and the upload broadcast change it in code before or without
     * moving the tab bar.
     */
    private String mCurrentTab;
    /**
     * Last fragment taken from the top of a stack; many callbacks reassign it, and
     * onRequestPermissionsResult forwards to whatever it holds at that moment.
     */
    private BaseFragment fragment;
    private FragmentManager fragmentManager;
    private FrameLayout mContainer;
    /**
     * One back stack per tab tag, created in onCreate with five empty stacks; keys must match the
     * tab tags, because every lookup uses mStacks.get on a tag.
     */
    private HashMap<String, Stack<Fragment>> mStacks;
    private GoogleApiClient mGoogleApiClient;
    private Location mCurrentLocation;
    /**
     * Main-thread handler and self-reposting runnable of the location upload loop; stopTimer
     * removes the pending run and nulls both.
     */
    private Handler tickerHandler;
    private Runnable tickerRunnable;
    /**
     * Notification-count poller; a cancelled Timer cannot be scheduled again, so
     * startUpdateNotificationTimer builds a new one on each start.
     */
    private Timer updatenotificationtimer;
    private Toolbar mToolbar;
    /**
     * Intent whose notification extras onResume still has to act on; isNewIntent marks one that
     * arrived through onNewIntent and has not been handled yet.
     */
    private Intent newIntent;
    private String messageId;
    private String albumUploadPath = null;
    private String UserActivityId, albumId;
    private String KEY_MY_ROUTE_PAGE = "myroutepage";
    /**
     * Sent as TrackingOn with every location post; this class assigns it only here.
     */
    private String trackingOn = "1";
    private boolean isNewIntent = false;
    public boolean isFromLogin = false;
    public boolean isFirstTimeLogin = false;
    /**
     * Index into mGallerySavedDataList of the image SelectedImage is uploading; each successful
     * gallery result moves it on by one.
     */
    private int uploadIndex = 0;
    private ArrayList<String> mGallerySavedDataList = null;
    /**
     * Tells SelectedImage.onPostExecute to set the uploaded photo as the profile picture instead
     * of continuing the gallery chain; it is reset after each parsed result.
     */
    private boolean isProfilePictureUploading = false;
    /**
     * Limits checkPlayServices to one resolvable-error prompt per activity instance.
     */
    boolean shouldShowError = true;
    private ArrayList<FriendListData> mFriendListDatas = null;
    private EventData eventListMapData = null;
    private MyRouteData myRouteData;
    private GooglePlaceNearByData mPlaceData;
    private int appLaunchedCount = 0;
    private UpdateNotificationTask myTimerTask;
    private Common commonObj;

    //endregion

    //region Listeners

    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        // Sets mCurrentTab before pushing, because pushFragments always works on the current tab's
        // stack. A tab shown for the first time gets its root fragment pushed; a tab that already
        // has a stack re-shows its top with shouldAdd false, so switching back returns to the
        // screen the user left.
        @Override
        public void onTabSelected(TabLayout.Tab tab) {

            mCurrentTab = tab.getTag().toString();
            // An empty stack means this tab has not been shown yet in this activity instance.
            if (mStacks.get(mCurrentTab).size() == 0) {
                //First Time
                if (mCurrentTab.equals("tab_route_identifier")) {
                    pushFragments(mCurrentTab, MyRouteFragment.getInstance(), false, true);
                } else if (mCurrentTab.equals("tab_messages_identifier")) {
                    // Opening the message list for the first time also posts the message-count
                    // update.
                    updateMessageCount();
                    pushFragments(mCurrentTab, MessageListFragment.getInstance(), false, true);
                } else if (mCurrentTab.equals("tab_notification_identifier")) {
                    pushFragments(mCurrentTab, SystemNotificationFragment.getInstance(), false, true);
                } else if (mCurrentTab.equals("tab_me_identifier")) {
                    pushFragments(mCurrentTab, DetailProfileFragment.getInstance(), false, true);
                }
            } else {
                // Re-shows the saved top without pushing it again, so the stack keeps its depth.
                pushFragments(mCurrentTab, mStacks.get(mCurrentTab).lastElement(), false, false);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        // Reselection can also arrive when mCurrentTab was changed in code without moving the tab
        // bar, for example by OnStatusAdded; then the tags differ and the event is handled as a
        // normal selection.
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            if (!tab.getTag().toString().equals(mCurrentTab)) {
                onTabSelected(tab);
                return;
            }
            // update view
            if (mCurrentTab.equals("tab_route_identifier")) {
                // Re-tapping the route tab scrolls the feed to the top, but only when
                // MyRouteFragment itself is on top of the route stack, not a detail screen pushed
                // over it.
                Fragment frag = (BaseFragment) mStacks.get(mCurrentTab).lastElement();
                if (frag.getClass() == MyRouteFragment.class) {
                    ((MyRouteFragment) frag).scrollOnTop();
                }
            }
        }
    };

    //endregion

    //region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because initializeViews and setBottomTabLayout look their
        // views up in it.
        setContentView(R.layout.activity_main);

        LoginManager.getInstance(this).getUserData();
        commonObj = Common.getNewInstance(this);

        // A logged-out user is sent to the landing screen and the activity finishes without
        // building tabs, the location client or the receiver; onStop and onDestroy guard against
        // those missing pieces.
        if (!LoginManager.getInstance(this).isUserLoggedIn()) {
            Intent intent = new Intent(this, FirstLandingActivity.class);
            startActivity(intent);
            finish();
        } else {

            //region reading extras
            if (getIntent().getExtras() != null) {
                // FromLogin and the first-login key are checked for presence only; their values
                // are never read.
                if (getIntent().getExtras().containsKey("FromLogin")) {
                    isFromLogin = true;
                }
                if (getIntent().getExtras().containsKey(KEY_FIRST_TIME_LOGIN)) {
                    isFirstTimeLogin = true;
                }
            }
            //endregion

            //region Phone Number Reminder

            if (isFromLogin) {
                // On a fresh login, the user's saved sort choice is copied into the route
                // activity-type setting before the feed loads.
                LoginManager.getInstance(this).saveMyRouteActivityType(String.valueOf(LoginManager.getInstance(this).getUserData().getSortActivity()));
                String userMobile = LoginManager.getInstance(this).getUserData().getUserProfilePrimaryMobile();

                // A missing number and one containing ten zeros get the same reminder, so a
                // placeholder number counts as no number.
                if (userMobile == null) {
                    commonObj.showAlertDialog("Make your account more secure by adding your phone number in your profile settings.");
                } else if (userMobile.contains("0000000000")) {
                    commonObj.showAlertDialog("Make your account more secure by adding your phone number in your profile settings.");
                }
            }

            //endregion

            Common.apiInitialization(Common.isLocal);

            // Location request used until the client connects: high accuracy, 5000 ms interval,
            // 3000 ms fastest interval.
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(UPDATE_INTERVAL);
            mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

            // This activity receives the connection callbacks; connect() is called in onStart, and
            // onConnected then starts updates or asks for the permission.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            commonObj.checkUniqueCode();
            // initializeViews must run before setSupportActionBar, which is handed the mToolbar it
            // finds.
            initializeViews();
            // Fills the static image sizes that other screens read.
            initSomeValues();
            getPrivacyData();
            setSupportActionBar(mToolbar);

            // The stacks must exist before setBottomTabLayout, which pushes MyRouteFragment onto
            // the route stack through pushFragments.
            mStacks = new HashMap<>();
            mStacks.put("tab_route_identifier", new Stack<Fragment>());
            mStacks.put("tab_messages_identifier", new Stack<Fragment>());
            mStacks.put("tab_photos_identifier", new Stack<Fragment>());
            mStacks.put("tab_notification_identifier", new Stack<Fragment>());
            mStacks.put("tab_me_identifier", new Stack<Fragment>());

            setBottomTabLayout();
            // Set after phone verification; SuggestedFriendFragment clears it when it opens.
            if (commonObj.getBooleanValue("ShowSuggestedFriend")) {
                // Pushed onto the route stack that setBottomTabLayout has just filled, so back
                // from it returns to the route feed.
                pushFragments("", new SuggestedFriendFragment(), true, true);
            }
            checkUserSocialImage();

            // Three requests queued without waiting for each other: the app-open tracking post,
            // the map settings and the reactions list.
            appOpeaned();
            getMapSetting();
            getAllEmoticons();

            //region Registering Broadcast Receiver
            IntentFilter intentFilter = new IntentFilter();
            // One receiver handles the three push display actions and the status-upload broadcast;
            // it is unregistered in onDestroy rather than onPause, so it keeps receiving while the
            // activity is stopped.
            intentFilter.addAction("com.valnetia.life.pushnotifications.DISPLAY_MESSAGE");
            intentFilter.addAction("com.valnetia.life.pushnotifications.DISPLAY_FRIEND");
            intentFilter.addAction("com.valnetia.life.pushnotifications.DISPLAY_ANNOUNCEMENT");
            intentFilter.addAction(ACTION_STATUS_UPLOAD_IMAGE);
            registerReceiver(mHandleMessageReceiver, intentFilter);
            //endregion

            Crashlytics.setString("user_name", LoginManager.getInstance(this).getUserData().getUserName());
            // Crash reports carry the user's name and primary email as custom keys.
            Crashlytics.setString("user_email", LoginManager.getInstance(this).getUserData().getUserProfilePrimaryEmail());

            // The store version check runs only when neither the debug flag nor the local API flag
            // is set.
            if (!Common.debug) {
                if (!Common.isLocal)
                    checkForLatestVersion();
            }

            // Get current date of system
            Calendar c = Calendar.getInstance();
            // Prints the current time to standard output.
            System.out.println("Current time => " + c.getTime());

            // Invite cadence: the first launch stores today's date, later launches count whole
            // days since it. Both dates are parsed from the same day-only format, so a saved day
            // 604,800,000 ms (7 × 86,400,000) before today gives diffDays 7, which resets the date
            // and shows the invite; 6 days shows nothing.
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
            String currentDate = df.format(c.getTime());
            String savedDate = commonObj.getStringValue(KEY_APP_OPEN_COUNT_DAYS);
            if (savedDate.equals("")) {
                savedDate = currentDate;
                commonObj.setStringValue(KEY_APP_OPEN_COUNT_DAYS, savedDate);
            } else {
                // A parse failure leaves diffDays at 0, so no invite is shown on that launch.
                long diffDays = 0;
                try {
                    Date d1 = df.parse(currentDate);
                    Date d2 = df.parse(savedDate);
                    diffDays = (d1.getTime() - d2.getTime()) / (1000 * 60 * 60 * 24);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Storing today before showing the dialog restarts the count, so the invite comes
                // back at most once in any 7 days.
                if (diffDays >= 7) {
                    commonObj.setStringValue(KEY_APP_OPEN_COUNT_DAYS, currentDate);
                    showInviteDialog();
                }
            }
            // The picture reminder counts launches only while the stored image path equals the
            // default image. Starting from a stored -1, treated as 0, successive launches store 1
            // to 6, and the seventh reads 6, stores 0 and shows the dialog.
            if (LoginManager.getInstance(this).getImageUrl().equals("/uploads/default-profile-image.png")) {
                // This local shadows the appLaunchedCount field; the count lives only in
                // preferences.
                int appLaunchedCount = commonObj.getIntValue(KEY_APP_LAUNCHED_COUNT);
                if (appLaunchedCount == -1) {
                    appLaunchedCount = 0;
                }
                if (appLaunchedCount >= 6) {
                    appLaunchedCount = 0;
                    commonObj.setIntValue(KEY_APP_LAUNCHED_COUNT, appLaunchedCount);
                    showUserImageDialog();
                } else {
                    commonObj.setIntValue(KEY_APP_LAUNCHED_COUNT, appLaunchedCount + 1);
                }
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here and disconnecting in onStop ties location updates to visibility; each
        // reconnect goes through onConnected again and registers updates anew.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A tapped push notification reaches the running activity here (CLEAR_TOP | SINGLE_TOP);
        // onResume then opens its screen.
        newIntent = intent;
        isNewIntent = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The client is null when onCreate took the logged-out path.
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so upload outcomes reach this activity only
        // while it is resumed.
        uploadReceiver.register(this);
        // Both loops are started on every resume and stopped on every pause.
        startTimer();
        startUpdateNotificationTimer();
        checkAndGetGroupData();


        // The push registration service is started on every resume while Play services report
        // success.
        if (checkPlayServices()) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }

        // The first resume after creation takes the launch intent and clears it with
        // setIntent(null), so the same extras are not handled again on later resumes. After that
        // only an intent delivered through onNewIntent is handled, once, because isNewIntent is
        // reset right away.
        if ((newIntent != null && isNewIntent) || (getIntent() != null)) {
            if (newIntent == null) {
                newIntent = getIntent();
                setIntent(null);
            }
            isNewIntent = false;

            //getExtras from notification...

            Bundle mbundle = newIntent.getExtras();

            // Only intents marked fromNotification open a screen; "type" picks which one, and
            // userprofileid, userActivityId and messageid are read for every type.
            if (mbundle != null && mbundle.containsKey("fromNotification")) {

                String type = mbundle.getString("type");
                String userprofileid = mbundle.getString("userprofileid");
                UserActivityId = mbundle.getString("userActivityId");
                messageId = mbundle.getString("messageid");
                // Message notification: switches to the messages tab state, makes the list its
                // root and puts the chat on top, so back from the chat lands on the list.
                if (type.equals(NOTIFICATION_TYPE_MESSAGE)) {
                    String GroupId = "";
                    if (mbundle.containsKey("groupid"))
                        GroupId = mbundle.getString("groupid");
                    mCurrentTab = "tab_messages_identifier";
                    // Only the custom view's selected state changes here; index 1 is the Messages
                    // tab in the order built by setBottomTabLayout.
                    mTabLayout.getTabAt(1).getCustomView().setSelected(true);
                    pushFragments(mCurrentTab, MessageListFragment.getInstance(), true, true);
                    MessageChatFragment fragment = MessageChatFragment.getInstance();
                    Bundle bundle = new Bundle();
                    // userprofileid must parse as a long for every message notification, group
                    // chats included.
                    bundle.putLong(Common.KEY_OTHER_USER_ID, Long.valueOf(userprofileid));
                    // A non-empty groupid opens a group chat titled and pictured from the group
                    // extras; otherwise a one-to-one chat titled with the username extra.
                    if (GroupId.length() > 0) {
                        bundle.putString(Common.KEY_GROUP_ID, GroupId);
                        bundle.putString(Common.KEY_OTHER_USER_NAME, mbundle.getString("groupname"));
                        bundle.putString(Common.KEY_OTHER_USER_IMAGE_URL, mbundle.getString("groupimageurl"));
                    } else {
                        bundle.putString(Common.KEY_OTHER_USER_NAME, mbundle.getString("username"));
                    }
                    fragment.setArguments(bundle);
                    pushFragments("", fragment, true, true);
                } else if (type.equals(NOTIFICATION_TYPE_FRIEND_REQUEST)) {
                    // A friend request opens the circles screen on top of whichever tab is
                    // current.
                    CirclesFragment fragment = CirclesFragment.getInstance();
                    pushFragments("", fragment, true, true);
                } else if (type.equals(NOTIFICATION_TYPE_ANNOUNCEMENT)) {
                    // The announcement's content id arrives in the commentId extra.
                    String ContentId = mbundle.getString("commentId");
                    AnnouncementFragment fragment = AnnouncementFragment.getInstance();
                    Bundle bundle = new Bundle();
                    bundle.putString("content_id", ContentId);
                    fragment.setArguments(bundle);
                    pushFragments("", fragment, true, true);
                } else if (type.equals(NOTIFICATION_TYPE_POSTFEEDBACK) || type.equals(NOTIFICATION_TYPE_POST_LIKE)) {
                    // Post feedback and post likes open the comment screen for that activity id
                    // and profile id.
                    MyRouteCommentFragment fragment = MyRouteCommentFragment.getInstance();
                    Bundle bundle1 = new Bundle();
                    bundle1.putString(TAG_USER_ACTIVITY_ID, UserActivityId);
                    bundle1.putLong(TAG_USER_PROFILE_ID, Long.valueOf(userprofileid));
                    fragment.setArguments(bundle1);
                    pushFragments("", fragment, true, true);
                } else if (type.equals(NOTIFICATION_TYPE_SENT_RELATIONSHIP_REQUEST)) {
                    pushFragments("", SettingFragment.getInstance(), true, true);
                    pushFragments("", SettingGeneralFragment.getInstance(), true, true);
                    RelationshipSettingsFragment fragment = RelationshipSettingsFragment.getInstance();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("KeyRelationsipdata", false);
                    fragment.setArguments(bundle);
                    pushFragments("", fragment, true, true);
                    SettingRelationshipTabFragment settingFragment = SettingRelationshipTabFragment.getInstance();
                    Bundle bundle1 = new Bundle();
                    bundle1.putString(NOTIFICATION_TYPE, NOTIFICATION_TYPE_SENT_RELATIONSHIP_REQUEST);
                    settingFragment.setArguments(bundle1);
                    pushFragments("", settingFragment, true, true);
                } else if (type.equals(NOTIFICATION_TYPE_ACCEPT_RELATIONSHIP_REQUEST)) {
                    pushFragments("", SettingFragment.getInstance(), true, true);
                    pushFragments("", SettingGeneralFragment.getInstance(), true, true);
                    RelationshipSettingsFragment fragment = RelationshipSettingsFragment.getInstance();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("KeyRelationsipdata", false);
                    fragment.setArguments(bundle);
                    pushFragments("", fragment, true, true);
                    SettingRelationshipTabFragment settingFragment = SettingRelationshipTabFragment.getInstance();
                    Bundle bundles = new Bundle();
                    bundles.putString(NOTIFICATION_TYPE, NOTIFICATION_TYPE_ACCEPT_RELATIONSHIP_REQUEST);
                    settingFragment.setArguments(bundles);
                    pushFragments("", settingFragment, true, true);
                } else if (type.equals(NOTIFICATION_TYPE_POSTPHOTO_COMMENT) || type.equals(NOTIFICATION_TYPE_PHOTO_LIKE) || type.equals(NOTIFICATION_TAG_PHOTOS)) {

                    String albumId = mbundle.getString("albumId");
                    String photoId = mbundle.getString("photoId");
                    String albumUserProfileId = mbundle.getString("albumUserProfileId");

                    // Without an album id nothing opens, and this return also skips the GPS check
                    // at the end of the method for this resume.
                    if (albumId == null) {
                        return;
                    }
                    // Sets null category data for the album owner's id in GalleryDataManager
                    // before the pager opens.
                    GalleryDataManager.getInstance().setCategoryData(Long.valueOf(albumUserProfileId), null);

                    Fragment fragment = GalleryDetailImagePagerFragment.getInstance();
                    Bundle arguments = new Bundle();
                    arguments.putString(GalleryDetailImagePagerFragment.KEY_PROFILE_ID, albumUserProfileId);
                    arguments.putLong(GalleryDetailImagePagerFragment.KEY_ALBUM_ID, Long.valueOf(albumId));
                    arguments.putLong(GalleryDetailImagePagerFragment.KEY_PHOTO_ID, Long.valueOf(photoId));
                    // Delete and move are allowed only when the album owner is the logged-in user:
                    // owner 42 with user 42 sets both restriction flags to false, owner 42 with
                    // user 7 sets both to true.
                    if (Long.valueOf(albumUserProfileId).equals(Long.valueOf(LoginManager.getInstance(this).getUserId()))) {
                        arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_DELETE_RESTRICTED, false);
                        arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_MOVE_RESTRICTED, false);
                    } else {
                        arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_DELETE_RESTRICTED, true);
                        arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_MOVE_RESTRICTED, true);
                    }

                    fragment.setArguments(arguments);
                    pushFragments("", fragment, true, true);
                } else if (type.equals(NOTIFICATION_TYPE_BIRTHDAY) || type.equals(NOTIFICATION_TYPE_BIRTHDAY_MESSAGE)) {
                    pushFragments("", SettingFragment.getInstance(), true, true);
                    Fragment birthdayFragment = UpComingBirthdayFragment.getInstance();
                    pushFragments("", birthdayFragment, true, true);

                } else if (type.equals(EVENT_LIKE) || type.equals(COMMENT_ON_EVENT) || type.equals(ATTEND_EVENT)) {
                    EventDetailFragment eventfragment = EventDetailFragment.getInstance();
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_EVENT_ID_MESSAGE_ID, messageId);
                    eventfragment.setArguments(bundle);
                    pushFragments("", eventfragment, true, true);
                } else if (type.equals(REQUEST_USER_LOCATION) || type.equals(GIVE_USER_LOCATION) || type.equals(ACCEPT_LOCATION_REQUEST)) {
                    Fragment mapFragment = MapFragment.getInstance();
                    pushFragments("", mapFragment, true, true);
                }
            }
        }

        // A stored 1 under this key turns the GPS prompt off; any other value shows it whenever
        // neither GPS nor network location is on.
        int gpsValue = commonObj.getIntValue("userhavetrustinapp");
        if (gpsValue != 1) {
            if (!isGPSEnabled(this)) {
                enableDisableGps();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the location loop and the notification poller started in onResume, so no timed
        // requests go out while paused.
        stopTimer();
        stopUpdateNotificationTimer();
        CommonApplication.getInstance().logDebug("onPause");
        uploadReceiver.unregister(this);
    }

    //endregion

    //region Receivers

    private final UploadServiceBroadcastReceiver uploadReceiver = new
            UploadServiceBroadcastReceiver() {
                @Override
                public void onProgress(Context context, UploadInfo uploadInfo) {
                    super.onProgress(context, uploadInfo);
                }

                // Failures of non-gallery uploads are reported to the fragment on top of the
                // current tab through notifyUploadsError; gallery failures only lower the progress
                // flag.
                @Override
                public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                    super.onError(context, uploadInfo, serverResponse, exception);
                    isUploadingProgress = false;
                    if (!uploadInfo.getUploadId().contains(GALLERY_UPLOAD_IMAGE)) {
                        fragment = (BaseFragment) mStacks.get(mCurrentTab).lastElement();
                        fragment.notifyUploadsError();
                    }
                }

                // Gallery uploads end with ACTION_GALLERY_UPLOAD_IMAGE. Any other upload clears
                // the stored pending route record and sends ACTION_STATUS_UPLOAD_IMAGE only when
                // its id equals that record's UniqueAlbumKey, which is the id uploadImages and
                // uploadCompressedVideo gave the request.
                @Override
                public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                    super.onCompleted(context, uploadInfo, serverResponse);
                    isUploadingProgress = false;
                    if (uploadInfo.getUploadId().contains(GALLERY_UPLOAD_IMAGE)) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_GALLERY_UPLOAD_IMAGE);
                        sendBroadcast(broadcastIntent);
                    } else {
                        //Remove Upload data from preferences
                        if (uploadInfo.getUploadId().equals(LoginManager.getInstance(MainActivity.this).getPendingUploadsRouteData().getUniqueAlbumKey())) {
                            LoginManager.getInstance(MainActivity.this).saveUploadRouteData(null);
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_STATUS_UPLOAD_IMAGE);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                }

                // A cancel only lowers the progress flag; the pending route record and its key are
                // kept.
                @Override
                public void onCancelled(Context context, UploadInfo uploadInfo) {
                    super.onCancelled(context, uploadInfo);
                    isUploadingProgress = false;
                }
            };

    /**
     * Dispatches to the fragment on top of the current tab's stack: chat pushes update its list
     * with the extras, friend pushes refresh its circles, and announcements and finished status
     * uploads refresh its route list.
     */
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    fragment = (BaseFragment) mStacks.get(mCurrentTab).lastElement();
                    if (fragment != null) {
                        if (intent.getAction().equals("com.valnetia.life.pushnotifications.DISPLAY_MESSAGE")) {
                            fragment.updateList(intent.getExtras());
                        } else if (intent.getAction().equals("com.valnetia.life.pushnotifications.DISPLAY_FRIEND")) {
                            fragment.updateCircleList();
                        } else if (intent.getAction().equals("com.valnetia.life.pushnotifications.DISPLAY_ANNOUNCEMENT")) {
                            fragment.updateRouteList();
                        } else if (intent.getAction().equals(ACTION_STATUS_UPLOAD_IMAGE)) {
                            // A finished status upload refreshes the feed in place when
                            // MyRouteFragment is showing on the route tab; otherwise the route tab
                            // becomes current and a new MyRouteFragment is pushed on its stack
                            // without moving the tab bar.
                            if (mCurrentTab == "tab_route_identifier" && fragment.getClass() == MyRouteFragment.class)
                                fragment.updateRouteList();
                            else {
                                mCurrentTab = "tab_route_identifier";
                                fragment = (BaseFragment) mStacks.get(mCurrentTab).lastElement();
                                pushFragments(mCurrentTab, MyRouteFragment.getInstance(), false, true);
                            }
                        }
                    }
                }
            };

    //endregion

    //region Private Methods

    public void hideToolbarViews() {
        // Slides the toolbar up by its own bottom coordinate, which moves it fully off the top
        // edge.
        mToolbar.animate()
                .translationY(-mToolbar.getBottom())
                .setInterpolator(new AccelerateInterpolator())
                .start();
    }

    public void showToolbarViews() {
        mToolbar.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    /**
     * Sets the offset at once with no animation; a distance of 30 moves the toolbar 30 px up.
     */
    public void moveToolbarViews(int distance) {
        mToolbar.setTranslationY(-distance);
    }

    private void initializeViews() {
        mTabLayout = findViewById(R.id.bottom_tabs);
        mContainer = findViewById(R.id.container);
        mToolbar = findViewById(R.id.toolbar);
    }

    /**
     * Builds the tabs in the order Route, Messages, Camera, Notification, Me, so indices 0 to 4
     * used elsewhere follow this order. Each tab is tagged from AppConstants.identifierArray, and
     * those tags must be keys of mStacks for selection to work.
     */
    private synchronized void setBottomTabLayout() {
        int[] tabIcons = {
                R.drawable.tab_my_route_selected,
                R.drawable.tab_message_selector,
                R.drawable.tab_camera_selected,
                R.drawable.tab_notification_selector,
                R.drawable.tab_profile_selected
        };
        String[] arr = {"Route", "Messages", "Camera", "Notification", "Me"};
        String[] tags = AppConstants.identifierArray;
        mTabLayout = findViewById(R.id.bottom_tabs);

        for (int i = 0; i < 5; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.bottom_tab_icon_layout, null);
            TextView textview = view.findViewById(R.id.counter);
            ImageView iv = view.findViewById(R.id.icon);
            iv.setImageResource(tabIcons[i]);
            textview.setText(arr[i]);
            TabLayout.Tab tab = mTabLayout.newTab();
            tab.setTag(tags[i]);
            tab.setCustomView(view);
            mTabLayout.addTab(tab);
        }

        // The listener is added only after all tabs exist and the first is marked selected, so it
        // receives no callback for the initial tab; mCurrentTab and the route root are therefore
        // set by hand right after.
        mTabLayout.getTabAt(0).getCustomView().setSelected(true);
        mTabLayout.addOnTabSelectedListener(tabSelectedListener);

        mCurrentTab = "tab_route_identifier";
        pushFragments(mCurrentTab, MyRouteFragment.getInstance(), false, true);
        // Tapping the camera tab opens the photo and video picker with up to 15 selections; the
        // result comes back to onActivityResult under request code 786.
        mTabLayout.getTabAt(2).getCustomView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, PostVideoPhotosFeedActivity.class);
                intent.putExtra("selectmaxphots", 15);
                startActivityForResult(intent, 786);
            }
        });
    }

    /**
     * Shows newFragment in the container and, when shouldAdd is true, pushes it on mCurrentTab's
     * stack; the stack is chosen by mCurrentTab, not by the tag argument, so callers set
     * mCurrentTab first. After the commit the Up button is updated and the fragment on top gets
     * the last known fix, so a screen opened between fixes still has a location.
     */
    @Override
    public synchronized void pushFragments(String tag, Fragment newFragment, boolean shouldAnimate, boolean shouldAdd) {
        if (shouldAdd) {
            mStacks.get(mCurrentTab).push(newFragment);
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        if (shouldAnimate)
            ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.slide_in_left, R.anim.slide_in_right);

        // replace swaps the container content without adding to the FragmentManager back stack;
        // back navigation depends on mStacks alone.
        ft.replace(R.id.container, newFragment);
        ft.commit();
        shouldDisplayHomeUp();

        fragment = (BaseFragment) mStacks.get(mCurrentTab).lastElement();
        if (mCurrentLocation != null && fragment != null)
            fragment.locationUpdated(mCurrentLocation);

        CommonApplication.getInstance().logDebug("DEMO: TAG- " + mCurrentTab + " " + mStacks.get(mCurrentTab).size());
    }

    @Override
    public void popFragments() {
        Common.hideSoftKeyboard(this);
        // The test is on the map of stacks, not on the current tab's stack.
        if (!mStacks.isEmpty()) {
            // Needs at least two entries in the current stack: with [A, B, C] this takes B, pops C
            // and re-shows B without pushing it again, leaving [A, B].
            Fragment fragment = mStacks.get(mCurrentTab).elementAt(mStacks.get(mCurrentTab).size() - 2);
            mStacks.get(mCurrentTab).pop();
            pushFragments(mCurrentTab, fragment, false, false);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void uploadProfileImage(String filePath) {
        // The flag makes SelectedImage set the result as the profile picture, and the upload is
        // filed under the user's own album id.
        isProfilePictureUploading = true;
        albumId = String.valueOf(LoginManager.getInstance(this).getUserData().getAlbumId());
        new SelectedImage().execute(filePath);
    }

    /**
     * isProfileBack mirrors whether Up is shown, that is whether the current stack holds more than
     * one fragment: [root] hides it, [root, detail] shows the back icon.
     */
    public void shouldDisplayHomeUp() {
        //Enable Up button only if there are entries in the back stack
        boolean canBack;
        if (!mStacks.isEmpty()) {
            Stack<Fragment> fragments = mStacks.get(mCurrentTab);
            canBack = fragments.size() > 1;
        } else
            canBack = false;

        ActionBar actionBar = getSupportActionBar();
        if (canBack) {
            isProfileBack = true;
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.backbutton);
        } else {
            isProfileBack = false;
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // On a tab's root screen back closes the activity; deeper, the top fragment gets its own
        // onBackPressed before it is popped.
        if (mStacks.get(mCurrentTab).size() == 1) {
            finish();
        } else {
            ((BaseFragment) mStacks.get(mCurrentTab).lastElement()).onBackPressed();
            popFragments();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the fragment on top of the current tab; nothing is delivered when that
        // stack is empty.
        super.onActivityResult(requestCode, resultCode, data);

        if (mStacks.get(mCurrentTab).size() != 0) {
            Fragment fragment = mStacks.get(mCurrentTab).lastElement();
            // For picker request 786, result 706 carries a video path extra and 716 an image path
            // list. If the check-in screen is already on top it receives the result; otherwise a
            // new check-in fragment is opened with the paths as arguments, but only when data is
            // not null.
            if (requestCode == 786 && resultCode == 706) {
                if (fragment.getClass() == MyRouteCheckInDetailFragment.class) {
                    mStacks.get(mCurrentTab).lastElement().onActivityResult(requestCode, resultCode, data);
                } else {
                    if (data != null) {
                        String videoPaths = data.getStringExtra(RoamGalleryWithVideo.KEY_VIDEO_UPLOAD_CHECK_IN);
                        MyRouteCheckInDetailFragment checkin_fragment = MyRouteCheckInDetailFragment.getInstance(MainActivity.this);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("videospathfromroamgallery", videoPaths);
                        checkin_fragment.setArguments(mBundle);
                        pushFragments(mCurrentTab, checkin_fragment, true, true);
                    }
                }
            } else if (requestCode == 786 && resultCode == 716) {
                if (fragment.getClass() == MyRouteCheckInDetailFragment.class) {
                    mStacks.get(mCurrentTab).lastElement().onActivityResult(requestCode, resultCode, data);
                } else {
                    if (data != null) {
                        ArrayList<String> myList = data.getStringArrayListExtra("imagepathfromroamgallery");
                        MyRouteCheckInDetailFragment checkin_fragment = MyRouteCheckInDetailFragment.getInstance(MainActivity.this);
                        Bundle mBundle = new Bundle();
                        mBundle.putStringArrayList("imagepathfromroamgallery", myList);
                        checkin_fragment.setArguments(mBundle);
                        pushFragments(mCurrentTab, checkin_fragment, true, true);
                    }
                }
            } else {
                mStacks.get(mCurrentTab).lastElement().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * True when either GPS or the network provider is on, so a device with only network location
     * counts as enabled.
     */
    public boolean isGPSEnabled(Context mContext) {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * "Trust" opens the system location settings with request code 103, whose result
     * onActivityResult forwards to the top fragment; any exception while building or showing the
     * dialog is dropped.
     */
    public void enableDisableGps() {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("This function requires ROAMLIFE to use your GPS")
                    .setPositiveButton("Trust", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startActivityForResult(
                                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 103);
                            dialog.cancel();
                        }
                    });
            builder.setNegativeButton("Don't", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = builder.show();
            // The message view is looked up after show(), once the dialog's views exist, and then
            // left-aligned.
            TextView messageText = alertDialog.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.LEFT);
        } catch (Exception ignored) {

        }
    }

    /**
     * Plain getters and setters that keep route, album path, event and place data on the activity;
     * none of them copies the value passed in.
     */
    public MyRouteData getMyRouteData() {
        return myRouteData;
    }

    public void setMyRouteData(MyRouteData myRouteData) {
        this.myRouteData = myRouteData;
    }

    public String getAlbumUploadPath() {
        return albumUploadPath;
    }

    public void setAlbumUploadPath(String albumUploadPath) {
        this.albumUploadPath = albumUploadPath;
    }

    public void UpdateEventMapData(EventData eventListData) {
        this.eventListMapData = eventListData;
    }

    public EventData getEventMapData() {
        return eventListMapData;
    }

    public void setmPlaceData(GooglePlaceNearByData mPlaceData) {
        this.mPlaceData = mPlaceData;
    }

    public GooglePlaceNearByData getmPlaceData() {
        return mPlaceData;
    }

    /**
     * getDimension returns pixels for the current screen density, and the int cast truncates, so
     * 40.5 px becomes 40.
     */
    private void initSomeValues() {
        ImageSizeRound = (int) getResources().getDimension(R.dimen.image_size_round);
        ImageSizeRoundM = (int) getResources().getDimension(R.dimen.image_size_round_mid);
        ImageSizeRoundL = (int) getResources().getDimension(R.dimen.image_size_round_large);
        ImageSizeRectWidth = (int) getResources().getDimension(R.dimen.image_size_rect_width);
        ImageSizeRectHeight = (int) getResources().getDimension(R.dimen.image_size_rect_height);
        ImageSizeRectHeightL = (int) getResources().getDimension(R.dimen.image_size_rect_height_large);
        ImageSizeRectWidthL = (int) getResources().getDimension(R.dimen.image_size_rect_width_large);
    }

    //endregion

    //region Location Interface Methods

    private void startTimer() {
        // The handler is created on the main thread in onResume. The runnable reposts itself every
        // REFRESH_TIME and posts the location only when both a fix and the zip midpoint exist.
        tickerHandler = new Handler();
        tickerRunnable = new Runnable() {
            public void run() {
                if (mCurrentLocation != null && midLat != 0) {
                    uploadUserLocation();
                }

                tickerHandler.postDelayed(tickerRunnable, REFRESH_TIME);
            }
        };
        // The first pass runs immediately; later passes come from postDelayed.
        tickerRunnable.run();
    }

    private void stopTimer() {
        if (tickerHandler != null && tickerRunnable != null)
            tickerHandler.removeCallbacks(tickerRunnable);
        tickerRunnable = null;
        tickerHandler = null;
    }

    private void startUpdateNotificationTimer() {
        // Cancels any earlier timer first so two pollers never run at the same time.
        if (updatenotificationtimer != null) {
            updatenotificationtimer.cancel();
        }
        updatenotificationtimer = new Timer();
        myTimerTask = new UpdateNotificationTask();
        // First poll 2000 ms after resume, then every 10000 ms, on the Timer's own background
        // thread.
        updatenotificationtimer.schedule(myTimerTask, UPDATE_START_TIME, UPDATE_REFRESH_TIME);
    }

    private void stopUpdateNotificationTimer() {
        // Cancelling discards the timer's pending runs; the next resume creates a new Timer.
        updatenotificationtimer.cancel();
        myTimerTask = null;
    }

    /**
     * Starts location only when fine permission is granted; otherwise asks for it, and
     * onRequestPermissionsResult starts updates if the user agrees.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationGathering();
        } else {
            requestLocationPermission();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    void startLocationGathering() {
        // Updates are requested whenever the client is connected, so each reconnect after onStop
        // registers again.
        if (mGoogleApiClient.isConnected())
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this
                    , Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // A new request at high accuracy and a 1000 ms interval replaces the onCreate one
                // before updates are registered; coarse permission alone is also enough to get
                // here.
                mLocationRequest = LocationRequest.create();
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mLocationRequest.setInterval(1 * 1000);
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            }
    }

    /**
     * If the user refused before, the rationale dialog is shown and the request is made again
     * straight away, for fine location only.
     */
    protected void requestLocationPermission() {
        CommonApplication.getInstance().logDebug(
                "LOCATION permission has NOT been granted. Requesting permission.");

        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            commonObj.showAlertDialog(getString(R.string.need_location_message));
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_LOCATION_ACCESS);
    }

    /**
     * Only a single granted result for request 101 starts updates. The call is then passed to the
     * fragment held in the fragment field for every request code, so fragments that request other
     * permissions through the activity still get their answers.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_LOCATION_ACCESS) {
            // Request for location permission.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted. Start location updates.
                startLocationGathering();
            } else {
                // Permission request was denied.
                commonObj.showAlertDialog(getString(R.string.need_location_message));

            }
        }
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Stores each fix, forwards it to the fragment on top of the current tab, and starts a reverse
     * geocode while the zip midpoint is still missing.
     */
    @Override
    public void onLocationChanged(Location location) {
        mCurrentLocation = location;
        // The reverse geocode is repeated on every fix until this activity has the zip midpoint;
        // the static zip code alone (from an earlier activity) would leave midLat at 0 and stop
        // the uploads.
        if (currentZipCode <= 0 || midLat == 0)
            getCurrentLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());

        // With an empty current stack the fragment field keeps its previous value.
        if (mStacks.get(mCurrentTab).size() > 0)
            fragment = (BaseFragment) mStacks.get(mCurrentTab).lastElement();
        if (mCurrentLocation != null && fragment != null)
            fragment.locationUpdated(mCurrentLocation);
        else {
            if (fragment != null && fragment.getClass() == MapFragment.class)
                commonObj.showLongToast("Couldn't get location...");
        }
    }

    /**
     * Four error codes get a specific dialog; any other failure shows a short toast and location
     * stays unavailable.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (connectionResult.getErrorCode() == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            commonObj.showAlertDialog("Your Play services version is out of date, please upgrade.");
        } else if (connectionResult.getErrorCode() == ConnectionResult.SERVICE_MISSING) {
            commonObj.showAlertDialog("Google Play services is missing on this device.");
        } else if (connectionResult.getErrorCode() == ConnectionResult.INVALID_ACCOUNT) {
            commonObj.showAlertDialog("Error", "The client attempted to connect to the service with an invalid account name specified.");
        } else if (connectionResult.getErrorCode() == ConnectionResult.SERVICE_DISABLED) {
            commonObj.showAlertDialog("Error", "Please enable the installed version of Google Play services on this device.");
        } else
            commonObj.showShortToast("Some features will not work as we are not able to get your location.");
    }

    //endregion

    //region Push Notification Methods

    private boolean checkPlayServices() {
        // Returns true only for SUCCESS. A resolvable problem shows one prompt per activity
        // instance; the update, missing and disabled cases offer the store page for Play services,
        // the account case a plain alert. Unresolvable problems are only logged.
        boolean available = false;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode) && shouldShowError) {
                shouldShowError = false;

                if (resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                    showAlertWithMessage("Your Play services version is out of date, please upgrade.");
                } else if (resultCode == ConnectionResult.SERVICE_MISSING) {
                    showAlertWithMessage("Google Play services is missing on this device.");
                } else if (resultCode == ConnectionResult.INVALID_ACCOUNT) {
                    commonObj.showAlertDialog("The client attempted to connect to the service with an invalid account name specified.");
                } else if (resultCode == ConnectionResult.SERVICE_DISABLED) {
                    showAlertWithMessage("Please enable the installed version of Google Play services on this device.");
                } else
                    commonObj.showShortToast("Some features will not work as Google Play services is not working correctly on this device.");
            } else {
                CommonApplication.getInstance().logDebug("This device is not supported for push notification.");
            }
        } else {
            available = true;
        }
        return available;
    }

    /**
     * OK first tries the store app link and falls back to the web listing; if neither can be
     * opened, nothing happens.
     */
    private void showAlertWithMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
                        } catch (ActivityNotFoundException anfe) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
                            } catch (ActivityNotFoundException ignored) {

                            }
                        }
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    //endregion

    //region AddStatusCallback

    @Override
    public synchronized void OnStatusAdded(MyRouteData data) {
        // Makes the route tab current at once and hands its top fragment the new status, then
        // selects tab 0 after 100 ms. By then the tags match, so an already-selected route tab
        // gets onTabReselected and scrolls to the top, while another selected tab gets
        // onTabSelected, which re-shows the route stack.
        mCurrentTab = "tab_route_identifier";
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mTabLayout.getTabAt(0).select();
            }
        }, 100);
        // The route stack's top must be a BaseFragment; it receives the status data through
        // updateImageUploadUI.
        fragment = (BaseFragment) mStacks.get(mCurrentTab).lastElement();
        fragment.updateImageUploadUI(data);
    }

    //endregion

    //region Helper Methods

    // uploads the URI passed along
    public void uploadImages(String serverUrl, MyRouteData data) {
        // Builds one multipart POST for every comma-separated path in the record's file path and
        // starts it through the upload service; progress and outcome arrive in uploadReceiver.
        isUploadingProgress = true;
        String userProfileId = LoginManager.getInstance(this).getUserId();
        try {
            String uploadId;
            MyRouteData dataTemp = LoginManager.getInstance(this).getPendingUploadsRouteData();
            // Reuses the id stored with the pending route record, so that upload keeps its
            // UniqueAlbumKey. Otherwise a new id of the form random UUID + "_" + user id, such as
            // "<uuid>_42", is made and saved with the record for the completion handler to compare
            // against.
            if (dataTemp != null && dataTemp.getUniqueAlbumKey() != null) {
                uploadId = dataTemp.getUniqueAlbumKey();
            } else {
                uploadId = UUID.randomUUID().toString() + "_" + userProfileId;
                dataTemp.setUniqueAlbumKey(uploadId);
                LoginManager.getInstance(this).saveUploadRouteData(dataTemp);
            }
            // One retry, fixed-length streaming, and a notification whose cancel action targets
            // this upload id.
            MultipartUploadRequest request = new MultipartUploadRequest(this, uploadId, serverUrl)
                    .setMethod("POST")
                    .setUtf8Charset()
                    .setNotificationConfig(getNotificationConfig(uploadId, R.string.multipart_upload))
                    .setMaxRetries(1).setUsesFixedLengthStreamingMode(true);

            if (data.getFilepath() != null) {
                String[] paths = data.getFilepath().split(",");
                // Two or more paths mark a group post: "a.png,b.png" gives 4 and ActivityId
                // ACTIVITY_USER_FEEDBACK, while a single path gives 0 and ACTIVITY_ADD_NEW_PHOTO.
                int groupPhotoType = (paths.length > 1) ? 4 : 0;
                for (String path : paths) {
                    // Headers and every parameter below are added inside the loop, so a
                    // three-photo post carries each field three times alongside its three files.
                    LoginManager.getInstance(this).addHeadersToPost(request);

                    File file = new File(path);
                    File outputDir = this.getCacheDir();
                    // Each image is compressed into a cache temp file. If compression fails, the
                    // whole request is dropped before startUpload, the flag is lowered and a toast
                    // shown, even when earlier paths succeeded.
                    File outputFile = File.createTempFile("temp", ".png", outputDir);
                    boolean isDone = ImageUtils.compressImage(file.getAbsolutePath(), outputFile.getAbsolutePath());
                    if (!isDone) {
                        outputFile.delete();
                        isUploadingProgress = false;
                        commonObj.showShortToast("Could not prepare the image for upload.");
                        return;
                    }

                    // The original file at path is the one attached to the request; the compressed
                    // temp file only supplies the reported size.
                    request.addFileToUpload(path, "image")
                            .addParameter("Title", data.getPhotostitle() != null ? data.getPhotostitle() : "")
                            .addParameter("TagProfileId", data.getTagProfileId())
                            .addParameter("ActivityId", groupPhotoType == 0 ? String.valueOf(Common.ACTIVITY_ADD_NEW_PHOTO) : String.valueOf(Common.ACTIVITY_USER_FEEDBACK))
                            .addParameter("UserProfileId", userProfileId)
                            .addParameter("AlbumId", "0")
                            .addParameter("GroupPhotoType", String.valueOf(groupPhotoType));
                    // Without a check-in location the request sends an empty place name, 0.0
                    // coordinates and "0" for both map flags.
                    if (data.getCheckinLocation() != null) {
                        request.addParameter("CheckInLocation", data.getCheckinLocation() != null ? data.getCheckinLocation() : "")
                                .addParameter("latitude", String.valueOf(data.getCheckinLatitude()))
                                .addParameter("longitude", String.valueOf(data.getCheckinLongitude()))
                                .addParameter("MapUpdateAfterCheckIn", data.getMapUpdateAfterCheckIn())
                                .addParameter("DontUpdateOnMap", data.getDontUpdateOnMap());
                    } else {
                        request.addParameter("CheckInLocation", "")
                                .addParameter("latitude", String.valueOf(0.0))
                                .addParameter("longitude", String.valueOf(0.0))
                                .addParameter("MapUpdateAfterCheckIn", "0")
                                .addParameter("DontUpdateOnMap", "0");
                    }
                    request.addParameter("IsFacebookConnect", data.isFacebookConnect() ? "true" : "false")
                            .addParameter("IsTwitterConnect", data.isTwitterConnect() ? "true" : "false")
                            .addParameter("CircleGroupId", data.getCircleGroupId())
                            .addParameter("NewCircleGroup", data.getNewCircleGroup());
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // With inJustDecodeBounds only the header is read, for example outWidth 1080
                    // and outHeight 1920, without allocating pixels; the temp file is deleted
                    // right after.
                    BitmapFactory.decodeFile(outputFile.getAbsolutePath(), options);
                    outputFile.delete();
                    request.addParameter("ImageWidth", String.valueOf(options.outWidth))
                            .addParameter("ImageHeight", String.valueOf(options.outHeight));
                    request.addParameter("UniqueAlbumKey", uploadId);
                }
            }
            request.startUpload();
        } catch (Exception exc) {
            Toast.makeText(this, exc.getMessage(), Toast.LENGTH_LONG).show();
            isUploadingProgress = false;
        }
    }

    /**
     * Files over 3072 KB are compressed first, next to the original with a VID_ prefix; smaller
     * ones are measured and uploaded as they are. Both paths end in uploadCompressedVideo.
     */
    public void uploadsVideos(final String serverUrl, final MyRouteData data) {
        File imageFile = new File(data.getVideoThumbnailUrl());
        // Bytes divided by 1024: 5,242,880 bytes is 5120 KB, above the 3072 KB (3 MB) limit, so it
        // is compressed.
        float imageLength = imageFile.length() / 1024f; // Size in KB
        isUploadingProgress = true;
        if (imageLength > 3072) {
            final File originalFile = new File(data.getVideoThumbnailUrl());
            String folderPath = originalFile.getParent();
            final String compressedSavePath = folderPath + "/VID_" + originalFile.getName();
            // Compression runs asynchronously; onSuccess continues with the upload and onFail
            // lowers the flag and shows a toast.
            VideoCompress.compressVideoLow(data.getVideoThumbnailUrl(), compressedSavePath, new VideoCompress.CompressListener() {
                @Override
                public void onStart() {
                    //Start Compress
                }

                @Override
                public void onSuccess() {
                    //Finish successfully
                    File compressedFile = new File(compressedSavePath);
                    // The record now points at the compressed copy, so that file is measured and
                    // uploaded.
                    data.setVideoThumbnailUrl(compressedFile.getAbsolutePath());
                    // Width and height stay "0" if the metadata cannot be read, and
                    // extractMetadata returns null when a key is missing.
                    String height = "0", width = "0";
                    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                    try {
                        metaRetriever.setDataSource(data.getVideoThumbnailUrl());
                        height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        metaRetriever.release();
                    } catch (IllegalArgumentException | IOException ex) {
                        ex.printStackTrace();
                    }
                    uploadCompressedVideo(height, width, true, data, serverUrl);
                }

                @Override
                public void onFail() {
                    //Failed
                    isUploadingProgress = false;
                    commonObj.showShortToast("Could not prepare the video for upload.");
                }

                @Override
                public void onProgress(float percent) {
                    //Progress
                }
            });
        } else {
            String height = "0", width = "0";
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            try {
                metaRetriever.setDataSource(data.getVideoThumbnailUrl());
                height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                metaRetriever.release();
            } catch (IllegalArgumentException | IOException ex) {
                ex.printStackTrace();
            }
            uploadCompressedVideo(height, width, false, data, serverUrl);
        }
    }


    /**
     * Same id reuse and request setup as uploadImages, but for one video file, with ActivityId
     * ACTIVITY_UPLOAD_VIDEO_STATUS and extra VideoWidth, VideoHeight and TagProfileName fields.
     */
    private void uploadCompressedVideo(String videoHeight, String videoWidth, boolean isFromCompressed, MyRouteData data, String serverUrl) {
        String userProfileId = LoginManager.getInstance(MainActivity.this).getUserId();
        try {
            String uploadId;
            MyRouteData dataTemp = LoginManager.getInstance(MainActivity.this).getPendingUploadsRouteData();
            if (dataTemp != null && dataTemp.getUniqueAlbumKey() != null) {
                uploadId = dataTemp.getUniqueAlbumKey();
            } else {
                uploadId = UUID.randomUUID().toString() + "_" + userProfileId;
                dataTemp.setUniqueAlbumKey(uploadId);
                LoginManager.getInstance(MainActivity.this).saveUploadRouteData(dataTemp);
            }
            MultipartUploadRequest request = new MultipartUploadRequest(MainActivity.this, uploadId, serverUrl)
                    .setMethod("POST")
                    .setUtf8Charset()
                    .setNotificationConfig(getNotificationConfig(uploadId, R.string.multipart_upload))
                    .setMaxRetries(1).setUsesFixedLengthStreamingMode(true);

            if (data.getVideoThumbnailUrl() != null) {
                LoginManager.getInstance(MainActivity.this).addHeadersToPost(request);

                File file = new File(data.getVideoThumbnailUrl());
                request.addFileToUpload(file.getAbsolutePath(), "image")
                        .addParameter("Title", data.getPhotostitle())
                        .addParameter("TagProfileId", data.getTagProfileId())
                        .addParameter("ActivityId", String.valueOf(Common.ACTIVITY_UPLOAD_VIDEO_STATUS))
                        .addParameter("UserProfileId", userProfileId)
                        .addParameter("AlbumId", "0");
                // Only a compressed copy is deleted after a successful upload; an uncompressed
                // original stays on disk.
                if (isFromCompressed)
                    request.setAutoDeleteFilesAfterSuccessfulUpload(true);

                if (data.getCheckinLocation() != null) {
                    request.addParameter("CheckInLocation", data.getCheckinLocation())
                            .addParameter("latitude", String.valueOf(data.getCheckinLatitude()))
                            .addParameter("longitude", String.valueOf(data.getCheckinLongitude()))
                            .addParameter("MapUpdateAfterCheckIn", data.getMapUpdateAfterCheckIn())
                            .addParameter("DontUpdateOnMap", data.getDontUpdateOnMap());
                } else {
                    request.addParameter("CheckInLocation", "")
                            .addParameter("latitude", String.valueOf(0.0))
                            .addParameter("longitude", String.valueOf(0.0))
                            .addParameter("MapUpdateAfterCheckIn", "0")
                            .addParameter("DontUpdateOnMap", "0");
                }

                request.addParameter("IsFacebookConnect", data.isFacebookConnect() ? "true" : "false")
                        .addParameter("IsTwitterConnect", data.isTwitterConnect() ? "true" : "false")
                        .addParameter("CircleGroupId", data.getCircleGroupId())
                        .addParameter("NewCircleGroup", data.getNewCircleGroup())
                        .addParameter("VideoWidth", String.valueOf(videoWidth))
                        .addParameter("VideoHeight", String.valueOf(videoHeight))
                        .addParameter("TagProfileName", data.getTagProfileName());
            }
            request.startUpload();
        } catch (Exception exc) {
            Toast.makeText(MainActivity.this, exc.getMessage(), Toast.LENGTH_LONG).show();
            isUploadingProgress = false;
        }
    }

    private class CompressVideo extends AsyncTask<Void, Void, String> {

        String folderPath;
        MyRouteData data;
        String url;
        Context ctx;

        public CompressVideo(Context context, String compressFolderPath, MyRouteData datas, String serverUrl) {
            this.folderPath = compressFolderPath;
            data = datas;
            url = serverUrl;
            ctx = context;
        }

        @Override
        protected String doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * If a file exists at the returned path, the record is pointed at it, its size read, and
         * it is uploaded as a compressed file, so it is deleted after a successful upload.
         */
        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            File compressedFile = new File(path);
            if (compressedFile.exists()) {
                data.setVideoThumbnailUrl(compressedFile.getAbsolutePath());
                String height = "0", width = "0";
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                try {
                    metaRetriever.setDataSource(data.getVideoThumbnailUrl());
                    height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    metaRetriever.release();
                } catch (IllegalArgumentException | IOException ex) {
                    ex.printStackTrace();
                }
                uploadCompressedVideo(height, width, true, data, url);
            }
        }
    }

    /**
     * Notification for one upload: tapping it in any state opens MainActivity through a
     * PendingIntent with request code 1 and FLAG_UPDATE_CURRENT, so all uploads share one
     * PendingIntent that each call refreshes. The progress state carries a cancel action bound to
     * uploadId, and using an action clears the notification.
     */
    protected UploadNotificationConfig getNotificationConfig(String uploadId, @StringRes int title) {
        UploadNotificationConfig config = new UploadNotificationConfig();

        PendingIntent clickIntent = PendingIntent.getActivity(
                this, 1, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        config.setTitleForAllStatuses(getString(title))
                .setRingToneEnabled(true)
                .setClickIntentForAllStatuses(clickIntent)
                .setClearOnActionForAllStatuses(true);

        config.getProgress().message = getString(R.string.uploading);
        config.getProgress().iconResourceID = R.drawable.ic_upload;
        config.getProgress().iconColorResourceID = Color.BLUE;

        config.getProgress().actions.add(new UploadNotificationAction(
                R.drawable.ic_cancelled,
                getString(R.string.cancel_upload),
                NotificationActions.getCancelUploadAction(this, 1, uploadId)));

        config.getCompleted().message = getString(R.string.upload_success);
        config.getCompleted().iconResourceID = R.drawable.ic_upload_success;
        config.getCompleted().iconColorResourceID = Color.GREEN;

        config.getError().message = getString(R.string.upload_error);
        config.getError().iconResourceID = R.drawable.ic_upload_error;
        config.getError().iconColorResourceID = Color.RED;

        config.getCancelled().message = getString(R.string.upload_cancelled);
        config.getCancelled().iconResourceID = R.drawable.ic_cancelled;
        config.getCancelled().iconColorResourceID = Color.YELLOW;

        return config;
    }

    /**
     * When the launch intent carries a social id and the stored cover picture URL still contains
     * the default image name, a picture URL built from that id is uploaded as the profile picture
     * through SelectedImage.
     */
    private void checkUserSocialImage() {
        if (getIntent() != null && getIntent().hasExtra(SOCIAL_ID)) {
            if (LoginManager.getInstance(this).getUserData().getUserProfileCoverPictureURL().contains("default-profile-image.png")) {
                isProfilePictureUploading = true;
                albumId = String.valueOf(LoginManager.getInstance(this).getUserData().getAlbumId());
                new SelectedImage().execute("https://graph.facebook.com/" + getIntent().getStringExtra(SOCIAL_ID) + "/picture?type=large");
            }
        }
    }

    /**
     * Draws the source scaled into a 40 × 40 bitmap clipped to a circle centred at (19.5, 19.5)
     * with radius 20, leaving the corners transparent; the source is stretched to the square
     * whatever its aspect ratio.
     */
    public static Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
        int targetWidth = 40;
        int targetHeight = 40;
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,
                targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        path.addCircle(((float) targetWidth - 1) / 2, ((float) targetHeight - 1) / 2, (Math.min(((float) targetWidth), ((float) targetHeight)) / 2), Path.Direction.CCW);
        canvas.clipPath(path);
        Bitmap sourceBitmap = scaleBitmapImage;
        canvas.drawBitmap(sourceBitmap, new Rect(0, 0, sourceBitmap.getWidth(),
                sourceBitmap.getHeight()), new Rect(0, 0, targetWidth,
                targetHeight), null);
        return targetBitmap;
    }

    /**
     * Looks for circle groups in three places: the static array, the "GroupData" preference, then
     * the server. Only a non-empty parsed server array is cached, and the fragment on top of the
     * current tab is then told through updateGroupData.
     */
    public void checkAndGetGroupData() {
        if (CircleGroups == null || CircleGroups.length <= 0) {
            if (commonObj.getStringValue("GroupData").length() > 0) {
                CircleGroups = new Gson().fromJson(commonObj.getStringValue("GroupData"), CircleGroupData[].class);
                if (CircleGroups != null && CircleGroups.length > 0)
                    return;
            }
            StringRequest sr = null;
            try {
                String uri = Common.BASE_URL + "Friend/GetCirclesWithFriendCount/" + LoginManager.getInstance(this).getUserData().getUserProfileId();
                CommonApplication.getInstance().logDebug("uri: " + uri);
                sr = new StringRequest(Request.Method.GET, uri,
                        new Response.Listener<String>() {

                            public void onResponse(String response) {
                                fragment = (BaseFragment) mStacks.get(mCurrentTab).lastElement();
                                CircleGroups = new Gson().fromJson(response, CircleGroupData[].class);
                                if (CircleGroups != null && CircleGroups.length > 0) {
                                    commonObj.setStringValue("GroupData", response);
                                    if (fragment != null) {
                                        fragment.updateGroupData();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        LoginManager.getInstance(MainActivity.this).handleResponseHeader(response.headers);
                        return super.parseNetworkResponse(response);
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return LoginManager.getInstance(MainActivity.this).getDefaultHeaders();
                    }
                };
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // The request is queued only with a network; otherwise the static array stays empty
            // and the next resume tries again.
            sr.setRetryPolicy(new HHRetryPolicy());
            if (commonObj.isNetworkAvailable()) {
                VolleySingleton.getInstance(this).getRequestQueue().add(sr);
            }
        }
    }

    //endregion

    //region API Calls

    public String uploadSelectedImage(String imageSelectedPath) {
        // Runs on SelectedImage's background thread. Remote picture URLs are first downloaded into
        // the cache as tempfile.png. The image is then compressed into a temp file and posted as
        // multipart with album id, user id and measured size, and the raw response body is
        // returned. Any failure returns an empty string.
        if (imageSelectedPath.contains("graph.facebook.com")) {
            imageSelectedPath = DownloadFromUrl(imageSelectedPath, "tempfile.png");
        }
        String url = Common.BASE_URL + "home/PostUserProfilePhoto";
        String s;
        try {
            File file = new File(imageSelectedPath);
            File outputDir = this.getCacheDir();
            File outputFile = File.createTempFile("temp", ".png", outputDir);
            // A compression failure returns "" before any request is made.
            boolean isDone = ImageUtils.compressImage(file.getAbsolutePath(), outputFile.getAbsolutePath());
            if (!isDone) {
                outputFile.delete();
                return "";
            }

            HttpClient httpclient = new DefaultHttpClient();
            httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpPost httppost = new HttpPost(url);

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.addBinaryBody("image", outputFile, ContentType.MULTIPART_FORM_DATA, outputFile.getName());
            builder.addTextBody("FileName", "android");
            builder.addTextBody("AlbumId", albumId);
            builder.addTextBody("UserProfileId", LoginManager.getInstance(this).getUserId());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(outputFile.getAbsolutePath(), options);
            builder.addTextBody("ImageWidth", String.valueOf(options.outWidth));
            builder.addTextBody("ImageHeight", String.valueOf(options.outHeight));
            HttpEntity entity = builder.build();

            httppost.setEntity(entity);
            // Default headers are added to the post, and the response is handed back to
            // LoginManager, as the Volley requests here do with theirs.
            LoginManager.getInstance(this).addDefaultHeadersToPost(httppost);
            try {
                HttpResponse response = httpclient.execute(httppost);
                outputFile.delete();
                LoginManager.getInstance(this).handleResponseHeader(response);
                s = EntityUtils.toString(response.getEntity());
            } finally {
                // The connection manager is shut down whether or not execute throws.
                httpclient.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            CommonApplication.getInstance().logDebug("readJSONFeed " + e.getLocalizedMessage());
            s = "";
        }
        return s;
    }

    /**
     * Posts the uploaded photo's id to make it the profile photo. A reply with FilePath set stores
     * imageUrl as the user's image and broadcasts ACTION_PROFILE_PICTURE_UPLOAD with the photo id;
     * a reply without it shows an alert.
     */
    private void setAsProfilePicture(final String imageUrl, final int photosId) {
        StringRequest sr = null;
        try {
            sr = new StringRequest(Request.Method.POST, Common.BASE_URL + "photo/setprofilephoto",
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            CommonApplication.getInstance().logDebug(response.toString());
                            GalleryCategoryData data = new Gson().fromJson(response, GalleryCategoryData.class);
                            if (data.getFilePath() != null) {
                                LoginManager.getInstance(MainActivity.this).updateUserImageUrl(imageUrl);
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.putExtra(KEY_PHOTO_ID, String.valueOf(photosId));
                                broadcastIntent.setAction(ACTION_PROFILE_PICTURE_UPLOAD);
                                sendBroadcast(broadcastIntent);
                            } else {
                                commonObj.showAlertDialog(Common.ALERT_HEADING, "Could not set profile picture.");
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CommonApplication.getInstance().logDebug(error.toString());

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("UserProfileId", LoginManager.getInstance(MainActivity.this).getUserId());
                    params.put("PhotosId", String.valueOf(photosId));
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(MainActivity.this).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headerMap = LoginManager.getInstance(MainActivity.this).getDefaultHeaders();
                    return headerMap;
                }
            };
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            VolleySingleton.getInstance(this).getRequestQueue().add(sr);
        }
    }

    /**
     * Reads the whole response one byte at a time into a growable buffer that starts at 5000
     * bytes, writes it to fileName in the cache directory and returns that path; an IOException
     * returns "". A fixed name means each download overwrites the previous file.
     */
    public String DownloadFromUrl(String DownloadUrl, String fileName) {
        try {
            File root = this.getCacheDir();
            File dir = new File(root.getAbsolutePath());
            if (dir != null) {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                URL url = new URL(DownloadUrl);
                File file = new File(dir, fileName);

                long startTime = System.currentTimeMillis();
                CommonApplication.getInstance().logDebug("DownloadManager - download begining");
                CommonApplication.getInstance().logDebug("DownloadManager - download url:" + url);
                CommonApplication.getInstance().logDebug("DownloadManager - downloaded file name:" + fileName);


					/* Open a connection to that URL. */
                URLConnection ucon = url.openConnection();


					/*
                     * Define InputStreams to read from the URLConnection.
					 */
                InputStream is = ucon.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);


					/*
					 * Read bytes to the Buffer until there is nothing more to read(-1).
					 */
                ByteArrayBuffer baf = new ByteArrayBuffer(5000);
                int current;
                try {
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }
                } finally {
                    bis.close();
                }


					/* Write the bytes read to the file. */
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(baf.toByteArray());
                    fos.flush();
                } finally {
                    fos.close();
                }
                return file.getPath();
            } else {
                return "";
            }
        } catch (IOException e) {
            CommonApplication.getInstance().logDebug("DownloadManager - Error: " + e);
            return "";
        }
    }

    /**
     * GET (method 0) for the privacy bubble. Only the first array element is used, and its
     * coordinates are stored as strings only when its status is 0; other statuses leave earlier
     * stored values as they were.
     */
    private void getPrivacyData() {
        StringRequest sr = null;
        try {
            String uri = Common.BASE_URL + "account/CheckForPrivacyBubble";
            sr = new StringRequest(0, uri,
                    new Response.Listener<String>() {
                        public void onResponse(String response) {
                            if (JSONUtils.isJSONValid(response)) {
                                SettingPrivacyBubbleData[] tempdata = new Gson().fromJson(response, SettingPrivacyBubbleData[].class);
                                if (tempdata != null && tempdata.length > 0) {
                                    SettingPrivacyBubbleData data = tempdata[0];
                                    if (data.getStatus() == 0) {
                                        double lat = data.getLatitude();
                                        double lng = data.getLongitude();
                                        commonObj.setStringValue(Common.KEY_PRIVACY_LAT, String.valueOf(lat));
                                        commonObj.setStringValue(Common.KEY_PRIVACY_LNG, String.valueOf(lng));
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    CommonApplication.getInstance().logDebug(error.toString());

                }
            }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(MainActivity.this).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return LoginManager.getInstance(MainActivity.this).getDefaultHeaders();
                }
            };
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            VolleySingleton.getInstance(this).getRequestQueue().add(sr);
        }
    }

    /**
     * POST (method 1) of the current position with device, time zone and zip-midpoint details; the
     * reply's Miles value is saved. The ticker calls it only once both a fix and midLat exist.
     */
    private void uploadUserLocation() {
        StringRequest sr = null;
        try {
            sr = new StringRequest(1, Common.BASE_URL + "Home/PostUserLocation", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jObject = new JSONObject(response);
                        LoginManager.getInstance(MainActivity.this).saveMiles(jObject.getString("Miles"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CommonApplication.getInstance().logDebug(error.toString());
                }
            }) {
                // Volley builds the body when it sends the request, so these values are read then,
                // not when the request is queued; a fix that arrives in between is the one sent.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("UserProfileId", LoginManager.getInstance(MainActivity.this).getUserId());
                    params.put("Latitude", String.valueOf(mCurrentLocation.getLatitude()));
                    params.put("Longitude", String.valueOf(mCurrentLocation.getLongitude()));
                    params.put("IsWebGenerated", "false");
                    params.put("IsCurrent", "true");
                    params.put("DeviceId", commonObj.getStringValue("registrationToken"));
                    params.put("TimeZone", commonObj.getTimeZone());
                    params.put("OsVersion", Build.VERSION.SDK_INT + "");
                    params.put("DeviceType", "Android");
                    params.put("TrackingOn", trackingOn);
                    params.put("AndroidDeviceUniqueId", commonObj.getUniqueCode());

                    params.put("CurrentZipCode", String.valueOf(currentZipCode));
                    params.put("CurrentZipLatitude", String.valueOf(midLat));
                    params.put("CurrentZipLongitude", String.valueOf(midLng));
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headerMap = LoginManager.getInstance(MainActivity.this).getDefaultHeaders();
                    return headerMap;
                }
            };
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable() && mCurrentLocation != null) {
            VolleySingleton.getInstance(this).getRequestQueue().add(sr);
        }
    }

    /**
     * Reports the app open with OS release, API and app version, user name, model and a device id;
     * the reply and any error are ignored.
     */
    private void appOpeaned() {
        StringRequest sr = null;
        try {
            sr = new StringRequest(1, Common.BASE_URL + "account/PostUserTracking", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    // Both version fields fall back to empty strings if the package cannot be
                    // found.
                    String versionName = "", versionCode = "";
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        versionName = pInfo.versionName;
                        versionCode = String.valueOf(pInfo.versionCode);
                    } catch (PackageManager.NameNotFoundException e1) {
                        e1.printStackTrace();
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("DeviceVersion", Build.VERSION.RELEASE);
                    params.put("DeviceType", "Android");
                    params.put("ApiVersion", Common.API);
                    params.put("AppVersion", versionName);
                    params.put("AppVersionCode", versionCode);
                    params.put("UserName", LoginManager.getInstance(MainActivity.this).getUserData().getUserName());
                    params.put("DeviceId", commonObj.generateUniqueCode());
                    params.put("DeviceModel", Build.MODEL);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headerMap = LoginManager.getInstance(MainActivity.this).getDefaultHeaders();
                    return headerMap;
                }
            };
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            VolleySingleton.getInstance(this).getRequestQueue().add(sr);
        }
    }

    /**
     * Polled every 10 s by UpdateNotificationTask. A valid reply stores the message,
     * friend-request and system counts through Common and refreshes the tab badges.
     */
    private void updateNotification() {

        StringRequest sr = null;
        try {

            String uri = Common.BASE_URL + "notification/GetNotificationCount?UserProfileId=" + LoginManager.getInstance(this).getUserId();
            sr = new StringRequest(Request.Method.GET, uri,
                    new Response.Listener<String>() {

                        public void onResponse(String response) {
                            if (JSONUtils.isJSONValid(response)) {
                                NotificationData notificationData = new Gson().fromJson(response, NotificationData.class);
                                if (notificationData != null) {
                                    commonObj.setUpdateNotifiction(notificationData.getMessageCount(), notificationData.getFriendRequestCount(), notificationData.getSystemNotificationCount());
                                    setNotificationCount(notificationData.getMessageCount(), notificationData.getSystemNotificationCount());
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    CommonApplication.getInstance().logDebug("" + error);
                }
            }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(MainActivity.this).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return LoginManager.getInstance(MainActivity.this).getDefaultHeaders();
                }
            };
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            VolleySingleton.getInstance(this).getRequestQueue().add(sr);
        }

    }

    /**
     * Badges on Route, Camera and Me are always hidden; Notification shows the system count and
     * Messages the message count, each only when above 0. When the matching list is the visible
     * screen it is refreshed as well, and the message case also posts updateMessageCount.
     */
    private void setNotificationCount(int messageCount, int notificationCounts) {
        mTabLayout.getTabAt(0).getCustomView().findViewById(R.id.notification_count).setVisibility(View.GONE);
        mTabLayout.getTabAt(2).getCustomView().findViewById(R.id.notification_count).setVisibility(View.GONE);
        mTabLayout.getTabAt(4).getCustomView().findViewById(R.id.notification_count).setVisibility(View.GONE);
        if (notificationCounts > 0) {
            mTabLayout.getTabAt(3).getCustomView().findViewById(R.id.notification_count).setVisibility(View.VISIBLE);
            ((TextView) mTabLayout.getTabAt(3).getCustomView().findViewById(R.id.notification_count)).setText(String.valueOf(notificationCounts));
            // While the count stays above 0 and the list is showing, it refreshes on every poll,
            // that is every 10 s.
            if (mCurrentTab == "tab_notification_identifier") {
                fragment = (BaseFragment) mStacks.get(mCurrentTab).lastElement();
                if (fragment != null && fragment.getClass() == SystemNotificationFragment.class) {
                    fragment.updatenotification();
                }
            }
        } else {
            mTabLayout.getTabAt(3).getCustomView().findViewById(R.id.notification_count).setVisibility(View.GONE);
        }
        if (messageCount > 0) {
            mTabLayout.getTabAt(1).getCustomView().findViewById(R.id.notification_count).setVisibility(View.VISIBLE);
            ((TextView) mTabLayout.getTabAt(1).getCustomView().findViewById(R.id.notification_count)).setText(String.valueOf(messageCount));
            if (mCurrentTab == "tab_messages_identifier") {
                fragment = (BaseFragment) mStacks.get(mCurrentTab).lastElement();
                if (fragment != null && fragment.getClass() == MessageListFragment.class) {
                    fragment.updatenotification();
                    updateMessageCount();
                }
            }
        } else {
            mTabLayout.getTabAt(1).getCustomView().findViewById(R.id.notification_count).setVisibility(View.GONE);
        }
    }

    /**
     * Posts the user's id as ReceiverUserProfileID to the friend-request count endpoint; the reply
     * is ignored.
     */
    private void updateFriendRequest() {
        StringRequest sr = null;
        try {
            String uri = Common.BASE_URL + "friend/UpdateFriendRequestCount";

            sr = new StringRequest(1, uri, new Response.Listener<String>() {
                public void onResponse(String response) {

                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    CommonApplication.getInstance().logDebug("" + error);

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("ReceiverUserProfileID", LoginManager.getInstance(MainActivity.this).getUserId());
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(MainActivity.this).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return LoginManager.getInstance(MainActivity.this).getDefaultHeaders();
                }
            };
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            VolleySingleton.getInstance(this).getRequestQueue().add(sr);
        }
    }

    /**
     * Posts the user's id as ToUserProfileId and stores the returned TotalNewMessageCount under
     * the MESSAGE_ID key; invalid JSON or a missing field leaves the stored value unchanged.
     */
    private void updateMessageCount() {
        StringRequest sr = null;
        try {
            String uri = Common.BASE_URL + "message/UpdateMessageCount";

            sr = new StringRequest(1, uri, new Response.Listener<String>() {
                public void onResponse(String response) {
                    if (JSONUtils.isJSONValid(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int messageCount = jsonObject.getInt("TotalNewMessageCount");
                            commonObj.setIntValue(MESSAGE_ID, messageCount);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    CommonApplication.getInstance().logDebug("" + error);

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("ToUserProfileId", LoginManager.getInstance(MainActivity.this).getUserId());
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(MainActivity.this).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return LoginManager.getInstance(MainActivity.this).getDefaultHeaders();
                }
            };
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            VolleySingleton.getInstance(this).getRequestQueue().add(sr);
        }
    }

    /**
     * Stores the raw settings reply for MapFragment, then copies into the saved user data the
     * SettingId of the entry with IsCurrent 1; if several are marked, the last one wins, and if
     * none is, the previous setting stays.
     */
    private void getMapSetting() {
        StringRequest sr = null;
        try {
            String uri = Common.BASE_URL + "account/GetUserMapSettingsByUserProfileId";
            sr = new StringRequest(Request.Method.GET, uri,
                    new Response.Listener<String>() {

                        public void onResponse(String response) {
                            if (JSONUtils.isJSONValid(response)) {
                                commonObj.setStringValue(MapFragment.KEY_MAP_SETTING_DATA, response);
                                UserData data = LoginManager.getInstance(MainActivity.this).getUserData();
                                JSONArray jsonArray = null;
                                try {
                                    jsonArray = new JSONObject(response).getJSONArray("UserMapSettingsInfo");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                MapSettingData[] tempdata = new Gson().fromJson(jsonArray.toString(), MapSettingData[].class);
                                for (MapSettingData mapSettingData : tempdata) {
                                    if (mapSettingData.getIsCurrent() == 1)
                                        data.setMapSetting(mapSettingData.getSettingId());
                                }
                                try {
                                    LoginManager.getInstance(MainActivity.this).saveUserData(new JSONObject(new Gson().toJson(data)));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(MainActivity.this).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return LoginManager.getInstance(MainActivity.this).getDefaultHeaders();
                }
            };
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            VolleySingleton.getInstance(this).getRequestQueue().add(sr);
        }
    }

    /**
     * Uses the "EmotionsData" preference when it parses to a non-empty array; otherwise asks the
     * server, and only a non-empty valid reply is cached and appended to emoticonsList.
     */
    public void getAllEmoticons() {
        if (commonObj.getStringValue("EmotionsData").length() > 0) {
            EmotionsArrayData = new Gson().fromJson(commonObj.getStringValue("EmotionsData"), ReactionsData[].class);
            if (EmotionsArrayData != null && EmotionsArrayData.length > 0)
                return;
        }
        StringRequest sr = null;
        try {
            String uri = Common.BASE_URL + "Like/GetAllEmotions";
            CommonApplication.getInstance().logDebug("emoticons" + uri);
            sr = new StringRequest(Request.Method.GET, uri,
                    new Response.Listener<String>() {

                        public void onResponse(String response) {
                            if (JSONUtils.isJSONValid(response)) {
                                CommonApplication.getInstance().logDebug("emoticons" + response);
                                EmotionsArrayData = new Gson().fromJson(response, ReactionsData[].class);
                                if (EmotionsArrayData != null && EmotionsArrayData.length > 0) {
                                    commonObj.setStringValue("EmotionsData", response);
                                    emoticonsList.addAll(Arrays.asList(EmotionsArrayData));
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(MainActivity.this).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return LoginManager.getInstance(MainActivity.this).getDefaultHeaders();
                }
            };
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            VolleySingleton.getInstance(this).getRequestQueue().add(sr);
        }
    }

    /**
     * Reverse-geocodes the fix and reads only the first result. Each address component whose first
     * type is postal_code and whose long_name parses as an integer sets currentZipCode and starts
     * getMidPointBasedZip; "12345" gives 12345, while a code containing letters is skipped.
     */
    public void getCurrentLocation(final double lat, final double longs) {
        try {
            String placeKey = getResources().getString(R.string.place_key);
            String urlString = Uri.parse(Common.GOOGLE_API_URL + "maps/api/geocode/json?latlng=" + lat + "," + longs + "&key=" + placeKey).toString();
            // the API key is masked before logging
            CommonApplication.getInstance().logDebug(urlString.replace(placeKey, "***"));
            JsonObjectRequest req = new JsonObjectRequest(0, urlString, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jobject = jsonArray.getJSONObject(i);
                            JSONArray jsonArr = jobject.getJSONArray("types");
                            String[] arr = new String[jsonArr.length()];
                            // Only the first type of each component is checked, so a component
                            // that lists postal_code later is ignored.
                            arr[0] = jsonArr.getString(0);
                            if (arr[0].equalsIgnoreCase("postal_code")) {
                                String zipcodeFromGeoCode = jobject.getString("long_name");
                                if (zipcodeFromGeoCode != null && !zipcodeFromGeoCode.equals("null")) {
                                    // non-numeric postal codes are skipped
                                    try {
                                        // Integer.valueOf drops leading zeros, so "01234" becomes
                                        // 1234, and the result is widened into the long field.
                                        currentZipCode = Integer.valueOf(zipcodeFromGeoCode);
                                    } catch (NumberFormatException e) {
                                        continue;
                                    }
                                    getMidPointBasedZip(currentZipCode);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CommonApplication.logErrorAPI(urlString.replace(placeKey, "***"), error);
                }
            });
            req.setRetryPolicy(new HHRetryPolicy());
            if (commonObj.isNetworkAvailable()) {
                VolleySingleton.getInstance(this).getRequestQueue().add(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Great-circle midpoint of two points given in degrees, written to midLat and midLng. For (0,
     * 0) and (0, 90): dLon is π/2, Bx is 0 and By is 1, the latitude is atan2(0, √2) = 0 and the
     * longitude 0 + atan2(1, 1) = π/4, so the midpoint is (0, 45).
     */
    public void midPoint(double lat1, double lon1, double lat2, double lon2) {
        double Bx, By;
        double dLon = Math.toRadians(lon2 - lon1);

        double lat1Rad = Math.toRadians(lat1);
        double lat2Rad = Math.toRadians(lat2);
        double lon1Rad = Math.toRadians(lon1);
        Bx = Math.cos(lat2Rad) * Math.cos(dLon);
        By = Math.cos(lat2Rad) * Math.sin(dLon);
        double lat3 = Math.atan2(Math.sin(lat1Rad)
                        + Math.sin(lat2Rad),
                Math.sqrt((Math.cos(lat1Rad) + Bx)
                        * (Math.cos(lat1Rad) + Bx) + By * By));
        double lon3 = lon1Rad + Math.atan2(By, Math.cos(lat1Rad) + Bx);
        midLat = Math.toDegrees(lat3);
        midLng = Math.toDegrees(lon3);
        CommonApplication.getInstance().logDebug("MidPointlat " + String.valueOf(midLat));
        CommonApplication.getInstance().logDebug("MidPointlng " + String.valueOf(midLng));
    }

    /**
     * Forward-geocodes the postal code and takes the first result's viewport; the midpoint of its
     * northeast and southwest corners becomes midLat and midLng, which lets the location loop
     * start posting.
     */
    public void getMidPointBasedZip(long zipcode) {
        try {
            String placeKey = getResources().getString(R.string.place_key);
            String urlString = Uri.parse(Common.GOOGLE_API_URL + "maps/api/geocode/json?address=" + zipcode + "&key=" + placeKey).toString();
            // the API key is masked before logging
            CommonApplication.getInstance().logDebug(urlString.replace(placeKey, "***"));
            JsonObjectRequest req = new JsonObjectRequest(0, urlString, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONObject result = response.getJSONArray("results").getJSONObject(0);
                        JSONObject viewPorts = result.getJSONObject("geometry").getJSONObject("viewport");

                        JSONObject northEast = viewPorts.getJSONObject("northeast");
                        Double latNorthEast = Double.valueOf(northEast.getString("lat"));
                        Double lngNorthEast = Double.valueOf(northEast.getString("lng"));

                        JSONObject southWest = viewPorts.getJSONObject("southwest");
                        Double latSouthWest = Double.valueOf(southWest.getString("lat"));
                        Double lngSouthWest = Double.valueOf(southWest.getString("lng"));
                        midPoint(latNorthEast, lngNorthEast, latSouthWest, lngSouthWest);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CommonApplication.logErrorAPI(urlString.replace(placeKey, "***"), error);
                }
            });
            req.setRetryPolicy(new HHRetryPolicy());
            if (commonObj.isNetworkAvailable()) {
                VolleySingleton.getInstance(this).getRequestQueue().add(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    //region AsyncTask

    private class SelectedImage extends AsyncTask<String, Void, String> {

        // can use UI thread here
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            // The upload runs off the main thread; its result string is parsed back on the main
            // thread in onPostExecute.
            String result = uploadSelectedImage(params[0]);
            return result;
        }

        /**
         * A reply with FilePath and PhotosId either sets the profile picture or continues the
         * gallery chain. With 3 saved images, results at index 0 and 1 start the next upload, and
         * the one at index 2 shows the toast and broadcasts ACTION_GALLERY_UPLOAD_IMAGE. A reply
         * that is not such JSON, including "", ends the chain and leaves the profile flag as it
         * was.
         */
        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                String imageUrl = jsonObject.getString("FilePath");
                int photoId = jsonObject.getInt("PhotosId");
                if (!isProfilePictureUploading) { // this is from upload photos from gallery
                    if (uploadIndex < mGallerySavedDataList.size() - 1) {
                        uploadIndex++;
                        new SelectedImage().execute(mGallerySavedDataList.get(uploadIndex));
                    } else {
                        commonObj.showShortToast("Image uploaded sucessfully.");
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_GALLERY_UPLOAD_IMAGE);
                        sendBroadcast(broadcastIntent);
                    }
                } else if (isProfilePictureUploading) {
                    setAsProfilePicture(imageUrl, photoId);
                }
                isProfilePictureUploading = false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //endregion

    //region Private Classes

    class UpdateNotificationTask extends TimerTask {
        /**
         * Runs on the Timer's thread, so it moves to the main thread before creating the request
         * and, later, touching the badge views.
         */
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    updateNotification();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is registered only on the logged-in path of onCreate; the catch absorbs the
        // exception unregisterReceiver throws when it was never registered.
        try {
            unregisterReceiver(mHandleMessageReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
        CommonApplication.getInstance().logDebug("onDestroy");
    }



    @Override
    public void setGroupFriendList(ArrayList<FriendListData> dataList) {
        // null stores an empty string, which getGroupFriendList reads back as null; otherwise the
        // list is saved as a JSON array and also kept in mFriendListDatas.
        if (dataList == null) {
            commonObj.setStringValue(KEY_FULL_FRIENDS_LIST, "");
        } else {
            FriendListData[] datas = new FriendListData[dataList.size()];
            dataList.toArray(datas);
            commonObj.setStringValue(KEY_FULL_FRIENDS_LIST, new Gson().toJson(datas, FriendListData[].class).toString());
            mFriendListDatas = dataList;
        }
    }

    @Override
    public ArrayList<FriendListData> getGroupFriendList() {
        ArrayList<FriendListData> list;
        // Each call parses the stored JSON into a new list, so changes a caller makes do not reach
        // the stored copy or mFriendListDatas.
        if (commonObj.getStringValue(KEY_FULL_FRIENDS_LIST).length() == 0) {
            list = null;
        } else {
            FriendListData[] data = new Gson().fromJson(commonObj.getStringValue(KEY_FULL_FRIENDS_LIST), FriendListData[].class);
            list = new ArrayList<>(Arrays.asList(data));
        }
        return list;
    }

    private void checkForLatestVersion() {
        StringRequest sr = null;
        try {
            // Asks the market endpoint for this package's published version and compares it
            // case-insensitively with the installed versionName; any difference, not only a higher
            // version, leads to showUpdateAlert.
            String uri = Common.MARKET_API_URL + "api/market?app=" + getPackageName();
            sr = new StringRequest(0, uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (JSONUtils.isJSONValid(response)) {
                                try {
                                    JSONObject jObject = new JSONObject(response);
                                    final String onlineVersion = jObject.getString("version");
                                    PackageInfo pInfo = null;
                                    try {
                                        pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                        if (!onlineVersion.equalsIgnoreCase(pInfo.versionName))
                                            showUpdateAlert(onlineVersion);
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    return super.parseNetworkResponse(response);
                }
            };
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            VolleySingleton.getInstance(this).getRequestQueue().add(sr);
        }
    }

    private void showUpdateAlert(final String lastVersion) {
        // Skipped when this version has already been answered. OK and Cancel record it so it is
        // not offered again; Remind Later records nothing, so the alert returns on the next check.
        // It is not shown while the activity is finishing.
        if (!commonObj.getStringValue(KEY_APP_LAST_VERSION_CHECKED).equalsIgnoreCase(lastVersion)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(Common.ALERT_HEADING);
            builder.setMessage("There is a newer version of this application available, click OK to upgrade now?");
            builder.setCancelable(false);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    commonObj.setStringValue(KEY_APP_LAST_VERSION_CHECKED, lastVersion);
                    final String appPackageName = getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException e) {
                        // Falls back to the web listing when no store app handles the market link.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });
            builder.setNeutralButton("Remind Later", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    commonObj.setStringValue(KEY_APP_LAST_VERSION_CHECKED, lastVersion);
                    dialog.cancel();
                }
            });

            if (!isFinishing()) {
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    private void showInviteDialog() {
        // Item 0 composes an email and any other item an SMS, both carrying the invitation text.
        String item[] = {"Email", "Message"};
        new AlertDialog.Builder(this).setTitle("Invite your friends:").setItems(item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (which == 0)
                    sendEmail();
                else
                    sendSms();
            }
        }).show();
    }

    private void sendSms() {
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        // smsto: with no number leaves the recipients to the messaging app; a missing messaging
        // app is silently ignored.
        smsIntent.setData(Uri.parse("smsto:"));
        smsIntent.putExtra("sms_body", getString(R.string.app_invitation_string));
        try {
            startActivity(smsIntent);
        } catch (ActivityNotFoundException ex) {
        }
    }

    private void sendEmail() {
        // A mailto with no address opens a chooser of email apps with the subject and invitation
        // text filled in.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "RoamLife App");
        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_invitation_string));
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    private void showUserImageDialog() {
        // A single-button reminder; any failure to build or show it is printed and otherwise
        // ignored.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Roamlife");
            builder.setMessage("Upload a Profile picture and you'll receive more messages from local Roamers!");

            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GONE also takes the bar out of the layout, not just out of sight.
     */
    public void hideTabs() {
        mTabLayout.setVisibility(View.GONE);
    }

    public void showTabs() {
        mTabLayout.setVisibility(View.VISIBLE);
    }

    //endregion

}
