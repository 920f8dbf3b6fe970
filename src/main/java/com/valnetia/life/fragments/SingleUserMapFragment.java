/*
 * Shows one other user's location on a Google map beside the viewer's own position, and polls the
 * server every ten seconds for that user's latest data. The profile id comes from the fragment
 * arguments. onResume gets the map asynchronously and starts a repeating ticker whose
 * getSingleUserData calls parse the user with Gson and feed it into a ClusterManager, whose custom
 * renderer draws the pins. locationUpdated places the viewer's own pin the first time both a map
 * and a location exist. Tapping a pin opens a custom info window whose buttons start navigation,
 * open a chat, or toggle an inline friend-request panel that posts to the server. onPause drops
 * the map, own marker and cluster manager and saves the camera, so each resume rebuilds them.
 */
package com.valnetia.life.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.fragments.SearchListFragment.FriendsGroupAdapter;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.common.MapWrapperLayout;
import com.valnetia.life.common.OnInfoWindowElemTouchListener;
import com.valnetia.life.datamodel.CircleGroupData;
import com.valnetia.life.datamodel.FriendUserData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener for its own buttons, for the cluster manager's click callbacks
 * and for the group spinner, so all of those events land in the methods below.
 */
public class SingleUserMapFragment extends BaseFragment implements View.OnClickListener, ClusterManager.OnClusterClickListener<FriendUserData>, ClusterManager.OnClusterInfoWindowClickListener<FriendUserData>, ClusterManager.OnClusterItemClickListener<FriendUserData>, ClusterManager.OnClusterItemInfoWindowClickListener<FriendUserData>,AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener
{
    /**
     * Argument key that onCreateView reads to get the profile id whose location is shown.
     */
    public static String TAG_USER_PROFILE_ID = "UserProfileId";
    /**
     * Friendship states compared against getIsFriend(). The renderer treats any value above
     * USER_IS_NOT_FRIEND as a friend, so pending and accepted users get the same pin colour.
     */
    public static int USER_IS_NOT_FRIEND = 0;
    public static int USER_IS_REQUEST_PENDING = 1;
    public static int USER_IS_FRIEND = 2;
    // UI Componenets
    private View singleUserInfoView;
    private Button navigationButton;
    private Button friendRequestButton;
    private Button messageButton;
    private MapView mMapView;
    private GoogleMap mGoogleMap;
    // ClusterManager to the map
    private ClusterManager<FriendUserData> mClusterManager;
    /**
     * Initialised with the map and a 40dp offset, and given each marker and view as its info
     * window is built, so the buttons inside the window can get touches.
     */
    private MapWrapperLayout mapWrapperLayout;
    private LoadingView loadingView;
    private MessageView messageView;

    /**
     * Touch listeners wrapped around the three info-window buttons; each gets a normal and a
     * pressed drawable and reacts through onClickConfirmed.
     */
    private OnInfoWindowElemTouchListener navigationButtonListener;
    private OnInfoWindowElemTouchListener friendRequestButtonListener;
    private OnInfoWindowElemTouchListener messageButtonListener;
    private ActionBar actionBar;

    // Object Variables
    private Marker mMarker;
    /**
     * Last non-null location passed to locationUpdated; it is the start point for zooming and
     * navigation, and it is replayed when the map becomes ready.
     */
    private Location mLastLocation;
    /**
     * Inflated layout for the viewer's own pin. It is kept so the image-loader callback can render
     * it to a bitmap again once the profile picture arrives.
     */
    private View markerView;

    /**
     * Created in startTimer and cleared in stopTimer, so they are non-null only between onResume
     * and onPause.
     */
    private Handler tickerHandler;
    private Runnable tickerRunnable;
    /**
     * Poll interval in milliseconds: 10000 ms means one server fetch every 10 seconds.
     */
    private static long REFRESH_TIME = 10000;
    /**
     * Zoom level used by every zoom helper below.
     */
    private static int DEFAULT_ZOOM = 11;
    /**
     * Latest parsed server data for the shown user. onClusterItemClick also replaces it with the
     * tapped item. While it is null (no response yet), the first response triggers a zoom and
     * polls show the loading view.
     */
    private FriendUserData mSingleFriendUserData;
    /**
     * When non-null, updateSingleFriendLocation shows this item instead of the freshly fetched
     * data.
     */
    private FriendUserData mSelectedFriendUserData;

    /**
     * Camera position saved in onPause; onResume applies it once and then clears it.
     */
    private CameraPosition cp;
    /**
     * Group list shared with the spinner adapter. It is filled from MainActivity.CircleGroups, and
     * spinner positions index straight into it.
     */
    private ArrayList<CircleGroupData> mCircleGroupDataList;
    private FriendsGroupAdapter mFriendsGroupAdapter;
    private Spinner friendRequestGroupSpinner;
    /**
     * Marker whose info window was last built; showPopupAgain uses it to reopen the popup after
     * re-clustering.
     */
    private Marker mCurrentSelectedMarker = null;

