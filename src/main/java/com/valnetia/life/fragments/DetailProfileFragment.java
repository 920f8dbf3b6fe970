/*
 * Shows one user's profile screen: a header, album tiles and a paged feed of that user's activity,
 * all drawn by a single UserProfileRouteListAdapter in one RecyclerView. Loading runs as a chain
 * in which each step is queued from the previous response: getProfileData, then getGalleryData,
 * then, only for the viewer's own profile or a friend's, getAllAlbums and getData. refereshData
 * restarts the chain at page 1. Feed rows live in mRouteDataList, and editposition and
 * listposition record which row an edit popup or a pushed screen refers to, so that changes can be
 * written back to it. Likes and emotion changes update the row before their request is queued,
 * while hides, deletes and edits change it in the response. One popup view serves both friend
 * requests and activity edits, and isHeaderFriendReq switches between the two.
 */
package com.valnetia.life.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.MentionsEditable;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import com.linkedin.android.spyglass.ui.RichEditorView;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.adapters.CustomSuggestionListBuilder;
import com.valnetia.life.adapters.UserProfileRouteListAdapter;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.GalleryDataManager;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.common.MixPanelConstants;
import com.valnetia.life.datamodel.CircleGroupData;
import com.valnetia.life.datamodel.GalleryCategoryData;
import com.valnetia.life.datamodel.GalleryData;
import com.valnetia.life.datamodel.MyRouteData;
import com.valnetia.life.datamodel.ProfileCompleteData;
import com.valnetia.life.datamodel.StatusMentionSearchData;
import com.valnetia.life.listener.VolleyStringResponseListener;
import com.valnetia.life.receivers.UpdateAddressReceiver;
import com.valnetia.life.receivers.UpdateBioProfileReceiver;
import com.valnetia.life.receivers.UpdateGalleryPhotosReceiver;
import com.valnetia.life.receivers.UpdateSettingsAgeBirthDay;
import com.valnetia.life.utils.AppConstants;
import com.valnetia.life.utils.EndlessRecyclerScrollMyRouteListener;
import com.valnetia.life.utils.ImageLoaderDisplayOption;
import com.valnetia.life.utils.VolleyStringGetRequest;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the feed adapter's row and header callbacks, the mention editor's query
 * callback, swipe refresh and the popup's buttons, so every user action on this screen ends in a
 * method of this class. The result receivers created in onCreateView are handed to child screens,
 * and their results arrive in onReceiveResult, which tells the sources apart by result code.
 */
