/*
 * Builds and sends a route post: a mention-aware message, an optional check-in place, photos or
 * one video, a circle-group audience and social sharing flags. The Post menu item takes one of two
 * paths. Posts without media go out at once as a Volley form request, while posts with photos or a
 * video become a pending MyRouteData that prepareTempData saves through LoginManager and hands to
 * the static AddStatusCallback. Camera, picker, crop and viewer results return through
 * onActivityResult, which refills photoList or videoPath and redraws the preview grid. The request
 * builders all read the same shared fields, such as placeData, the check-in time choice and
 * circleGroupIdString.
 */
package com.valnetia.life.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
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
import com.valnetia.life.PhotosViewActivity;
import com.valnetia.life.PostVideoPhotosFeedActivity;
import com.valnetia.life.R;
import com.valnetia.life.adapters.CustomSuggestionListBuilder;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.GalleryDataManager;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.ImageUtils;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.common.MixPanelConstants;
import com.valnetia.life.datamodel.GooglePlaceNearByData;
import com.valnetia.life.datamodel.MyRouteData;
import com.valnetia.life.datamodel.SocialConnectionData;
import com.valnetia.life.datamodel.StatusMentionSearchData;
import com.valnetia.life.datamodel.UserData;
import com.valnetia.life.events.NotificationActions;
import com.valnetia.life.utils.ImageLoaderDisplayOption;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.UploadNotificationAction;
import net.gotev.uploadservice.UploadNotificationConfig;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for three things: view clicks (circle buttons, camera, location, Done),
 * the two social checkboxes, and mention queries typed into the rich editor.
 */
public class MyRouteCheckInDetailFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, QueryTokenReceiver {

    /**
     * Argument key whose value is SocialConnectionData serialized by Gson. It is read in
     * onCreateView and written again when the location picker is opened, so that fragment receives
     * the same connection data.
     */
    public static String KEY_SOCIAL_SHARING_DATA = "social_data";
    private static final int CAMERA_REQUEST = 1;
    /**
     * Static, so it holds whichever callback the most recent getInstance call stored, and every
     * instance shares it. prepareTempData calls it after saving a pending post.
     */
    private static AddStatusCallback callback;
    /**
     * Argument key for a single video path. When present, onCreateView shows one full-width cell
     * with a play icon instead of the photo grid.
     */
    public static final String VIDEO_FROM_ROAM_GALLERY = "videospathfromroamgallery";
    private static final int GALLERY_REQUEST = 101;
    private static final int MAX_PHOTOLIMIT = 15;
    private static final int REQUEST_CODE_OPEN_PHOTOS = 133;
    /**
     * Serves both as an argument key for preselected photo paths and as the extra name read back
     * when the media picker returns result code 716.
     */
    public static final String IMAGE_FROM_ROAM_GALLERY = "imagepathfromroamgallery";
    private MessageView mMessageView;
    private ActionBar actionBar;
    private TextView mTextCountTextView;
    private GoogleMap map;

    /**
     * Button ids in the same order as tempCheckedGroupArray, so entry i of the array mirrors the
     * selected state of button allButtonsArray[i]. Index 0 is the All button.
     */
    private int[] allButtonsArray;

    GooglePlaceNearByData placeData;
    private TextView placeNameTextView;
    private TextView placeAddressTextView;
    private RichEditorView mEditTextMessageEditText;
    private ImageView eyesImageView;
    private LinearLayout eyesCirclesLayout;
    private GridLayout mGridLayout;

    /**
     * Scratch list used by changeSelectedState to count how many entries are currently checked; it
     * is cleared on every call.
     */
    private ArrayList<Boolean> tempCheckedAllGroupList = new ArrayList<Boolean>();
    private Button allButton, familyButton, friendsButton, workButton, mySquadButton, curiousButton, whateverButton;
    private Button doneButton;
    String[] selectionGroupArray = null;
    /**
     * Pending audience choice. Index 0 stands for All and index i for MainActivity.CircleGroups[i
     * - 1]. Button taps change only this array; setSelectedCircleGroup turns it into chips and
     * circleGroupIdString.
     */
    boolean[] tempCheckedGroupArray = null;
    boolean[] selectedCheckedGroupArray = null;
    private GridLayout gridLayout;
    private LoadingView loadingView;
    private ImageView mExpandedImageView;
    private GridLayout containerCustomLayout;
    View rootView;
    FileObserver observer;
    private GalleryDataManager mGalleryDataManager;
    private int width;
    /**
     * Local paths of the photos to post, in display order. Pickers, the camera and the viewer all
     * replace or extend it, and addImageInGrid always redraws from it.
     */
    private ArrayList<String> photoList = new ArrayList<String>();
    private String placeNameString = "";
    private String placeAddresString = "";
    /**
     * Output path of a finished crop, or empty. The text watcher reads it when deciding whether to
     * refresh the menu.
     */
    private String filePath = "";
    /**
     * Character budget used only for the remaining-count label; nothing in this class truncates
     * the text.
     */
    private int MAXIMUM_TEXT_COUNT = 200;
    private long userProfileId = 0;
    private SocialConnectionData socialdata = null;
    private CheckBox facebook_connect;
    private CheckBox twitter_connect;
    /**
     * Never reassigned in this class, so every request sends CircleGroupId as 0 and the real
     * audience travels in NewCircleGroup.
     */
    private int circleGroupId = 0;
    /**
     * Comma-separated circle group ids built by setSelectedCircleGroup, for example "11,13". When
     * All is chosen it holds every group's id.
     */
    private String circleGroupIdString = "";
    private Animator mCurrentAnimator;
    /**
     * Sent as AlbumId with each photo. uploadSelectedImage overwrites it with the AlbumId from the
     * server reply, so photos queued afterwards reuse the same album.
     */
    private String albumId = "0";
    private int groupPhotoType = 0;
    /**
     * Index into photoList of the photo sent by SelectedImage; it stays 0 in this class.
     */
    private int uploadIndex = 0;
    /**
     * Set by uploadSelectedImage on the background thread and read in onPostExecute to choose
     * between finishing the screen and showing a retry toast.
     */
    private boolean mUploadSucceeded;
    private String captureImagePath;
    private boolean isoptionMenuEnable = true;
    /**
     * 1 when the user picked "Don't Update on Map", otherwise 0. Together with chekingTimeSelected
     * it decides the MapUpdateAfterCheckIn and DontUpdateOnMap values.
     */
    private int dontUpdateSelected = 0;
    /**
     * Label of the chosen duration ("30 mins", "1 hour" or "3 hours"), which every request builder
     * maps to minutes. It is "0" when map updates are switched off.
     */
    private String chekingTimeSelected = "";
    private int mShortAnimationDuration;
    private ArrayList<String> imageFromRoamGalleryPath = new ArrayList<String>();
    private boolean isFromRoamGallery = false;
    /**
     * Preview cell sizes. onCreateView replaces these defaults with the screen width and half the
     * width plus 100; on a 1080 px screen that gives 1080 by 640.
     */
    private float MAX_WIDTH = 1080, MIN_HEIGHT = 300;
    /**
     * Id of the Post menu item. onPrepareOptionsMenu removes and re-adds it under this id on every
     * pass.
     */
    private static final int MENU_ITEM_CHECKIN = 0;
    /**
     * Path of the single video to post, or null. A non-null value makes the Post item visible and
     * sends Post down the pending-data path even with no photos.
     */
    private String videoPath = null;
    private boolean isFromCompressed = false;

    /**
     * Stores the callback in the static field before creating the fragment. Creating the fragment
     * through the public constructor instead leaves whatever callback an earlier getInstance call
     * stored.
     */
    public static MyRouteCheckInDetailFragment getInstance(AddStatusCallback mcallback) {
        callback = mcallback;
        return new MyRouteCheckInDetailFragment();
    }

    public MyRouteCheckInDetailFragment() {
    }

