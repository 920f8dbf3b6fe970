/*
 * Loads one user's location or check-in, keeps it in mSharedData, and draws it in the header views
 * and as a single pin on the map. The map and the data each arrive asynchronously: the map through
 * getMapAsync in onResume, and the data through the Volley response in getData. Both paths end in
 * showOnMap, which returns early until both are present. mSharedData lives on the fragment
 * instance and outlives the view, so a recreated view is refilled without a new request. Device
 * fixes given to locationUpdated are only stored, as the start point for navigation.
 */
package com.valnetia.life.fragments;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.GetSharedLocationData;
import com.valnetia.life.datamodel.MyRouteData;
import com.valnetia.life.listener.VolleyStringResponseListener;
import com.valnetia.life.utils.ImageLoaderDisplayOption;
import com.valnetia.life.utils.VolleyStringGetRequest;

/**
 * Shows on a map where a user is: the location they shared, or, for a check-in opened from the
 * route feed, the place they checked in at. The user can navigate there or open the profile.
 */
public class GetSharedUserDetail extends BaseFragment implements View.OnClickListener {

    /**
     * Argument keys read in onCreateView: the profile id, the activity id of a check-in, and the
     * flag marking a launch from the route feed.
     */
    private static final String KEY_USER_REQUEST_LOCATION = "keyuserrequestlocation";
    private static final String KEY_USER_ACTIVITY_ID = "keyuseractivityid";
    private static final String KEY_FROM_MY_ROUTE = "keyfrommyroute";
    /**
     * Zoom level used by showOnMap when centring on the pin.
     */
    private static int DEFAULT_ZOOM = 14;
    /**
     * Key under which profileId is handed to DetailProfileFragment when the user image is tapped.
     */
    private String KEY_USER_UNIQUE_NAME = "useruniquename";

    private MapView mMapView;
    private GoogleMap mGoogleMap;
    private LoadingView loadingView;
    private MessageView messageView;
    private ImageView userImageView;
    private TextView nameTextView, locationTextView, lastLoginTextView;
    /**
     * Stays "0" when no arguments or no profile id were given, and that value then goes into the
     * request URL.
     */
    private String profileId = "0";
    private String activityId;
    private boolean isFromMyRoute = false;
    /**
     * Null until a usable response arrives; clicks and showOnMap do nothing while it is null.
     */
    private GetSharedLocationData mSharedData;
    /**
     * Last non-null device fix; null until the first one, which blocks navigation.
     */
    private Location mLastLocation;