public class DetailProfileFragment extends BaseFragment implements View.OnClickListener, QueryTokenReceiver,
        SwipeRefreshLayout.OnRefreshListener, UserProfileRouteListAdapter.UserProfileRouteItemClickListener,
        UpdateBioProfileReceiver.Receiver, UpdateGalleryPhotosReceiver.Receiver, UpdateSettingsAgeBirthDay.Receiver, UpdateAddressReceiver.Receiver {

    /**
     * Argument keys shared with other screens. KEY_USER_UNIQUE_NAME selects which profile
     * onCreateView loads, and the others are put into bundles for the galleries, mutual friends,
     * hangouts and ride screens pushed from here.
     */
    public static final String KEY_PROFILE_ID = "profileid";
    public static final String KEY_USER_UNIQUE_NAME = "useruniquename";
    public static final String KEY_UPLOAD_ALBUM = "uploadAlbum";
    public static final String KEY_COMING_FROM_OTHER_FRAGMENT = "comingfromotherfragmemnt";

    /**
     * Title of the extra first tile that getAllAlbums inserts on the viewer's own profile.
     * onGridImageClicked opens the album name dialog for a tile with exactly this title, and the
     * long-click handler leaves such a tile out of album options.
     */
    private static final String CREATE_ALBUMS = "Create album";
    /**
     * Extra names read from the album name dialog's result intent in onActivityResult under
     * request code 300. Each value arrives as a string, and the album id, circle id and position
     * are parsed from it.
     */
    public static final String DIALOG_ALBUM_TYPE = "dialogtype";
    public static final String DIALOG_TITLE = "dialogtitle";
    public static final String DIALOG_ALBUMID = "dialogalbumid";
    public static final String DIALOG_ALBUM_POSITION = "dialogposition";
    public static final String DIALOG_ALBUM_PRIVACY_ID = "dialogprivacyid";
    public static final String DIALOG_ALBUM_CIRCLE_ID = "dialogalbumcircleId";

    /**
     * Key under which onMyHangoutsTextView passes the hangout count text to the hangouts screen.
     */
    private static String KEY_TITLE = "title_key";
    public static String TAG_USER_PROFILE_ID = "UserProfileId";
    /**
     * These fields are static, so every instance shares them. onCreateView overwrites them with
     * the screen width in pixels and half of it before the adapter is built; for example, a 1080
     * pixel wide screen gives 1080 and 540.
     */
    private static float MAX_WIDTH = 1080;
    private static float MIN_HEIGHT = 1080;

    /**
     * StatusId values sent by acceptOrRejectWebCall. Accepting through showGroupDialog sends 2,
     * and both cancelling one's own sent request and rejecting a received one send 3.
     */
    private static int STATUS_ID_ACCEPT = 2;
    private static int STATUS_ID_REJECT = 3;

    /**
     * Friend states compared with profileCompleteData.getIsFriend(). USER_IS_FRIEND lets the feed
     * and albums load for another user's profile, and USER_NON_FRIEND makes the add button open
     * the request popup. REQUEST_REJECTED offers the accept and reject dialogs.
     * REQUEST_NOT_ACCEPTED is set after a request is sent and offers cancelling it.
     * prepareMoreMenu compares against the literals 0 to 3, which are the same values.
     */
    private static final int USER_NON_FRIEND = 0;
    private static final int REQUEST_NOT_ACCEPTED = 1;
    private static final int USER_IS_FRIEND = 2;
    private static final int REQUEST_REJECTED = 3;

    /**
     * Items of the more popup, taken by index 0 to 4 in prepareMoreMenu. The menu resource must
     * therefore list block, unblock, mute, unmute and unfriend in that order, or the visibility
     * rules hide and show the wrong items.
     */
    private MenuItem muteUser;
    private MenuItem unMuteUser;
    private MenuItem blockUser;
    private MenuItem UnBlockUser;
    private MenuItem UnFriendUser;
    private MenuPopupHelper menuHelper;
    private PopupMenu popupMenu;
    /**
     * Height in dp, not pixels. onCreateView computes it as a percentage of the screen height, and
     * it goes to the adapter with MAX_WIDTH and MIN_HEIGHT. It stays 0 if the display reports no
     * height.
     */
    private int mScreenHeight;
    private RecyclerView mRecyclerView;
    /**
     * Album tiles for the viewed profile as built by getAllAlbums, including the create tile on
     * one's own profile. deleteAlbum, refreshHorizontalRecyclerView and
     * updateHorizontalRecyclerView index into it by tile position.
     */
    private ArrayList<GalleryData> mGalleryDataList = new ArrayList<>();
    /**
     * Feed rows gathered across pages: page 1 replaces the content, and later pages append.
     * Positions handed back by the adapter index into this list. The like, edit and write-back
     * code changes its elements in place and then tells the adapter about that row.
     */
    private ArrayList<MyRouteData> mRouteDataList = new ArrayList<>();
    /**
     * Photos of the viewed profile's cover album, loaded by getGalleryData. onCenterImageView
     * opens another user's picture only while this list is not empty.
     */
    private ArrayList<GalleryCategoryData> mGalleryDetailDataList = new ArrayList<>();
    private MessageView mMessageView;

    /**
     * Kept across onCreateView calls, so returning to this fragment reuses the inflated view and
     * everything already loaded instead of rebuilding and refetching.
     */
    private View rootView;
    private UserProfileRouteListAdapter mListAdapter;
    private LoadingView loadingView;
    private SwipeRefreshLayout refreshLayout;
    private EndlessRecyclerScrollMyRouteListener mEndlessRecyclerOnScrollListener;
    /**
     * Next feed page to request, starting at 1. parseGetDataResponse advances it. refereshData
     * sets it back to 1, which also makes the next parse replace the rows instead of appending.
     */
    private int current_page = 1;
    private UpdateGalleryPhotosReceiver galleryReceiver;
    private ProfileCompleteData profileCompleteData;
    private String profileUniqueName;
    private String uploadedPhotoId = "";
    /**
     * Id of the profile being viewed, 0 until the profile response arrives. getData sends it as
     * the visited profile, hide and delete send it as FromUserProfileId, and the comment and
     * detail screens receive it under TAG_USER_PROFILE_ID.
     */
    private long userProfileId = 0;
    /**
     * One popup reused for two jobs. With isHeaderFriendReq set, it sends a friend request and
     * shows the circle group spinner. Otherwise it edits the text and mentions of the feed row at
     * editposition.
     */
    private View edit_routeView;
    private LinearLayout spinner_layout;
    private Spinner friendRequestGroupSpinner;
    private TextView sendEditRequest;
    private RichEditorView edit_routeEditText;
    private TextView messageTextView;
    private LayoutInflater mInflater;
    private FriendsGroupAdapter mFriendsGroupAdapter;
    private ArrayList<CircleGroupData> mCircleGroupDataList = new ArrayList<>();
    private UpdateBioProfileReceiver mReceiver;
    /**
     * Feed index of the row being edited. onEditActivityClicked sets it before the popup is
     * filled, and setupFriendRequestView and the edit request's response both read it.
     */
    private int editposition = 0;
    /**
     * Feed index of the row last opened in another screen, or -1 before any row has been opened.
     * onResume writes MainActivity's stored copy of that row back to this index.
     */
    private int listposition = -1;
    /**
     * Emotion chosen in the latest like or emotion change. LikeComment reads this field for the
     * local count update and again when Volley builds its request body.
     */
    private int emoticonsId = 0;
    private String profilePicAlbumId;
    private ActionBar actionBar;
    private GalleryDataManager mGalleryDataManager;

    //Profile picture options
    private String[] cameraOptionArrayStrings = {
            "Take Photo",
            "Upload Photo",
            "View Profile Picture",
            "Choose From Albums"
    };
    /**
     * Circle group id last reported by the request popup's spinner, sent as the sender's group by
     * sendFriendRequest. It is -1 until the spinner reports a selection.
     */
    private long selectedGroupId = -1;
    /**
     * True until the first profile response is handled, so only the first getProfileData call
     * shows the full-screen loading view.
     */
    private boolean isFirst = true;
    /**
     * Last non-null location passed to locationUpdated. giveLocationFriends does nothing while it
     * is null or its latitude is 0.
     */
    private Location mLastLocation;
    private boolean isFromCropOrCamera = false;
    private int[] galleryGridBackground = {R.drawable.albumstack1, R.drawable.albumstack2, R.drawable.albumstack3, R.drawable.albumstack4};
    /**
     * Request code matched in onActivityResult for the camera; GALLERY_REQUEST does the same for
     * the picker, and the crop and album dialog results use 6709 and 300.
     */
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Absolute path of the file the camera is told to write. setImageUri records it before the
     * camera starts, and getImagePath reads it back when the result arrives.
     */
    private String captureImagePath = null;
    /**
     * Path of the latest image picked or cropped, or of the pending upload taken from MainActivity
     * in onResume.
     */
    private String filePath = "";
    private static final int GALLERY_REQUEST = 101;
    /**
     * Handed to the general settings screen from onMoreIconClicked, so its results reach
     * onReceiveResult.
     */
    private UpdateAddressReceiver addressUpdateReceiver;
    /**
     * Selects the popup mode. showAddToCircleDialog sets it, and sendFriendRequest clears it on
     * any response or error, so after one request the popup goes back to edit mode.
     */
    private boolean isHeaderFriendReq = false;

    /**
     * Returns a fresh instance without arguments, which shows the logged-in user's own profile.
     * Callers such as startProfileActivity add KEY_USER_UNIQUE_NAME to show someone else.
     */
    public static DetailProfileFragment getInstance() {
        return new DetailProfileFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Sets the profile to the logged-in user's unique name by default; onCreateView replaces it
     * when the arguments name another user.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profileUniqueName = LoginManager.getInstance(getActivity()).getUserData().getUserProfileUniqueName();
    }

    /**
     * The argument check runs on every call. The wiring, the receivers and the first
     * getProfileData call happen only while rootView is still null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Needed so that onPrepareOptionsMenu and onOptionsItemSelected are called for this
        // fragment; the home arrow pops it through the latter.
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mInflater = inflater;
        actionBar.setTitle("");
        // Opening another user's profile shows a back arrow and switches the name to load. Without
        // the argument, the viewer's own name from onCreate is kept.
        if(getArguments()!=null && getArguments().containsKey(KEY_USER_UNIQUE_NAME)){
            actionBar.setHomeAsUpIndicator(R.drawable.backbutton);
            profileUniqueName = getArguments().getString(KEY_USER_UNIQUE_NAME);
        }
        // Returning from the back stack skips this block, so the list keeps its loaded rows and no
        // request is sent again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_detail_profile, container, false);
            mGalleryDataManager = GalleryDataManager.getInstance();
            // MAX_WIDTH becomes the screen width in pixels and MIN_HEIGHT half of it, for example
            // 1080 and 540. The adapter receives both when showContentList first builds it.
            MAX_WIDTH = metrics.widthPixels;
            MIN_HEIGHT = (float) (MAX_WIDTH*0.50);
            loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
            mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
            // The same colour is given four times so the refresh spinner does not cycle through
            // other colours.
            int color = getResources().getColor(R.color.colorPrimary);
            refreshLayout.setColorSchemeColors(color, color, color, color);
            refreshLayout.setOnRefreshListener(this);

            //edit activity / friend request popup ui
            edit_routeView = rootView.findViewById(R.id.edit_requestView);
            // The popup starts hidden. Its spinner row stays hidden until animateFriendRequestView
            // opens the popup in friend request mode.
            edit_routeView.setVisibility(View.GONE);
            friendRequestGroupSpinner = (Spinner) edit_routeView.findViewById(R.id.friend_request_popup_groupSpinner);
            edit_routeEditText = (RichEditorView) edit_routeView.findViewById(R.id.friend_request_popup_messageEditText);
            spinner_layout = (LinearLayout) edit_routeView.findViewById(R.id.spinnerlayout);
            spinner_layout.setVisibility(View.GONE);
            messageTextView = (TextView) edit_routeView.findViewById(R.id.friend_request_popup_messageTextview);
            edit_routeView.findViewById(R.id.friend_request_popup_cancelTextView).setOnClickListener(this);
            sendEditRequest = (TextView) edit_routeView.findViewById(R.id.friend_request_popup_sendRequestTextView);
            sendEditRequest.setOnClickListener(this);
            // The adapter is built on mCircleGroupDataList itself, so refilling that list and
            // calling notifyDataSetChanged is enough to update the spinner, both here and in
            // getGroupData.
            mFriendsGroupAdapter = new FriendsGroupAdapter(getActivity(), R.layout.friend_group_spinner_item, R.id.textView1, mCircleGroupDataList);
            friendRequestGroupSpinner.setAdapter(mFriendsGroupAdapter);

            // Circle groups already cached on MainActivity are used directly. Otherwise they are
            // fetched, and the spinner stays empty until getGroupData's response arrives.
            if (MainActivity.CircleGroups != null) {
                mCircleGroupDataList.clear();
                mCircleGroupDataList.addAll(Arrays.asList(MainActivity.CircleGroups));

                mFriendsGroupAdapter.notifyDataSetChanged();
            } else {
                getGroupData();
            }

            //setting up recyclerview
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            // Auto-measure and a non-fixed size let the list size itself to rows of different
            // heights.
            linearLayoutManager.setAutoMeasureEnabled(true);
            mRecyclerView.setHasFixedSize(false);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            // This listener is attached only in showContentList, which runs after the profile has
            // loaded, so profileCompleteData is always set when these callbacks run.
            mEndlessRecyclerOnScrollListener = new EndlessRecyclerScrollMyRouteListener(linearLayoutManager) {
                @Override
                public void onLoadMore() {
                    // A further page is fetched only when the adapter is not already loading one
                    // and the viewer owns the profile or is a friend. For other viewers this
                    // listener requests nothing.
                    if (!mListAdapter.isLoading() && (profileCompleteData.getUserProfileId() == LoginManager.getInstance(getActivity()).getUserData().getUserProfileId() || profileCompleteData.getIsFriend() == USER_IS_FRIEND)) {
                        getData(true);
                    }
                }

                @Override
                public void onPlayVideo(int position, RecyclerView.ViewHolder holder) {
                    mListAdapter.playVideoAtPos(position, holder);
                }


                @Override
                public void onPauseVideo(int position, RecyclerView.ViewHolder holder) {
                    mListAdapter.pauseVideoAtPos(position, holder);
                }
            };

            // The three receivers are bound to handlers created here on the main thread, so
            // results from child screens are delivered on it. They are passed on through init
            // calls when those screens are pushed.
            galleryReceiver = new UpdateGalleryPhotosReceiver(new Handler());
            galleryReceiver.setReceiver(this);

            mReceiver = new UpdateBioProfileReceiver(new Handler());
            mReceiver.setReceiver(this);

            addressUpdateReceiver = new UpdateAddressReceiver(new Handler());
            addressUpdateReceiver.setReceiver(this);

            // Converts the screen height to dp and takes AppConstants.PERCENT_TO_SHOW_VIDEO
            // percent of it. For example, 1920 pixels at 480 dpi is 1920 / 3 = 640 dp, and a
            // percentage of 50 would give 320.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float screenHeightpixel = displayMetrics.heightPixels;
            if (screenHeightpixel > 0) {
                float dpHeight = screenHeightpixel / (displayMetrics.densityDpi / 160f);
                mScreenHeight = (int) ((AppConstants.PERCENT_TO_SHOW_VIDEO / 100.0f) * dpHeight);
            }

            // Starts the load chain; the list is shown once the chain reaches showContentList.
            getProfileData(profileUniqueName);

            // Records the id of the group at the chosen position, which sendFriendRequest sends
            // later.
            friendRequestGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                    if (parent.getId() == R.id.friend_request_popup_groupSpinner) {
                        selectedGroupId = mCircleGroupDataList.get(position).getCircleGroupId();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    //do nothing
                }
            });
        }

        return rootView;
    }

    /**
     * Each time the screen comes back, this restores the custom tab bar and writes back a row
     * changed elsewhere. It also registers for picture upload broadcasts, starts any pending
     * upload, and reloads the profile if its picture was changed from the gallery.
     */
    @Override
    public void onResume() {
        super.onResume();
        // MainActivity's isProfileBack flag suppresses the tab bar. Otherwise the tab layout
        // becomes the action bar's custom view, and setTabsOnActionbar wires its buttons; that
        // method needs the custom view set first.
        if (!((MainActivity) getActivity()).isProfileBack) {
            View view = getActivity().getLayoutInflater().inflate(
                    R.layout.custom_tabs_top, null);
            android.support.v7.app.ActionBar.LayoutParams l_param = new android.support.v7.app.ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            actionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(view, l_param);
            setTabsOnActionbar();
        }
        // listposition is set when a row opens another screen, and MainActivity holds the copy of
        // that row, which the other screen may have changed, for example with a new like count.
        // updateList puts it back at that index.
        if (listposition >= 0 && mRouteDataList.size() > 0) {
            if (((MainActivity) getActivity()).getMyRouteData() != null) {
                updateList(((MainActivity) getActivity()).getMyRouteData());
            }
        }
        // Registered here and unregistered in onPause, so upload broadcasts reach the fragment
        // only while it is resumed.
        getActivity().registerReceiver(recciver, new IntentFilter(MainActivity.ACTION_PROFILE_PICTURE_UPLOAD));
        // A path stored by onActivityResult or handleCrop is handed to
        // activityCallback.uploadProfileImage on the next resume. It is then cleared so the same
        // image is not uploaded twice.
        if (((MainActivity) getActivity()).getAlbumUploadPath() != null) {
            filePath = ((MainActivity) getActivity()).getAlbumUploadPath();
            activityCallback.uploadProfileImage(filePath);
            ((MainActivity) getActivity()).setAlbumUploadPath(null);
        }
        // isProfilePickSetFromGallery lives on MainActivity. The profile is reloaded to show the
        // new picture, and the flag is cleared so this happens once.
        if (((MainActivity) getActivity()).isProfilePickSetFromGallery) {
            getProfileData(profileUniqueName);
            ((MainActivity) getActivity()).isProfilePickSetFromGallery = false;
        }
    }

    /**
     * Wires the buttons of the custom tab layout; each press pushes a new instance of the target
     * screen. Nothing happens when there is no action bar or no custom view.
     */
    private void setTabsOnActionbar() {
        if (actionBar != null) {
            View view = actionBar.getCustomView();
            if (view != null) {
                ImageButton settings_tab = (ImageButton) view.findViewById(R.id.settings_tab);
                ImageButton hangoutstab = (ImageButton) view.findViewById(R.id.hangouts_tab);
                ImageButton mapTab = (ImageButton) view.findViewById(R.id.map_tab);
                ImageButton circlesTab = (ImageButton) view.findViewById(R.id.circles_tabs);
                ImageButton searchTab = (ImageButton) view.findViewById(R.id.search_tab);
                settings_tab.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SettingFragment settingFragment = SettingFragment.getInstance();
                        activityCallback.pushFragments("", settingFragment, true, true);
                    }
                });
                hangoutstab.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        EventFragment eventFragment = EventFragment.getInstance();
                        activityCallback.pushFragments("", eventFragment, true, true);
                    }
                });
                mapTab.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MapFragment mapFragment = MapFragment.getInstance();
                        activityCallback.pushFragments("", mapFragment, true, true);
                    }
                });
                circlesTab.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CirclesFragment circlesFragment = CirclesFragment.getInstance();
                        activityCallback.pushFragments("", circlesFragment, true, true);
                    }
                });
                searchTab.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SearchListFragment searchListFragment = SearchListFragment.getInstance();
                        activityCallback.pushFragments("", searchListFragment, true, true);
                    }
                });
            }
        }
    }

    /**
     * Undoes what onResume set up: the broadcast receiver is released, and the action bar goes
     * back to showing its plain title.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(recciver);
        if (actionBar != null) {
            actionBar.setCustomView(null);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mImageLoader.clearDiskCache();
        mImageLoader.clearMemoryCache();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Removes every item from the options menu, so no option items show while this screen is up.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only the home arrow is handled. Any images still marked as selected in the shared
     * GalleryDataManager are dropped, and then the fragment is popped.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;
        switch (item.getItemId()) {
            case android.R.id.home:

                if (GalleryDataManager.getInstance().getSelectedImages() != null && GalleryDataManager.getInstance().getSelectedImages().length > 0) {
                    GalleryDataManager.getInstance().setSelectedImages(null);
                }
                activityCallback.popFragments();
                isHandled = true;
                break;
        }
        return isHandled;
    }

    /**
     * Handles the list's empty view and the popup's cancel and send buttons. What send does
     * depends on isHeaderFriendReq.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.emptyView: {
                refereshData();
                break;
            }
            // The popup is open whenever cancel is visible, so toggling closes it. The text is
            // cleared so the next opening starts empty.
            case R.id.friend_request_popup_cancelTextView:
                animateFriendRequestView();
                commonObj.hideKeyboard(getActivity());
                edit_routeEditText.setText("");
                break;
            case R.id.friend_request_popup_sendRequestTextView:
                // In friend request mode the message is optional and is sent as typed. In edit
                // mode a blank text is refused with an alert.
                if (isHeaderFriendReq) {
                    sendFriendRequest();
                } else {
                    if (!edit_routeEditText.getText().toString().trim().isEmpty()) {
                        commonObj.hideKeyboard(getActivity());
                        // Placeholder counter, starting at 1 so the first mention becomes para:1.
                        int i = 1;
                        MentionsEditable text = edit_routeEditText.getText();
                        List<MentionSpan> list = edit_routeEditText.getMentionSpans();
                        String postMessageString = text.toString();
                        StringBuilder tagProfileId = new StringBuilder();
                        StringBuilder tagProfileName = new StringBuilder();
                        // Walks the mention spans in order and builds the ids and names as
                        // comma-separated lists aligned with the placeholders, so the nth id, the
                        // nth name and para:n belong together. getSpannableStringData relies on
                        // that order to rebuild the mentions.
                        for (MentionSpan span : list) {
                            int id = ((StatusMentionSearchData) span.getMention()).getFriendProfileId();
                            String name = ((StatusMentionSearchData) span.getMention()).getFriendUserName();

                            // Each mention's display name is swapped for a numbered placeholder in
                            // span order, so the server stores positions rather than names. For
                            // example, "hi Ann and Bob" with spans Ann (id 12) and Bob (id 7)
                            // becomes "hi para:1 and para:2". The name is passed to replaceFirst
                            // as a literal, so only its first occurrence in the text is replaced.
                            postMessageString = postMessageString.replaceFirst(Pattern.quote(name), "para:" + i);

                            tagProfileId.append(String.valueOf(id));
                            tagProfileId.append(",");
                            tagProfileName.append(name);
                            tagProfileName.append(",");

                            i++;
                        }

                        String tagProfileIdString = "";

                        // Drops the trailing comma left by the loop; for example, "12,7," becomes
                        // "12,7". With no mentions, both strings stay empty.
                        if (tagProfileId.length() > 0) {
                            tagProfileIdString = tagProfileId.substring(0, tagProfileId.length() - 1);
                        }

                        String tagProfileIdNameString = "";

                        if (tagProfileName.length() > 0) {
                            tagProfileIdNameString = tagProfileName.substring(0, tagProfileName.length() - 1);
                        }

                        editMyRouteActivity(postMessageString, tagProfileIdString, tagProfileIdNameString);
                    } else {
                        commonObj.showAlertDialog("Field can't be empty.");
                    }
                }
                break;
        }
    }

    /**
     * Creates the adapter and attaches the paging listener on the first call only. Later calls
     * hand the adapter fresh list copies that share the same row objects, so rows edited in place
     * show up, while removals reach the adapter only through its own remove call or the next call
     * here.
     */
    private void showContentList(ArrayList<MyRouteData> mlist) {
        refreshLayout.setRefreshing(false);
        if (mListAdapter == null) {
            mListAdapter = new UserProfileRouteListAdapter(mGalleryDataList, mGalleryDetailDataList, profileCompleteData, new ArrayList<MyRouteData>(mlist), this, commonObj.getDefaultFontOne(), MAX_WIDTH, MIN_HEIGHT, mScreenHeight);
            mRecyclerView.setAdapter(mListAdapter);
            mRecyclerView.addOnScrollListener(mEndlessRecyclerOnScrollListener);
        }
        // Clears the adapter's loading state, which onLoadMore checks before it requests another
        // page.
        mListAdapter.setLoading(false);
        mListAdapter.replaceData(new ArrayList<MyRouteData>(mlist), profileCompleteData, new ArrayList<GalleryData>(mGalleryDataList), new ArrayList<GalleryCategoryData>(mGalleryDetailDataList));
    }

    /**
     * Toggles the adapter's loading state for paging. Before the adapter exists there is nothing
     * to update.
     */
    private void showContentLoading(boolean isLoading) {
        if (mListAdapter != null) {
            mListAdapter.setLoading(isLoading);
        }
    }

    /**
     * Requests one feed page for the viewed profile, and the response goes to
     * parseGetDataResponse. When offline, it stops the refresh indicator and shows the message
     * view instead.
     */
    private void getData(final boolean loadmore) {
        if (!commonObj.isNetworkAvailable()) {
            refreshLayout.setRefreshing(false);
            mMessageView.show();
        } else {
            // The full-screen loading view shows only while there are no rows. A paging request
            // sets the adapter's loading state instead.
            if (mRouteDataList.size() == 0) {
                loadingView.show();
            }
            if (loadmore) {
                showContentLoading(true);
            }
            // Pages hold 10 rows. For example, current_page 2 for profile 42 asks for
            // PageNumber=2&PageSize=10&SortByType=2&VisitedUserProfileId=42.
            String uri = Common.BASE_URL + "activities/GetAllMyRoutePost" + "?" +
                    "PageNumber=" + current_page + "&PageSize=10&SortByType=2&VisitedUserProfileId=" + userProfileId;

            String url = uri;
            VolleyStringGetRequest stringRequest = new VolleyStringGetRequest(getActivity(), url, LoginManager.getInstance(getActivity()).getDefaultHeaders(), new VolleyStringResponseListener() {
                @Override
                public void onResponse(String response) {
                    // The response can arrive after the view has been destroyed; then no view is
                    // touched and nothing is parsed.
                    if (DetailProfileFragment.this.getView() != null) {
                        loadingView.hide();
                        if (loadmore) {
                            showContentLoading(false);
                        }
                        parseGetDataResponse(response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (DetailProfileFragment.this.getView() != null) {
                        loadingView.hide();
                        refreshLayout.setRefreshing(false);
                        if (loadmore) {
                            showContentLoading(false);
                        }
                    }
                }
            });
            requestQueue.add(stringRequest);
        }
    }

    private void parseGetDataResponse(String response) {

        // On page 1 the endless listener is reset and the old rows are dropped, so a refresh
        // replaces the feed instead of appending to it.
        if (current_page == 1) {
            if (mEndlessRecyclerOnScrollListener != null) {
                mEndlessRecyclerOnScrollListener.reset();
            }
            mRouteDataList.clear();
        }
        Gson gson = new Gson();
        // Expects a JSON array of rows.
        MyRouteData[] myroutedata = gson.fromJson(response, MyRouteData[].class);

        if (myroutedata.length > 0) {
            for (MyRouteData data : myroutedata) {
                // Marks rows of the listed activity types as carrying comments and likes; every
                // other type gets false.
                data.setHavingCommentsAndLikes((data.getActivityId() == Common.ACTIVITY_COMMENT_ON_PROFILE) ||
                        (data.getActivityId() == Common.ACTIVITY_USER_FEEDBACK) || (data.getActivityId() == Common.ACTIVITY_ADD_NEW_PHOTO) ||
                        (data.getActivityId() == Common.ACTIVITY_USER_COMMENT_ON_MYRIDE) ||
                        (data.getActivityId() == Common.ACTIVITY_ANNOUNCEMENT) ||
                        (data.getActivityId() == Common.ALBUM_PHOTO_UPLOAD) ||
                        (data.getActivityId() == Common.ACTIVITY_BIRTHDAY));
                mRouteDataList.add(data);
            }
        }
        showContentList(mRouteDataList);
        // The page counter moves on only once some rows are held. With none, it stays at 1, so the
        // next request asks for the first page again.
        if (mRouteDataList.size() > 0) {
            current_page++;
        }
    }

    /**
     * The request parameters are built from the item captured at editposition before the request
     * is queued. The response reads the field, so it must not change while the request is in
     * flight.
     */
    private void editMyRouteActivity(final String postMessageString, final String tagProfileIdString, final String tagProfileIdNameString) {
        StringRequest sr = null;
        final MyRouteData editData = mRouteDataList.get(editposition);
        try {
            String uri = Common.BASE_URL + "activities/UpdateUserActivity";

            sr = new StringRequest(Request.Method.POST,
                    uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The popup fields and rows are only touched while the view still
                            // exists.
                            if (DetailProfileFragment.this.getView() != null) {
                                CommonApplication.getInstance().logDebug(response);
                                loadingView.hide();
                                // The local row is updated to match what was sent. A new-photo row
                                // keeps the text as its photo title. A feedback or video status
                                // row keeps it as its title when its album type is 4 and as its
                                // description otherwise. Rows of any other type only get the new
                                // tags.
                                if (mRouteDataList.get(editposition).getActivityId() == Common.ACTIVITY_ADD_NEW_PHOTO) {
                                    mRouteDataList.get(editposition).setPhotostitle(postMessageString);
                                } else if (mRouteDataList.get(editposition).getActivityId() == Common.ACTIVITY_USER_FEEDBACK || mRouteDataList.get(editposition).getActivityId() == Common.ACTIVITY_UPLOAD_VIDEO_STATUS) {
                                    if (mRouteDataList.get(editposition).getAlbumType() == 4) {
                                        mRouteDataList.get(editposition).setPhotostitle(postMessageString);
                                    } else {
                                        mRouteDataList.get(editposition).setCommentDescription(postMessageString);
                                    }

                                }
                                // Tags are replaced with the lists built in onClick, which are
                                // empty when every mention was removed.
                                mRouteDataList.get(editposition).setTagProfileId(tagProfileIdString);
                                mRouteDataList.get(editposition).setTagProfileName(tagProfileIdNameString);
                                commonObj.hideKeyboard(getActivity());
                                edit_routeEditText.setText("");
                                // The popup is open at this point, so toggling closes it.
                                animateFriendRequestView();
                                if (mListAdapter != null) {
                                    // Redraws the single edited row from the updated element.
                                    mListAdapter.addAtPositionData(editposition, mRouteDataList.get(editposition));
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (DetailProfileFragment.this.getView() != null) {
                        CommonApplication.logErrorAPI(uri, error);
                        loadingView.hide();
                    }
                }
            }) {
                // Runs on Volley's network thread before the body is parsed and hands the response
                // headers to LoginManager. Every request in this class does the same.
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    // ContentId is the photo id for new-photo rows, the video id for video status
                    // rows and the comment id for every other type.
                    map.put("ActivityId", String.valueOf(editData.getActivityId()));
                    map.put("UserActivityId", String.valueOf(editData.getUserActivityId()));
                    map.put("FromUserProfileId", String.valueOf(LoginManager.getInstance(getActivity()).getUserId()));
                    if (editData.getActivityId() == Common.ACTIVITY_ADD_NEW_PHOTO) {
                        map.put("ContentId", String.valueOf(editData.getPhotosId()));
                    } else if (editData.getActivityId() == Common.ACTIVITY_UPLOAD_VIDEO_STATUS) {
                        map.put("ContentId", String.valueOf(editData.getVideoId()));
                    } else {
                        map.put("ContentId", String.valueOf(editData.getCommentId()));
                    }
                    map.put("CommentDescription", postMessageString);
                    map.put("TagProfileId", tagProfileIdString);

                    return map;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The request is queued only when the network is available. Otherwise the message view is
        // shown and nothing is sent.
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            loadingView.show();
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    @Override
    public void onProfileClicked(String userUniqueName) {
        startProfileActivity(userUniqueName);
    }

    /**
     * When the popup is closed, the toggle opens it in edit mode. The position is stored before
     * setupFriendRequestView fills the popup from that row.
     */
    @Override
    public void onEditActivityClicked(int position, MyRouteData myRouteData) {
        animateFriendRequestView();
        editposition = position;
        setupFriendRequestView(editposition, myRouteData);
    }

    @Override
    public void onDeleteActivityClicked(int position, MyRouteData myRouteData) {
        deleteActivity(position, myRouteData);
    }

    @Override
    public void onHideActivityClicked(int position, MyRouteData myRouteData) {
        hideActivity(myRouteData, position);
    }

    @Override
    public void onFlagActivityClicked(int position, MyRouteData myRouteData) {
    }

    @Override
    public void onBlockUserClicked(int position, MyRouteData myRouteData) {
    }

    @Override
    public void onCommentLayoutClicked(int position, MyRouteData data) {
        startCommentActivity(position, data);
    }

    /**
     * Opens the list of users who reacted, passing the row as JSON, and remembers the row's
     * position.
     */
    @Override
    public void onLikeCountClicked(int position, MyRouteData data) {
        // In this pattern, kk gives hours 1 to 24; the same pattern is used in
        // startCommentActivity and showDetail.
        Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();
        ReactedUsersListFragment fragment = ReactedUsersListFragment.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("myroutedatatoreateduserlist", mGson.toJson(data, MyRouteData.class).toString());
        fragment.setArguments(bundle);
        activityCallback.pushFragments("", fragment, true, true);
        listposition = position;
    }

    @Override
    public void onAnnounceTitleClicked(int position, MyRouteData data) {
        if (data.getActivityId() == Common.ACTIVITY_ANNOUNCEMENT) {
            AnnouncementFragment fragmen_announcement = AnnouncementFragment.getInstance();
            Bundle bundle = new Bundle();
            bundle.putString("content_id", String.valueOf(data.getCommentId()));
            fragmen_announcement.setArguments(bundle);
            activityCallback.pushFragments("", fragmen_announcement, true, true);
        }
    }

    /**
     * Stores the row in MainActivity and its index in listposition so onResume can write back
     * changes. Feedback and album upload rows that carry images open the image pager at the tapped
     * group photo; every other row goes to showDetail.
     */
    @Override
    public void onPhotoGridClicked(int position, MyRouteData data) {
        listposition = position;
        ((MainActivity) getActivity()).setMyRouteData(data);
        if ((data.getActivityId() == Common.ACTIVITY_USER_FEEDBACK || data.getActivityId() == Common.ALBUM_PHOTO_UPLOAD) && data.getImages() != null) {
            // The shared category data for the row's owner is set to null before the pager is
            // opened.
            GalleryDataManager.getInstance().setCategoryData(data.getFromUserProfileId(), null);
            Fragment fragment = GalleryDetailImagePagerFragment.getInstance();
            Bundle arguments = new Bundle();
            arguments.putString(GalleryDetailImagePagerFragment.KEY_PROFILE_ID, String.valueOf(data.getFromUserProfileId()));
            arguments.putLong(GalleryDetailImagePagerFragment.KEY_ALBUM_ID, data.getAlbumId());
            arguments.putLong(GalleryDetailImagePagerFragment.KEY_PHOTO_ID, Long.valueOf(data.getGroupPhotosId()));

            // Album uploads by the logged-in user open without restrictions, and everything else
            // is restricted.
            if (data.getFromUserProfileId() == LoginManager.getInstance(getActivity()).getUserData().getUserProfileId()) {
                if (data.getActivityId() == Common.ALBUM_PHOTO_UPLOAD) {
                    arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_DELETE_RESTRICTED, false);
                    arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_MOVE_RESTRICTED, false);
                }else {
                    arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_DELETE_RESTRICTED, true);
                    arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_MOVE_RESTRICTED, true);
                }
            }else {
                arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_DELETE_RESTRICTED, true);
                arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_MOVE_RESTRICTED, true);
            }
            fragment.setArguments(arguments);
            activityCallback.pushFragments("", fragment, true, true);

        } else {
            showDetail(listposition);
        }
    }

    @Override
    public void onSinglePhotoGridClicked(MyRouteData data, String postion) {
        GalleryDataManager.getInstance().setCategoryData(data.getFromUserProfileId(), null);
        Fragment fragment = GalleryDetailImagePagerFragment.getInstance();
        Bundle arguments = new Bundle();
        arguments.putString(GalleryDetailImagePagerFragment.KEY_PROFILE_ID, String.valueOf(data.getFromUserProfileId()));
        arguments.putLong(GalleryDetailImagePagerFragment.KEY_ALBUM_ID, data.getAlbumId());
        arguments.putLong(GalleryDetailImagePagerFragment.KEY_PHOTO_ID, Long.valueOf(postion));
        // For a single tapped photo, album uploads by the logged-in user open without
        // restrictions, and everything else is restricted.
        if (data.getFromUserProfileId() == LoginManager.getInstance(getActivity()).getUserData().getUserProfileId()) {
            if (data.getActivityId() == Common.ALBUM_PHOTO_UPLOAD) {
                arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_DELETE_RESTRICTED, false);
                arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_MOVE_RESTRICTED, false);
            }else {
                arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_DELETE_RESTRICTED, true);
                arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_MOVE_RESTRICTED, true);
            }
        }else {
            arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_DELETE_RESTRICTED, true);
            arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_MOVE_RESTRICTED, true);
        }
        fragment.setArguments(arguments);
        activityCallback.pushFragments("", fragment, true, true);
    }

    @Override
    public void onAlbumNameClick(long selectedProfileId, long albumId, String albumType) {
        startGalleryFragment(selectedProfileId, albumId, albumType);
    }

    /**
     * A row the user has already liked gets an emotion change; otherwise a new like is posted. The
     * chosen emotion is stored first because LikeComment reads it from the field.
     */
    @Override
    public void onLikeComment(int position, MyRouteData data, int emoticons) {
        emoticonsId = emoticons;
        if (data.isUserLikeAcitvity()) {
            changeUserEmotions(data, position, emoticons);
        } else {
            LikeComment(data, position);
        }
    }

    @Override
    public void onChangeUserEmotion(int position, MyRouteData data, int emoticons) {
        emoticonsId = emoticons;
        changeUserEmotions(data, position, emoticons);
    }

    private SpannableString getSpannableString(String paraString, String profileIDs, String profileNames) {
        SpannableString spannableString;
        if (paraString == null) {
            spannableString = new SpannableString("");
        } else {

            String[] ids = profileIDs.split(",");
            String[] names = profileNames.split(",");
            int[] positions = new int[names.length];

            for (int i = 0; i < names.length; i++) {

                positions[i] = paraString.indexOf("para:" + (i + 1), 0);

                if (positions[i] >= 0) {
                    for (int j = 0; j < i; j++) {
                        if (positions[j] >= 0)
                            positions[j] = paraString.substring(0, positions[j]).replace("para:" + (i + 1), names[i]).length();
                    }
                    paraString = paraString.replace("para:" + (i + 1), names[i]);
                }

            }
            spannableString = new SpannableString(paraString);
            for (int j = 0; j < names.length; j++) {
                if (positions[j] >= 0) {
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_route_fragment_sender_userText_color)), positions[j], positions[j] + names[j].length(), Color.BLACK);
                    spannableString.setSpan(new UserNameClickableSpan(ids[j]), positions[j], positions[j] + names[j].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannableString;
    }

    /**
     * Pushes a new instance of this fragment for the given unique name, so profiles can stack on
     * the back stack.
     */
    public void startProfileActivity(String value) {
        DetailProfileFragment fragmen_profile = getInstance();
        Bundle bundle = new Bundle();
        bundle.putString(DetailProfileFragment.KEY_USER_UNIQUE_NAME, value);
        fragmen_profile.setArguments(bundle);
        activityCallback.pushFragments("", fragmen_profile, true, true);
    }

    /**
     * Ride comment rows open the ride comments screen, and all other rows open the general
     * comments screen. Each receives the row as JSON and the viewed profile id, and the row and
     * its position are stored so onResume can write back new comments or likes.
     */
    public void startCommentActivity(int position, MyRouteData data) {
        Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();
        if (data.getActivityId() == Common.ACTIVITY_USER_COMMENT_ON_MYRIDE) {
            MyRideCommentsFragment fragmen_comments = MyRideCommentsFragment.getInstance();
            if (data != null) {
                Bundle bundle = new Bundle();
                bundle.putString("MyRouteData", mGson.toJson(data, MyRouteData.class).toString());
                bundle.putLong(TAG_USER_PROFILE_ID, userProfileId);
                fragmen_comments.setArguments(bundle);
            }
            activityCallback.pushFragments("", fragmen_comments, true, true);
        } else {
            MyRouteCommentFragment fragmen_comments = MyRouteCommentFragment.getInstance();
            if (data != null) {
                Bundle bundle = new Bundle();
                bundle.putString("MyRouteData", mGson.toJson(data, MyRouteData.class).toString());
                bundle.putLong(TAG_USER_PROFILE_ID, userProfileId);
                fragmen_comments.setArguments(bundle);
            }
            activityCallback.pushFragments("", fragmen_comments, true, true);
        }
        listposition = position;
        ((MainActivity) getActivity()).setMyRouteData(data);
    }

    /**
     * Toggles the popup. In friend request mode the spinner row is shown and the popup is refilled
     * each time it opens. In edit mode the spinner row is hidden, the caller fills the popup, and
     * the keyboard is hidden on close.
     */
    private void animateFriendRequestView() {
        if (isHeaderFriendReq) {
            spinner_layout.setVisibility(View.VISIBLE);
            if (edit_routeView.getVisibility() == View.VISIBLE) {
                edit_routeView.setVisibility(View.GONE);
            } else {
                setupFriendRequestView(-1, null);
                edit_routeView.setVisibility(View.VISIBLE);
            }
        } else {
            spinner_layout.setVisibility(View.GONE);
            if (edit_routeView.getVisibility() == View.VISIBLE) {
                commonObj.hideKeyboard(getActivity());
                edit_routeView.setVisibility(View.GONE);
            } else {
                edit_routeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the popup. The friend request layout is used only when isHeaderFriendReq is set and
     * the position is -1. Any other call is treated as an edit of the row at the given position,
     * so that position must be a valid feed index and data must be that row.
     */
    private void setupFriendRequestView(int editposition, MyRouteData data) {
        if (isHeaderFriendReq && editposition == -1) {
            sendEditRequest.setText("Send Request");
            messageTextView.setVisibility(View.VISIBLE);
            // Shows the viewed user's full name and picture and focuses the message field.
            String nameString = profileCompleteData.getUserProfileFirstName() + " " + profileCompleteData.getUserProfileLastName();
            String imageUrlString = profileCompleteData.getUserProfileCoverPictureURL();
            mImageLoader.displayImage(Common.getImageUrl(imageUrlString, (int) getResources()
                    .getDimension(R.dimen.popup_image_width), (int) getResources()
                    .getDimension(R.dimen.popup_image_height)), (ImageView) edit_routeView
                    .findViewById(R.id.friend_request_popup_ImageView), ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
            ((TextView)edit_routeView.findViewById(R.id.friend_request_popup_titleTextView)).setText(nameString);
            edit_routeEditText.requestFocus();
            // The second circle group is preselected, or the first when there is only one.
            friendRequestGroupSpinner.setSelection(mCircleGroupDataList.size() > 1 ? 1 : 0);
            edit_routeEditText.setEditTextBackground(R.drawable.rounded_edittext);
            edit_routeEditText.displayTextCounter(false);
            edit_routeEditText.setEditTextShouldWrapContent(true);
        } else {
            // Only edit mode attaches the suggestions builder and the query receiver, which is
            // what makes typed mentions reach onQueryReceived and the friend search.
            edit_routeEditText.setSuggestionsListBuilder(new CustomSuggestionListBuilder(mImageLoader, ImageLoaderDisplayOption.mDisplayImageOptions));
            edit_routeEditText.setEditTextBackground(R.drawable.rounded_edittext);
            edit_routeEditText.setQueryTokenReceiver(this);
            edit_routeEditText.displayTextCounter(false);
            edit_routeEditText.setEditTextShouldWrapContent(true);
            sendEditRequest.setText("Edit");
            messageTextView.setVisibility(View.GONE);

            String nameString = "Edit Activity";
            String imageUrlString = mRouteDataList.get(editposition).getSenderUserImageUrl();
            mImageLoader.displayImage(Common.getImageUrl(imageUrlString, (int) getResources()
                            .getDimension(R.dimen.popup_image_width), (int) getResources()
                            .getDimension(R.dimen.popup_image_height)), (ImageView) edit_routeView
                    .findViewById(R.id.friend_request_popup_ImageView), ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
            ((TextView) edit_routeView.findViewById(R.id.friend_request_popup_titleTextView)).setText(nameString);

            // The text to edit is the photo title for new-photo rows. For feedback and video
            // status rows it is the title when the album type is 4 and the description otherwise.
            // Tagged text goes through getSpannableStringData so mentions come back as spans, and
            // rows of other types leave the editor's current text in place.
            if (mRouteDataList.get(editposition).getActivityId() == Common.ACTIVITY_ADD_NEW_PHOTO) {
                if (data.getTagProfileName() != null && data.getTagProfileName().length() > 0) {
                    getSpannableStringData(data.getPhotostitle(), data.getTagProfileId(), data.getTagProfileName());
                } else {
                    edit_routeEditText.setText(data.getPhotostitle());
                }
            } else if (mRouteDataList.get(editposition).getActivityId() == Common.ACTIVITY_USER_FEEDBACK || mRouteDataList.get(editposition).getActivityId() == Common.ACTIVITY_UPLOAD_VIDEO_STATUS) {
                if (mRouteDataList.get(editposition).getAlbumType() == 4) {
                    if (data.getTagProfileName() != null && data.getTagProfileName().length() > 0) {
                        getSpannableStringData(data.getPhotostitle(), data.getTagProfileId(), data.getTagProfileName());
                    } else {
                        edit_routeEditText.setText(data.getPhotostitle());
                    }
                } else {
                    if (data.getTagProfileName() != null && data.getTagProfileName().length() > 0) {
                        getSpannableStringData(data.getCommentDescription(), data.getTagProfileId(), data.getTagProfileName());
                    } else {
                        edit_routeEditText.setText(data.getCommentDescription());
                    }
                }
            }
            edit_routeEditText.requestFocus();
        }
    }

    /**
     * Turns stored text with para:n placeholders back into names wrapped in MentionSpans,
     * reversing the conversion done when an edit is sent. The id and name lists must have matching
     * counts, and each id must parse as an int.
     */
    private void getSpannableStringData(String paraString, String profileIDs, String profileNames) {
        String[] ids = profileIDs.split(",");
        String[] names = profileNames.split(",");
        int[] positions = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            // Placeholders are resolved one at a time, and each index is taken after the earlier
            // names are already in place, so offsets are correct for the final text. For example,
            // "hi para:1 and para:2" with names Ann,Bob gives position 3, then "hi Ann and para:2"
            // gives position 11. Earlier positions are moved past any later replacement that lands
            // before them.
            positions[i] = paraString.indexOf("para:" + (i + 1), 0);
            if (positions[i] >= 0) {
                for (int j = 0; j < i; j++) {
                    // Worked example with the placeholders in reverse order: "para:2 hi para:1"
                    // with names Ann,Bob puts Ann at 10 and gives "para:2 hi Ann". Bob is then
                    // found at 0, and Ann's position becomes the length of "para:2 hi " with
                    // para:2 replaced, "Bob hi ", which is 7.
                    if (positions[j] >= 0)
                        positions[j] = paraString.substring(0, positions[j]).replace("para:" + (i + 1), names[i]).length();
                }
                paraString = paraString.replace("para:" + (i + 1), names[i]);
            }
        }

        // Spans are added only for placeholders that were found. A missing para:n leaves its
        // position at -1, and it is skipped.
        SpannableStringBuilder text = new SpannableStringBuilder(paraString);
        for (int i = 0; i < names.length; i++) {
            if (positions[i] < 0) {
                continue;
            }
            StatusMentionSearchData data = new StatusMentionSearchData();
            data.setFriendProfileId(Integer.parseInt(ids[i]));
            data.setFriendUserName(names[i]);
            // The span covers exactly the name, and its exclusive bounds keep text typed at either
            // edge outside the mention.
            text.setSpan(new MentionSpan(data), positions[i], positions[i] + names[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        edit_routeEditText.setText(text);
    }

    /**
     * A check-in row without a file opens the shared location screen for its owner and activity.
     * Any other row opens the detail screen with the row as JSON and the viewed profile id.
     */
    public void showDetail(int MyRoutePos) {
        Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();
        if (mRouteDataList.get(MyRoutePos).getCheckinLocation() != null && mRouteDataList.get(MyRoutePos).getFilepath() == null) {
            GetSharedUserDetail frag1 = GetSharedUserDetail.getInstance();
            Bundle bundle = new Bundle();
            bundle.putString("keyuserrequestlocation", String.valueOf(mRouteDataList.get(MyRoutePos).getFromUserProfileId()));
            bundle.putString("keyuseractivityid", String.valueOf(mRouteDataList.get(MyRoutePos).getUserActivityId()));
            bundle.putBoolean("keyfrommyroute", true);
            frag1.setArguments(bundle);
            activityCallback.pushFragments("", frag1, true, true);
        } else {
            MyRouteDetailFragment fragment_my_route_view = MyRouteDetailFragment.getInstance();
            if (mRouteDataList.get(MyRoutePos) != null) {
                Bundle bundle = new Bundle();
                bundle.putString("MyRouteData", mGson.toJson(mRouteDataList.get(MyRoutePos), MyRouteData.class).toString());
                bundle.putLong(TAG_USER_PROFILE_ID, userProfileId);
                fragment_my_route_view.setArguments(bundle);
                activityCallback.pushFragments("", fragment_my_route_view, true, true);
            }
        }
    }

    @Override
    public void onRefresh() {
        refereshData();
    }

    /**
     * Writes a row changed elsewhere back to listposition, both in the field and in the adapter.
     * An index past the end is ignored, for example after a refresh shortened the list.
     */
    public void updateList(MyRouteData data) {
        if (listposition < mRouteDataList.size()) {
            mRouteDataList.set(listposition, data);
            if (mListAdapter != null) {
                mListAdapter.addAtPositionData(listposition, data);
            }
        }
    }

    /**
     * Restarts everything from the profile call. Paging is reset and current_page is set to 1, so
     * the chain ends with a page-1 parse that replaces the rows.
     */
    public void refereshData() {
        mEndlessRecyclerOnScrollListener.reset();
        current_page = 1;
        getProfileData(profileUniqueName);
    }

    /**
     * Called by the receivers given to child screens. Result code 165 reloads when its
     * updatedbiodata string is not empty. Codes 144 and 147 reload when
     * datasendtoprofilegalleryupdate or keyageupdateddata is OK and a profile name is set. Other
     * codes are ignored.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        if (resultCode == 165) {
            if (!resultData.getString("updatedbiodata").equals("")) {
                getProfileData(profileUniqueName);
            }
        } else if (resultCode == 144) {
            if (resultData.getString("datasendtoprofilegalleryupdate").equals("OK")) {
                if (profileUniqueName != null) {
                    getProfileData(profileUniqueName);
                }
            }
        } else if (resultCode == 147) {
            if (resultData.getString("keyageupdateddata").equals("OK")) {
                if (profileUniqueName != null) {
                    getProfileData(profileUniqueName);
                }
            }
        }
    }

    /**
     * Starts an asynchronous friend search for the typed mention and returns the bucket name at
     * once. parseResponse later delivers results under the same name, so the two strings must
     * match.
     */
    @Override
    public List<String> onQueryReceived(@NonNull QueryToken queryToken) {
        List<String> buckets = Collections.singletonList("cities-memory");
        getSearchData(queryToken);
        return buckets;
    }

    /**
     * Receives picture upload broadcasts while the fragment is resumed. It keeps the uploaded
     * photo's id and reloads the profile so the new picture shows.
     */
    private final BroadcastReceiver recciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(MainActivity.ACTION_PROFILE_PICTURE_UPLOAD)) {
                uploadedPhotoId = intent.getStringExtra("photoidtodetailfragment");
                getProfileData(profileUniqueName);
            }
        }
    };

    /**
     * Opens an album's detail screen; the third value is put under KEY_ALBUM_TITLE.
     */
    private void startGalleryFragment(long profileId, long AlbumId, String photoTitle) {
        GalleriesDetailFragment fragment = GalleriesDetailFragment.getInstance();
        Bundle arguments = new Bundle();
        arguments.putString(GalleriesDetailFragment.KEY_ALBUM_TITLE, photoTitle);
        arguments.putString(GalleriesDetailFragment.KEY_ALBUM_ID, String.valueOf(AlbumId));
        arguments.putString(GalleriesDetailFragment.KEY_PROFILE_ID, String.valueOf(profileId));
        fragment.setArguments(arguments);
        activityCallback.pushFragments("", fragment, true, true);
    }

    /**
     * First step of the load chain. A valid JSON response becomes profileCompleteData, sets the
     * action bar title and userProfileId, and starts getGalleryData. A non-JSON response only ends
     * the timing.
     */
    private void getProfileData(final String profileUniqueName) {
        StringRequest sr = null;
        try {
            // The unique name is appended to the profile call path as is.
            String uri = Common.getCall(Common.GET_PROFILE_DATA_CALL) + profileUniqueName;

            sr = new StringRequest(Request.Method.GET,
                    uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (DetailProfileFragment.this.getView() != null) {
                                CommonApplication.getInstance().logDebug("profile:" + response);
                                // The response is also dropped while the fragment is not visible,
                                // so it changes nothing then.
                                if (!isVisible() || getView() == null) {
                                    return;
                                }
                                // The timing started before the request is ended either way; the
                                // body is attached only when it is not valid JSON.
                                if (!(JSONUtils.isJSONValid(response))) {
                                    CommonApplication.finishTrackAPICall(MixPanelConstants.TIMING_USER_PROFILE, uri,
                                            200, response);
                                } else {

                                    CommonApplication.finishTrackAPICall(MixPanelConstants.TIMING_USER_PROFILE, uri,
                                            200, "");

                                    try {
                                        JSONObject jObject = new JSONObject(response);
                                        if (response.length() > 0) {
                                            Gson gson = new Gson();
                                            profileCompleteData = gson.fromJson(jObject.toString(), ProfileCompleteData.class);
                                            // The title reads My Profile on one's own profile and
                                            // uses the first name on others, for example Ann's
                                            // Profile.
                                            if (profileCompleteData.getUserProfileId() == LoginManager.getInstance(getActivity()).getUserData().getUserProfileId()) {
                                                actionBar.setTitle("My Profile");
                                            } else {
                                                actionBar.setTitle(profileCompleteData.getUserProfileFirstName() + "'s Profile");
                                            }
                                            // Used as VisitedUserProfileId by getData and as
                                            // FromUserProfileId by hide and delete.
                                            userProfileId = profileCompleteData.getUserProfileId();
                                            // The next step needs the profile id and cover album
                                            // id, so it starts only after profileCompleteData is
                                            // set.
                                            getGalleryData();
                                            profilePicAlbumId = String.valueOf(profileCompleteData.getAlbumId());
                                            // Later reloads no longer show the full-screen loading
                                            // view.
                                            isFirst = false;
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (DetailProfileFragment.this.getView() != null) {
                        CommonApplication.logErrorAPI(uri, error);
                        loadingView.hide();
                        refreshLayout.setRefreshing(false);
                    }
                }
            }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            if (isFirst) {
                loadingView.show();
            }
            // Timing starts just before the request is queued, so it covers the whole round trip
            // up to the response handler.
            CommonApplication.startTrackAPICall(MixPanelConstants.TIMING_USER_PROFILE);
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * Second step of the chain: loads the photos of the profile's cover album into
     * mGalleryDetailDataList. For another user who is not a friend, the chain stops here and only
     * what is already held is shown; otherwise getAllAlbums follows. An error also shows what is
     * held.
     */
    public void getGalleryData() {
        StringRequest sr = null;
        try {
            // Reads profileCompleteData, so this must only run after the profile response.
            String uri = Common.BASE_URL + "Home/GetUserProfilePhotosAll/" + profileCompleteData.getUserProfileId() + "/" + profileCompleteData.getUserCoverAlbumId();

            sr = new StringRequest(
                    Request.Method.GET,
                    uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (DetailProfileFragment.this.getView() != null) {
                                CommonApplication.getInstance().logDebug("gallery detail:" + response);
                                Gson gson = new Gson();
                                // Earlier photos are dropped before the new ones are added, so a
                                // reload does not duplicate them.
                                GalleryCategoryData[] datas = gson.fromJson(response, GalleryCategoryData[].class);
                                mGalleryDetailDataList.clear();
                                if (datas.length > 0) {
                                    mGalleryDetailDataList.addAll(Arrays.asList(datas));
                                }
                                // The feed and albums load only for the owner or a friend. Another
                                // user's header and photos are shown without them.
                                if (profileCompleteData.getUserProfileId() != LoginManager.getInstance(getActivity()).getUserData().getUserProfileId() && profileCompleteData.getIsFriend()!=USER_IS_FRIEND) {
                                    loadingView.hide();
                                    showContentList(mRouteDataList);
                                } else {
                                    getAllAlbums(profileCompleteData.getUserProfileId());
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (DetailProfileFragment.this.getView() != null) {
                        CommonApplication.logErrorAPI(uri, error);
                        loadingView.hide();
                        showContentList(mRouteDataList);
                    }
                }
            }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * Loads the viewer's circle groups into the spinner list. It is called when MainActivity has
     * none cached, and from showAddToCircleDialog when the list is empty.
     */
    private void getGroupData() {
        StringRequest sr = null;
        try {
            String uri = Common.BASE_URL + "Friend/GetCirclesWithFriendCount/" + LoginManager.getInstance(getActivity()).getUserId();
            CommonApplication.getInstance().logDebug("uri: " + uri);
            sr = new StringRequest(Request.Method.GET,
                    uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (DetailProfileFragment.this.getView() != null) {
                                CommonApplication.getInstance().logDebug(response);
                                Gson gson = new Gson();
                                CircleGroupData[] circleGroupDatas = gson.fromJson(response, CircleGroupData[].class);
                                mCircleGroupDataList.clear();
                                mCircleGroupDataList.addAll(Arrays.asList(circleGroupDatas));
                                mFriendsGroupAdapter.notifyDataSetChanged();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (DetailProfileFragment.this.getView() != null) {
                        CommonApplication.logErrorAPI(uri, error);

                    }
                }
            }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * Posts a friend request to the viewed user with the chosen circle group and the popup's
     * message.
     */
    private void sendFriendRequest() {
        StringRequest sr = null;
        try {
            String uri = Common.BASE_URL + "Friend/PostInsertFriend";

            sr = new StringRequest(
                    com.android.volley.Request.Method.POST,
                    uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (DetailProfileFragment.this.getView() != null) {
                                CommonApplication.getInstance().logDebug(response.toString());
                                loadingView.hide();
                                JSONObject responseObject;
                                try {
                                    responseObject = new JSONObject(response);
                                    // The mode is cleared before the popup is toggled at the end,
                                    // so the toggle takes the edit-mode branch, which only hides
                                    // the open popup.
                                    isHeaderFriendReq = false;
                                    // Status 1 shows the server's message, marks the request as
                                    // pending through hideAddToCicleButton and clears the text.
                                    // Any other status only closes the popup.
                                    if (responseObject.getInt("Status") == 1) {
                                        commonObj.showAlertDialog(responseObject.getString("Message"));
                                        hideAddToCicleButton();
                                        edit_routeEditText.setText("");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                animateFriendRequestView();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CommonApplication.logErrorAPI(uri, error);
                    loadingView.hide();
                    isHeaderFriendReq = false;
                    animateFriendRequestView();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("SenderUserProfileID", LoginManager.getInstance(getActivity()).getUserId());
                    params.put("ReceiverUserProfileID", String.valueOf(profileCompleteData.getUserProfileId()));
                    params.put("SenderCircleGroupID", String.valueOf(selectedGroupId));
                    params.put("SenderUserName", LoginManager.getInstance(getActivity()).getUserData().getUserName());
                    params.put("Message", String.valueOf(edit_routeEditText.getText().toString()));

                    // Fixed values sent with every new request.
                    params.put("FriendId", "0");
                    params.put("ReceiverCircleGroupID", "0");
                    params.put("StatusId", "1");
                    params.put("ActivityId", "9");
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headerMap = LoginManager.getInstance(getActivity()).getDefaultHeaders();
                    return headerMap;
                }

            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            loadingView.show();
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * Sets the viewed profile's friend state to REQUEST_NOT_ACCEPTED, and the adapter then redraws
     * its request controls from that state.
     */
    public void hideAddToCicleButton() {
        profileCompleteData.setIsFriend(REQUEST_NOT_ACCEPTED);
        if(mListAdapter !=null){
            mListAdapter.refreshFriendRequestSendView(profileCompleteData);
        }
    }

    /**
     * Opens the galleries screen in upload mode for the viewer's own id, with the flags it reads
     * to know it was opened from here.
     */
    private void uploadAlbum() {
        GalleriesFragment fragment = GalleriesFragment.getInstance();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_COMING_FROM_OTHER_FRAGMENT, true);
        bundle.putBoolean(KEY_UPLOAD_ALBUM, true);
        bundle.putString(KEY_PROFILE_ID, LoginManager.getInstance(getActivity()).getUserId());
        fragment.setArguments(bundle);
        activityCallback.pushFragments("", fragment, true, true);
    }

    /**
     * Starts a picker through a custom action string and asks it to crop. onActivityResult reads
     * the chosen file's path from the single_path extra.
     */
    private void fromGallery() {
        Intent i = new Intent("roamlife.ACTION_PICK");
        i.putExtra("roamlife.ACTION_CROP", true);
        startActivityForResult(i, GALLERY_REQUEST);
    }

    private void fromCamera() {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // setImageUri runs while the intent is being built, so the target path is recorded before
        // the camera opens.
        cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, setImageUri());
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    private Uri setImageUri() {
        // Store image in dcim
        File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "image" + new Date().getTime() + ".png");
        Uri imgUri = Uri.fromFile(file);
        this.captureImagePath = file.getAbsolutePath();
        return imgUri;
    }

    public String getImagePath() {
        return captureImagePath;
    }

    /**
     * Camera results go on to cropping. Picker and crop results store the path in MainActivity for
     * onResume to upload. Album dialog results under 300 either add a tile and open the new album,
     * or rename a tile.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            filePath = getImagePath();
            File imgFile = new File(filePath);
            Uri picUri = Uri.fromFile(imgFile);
            cropCapturedImage(picUri);
        } else if (requestCode == GALLERY_REQUEST && resultCode == Activity.RESULT_OK) {
            filePath = data.getStringExtra("single_path");
            ((MainActivity) getActivity()).setAlbumUploadPath(filePath);
            isFromCropOrCamera = true;
        } else if (requestCode == 6709 && resultCode == Activity.RESULT_OK) {
            handleCrop(resultCode, data);
        } else if (requestCode == 300 && resultCode == 100) {
            String albumName = data.getStringExtra(DIALOG_TITLE);
            // The album id and circle id arrive as strings and are parsed, so a non-numeric value
            // throws.
            long albumId = Long.valueOf(data.getStringExtra(DIALOG_ALBUMID));
            int circleId = Integer.parseInt(data.getStringExtra(DIALOG_ALBUM_CIRCLE_ID));
            updateHorizontalRecyclerView(albumName, albumId, circleId);
            Bundle arguments = new Bundle();
            arguments.putString(GalleriesDetailFragment.KEY_ALBUM_TITLE, albumName);
            arguments.putString(GalleriesDetailFragment.KEY_ALBUM_ID, String.valueOf(albumId));
            arguments.putString(GalleriesDetailFragment.KEY_PROFILE_ID, String.valueOf(profileCompleteData.getUserProfileId()));
            GalleriesDetailFragment fragment = GalleriesDetailFragment.getInstance();
            arguments.putBoolean(GalleriesDetailFragment.KEY_IS_DELETE_RESTRICTED, false);
            arguments.putBoolean(GalleriesDetailFragment.KEY_IS_MOVE_RESTRICTED, false);
            arguments.putBoolean(GalleriesDetailFragment.KEY_IS_UPLOAD, true);
            fragment.setArguments(arguments);
            activityCallback.pushFragments("", fragment, true, true);
        } else if (requestCode == 300) {
            String albumName = data.getStringExtra(DIALOG_TITLE);
            int position = Integer.parseInt(data.getStringExtra(DIALOG_ALBUM_POSITION));
            refreshHorizontalRecyclerView(albumName, position);
            Common.getInstance(getActivity()).showShortToast("Album Updated");
        }
    }

    /**
     * Crops into a fixed cache file named cropped, which is overwritten each time. The crop screen
     * is started with the hosting activity.
     */
    public void cropCapturedImage(Uri picUri) {
        Uri destination = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
        new Crop(picUri).output(destination).start(getActivity());
    }

    /**
     * Records the cropped file's path for upload on the next onResume.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            filePath = Crop.getOutput(result).getPath();
            ((MainActivity) getActivity()).setAlbumUploadPath(filePath);
            isFromCropOrCamera = true;
        }
    }

    /**
     * Opens the full-size viewer with a one-item list that holds the profile picture URL at
     * position 0.
     */
    private void viewProfilePicInDetail() {
        String userProfileUrl = profileCompleteData.getUserProfileCoverPictureURL();
        ArrayList<String> list = new ArrayList<String>();
        list.add(userProfileUrl);

        Fragment fragment = ImageDetailFragment.getInstance();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("anyimagedetail", list);
        bundle.putInt("imageposition", 0);
        fragment.setArguments(bundle);
        activityCallback.pushFragments("", fragment, true, true);
    }

    /**
     * Sends 1 to mute and 0 to unmute the viewed user. A response Status of 1 marks the profile
     * muted and 2 marks it unmuted, and the menu is invalidated after either.
     */
    private void muteUnMuteUser(final int isMute) {
        StringRequest sr = null;
        try {
            String uri = Common.BASE_URL + "friend/MuteUnMuteFriend";

            sr = new StringRequest(
                    com.android.volley.Request.Method.POST,
                    uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (DetailProfileFragment.this.getView() != null) {
                                CommonApplication.getInstance().logDebug(response.toString());
                                JSONObject responseObject;
                                try {
                                    responseObject = new JSONObject(response);
                                    if (responseObject.getInt("Status") == 1) {
                                        profileCompleteData.setIsMute(1);
                                    } else if (responseObject.getInt("Status") == 2) {
                                        profileCompleteData.setIsMute(0);
                                    }
                                    getActivity().invalidateOptionsMenu();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CommonApplication.logErrorAPI(uri, error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("MutedUserProfileId", String.valueOf(profileCompleteData.getUserProfileId()));
                    params.put("IsMute", String.valueOf(isMute));
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headerMap = LoginManager.getInstance(getActivity()).getDefaultHeaders();
                    return headerMap;
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * Asks for confirmation with the user's full name; only YES calls blockUserCall.
     */
    private void showBlockUserAlert() {
        String name = profileCompleteData.getUserProfileFirstName() + " " + profileCompleteData.getUserProfileLastName();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(R.string.app_name);
        alertDialogBuilder.setMessage("Are you sure you want to block " + name + " ?");
        alertDialogBuilder.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        blockUserCall();
                    }
                });

        alertDialogBuilder.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        alertDialogBuilder.show();
    }

    /**
     * Blocks the viewed user; on Status 1 this profile screen is popped.
     */
    private void blockUserCall() {
        StringRequest sr = null;
        try {
            String uri = Common.BASE_URL + "account/BlockedUser";

            sr = new StringRequest(
                    com.android.volley.Request.Method.POST,
                    uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (DetailProfileFragment.this.getView() != null) {
                                CommonApplication.getInstance().logDebug(response.toString());
                                loadingView.hide();
                                JSONObject responseObject;
                                try {
                                    responseObject = new JSONObject(response);
                                    if (responseObject.getInt("Status") == 1) {
                                        activityCallback.popFragments();
                                    }
                                    getActivity().invalidateOptionsMenu();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CommonApplication.logErrorAPI(uri, error);
                    loadingView.hide();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("BlockedUserProfileid", String.valueOf(profileCompleteData.getUserProfileId()));
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headerMap = LoginManager.getInstance(getActivity()).getDefaultHeaders();
                    return headerMap;
                }

            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            loadingView.show();
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * Unblocks the given user; the id parameter hides the field of the same name. On Status 1 the
     * profile is reloaded to show the unblocked state.
     */
    private void UnblockUserCall(final long userProfileId) {
        StringRequest sr = null;
        try {
            String uri = Common.BASE_URL + "account/UnBlockUser";

            sr = new StringRequest(
                    com.android.volley.Request.Method.POST,
                    uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (DetailProfileFragment.this.getView() != null) {
                                CommonApplication.getInstance().logDebug(response.toString());
                                loadingView.hide();
                                JSONObject responseObject;
                                try {
                                    responseObject = new JSONObject(response);

                                    if (responseObject.getInt("Status") == 1) {
                                        getProfileData(profileUniqueName);
                                    }
                                    getActivity().invalidateOptionsMenu();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (DetailProfileFragment.this.getView() != null) {
                        CommonApplication.logErrorAPI(uri, error);
                        loadingView.hide();
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("BlockedUserProfileId", String.valueOf(userProfileId));
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headerMap = LoginManager.getInstance(getActivity()).getDefaultHeaders();
                    return headerMap;
                }

            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            loadingView.show();
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * Accepting a received request goes through showGroupDialog, so the user picks a circle before
     * acceptOrRejectWebCall is sent.
     */
    private void showAlertForAcceptRequest() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("Friend Request");
        builder.setMessage(profileCompleteData.getUserProfileFirstName() + " sent you a friend request.");
        builder.setPositiveButton("ACCEPT", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                showGroupDialog();
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Cancels the viewer's own pending request by sending the reject status with circle group 0.
     */
    private void showAlertForCancelRequest() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("Friend Request");
        builder.setMessage("Would you like to cancel your sent request?");

        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                acceptOrRejectWebCall(STATUS_ID_REJECT, profileCompleteData.getUserProfileId(), 0, profileCompleteData.getFriendId());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Rejects a received request with the same status and group 0 that cancelling uses.
     */
    private void showAlertForRejectRequest() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("Friend Request");
        builder.setMessage("Would you like reject request?");

        builder.setPositiveButton("REJECT", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                acceptOrRejectWebCall(STATUS_ID_REJECT, profileCompleteData.getUserProfileId(), 0, profileCompleteData.getFriendId());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Lists circle names in the same order as mCircleGroupDataList, so the tapped index picks the
     * group whose id is sent with the accept status.
     */
    private void showGroupDialog() {
        CharSequence[] groupList = new CharSequence[mCircleGroupDataList.size()];
        for (int i = 0; i < mCircleGroupDataList.size(); i++) {
            groupList[i] = mCircleGroupDataList.get(i).getCircleGroupName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose Group");
        builder.setItems(groupList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                acceptOrRejectWebCall(STATUS_ID_ACCEPT, profileCompleteData.getUserProfileId(), mCircleGroupDataList.get(which).getCircleGroupId(), profileCompleteData.getFriendId());
            }
        });
        builder.show();
    }

    /**
     * Shared by accept, cancel and reject. A successful response reloads the profile so the
     * buttons follow the new friend state, and an error is only logged.
     */
    private void acceptOrRejectWebCall(final int statusId, final long receiverUserProfileID, final long ReceiverCircleGroupID, final long friendId) {
        StringRequest sr = null;
        try {
            String uri = Common.BASE_URL + "Friend/PostFriendRequestAcceptReject";

            CommonApplication.getInstance().logDebug("uri: " + uri);

            sr = new StringRequest(
                    com.android.volley.Request.Method.POST,
                    uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (DetailProfileFragment.this.getView() != null) {
                                CommonApplication.getInstance().logDebug("response: " + response);
                                getProfileData(profileUniqueName);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CommonApplication.logErrorAPI(uri, error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<String, String>();

                    params.put("SenderUserProfileID", LoginManager.getInstance(getActivity()).getUserId());
                    params.put("StatusId", String.valueOf(statusId));
                    params.put("ReceiverUserProfileID", String.valueOf(receiverUserProfileID));
                    params.put("ReceiverCircleGroupID", String.valueOf(ReceiverCircleGroupID));
                    params.put("RoleId", LoginManager.getInstance(getActivity()).getUserData().getRoleId());
                    params.put("FriendId", String.valueOf(friendId));
                    params.put("ActivityId", String.valueOf(10));

                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * Switches the popup to friend request mode. With circle groups loaded it opens the popup.
     * Otherwise it reloads the profile and the groups without opening the popup, and the mode
     * stays set.
     */
    public void showAddToCircleDialog() {
        isHeaderFriendReq = true;
        if (mCircleGroupDataList.size() > 0) {
            animateFriendRequestView();
        } else {
            getProfileData(profileUniqueName);
            getGroupData();
        }
    }

    /**
     * Keeps the latest non-null location for giveLocationFriends.
     */
    @Override
    public void locationUpdated(Location location) {
        if (location != null) {
            mLastLocation = location;
        }
    }

    /**
     * Asks the server for the viewed user's location; the response is only logged, and the loading
     * view is hidden.
     */
    private void requestOtherUserLocation() {
        StringRequest sr = null;
        try {
            String uri = Common.BASE_URL + "Profile/RequestUserLocation";

            sr = new StringRequest(
                    com.android.volley.Request.Method.POST,
                    uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            CommonApplication.getInstance().logDebug(response);
                            loadingView.hide();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CommonApplication.logErrorAPI(uri, error);
                    loadingView.hide();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("UserProfileId", String.valueOf(profileCompleteData.getUserProfileId()));

                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }

            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            loadingView.show();
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * Opens the invite screen with the last known coordinates as strings. Nothing happens without
     * a location or when its latitude is 0.
     */
    private void giveLocationFriends() {
        if (mLastLocation != null && mLastLocation.getLatitude() != 0) {
            Fragment fragment = InviteRoamers.getInstance();
            Bundle bundle = new Bundle();
            bundle.putString("givelocationtoroamersLat", String.valueOf(mLastLocation.getLatitude()));
            bundle.putString("givelocationtoroamersLng", String.valueOf(mLastLocation.getLongitude()));
            fragment.setArguments(bundle);
            activityCallback.pushFragments("", fragment, true, true);
        }
    }

    /**
     * The positive button, Nevermind, only closes the dialog, and the negative button, Okay, sends
     * the location request. The message is left-aligned, and any exception while building the
     * dialog is ignored.
     */
    public void requestLocationAlert(final String hintOnScreen) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(hintOnScreen)
                    .setPositiveButton("Nevermind",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            builder.setNegativeButton("Okay",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            requestOtherUserLocation();
                            dialog.cancel();
                        }
                    });

            AlertDialog d = builder.show();
            TextView tv = (TextView) d.findViewById(android.R.id.message);
            tv.setGravity(Gravity.LEFT);
        } catch (Exception e) {
        }

    }

    /**
     * Third step of the chain, reached only for the viewer's own profile or a friend's. It loads
     * the albums, caches a copy in GalleryDataManager, adjusts the tiles, and only then calls
     * getData for the first feed page. An empty or non-JSON response ends the chain without
     * loading the feed.
     */
    private void getAllAlbums(final long mUserProfileId) {
        StringRequest sr = null;
        try {
            String uri = Common.BASE_URL + "Photo/GetAlbums/" + mUserProfileId;

            sr = new StringRequest(
                    com.android.volley.Request.Method.GET,
                    uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (DetailProfileFragment.this.getView() != null) {
                                CommonApplication.getInstance().logDebug(response);
                                if (!(JSONUtils.isJSONValid(response))) {
                                    return;
                                }
                                Gson gson = new Gson();
                                GalleryData[] datas = gson.fromJson(response, GalleryData[].class);
                                mGalleryDataList.clear();
                                if (datas.length > 0) {
                                    mGalleryDataList.addAll(Arrays.asList(datas));
                                    // The copy is cached before the create tile is inserted, so
                                    // the manager holds only real albums.
                                    ArrayList<GalleryData> newList = new ArrayList<>();
                                    newList.addAll(Arrays.asList(datas));
                                    mGalleryDataManager.setGalleryData(mUserProfileId, newList);

                                    // A first album titled My Videos, compared without regard to
                                    // case, keeps that title for the owner and reads Videos for
                                    // everyone else.
                                    if (mGalleryDataList.get(0).getAlbumTitle().equalsIgnoreCase("My Videos")) {
                                        if (mUserProfileId == LoginManager.getInstance(getActivity()).getUserData().getUserProfileId()) {
                                            mGalleryDataList.get(0).setAlbumTitle("My Videos");
                                        } else {
                                            mGalleryDataList.get(0).setAlbumTitle("Videos");
                                        }
                                    }
                                    // The owner gets the create tile at index 0; for example, [My
                                    // Videos, Trip] becomes [Create album, My Videos, Trip].
                                    if (mUserProfileId == LoginManager.getInstance(getActivity()).getUserData().getUserProfileId()) {
                                        GalleryData newData = new GalleryData();
                                        newData.setAlbumTitle(CREATE_ALBUMS);
                                        mGalleryDataList.add(0, newData);
                                    }
                                    // The first feed page is requested only now, so rows appear
                                    // after the albums. getData(false) shows the full-screen
                                    // loading view while the feed is empty.
                                    getData(false);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (DetailProfileFragment.this.getView() != null) {
                        CommonApplication.logErrorAPI(uri, error);
                        loadingView.hide();
                    }
                }
            }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * Item 0 deletes the album and item 1 opens the rename dialog. The position is passed through
     * so the right tile is updated.
     */
    private void showAlbumOptions(final GalleryData data, final int position) {
        String[] options = {"Delete Album", "Edit Album"};
        new AlertDialog.Builder(getActivity())
                .setTitle(data.getAlbumTitle())
                .setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            deleteAlbum(data.getAlbumId(), position);
                        } else if (which == 1) {
                            showEditDialog(data, position);
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Targets this fragment with request code 300 so the result comes back to onActivityResult.
     * The dialog cannot be dismissed with back or by tapping outside it.
     */
    private void showEditDialog(GalleryData data, int position) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        EditNameDialogFragment editNameDialogFragment = EditNameDialogFragment.getInstance(data.getAlbumId(), data.getAlbumTitle(), position);
        editNameDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
        editNameDialogFragment.setTargetFragment(this, 300);
        editNameDialogFragment.show(fm, "fragment_edit_name");
        editNameDialogFragment.setCancelable(false);
    }

    /**
     * Deletes an album with a DELETE request that carries the viewer's id and the album id as
     * query values. The tile at position is then removed, so position must index mGalleryDataList
     * as it stands, create tile included.
     */
    private void deleteAlbum(final long albumId, final int position) {
        StringRequest sr = null;
        try {
            String uri = Common.BASE_URL + "photo/deletealbum?" + "id=" + LoginManager.getInstance(getActivity()).getUserId()
                    + "&" + "type=" + albumId;
            sr = new StringRequest(Request.Method.DELETE,
                    uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (DetailProfileFragment.this.getView() != null) {
                                loadingView.hide();
                                if (response != null) {
                                    // Any non-null response counts as success; the tile is removed
                                    // and the adapter redrawn from the list.
                                    mGalleryDataList.remove(position);
                                    if (mListAdapter != null) {
                                        mListAdapter.onRefreshHorizontalRecyclerView(mGalleryDataList);
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (DetailProfileFragment.this.getView() != null) {
                        CommonApplication.logErrorAPI(uri, error);
                        loadingView.hide();
                        commonObj.showShortToast("Could not delete album");
                    }
                }
            }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headerMap = LoginManager.getInstance(getActivity()).getDefaultHeaders();
                    return headerMap;
                }

            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            loadingView.show();
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }

    }

    /**
     * On the owner's profile, the more icon opens general settings with the address receiver. On
     * anyone else's, it opens the block, mute and unfriend popup.
     */
    @Override
    public void onMoreIconClicked(int position, ProfileCompleteData profileCompleteData, View view) {
        if (profileCompleteData != null && LoginManager.getInstance(getActivity()).getUserData().getUserProfileId() == profileCompleteData.getUserProfileId()) {
            SettingGeneralFragment settingGeneralFragment = SettingGeneralFragment.getInstance();
            settingGeneralFragment.initSettings(addressUpdateReceiver);
            activityCallback.pushFragments("", settingGeneralFragment, true, true);
        } else {
            prepareMoreMenu(getActivity(), view, profileCompleteData);
        }
    }

    /**
     * Opens mutual friends only when there is at least one.
     */
    @Override
    public void onMutualFriendsLinearLayout(int position, ProfileCompleteData profileCompleteData) {
        if (profileCompleteData.getMutualFriendCount() > 0) {
            MutualFriendsFragment fragment = MutualFriendsFragment.getInstance();
            Bundle bundle = new Bundle();
            bundle.putString(KEY_PROFILE_ID, String.valueOf(profileCompleteData.getUserProfileId()));
            fragment.setArguments(bundle);
            activityCallback.pushFragments("", fragment, true, true);
        }

    }

    @Override
    public void onMyHangoutsTextView(int position, ProfileCompleteData profileCompleteData, String hangoutCount) {
        MyHangoutsFragment fragment = MyHangoutsFragment.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PROFILE_ID, String.valueOf(profileCompleteData.getUserProfileId()));
        bundle.putString(KEY_TITLE, hangoutCount);
        fragment.setArguments(bundle);
        activityCallback.pushFragments("", fragment, true, true);
    }

    /**
     * On one's own profile, a chooser offers the camera, the picker, viewing the picture and
     * choosing from albums, in that index order. On another user's profile the picture opens in
     * the pager only when the cover photos have loaded and its URL does not contain default;
     * delete and move are restricted there.
     */
    @Override
    public void onCenterImageView(int position, ProfileCompleteData profileCompleteData) {
        if (profileCompleteData != null) {
            // Compares the ids as strings because LoginManager.getUserId returns a string.
            if (String.valueOf(profileCompleteData.getUserProfileId()).equals(LoginManager.getInstance(getActivity()).getUserId())) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Choose Option:")
                        .setItems(cameraOptionArrayStrings, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();
                                // The 'which' argument contains the index position
                                // of the selected item
                                if (which == 0) {
                                    fromCamera();
                                } else if (which == 1) {
                                    fromGallery();
                                } else if (which == 2) {
                                    viewProfilePicInDetail();
                                } else if (which == 3) {
                                    uploadAlbum();
                                }
                            }
                        }).show();
            } else {
                if (mGalleryDetailDataList.size() > 0) {
                    if (!profileCompleteData.getUserProfileCoverPictureURL().contains("default")) {
                        mGalleryDataManager.setCategoryData(profileCompleteData.getUserProfileId(), null);
                        Bundle arguments = new Bundle();
                        arguments.putString(GalleryDetailImagePagerFragment.KEY_PROFILE_ID, String.valueOf(profileCompleteData.getUserProfileId()));
                        arguments.putLong(GalleryDetailImagePagerFragment.KEY_ALBUM_ID, profileCompleteData.getAlbumId());
                        arguments.putLong(GalleryDetailImagePagerFragment.KEY_PHOTO_ID, Long.valueOf(profileCompleteData.getPhotoId()));
                        arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_DELETE_RESTRICTED, true);
                        arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_MOVE_RESTRICTED, true);
                        arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_FROM_PROFILE, true);
                        Fragment fragment = GalleryDetailImagePagerFragment.getInstance();
                        fragment.setArguments(arguments);
                        activityCallback.pushFragments("", fragment, true, true);
                    }
                }
            }
        }
    }

    /**
     * A non-friend gets the request popup, and the REQUEST_REJECTED state offers accepting
     * instead. Other states do nothing here.
     */
    @Override
    public void onAddToCircleImageButton(int position, ProfileCompleteData profileCompleteData) {
        if (profileCompleteData.getIsFriend() == USER_NON_FRIEND) {
            showAddToCircleDialog();
        } else if (profileCompleteData.getIsFriend() == REQUEST_REJECTED) {
            showAlertForAcceptRequest();
        }
    }

    /**
     * REQUEST_REJECTED offers rejecting, and REQUEST_NOT_ACCEPTED offers cancelling the pending
     * request. Other states do nothing.
     */
    @Override
    public void onRejectFriendRequestButton(int position, ProfileCompleteData profileCompleteData) {
        if (profileCompleteData.getIsFriend() == REQUEST_REJECTED) {
            showAlertForRejectRequest();
        } else if (profileCompleteData.getIsFriend() == REQUEST_NOT_ACCEPTED) {
            showAlertForCancelRequest();
        }
    }

    /**
     * Opens the shared location screen for the viewed user.
     */
    @Override
    public void onRoamingHereStatus(int position, ProfileCompleteData profileCompleteData) {
        GetSharedUserDetail frag1 = GetSharedUserDetail.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("keyuserrequestlocation", String.valueOf(profileCompleteData.getUserProfileId()));
        frag1.setArguments(bundle);
        activityCallback.pushFragments("", frag1, true, true);
    }

    /**
     * The chat details come from the fragment's own profileCompleteData field, not from the
     * parameter.
     */
    @Override
    public void onMessageUser(int position, ProfileCompleteData profileCompleteData) {
        Fragment fragment = MessageChatFragment.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString(Common.KEY_OTHER_USER_IMAGE_URL, this.profileCompleteData.getUserProfileCoverPictureURL());
        bundle.putLong(Common.KEY_OTHER_USER_ID, this.profileCompleteData.getUserProfileId());
        bundle.putString(Common.KEY_OTHER_USER_NAME, this.profileCompleteData.getUserProfileFirstName() + " " + this.profileCompleteData.getUserProfileLastName());
        fragment.setArguments(bundle);
        activityCallback.pushFragments("", fragment, true, true);
    }

    /**
     * The biography screen gets mReceiver, so a saved biography comes back through onReceiveResult
     * and reloads the profile.
     */
    @Override
    public void onAddBioText(int position, ProfileCompleteData profileCompleteData) {
        UpdateBiographyFragment fragment = UpdateBiographyFragment.getInstance();
        fragment.init(mReceiver);
        activityCallback.pushFragments("", fragment, true, true);
    }

    /**
     * On one's own profile this shares the location with friends. On another user's profile it
     * first asks whether to request theirs.
     */
    @Override
    public void onGiveLocation(ProfileCompleteData profileCompleteData) {
        if (this.profileCompleteData.getUserProfileId() == LoginManager.getInstance(getActivity()).getUserData().getUserProfileId()) {
            giveLocationFriends();
        } else {
            String locationerror = "You are about to ask " + this.profileCompleteData.getUserProfileFirstName() + " for their location";
            requestLocationAlert(locationerror);
        }
    }

    /**
     * Tiles are matched in this order: the route pictures title, album type 6, the ride title, the
     * create tile, and then any other album. The title matches ignore case, except the create
     * tile's. Delete and move are allowed only on one's own profile, and route pictures are always
     * restricted.
     */
    @Override
    public void onGridImageClicked(GalleryData mGalleryData, int pos) {
        if (mGalleryData.getAlbumTitle().equalsIgnoreCase(GalleriesFragment.KEY_ROUTE_PICS)) {
            Bundle arguments = new Bundle();
            arguments.putString(GalleriesDetailFragment.KEY_ALBUM_TITLE, mGalleryData.getAlbumTitle());
            arguments.putString(GalleriesDetailFragment.KEY_ALBUM_ID, String.valueOf(mGalleryData.getAlbumId()));
            arguments.putString(GalleriesDetailFragment.KEY_PROFILE_ID, String.valueOf(profileCompleteData.getUserProfileId()));
            GalleriesMyRouteDetailFragment fragment = GalleriesMyRouteDetailFragment.getInstance();

            arguments.putBoolean(GalleriesDetailFragment.KEY_IS_DELETE_RESTRICTED, true);
            arguments.putBoolean(GalleriesDetailFragment.KEY_IS_MOVE_RESTRICTED, true);

            fragment.setArguments(arguments);
            activityCallback.pushFragments("", fragment, true, true);
        } else if (mGalleryData.getAlbumType() == 6) {
            Bundle arguments = new Bundle();
            arguments.putString(GalleriesDetailFragment.KEY_PROFILE_ID, String.valueOf(profileCompleteData.getUserProfileId()));
            VideosFragment videosFragment = VideosFragment.getInstance();
            videosFragment.setArguments(arguments);
            if (profileCompleteData.getUserProfileId() == LoginManager.getInstance(getActivity()).getUserData().getUserProfileId()) {
                arguments.putBoolean(GalleriesDetailFragment.KEY_IS_DELETE_RESTRICTED, false);
                arguments.putBoolean(GalleriesDetailFragment.KEY_IS_MOVE_RESTRICTED, false);
            } else {
                arguments.putBoolean(GalleriesDetailFragment.KEY_IS_DELETE_RESTRICTED, true);
                arguments.putBoolean(GalleriesDetailFragment.KEY_IS_MOVE_RESTRICTED, true);
            }
            arguments.putString(GalleriesDetailFragment.KEY_ALBUM_TITLE, mGalleryData.getAlbumTitle());
            videosFragment.setArguments(arguments);
            activityCallback.pushFragments("", videosFragment, true, true);
        } else if (mGalleryData.getAlbumTitle().equalsIgnoreCase(GalleriesFragment.KEY_MY_RIDE)) {
            // The ride album opens the profile's ride, whose picture opens the album itself.
            Bundle arguments = new Bundle();
            arguments.putBoolean(KEY_COMING_FROM_OTHER_FRAGMENT, true);
            arguments.putString(KEY_PROFILE_ID, String.valueOf(profileCompleteData.getUserProfileId()));
            MyRideFragment fragment = new MyRideFragment();
            fragment.setArguments(arguments);
            activityCallback.pushFragments("", fragment, true, true);
        } else if (mGalleryData.getAlbumTitle().equals(CREATE_ALBUMS)) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            EditNameDialogFragment editNameDialogFragment = EditNameDialogFragment.getInstance(0, "", pos);
            editNameDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
            editNameDialogFragment.setTargetFragment(this, 300);
            editNameDialogFragment.show(fm, "fragment_edit_name");
            editNameDialogFragment.setCancelable(false);
        } else {
            Bundle arguments = new Bundle();
            arguments.putString(GalleriesDetailFragment.KEY_ALBUM_TITLE, mGalleryData.getAlbumTitle());
            arguments.putString(GalleriesDetailFragment.KEY_ALBUM_ID, String.valueOf(mGalleryData.getAlbumId()));
            arguments.putString(GalleriesDetailFragment.KEY_PROFILE_ID, String.valueOf(profileCompleteData.getUserProfileId()));
            GalleriesDetailFragment fragment = GalleriesDetailFragment.getInstance();

            if (profileCompleteData.getUserProfileId() == LoginManager.getInstance(getActivity()).getUserData().getUserProfileId()) {
                arguments.putBoolean(GalleriesDetailFragment.KEY_IS_DELETE_RESTRICTED, false);
                arguments.putBoolean(GalleriesDetailFragment.KEY_IS_MOVE_RESTRICTED, false);
            } else {
                arguments.putBoolean(GalleriesDetailFragment.KEY_IS_DELETE_RESTRICTED, true);
                arguments.putBoolean(GalleriesDetailFragment.KEY_IS_MOVE_RESTRICTED, true);
            }
            fragment.setArguments(arguments);
            // The album screen gets galleryReceiver, so its changes reload this profile through
            // onReceiveResult.
            fragment.init(galleryReceiver);
            activityCallback.pushFragments("", fragment, true, true);
        }
    }

    @Override
    public void OnGridImageLongClick(GalleryData mGalleryData, int layoutPosition) {
        // Album options are offered only for custom albums on one's own profile; the route
        // pictures, profile, ride and create tiles are excluded.
        if (!mGalleryData.getAlbumTitle().equalsIgnoreCase(GalleriesFragment.KEY_ROUTE_PICS) && !mGalleryData.getAlbumTitle().equalsIgnoreCase(GalleriesFragment.KEY_PROFILE)
                && !mGalleryData.getAlbumTitle().equalsIgnoreCase(GalleriesFragment.KEY_MY_RIDE) && !mGalleryData.getAlbumTitle()
                .equalsIgnoreCase(CREATE_ALBUMS) && profileCompleteData.getUserProfileId() ==
                LoginManager.getInstance(getActivity()).getUserData().getUserProfileId()) {
            showAlbumOptions(mGalleryData, layoutPosition);
        }
    }

    /**
     * Opens the chase screen for the id in the profile's chase field.
     */
    @Override
    public void onPlayerChaseItemClicked(ProfileCompleteData mProfileData) {
        PlayerChaseFragment fragment = PlayerChaseFragment.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PROFILE_ID, String.valueOf(mProfileData.getPlayerChaseUserId()));
        fragment.setArguments(bundle);
        activityCallback.pushFragments("", fragment, true, true);
    }

    /**
     * Posts a new like and updates the row before the request is queued. The like counter that
     * matches the row type grows by one, the row is marked liked with emoticonsId, and that
     * emotion's count rises. Ride comment rows use the likes endpoint, and every other row uses
     * the comment like endpoint.
     */
    protected void LikeComment(final MyRouteData data, int position) {
        StringRequest sr = null;
        try {
            String uri;
            if (data.getActivityId() == Common.ACTIVITY_USER_COMMENT_ON_MYRIDE) {
                uri = Common.BASE_URL + "like/PostInsertLikes";
            } else {
                uri = Common.BASE_URL + "comment/PostCommentLike";
            }

            final String urlString = uri;

            sr = new StringRequest(
                    com.android.volley.Request.Method.POST,
                    uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (DetailProfileFragment.this.getView() != null) {
                                CommonApplication.getInstance().logDebug(response);
                                loadingView.hide();

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (DetailProfileFragment.this.getView() != null) {
                        CommonApplication.logErrorAPI(urlString, error);
                        loadingView.hide();
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<String, String>();

                    // Adding parameters
                    params.put("FromUserProfileId", String.valueOf(LoginManager.getInstance(getActivity()).getUserId()));
                    params.put("EmotionsTypeId", String.valueOf(emoticonsId));
                    params.put("UserActivityId", String.valueOf(data.getUserActivityId()));
                    params.put("ParentActivityTypeId", String.valueOf(data.getActivityId()));
                    if (data.getActivityId() == Common.ACTIVITY_BIRTHDAY) {
                        params.put("ToUserProfileId", String.valueOf(data.getFromUserProfileId()));
                    } else {
                        params.put("ToUserProfileId", String.valueOf(data.getToUserProfileId()));
                    }

                    // ActivityId and the extra user fields depend on the row type. For video
                    // status rows the later block overwrites ActivityId, since HashMap.put
                    // replaces the value for an existing key.
                    if (data.getActivityId() == Common.ACTIVITY_ADD_NEW_PHOTO || data.getActivityId() == Common.ACTIVITY_USER_FEEDBACK || data.getActivityId() == Common.ALBUM_PHOTO_UPLOAD || data.getActivityId() == Common.ACTIVITY_BIRTHDAY) {
                        params.put("ActivityId", "46");
                        params.put("UserName", LoginManager.getInstance(getActivity()).getUserData().getUserName());
                        params.put("UserProfilePictureUrl", LoginManager.getInstance(getActivity()).getUserData().getUserProfileCoverPictureURL());
                    } else if (data.getActivityId() == Common.ACTIVITY_ANNOUNCEMENT) {
                        params.put("ActivityId", "49");
                        params.put("LikeCommentTypeId", "12");
                    } else if (data.getActivityId() == Common.ACTIVITY_USER_COMMENT_ON_MYRIDE) {
                        params.put("ActivityId", "44");
                    }
                    // Ride comments identify their content by ContentId with their like type;
                    // every other row sends CommentId.
                    if (data.getActivityId() == Common.ACTIVITY_USER_COMMENT_ON_MYRIDE) {
                        params.put("ContentId", String.valueOf(data.getCommentId()));
                        params.put("LikeCommentTypeId", String.valueOf(data.getLikeCommentTypeId()));
                    } else {
                        params.put("CommentId", String.valueOf(data.getCommentId()));
                    }
                    if (data.getActivityId() == Common.ACTIVITY_UPLOAD_VIDEO_STATUS) {
                        params.put("ActivityId", "46");
                        params.put("UserName", LoginManager.getInstance(getActivity()).getUserData().getUserName());
                        params.put("UserProfilePictureUrl", LoginManager.getInstance(getActivity()).getUserData().getUserProfileCoverPictureURL());
                        params.put("LikeCommentTypeId", String.valueOf(data.getLikeCommentTypeId()));
                    }
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            if (mRouteDataList.size() == 0) {
                loadingView.show();
            }
            // New-photo rows count on the photo like counter. Feedback and album upload rows count
            // on it only when they carry images. Every other row counts on the comment like
            // counter.
            if (data.getActivityId() == Common.ACTIVITY_ADD_NEW_PHOTO) {
                mRouteDataList.get(position).setPhotoslikecount(mRouteDataList.get(position).getPhotoslikecount() + 1);
            } else if (data.getActivityId() == Common.ACTIVITY_USER_FEEDBACK || data.getActivityId() == Common.ALBUM_PHOTO_UPLOAD) {
                if (data.getImages() != null) {
                    mRouteDataList.get(position).setPhotoslikecount(mRouteDataList.get(position)
                            .getPhotoslikecount() + 1);
                } else {
                    mRouteDataList.get(position).setTotalCommentLikeCount(mRouteDataList.get(
                            position).getTotalCommentLikeCount() + 1);
                }
            } else {
                mRouteDataList.get(position).setTotalCommentLikeCount(mRouteDataList.get(
                        position).getTotalCommentLikeCount() + 1);
            }
            mRouteDataList.get(position).setUserLikeAcitvity(true);
            mRouteDataList.get(position).setLoginUserEmotion(emoticonsId);

            // Emotion counts are kept as comma-separated numbers, one per emotion, with emotions 1
            // to 5 at indexes 0 to 4. For example, emotion 1 on 3,0,1,0,0 gives 4,0,1,0,0, and an
            // id outside 1 to 5 leaves the counts unchanged.
            String[] expression = data.getEmotionsExpression().split(",");
            if (emoticonsId == 1) {
                expression[0] = String.valueOf(Integer.parseInt(expression[0]) + 1);
            } else if (emoticonsId == 2) {
                expression[1] = String.valueOf(Integer.parseInt(expression[1]) + 1);
            } else if (emoticonsId == 3) {
                expression[2] = String.valueOf(Integer.parseInt(expression[2]) + 1);
            } else if (emoticonsId == 4) {
                expression[3] = String.valueOf(Integer.parseInt(expression[3]) + 1);
            } else if (emoticonsId == 5) {
                expression[4] = String.valueOf(Integer.parseInt(expression[4]) + 1);
            }

            String expressionEmotions = TextUtils.join(",", expression);
            mRouteDataList.get(position).setEmotionsExpression(expressionEmotions);
            if (mListAdapter != null) {
                mListAdapter.addAtPositionData(position, mRouteDataList.get(position));
            }
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /** Removes the item from both lists wherever it now sits; an item no longer listed is left. */
    private void removeRow(MyRouteData myRouteData) {
        // For example, deleting A and then B from [A, B, C] finds B at index 0 once A is gone, not
        // at the position B had when it was clicked.
        int index = mRouteDataList.indexOf(myRouteData);
        if (index >= 0) {
            mRouteDataList.remove(index);
            if (mListAdapter != null) {
                mListAdapter.remove(index);
            }
        }
    }

    /**
     * Hides a row from the feed; the row is removed from the list only after the server responds.
     */
    private void hideActivity(final MyRouteData myRouteData, final int position) {
        StringRequest sr = null;
        try {
            String uri = Common.BASE_URL + "activities/HideActivity";

            sr = new StringRequest(
                    Request.Method.POST,
                    uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (DetailProfileFragment.this.getView() != null) {
                                CommonApplication.getInstance().logDebug(response);
                                loadingView.hide();
                                removeRow(myRouteData);

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (DetailProfileFragment.this.getView() != null) {
                        CommonApplication.logErrorAPI(uri, error);
                        loadingView.hide();
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<String, String>();
                    // Sends the viewed profile's id as FromUserProfileId along with the row's
                    // activity id.
                    params.put("FromUserProfileId", String.valueOf(userProfileId));
                    params.put("UserActivityId", String.valueOf(myRouteData.getUserActivityId()));
                    params.put("IsParent", "true");
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            loadingView.show();
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * Deletes a row. As in hideActivity, the row is removed through removeRow only after the
     * response, so its current index is used.
     */
    private void deleteActivity(final int position, final MyRouteData myRouteData) {
        StringRequest sr = null;
        try {
            String uri = Common.BASE_URL + "activities/DeleteActivity";

            sr = new StringRequest(
                    Request.Method.POST,
                    uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (DetailProfileFragment.this.getView() != null) {
                                CommonApplication.getInstance().logDebug(response);
                                loadingView.hide();
                                removeRow(myRouteData);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CommonApplication.logErrorAPI(uri, error);
                    loadingView.hide();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // Adding parameters
                    params.put("FromUserProfileId", String.valueOf(userProfileId));
                    params.put("UserActivityId", String.valueOf(myRouteData.getUserActivityId()));

                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            loadingView.show();
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }

    }

    /**
     * Moves the user's reaction to another emotion. Nothing happens when the emotion is unchanged.
     * Otherwise the row is updated at once, and the change is posted with both the new and the
     * previous emotion id.
     */
    private void changeUserEmotions(final MyRouteData mData, final int position, final int emoticonsId) {
        final int previousEmotionsId = mData.getLoginUserEmotion();

        if (previousEmotionsId != emoticonsId) {
            mRouteDataList.get(position).setLoginUserEmotion(emoticonsId);

            // For example, moving from emotion 1 to 3 on 4,0,1,0,0 gives 3,0,2,0,0. A previous
            // count already at 0 stays at 0.
            String[] expression = mData.getEmotionsExpression().split(",");

            // Updating previous emotions
            if (previousEmotionsId == 1) {
                expression[0] = String.valueOf(Integer.parseInt(expression[0]) > 0 ? (Integer.parseInt
                        (expression[0]) - 1) : Integer.parseInt(expression[0]));
            } else if (previousEmotionsId == 2) {
                expression[1] = String.valueOf(Integer.parseInt(expression[1]) > 0 ? (Integer.parseInt
                        (expression[1]) - 1) : Integer.parseInt(expression[1]));
            } else if (previousEmotionsId == 3) {
                expression[2] = String.valueOf(Integer.parseInt(expression[2]) > 0 ? (Integer.parseInt
                        (expression[2]) - 1) : Integer.parseInt(expression[2]));
            } else if (previousEmotionsId == 4) {
                expression[3] = String.valueOf(Integer.parseInt(expression[3]) > 0 ? (Integer.parseInt
                        (expression[3]) - 1) : Integer.parseInt(expression[3]));
            } else if (previousEmotionsId == 5) {
                expression[4] = String.valueOf(Integer.parseInt(expression[4]) > 0 ? (Integer.parseInt
                        (expression[4]) - 1) : Integer.parseInt(expression[4]));
            }

            // Updating Current emotions
            if (emoticonsId == 1) {
                expression[0] = String.valueOf(Integer.parseInt(expression[0]) + 1);
            } else if (emoticonsId == 2) {
                expression[1] = String.valueOf(Integer.parseInt(expression[1]) + 1);
            } else if (emoticonsId == 3) {
                expression[2] = String.valueOf(Integer.parseInt(expression[2]) + 1);
            } else if (emoticonsId == 4) {
                expression[3] = String.valueOf(Integer.parseInt(expression[3]) + 1);
            } else if (emoticonsId == 5) {
                expression[4] = String.valueOf(Integer.parseInt(expression[4]) + 1);
            }

            String expressionEmotions = TextUtils.join(",", expression);
            mRouteDataList.get(position).setEmotionsExpression(expressionEmotions);
            if (mListAdapter != null) {
                mListAdapter.addAtPositionData(position, mRouteDataList.get(position));
            }

            StringRequest sr = null;
            try {
                String uri = Common.BASE_URL + "comment/ChangeEmotionExpression";

                sr = new StringRequest(com.android.volley.Request.Method.POST,
                        uri,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                if (DetailProfileFragment.this.getView() != null) {
                                    CommonApplication.getInstance().logDebug(response);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (DetailProfileFragment.this.getView() != null) {
                            CommonApplication.logErrorAPI(uri, error);
                            loadingView.hide();
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        Map<String, String> params = new HashMap<String, String>();

                        // Adding parameters
                        params.put("CommentId", String.valueOf(mData.getCommentId()));
                        if (mData.getActivityId() == Common.ACTIVITY_BIRTHDAY) {
                            params.put("ToUserProfileId", String.valueOf(mData.getFromUserProfileId()));
                        } else {
                            params.put("ToUserProfileId", String.valueOf(mData.getToUserProfileId()));
                        }
                        params.put("NewEmotionTypeId", String.valueOf(emoticonsId));
                        params.put("PreviousEmotionTypeId", String.valueOf(previousEmotionsId));
                        params.put("UserActivityId", String.valueOf(mData.getUserActivityId()));
                        params.put("ParentActivityTypeId", String.valueOf(mData.getActivityId()));
                        params.put("UserName", LoginManager.getInstance(getActivity()).getUserData().getUserName());
                        params.put("UserProfilePictureUrl", LoginManager.getInstance(getActivity()).getUserData().getUserProfileCoverPictureURL());

                        return params;
                    }

                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                        return super.parseNetworkResponse(response);
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                    }
                };
            } catch (Exception e) {
                e.printStackTrace();
            }

            sr.setRetryPolicy(new HHRetryPolicy());
            if (commonObj.isNetworkAvailable()) {
                requestQueue.add(sr);
            } else {
                mMessageView.show();
            }
        }
    }

    /**
     * Clickable span that opens a profile for its stored value and is drawn without an underline.
     */
    private class UserNameClickableSpan extends ClickableSpan {
        String uniqueValue;

        public UserNameClickableSpan(String uniuqeValue) {
            this.uniqueValue = uniuqeValue;
        }

        @Override
        public void onClick(View textView) {
            startProfileActivity(uniqueValue);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false); // set to false to remove underline
        }
    }

    /**
     * Spinner adapter that shows each circle group's name in both the closed spinner and the
     * dropdown. mList is the same list object as mCircleGroupDataList.
     */
    public class FriendsGroupAdapter extends ArrayAdapter<CircleGroupData> {
        ArrayList<CircleGroupData> mList;

        public FriendsGroupAdapter(Context context, int resource,
                                   int textViewResourceId, ArrayList<CircleGroupData> objects) {
            super(context, resource, textViewResourceId, objects);
            mList = objects;
        }

        /**
         * The closed spinner view is inflated without a parent, and the dropdown view is inflated
         * against its parent; both reuse convertView when one is given.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.friend_group_spinner_item, null);
            }

            TextView tv = (TextView) view.findViewById(R.id.textView1);
            tv.setText(mList.get(position).getCircleGroupName());
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.friend_group_spinner_dropdown_item, parent, false);
            }
            TextView tv = (TextView) view.findViewById(R.id.textView1);
            tv.setText(mList.get(position).getCircleGroupName());
            return view;
        }
    }

    /**
     * Only Yes calls unFriendCall.
     */
    private void showUnfriendDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(Common.ALERT_HEADING);
        builder.setMessage("Are you sure you want to unfriend this user?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                unFriendCall();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Ends the friendship by posting StatusId 5 to the accept or reject endpoint. Any response
     * sets the friend state to 0, empties the feed and album lists, and reloads the profile,
     * passing the profile id as the path value.
     */
    private void unFriendCall() {
        StringRequest sr = null;
        try {
            String uri = Common.BASE_URL + "friend/PostFriendRequestAcceptReject";

            sr = new StringRequest(
                    com.android.volley.Request.Method.POST,
                    uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (DetailProfileFragment.this.getView() != null) {
                                loadingView.hide();
                                if (response != null) {
                                    // State 0 equals USER_NON_FRIEND. Emptying the lists means the
                                    // reload chain, which stops after the photos for non-friends,
                                    // shows no leftover rows or tiles.
                                    profileCompleteData.setIsFriend(0);
                                    mRouteDataList.clear();
                                    mGalleryDataList.clear();
                                    getProfileData(String.valueOf(profileCompleteData.getUserProfileId()));
                                    getActivity().invalidateOptionsMenu();


                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (DetailProfileFragment.this.getView() != null) {
                        CommonApplication.logErrorAPI(uri, error);
                        commonObj.showShortToast("Can't UnFriend");
                        loadingView.hide();
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("SenderUserProfileID", String.valueOf(LoginManager.getInstance(getActivity()).getUserData().getUserProfileId()));
                    params.put("ReceiverCircleGroupID", String.valueOf(profileCompleteData.getCircleGroupId()));
                    params.put("ReceiverUserProfileID", String.valueOf(profileCompleteData.getUserProfileId()));
                    params.put("StatusId", "5");
                    params.put("ActivityId", "10");
                    params.put("RoleId", LoginManager.getInstance(getActivity()).getUserData().getRoleId());
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }

            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            loadingView.show();
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * Builds the more popup for another user's profile. The fragment's profileCompleteData is
     * used, and the parameter only when that field is still null.
     */
    private void prepareMoreMenu(Context mContext, View anchor, ProfileCompleteData profileCompleteData) {
        if (this.profileCompleteData == null) {
            this.profileCompleteData = profileCompleteData;
        }
        popupMenu = new PopupMenu(mContext, anchor, Gravity.CENTER);
        popupMenu.getMenuInflater().inflate(R.menu.profile_menu_more_popup, popupMenu.getMenu());
        // The popup is shown through MenuPopupHelper, anchored at the tapped view.
        menuHelper = new MenuPopupHelper(mContext, (MenuBuilder) popupMenu.getMenu(), anchor);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.block_user:
                        showBlockUserAlert();
                        break;
                    case R.id.mute_user:
                        muteUnMuteUser(1);
                        break;
                    case R.id.unblock_user:
                        UnblockUserCall(DetailProfileFragment.this.profileCompleteData.getUserProfileId());
                        break;
                    case R.id.unfriend_user:
                        showUnfriendDialog();
                        break;
                    case R.id.unmute_user:
                        muteUnMuteUser(0);
                        break;
                }
                return false;
            }
        });
        menuHelper.show();
        blockUser = popupMenu.getMenu().getItem(0);
        UnBlockUser = popupMenu.getMenu().getItem(1);
        muteUser = popupMenu.getMenu().getItem(2);
        unMuteUser = popupMenu.getMenu().getItem(3);
        UnFriendUser = popupMenu.getMenu().getItem(4);

        // Every item is hidden first, so the branches below alone decide what shows; a friend
        // state outside 0 to 3 leaves the menu empty.
        muteUser.setVisible(false);
        unMuteUser.setVisible(false);
        blockUser.setVisible(false);
        UnBlockUser.setVisible(false);
        UnFriendUser.setVisible(false);

        // A friend always sees unfriend. If not blocked, they also see block plus mute or unmute,
        // depending on the current mute state; if blocked, they see only unblock and no mute
        // items.
        if (this.profileCompleteData != null && this.profileCompleteData.getIsFriend() == 2) {
            UnFriendUser.setVisible(true);
            if (this.profileCompleteData == null || !this.profileCompleteData.isBlocked()) {
                UnBlockUser.setVisible(false);
                blockUser.setVisible(true);
                if (this.profileCompleteData.getIsMute() == 0) {
                    muteUser.setVisible(true);
                    unMuteUser.setVisible(false);
                } else {
                    muteUser.setVisible(false);
                    unMuteUser.setVisible(true);
                }
            } else {
                muteUser.setVisible(false);
                unMuteUser.setVisible(false);
                UnBlockUser.setVisible(true);
                blockUser.setVisible(false);
            }
        } else if (this.profileCompleteData != null && this.profileCompleteData.getIsFriend() == 0) {
            UnFriendUser.setVisible(false);
            if (this.profileCompleteData.isBlocked()) {
                UnBlockUser.setVisible(true);
                blockUser.setVisible(false);
                muteUser.setVisible(false);
                unMuteUser.setVisible(false);
            } else {
                UnBlockUser.setVisible(false);
                blockUser.setVisible(true);
                muteUser.setVisible(false);
                unMuteUser.setVisible(false);
            }
        } else if (this.profileCompleteData != null && this.profileCompleteData.getIsFriend() == 3) {
            UnFriendUser.setVisible(false);
            if (this.profileCompleteData.isBlocked()) {
                UnBlockUser.setVisible(true);
                blockUser.setVisible(false);
                muteUser.setVisible(false);
                unMuteUser.setVisible(false);
            } else {
                UnBlockUser.setVisible(false);
                blockUser.setVisible(true);
                muteUser.setVisible(false);
                unMuteUser.setVisible(false);
            }
        } else if (this.profileCompleteData != null && this.profileCompleteData.getIsFriend() == 1) {
            UnFriendUser.setVisible(false);
            if (this.profileCompleteData.isBlocked()) {
                UnBlockUser.setVisible(true);
                blockUser.setVisible(false);
                muteUser.setVisible(false);
                unMuteUser.setVisible(false);
            } else {
                UnBlockUser.setVisible(false);
                blockUser.setVisible(true);
                muteUser.setVisible(false);
                unMuteUser.setVisible(false);
            }
        }
    }

    /**
     * Renames the tile at position, trimming the title, then redraws the album tiles.
     */
    public void refreshHorizontalRecyclerView(String updatedalbumName, int position) {
        mGalleryDataList.get(position).setAlbumTitle(updatedalbumName.trim());
        if (mListAdapter != null) {
            mListAdapter.onRefreshHorizontalRecyclerView(mGalleryDataList);
        }
    }

    /**
     * Inserts the new album just before the last tile; for example, with 3 tiles it goes in at
     * index 2. The list must not be empty.
     */
    public void updateHorizontalRecyclerView(String albumName, long albumId, int circleId) {
        int size = mGalleryDataList.size();
        GalleryData temp = new GalleryData();
        temp.setAlbumTitle(albumName);
        temp.setAlbumId(albumId);
        temp.setPhotosCount(0);
        temp.setCircleGroupId(circleId);
        mGalleryDataList.add(size - 1, temp);
        if (mListAdapter != null) {
            mListAdapter.onRefreshHorizontalRecyclerView(mGalleryDataList);
        }
    }

    /**
     * Searches the viewer's friends for the typed mention text, always on page 1 across all
     * circles, with a JSON body. The results go to parseResponse.
     */
    public void getSearchData(final QueryToken queryToken) {
        StringRequest sr = null;
        try {
            String uri = Common.BASE_URL + "friend/myfriendsfortag";
            sr = new StringRequest(
                    com.android.volley.Request.Method.POST,
                    uri,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            if (DetailProfileFragment.this.getView() != null) {
                                CommonApplication.getInstance().logDebug(response);
                                parseResponse(response, queryToken);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (DetailProfileFragment.this.getView() != null) {
                        CommonApplication.logErrorAPI(uri, error);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = LoginManager.getInstance(getActivity()).getDefaultHeaders();
                    return params;
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    JSONObject params = new JSONObject();

                    try {
                        params.put("FriendSearchText", queryToken.getKeywords());
                        params.put("PageNumber", String.valueOf(1));
                        params.put("CircleGroupId", String.valueOf(0));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Encodes the body as UTF-8 and falls back to the platform default charset
                    // only if UTF-8 is reported as unsupported.
                    try {
                        return params.toString().getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return params.toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * Removes friends already mentioned in the editor and posts the rest as suggestions under the
     * cities-memory bucket that onQueryReceived returned. An empty result posts nothing, and parse
     * errors are ignored.
     */
    private void parseResponse(String response, QueryToken queryToken) {
        try {
            Gson gson = new Gson();
            StatusMentionSearchData[] searchData = gson.fromJson(response, StatusMentionSearchData[].class);
            if (searchData.length > 0) {
                List<StatusMentionSearchData> suggestions = new ArrayList<StatusMentionSearchData>();
                suggestions.addAll(Arrays.asList(searchData));
                List<MentionSpan> mentionData = edit_routeEditText.getMentionSpans();
                for (MentionSpan data : mentionData) {
                    int profileId = ((StatusMentionSearchData) data.getMention()).getFriendProfileId();
                    int index = commonObj.indexOfSearchData(suggestions, String.valueOf(profileId));
                    if (index != -1) {
                        suggestions.remove(index);
                    }
                }
                SuggestionsResult result = new SuggestionsResult(queryToken, suggestions);
                edit_routeEditText.onReceiveSuggestionsResult(result, "cities-memory");
            }
        } catch (Exception e) {

        }
    }
}