    /**
     * Reads the gallery image and video arguments on every call, but builds the view and wires
     * listeners only the first time. Later calls, such as returning from the location picker,
     * reuse the cached rootView with its grid and selections intact.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        actionBar.setTitle("My Route");
        final DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Example: widthPixels 1080 gives MAX_WIDTH 1080 and MIN_HEIGHT 540 + 100 = 640. The
        // integer division happens before the float assignment, so an odd width such as 1081 also
        // yields 640.
        width = displaymetrics.widthPixels;
        MAX_WIDTH = width;
        MIN_HEIGHT = (width / 2) + 100;
        final Bundle bundle = getArguments();
        if (bundle != null) {
            if (getArguments().containsKey(IMAGE_FROM_ROAM_GALLERY)) {
                imageFromRoamGalleryPath = getArguments().getStringArrayList(IMAGE_FROM_ROAM_GALLERY);
                isFromRoamGallery = true;
            }
            if (getArguments().containsKey(VIDEO_FROM_ROAM_GALLERY)) {
                videoPath = getArguments().getString(VIDEO_FROM_ROAM_GALLERY);
            }
        }

        // rootView is kept across view re-creations so text, photos and audience survive a trip to
        // another fragment in the back stack.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_route_check_in_detail_new, container, false);
            mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
            // Long.valueOf parses the stored user id string. The result is sent as ToUserProfileId
            // and UserProfileId in every request.
            userProfileId = Long.valueOf(LoginManager.getInstance(getActivity()).getUserId());

            Bundle bundle1 = getArguments();
            if (bundle1 != null) {
                if (getArguments().containsKey(KEY_SOCIAL_SHARING_DATA)) {
                    // Gson rebuilds the connection data. It stays null when the argument is
                    // missing, and onCheckedChanged then accepts any checkbox state.
                    socialdata = new Gson().fromJson(getArguments().getString(KEY_SOCIAL_SHARING_DATA), SocialConnectionData.class);
                }

            }
            mGalleryDataManager = GalleryDataManager.getInstance();
            loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
            mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
            gridLayout = (GridLayout) rootView.findViewById(R.id.gallery_layout);
            facebook_connect = (CheckBox) rootView.findViewById(R.id.checkBox_facebook);
            twitter_connect = (CheckBox) rootView.findViewById(R.id.checkBox_twiter);
            facebook_connect.setOnCheckedChangeListener(this);
            twitter_connect.setOnCheckedChangeListener(this);
            eyesImageView = (ImageView) rootView.findViewById(R.id.eyes_image_check_in);
            eyesCirclesLayout = (LinearLayout) rootView.findViewById(R.id.checkinDetailGroupTopLayout);
            eyesCirclesLayout.setOnClickListener(this);

            mGridLayout = (GridLayout) rootView.findViewById(R.id.custom_grid_lay);
            allButton = (Button) rootView.findViewById(R.id.all_button);
            allButton.setOnClickListener(this);
            // All seven buttons start selected, matching getGroupData, which starts every entry of
            // the group arrays as true.
            allButton.setSelected(true);
            familyButton = (Button) rootView.findViewById(R.id.family_button);
            familyButton.setOnClickListener(this);
            familyButton.setSelected(true);
            friendsButton = (Button) rootView.findViewById(R.id.friends_button);
            friendsButton.setOnClickListener(this);
            friendsButton.setSelected(true);
            workButton = (Button) rootView.findViewById(R.id.work_button);
            workButton.setOnClickListener(this);
            workButton.setSelected(true);


            mySquadButton = (Button) rootView.findViewById(R.id.mysquad_button);
            mySquadButton.setOnClickListener(this);
            mySquadButton.setSelected(true);
            curiousButton = (Button) rootView.findViewById(R.id.curious_button);
            curiousButton.setOnClickListener(this);
            curiousButton.setSelected(true);
            whateverButton = (Button) rootView.findViewById(R.id.whatever_button);
            whateverButton.setOnClickListener(this);
            whateverButton.setSelected(true);
            doneButton = (Button) rootView.findViewById(R.id.done_button);
            doneButton.setOnClickListener(this);
            mTextCountTextView = (TextView) rootView.findViewById(R.id.checkinDetailTextCount);
            mEditTextMessageEditText = (RichEditorView) rootView.findViewById(R.id.checkinDetailEditText);
            // Mention suggestions are drawn by the custom builder with the shared image loader.
            // The list view set below is where the editor shows them.
            mEditTextMessageEditText.setSuggestionsListBuilder(new CustomSuggestionListBuilder(mImageLoader, ImageLoaderDisplayOption.mDisplayImageOptions));
            mEditTextMessageEditText.setEditTextBackground(R.drawable.white_edittext);
            mEditTextMessageEditText.setQueryTokenReceiver(this);
            mEditTextMessageEditText.setHint(getResources().getString(R.string.my_route_comment_edittext_hint));
            mEditTextMessageEditText.displayTextCounter(false);
            mEditTextMessageEditText.setEditTextShouldWrapContent(true);
            mEditTextMessageEditText.setMaxLines(5);
            mEditTextMessageEditText.setListView((ListView) rootView.findViewById(R.id.suggestions_list1));
            placeNameTextView = (TextView) rootView.findViewById(R.id.checkinDetailPlaceNameTextView);
            placeAddressTextView = (TextView) rootView.findViewById(R.id.checkinDetailPlaceAddressTextView);
            mExpandedImageView = (ImageView) rootView.findViewById(R.id.checkinDetailExpandedImageview);

            ((TextView) rootView.findViewById(R.id.checkinDetailPlaceNameTextView)).setTypeface(commonObj.getDefaultFontOne(), Typeface.BOLD);
            ((TextView) rootView.findViewById(R.id.checkinDetailPlaceAddressTextView)).setTypeface(commonObj.getDefaultFontOne());
            // The watcher keeps the character counter and the Post item's visibility in step with
            // the text.
            mEditTextMessageEditText.addTextChangedListener(mTextWatcher);
            new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();
            ((TextView) rootView.findViewById(R.id.checkinDetailPlaceNameTextView)).setText(placeNameString);
            ((TextView) rootView.findViewById(R.id.checkinDetailPlaceAddressTextView)).setText(placeAddresString);
            ((ImageView) rootView.findViewById(R.id.checkinDetailCameraImageView)).setOnClickListener(this);
            ((ImageView) rootView.findViewById(R.id.checkinDetailLocationImageView)).setOnClickListener(this);

            allButtonsArray = new int[]{R.id.all_button, R.id.family_button, R.id.friends_button, R.id.work_button, R.id.mysquad_button, R.id.curious_button, R.id.whatever_button};
            containerCustomLayout = (GridLayout) rootView.findViewById(R.id.custom_circle_group_container);
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int totalWidth = metrics.widthPixels;
            int widthButton = (int) getResources().getDimension(R.dimen.checkin_detail_button_width);
            // Example: a 1080 px screen and a 180 px button dimension give six columns for the
            // circle button grid.
            int totalColumns = totalWidth / widthButton;
            mGridLayout.setColumnCount(totalColumns);
            // The chip row sits beside the eyes image and one button width, so only the rest of
            // the screen is divided into columns. With a 120 px image and 180 px buttons on 1080
            // px, (1080 - 300) / 180 = 4 columns.
            int avialableWidth = totalWidth - ((int) getResources().getDimension(R.dimen.side_eyes_checkindetail_image_width_height) + widthButton);
            int totalCoul = avialableWidth / widthButton;
            containerCustomLayout.setColumnCount(totalCoul);
            // photoList is cleared so that preselected gallery images replace, rather than add to,
            // anything held by this instance.
            if (!photoList.isEmpty()) {
                photoList.clear();
            }
            if (isFromRoamGallery && imageFromRoamGalleryPath.size() > 0) {
                photoList.addAll(imageFromRoamGalleryPath);
                addImageInGrid();
            }
            // A video is shown as one full-size cell with the play overlay and no count badge.
            // Tapping the cell plays the video.
            if (videoPath != null) {
                gridLayout.removeAllViews();
                gridLayout.setColumnCount(1);
                gridLayout.setRowCount(1);
                final View gridImage = LayoutInflater.from(getContext()).inflate(R.layout.myroute_list_row_grid_image, null);
                ImageView oImageView = (ImageView) gridImage.findViewById(R.id.gridimage);
                ImageView playImageView = (ImageView) gridImage.findViewById(R.id.play_video_image);
                playImageView.setVisibility(View.VISIBLE);
                TextView countTextView = (TextView) gridImage.findViewById(R.id.count_textView);
                countTextView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) MAX_WIDTH, (int) MIN_HEIGHT);
                oImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                oImageView.setAdjustViewBounds(true);
                gridImage.setLayoutParams(params);
                // Tag 0 mirrors the position tag used by photo cells.
                oImageView.setTag(0);
                oImageView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.my_route_fragment_bottom_cell_background));
                oImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVideo(videoPath);
                    }
                });

                // The image loader is given the video's file URI, so the cell shows whatever frame
                // the loader can draw from that file.
                mImageLoader.displayImage("file://" + videoPath, oImageView, ImageLoaderDisplayOption.mDisplayImageOptions);
                gridLayout.addView(gridImage);
            }
            // Runs last because it builds chips in containerCustomLayout, which must already have
            // its column count.
            getGroupData();
        }

        return rootView;
    }

    /**
     * Picks up a place chosen in the check-in fragment through MainActivity and shows it. The
     * label update also refreshes the menu, so a place alone makes Post visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (((MainActivity) getActivity()).getmPlaceData() != null) {
            placeData = ((MainActivity) getActivity()).getmPlaceData();
            updateData(placeData);
        }
        ((MainActivity) getActivity()).hideTabs();
    }

    /**
     * Crops into a fixed file named "cropped" in the cache directory, overwriting any earlier
     * crop. The crop is started from the activity, and a result with Crop.REQUEST_CROP is handled
     * in onActivityResult.
     */
    public void cropCapturedImage(Uri picUri) {
        Uri destination = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
        new Crop(picUri).output(destination).start(getActivity());
    }