    public static GetSharedUserDetail getInstance() {
        return new GetSharedUserDetail();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Location");
        // Without arguments, profileId stays "0", activityId null and isFromMyRoute false, so
        // getData asks for the shared location.
        if (getArguments() != null) {
            profileId = getArguments().getString(KEY_USER_REQUEST_LOCATION, "0");
            activityId = getArguments().getString(KEY_USER_ACTIVITY_ID);
            isFromMyRoute = getArguments().getBoolean(KEY_FROM_MY_ROUTE);
        }
        View rootView = inflater.inflate(R.layout.fragment_shared_user_detail, container, false);
        loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        messageView = (MessageView) rootView.findViewById(R.id.messageView);
        userImageView = (ImageView) rootView.findViewById(R.id.shared_user_imageView);
        nameTextView = (TextView) rootView.findViewById(R.id.shared_user_nameTextView);
        locationTextView = (TextView) rootView.findViewById(R.id.shared_user_locationTextView);
        lastLoginTextView = (TextView) rootView.findViewById(R.id.shared_user_lastLoginTextView);
        userImageView.setOnClickListener(this);
        rootView.findViewById(R.id.shared_user_navigateButton).setOnClickListener(this);
        // An initialisation failure is swallowed and the MapView is still created.
        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
        }
        mMapView = (MapView) rootView.findViewById(R.id.shared_user_mapView);
        // The MapView needs its lifecycle calls forwarded, and onCreate must come before the
        // onResume that calls getMapAsync.
        mMapView.onCreate(savedInstanceState);
        // With data already loaded, as after the view was recreated, setData refills the new
        // views; its showOnMap call returns because onDestroyView nulled the map, and onMapReady
        // places the pin later.
        if (mSharedData == null)
            getData();
        else
            setData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // The map is requested once per view; onDestroyView resets mGoogleMap so the next view
        // requests its own.
        if (mGoogleMap == null) {
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mGoogleMap = googleMap;
                    // If the data came first, this places the pin; otherwise showOnMap returns and
                    // setData places it when the response arrives.
                    showOnMap();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view brings a new map.
        mMapView.onDestroy();
        mGoogleMap = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activityCallback.popFragments();
            return true;
        }
        return false;
    }

    @Override
    public void locationUpdated(Location location) {
        // A null fix is ignored and the previous one is kept.
        if (location != null)
            mLastLocation = location;
    }

    @Override
    public void onClick(View v) {
        // Taps before the data is loaded do nothing.
        if (mSharedData == null)
            return;
        if (v.getId() == R.id.shared_user_navigateButton) {
            // Routes from the device fix, labelled "Current Location", to the shared point,
            // labelled with the user's name.
            if (mLastLocation != null) {
                commonObj.startNavigation(mLastLocation.getLatitude(), mLastLocation.getLongitude(), "Current Location",
                        mSharedData.getLatitude(), mSharedData.getLongitude(), mSharedData.getFriendUserName());
            } else {
                commonObj.showShortToast("Your location is not available!");
            }
        } else if (v.getId() == R.id.shared_user_imageView) {
            // The profile opened is the profileId from the arguments, in both the location and the
            // check-in mode.
            DetailProfileFragment fragment = DetailProfileFragment.getInstance();
            Bundle bundle = new Bundle();
            bundle.putString(KEY_USER_UNIQUE_NAME, profileId);
            fragment.setArguments(bundle);
            activityCallback.pushFragments("", fragment, true, true);
        }
    }

    /**
     * A check-in from the route feed is read from its activity; otherwise the user's shared
     * location is asked for.
     */
    private void getData() {
        // Offline, the message is shown and no request is sent; nothing here retries later.
        if (!commonObj.isNetworkAvailable()) {
            messageView.show();
            return;
        }
        // Check-in mode needs both the flag and an activity id; a flag with a null id falls back
        // to the profile location request.
        final boolean isCheckin = isFromMyRoute && activityId != null;
        String url = isCheckin
                ? Common.BASE_URL + "activities/GetUserActivityByUserActivityId?UserActivityId=" + activityId
                : Common.BASE_URL + "activities/GetUserLocationByProfileId?id=" + profileId;
        loadingView.show();
        VolleyStringGetRequest stringRequest = new VolleyStringGetRequest(getActivity(), url, LoginManager.getInstance(getActivity()).getDefaultHeaders(), new VolleyStringResponseListener() {
            @Override
            public void onResponse(String response) {
                // A response arriving after the view is gone is dropped, and mSharedData stays
                // unset.
                if (getView() != null) {
                    loadingView.hide();
                    // An invalid body hides the loader but shows nothing, and mSharedData stays
                    // null.
                    if (JSONUtils.isJSONValid(response)) {
                        if (isCheckin) {
                            MyRouteData[] routeData = new Gson().fromJson(response, MyRouteData[].class);
                            // An empty array leaves mSharedData null, so the screen stays blank
                            // and taps do nothing.
                            if (routeData.length == 0)
                                return;
                            // Only the first entry is used; its sender and check-in fields are
                            // copied into the shape the location mode returns, and last login is
                            // not set.
                            mSharedData = new GetSharedLocationData();
                            mSharedData.setFriendUserName(routeData[0].getSenderUserName());
                            mSharedData.setFriendImageUrl(routeData[0].getSenderUserImageUrl());
                            mSharedData.setGeoLocation(routeData[0].getCheckinLocation());
                            mSharedData.setLatitude(routeData[0].getCheckinLatitude());
                            mSharedData.setLongitude(routeData[0].getCheckinLongitude());
                        } else {
                            // In location mode the whole body maps directly onto the data object.
                            mSharedData = new Gson().fromJson(response, GetSharedLocationData.class);
                        }
                        setData();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a request error the loader is hidden and the message is shown.
                if (getView() != null) {
                    loadingView.hide();
                    messageView.show();
                }
            }
        });
        requestQueue.add(stringRequest);
    }

    private void setData() {
        nameTextView.setText(mSharedData.getFriendUserName());
        locationTextView.setText(mSharedData.getGeoLocation());
        lastLoginTextView.setText(mSharedData.getLastLogin());
        // The image URL is built for the popup image dimensions, converted from resources to whole
        // pixels.
        mImageLoader.displayImage(Common.getImageUrl(mSharedData.getFriendImageUrl(), (int) getResources().getDimension(R.dimen.popup_image_width), (int) getResources().getDimension(R.dimen.popup_image_height)), userImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
        showOnMap();
    }

    /**
     * Needs both the map and the location; whichever comes last places the pin.
     */
    private void showOnMap() {
        // Latitude and longitude can be null, and then no pin is drawn.
        if (mGoogleMap == null || mSharedData == null || mSharedData.getLatitude() == null || mSharedData.getLongitude() == null)
            return;
        LatLng position = new LatLng(mSharedData.getLatitude(), mSharedData.getLongitude());
        // Clearing first means repeated calls from onMapReady and setData leave a single pin.
        mGoogleMap.clear();
        mGoogleMap.addMarker(new MarkerOptions().position(position).title(mSharedData.getFriendUserName()));
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, DEFAULT_ZOOM));
    }
}