    private View friendRequestView;
    private EditText friendRequestMessageEditText;

    private ImageView mSingleUserImageView;
    /**
     * Stays -1 until the spinner reports a selection; it is sent as SenderCircleGroupID.
     */
    private long selectedGroupId;

    /**
     * Set true by a cluster click and false by an item click; tells showPopupAgain which marker
     * collection to search.
     */
    private boolean isClusterPopup = false;
    /**
     * Snapshot, taken in addItemToMap, of whether the info window was open before the markers were
     * replaced.
     */
    private boolean isPopupShowing = false;
    /**
     * True between onPause and onResume; useSearchData ignores responses that arrive in that
     * window.
     */
    private boolean isPaused = false;
    /**
     * Stays 0 when the arguments carry no TAG_USER_PROFILE_ID.
     */
    private long otherUserProfileId = 0;

    /**
     * Returns a fresh instance with no arguments; the caller must set TAG_USER_PROFILE_ID,
     * otherwise id 0 is requested.
     */
    public static SingleUserMapFragment getInstance()
    {
        return (new SingleUserMapFragment());
    }

    /**
     * The list is created here so the adapter built in onCreateView wraps this same list; -1 marks
     * that no group has been chosen yet.
     */
    public SingleUserMapFragment()
    {
        mCircleGroupDataList = new ArrayList<CircleGroupData>();
        selectedGroupId = -1;
    }

