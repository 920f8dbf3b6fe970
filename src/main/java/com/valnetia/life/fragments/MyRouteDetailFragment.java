/*
 * Shows the detail screen for a single feed item: either a map with a marker at a check-in spot,
 * or a zoomable photo with a caption and like and comment buttons. onCreateView decodes the JSON
 * passed in the arguments, picks map or photo mode and records the choice in ismap, which later
 * drives the options menu and postShare. It then fetches the photo's tagged users, and that
 * response fills myRouteTaggedUsersData and calls setData to build the caption. Tag mode lets the
 * owner tap the photo to tag a friend, which posts the tag and fetches the tagged users again. The
 * like button updates the item locally, stores it in MainActivity and posts the like.
 */
package com.valnetia.life.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valnetia.life.MainActivity;
import com.valnetia.life.QuickActionPopup.TagAction;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.MyRouteData;
import com.valnetia.life.datamodel.MyRouteTaggedUsersData;
import com.valnetia.life.datamodel.StatusMentionSearchData;
import com.valnetia.life.datamodel.UserCheckInListData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MyRouteDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Id of the first action item. Selecting it calls postShare, which starts navigation in map
     * mode and shares the image otherwise.
     */
    private static final int MENU_ITEM_POST = 0;
    /**
     * Id of the checkable tag item. Toggling it flips tag mode through enableTag and tints the
     * icon to show the state.
     */
    private static final int ID_TAG_PHOTO = 990;
    /**
     * Argument key for check-in JSON. When present it is handled before any MyRouteData and puts
     * the screen in map mode.
     */
    public static String TAG_HANGOUT_DATA = "my_hangouts";
    /**
     * Argument key for a profile id. setData hides the like button when the item's sender equals
     * this id, and the id is passed on to the comment screens.
     */
    public static String TAG_USER_PROFILE_ID = "UserProfileId";

    private MapView mMapView;
    /**
     * Set by getMapAsync callbacks and cleared in onPause, so every use checks it for null first.
     */
    private GoogleMap map;
    private ImageView mImageView;
    private SupportMapFragment mMapFragment = null;
    /**
     * True in map mode. It is set in onCreateView, before the map is ready, and read by
     * onCreateOptionsMenu and postShare.
     */
    private boolean ismap = false;
    private ActionBar actionBar;
    private PhotoViewAttacher mAttacher;
    private ImageButton likeImageButton, commentImageButton;
    TextView tapText;
    private LoadingView loadingView;
    private MessageView mMessageView;
    /**
     * Stays 0 when the argument is absent.
     */
    private long userProfileId = 0;

    /**
     * Latest fix delivered through locationUpdated, used as the navigation origin in postShare;
     * null until the first update.
     */
    Location mLastLocation;

    private RelativeLayout useractivityRelativeLayout;
    /**
     * Decoded from the arguments, replaced in onResume by the copy held in MainActivity, and
     * changed in place by LikeComment.
     */
    private MyRouteData routedata;
    UserCheckInListData userCheckIndata;


    private TextView photoTitle;
    /**
     * Null until the first tagged-users response arrives; setData reads it, so setData only runs
     * from that response.
     */
    private MyRouteTaggedUsersData myRouteTaggedUsersData;
    /**
     * Set by enableTag; single taps on the photo open the tag popup only while this is true.
     */
    private boolean isTagPhoto = false;


    /**
     * Sets no arguments, so the caller must call setArguments before the fragment is shown,
     * because onCreateView reads them without a null check on its later key lookups.
     */
    public static MyRouteDetailFragment getInstance() {
        MyRouteDetailFragment fragment = new MyRouteDetailFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        this.actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        View rootView = inflater.inflate(R.layout.fragment_my_route_detail, container, false);
        if (getArguments() != null && getArguments().containsKey(TAG_USER_PROFILE_ID)) {
            userProfileId = getArguments().getLong(TAG_USER_PROFILE_ID);
        }

        loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        mMessageView = (MessageView) rootView.findViewById(R.id.messageView);

        useractivityRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.linearLayout1);
        likeImageButton = (ImageButton) rootView.findViewById(R.id.imageButtonLike);
        commentImageButton = (ImageButton) rootView.findViewById(R.id.imageButton_comment);
        likeImageButton.setOnClickListener(this);
        commentImageButton.setOnClickListener(this);

        tapText = (TextView) rootView.findViewById(R.id.galleryTapText);
        photoTitle = (TextView) rootView.findViewById(R.id.photoCaption);
        photoTitle.setTypeface(commonObj.getDefaultFontOne());
        photoTitle.setMovementMethod(LinkMovementMethod.getInstance());

        mImageView = (ImageView) rootView.findViewById(R.id.route_view_imageView);
        // Adds pinch and drag zoom to the photo; mAttacher.update() is called after each image
        // load so the zoom bounds match the new bitmap.
        mAttacher = new PhotoViewAttacher(mImageView);

        mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

            @Override
            public void onViewTap(View view, float x, float y) {

            }
        });

        // A confirmed single tap is used so that a tap is not acted on while it could still become
        // a double tap; all three callbacks return false.
        mAttacher.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                // Acts only in tag mode and while attached. The popup opens only when the item's
                // sender is the logged-in user, so other viewers' taps do nothing.
                if (isTagPhoto && getActivity() != null) {
                    TagAction tagAction = new TagAction(getActivity(), routedata.getPhotosId(), mImageLoader, ImageLoaderDisplayOption.mDisplayImageOptions);
                    if (routedata.getFromUserProfileId() == LoginManager.getInstance(getActivity()).getUserData().getUserProfileId()) {
                        tagAction.initilizeView();
                        // The popup is placed at the touch point; choosing a friend from it posts
                        // the tag for this photo and album.
                        tagAction.show(getView(), motionEvent.getX(), motionEvent.getY());
                        tagAction.setOnActionClickListener(new TagAction.OnActionClickListener() {
                            @Override
                            public void onItemClick(StatusMentionSearchData data) {
                                photoTagFriend(routedata.getPhotosId(), routedata.getAlbumId(), data.getFriendProfileId(), data.getFriendUserName());
                            }
                        });
                    }
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                return false;
            }
        });

        // Pattern uses kk, which is the 1 to 24 hour field. onClick uses the same pattern to
        // serialize routedata for the comment screens, so dates round-trip in one format.
        final Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();
        // Sets the title to the sender's name. When the check-in key is absent, routedata must
        // come from here, because the branches below dereference it.
        if (getArguments().containsKey("MyRouteData")) {
            this.routedata = mGson.fromJson(getArguments().getString("MyRouteData"), MyRouteData.class);
            actionBar.setTitle(this.routedata.getSenderUserName());
        }

        // Initialises the Maps SDK before map and marker factories are used; a failure is ignored
        // and the screen continues.
        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {

        }

        mMapView = (MapView) rootView.findViewById(R.id.map);
        // MapView needs its host to forward lifecycle calls, starting with onCreate here.
        // onResume, onPause, onDestroyView, onSaveInstanceState and onLowMemory below forward the
        // rest.
        mMapView.onCreate(savedInstanceState);

        // Branches are tried in order: check-in data, then a new-photo item with a file path, then
        // a non-photo item with a check-in location, then a ride-comment item with a ride image.
        // If none matches, no visibility is changed and ismap stays false.
        if (getArguments().containsKey(TAG_HANGOUT_DATA)) {
            userCheckIndata = mGson.fromJson(getArguments().getString(TAG_HANGOUT_DATA), UserCheckInListData.class);
            actionBar.setTitle(userCheckIndata.getUserName());

            // Map mode hides the like and comment bar, since those act on routedata.
            useractivityRelativeLayout.setVisibility(View.GONE);
            mMapView.setVisibility(View.VISIBLE);
            // The marker is added only once the map is ready, at the check-in's coordinates.
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    if (map != null) {
                        setUpMap(new LatLng(userCheckIndata.getCheckinLatitude(), userCheckIndata.getCheckinLongitude()));
                    }
                }
            });
            // Set at once rather than in the callback, so the menu offers navigation even before
            // the map has loaded.
            ismap = true;

        } else if ((routedata.getFilepath() != null) && (routedata.getActivityId() == Common.ACTIVITY_ADD_NEW_PHOTO)) {

            // Photo mode shows the like and comment bar and hides the map.
            useractivityRelativeLayout.setVisibility(View.VISIBLE);
            mMapView.setVisibility(View.GONE);

            // The loading indicator is shown when the load starts and hidden on failure,
            // completion or cancel, so it cannot stay up after any outcome.
            mImageLoader.displayImage(Common.getImageUrl(routedata.getFilepath()), mImageView,
                    ImageLoaderDisplayOption.mDisplayImageOptionsWithNoCacheEmpty, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            loadingView.show();
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            loadingView.hide();

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            loadingView.hide();
                            // Recomputes the zoom matrix for the bitmap that just arrived.
                            mAttacher.update();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            loadingView.hide();
                        }
                    });


            ismap = false;
        } else if ((routedata.getCheckinLocation() != null) && (routedata.getActivityId() != Common.ACTIVITY_ADD_NEW_PHOTO)) {
            // Same map setup as the check-in branch, but the coordinates come from the route item
            // itself.
            useractivityRelativeLayout.setVisibility(View.GONE);
            mMapView.setVisibility(View.VISIBLE);
            mMapView.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    if (map != null) {
                        setUpMap(new LatLng(routedata.getCheckinLatitude(), routedata.getCheckinLongitude()));
                    }
                }
            });
            ismap = true;
        } else if (routedata.getRideImage() != null && routedata.getActivityId() == Common.ACTIVITY_USER_COMMENT_ON_MYRIDE) {

            useractivityRelativeLayout.setVisibility(View.VISIBLE);
            mMapView.setVisibility(View.GONE);

            mImageLoader.displayImage(Common.getImageUrl(routedata.getRideImage()), mImageView,
                    ImageLoaderDisplayOption.mDisplayImageOptionsWithNoCacheEmpty, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            loadingView.show();
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            loadingView.hide();

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            loadingView.hide();
                            mAttacher.update();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            loadingView.hide();
                        }
                    });


            ismap = false;
        }


        // Photo id 0 means there is no photo to query. The response calls setData, so the caption
        // stays empty until it arrives.
        if (routedata != null && routedata.getPhotosId() != 0)
            getAllTaggedUsers(routedata.getPhotosId());
        return rootView;
    }

    @Override
    public void locationUpdated(Location location) {
        // Keeps the newest fix so that navigation can start from the current position.
        super.locationUpdated(location);
        mLastLocation = location;
    }

    /**
     * Span over a user name in the caption. It draws without an underline, and a click opens the
     * profile for the stored unique value, which is the id matched to that name.
     */
    private class UserNameClickableSpan extends ClickableSpan {

        String uniqueValue;

        public UserNameClickableSpan(String uniqueValue) {
            this.uniqueValue = uniqueValue;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            startProfileActivity(uniqueValue);
        }
    }

    /**
     * Returns SpannableString based on replacing words of parameter
     * E.g. paraString = "para:1 is sending you a route para:2 to parameter"
     * profileNames = "friend1, friend2"
     */
    private SpannableString getSpannableString(String paraString, String profileIDs, String profileNames) {
        // Replaces each "para:N" with the Nth comma-separated name and colours it and makes it
        // clickable. For "para:1 likes para:2" with names "Ann,Bo" and ids "7,9", Ann lands at 0
        // and Bo at 10, giving "Ann likes Bo" with spans [0,3) to id 7 and [10,12) to id 9. Names
        // are used as split, without trimming.
        String finalString = paraString;
        SpannableString spannableString = null;
        if (finalString == null) {
            spannableString = new SpannableString("");
        } else {
            // ids must have at least as many entries as there are names whose placeholder appears,
            // since ids[i] is read for each of them.
            String[] ids = profileIDs.split(",");
            String[] names = profileNames.split(",");
            int[] positions = new int[names.length];

            for (int i = 0; i < names.length; i++) {
                // Each position is taken from the string after the earlier names were put in, so
                // it matches the final text that the spans are applied to.
                positions[i] = finalString.indexOf("para:" + (i + 1), 0);
                if (positions[i] >= 0) {
                    // replace swaps every occurrence, but only the first occurrence found above
                    // gets spans.
                    finalString = finalString.replace("para:" + (i + 1), names[i]);
                }
            }

            spannableString = new SpannableString(finalString);
            for (int i = 0; i < names.length; i++) {
                if (positions[i] >= 0) {
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_route_fragment_sender_userText_color)),
                            positions[i], positions[i] + names[i].length(), Spannable.SPAN_USER);
                    spannableString.setSpan(new UserNameClickableSpan(ids[i]), positions[i], positions[i]
                            + names[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannableString;
    }

    /**
     * Builds the caption from up to two parts: the item title with its tagged names, then " with "
     * and the photo's tagged users. It falls back to either part alone, or to the plain title or
     * an empty string. It then sets up the like button.
     */
    private void setData() {
        SpannableString span1, span3;
        if (routedata.getTagProfileName() != null && routedata.getTagProfileName().length() > 0) {
            span1 = getSpannableString(routedata.getPhotostitle(), routedata.getTagProfileId(), routedata.getTagProfileName());
            if (myRouteTaggedUsersData.getTaggedUserProfileName() != null && myRouteTaggedUsersData.getTaggedUserProfileName().length() > 0) {
                span3 = getSpannableStringTagPhoto(myRouteTaggedUsersData.getTaggedUsers(), String.valueOf(myRouteTaggedUsersData.getTaggedUserProfileId()), myRouteTaggedUsersData.getTaggedUserProfileName());
                photoTitle.setText(TextUtils.concat(span1, " with ", span3));
            } else {
                photoTitle.setText(span1);
            }
        } else if (myRouteTaggedUsersData.getTaggedUserProfileName() != null && myRouteTaggedUsersData.getTaggedUserProfileName().length() > 0) {
            span3 = getSpannableStringTagPhoto(myRouteTaggedUsersData.getTaggedUsers(), String.valueOf(myRouteTaggedUsersData.getTaggedUserProfileId()), myRouteTaggedUsersData.getTaggedUserProfileName());
            photoTitle.setText(span3);
        } else {
            photoTitle.setText((routedata.getPhotostitle() != null) ? routedata.getPhotostitle() : "");
        }

        // The like button is hidden when the sender matches userProfileId. Otherwise it is shown,
        // and it is disabled with the greyed image once the user has liked the item, so a second
        // like cannot be sent from here.
        if (routedata.getFromUserProfileId() != userProfileId) {
            likeImageButton.setVisibility(View.VISIBLE);
            if (routedata.isUserLikeAcitvity()) {
                likeImageButton.setEnabled(false);
                likeImageButton.setBackgroundResource(R.drawable.swipe_like_disabled);
            } else {
                likeImageButton.setEnabled(true);
                likeImageButton.setBackgroundResource(R.drawable.swipe_like);
            }
        } else {
            likeImageButton.setVisibility(View.GONE);
        }
    }


    /**
     * Opens the profile screen by unique name; the empty tag and the two true flags are passed
     * through to pushFragments unchanged.
     */
    public void startProfileActivity(String value) {
        DetailProfileFragment fragmen_profile = DetailProfileFragment.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString(MyRouteFragment.KEY_USER_UNIQUE_NAME, value);
        fragmen_profile.setArguments(bundle);

        activityCallback.pushFragments("", fragmen_profile, true, true);
    }

    @Override
    public void onResume() {
        // Hides the tabs while the screen is visible; onPause shows them again.
        super.onResume();
        ((MainActivity) getActivity()).hideTabs();
        if (getView() != null) {
            // onPause cleared map, so it is requested again here. Zoom controls are turned off
            // only if the map is already set at this moment, because the async callback may arrive
            // later.
            setUpMapIfNeeded(getView());
            mMapView.onResume();
            if (map != null) {
                map.getUiSettings().setZoomControlsEnabled(false);
            }
        }
        // Picks up the route item stored in MainActivity, which LikeComment writes after a like,
        // and fetches the tagged users again so the caption is rebuilt.
        if (((MainActivity) getActivity()).getMyRouteData() != null) {
            this.routedata = ((MainActivity) getActivity()).getMyRouteData();
            if (routedata != null) {
                getAllTaggedUsers(routedata.getPhotosId());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to MapView and drops the map reference, so later code must wait for a
        // new getMapAsync callback.
        mMapView.onPause();
        map = null;
        ((MainActivity) getActivity()).showTabs();
    }

    @Override
    public void onStop() {
        super.onStop();


    }

    @Override
    public void onDestroyView() {
        // The MapView is destroyed before the fragment's view is torn down, pairing with the
        // mMapView.onCreate call in onCreateView.
        mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Only restores the map reference; it does not add the marker again or move the camera.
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
     * Centres on the point, animates to zoom level 15 and drops a default marker there. The caller
     * must already have a non-null map.
     */
    private void setUpMap(LatLng latLng) {
        map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        map.animateCamera(CameraUpdateFactory.zoomTo(15));
        map.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker()));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Item 0 is added with no order and the tag item with order 1.
        MenuItem item = menu.add(Menu.NONE, MENU_ITEM_POST, Menu.NONE, "");
        MenuItem item1 = menu.add(Menu.NONE, ID_TAG_PHOTO, 1, "");
        item1.setIcon(R.drawable.ic_tag_icon);
        item1.setCheckable(true);
        item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Map mode shows a navigate icon and hides tagging. Photo mode shows a share icon, and the
        // tag item is shown only to the item's sender, which requires routedata to be set.
        if (ismap) {
            item.setIcon(R.drawable.navigate_icon);
            item1.setVisible(false);
        } else {
            if (routedata.getFromUserProfileId() == LoginManager.getInstance(getActivity()).getUserData().getUserProfileId()) {
                item1.setVisible(true);
            } else {
                item1.setVisible(false);
                item.setChecked(false);
            }
            item.setIcon(R.drawable.ic_share);
        }
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ITEM_POST:
                postShare();
                break;
            case ID_TAG_PHOTO:
                // The tag item works as a toggle. Unchecking tints it white and turns tag mode
                // off; checking tints it light grey, shows the tap hint and turns tag mode on.
                if (item.isChecked()) {
                    item.setChecked(false);
                    Drawable newIcon = item.getIcon();
                    // mutate keeps the tint from spreading to other users of the same drawable
                    // resource.
                    newIcon.mutate().setColorFilter(getResources().getColor(R.color.White), PorterDuff.Mode.SRC_IN);
                    item.setIcon(newIcon);
                    enableTag(false);
                } else {
                    item.setChecked(true);
                    Drawable newIcon = item.getIcon();
                    newIcon.mutate().setColorFilter(getResources().getColor(R.color.LightGray), PorterDuff.Mode.SRC_IN);
                    item.setIcon(newIcon);
                    tapText.setVisibility(View.VISIBLE);
                    enableTag(true);
                }
                break;
            case android.R.id.home:
                // Home pops this fragment off the stack through the host callback.
                activityCallback.popFragments();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * In map mode, navigation starts only when there is no route item and a location fix exists,
     * going from that fix to the check-in. In photo mode, the image is shared only when a local
     * URI can be made from the image view; otherwise nothing happens.
     */
    private void postShare() {

        if (ismap) {
            if (routedata == null && mLastLocation != null) {
                commonObj.startNavigation(mLastLocation.getLatitude(), mLastLocation.getLongitude(),
                        userCheckIndata.getUserName(), userCheckIndata.getCheckinLatitude(), userCheckIndata.getCheckinLongitude(),
                        userCheckIndata.getCheckinLocation());
            }
        } else {
            Uri bmpUri = Common.getLocalBitmapUri(mImageView);
            if (bmpUri != null) {
                // Construct a ShareIntent with link to image
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                shareIntent.setType("image/*");
                // Launch sharing dialog for image
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The like button sends the like. The comment button opens the ride-comment screen for
        // ride-comment items and the route comment screen for everything else. Both receive the
        // serialized route item and the profile id.
        switch (v.getId()) {
            case R.id.imageButtonLike:
                LikeComment();
                break;

            case R.id.imageButton_comment:
                final Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();
                if (routedata.getActivityId() == Common.ACTIVITY_USER_COMMENT_ON_MYRIDE) {
                    MyRideCommentsFragment fragmen_comments = MyRideCommentsFragment.getInstance();
                    if (routedata != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("MyRouteData", mGson.toJson(routedata, MyRouteData.class).toString());
                        bundle.putLong(TAG_USER_PROFILE_ID, userProfileId);
                        fragmen_comments.setArguments(bundle);
                    }
                    activityCallback.pushFragments("", fragmen_comments, true, true);
                } else {
                    MyRouteCommentFragment fragmen_comments = new MyRouteCommentFragment();
                    if (routedata != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("MyRouteData", mGson.toJson(routedata, MyRouteData.class).toString());
                        bundle.putLong(TAG_USER_PROFILE_ID, userProfileId);
                        fragmen_comments.setArguments(bundle);
                    }
                    activityCallback.pushFragments("", fragmen_comments, true, true);
                }
                break;
        }
    }

    /**
     * Updates the item locally before the request is sent. It sets the liked flags, sets emotion
     * 1, and adds one to the first comma-separated count, so "3,0,1" becomes "4,0,1". Then it adds
     * one to the photo like count or the comment like count and stores the item in MainActivity
     * for onResume.
     */
    protected void LikeComment() {
        routedata.setUserLikeIt(true);
        routedata.setUserLikeAcitvity(true);
        routedata.setLoginUserEmotion(1);
        String[] expression = routedata.getEmotionsExpression().split(",");
        // The first entry must parse as an integer, or parseInt throws before any request is made.
        expression[0] = String.valueOf(Integer.parseInt(expression[0]) + 1);
        String expressionEmotions = TextUtils.join(",", expression);
        routedata.setEmotionsExpression(expressionEmotions);

        likeImageButton.setEnabled(false);
        likeImageButton.setBackgroundResource(R.drawable.swipe_like_disabled);
        if (routedata.getActivityId() == Common.ACTIVITY_ADD_NEW_PHOTO) {
            routedata.setPhotoslikecount(routedata.getPhotoslikecount() + 1);
        } else {
            routedata.setTotalCommentLikeCount(routedata.getTotalCommentLikeCount() + 1);
        }
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setMyRouteData(routedata);
        }
        StringRequest sr = null;
        try {
            String uri = "";
            // Ride-comment likes go to the likes endpoint; every other type goes to the
            // comment-like endpoint.
            if (routedata.getActivityId() == Common.ACTIVITY_USER_COMMENT_ON_MYRIDE) {
                uri = Common.BASE_URL + "like/PostInsertLikes";
            } else {
                uri = Common.BASE_URL + "comment/PostCommentLike";
            }
            final String urlString = uri;

            sr = new StringRequest(Request.Method.POST, uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The response only logs and hides the loader; the local counts were
                            // already changed above and are not touched here.
                            if (getView() != null) {
                                CommonApplication.getInstance().logDebug(response);
                                loadingView.hide();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() != null) {
                        CommonApplication.logErrorAPI(urlString, error);
                        loadingView.hide();
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("FromUserProfileId", String.valueOf(LoginManager.getInstance(getActivity()).getUserId()));

                    // For birthday items the like is addressed to the item's sender instead of its
                    // recipient.
                    if (routedata.getActivityId() == Common.ACTIVITY_BIRTHDAY) {
                        params.put("ToUserProfileId", String.valueOf(routedata.getFromUserProfileId()));
                    } else {
                        params.put("ToUserProfileId", String.valueOf(routedata.getToUserProfileId()));
                    }

                    params.put("EmotionsTypeId", "1");
                    params.put("UserActivityId", String.valueOf(routedata.getUserActivityId()));
                    params.put("ParentActivityTypeId", String.valueOf(routedata.getActivityId()));

                    // The ActivityId code and the extra fields are chosen by the item's parent
                    // activity type. Types outside these branches send no ActivityId unless they
                    // are video status.
                    if (routedata.getActivityId() == Common.ACTIVITY_ADD_NEW_PHOTO || routedata.getActivityId() == Common.ACTIVITY_USER_FEEDBACK
                            || routedata.getActivityId() == Common.ALBUM_PHOTO_UPLOAD || routedata.getActivityId() == Common.ACTIVITY_BIRTHDAY) {
                        params.put("ActivityId", "46");
                        params.put("UserName", LoginManager.getInstance(getActivity()).getUserData().getUserName());
                        params.put("UserProfilePictureUrl", LoginManager.getInstance(getActivity()).getUserData().getUserProfileCoverPictureURL());
                    } else if (routedata.getActivityId() == Common.ACTIVITY_ANNOUNCEMENT) {
                        params.put("ActivityId", String.valueOf(49));
                        params.put("LikeCommentTypeId", "12");
                    } else if (routedata.getActivityId() == Common.ACTIVITY_USER_COMMENT_ON_MYRIDE) {
                        params.put("ActivityId", "44");
                    }
                    // Ride-comment likes identify the target as ContentId with a like type; the
                    // others send it as CommentId.
                    if (routedata.getActivityId() == Common.ACTIVITY_USER_COMMENT_ON_MYRIDE) {
                        params.put("ContentId", String.valueOf(routedata.getCommentId()));
                        params.put("LikeCommentTypeId", String.valueOf(routedata.getLikeCommentTypeId()));
                    } else {
                        params.put("CommentId", String.valueOf(routedata.getCommentId()));
                    }

                    // Runs after the chain above, so for video status these puts replace any
                    // earlier values under the same keys.
                    if (routedata.getActivityId() == Common.ACTIVITY_UPLOAD_VIDEO_STATUS) {
                        params.put("ActivityId", "46");
                        params.put("UserName", LoginManager.getInstance(getActivity()).getUserData().getUserName());
                        params.put("UserProfilePictureUrl", LoginManager.getInstance(getActivity()).getUserData().getUserProfileCoverPictureURL());
                        params.put("LikeCommentTypeId", String.valueOf(routedata.getLikeCommentTypeId()));
                    }
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Passes the response headers to LoginManager before normal string parsing.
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
        // The request is queued only when the network is available; otherwise the message view is
        // shown and the local changes above remain.
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            loadingView.showWithText("Loading...");
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * Posts a JSON body tagging one friend in the photo. On success it fetches the tagged users
     * again so the caption shows the new tag. This request shows no loader and skips the network
     * check.
     */
    public void photoTagFriend(final long photoId, final long albumId, final int friendProfileId, final String userName) {
        StringRequest sr = null;
        try {
            final String uri = Common.BASE_URL + "photo/TagFriendsInPhoto";
            sr = new StringRequest(Request.Method.POST, uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (getView() != null) {
                                CommonApplication.getInstance().logDebug(response);
                                getAllTaggedUsers(photoId);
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
                        // Every id is sent as a JSON string, not a number.
                        params.put("PhotoId", String.valueOf(photoId));
                        params.put("TagProfileId", String.valueOf(friendProfileId));
                        params.put("TagProfileName", userName);
                        params.put("AlbumId", String.valueOf(albumId));
                    } catch (JSONException error) {
                        error.printStackTrace();
                    }
                    try {
                        // The body is encoded as UTF-8 to match getBodyContentType; the fallback
                        // uses the platform default charset.
                        return params.toString().getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        uee.printStackTrace();
                        return params.toString().getBytes();
                    }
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
        requestQueue.add(sr);
    }

    /**
     * Fetches the tags for one photo, with the id in the query string. A valid JSON reply fills
     * myRouteTaggedUsersData and calls setData. Invalid JSON or a parse error leaves the previous
     * data and caption in place.
     */
    private void getAllTaggedUsers(final Long photoId) {
        try {
            final String url = Common.BASE_URL + "Photo/GetAllTaggedUsers?PhotoId=" + photoId;
            StringRequest sr = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // org.json's getString returns the text "null" for JSON null, so that
                            // value is mapped back to a real null before setData checks for
                            // emptiness.
                            String empty = "null";
                            CommonApplication.getInstance().logDebug(response);
                            // The loader is hidden before the view check, so it is dismissed even
                            // after the view is gone.
                            loadingView.hide();
                            if (getView() != null) {
                                if (JSONUtils.isJSONValid(response)) {
                                    myRouteTaggedUsersData = new MyRouteTaggedUsersData();
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(response);
                                        myRouteTaggedUsersData.setTaggedUsers(jsonObject.getString("TaggedUsers").equals(empty) ? null : jsonObject.getString("TaggedUsers"));
                                        myRouteTaggedUsersData.setTaggedUserProfileId(jsonObject.getString("TaggedUserProfileId"));
                                        myRouteTaggedUsersData.setTaggedUserProfileName(jsonObject.getString("TaggedUserProfileName").equals(empty) ? null : jsonObject.getString("TaggedUserProfileName"));
                                        myRouteTaggedUsersData.setPhotosId(jsonObject.getString("PhotosId"));

                                        setData();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() != null) {
                        CommonApplication.logErrorAPI(url, error);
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
            sr.setRetryPolicy(new HHRetryPolicy());
            // As in LikeComment, nothing is queued without a network; the message view is shown
            // instead.
            if (commonObj.isNetworkAvailable()) {
                loadingView.show();
                requestQueue.add(sr);
            } else {
                mMessageView.show();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Returns SpannableString based on replacing words of parameter
     * E.g. paraString = "param:1 is sending you a route param:2 to parameter"
     * profileNames = "friend1, friend2"
     */
    private SpannableString getSpannableStringTagPhoto(String paraString, String profileIDs, String profileNames) {
        String finalString = paraString;
        SpannableString spannableString = null;
        String[] ids = profileIDs.split(",");
        String[] names = profileNames.split(",");
        int[] positions = new int[names.length];

        for (int i = 0; i < names.length; i++) {
            positions[i] = finalString.indexOf("param:" + (i + 1), 0);
            if (positions[i] >= 0) {
                finalString = finalString.replace("param:" + (i + 1), names[i]);
            }
        }

        spannableString = new SpannableString(finalString);
        for (int i = 0; i < names.length; i++) {
            if (positions[i] >= 0) {
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_route_fragment_sender_userText_color)),
                        positions[i], positions[i] + names[i].length(), Spannable.SPAN_USER);
                spannableString.setSpan(new UserNameClickableSpan(ids[i]), positions[i], positions[i]
                        + names[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Sets the flag that gates tap-to-tag and shows the tap hint only while tag mode is on.
     */
    public void enableTag(boolean isTrue) {
        this.isTagPhoto = isTrue;
        if (isTrue) {
            tapText.setVisibility(View.VISIBLE);
        } else {
            tapText.setVisibility(View.GONE);
        }
    }
}