    /**
     * Reads the placeData field rather than its parameter; onResume assigns both the same value
     * just before the call. The name and vicinity are also copied into strings used when the view
     * is rebuilt.
     */
    private void updateData(GooglePlaceNearByData newPlaceData) {

        placeNameTextView.setText(placeData.getName());
        placeAddressTextView.setText(placeData.getVicinity());
        placeNameTextView.setVisibility(View.VISIBLE);
        placeAddressTextView.setVisibility(View.VISIBLE);
        placeNameString = placeData.getName();
        placeAddresString = placeData.getVicinity();

        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Restores the tab bar that onResume hid.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MainActivity) getActivity()).showTabs();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Clears the shared gallery selection and the activity's place so the next compose screen
     * starts empty.
     */
    @Override
    public void onDetach() {
        mGalleryDataManager.setSelectedImages(null);
        ((MainActivity) getActivity()).setmPlaceData(null);
        super.onDetach();
    }

    /**
     * Requests the map asynchronously and keeps it once ready; a map already held is not requested
     * again.
     */
    private void setUpMapIfNeeded(View inflatedView) {
        if (map == null) {
            ((MapView) inflatedView.findViewById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                }
            });
        }
    }

    /**
     * Builds the audience arrays with one slot more than there are circle groups, for All at index
     * 0, and checks every slot. When MainActivity.CircleGroups is null the arrays stay null and no
     * chips are built.
     */
    private void getGroupData() {
        if (MainActivity.CircleGroups != null) {
            selectionGroupArray = new String[MainActivity.CircleGroups.length + 1];
            tempCheckedGroupArray = new boolean[MainActivity.CircleGroups.length + 1];
            selectedCheckedGroupArray = new boolean[MainActivity.CircleGroups.length + 1];
            selectionGroupArray[0] = "All";
            tempCheckedGroupArray[0] = true;
            selectedCheckedGroupArray[0] = true;
            for (int i = 1; i <= MainActivity.CircleGroups.length; i++) {
                selectionGroupArray[i] = MainActivity.CircleGroups[i - 1].getCircleGroupName();
                tempCheckedGroupArray[i] = true;
                selectedCheckedGroupArray[i] = true;
            }
            setSelectedCircleGroup();
        }
    }

    /**
     * Needs map to be set already. It centres on the point, animates to zoom level 15 and drops a
     * default marker.
     */
    private void setUpMap(LatLng latLng) {
        map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        map.animateCamera(CameraUpdateFactory.zoomTo(15));
        map.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker()));
    }

    /**
     * The item is removed and added again on each pass so repeated invalidations never stack
     * duplicates.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.removeItem(MENU_ITEM_CHECKIN);
        MenuItem item = menu.add(Menu.NONE, MENU_ITEM_CHECKIN, Menu.NONE, "");
        item.setTitle("Post");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Post is shown when there is non-blank text, a photo, a place or a video. Text made only
        // of spaces counts as empty because of trim().
        if ((mEditTextMessageEditText.getText().toString().trim().length() <= 0) && photoList.size() <= 0 && placeData == null && videoPath == null) {
            item.setVisible(false);
        } else {
            item.setVisible(true);
        }
        // isoptionMenuEnable is set false once posting starts. A failed or offline text post, or a failed image upload, sets it back.
        if (isoptionMenuEnable) {
            item.setEnabled(true);
        } else {
            item.setEnabled(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * With a place, posting waits for the check-in duration dialog, which disables the menu
     * itself. Without one, the menu is disabled first, then a text-only post is sent or media
     * posts are queued as pending data.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case MENU_ITEM_CHECKIN:
                if (placeData != null) {
                    showChooserForCheckinTime();
                } else {
                    isoptionMenuEnable = false;
                    getActivity().invalidateOptionsMenu();
                    if (photoList.size() <= 0 && videoPath == null) {
                        postStatuswithOrWithoutPhoto();
                    } else {
                        prepareTempData();
                    }
                }
                break;
            // Leaving through Up also clears the gallery selection and place held outside this
            // fragment, as onDetach does.
            case android.R.id.home:
                activityCallback.popFragments();
                mGalleryDataManager.setSelectedImages(null);
                ((MainActivity) getActivity()).setmPlaceData(null);
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Circle buttons pass their index in tempCheckedGroupArray; the eyes row and Done toggle the
     * button grid.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkinDetailGroupTopLayout:
                if (mGridLayout.isShown()) {
                    eyesImageView.setImageResource(R.drawable.ic_eyes_side);
                    mGridLayout.setVisibility(View.GONE);
                } else {
                    eyesImageView.setImageResource(R.drawable.ic_eyes_down);
                    mGridLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.all_button:
                changeSelectedState(allButton, 0);
                break;

            case R.id.family_button:
                changeSelectedState(familyButton, 1);
                break;

            case R.id.friends_button:
                changeSelectedState(friendsButton, 2);
                break;

            case R.id.work_button:
                changeSelectedState(workButton, 3);
                break;

            case R.id.mysquad_button:
                changeSelectedState(mySquadButton, 4);
                break;

            case R.id.curious_button:
                changeSelectedState(curiousButton, 5);
                break;

            case R.id.whatever_button:
                changeSelectedState(whateverButton, 6);
                break;

            // Done commits the pending choices into chips and circleGroupIdString, then toggles
            // the grid.
            case R.id.done_button:
                setSelectedCircleGroup();
                if (mGridLayout.isShown()) {
                    mGridLayout.setVisibility(View.GONE);
                    eyesImageView.setImageResource(R.drawable.ic_eyes_side);
                } else {
                    mGridLayout.setVisibility(View.VISIBLE);
                }
                break;

            // Asks the picker for no more than the remaining slots: with 12 photos chosen it
            // passes 3. The current list is sent so the picker can show it, and results return
            // under request code 786.
            case R.id.checkinDetailCameraImageView:
                if (photoList.size() < 15) {
                    Intent intent = new Intent(getActivity(), PostVideoPhotosFeedActivity.class);
                    intent.putExtra("selectmaxphots", 15 - photoList.size());
                    intent.putStringArrayListExtra("selectedphotospath", photoList);
                    startActivityForResult(intent, 786);
                } else {
                    commonObj.showAlertDialog("You already selected max number of photos.");
                }
                break;
            // Opens the place picker, passing the social data on as JSON so it can be handed back
            // when this screen is built again.
            case R.id.checkinDetailLocationImageView:
                MyRouteCheckInFragment fragment_checkin = MyRouteCheckInFragment.getInstance();
                Bundle bundle2 = new Bundle();
                bundle2.putString(KEY_SOCIAL_SHARING_DATA, new Gson().toJson(socialdata, SocialConnectionData.class).toString());
                fragment_checkin.setArguments(bundle2);
                activityCallback.pushFragments("", fragment_checkin, true, true);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the All entry consistent with the others. Tapping All sets every entry to the opposite
     * of its current state. Unchecking any group also unchecks All, and checking a group sets All
     * when six entries end up checked.
     */
    private void changeSelectedState(View button, int position) {

        tempCheckedAllGroupList.clear();
        if (button.getId() == R.id.all_button) {
            if (button.isSelected()) {
                for (int i = 0; i < tempCheckedGroupArray.length; i++) {
                    getView().findViewById(allButtonsArray[i]).setSelected(false);
                    tempCheckedGroupArray[i] = false;
                }
            } else {
                for (int i = 0; i < tempCheckedGroupArray.length; i++) {
                    tempCheckedGroupArray[i] = true;
                    getView().findViewById(allButtonsArray[i]).setSelected(true);
                }
            }
        } else {
            if (button.isSelected()) {
                button.setSelected(false);
                tempCheckedGroupArray[position] = false;
                getView().findViewById(allButtonsArray[0]).setSelected(false);
                tempCheckedGroupArray[0] = false;
                for (int j = 0; j < tempCheckedGroupArray.length; j++) {
                    if (tempCheckedGroupArray[j]) {
                        tempCheckedAllGroupList.add(tempCheckedGroupArray[j]);
                    }
                }
            } else {
                button.setSelected(true);
                tempCheckedGroupArray[position] = true;
                for (int j = 0; j < tempCheckedGroupArray.length; j++) {
                    if (tempCheckedGroupArray[j]) {
                        tempCheckedAllGroupList.add(tempCheckedGroupArray[j]);
                    }
                }
                // Example: All off and five of the six groups on; checking the sixth makes six
                // true entries, so All is turned back on.
                if (tempCheckedAllGroupList.size() == 6) {
                    tempCheckedGroupArray[0] = true;
                    getView().findViewById(allButtonsArray[0]).setSelected(true);
                }
            }
        }
    }

    /**
     * Requires the arrays built by getGroupData. It shows a single All chip when more than five
     * entries or none are checked, otherwise one chip per checked entry, then rebuilds
     * circleGroupIdString from the same array.
     */
    private void setSelectedCircleGroup() {
        containerCustomLayout.removeAllViews();
        int i;

        ArrayList<Boolean> isFullList = new ArrayList<Boolean>();
        for (i = 0; i < tempCheckedGroupArray.length; i++) {
            if (tempCheckedGroupArray[i]) {
                isFullList.add(tempCheckedGroupArray[i]);
            }
        }
        if (isFullList.size() > 5 || isFullList.size() == 0) {
            TextView btnTag;
            btnTag = new TextView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.checkin_detail_custom_text_width), (int) getResources().getDimension(R.dimen.checkin_detail_custom_text_width));
            btnTag.setLayoutParams(params);
            btnTag.setText("All");
            btnTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textview_size_vvs3));
            btnTag.setTextColor(getResources().getColor(R.color.tw__solid_white));
            btnTag.setMaxLines(1);
            btnTag.setGravity(Gravity.CENTER);
            btnTag.setBackgroundResource(R.drawable.rounded_corners_share_location);
            containerCustomLayout.addView(btnTag);
        } else {
            for (i = 0; i < tempCheckedGroupArray.length; i++) {
                if (tempCheckedGroupArray[i]) {
                    TextView btnTag;
                    btnTag = new TextView(getActivity());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.checkin_detail_custom_text_width), (int) getResources().getDimension(R.dimen.checkin_detail_custom_text_width));
                    btnTag.setLayoutParams(params);
                    // Chip text comes from the matching button's tag, so each circle button must
                    // carry a tag in the layout.
                    btnTag.setText(getView().findViewById(allButtonsArray[i]).getTag().toString().trim());
                    btnTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textview_size_vvs3));
                    btnTag.setTextColor(getResources().getColor(R.color.White));
                    btnTag.setMaxLines(1);
                    btnTag.setGravity(Gravity.CENTER);
                    btnTag.setBackgroundResource(R.drawable.rounded_corners_share_location);
                    containerCustomLayout.addView(btnTag);
                }
            }
        }

        // All checked gives "0" and stops at once. Otherwise the ids of the checked groups are
        // collected: with groups 11, 12, 13 and entries 1 and 3 checked, sb is "11,13,".
        StringBuilder sb = new StringBuilder();
        for (i = 0; i < tempCheckedGroupArray.length; i++) {
            if (i == 0) {
                if (tempCheckedGroupArray[i]) {
                    sb.append("0");
                    sb.append(",");
                    break;
                }
            } else {
                if (tempCheckedGroupArray[i]) {
                    sb.append(MainActivity.CircleGroups[i - 1].getCircleGroupId());
                    sb.append(",");
                }
            }
        }
        // Drops the trailing comma, leaving "11,13"; an empty builder gives an empty string.
        circleGroupIdString = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
        // Both "nothing checked" and "All" are sent as the full list of group ids rather than as
        // 0.
        if (circleGroupIdString.isEmpty() || circleGroupIdString.equalsIgnoreCase("0")) {
            StringBuilder sbs = new StringBuilder();
            for (int k = 0; k < MainActivity.CircleGroups.length; k++) {
                sbs.append(MainActivity.CircleGroups[k].getCircleGroupId());
                sbs.append(",");
            }
            circleGroupIdString = sbs.length() > 0 ? sbs.substring(0, sbs.length() - 1) : "";
        }
    }

    /**
     * Two-option chooser. The camera writes to the file made by setImageUri; the gallery action
     * asks for no more photos than the limit of 15 allows.
     */
    private void showAlertDialog() {
        String[] selectionArray = {"Take Photo", "Choose From Gallery"};
        new AlertDialog.Builder(getActivity()).setTitle("Choose Option").setItems(selectionArray, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (which == 0) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());
                    startActivityForResult(cameraIntent, CAMERA_REQUEST);

                } else {
                    Intent i = new Intent("roamlife.ACTION_MULTIPLE_PICK");
                    i.putExtra("roamlife.ACTION_MAX", 15 - photoList.size());
                    startActivityForResult(i, GALLERY_REQUEST);
                }

            }
        }).show();
    }

    /**
     * Records the absolute path before returning the URI, because the camera result does not carry
     * the path back and onActivityResult reads captureImagePath instead.
     */
    private Uri setImageUri() {
        File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "image" + new Date().getTime() + ".png");
        Uri imgUri = Uri.fromFile(file);
        this.captureImagePath = file.getAbsolutePath();
        return imgUri;
    }

    public String getImagePath() {
        return this.captureImagePath;
    }

    /** Opens the video in a player app; a bare file path is sent as a file URI. */
    private void playVideo(String path) {
        Uri videoUri = Uri.parse(path);
        if (videoUri.getScheme() == null) {
            videoUri = Uri.fromFile(new File(path));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
        intent.setDataAndType(videoUri, "video/mp4");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app able to play the video, the error is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Each branch updates photoList or videoPath first and then redraws or refreshes the menu.
     * Request 786 uses custom result codes: 706 carries one video, 716 a list of images.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            photoList.add(getImagePath());
            addImageInGrid();
            getActivity().invalidateOptionsMenu();
        } else if (requestCode == GALLERY_REQUEST && resultCode == Activity.RESULT_OK) {
            // The multiple-pick activity returns its paths under "all_path"; they are appended to
            // the current list.
            final String[] all_path = data.getStringArrayExtra("all_path");
            photoList.addAll(Arrays.asList(all_path));
            addImageInGrid();
            getActivity().invalidateOptionsMenu();
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            handleCrop(resultCode, data);
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_CANCELED) {
            // A cancelled crop discards any earlier crop path.
            filePath = "";
            if ((mEditTextMessageEditText.getText().toString().length() < 0) && placeData == null) {
                getActivity().invalidateOptionsMenu();
            }
        } else if (requestCode == REQUEST_CODE_OPEN_PHOTOS && resultCode == Activity.RESULT_OK) {
            // The photo viewer returns the full list, possibly after removals, so it replaces
            // photoList outright.
            ArrayList<String> arrayList = data.getExtras().getStringArrayList("image_list");
            photoList.clear();
            photoList.addAll(new ArrayList<String>(arrayList));
            addImageInGrid();
        } else if (requestCode == 786 && resultCode == 706) {
            if (!photoList.isEmpty()) {
                photoList.clear();
            }
            gridLayout.removeAllViews();
            String videoPaths = data.getStringExtra(RoamGalleryWithVideo.KEY_VIDEO_UPLOAD_CHECK_IN);
            videoPath = videoPaths;
            gridLayout.setColumnCount(1);
            gridLayout.setRowCount(1);
            final View gridImage = LayoutInflater.from(getContext()).inflate(R.layout.myroute_list_row_grid_image, null);
            ImageView oImageView = (ImageView) gridImage.findViewById(R.id.gridimage);
            ImageView playImageView = (ImageView) gridImage.findViewById(R.id.play_video_image);
            playImageView.setVisibility(View.VISIBLE);
            TextView countTextView = (TextView) gridImage.findViewById(R.id.count_textView);
            countTextView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) MAX_WIDTH, (int) MIN_HEIGHT);
            oImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            oImageView.setAdjustViewBounds(true);
            gridImage.setLayoutParams(params);
            oImageView.setTag(0);
            oImageView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.my_route_fragment_bottom_cell_background));
            oImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo(videoPath);
                }
            });
            mImageLoader.displayImage("file://" + videoPaths, oImageView, ImageLoaderDisplayOption.mDisplayImageOptions);
            gridLayout.addView(gridImage);
            getActivity().invalidateOptionsMenu();
        } else if (requestCode == 786 && resultCode == 716) {
            videoPath = null;
            if (!photoList.isEmpty()) {
                photoList.clear();
            }
            isFromRoamGallery = true;
            ArrayList<String> arrayListGallery = data.getStringArrayListExtra(IMAGE_FROM_ROAM_GALLERY);
            photoList.addAll(new ArrayList<String>(arrayListGallery));
            addImageInGrid();
            getActivity().invalidateOptionsMenu();

        }
    }

    /**
     * Called only with RESULT_OK from onActivityResult, so in practice it stores the crop output
     * path.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            filePath = Crop.getOutput(result).getPath();
            getActivity().invalidateOptionsMenu();
        } else if (resultCode == Crop.RESULT_ERROR) {
            filePath = "";
        }
    }

    /**
     * Posts text, mentions, place and audience as a form request. Success closes the screen and
     * broadcasts ACTION_STATUS_UPLOAD_IMAGE. A failure or lack of network re-enables Post so the
     * user can send again.
     */
    private void postTextSattusWithMap(final String status, final String tagProfileIdString) {
        StringRequest sr = null;
        try {
            final String uri = Common.BASE_URL + "activities/PostFeedback";
            sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // getView() is null once the fragment's view is gone, so late responses touch
                    // no views.
                    if (getView() != null) {

                        if ((response.length() > 0) && (getActivity() != null)) {
                            // A reply that is not valid JSON is only tracked; the method returns
                            // before hiding the loading view or leaving the screen.
                            if (!JSONUtils.isJSONValid(response)) {
                                CommonApplication.finishTrackAPICall(MixPanelConstants.TIMING_STATUS_UPDATE, uri, 200, response);
                                return;
                            }
                            CommonApplication.finishTrackAPICall(MixPanelConstants.TIMING_STATUS_UPDATE, uri, 200, "");

                            loadingView.hide();
                            activityCallback.popFragments();

                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(MainActivity.ACTION_STATUS_UPLOAD_IMAGE);
                            getActivity().sendBroadcast(broadcastIntent);

                        }
                        // The place and gallery selection are cleared for any response while the
                        // view exists, even an empty one.
                        CommonApplication.getInstance().logDebug((response.toString()));
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).setmPlaceData(null);
                        }
                        mGalleryDataManager.setSelectedImages(null);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Hides the spinner and re-enables Post so the same text can be sent again.
                    if (getView() != null) {
                        CommonApplication.logErrorAPI(uri, error);
                        loadingView.hide();
                        isoptionMenuEnable = true;
                        getActivity().invalidateOptionsMenu();
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();

                    params.put("ToUserProfileId", String.valueOf(userProfileId));
                    params.put("LikeCommentTypeId", "7");
                    params.put("ParentCommentId", "0");
                    params.put("CircleGroupId", String.valueOf(circleGroupId));
                    params.put("NewCircleGroup", circleGroupIdString.isEmpty() ? "0" : circleGroupIdString);
                    params.put("ActivityId", String.valueOf(Common.ACTIVITY_USER_FEEDBACK));
                    params.put("CommentDescription", status.trim());
                    params.put("TagProfileId", tagProfileIdString);
                    params.put("ParentActivityTypeId", "0");
                    params.put("ParentUserActivityId", "0");

                    if (placeData != null) {
                        params.put("CheckinLocation", String.valueOf(placeData.getName() + " " + placeData.getVicinity()));
                        params.put("latitude", String.valueOf(placeData.getLocation().getLat()));
                        params.put("longitude", String.valueOf(placeData.getLocation().getLng()));
                        // The duration label becomes minutes: "30 mins" to "30", "1 hour" to "60",
                        // "3 hours" to "180"; any other label sends an empty string.
                        if (dontUpdateSelected == 0) {
                            String time = "";
                            if (chekingTimeSelected.equals("30 mins")) {
                                time = "30";
                            } else if (chekingTimeSelected.equals("1 hour")) {
                                time = "60";
                            } else if (chekingTimeSelected.equals("3 hours")) {
                                time = "180";
                            }
                            params.put("MapUpdateAfterCheckIn", time);
                            params.put("DontUpdateOnMap", "0");
                        } else {
                            params.put("MapUpdateAfterCheckIn", "0");
                            params.put("DontUpdateOnMap", "1");
                        }
                    } else {
                        params.put("MapUpdateAfterCheckIn", "0");
                        params.put("DontUpdateOnMap", "0");
                    }
                    params.put("IsFacebookConnect", (facebook_connect.isChecked() ? "true" : "false"));
                    params.put("IsTwitterConnect", (twitter_connect.isChecked() ? "true" : "false"));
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

        } catch (final Exception e1) {
            loadingView.hide();
            e1.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        // Offline, nothing is queued: the message view appears and Post is re-enabled.
        if (commonObj.isNetworkAvailable()) {
            CommonApplication.startTrackAPICall(MixPanelConstants.TIMING_STATUS_UPDATE);
            loadingView.show();
            requestQueue.add(sr);
        } else {
            mMessageView.show();
            isoptionMenuEnable = true;
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Answers at once with the bucket name and starts the friend search; parseResponse later
     * delivers results under the same "cities-memory" name, so the two strings must match.
     */
    @NonNull
    @Override
    public List<String> onQueryReceived(@NonNull QueryToken queryToken) {
        final List<String> buckets = Collections.singletonList("cities-memory");
        getSearchData(queryToken);
        return buckets;
    }

    /**
     * Runs on every edit of the message field.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Refreshes the menu while there is text, and also when the text is cleared with no
            // crop file and no place, so Post can disappear.
            if (mEditTextMessageEditText.getText().length() > 0) {
                getActivity().invalidateOptionsMenu();
            } else if (filePath.length() <= 0 && placeData == null) {
                getActivity().invalidateOptionsMenu();
            }

            // Shows the characters left: 192 typed leaves 8 and turns the label red, 191 leaves 9
            // and keeps it dark gray. Past 200 the count goes negative.
            mTextCountTextView.setText(String.valueOf(MAXIMUM_TEXT_COUNT - mEditTextMessageEditText.getText().length()));
            if ((MAXIMUM_TEXT_COUNT - mEditTextMessageEditText.getText().length()) <= 8) {
                mTextCountTextView.setBackgroundColor(getResources().getColor(R.color.Red));
            } else {
                mTextCountTextView.setBackgroundColor(getResources().getColor(R.color.DarkGray));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    /**
     * The list and album arguments are not used for the file: it stores album_id and starts
     * SelectedImage on the photo at uploadIndex.
     */
    public void uploadImage(ArrayList<String> GallerySavedDataList, String album_id) {
        albumId = album_id;
        new SelectedImage().execute(photoList.get(uploadIndex));
    }

    /**
     * Runs on the background thread of SelectedImage. It compresses the photo into a temp PNG,
     * sends it with the message and check-in fields as a multipart POST, records whether the
     * status was 2xx, and keeps the AlbumId from the reply.
     */
    public void uploadSelectedImage(String imageSelectedPath) {
        String url = Common.BASE_URL + "Activities/PostPhotoAsActivities";
        String postMessageString = "";
        String tagProfileIdString = "";
        // The literal "write something" and empty text both mean no title and no tags.
        if (!mEditTextMessageEditText.getText().toString().equals("write something") && !mEditTextMessageEditText.getText().toString().equals("")) {
            MentionsEditable text = mEditTextMessageEditText.getText();
            List<MentionSpan> list = mEditTextMessageEditText.getMentionSpans();
            int i = 1;
            postMessageString = text.toString();
            StringBuilder tagProfileId = new StringBuilder();
            for (MentionSpan span : list) {
                int id = ((StatusMentionSearchData) span.getMention()).getFriendProfileId();
                String name = ((StatusMentionSearchData) span.getMention()).getFriendUserName();
                // Each mention's first occurrence is replaced by a numbered placeholder: "Met Ann
                // and Bo" with Ann (id 5) and Bo (id 9) becomes "Met para:1 and para:2", with tags
                // "5,9". Pattern.quote makes the name match literally.
                postMessageString = postMessageString.replaceFirst(Pattern.quote(name), "para:" + i);
                tagProfileId.append(String.valueOf(id));
                tagProfileId.append(",");
                i += 1;
            }
            if (tagProfileId.length() > 0) {
                tagProfileIdString = tagProfileId.substring(0, tagProfileId.length() - 1);
            } else {
                tagProfileIdString = "";
            }
        }

        File outputFile = null;
        HttpClient httpclient = null;
        // Reset before each attempt so any exception leaves it false.
        mUploadSucceeded = false;
        try {
            File file = new File(imageSelectedPath);
            // get default cache directory
            File outputDir = getActivity().getCacheDir();
            // create temp file
            outputFile = File.createTempFile("temp", ".png", outputDir);
            // When compression reports failure nothing is sent, and mUploadSucceeded stays false.
            boolean isDone = ImageUtils.compressImage(file.getAbsolutePath(), outputFile.getAbsolutePath());
            if (isDone) {
                httpclient = new DefaultHttpClient();
                httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
                HttpPost httppost = new HttpPost(url);
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                builder.addBinaryBody("image", outputFile, ContentType.MULTIPART_FORM_DATA, outputFile.getName());
                builder.addTextBody("Title", postMessageString.trim(), ContentType.create("text/plain", MIME.UTF8_CHARSET));
                builder.addTextBody("TagProfileId", tagProfileIdString);
                if (groupPhotoType == 0) {
                    builder.addTextBody("ActivityId", String.valueOf(Common.ACTIVITY_ADD_NEW_PHOTO));
                } else {
                    builder.addTextBody("ActivityId", String.valueOf(Common.ACTIVITY_USER_FEEDBACK));
                }
                builder.addTextBody("UserProfileId", String.valueOf(userProfileId));
                builder.addTextBody("AlbumId", albumId);
                builder.addTextBody("GroupPhotoType", String.valueOf(groupPhotoType));

                if (placeData != null) {


                    builder.addTextBody("CheckInLocation", String.valueOf(placeData.getName() + " " + placeData.getVicinity()));
                    builder.addTextBody("latitude", String.valueOf(placeData.getLocation().getLat()));
                    builder.addTextBody("longitude", String.valueOf(placeData.getLocation().getLng()));
                    if (dontUpdateSelected == 0) {
                        String time = "";
                        if (chekingTimeSelected.equals("30 mins")) {
                            time = "30";
                        } else if (chekingTimeSelected.equals("1 hour")) {
                            time = "60";
                        } else if (chekingTimeSelected.equals("3 hours")) {
                            time = "180";
                        }
                        builder.addTextBody("MapUpdateAfterCheckIn", time);
                        builder.addTextBody("DontUpdateOnMap", "0");
                    } else {
                        builder.addTextBody("MapUpdateAfterCheckIn", "0");
                        builder.addTextBody("DontUpdateOnMap", "1");
                    }
                } else {
                    builder.addTextBody("CheckInLocation", "");
                    builder.addTextBody("latitude", String.valueOf(0.0));
                    builder.addTextBody("longitude", String.valueOf(0.0));
                    builder.addTextBody("MapUpdateAfterCheckIn", "0");
                    builder.addTextBody("DontUpdateOnMap", "0");
                }
                builder.addTextBody("IsFacebookConnect", (facebook_connect.isChecked() ? "true" : "false"));
                builder.addTextBody("IsTwitterConnect", (twitter_connect.isChecked() ? "true" : "false"));
                builder.addTextBody("CircleGroupId", String.valueOf(circleGroupId));
                builder.addTextBody("NewCircleGroup", circleGroupIdString);

                // Decodes only the bounds of the compressed file to report its pixel size without
                // loading the bitmap.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(outputFile.getAbsolutePath(), options);
                builder.addTextBody("ImageWidth", String.valueOf(options.outWidth));
                builder.addTextBody("ImageHeight", String.valueOf(options.outHeight));

                HttpEntity entity = builder.build();
                httppost.setEntity(entity);
                LoginManager.getInstance(getActivity()).addDefaultHeadersToPost(httppost);
                System.out.println("executing request " + httppost.getRequestLine());
                HttpResponse response1 = httpclient.execute(httppost);
                LoginManager.getInstance(getActivity()).handleResponseHeader(response1);
                int status = response1.getStatusLine().getStatusCode();
                // Success is taken from the status code alone and set before the body is parsed,
                // so a 2xx reply without valid JSON still counts as success.
                mUploadSucceeded = status >= 200 && status < 300;
                String result = EntityUtils.toString(response1.getEntity());
                JSONObject jsonObject = new JSONObject(result);
                // Later photos in the same post send this AlbumId so they join one album.
                albumId = jsonObject.getString("AlbumId");
            }
        } catch (Exception e) {
            CommonApplication.getInstance().logDebug("readJSONFeed" + e.getLocalizedMessage());
        } finally {
            // The client's connections are closed and the temp file removed whether or not the
            // send worked.
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
            if (outputFile != null) {
                outputFile.delete();
            }
        }

    }

    /**
     * Shows the loading view, sends one photo off the main thread, then either queues the rest or
     * finishes the screen.
     */
    private class SelectedImage extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.show();
        }

        /**
         * Sends the photo at the given path and returns nothing; the outcome is read from
         * mUploadSucceeded.
         */
        @Override
        protected String doInBackground(String... params) {
            uploadSelectedImage(params[0]);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // uploadIndex stays 0, so with two or more photos this branch queues photos 1 onward
            // into one upload-service request; with a single photo the else branch finishes the
            // screen.
            if (uploadIndex < photoList.size() - 1) {


                MultipartUploadRequest request = null;
                final String serverUrlString = Common.BASE_URL + "Activities/PostPhotoAsActivities";

                final String uploadId = UUID.randomUUID().toString();
                try {
                    // A fresh UUID names the upload so the notification's cancel action can target
                    // it. Only one retry is allowed.
                    request = (MultipartUploadRequest) new MultipartUploadRequest(getActivity(), uploadId, serverUrlString)
                            .setMethod("POST")
                            .setUtf8Charset()
                            .setNotificationConfig(getNotificationConfig(uploadId, R.string.multipart_upload))
                            .setMaxRetries(1);
                    request.setUsesFixedLengthStreamingMode(true);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }


                // Each remaining photo is compressed and added with its own copy of the post
                // fields.
                for (int i = 1; i < photoList.size(); i++) {


                    uploaMultipleImage(photoList.get(i), request);
                }
                request.startUpload();
            } else {
                // If the view is already gone nothing is shown or popped.
                if (getView() != null) {
                    loadingView.hide();
                    // A failed upload keeps this screen open so the user can try again.
                    if (!mUploadSucceeded) {
                        commonObj.showLongToast("Could not post the image. Please try again.");
                        isoptionMenuEnable = true;
                        getActivity().invalidateOptionsMenu();
                        return;
                    }
                    activityCallback.popFragments();
                    mGalleryDataManager.setSelectedImages(null);
                    ((MainActivity) getActivity()).setmPlaceData(null);
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(MainActivity.ACTION_STATUS_UPLOAD_IMAGE);
                    getActivity().sendBroadcast(broadcastIntent);

                }
            }
        }
    }


    /**
     * Searches the user's friends for the typed keywords, sending a JSON body with page 1 and
     * group 0. Results go to parseResponse; errors are only logged.
     */
    public void getSearchData(final QueryToken queryToken) {
        StringRequest sr = null;
        try {
            final String uri = Common.BASE_URL + "friend/myfriendsfortag";
            sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getView() != null) {

                        CommonApplication.getInstance().logDebug((response));
                        parseResponse(response, queryToken);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() != null) {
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
                    try {
                        return params.toString().getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Reached only if UTF-8 encoding throws, in which case the platform default
                    // charset is used.
                    return params.toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };

        } catch (final Exception e1) {
            e1.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * Turns the friend list into suggestions, leaving out friends already mentioned in the text.
     * An empty list delivers nothing, and any parse error is swallowed, so no suggestions appear.
     */
    private void parseResponse(final String response, QueryToken queryToken) {
        try {
            final StatusMentionSearchData[] searchData = new Gson().fromJson(response, StatusMentionSearchData[].class);
            if (searchData.length > 0) {

                List<StatusMentionSearchData> suggestions = new ArrayList<StatusMentionSearchData>();
                suggestions.addAll(Arrays.asList(searchData));
                List<MentionSpan> mentionData = mEditTextMessageEditText.getMentionSpans();
                // Each existing mention's profile id is looked up in the suggestions and removed,
                // so a friend cannot be tagged twice.
                for (MentionSpan data : mentionData) {
                    int profileId = ((StatusMentionSearchData) data.getMention()).getFriendProfileId();


                    final int index = commonObj.indexOfSearchData(suggestions, String.valueOf(profileId));

                    if (index != -1) {
                        suggestions.remove(index);
                    }
                }

                final SuggestionsResult result = new SuggestionsResult(queryToken, suggestions);
                mEditTextMessageEditText.onReceiveSuggestionsResult(result, "cities-memory");

            }
        } catch (final Exception e) {
        }
    }

    /**
     * Animates the expanded image from the thumbnail's on-screen rectangle to the full container,
     * and back again when it is tapped. A running animation is cancelled first so two never fight
     * over the view.
     */
    private void zoomImageFromThumb(final View thumbView, String path) {
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }
        mImageLoader.displayImage("file://" + path, mExpandedImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithNoCacheEmpty);
        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();
        thumbView.getGlobalVisibleRect(startBounds);
        getView().findViewById(R.id.container).getGlobalVisibleRect(finalBounds, globalOffset);
        // Both rectangles are moved into the container's coordinates so the X and Y animations use
        // the same origin.
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);
        float startScale;
        // Grows the start rectangle to the container's aspect ratio. A 200x100 thumb into a
        // 1000x1000 container takes the else branch: startScale = 0.2, startHeight = 200,
        // deltaHeight = 50, so the start becomes 200x200 centred on the thumb.
        if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }
        // The thumbnail is hidden while the enlarged copy is shown and made visible again when the
        // zoom-out ends or is cancelled.
        thumbView.setAlpha(0f);
        mExpandedImageView.setVisibility(View.VISIBLE);
        // Pivoting at the top-left corner makes scaling line up with the X and Y positions.
        mExpandedImageView.setPivotX(0f);
        mExpandedImageView.setPivotY(0f);
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(mExpandedImageView, View.X, startBounds.left, finalBounds.left)).with(ObjectAnimator.ofFloat(mExpandedImageView, View.Y, startBounds.top, finalBounds.top)).with(ObjectAnimator.ofFloat(mExpandedImageView, View.SCALE_X, startScale, 1f)).with(ObjectAnimator.ofFloat(mExpandedImageView, View.SCALE_Y, startScale, 1f));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimator = null;
            }
        });
        set.start();
        mCurrentAnimator = set;
        final float startScaleFinal = startScale;
        // Tapping the enlarged image reverses the animation using the captured start bounds and
        // scale.
        mExpandedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentAnimator != null) {
                    mCurrentAnimator.cancel();
                }
                AnimatorSet set = new AnimatorSet();
                set.play(ObjectAnimator.ofFloat(mExpandedImageView, View.X, startBounds.left)).with(ObjectAnimator.ofFloat(mExpandedImageView, View.Y, startBounds.top)).with(ObjectAnimator.ofFloat(mExpandedImageView, View.SCALE_X, startScaleFinal)).with(ObjectAnimator.ofFloat(mExpandedImageView, View.SCALE_Y, startScaleFinal));
                set.setDuration(mShortAnimationDuration);
                set.setInterpolator(new DecelerateInterpolator());
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        thumbView.setAlpha(1f);
                        mExpandedImageView.setVisibility(View.GONE);
                        mCurrentAnimator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        thumbView.setAlpha(1f);
                        mExpandedImageView.setVisibility(View.GONE);
                        mCurrentAnimator = null;
                    }
                });
                set.start();
                mCurrentAnimator = set;
            }
        });
    }

    /**
     * Redraws the preview from photoList, showing at most three cells. One photo fills a single
     * cell. For two or three, the first photo's shape chooses the layout: landscape puts it across
     * the top, portrait puts it down the left.
     */
    private void addImageInGrid() {
        // Example: 7 photos show 3 cells, and the third carries a "+4" badge.
        int totalImages = (photoList.size() > 3) ? 3 : photoList.size();
        gridLayout.removeAllViews();
        if (totalImages == 0) {

        } else if (totalImages == 1) {
            gridLayout.setColumnCount(1);
            gridLayout.setRowCount(1);
            final View gridImage = LayoutInflater.from(getContext()).inflate(R.layout.myroute_list_row_grid_image, null);
            ImageView oImageView = (ImageView) gridImage.findViewById(R.id.gridimage);
            TextView countTextView = (TextView) gridImage.findViewById(R.id.count_textView);
            countTextView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) MAX_WIDTH, (int) MIN_HEIGHT);
            oImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            oImageView.setAdjustViewBounds(true);
            oImageView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.my_route_fragment_bottom_cell_background));
            gridImage.setLayoutParams(params);
            oImageView.setTag(0);
            oImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = Integer.valueOf(view.getTag().toString());
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("image_list", photoList);
                    bundle.putInt("position", Integer.valueOf(position));
                    Intent intent = new Intent(getActivity(), PhotosViewActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE_OPEN_PHOTOS);
                }
            });
            mImageLoader.displayImage("file://" + photoList.get(0), oImageView, ImageLoaderDisplayOption.mDisplayImageOptions);
            gridLayout.addView(gridImage);
        } else {
            int imageWidth;
            int tempWidth = 0, tempHeight = 0;
            try {
                android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(new File(photoList.get(0)).getAbsolutePath(), options);
                tempWidth = options.outWidth;
                tempHeight = options.outHeight;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Height comes from the first photo: a 600 px tall image (below MAX_WIDTH 1080) gets
            // MIN_HEIGHT 640, while a 3000 px tall one keeps 3000. Landscape halves it and uses
            // the full width; portrait keeps it and uses half the width. If decoding throws, both
            // sizes stay 0 and the portrait branch applies.
            int imageHeight = (tempHeight < MAX_WIDTH) ? (int) MIN_HEIGHT : tempHeight;
            if (tempWidth > tempHeight) {
                imageWidth = (int) MAX_WIDTH;
                imageHeight = imageHeight / 2;
            } else {
                imageWidth = (int) MAX_WIDTH / 2;
            }
            // Here totalImages is only 2 or 3, so column is 2 and row is 1, giving a two-by-two
            // grid.
            int column = ((totalImages == 2) || (totalImages == 3)) ? 2 : 1;
            int row = totalImages / column;
            gridLayout.setColumnCount(column);
            gridLayout.setRowCount(row + 1);
            int i = 0, c = 0, r = 0;
            while (i < totalImages) {
                if (c == column) {
                    c = 0;
                    r++;
                }
                final View gridImage = LayoutInflater.from(getContext()).inflate(R.layout.myroute_list_row_grid_image, null);
                ImageView oImageView = (ImageView) gridImage.findViewById(R.id.gridimage);
                oImageView.setTag(i);
                TextView countTextView = (TextView) gridImage.findViewById(R.id.count_textView);
                countTextView.setVisibility(View.GONE);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.width = imageWidth;
                params.height = imageHeight;
                params.setGravity(Gravity.CENTER);
                // The first cell spans both columns in the landscape layout and both rows in the
                // portrait one. With two photos it gets a 10 px gap on the side facing the second.
                if ((((totalImages == 3) || (totalImages == 2)) && ((imageWidth == MAX_WIDTH) && (i == 0)))) {
                    params.columnSpec = GridLayout.spec(0, 2);
                    if (totalImages == 2 && i == 0) {
                        params.bottomMargin = 10;
                    }
                } else if (((totalImages == 3) || (totalImages == 2)) && (imageWidth < MAX_WIDTH) && (i == 0)) {
                    params.rowSpec = GridLayout.spec(0, 2);
                    if (totalImages == 2 && i == 0) {
                        params.rightMargin = 10;
                    }
                }
                // In the three-photo landscape layout the two lower cells take half the width
                // each.
                if (totalImages == 3 && imageWidth == MAX_WIDTH && (i == 1 || i == 2)) {
                    params.width = imageWidth / 2;
                    params.rightMargin = 10;
                    params.topMargin = 10;
                } else if (totalImages == 3 && imageWidth < MAX_WIDTH && (i == 1 || i == 2)) {
                    params.height = imageHeight / 2;
                    params.leftMargin = 10;
                    if (i == 2) {
                        params.topMargin = 10;
                        params.height = imageHeight / 2 - 10;
                    }
                }
                // The badge counts photos beyond the three shown.
                if (i == 2 && photoList.size() > 3) {
                    countTextView.setVisibility(View.VISIBLE);
                    countTextView.setText("+" + (photoList.size() - 3));
                }
                gridImage.setLayoutParams(params);
                oImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                oImageView.setAdjustViewBounds(true);
                oImageView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.my_route_fragment_bottom_cell_background));
                mImageLoader.displayImage("file://" + photoList.get(i), oImageView, ImageLoaderDisplayOption.mDisplayImageOptions);
                gridLayout.addView(gridImage);
                oImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = Integer.valueOf(view.getTag().toString());
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("image_list", photoList);
                        bundle.putInt("position", Integer.valueOf(position));
                        Intent intent = new Intent(getActivity(), PhotosViewActivity.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQUEST_CODE_OPEN_PHOTOS);
                    }
                });
                c++;
                i++;
            }
        }
    }


    /**
     * Refuses to check a sharing box when the social data shows the account is not connected: the
     * box is unchecked again and an alert is shown. Unchecking re-enters this method with
     * isChecked false, which changes nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {

            case R.id.checkBox_facebook:
                if (socialdata != null) {
                    if (isChecked && !socialdata.isIsFacebookConnect()) {
                        facebook_connect.setChecked(false);
                        commonObj.showAlertDialog(getActivity().getString(R.string.social_alert));

                    }
                }
                break;

            case R.id.checkBox_twiter:
                if (socialdata != null) {
                    if (isChecked && !socialdata.isIsTwitterConnect()) {
                        twitter_connect.setChecked(false);
                        commonObj.showAlertDialog(getActivity().getString(R.string.social_alert));

                    }
                }
                break;
            default:
                break;
        }


    }


    /**
     * Adds one photo with the full set of post fields to the shared upload-service request. Any
     * failure skips just that photo.
     */
    private void uploaMultipleImage(String imageSelectedPath, MultipartUploadRequest request) {
        try {
            String postMessageString = "";
            String tagProfileIdString = "";
            if (!mEditTextMessageEditText.getText().toString().equals("write something") && !mEditTextMessageEditText.getText().toString().equals("")) {
                MentionsEditable text = mEditTextMessageEditText.getText();
                List<MentionSpan> list = mEditTextMessageEditText.getMentionSpans();
                int i = 1;
                postMessageString = text.toString();
                StringBuilder tagProfileId = new StringBuilder();
                for (MentionSpan span : list) {
                    int id = ((StatusMentionSearchData) span.getMention()).getFriendProfileId();
                    String name = ((StatusMentionSearchData) span.getMention()).getFriendUserName();
                    postMessageString = postMessageString.replaceFirst(Pattern.quote(name), "para:" + i);
                    tagProfileId.append(String.valueOf(id));
                    tagProfileId.append(",");
                    i += 1;
                }
                if (tagProfileId.length() > 0) {
                    tagProfileIdString = tagProfileId.substring(0, tagProfileId.length() - 1);
                } else {
                    tagProfileIdString = "";
                }
            }
            File file = new File(imageSelectedPath);
            // get default cache directory
            File outputDir = getActivity().getCacheDir();
            // create temp file
            File outputFile = File.createTempFile("temp", ".png", outputDir);
            // The temp file is kept because the request stores only its path and reads the file
            // when the upload runs.
            boolean isDone = ImageUtils.compressImage(file.getAbsolutePath(), outputFile.getAbsolutePath());
            if (isDone) {
                request.addFileToUpload(outputFile.getAbsolutePath(), "image");
                // Headers are added on every call, once per queued photo.
                LoginManager.getInstance(getActivity()).addHeadersToPost(request);
                request.addParameter("Title", postMessageString.trim());
                request.addParameter("TagProfileId", tagProfileIdString);
                if (groupPhotoType == 0) {
                    request.addParameter("ActivityId", String.valueOf(Common.ACTIVITY_ADD_NEW_PHOTO));
                } else {
                    request.addParameter("ActivityId", String.valueOf(Common.ACTIVITY_USER_FEEDBACK));
                }
                request.addParameter("UserProfileId", String.valueOf(userProfileId));
                request.addParameter("AlbumId", albumId);
                request.addParameter("GroupPhotoType", String.valueOf(groupPhotoType));
                if (placeData != null) {
                    request.addParameter("CheckInLocation", String.valueOf(placeData.getName() + " " + placeData.getVicinity()));
                    request.addParameter("latitude", String.valueOf(placeData.getLocation().getLat()));
                    request.addParameter("longitude", String.valueOf(placeData.getLocation().getLng()));
                    if (dontUpdateSelected == 0) {
                        String time = "";
                        if (chekingTimeSelected.equals("30 mins")) {
                            time = "30";
                        } else if (chekingTimeSelected.equals("1 hour")) {
                            time = "60";
                        } else if (chekingTimeSelected.equals("3 hours")) {
                            time = "180";
                        }
                        request.addParameter("MapUpdateAfterCheckIn", time);
                        request.addParameter("DontUpdateOnMap", "0");
                    } else {
                        request.addParameter("MapUpdateAfterCheckIn", "0");
                        request.addParameter("DontUpdateOnMap", "1");
                    }
                } else {
                    request.addParameter("CheckInLocation", "");
                    request.addParameter("latitude", String.valueOf(0.0));
                    request.addParameter("longitude", String.valueOf(0.0));
                    request.addParameter("MapUpdateAfterCheckIn", "0");
                    request.addParameter("DontUpdateOnMap", "0");
                }
                request.addParameter("IsFacebookConnect", (facebook_connect.isChecked() ? "true" : "false"));
                request.addParameter("IsTwitterConnect", (twitter_connect.isChecked() ? "true" : "false"));
                request.addParameter("CircleGroupId", String.valueOf(circleGroupId));
                request.addParameter("NewCircleGroup", circleGroupIdString);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(outputFile.getAbsolutePath(), options);
                request.addParameter("ImageWidth", String.valueOf(options.outWidth));
                request.addParameter("ImageHeight", String.valueOf(options.outHeight));
            }

        } catch (IllegalArgumentException e) {
        } catch (FileNotFoundException fileNotFoundException) {
        } catch (MalformedURLException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks how long to show the user at the place, then sends the post. Every choice disables Post
     * first. Index 0 switches map updates off; the others keep the label, which later maps to
     * minutes.
     */
    private void showChooserForCheckinTime() {

        CharSequence[] items = {"Don't Update on Map", "30 mins", "1 hour", "3 hours"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Show yourself at this location for");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Index 0 sets the flag that sends DontUpdateOnMap "1" and MapUpdateAfterCheckIn
                // "0".
                if (item == 0) {
                    isoptionMenuEnable = false;
                    getActivity().invalidateOptionsMenu();
                    dontUpdateSelected = 1;
                    chekingTimeSelected = "0";


                } else if (item == 1) {
                    isoptionMenuEnable = false;
                    getActivity().invalidateOptionsMenu();
                    dontUpdateSelected = 0;
                    chekingTimeSelected = items[item].toString();

                } else if (item == 2) {
                    isoptionMenuEnable = false;
                    getActivity().invalidateOptionsMenu();
                    dontUpdateSelected = 0;
                    chekingTimeSelected = items[item].toString();

                } else {
                    isoptionMenuEnable = false;
                    getActivity().invalidateOptionsMenu();
                    dontUpdateSelected = 0;
                    chekingTimeSelected = items[item].toString();

                }

                dialog.cancel();
                // Same split as the menu handler: no media means an immediate text post, otherwise
                // a pending post.
                if (photoList.size() <= 0 && videoPath == null) {
                    postStatuswithOrWithoutPhoto();
                } else {
                    prepareTempData();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Converts mentions to numbered placeholders and a comma-separated tag list, as in
     * uploadSelectedImage, and sends the result. An empty message sends an empty status with no
     * tags, which covers place-only check-ins.
     */
    private void postStatuswithOrWithoutPhoto() {
        if (!mEditTextMessageEditText.getText().toString().equals("")) {
            MentionsEditable text = mEditTextMessageEditText.getText();
            List<MentionSpan> list = mEditTextMessageEditText.getMentionSpans();
            int i = 1;
            String stringText = text.toString();
            StringBuilder tagProfileId = new StringBuilder();
            for (MentionSpan span : list) {
                text.getSpanStart(span);
                text.getSpanEnd(span);
                int id = ((StatusMentionSearchData) span.getMention()).getFriendProfileId();
                String name = ((StatusMentionSearchData) span.getMention()).getFriendUserName();
                stringText = stringText.replaceFirst(Pattern.quote(name), "para:" + i);
                tagProfileId.append(String.valueOf(id));
                tagProfileId.append(",");
                i += 1;
            }
            String tagProfileIdString;
            if (tagProfileId.length() > 0) {
                tagProfileIdString = tagProfileId.substring(0, tagProfileId.length() - 1);
            } else {
                tagProfileIdString = "";
            }
            postTextSattusWithMap(stringText, tagProfileIdString);
        } else {
            postTextSattusWithMap("", "");
        }
    }

    /**
     * Get a notification config constructed in the Context
     *
     * @param uploadId the unique ID of the upload task
     * @param title    the title value for the notification
     * @return the valid notification configuration
     */
    protected UploadNotificationConfig getNotificationConfig(final String uploadId, final @StringRes int title) {
        UploadNotificationConfig config = new UploadNotificationConfig();
        // All uploads share request code 1 with FLAG_UPDATE_CURRENT, so tapping any upload
        // notification opens MainActivity.
        PendingIntent clickIntent = PendingIntent.getActivity(getActivity(), 1, new Intent(getActivity(), MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        config.setTitleForAllStatuses(getString(title)).setRingToneEnabled(true).setClickIntentForAllStatuses(clickIntent).setClearOnActionForAllStatuses(true);

        config.getProgress().message = getString(R.string.uploading);
        config.getProgress().iconResourceID = R.drawable.ic_upload;
        config.getProgress().iconColorResourceID = Color.BLUE;
        // The cancel action is tied to this uploadId so it stops only this upload.
        config.getProgress().actions.add(new UploadNotificationAction(R.drawable.ic_cancelled, getString(R.string.cancel_upload), NotificationActions.getCancelUploadAction(getActivity(), 1, uploadId)));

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
     * Lets the screen that opened this one receive the pending post and show it before the upload
     * finishes.
     */
    public interface AddStatusCallback {
        /**
         * Called with the pending status data once it has been queued for upload
         */
        public void OnStatusAdded(MyRouteData myRouteData);
    }

    /**
     * Turns the current selections into a pending MyRouteData marked as the logged-in user's own
     * post, saves it through LoginManager, closes the screen and passes it to the static callback.
     * Mentions become numbered placeholders, and the ids and names are kept as separate
     * comma-joined lists.
     */
    private void prepareTempData() {
        String stringText = "";
        String tagUserNames = "";
        String tagProfilesIds = "";
        if (!mEditTextMessageEditText.getText().toString().equals("")) {
            MentionsEditable text = mEditTextMessageEditText.getText();
            List<MentionSpan> list = mEditTextMessageEditText.getMentionSpans();
            int i = 1;
            stringText = text.toString();
            StringBuilder tagProfileId = new StringBuilder();
            StringBuilder tagProfileNames = new StringBuilder();
            for (MentionSpan span : list) {
                text.getSpanStart(span);
                text.getSpanEnd(span);
                int id = ((StatusMentionSearchData) span.getMention()).getFriendProfileId();
                String name = ((StatusMentionSearchData) span.getMention()).getFriendUserName();
                stringText = stringText.replaceFirst(Pattern.quote(name), "para:" + i);
                tagProfileId.append(String.valueOf(id));
                tagProfileId.append(",");
                tagProfileNames.append(name);
                tagProfileNames.append(",");
                i += 1;
            }
            if (tagProfileId.length() > 0) {
                tagProfilesIds = tagProfileId.substring(0, tagProfileId.length() - 1);

            } else {
                tagProfilesIds = "";
            }
            if (tagProfileNames.length() > 0) {
                tagUserNames = tagProfileNames.substring(0, tagProfileNames.length() - 1);
            } else {
                tagUserNames = "";
            }
        }
        // The pending item's date is today formatted as a short month name, a two-digit day and a
        // four-digit year.
        SimpleDateFormat spf = new SimpleDateFormat("MMM dd, yyyy");
        String formattedDate = spf.format(Calendar.getInstance().getTime());
        UserData mLoginUsrData = LoginManager.getInstance(getActivity()).getUserData();
        MyRouteData mtempData = new MyRouteData();
        mtempData.setAnnouncementTitle(null);
        mtempData.setUserActivityId(0L);
        mtempData.setActivityId(39L);
        mtempData.setAlbumId(0L);
        // The album type marks a video post apart from a photo post.
        if (videoPath == null) {
            mtempData.setAlbumType(0);
        } else {
            mtempData.setAlbumType(4);
        }
        mtempData.setTotalCount(photoList.size());
        mtempData.setParentId(0L);
        mtempData.setFromUserProfileId(mLoginUsrData.getUserProfileId());
        mtempData.setSenderUserName(mLoginUsrData.getUserName());
        mtempData.setSenderUserImageUrl(mLoginUsrData.getUserProfileCoverPictureURL());
        mtempData.setToUserProfileId(mLoginUsrData.getUserProfileId());
        mtempData.setReceiverUserName(mLoginUsrData.getUserName());
        mtempData.setCreatedDate(formattedDate);
        mtempData.setCommentId(0L);
        mtempData.setCommentDescription(null);
        mtempData.setTotalCommentReplyCount(0L);
        mtempData.setTotalCommentLikeCount(0L);
        mtempData.setLikeCommentTypeId(7L);
        mtempData.setUserLikeIt(false);
        mtempData.setSenderUserUniqueName(mLoginUsrData.getUserProfileUniqueName());
        mtempData.setRecieverUserUniqueName(mLoginUsrData.getUserProfileUniqueName());
        // All photo paths are joined into one comma-separated string for the pending item.
        String result = TextUtils.join(",", photoList);
        mtempData.setFilepath(result);
        mtempData.setVideoThumbnailUrl(videoPath);
        mtempData.setPhotostitle(stringText);
        mtempData.setPhotoscommentcount(0L);
        mtempData.setPhotoslikecount(0L);
        mtempData.setPhotosId(0L);
        mtempData.setRideMakeModel(null);
        if (placeData != null) {
            mtempData.setCheckinLocation(String.valueOf(placeData.getName() + " " + placeData.getVicinity()));
            mtempData.setCheckinLatitude(Double.valueOf(placeData.getLocation().getLat()));
            mtempData.setCheckinLongitude(Double.valueOf(placeData.getLocation().getLng()));
            // Same minute mapping as the network requests; without a place the map fields are left
            // unset.
            if (dontUpdateSelected == 0) {
                String time = "";
                if (chekingTimeSelected.equals("30 mins")) {
                    time = "30";
                } else if (chekingTimeSelected.equals("1 hour")) {
                    time = "60";
                } else if (chekingTimeSelected.equals("3 hours")) {
                    time = "180";
                }
                mtempData.setMapUpdateAfterCheckIn(time);
                mtempData.setDontUpdateOnMap("0");
            } else {
                mtempData.setMapUpdateAfterCheckIn("0");
                mtempData.setDontUpdateOnMap("1");
            }
        } else {
            mtempData.setCheckinLocation(null);
            mtempData.setCheckinLatitude(0.0);
            mtempData.setCheckinLongitude(0.0);

        }
        mtempData.setUserLikeAcitvity(false);

        mtempData.setRideImage(null);
        mtempData.setImageHeight(null);
        mtempData.setImageWidth(null);
        mtempData.setTagProfileId(tagProfilesIds);
        mtempData.setTagProfileName(tagUserNames);
        mtempData.setImages(null);
        mtempData.setGroupPhotosId(null);
        mtempData.setEmotionsExpression(null);
        mtempData.setLoginUserEmotion(0);
        mtempData.setVideoId(0);
        // Marks the item as not yet confirmed by the server.
        mtempData.setPending(true);

        mtempData.setFacebookConnect(facebook_connect.isChecked());
        mtempData.setTwitterConnect(twitter_connect.isChecked());
        mtempData.setCircleGroupId(String.valueOf(circleGroupId));
        mtempData.setNewCircleGroup(String.valueOf(circleGroupIdString));

        // Saved before the screen closes so the pending post is stored before the callback
        // receives it.
        LoginManager.getInstance(getActivity()).saveUploadRouteData(mtempData);
        activityCallback.popFragments();
        callback.OnStatusAdded(mtempData);

    }
}