    /**
     * Clears the title, reads the profile id, wires the hidden friend-request panel, and creates
     * the map view. It fills the group spinner from MainActivity.CircleGroups, or asks the
     * activity to load the groups when they are absent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("");
        if(getArguments() != null && getArguments().containsKey(TAG_USER_PROFILE_ID))
        {
            otherUserProfileId = getArguments().getLong(TAG_USER_PROFILE_ID);
        }
        View mView = inflater.inflate(R.layout.fragment_single_user_map, container, false);
        Button zoomToButton = (Button) mView.findViewById(R.id.single_user_map_zoomToLocationButton);
        zoomToButton.setOnClickListener(this);
        loadingView = (LoadingView) mView.findViewById(R.id.loadingView);
        messageView = (MessageView) mView.findViewById(R.id.messageView);

        friendRequestView = mView.findViewById(R.id.friend_requestView);
        // Hidden until the friend-request button in the info window toggles it.
        friendRequestView.setVisibility(View.GONE);
        friendRequestGroupSpinner = (Spinner) friendRequestView.findViewById(R.id.friend_request_popup_groupSpinner);
        friendRequestGroupSpinner.setOnItemSelectedListener(this);
        friendRequestMessageEditText = (EditText) friendRequestView.findViewById(R.id.friend_request_popup_messageEditText);
        friendRequestView.findViewById(R.id.friend_request_popup_cancelTextView).setOnClickListener(this);
        friendRequestView.findViewById(R.id.friend_request_popup_sendRequestTextView).setOnClickListener(this);

        // A failure to initialise the maps library is ignored, and the map view is still set up.
        try
        {
            MapsInitializer.initialize(getActivity());
        }
        catch (Exception e)
        {
        }
        mMapView = (MapView) mView.findViewById(R.id.single_user_map);
        // The MapView needs its lifecycle forwarded by hand: onCreate here, and onResume, onPause,
        // onDestroy, onSaveInstanceState and onLowMemory in the matching callbacks.
        mMapView.onCreate(savedInstanceState);
        mapWrapperLayout = (MapWrapperLayout) mView.findViewById(R.id.single_user_map_relative_layout);
        // The adapter wraps mCircleGroupDataList itself, so clearing and refilling that list and
        // then calling notifyDataSetChanged refreshes the spinner.
        mFriendsGroupAdapter = new FriendsGroupAdapter(getActivity(), R.layout.friend_group_spinner_item,R.id.textView1, mCircleGroupDataList);
        friendRequestGroupSpinner.setAdapter(mFriendsGroupAdapter);

        if (MainActivity.CircleGroups != null)
        {
            mCircleGroupDataList.clear();
            mCircleGroupDataList.addAll(Arrays.asList(MainActivity.CircleGroups));
            mFriendsGroupAdapter.notifyDataSetChanged();
        }
        else
        {
            ((MainActivity)getActivity()).checkAndGetGroupData();
        }
        return (mView);
    }
    /**
     * Replaces the spinner's groups with MainActivity.CircleGroups, which must be non-null when
     * this is called.
     */
    @Override
    public void updateGroupData()
    {
        mCircleGroupDataList.clear();
        mCircleGroupDataList.addAll(Arrays.asList(MainActivity.CircleGroups));
        mFriendsGroupAdapter.notifyDataSetChanged();
    }
    /**
     * Runs in this order: request the map if it was dropped, resume the MapView, apply settings
     * and the saved camera if a map is already present, clear the paused flag, and start polling.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        setupMapIfNeeded(getView());
        mMapView.onResume();

        // Right after onPause the map is null, so it usually comes later through onMapReady, which
        // only does the wrapper init and not the zoom-control or camera step.
        if (mGoogleMap != null)
        {
            mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
            mapWrapperLayout.init(mGoogleMap, getPixelsFromDp(getActivity(), 40));
            // Cleared after use so a later resume does not jump back to an old position.
            if (cp != null)
            {
                mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
                cp = null;
            }
        }

        isPaused = false;

        // startTimer runs the first fetch at once, then again every REFRESH_TIME.
        startTimer();
    }

    /**
     * Stops polling, saves the camera, and drops the map, own marker and cluster manager. With
     * mMarker null, the next locationUpdated redraws the own pin on the new map.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        stopTimer();
        mMapView.onPause();
        if (mGoogleMap != null)
        {
            cp = mGoogleMap.getCameraPosition();
        }
        mGoogleMap = null;
        mMarker = null;
        mClusterManager = null;

        // Responses still in flight after this point are ignored by useSearchData.
        isPaused = true;
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroyView()
    {
        mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Home pops this fragment; any other item returns false so other handlers can take it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
            case android.R.id.home:
                activityCallback.popFragments();
                break;

            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Always stores a non-null location. When the activity and map exist but the own pin does not,
     * it clears the map, adds the pin, zooms to it, and loads the profile picture. It then either
     * rebuilds the cluster with known data or starts a fetch. Later calls only move the pin.
     */
    @Override
    public void locationUpdated(Location location)
    {
        if(location != null)
        {
            this.mLastLocation = location;

            if (getActivity() != null && mGoogleMap != null && location != null)
            {
                if (mMarker == null)
                {
                    // Clearing removes any markers left on the map before the own pin and the
                    // cluster markers are added again.
                    mGoogleMap.clear();
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    markerView = inflater.inflate(R.layout.pin_user, null);
                    mMarker = mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())));

                    // The pin is given an icon from the bare layout first; the image-loader
                    // callback renders it again with the picture.
                    mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(getActivity(), markerView)));

                    zoomToMyLocation(100);

                    // Requests the viewer's picture at 30x30 through Common.getImageUrl. When it
                    // loads, the pin layout holding it is rasterised again and set as the icon,
                    // provided the marker still exists.
                    mImageLoader.displayImage(Common.getImageUrl(LoginManager.getInstance(getActivity()).getImageUrl(), 30, 30), (ImageView) markerView.findViewById(R.id.pin_userImageView), ImageLoaderDisplayOption.mDisplayImageOptionsWithCache, new SimpleImageLoadingListener()
                    {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                        {
                            if (markerView != null && mMarker != null)
                            {
                                mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(getActivity(), markerView)));
                            }
                        }
                    });

                    // If an earlier poll already returned the user, the cluster manager is rebuilt
                    // on the new map; otherwise a fetch is started.
                    if (mSingleFriendUserData != null)
                    {
                        if (getView() != null)
                        {
                            setUpClusterer();
                        }
                    }
                    else
                    {
                        makeWebCall();
                    }


                }
                else
                {
                    mMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
                }
            }
        }
    }

    /**
     * When there is no map, it asks for one asynchronously. onMapReady stores it, inits the
     * wrapper with a 40dp offset, and replays the last location so the pins appear. When a map
     * exists, it replays the location directly, which only moves an existing own pin.
     */
    private void setupMapIfNeeded(View inflatedView)
    {
        if (mGoogleMap == null)
        {
            ((MapView) inflatedView.findViewById(R.id.single_user_map)).getMapAsync(new OnMapReadyCallback()
            {
                @Override
                public void onMapReady(GoogleMap googleMap)
                {
                    mGoogleMap = googleMap;
                    mapWrapperLayout.init(mGoogleMap, getPixelsFromDp(getActivity(), 40));
                    if (mGoogleMap != null)
                    {
                        if (mLastLocation != null)
                        {
                            locationUpdated(mLastLocation);
                        }
                    }
                }
            });
        }
        else if (mLastLocation != null)
        {
            locationUpdated(mLastLocation);
        }
    }

    /**
     * Fills the panel with the user's picture and name. It preselects the second group when there
     * is more than one, else the first; for example, with three groups, index 1 is selected.
     */
    private void setupFriendRequestView()
    {
        mImageLoader.displayImage(Common.getImageUrl(mSingleFriendUserData.getFriendImageUrl(), (int)getResources().getDimension(R.dimen.popup_image_width), (int)getResources().getDimension(R.dimen.popup_image_height)), (ImageView) friendRequestView.findViewById(R.id.friend_request_popup_ImageView), ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
        ((TextView) friendRequestView.findViewById(R.id.friend_request_popup_titleTextView)).setText(mSingleFriendUserData.getFriendUserName());
        friendRequestGroupSpinner.setSelection(mCircleGroupDataList.size() > 1 ? 1 : 0);
    }

    /**
     * Toggles the panel between GONE and VISIBLE; its contents are refilled only when it opens.
     */
    private void animateFriendRequestView()
    {

        if (friendRequestView.getVisibility() == View.VISIBLE)
        {
            friendRequestView.setVisibility(View.GONE);
        }
        else
        {
            setupFriendRequestView();
            friendRequestView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each zoom helper animates to DEFAULT_ZOOM over time milliseconds with no completion
     * callback.
     */
    private void zoomToLatLong(LatLng latlong, int time)
    {
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlong, DEFAULT_ZOOM), time, null);
    }

    private void zoomToLocation(Location location, int time)
    {
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), DEFAULT_ZOOM), time, null);
    }

    /**
     * Needs mLastLocation to be non-null; the zoom button checks this before calling.
     */
    private void zoomToMyLocation(int time)
    {
        zoomToLocation(mLastLocation, time);
    }

    /**
     * Renders a view that is not attached to the window into a bitmap. The context must be an
     * Activity. Raw pixel counts carry no MeasureSpec mode bits, so they are read as UNSPECIFIED
     * and the view measures to its natural wrap_content size; the bitmap takes that measured size.
     * It is used for the own pin and for every renderer icon.
     */
    public static Bitmap createDrawableFromView(Context context, View view)
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Converts dp to pixels with the screen density and rounds to nearest by adding 0.5 before
     * truncating; for example, 40dp at density 2.625 gives 105.5, which becomes 105.
     */
    public static int getPixelsFromDp(Context context, float dp)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Called on every poll after the first. It builds the cluster manager if it is missing and
     * returns quietly when it still cannot exist because there is no map.
     */
    private void updateSingleFriendLocation()
    {
        if (mClusterManager == null)
            setUpClusterer();
        if (mClusterManager == null)
            return;

        if (mSelectedFriendUserData == null)
        {
            mClusterManager.clearItems();
            mClusterManager.cluster();
            addItemToMap(mSingleFriendUserData);
        }
        else
        {
            addItemToMap(mSelectedFriendUserData);
        }
    }

    /**
     * Records whether the popup was open, replaces all cluster items with this one item, and
     * reclusters. After 100 ms it calls showPopupAgain, because re-rendering can swap the Marker
     * objects, and the popup has to be found again by title.
     */
    private void addItemToMap(FriendUserData friendUserData)
    {
        if(mCurrentSelectedMarker != null)
        {
            isPopupShowing = mCurrentSelectedMarker.isInfoWindowShown();
        }
        mClusterManager.clearItems();
        mClusterManager.cluster();
        mClusterManager.addItem(friendUserData);
        mClusterManager.cluster();
        // The cluster renderer works asynchronously, so the 100 ms delay lets the new markers be
        // added before the popup is looked up.
        Handler mHandler = new Handler();
        mHandler.postDelayed(mRunnable , 100);
    }
    /**
     * Skipped once the fragment's view is gone.
     */
    Runnable mRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if(getView() != null)
                showPopupAgain();
        }
    };

    /**
     * The runnable fetches and then reposts itself every REFRESH_TIME. run() is called directly,
     * so the first fetch happens immediately on the calling thread.
     */
    private void startTimer()
    {
        tickerHandler = new Handler();
        tickerRunnable = new Runnable()
        {
            public void run()
            {
                makeWebCall();
                tickerHandler.postDelayed(tickerRunnable, REFRESH_TIME);
            }
        };
        tickerRunnable.run();
    }

    /**
     * Removes the pending repost; this relies on startTimer having run in the matching onResume.
     */
    private void stopTimer()
    {
        tickerHandler.removeCallbacks(tickerRunnable);
        tickerRunnable = null;
        tickerHandler = null;
    }

    private void makeWebCall()
    {
        getSingleUserData(otherUserProfileId);
    }

    /**
     * Sends a GET with the id as a query parameter, for example id=42 gives
     * ...activities/GetUserLocationByProfileId?id=42, and passes the body to useSearchData.
     * Request headers come from LoginManager, and response headers go to it before parsing.
     * Offline, it shows the message view and sends nothing.
     */
    private void getSingleUserData(long userId)
    {
        StringRequest sr = null;
        try
        {
            StringBuilder urlBuilder = new StringBuilder(Common.BASE_URL + "activities/GetUserLocationByProfileId?");
            urlBuilder.append("id=" + userId);
            final String uri = urlBuilder.toString();
            sr = new StringRequest(Method.GET, urlBuilder.toString(), new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    // Responses that arrive after the view is destroyed are dropped.
                    if(getView() != null)
                    {
                        useSearchData(response);

                        loadingView.hide();
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    if(getView() != null)
                    {
                        CommonApplication.logErrorAPI(uri, error);
                        loadingView.hide();
                    }
                }
            })
            {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response)
                {
                    // Volley runs parseNetworkResponse on its network thread, before the response
                    // is delivered to the main thread.
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    Map<String, String> headerMap = LoginManager.getInstance(getActivity()).getDefaultHeaders();
                    return headerMap;
                }
            };
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }

        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable())
        {
            // Only the first fetch shows the loading view, so regular polls refresh silently.
            if (mSingleFriendUserData == null)
                loadingView.show();

            requestQueue.add(sr);
        }
        else
        {
            messageView.show();
        }
    }

    /**
     * Ignores responses while paused. The first response builds the cluster and animates to the
     * user over 500 ms. Later responses replace the data and refresh the single marker without
     * moving the camera.
     */
    private void useSearchData(String response)
    {
        if(!isPaused)
        {
            if (mSingleFriendUserData == null)
            {
                mSingleFriendUserData = new Gson().fromJson(response, FriendUserData.class);
                setUpClusterer();
                zoomToLatLong(new LatLng(mSingleFriendUserData.getLatitude(), mSingleFriendUserData.getLongitude()), 500);
            }
            else
            {
                mSingleFriendUserData = new Gson().fromJson(response, FriendUserData.class);
                updateSingleFriendLocation();
            }
        }
    }

    /**
     * Posts form parameters to Friend/PostInsertFriend. When Status is 1, it shows the server's
     * Message and clears the text. After any successful HTTP response it hides the loading view
     * and toggles the panel, which closes it because it was open for the send tap. On an error,
     * only the loading view is hidden and the panel stays open.
     */
    private void sendFriendRequest()
    {
        StringRequest sr = null;
        try
        {
            final String uri = Common.BASE_URL + "Friend/PostInsertFriend";
            sr = new StringRequest(Method.POST, uri, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    if (getView() != null)
                    {
                        CommonApplication.getInstance().logDebug(response.toString());

                        try
                        {
                            JSONObject responseObject = new JSONObject(response);
                            if (responseObject.getInt("Status") == 1)
                            {
                                commonObj.showAlertDialog(responseObject.getString("Message"));
                                friendRequestMessageEditText.setText("");
                            }

                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        loadingView.hide();
                        if (getView() != null)
                            animateFriendRequestView();
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    if (getView() != null)
                    {
                        CommonApplication.logErrorAPI(uri, error);
                        loadingView.hide();
                    }
                }
            })
            {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response)
                {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("SenderUserProfileID", LoginManager.getInstance(getActivity()).getUserId());
                    // Volley calls getParams when it builds the body, so the current group
                    // selection and message text are read at send time.
                    params.put("ReceiverUserProfileID", String.valueOf(mSingleFriendUserData.getFriendProfileId()));
                    params.put("SenderCircleGroupID",String.valueOf(selectedGroupId));

                    params.put("SenderUserName", LoginManager.getInstance(getActivity()).getUserData().getUserName());
                    params.put("Message", String.valueOf(friendRequestMessageEditText.getText().toString()));
                    // These four values are sent unchanged with every request.
                    params.put("FriendId", "0");
                    params.put("ReceiverCircleGroupID","0");
                    params.put("StatusId", "1");
                    params.put("ActivityId", "9");

                    return (params);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    Map<String, String> headerMap = LoginManager.getInstance(getActivity()).getDefaultHeaders();
                    return headerMap;
                }
            };
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }

        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable())
        {
            loadingView.show();
            requestQueue.add(sr);
        }
        else
        {
            messageView.show();
        }
    }

    /**
     * Only when a map exists and no manager does, it creates the manager and routes the map's
     * camera, marker-click and info-window-click events through it. It then installs the renderer,
     * adds the current user, registers this fragment's click listeners and builds the info window.
     * With an existing manager, it just replaces the shown item. With no map, it does nothing.
     */
    private void setUpClusterer()
    {
        if (mClusterManager == null && mGoogleMap != null)
        {
            this.mClusterManager = new ClusterManager<FriendUserData>(getActivity(), this.mGoogleMap);
            this.mGoogleMap.setOnCameraChangeListener(this.mClusterManager);
            this.mGoogleMap.setOnMarkerClickListener(this.mClusterManager);
            this.mGoogleMap.setOnInfoWindowClickListener(this.mClusterManager);
            // The renderer's constructor reads mGoogleMap and mClusterManager, so it must be
            // created after the manager is assigned.
            this.mClusterManager.setRenderer(new FriendRendrer());
            this.mClusterManager.addItem(mSingleFriendUserData);
            this.mClusterManager.cluster();
            this.mClusterManager.setOnClusterClickListener(this);
            this.mClusterManager.setOnClusterInfoWindowClickListener(this);
            this.mClusterManager.setOnClusterItemClickListener(this);
            this.mClusterManager.setOnClusterItemInfoWindowClickListener(this);
            setupInfoWindow();
        }
        else if (mClusterManager != null)
        {
            addItemToMap(mSingleFriendUserData);
        }

    }

    /**
     * Inflates the popup layout once per cluster manager and wraps its three buttons in touch
     * listeners. It then installs an InfoWindowAdapter that fills the popup for each tapped
     * cluster marker.
     */
    private void setupInfoWindow()
    {
        singleUserInfoView = getActivity().getLayoutInflater().inflate(R.layout.pin_friend_popup, null);
        mSingleUserImageView = (ImageView) singleUserInfoView.findViewById(R.id.map_popup_imageView);
        navigationButton = (Button) singleUserInfoView.findViewById(R.id.popup_navigationButton);
        messageButton = (Button) singleUserInfoView.findViewById(R.id.popup_messageButton);
        friendRequestButton = (Button) singleUserInfoView.findViewById(R.id.popup_friendRequestButton);

        navigationButtonListener = new OnInfoWindowElemTouchListener(navigationButton, getResources().getDrawable(R.drawable.navigate_icon), getResources().getDrawable(R.drawable.navigate_icon_pressed))
        {
            @Override
            protected void onClickConfirmed(View v, Marker marker)
            {
                CommonApplication.getInstance().logDebug("onClickConfirmed");
                if (mLastLocation != null)
                {
                    // Navigation runs from the viewer's last location to the shown user's
                    // position.
                    commonObj.startNavigation(mLastLocation.getLatitude(), mLastLocation.getLongitude(), "Current Location", mSingleFriendUserData.getLatitude(), mSingleFriendUserData.getLongitude(), mSingleFriendUserData.getFriendUserName());
                }
                else
                {
                    commonObj.showShortToast("Your location is not available!");
                }
            }
        };
        friendRequestButtonListener = new OnInfoWindowElemTouchListener(friendRequestButton, getResources().getDrawable(R.drawable.hh_usergroup_darkcell_send_request), getResources().getDrawable(R.drawable.hh_usergroup_darkcell_send_request_pressed))
        {
            @Override
            protected void onClickConfirmed(View v, Marker marker)
            {
                CommonApplication.getInstance().logDebug("friendRequestButtonListener onClickConfirmed");
                // Only a non-friend can open the request panel. If no groups have loaded yet, it
                // asks the activity to load them, and the user must tap again.
                if ((mSingleFriendUserData.getIsFriend()) == MapFragment.USER_IS_NOT_FRIEND)
                {
                    if (mCircleGroupDataList.size() > 0)
                    {
                        animateFriendRequestView();
                    }
                    else
                    {
                        commonObj.showShortToast("Getting groups");
                        ((MainActivity) getActivity()).checkAndGetGroupData();
                    }
                }
            }
        };
        messageButtonListener = new OnInfoWindowElemTouchListener(messageButton, getResources().getDrawable(R.drawable.hh_myaccount_message_orange), getResources().getDrawable(R.drawable.hh_myaccount_message_orange_pressed))
        {
            @Override
            protected void onClickConfirmed(View v, Marker marker)
            {
                CommonApplication.getInstance().logDebug("message onClickConfirmed");
                // Opens a chat with the shown user, passing their image URL, profile id and name.
                Fragment fragment = MessageChatFragment.getInstance();
                Bundle bundle = new Bundle();
                bundle.putString(Common.KEY_OTHER_USER_IMAGE_URL, mSingleFriendUserData.getFriendImageUrl());
                bundle.putLong(Common.KEY_OTHER_USER_ID, mSingleFriendUserData.getFriendProfileId());
                bundle.putString(Common.KEY_OTHER_USER_NAME, mSingleFriendUserData.getFriendUserName());
                fragment.setArguments(bundle);
                activityCallback.pushFragments("", fragment, true, true);
            }
        };
        // Touch listeners are attached because the map draws an info window as a static image, not
        // as a live view.
        navigationButton.setOnTouchListener(navigationButtonListener);
        friendRequestButton.setOnTouchListener(friendRequestButtonListener);
        messageButton.setOnTouchListener(messageButtonListener);

        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
        {

            // The map does not call this itself while getInfoWindow returns a view; it is called
            // by hand after the picture loads. Hiding and reshowing the open window makes the map
            // render it again with the new image.
            @Override
            public View getInfoContents(final Marker marker)
            {
                if (mCurrentSelectedMarker != null && mCurrentSelectedMarker.isInfoWindowShown())
                {
                    mCurrentSelectedMarker.hideInfoWindow();
                    mCurrentSelectedMarker.showInfoWindow();
                }
                return null;
            }

            // For a marker owned by the cluster manager, or any marker when there is none, it
            // records the marker, hands it to the wrapper, and fills name, place, last login,
            // distance with unit, the friendship button art and the picture. The contents always
            // come from mSingleFriendUserData, whichever marker was tapped. Other markers, such as
            // the own pin, get null and the default window.
            @Override
            public View getInfoWindow(final Marker marker)
            {
                if ((mClusterManager == null) || (mClusterManager.getMarkerCollection().getMarkers().contains(marker) || mClusterManager.getClusterMarkerCollection().getMarkers().contains(marker)))
                {
                    mCurrentSelectedMarker = marker;
                    mapWrapperLayout.setMarkerWithInfoWindow(marker, singleUserInfoView);
                    ((TextView) singleUserInfoView.findViewById(R.id.map_poup_nameTextView)).setText(mSingleFriendUserData.getFriendUserName());

                    if (mSingleFriendUserData.getGeoLocation() != null)
                    {
                        ((TextView) singleUserInfoView.findViewById(R.id.map_poup_locationTextView)).setText(mSingleFriendUserData.getGeoLocation());
                    }
                    else
                    {
                        ((TextView) singleUserInfoView.findViewById(R.id.map_poup_locationTextView)).setText(R.string.null_value);
                    }

                    ((TextView) singleUserInfoView.findViewById(R.id.map_poup_lastLoginTextView)).setText(mSingleFriendUserData.getLastLogin());
                    ((TextView) singleUserInfoView.findViewById(R.id.map_poup_distanceTextView)).setText(mSingleFriendUserData.getDistance() + distanceUnit);

                    navigationButtonListener.setMarker(marker);
                    friendRequestButtonListener.setMarker(marker);

                    // The button art shows one of three states: friend tick, pending request, or
                    // send request.
                    if(mSingleFriendUserData.getIsFriend() == MapFragment.USER_IS_FRIEND)
                    {
                        ((Button) singleUserInfoView.findViewById(R.id.popup_friendRequestButton)).setBackgroundResource(R.drawable.hh_usergroup_darkcell_tickmark);
                    }
                    else if(mSingleFriendUserData.getIsFriend() == MapFragment.USER_IS_REQUEST_PENDING)
                    {
                        ((Button) singleUserInfoView.findViewById(R.id.popup_friendRequestButton)).setBackgroundResource(R.drawable.hh_usergroup_darkcell_pendingrequest);
                    }
                    else
                    {
                        ((Button) singleUserInfoView.findViewById(R.id.popup_friendRequestButton)).setBackgroundResource(R.drawable.hh_usergroup_darkcell_send_request);
                    }
                    mImageLoader.displayImage(Common.getImageUrl(mSingleFriendUserData.getFriendImageUrl(), (int)getResources().getDimension(R.dimen.popup_image_width), (int)getResources().getDimension(R.dimen.popup_image_height)), mSingleUserImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache, new SimpleImageLoadingListener()
                    {
                        public void onLoadingComplete(String imageUri, View view, android.graphics.Bitmap loadedImage)
                        {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            getInfoContents(marker);
                        }
                    });
                    return singleUserInfoView;
                }
                else
                {
                    return null;
                }
            }
        });
    }

    @Override
    public void onClusterItemInfoWindowClick(FriendUserData item)
    {
    }

    /**
     * Makes the tapped item the current user data and marks the popup as an item popup; returning
     * false keeps the default behaviour of showing the info window.
     */
    @Override
    public boolean onClusterItemClick(FriendUserData item)
    {
        CommonApplication.getInstance().logDebug("onClusterItemClick");
        mSingleFriendUserData = item;
        isClusterPopup = false;
        return false;
    }

    /**
     * Serialises the cluster's items as a JSON array under KEY_GROUP_DATA and opens
     * MapGroupListFragment with it.
     */
    @Override
    public void onClusterInfoWindowClick(Cluster<FriendUserData> cluster)
    {
        MapGroupListFragment mFragment = MapGroupListFragment.getInstance();
        FriendUserData[] datas = new FriendUserData[cluster.getItems().size()];
        cluster.getItems().toArray(datas);
        Bundle mBundle = new Bundle();
        mBundle.putString(MapGroupListFragment.KEY_GROUP_DATA, new Gson().toJson(datas, FriendUserData[].class).toString());
        mFragment.setArguments(mBundle);
        activityCallback.pushFragments("", mFragment, true, true);
    }

    /**
     * Marks the popup as a cluster popup; returning false keeps the default info-window behaviour.
     */
    @Override
    public boolean onClusterClick(Cluster<FriendUserData> cluster)
    {
        isClusterPopup = true;
        CommonApplication.getInstance().logDebug("onClusterClick");
        return false;
    }

    /**
     * Reuses one inflated pin view: for each marker it swaps the image, rasterises the view and
     * sets it as the icon. Marker titles hold a profile id so showPopupAgain can find a marker
     * again after re-rendering.
     */
    private class FriendRendrer extends DefaultClusterRenderer<FriendUserData>
    {
        private final View view;
        private final ImageView mImageView;

        public FriendRendrer()
        {
            super(getActivity(), mGoogleMap, mClusterManager);
            view = getActivity().getLayoutInflater().inflate(R.layout.pin_friend, null);
            mImageView = (ImageView) view.findViewById(R.id.pin_imageView);
        }

        @Override
        protected void onBeforeClusterItemRendered(FriendUserData item, MarkerOptions markerOptions)
        {
            // A role of Elite, matched without regard to case, gets diamond pins; other roles get
            // round pins. Within each, friends and pending users are coloured apart from
            // non-friends.
            if (item.getRoleName() != null && item.getRoleName().equalsIgnoreCase("Elite"))
            {
                mImageView.setImageResource((item.getIsFriend() > USER_IS_NOT_FRIEND) ? R.drawable.pin_purple_diamond : R.drawable.pin_green_diamond);
            }
            else
            {
                mImageView.setImageResource((item.getIsFriend() > USER_IS_NOT_FRIEND) ? R.drawable.pin_friend_green : R.drawable.pin_non_friend_blue);
            }
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(getActivity(), view)));
            markerOptions.title("" + item.getFriendProfileId());
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<FriendUserData> cluster, MarkerOptions markerOptions)
        {
            mImageView.setImageResource(R.drawable.pin_group);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(getActivity(), view)));
            // A cluster is titled with its first item's profile id.
            markerOptions.title("" + cluster.getItems().iterator().next().getFriendProfileId());
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster<FriendUserData> cluster)
        {
            // Groups of two or more are drawn as a group pin; a single item gets its own pin.
            return (cluster.getSize() > 1);
        }

        @Override
        public void onAdd()
        {
            super.onAdd();
        }
    }

    /**
     * The checks are separate ifs, not else-branches. Zooming needs a known location. Cancel
     * closes the panel and clears the message. Send leaves the panel open until the response
     * toggles it.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.single_user_map_zoomToLocationButton && mLastLocation != null)
        {
            zoomToMyLocation(500);
        }
        if (v.getId() == R.id.friend_request_popup_cancelTextView)
        {
            animateFriendRequestView();
            commonObj.hideKeyboard(friendRequestMessageEditText);
            friendRequestMessageEditText.setText("");

        }
        if (v.getId() == R.id.friend_request_popup_sendRequestTextView)
        {
            sendFriendRequest();
            commonObj.hideKeyboard(friendRequestMessageEditText);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id)
    {
    }

    // Selection change group spinner
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // The position indexes mCircleGroupDataList directly, because the spinner's adapter wraps
        // that list.
        if (parent.getId() == R.id.friend_request_popup_groupSpinner)
            selectedGroupId = mCircleGroupDataList.get(position).getCircleGroupId();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    /**
     * Acts only if a popup was open before the re-render. It searches the cluster or item markers
     * for one whose title matches the old marker and adopts it. It then hides and reshows the
     * window so its contents are rebuilt; with no match, the old marker reference is used.
     */
    private void showPopupAgain()
    {
        if(mCurrentSelectedMarker != null && isPopupShowing && mClusterManager != null)
        {
            if(isClusterPopup)
            {
                for(Marker mMarker: mClusterManager.getClusterMarkerCollection().getMarkers())
                {
                    if(mMarker.getTitle().equalsIgnoreCase(mCurrentSelectedMarker.getTitle()))
                    {
                        CommonApplication.getInstance().logDebug("Cluster Found");
                        mCurrentSelectedMarker = mMarker;
                        mCurrentSelectedMarker.showInfoWindow();
                        break;
                    }
                }
            }
            else
            {
                for(Marker mMarker: mClusterManager.getMarkerCollection().getMarkers())
                {
                    if(mMarker.getTitle().equalsIgnoreCase(mCurrentSelectedMarker.getTitle()))
                    {
                        CommonApplication.getInstance().logDebug("Found");
                        mCurrentSelectedMarker = mMarker;
                        break;
                    }
                }
            }
            mCurrentSelectedMarker.hideInfoWindow();
            mCurrentSelectedMarker.showInfoWindow();
        }
    }
}
