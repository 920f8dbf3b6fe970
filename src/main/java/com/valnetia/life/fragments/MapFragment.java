/*
 * Drives a map that starts from the device position and fills with nearby users. The flow is:
 * onResume gets the map asynchronously, setUpClusterer attaches a ClusterManager, and the first
 * fix in locationUpdated adds the own pin and calls getRoamers. That POST's response is passed to
 * showRoamers, which loads the users into the cluster manager, whose renderer draws the pins.
 * mGoogleMap, mMarker and mClusterManager belong to one map and are reset in onDestroyView, so a
 * new view repeats the whole sequence, including a new roamers request. mLastLocation survives
 * across views and is replayed once a map is ready.
 */
package com.valnetia.life.fragments;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.FriendUserData;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map of the roamers around the user's own position. Overlapping users form a group pin whose
 * info window opens MapGroupListFragment; a single user's info window opens the profile. The
 * list item in the action bar opens MapRoamersListFragment around the same position.
 */
public class MapFragment extends BaseFragment implements View.OnClickListener, ClusterManager.OnClusterInfoWindowClickListener<FriendUserData>, ClusterManager.OnClusterItemInfoWindowClickListener<FriendUserData> {

    /**
     * Values of FriendUserData.getIsFriend() that the renderer compares against.
     */
    public static int USER_IS_NOT_FRIEND = 0;
    public static int USER_IS_REQUEST_PENDING = 1;
    public static int USER_IS_FRIEND = 2;
    /**
     * Preference key of the stored map settings response. SettingMapFragment reads the same key.
     */
    public static String KEY_MAP_SETTING_DATA = "map_setting_data";
    /**
     * Id of the "List" action item, checked in both menu callbacks.
     */
    private static final int MENU_LIST_ICON = 0;
    /**
     * Zoom level for the first camera move and for the zoom-to-location button.
     */
    private static int DEFAULT_ZOOM = 11;
    /**
     * Key under which a user's unique profile name is handed to DetailProfileFragment.
     */
    private String KEY_USER_UNIQUE_NAME = "useruniquename";

    private MapView mMapView;
    private GoogleMap mGoogleMap;
    /**
     * Null before the map is ready and after the view is destroyed; getRoamers' response checks it
     * before showing users.
     */
    private ClusterManager<FriendUserData> mClusterManager;
    private LoadingView loadingView;
    private MessageView messageView;
    private ActionBar actionBar;
    /**
     * The own pin; null means no fix has been placed on the current map yet.
     */
    private Marker mMarker;
    /**
     * Stored even before the map exists, so the first fix is not lost.
     */
    private Location mLastLocation;

    public static MapFragment getInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Map");
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        loadingView = (LoadingView) view.findViewById(R.id.loadingView);
        messageView = (MessageView) view.findViewById(R.id.messageView);
        view.findViewById(R.id.map_zoomToLocationButton).setOnClickListener(this);
        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
        }
        mMapView = (MapView) view.findViewById(R.id.map_mapView);
        // The MapView needs its lifecycle calls forwarded, beginning with onCreate before
        // getMapAsync in onResume.
        mMapView.onCreate(savedInstanceState);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // The map is requested once per view; onDestroyView resets mGoogleMap.
        if (mGoogleMap == null) {
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mGoogleMap = googleMap;
                    // The cluster manager must exist before the replayed fix, because that fix
                    // leads to getRoamers, whose response is passed into mClusterManager.
                    setUpClusterer();
                    // A fix that came before the map was ready is replayed now.
                    if (mLastLocation != null)
                        locationUpdated(mLastLocation);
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
        mMapView.onDestroy();
        super.onDestroyView();
        // A new view brings a new map, so the pins and the roamers are placed again on it.
        mGoogleMap = null;
        mMarker = null;
        mClusterManager = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView's own state is saved into the same bundle it reads in onCreate.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is prepared each time it is shown, so the item is added only when it is absent.
        if (menu.findItem(MENU_LIST_ICON) == null) {
            MenuItem item = menu.add(Menu.NONE, MENU_LIST_ICON, Menu.NONE, "List");
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_LIST_ICON:
                MapRoamersListFragment fragment = MapRoamersListFragment.getInstance();
                // Without a fix the list opens without a home position.
                if (mLastLocation != null) {
                    Bundle bundle = new Bundle();
                    bundle.putDouble(MapRoamersListFragment.KEY_LATTITUDE, mLastLocation.getLatitude());
                    bundle.putDouble(MapRoamersListFragment.KEY_LONGITUDE, mLastLocation.getLongitude());
                    fragment.setArguments(bundle);
                }
                activityCallback.pushFragments("", fragment, true, true);
                return true;
            case android.R.id.home:
                activityCallback.popFragments();
                return true;
        }
        return false;
    }

    /**
     * The first fix after the map is ready places the own pin, moves the camera and loads the
     * roamers around it; later fixes only move the own pin.
     */
    @Override
    public void locationUpdated(Location location) {
        if (location == null)
            return;
        // Stored before the map check so that onMapReady can replay it.
        mLastLocation = location;
        // When detached, or before the map is ready, the fix is only stored.
        if (getActivity() == null || mGoogleMap == null)
            return;
        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
        if (mMarker == null) {
            mMarker = mGoogleMap.addMarker(new MarkerOptions().position(position).title("You"));
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, DEFAULT_ZOOM), 500, null);
            // Roamers are loaded once per map around the first fix; later fixes move the pin
            // without reloading.
            getRoamers(location.getLatitude(), location.getLongitude());
        } else {
            mMarker.setPosition(position);
        }
    }

    @Override
    public void onClick(View v) {
        // The button does nothing until there is both a fix and a map.
        if (v.getId() == R.id.map_zoomToLocationButton && mLastLocation != null && mGoogleMap != null) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), DEFAULT_ZOOM), 500, null);
        }
    }

    private void setUpClusterer() {
        mClusterManager = new ClusterManager<FriendUserData>(getActivity(), mGoogleMap);
        // The map forwards camera changes and marker and info-window clicks to the manager, which
        // reclusters on camera changes and routes clicks to the listeners set below.
        mGoogleMap.setOnCameraChangeListener(mClusterManager);
        mGoogleMap.setOnMarkerClickListener(mClusterManager);
        mGoogleMap.setOnInfoWindowClickListener(mClusterManager);
        // The renderer is built after mClusterManager is assigned, because its constructor passes
        // that field to the superclass.
        mClusterManager.setRenderer(new RoamerRenderer());
        mClusterManager.setOnClusterInfoWindowClickListener(this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);
    }

    private void showRoamers(FriendUserData[] roamers) {
        // Each call replaces the previous users rather than adding to them, and cluster()
        // recomputes the pins.
        mClusterManager.clearItems();
        for (FriendUserData data : roamers) {
            mClusterManager.addItem(data);
        }
        mClusterManager.cluster();
    }

    @Override
    public void onClusterItemInfoWindowClick(FriendUserData item) {
        DetailProfileFragment fragment = DetailProfileFragment.getInstance();
        Bundle bundle = new Bundle();
        // The profile is opened by the user's unique profile name.
        bundle.putString(KEY_USER_UNIQUE_NAME, item.getUserProfileUniqueName());
        fragment.setArguments(bundle);
        activityCallback.pushFragments("", fragment, true, true);
    }

    /**
     * Passes all users of the tapped group pin, as a JSON array, to the group list screen.
     */
    @Override
    public void onClusterInfoWindowClick(Cluster<FriendUserData> cluster) {
        MapGroupListFragment fragment = MapGroupListFragment.getInstance();
        // The group's items are copied into an array sized to the group, so Gson writes a
        // FriendUserData[] that the group screen can read back.
        FriendUserData[] datas = new FriendUserData[cluster.getItems().size()];
        cluster.getItems().toArray(datas);
        Bundle bundle = new Bundle();
        bundle.putString(MapGroupListFragment.KEY_GROUP_DATA, new Gson().toJson(datas, FriendUserData[].class));
        fragment.setArguments(bundle);
        activityCallback.pushFragments("", fragment, true, true);
    }

    /**
     * Friends and pending requests get the green pin, others the blue one, and overlapping users
     * the group pin. The title fills the default info window.
     */
    private class RoamerRenderer extends DefaultClusterRenderer<FriendUserData> {
        /**
         * One inflated pin view is reused for every marker; each time, its image is set and the
         * view is drawn into a new bitmap.
         */
        private final View view;
        private final ImageView mImageView;

        public RoamerRenderer() {
            super(getActivity(), mGoogleMap, mClusterManager);
            view = getActivity().getLayoutInflater().inflate(R.layout.pin_friend, null);
            mImageView = (ImageView) view.findViewById(R.id.pin_imageView);
        }

        @Override
        protected void onBeforeClusterItemRendered(FriendUserData item, MarkerOptions markerOptions) {
            // getIsFriend above USER_IS_NOT_FRIEND selects green, so 1 (pending) and 2 (friend)
            // are green and 0 is blue.
            mImageView.setImageResource((item.getIsFriend() > USER_IS_NOT_FRIEND) ? R.drawable.pin_friend_green : R.drawable.pin_non_friend_blue);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(SingleUserMapFragment.createDrawableFromView(getActivity(), view)));
            markerOptions.title(item.getFriendUserName());
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<FriendUserData> cluster, MarkerOptions markerOptions) {
            mImageView.setImageResource(R.drawable.pin_group);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(SingleUserMapFragment.createDrawableFromView(getActivity(), view)));
            // A group pin's title is its count, e.g. three users give "3 Roamers".
            markerOptions.title(cluster.getSize() + " Roamers");
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster<FriendUserData> cluster) {
            // Any two or more users at clustered positions form a group pin; a lone user keeps an
            // individual pin.
            return (cluster.getSize() > 1);
        }
    }

    /**
     * Loads the first page of roamers around lat/lng with the list screen's default filters
     * (all genders, ages 18 to 100, distance 5000).
     */
    private void getRoamers(final double lat, final double lng) {
        final String url = Common.BASE_URL + "Friend/GetAllRoamUsersForMap";
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getView() != null) {
                    loadingView.hide();
                    // The response is skipped when there is no cluster manager, as happens between
                    // destroying a view and the new map becoming ready.
                    if (JSONUtils.isJSONValid(response) && mClusterManager != null) {
                        showRoamers(new Gson().fromJson(response, FriendUserData[].class));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getView() != null) {
                    // Failures are logged with the URL, and only the loader is hidden.
                    CommonApplication.logErrorAPI(url, error);
                    loadingView.hide();
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Response headers go to LoginManager before the body is parsed.
                LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                return super.parseNetworkResponse(response);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return LoginManager.getInstance(getActivity()).getDefaultHeaders();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Every value is sent as a JSON string; the coordinates go through String.valueOf,
                // so a latitude of 12.5 is sent as "12.5".
                JSONObject params = new JSONObject();
                try {
                    params.put("Latitude", String.valueOf(lat));
                    params.put("Longitude", String.valueOf(lng));
                    params.put("Distance", "5000");
                    params.put("MinAge", "18");
                    params.put("MaxAge", "100");
                    params.put("Gender", "All");
                    params.put("PageNumber", "1");
                    params.put("PageSize", "100");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // Encoded as UTF-8 to match the declared content type, with the platform
                    // default only as a fallback.
                    return params.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    return params.toString().getBytes();
                }
            }
        };
        sr.setRetryPolicy(new HHRetryPolicy());
        // Offline, the message is shown and nothing is sent; because mMarker is already set, later
        // fixes on this map do not call getRoamers again.
        if (commonObj.isNetworkAvailable()) {
            loadingView.show();
            requestQueue.add(sr);
        } else {
            messageView.show();
        }
    }
}
