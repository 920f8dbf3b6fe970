/*
 * Shows hangouts near the user, either as a list or as pins on an embedded Google map, and lets
 * the user move the search area with a place search. onCreateView builds the view once, requests
 * the hangout types that fill the header row and, once a location is known, requests events.
 * getData fetches a page from the backend, parseGetDataResponse stores it in mEventList, and
 * getHangoutsData then appends Google Places nearby results flagged as restaurants. mEventList
 * feeds both the EventListAdapter and setUpEventData, which draws a marker per entry and records
 * it in mMarkersHashMap so the info window and its click can find the event again. Searched
 * coordinates replace mLastLocation only while isOtherPlaceSelected is true and latitude is
 * non-zero.
 */
package com.valnetia.life.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.maps.android.SphericalUtil;
import com.taltatia.lib.CircularImageView;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valnetia.life.R;
import com.valnetia.life.adapters.EventListAdapter;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.common.MapWrapperLayout;
import com.valnetia.life.common.OnInfoWindowElemTouchListener;
import com.valnetia.life.datamodel.EventData;
import com.valnetia.life.datamodel.EventFilterTypeDataModel;
import com.valnetia.life.datamodel.GooglePlaceNearByData;
import com.valnetia.life.listener.VolleyStringResponseListener;
import com.valnetia.life.utils.EndlessRecyclerOnScrollListener;
import com.valnetia.life.utils.ImageLoaderDisplayOption;
import com.valnetia.life.utils.VolleyStringGetRequest;
import com.valnetia.life.utils.VolleyStringPostRequest;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that also serves as the click listener for its own buttons, the adapter's item
 * callbacks and the map-ready callback. The inflated view is cached in rootView, so fields such as
 * mEventList, isListview and the selected filter survive when the view is torn down and attached
 * again.
 */
@SuppressWarnings("all")
public class EventFragment extends BaseFragment implements OnClickListener,
		EventListAdapter.EventItemClickListener, OnMapReadyCallback {

	/**
	 * Created lazily by the first showContentList call and reused afterwards; null until the first
	 * response has been parsed.
	 */
	private EventListAdapter eventAdapter;
	/**
	 * Combined result list: backend events first, then Places results appended one by one by
	 * parseDataGoogleHangouts. Cleared only when a response for page 1 arrives, and read by the
	 * list, the action bar count and the marker builder.
	 */
	private ArrayList<EventData> mEventList = new ArrayList<EventData>();

	/**
	 * Hangout types from GetAllHangoutType in server order; index i backs header column i, and the
	 * whole list goes as JSON to the create-event screen.
	 */
	private ArrayList<EventFilterTypeDataModel> mEventTypeDataList = new ArrayList<EventFilterTypeDataModel>(); // EventFilterTypeDataModel
	// arraylist

	private ImageView listImageViewButton;
	/**
	 * The list and map buttons show the active mode by being faded to 0.6 alpha; the inactive one
	 * is kept at full opacity.
	 */
	private ImageView mapImageViewButton;

	/**
	 * Button inside the shared info window layout; it is looked up again and given a new touch
	 * listener each time a window for a mapped event is rendered.
	 */
	private Button otherNavigationButton;

	/**
	 * Touch listener for the info window's navigation button, rebuilt with the shown marker's
	 * event each time the window is drawn.
	 */
	private OnInfoWindowElemTouchListener otherNavigationButtonListener;

	private RecyclerView mRecyclerView;
	/**
	 * Lifecycle calls on this fragment are forwarded to the MapView, as the Maps SDK requires for
	 * the map to draw and keep state.
	 */
	private MapView mMapView;
	private LinearLayout mTopLinearLayout;

	/**
	 * Menu item id for the create-event action; also used as the switch value in
	 * onOptionsItemSelected.
	 */
	private static final int MENU_CREATE_EVENT_ICON = 0;

	private MessageView messageView;

	/**
	 * Empty-list message; it is shown only while the list, not the map, is visible.
	 */
	private TextView dataNotFoundText;

	/**
	 * Declared for endless scrolling but never attached to the RecyclerView here, so further pages
	 * are not requested by scrolling.
	 */
	private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;

	// boolean flags etc
	private boolean isListview = false;

	/**
	 * Text before the first comma of the reverse-geocoded address; empty until that lookup
	 * succeeds, in which case onCreateView shows a placeholder subtitle.
	 */
	private String currentLocationName = "";
	/**
	 * Set once the first load has been started so later location updates do not fetch again.
	 */
	private boolean isDataLoaded = false;
	/**
	 * Sent as the Places page token by the reload button; no code here changes it from the empty
	 * string.
	 */
	private String NEXT_PAGE_TOKEN = "";

	/**
	 * Zoom level applied after centering the camera on the last known location.
	 */
	private static int DEFAULT_ZOOM = 11;

	/**
	 * Set true in onCreateView; the address callback writes the subtitle only while this is true.
	 */
	private boolean checkSubtitleVisibility = true;
	/**
	 * Backend page number sent as PageNumber. Reset to 1 by every header tap, reload, place pick,
	 * search clear and onPause, and a response that arrives while it is 1 replaces mEventList
	 * instead of adding to it.
	 */
	private int current_page = 1;
	private LoadingView loadingView;
	private ImageView refreshEventImageView;
	/**
	 * Hangout type sent as HangoutTypeId and stamped on Places results; starts at 1 and is
	 * replaced by the tag of the tapped header column.
	 */
	private int HANGOUT_TYPE_ID = 1;

	/**
	 * Coordinates of the place picked in the search box. Zero means no searched place: getData and
	 * getHangoutsData use them only while latitude is non-zero, and the close button resets both
	 * to 0.
	 */
	private double latitude = 0;
	private double longitude = 0;

	// Add for Maps relative layout
	private MapWrapperLayout mapWrapperLayout;

	// InfoWindow object
	View rootView;
	/**
	 * One inflated view reused for every marker's info window; setupInfoWindow inflates it again
	 * each time a marker is added, and getInfoWindow refills it for whichever marker is being
	 * shown.
	 */
	View infoWindowLayout;

	// Places autocomplete api
	private final String PLACES_API_BASE = Common.GOOGLE_API_URL + "maps/api/place";
	/**
	 * autocomplete() joins PLACES_API_BASE, this path and OUT_JSON, then appends parameters that
	 * each begin with "&" after the trailing "?".
	 */
	private static final String TYPE_AUTOCOMPLETE = "/queryautocomplete";
	private static final String OUT_JSON = "/json?";

	/**
	 * Places type and keyword of the selected header column, reused when a searched place is
	 * picked or cleared; onCreateView sets them to the restaurant pair first.
	 */
	private String recentlySelectedType="";
	private String recentlySelectedKeyword="";

	/**
	 * True while the search box has supplied the location; picking a suggestion sets it, and the
	 * close button and the reload button clear it.
	 */
	private boolean isOtherPlaceSelected=false;

	// Type Hotel
	private static final String TYPE_HOTEL_LODGE = "Lodging";
	/**
	 * Each TYPE and KEYWORD pair is copied without further encoding into the nearbysearch type and
	 * keyword parameters, so spaces are already written as %20 and alternative keywords are joined
	 * by "|".
	 */
	private static final String KEYWORD_HOTEL_LODGE = "bed|hotel|lodge|motel|resort";

	// Type Subway station, Bus station, train station, Taxi stand,
	// Airport, Travel agency
	private static final String TYPE_SUBWAY_STATION_BUS_STATION_TRAIN_TAXI_STAND_TRAVEL_AGENCY = "bus_station%20subway_station%20airport";
	private static final String KEYWORD_SUBWAY_STATION_BUS_STATION_TRAIN_TAXI_STAND_TRAVEL_AGENCY = "tram|train|taxi|airport|bus|travel";

	// Type Bar, Night club, casino, liquor store, cafe
	private static final String TYPE_BAR_NIGHT_CLUB_CASINO_LIQUOR_STORE = "bar%20Cafe";
	private static final String KEYWORD_BAR_NIGHT_CLUB_CASINO_LIQUOR_STORE = "coffee|liquer|wine|drink";

	// Type Movie rentail, casino, Bowling Alley, Zoo, Art
	// gallery,Aquarium,Shopping
	// mall, park, museum, church
	private static final String TYPE_AQUARIUM_ART_GALLERY_MUSEAM_ZOO_BOWLING_ALLEY_MOVIE_RENTAL_CASINO = "shopping_mall%20park%20church%20aquarium%20zoo";
	private static final String KEYWORD_AQUARIUM_ART_GALLERY_MUSEAM_ZOO_BOWLING_ALLEY_MOVIE_RENTAL_CASINO = "park|movie|park|zoo|monument|Bowling%20Alley|Casino";

	// Type Fitness, Gym, Spa, Yoga
	private static final String TYPE_FITNESS_GYM_SPA_YOGA = "movie_theater%20night_club%20bowling%20alley%20spa%20amusement_park";
	private static final String KEYWORD_FITNESS_GYM_SPA_YOGA = "yoga|cycle|martial%20arts|gym|sport|spa|workout|fitness";

	/* Get Restaurant, Bakery */
	private static final String TYPE_RESTURANT_BAKERY = "restaurants";
	/**
	 * The restaurant pair is the default filter and is also what the reload button always
	 * requests, whatever header column is selected.
	 */
	private static final String KEYWORD_RESTURANT_BAKERY = "pizza|donut|burger|resturant|dessert|bbq|noodle|chicken";

	//Date format of start date
	private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"MM/dd/yyyy HH:mm", Locale.US);
	/**
	 * DATE_FORMAT parses an event start date; these two format the result for the info window, so
	 * a start time of 18:30 becomes "06:30 PM" and the day becomes an abbreviated month name
	 * followed by the day. Locale.US keeps month names and AM/PM in English.
	 */
	private static SimpleDateFormat DATE_FORMAT_TO_TIME = new SimpleDateFormat(
			"hh:mm a", Locale.US);
	private static SimpleDateFormat DATE_FORMAT_TO_DATE = new SimpleDateFormat(
			"MMM dd", Locale.US);;

	private ActionBar actionBar;

	/**
	 * Drawable id per header column, filled from the type id; an entry stays 0 when the id is
	 * outside 1 to 6.
	 */
	private int[] topHeaderEventTypeArray;

	/**
	 * Last non-null fix passed to locationUpdated; null until the first fix, and getData does
	 * nothing while it is null.
	 */
	private Location mLastLocation;

    /**
     * Null until onMapReady delivers the map; every map call here checks it first.
     */
    private GoogleMap map;


	public static EventFragment getInstance() {
		return new EventFragment();
	}

    /**
     * Runs after onCreateView returns the cached rootView, so view and rootView are the same
     * hierarchy. The MapView is created with the saved state and asked for the map asynchronously,
     * which is answered by onMapReady. The stored isListview mode is then reapplied, because the
     * same views come back after the fragment returns from the back stack.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mapWrapperLayout = (MapWrapperLayout) view
                .findViewById(R.id.map_relative_layout);

        try {
			mMapView = (MapView) rootView.findViewById(R.id.event_map);
			mMapView.onCreate(savedInstanceState);
		} catch (Exception e) {
			// MapView creation can throw on devices short of memory; the failure is reported to
			// the user as an alert instead of crashing here.
			commonObj
					.showAlertDialog("Maps can't be initialized due to low internal memory on this device. Google is working on this issue and it will be fixed soon.");
		}

        mMapView.getMapAsync(this);

        if (isListview) {
            mRecyclerView.setVisibility(View.VISIBLE);
            listImageViewButton.setAlpha(0.6f);

            mMapView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mapImageViewButton.setAlpha(0.6f);

            mMapView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes the action bar on every call, e.g. twelve loaded events give the title "Hangouts
     * (12)", but builds the layout only once; later calls return the same rootView with its state
     * intact.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setHasOptionsMenu(true);

		actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		checkSubtitleVisibility = true;

		// check if the current location name is empty
		if (!currentLocationName.isEmpty()) {
			actionBar.setSubtitle(currentLocationName);
		} else {
			actionBar.setSubtitle("Getting location...");
		}

		// check if hangout events are empty, shows hangout count in title bar of main screen
		if (mEventList.size() > 0) {
			actionBar.setTitle("Hangouts ("
					+ mEventList.size() + ")");
		} else {
			actionBar.setTitle("Hangouts");
		}

		// First creation only: find the widgets, set the restaurant filter as default, request the
		// header types and try the first event load. That load waits in getAllHangoutsData until a
		// location exists, and locationUpdated retries it.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_event, container,
					false);

			// Linear Layout
			mTopLinearLayout = (LinearLayout) rootView
					.findViewById(R.id.linearLayout1);

			// Other Views
			listImageViewButton = (ImageView) rootView
					.findViewById(R.id.list_event_fragment_imageButton);
			mapImageViewButton = (ImageView) rootView
					.findViewById(R.id.map_event_fragment_imageButton);
			refreshEventImageView = (ImageView) rootView
					.findViewById(R.id.reload_data_event);
			loadingView = (LoadingView) rootView
					.findViewById(R.id.loadingView);
			messageView = (MessageView) rootView
					.findViewById(R.id.messageView);

			dataNotFoundText = (TextView) rootView
					.findViewById(R.id.empty_list_item);

			mRecyclerView = (RecyclerView) rootView
					.findViewById(R.id.contentList);

			// A vertical linear layout; setHasFixedSize tells the RecyclerView that adapter
			// changes do not alter its own size.
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
					getActivity());
			mRecyclerView.setHasFixedSize(true);
			mRecyclerView.setLayoutManager(linearLayoutManager);


			// setOnClickListeners
			refreshEventImageView.setOnClickListener(this);
			listImageViewButton.setOnClickListener(this);
			mapImageViewButton.setOnClickListener(this);

			// set type and Keyword filter by default
			// type
			recentlySelectedType = TYPE_RESTURANT_BAKERY;
			// keyword
			recentlySelectedKeyword = KEYWORD_RESTURANT_BAKERY;


			// The header row is built when this response arrives, independently of the event
			// requests that follow.
			getHangoutsType();

			getAllHangoutsData();
		}

		return rootView;
	}

	

	// Add create event item and place search
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// This callback can run many times, so the create-event item is removed before it is added
		// again to avoid showing it twice.
		menu.removeItem(MENU_CREATE_EVENT_ICON);
		MenuItem item = menu.add(0, MENU_CREATE_EVENT_ICON, 1, "");
		item.setIcon(R.drawable.create_events_icon);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		getActivity().getMenuInflater().inflate(R.menu.search_menu, menu);
		MenuItem searchItem = menu.findItem(R.id.search);
		final SearchView searchView = (SearchView) MenuItemCompat
				.getActionView(searchItem);

		// The SearchView's inner text field uses the Places autocomplete adapter; its Filter calls
		// autocomplete() on a background thread, so the blocking HTTP call stays off the UI
		// thread.
		final SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete)
				searchView.findViewById(R.id.search_src_text);

		searchAutoComplete.setAdapter(new GooglePlacesAutocompleteAdapter(
				getActivity()));

		SearchManager searchManager = (SearchManager) getActivity()
				.getSystemService(Context.SEARCH_SERVICE);

		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getActivity().getComponentName()));

		// Picking a suggestion marks the search as active and fetches the place's coordinates;
		// getPlaceDetail then reloads events around them.
		searchAutoComplete
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// Set before the coordinates arrive, but getData and getHangoutsData still
						// use mLastLocation until getPlaceDetail stores a non-zero latitude.
						isOtherPlaceSelected = true;
						GooglePlaceNearByData place = (GooglePlaceNearByData) parent
								.getItemAtPosition(position);
						searchAutoComplete.setText(place.getName());
						commonObj.hideKeyboard(getActivity());

						getPlaceDetail(place.getPlace_id());
					}
				});

		ImageView closeButton = (ImageView) searchView
				.findViewById(R.id.search_close_btn);

		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Zeroing the coordinates makes the fetch methods fall back to mLastLocation. The
				// reload around the device location happens only if a searched place had been in
				// use, so closing an unused search costs no requests.
				latitude = 0;
				longitude = 0;
				searchView.onActionViewCollapsed();
				searchAutoComplete.setText("");

				if (isOtherPlaceSelected) {
					current_page = 1;
					getCurrentLocation(mLastLocation);
					getData(false, recentlySelectedType, recentlySelectedKeyword,
							"");
					isOtherPlaceSelected = false;
				}
			}
		});

		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The create-event branch passes the hangout types as JSON under "eventdatatypefilter" and
	 * then falls through to the superclass call; the home branch pops the fragment and returns
	 * true directly.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case MENU_CREATE_EVENT_ICON:
			Fragment fragment = CreateEventFragment.getInstance();
			Bundle bundle = new Bundle();
			String filterTypeList = new Gson().toJson(mEventTypeDataList);
			bundle.putString("eventdatatypefilter", filterTypeList);
			fragment.setArguments(bundle);

			activityCallback.pushFragments("", fragment, true, true);
			break;

		case android.R.id.home:
			activityCallback.popFragments();
			return true;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Forwarded before super, since the MapView shows nothing unless it receives onResume.
	 */
	@Override
	public void onResume() {
		if (mMapView != null) {
			mMapView.onResume(); // needed to get the map to display
		}

		super.onResume();
	}

    /**
     * Starts the initial load exactly once: it needs a location, and isDataLoaded blocks repeats.
     * It fetches the address name for the subtitle and the first page with the current type and
     * keyword.
     */
    private void getAllHangoutsData() {
        if (mLastLocation != null && !isDataLoaded) {
            getCurrentLocation(mLastLocation);
            getData(false, recentlySelectedType, recentlySelectedKeyword, "");
            isDataLoaded = true;
        }
    }

	/**
	 * Remembers every non-null fix, but starts the first load only when an activity is attached
	 * and the map is ready; otherwise the stored location is used by a later call.
	 */
	@Override
	public void locationUpdated(Location location) {
		if (location != null) {
			mLastLocation = location;
		}
		if (getActivity() == null
				|| map == null || location == null) {
			return;
		}
		getAllHangoutsData();
	}

    /**
     * Configures the map once it exists: marker and info window listeners, markers for the current
     * list, camera on the last location and the my-location layer. It runs from onMapReady and
     * again after each backend response, and does nothing while map is null.
     */
    private void setUpMapIfNeeded() {
        if (map != null) {
            map.getUiSettings().setZoomControlsEnabled(false);
            // Returning true consumes the click, so the listener itself opens the info window and
            // pans to the marker instead of relying on the default handling.
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                public boolean onMarkerClick(final Marker marker) {
                    marker.showInfoWindow();
                    map.animateCamera(CameraUpdateFactory.newLatLng(marker
                            .getPosition()));
                    return true;
                }
            });

            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Only events from the backend open the detail screen; Places results
                    // (isRestaurant 1) and markers without an entry in mMarkersHashMap ignore the
                    // click.
                    EventData data = mMarkersHashMap.get(marker.getId());
                    // open event details screen on clicking infowindow
                    if (data != null && data.getIsRestaurant() != 1) {
                        Fragment fragment = EventDetailFragment.getInstance();
                        // The event travels to the detail screen as JSON, with dates written as
                        // "yyyy-MM-dd kk:mm:ss" where kk is the hour from 1 to 24.
                        Gson mGson = new GsonBuilder().setDateFormat(
                                "yyyy-MM-dd kk:mm:ss").create();
                        Bundle bundle = new Bundle();
                        bundle.putString("eventdatatoeventdetail", mGson
                                .toJson(data, EventData.class).toString());
                        fragment.setArguments(bundle);
                        activityCallback.pushFragments("", fragment, true,
                                true);
                    }
                }
            });

            if (mEventList.size() > 0) {
                setUpEventData();
            }

            // Centers first, then animates to DEFAULT_ZOOM; without a location the camera stays
            // where the map put it.
            if (mLastLocation != null) {
                map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(
                        mLastLocation.getLatitude(), mLastLocation
                        .getLongitude())));
                map.animateCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM));
            }

            // The my-location layer is enabled only when fine or coarse location permission is
            // granted (0 equals PackageManager.PERMISSION_GRANTED), because enabling it without
            // permission throws.
            if (map != null
                    && (ActivityCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == 0 || ActivityCompat
                    .checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_COARSE_LOCATION) == 0)) {
                map.setMyLocationEnabled(true);
            }
        }
    }

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * The MapView is destroyed together with the fragment, not with its view, matching the cached
	 * rootView.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	/**
	 * Leaving the screen clears the subtitle and resets paging, so the next fetch starts at page
	 * 1.
	 */
	@Override
	public void onPause() {
		actionBar.setSubtitle("");
		mMapView.onPause();
		current_page = 1;
		super.onPause();
	}

	/**
	 * The MapView writes its own state into the same bundle so onViewCreated can restore it
	 * through onCreate.
	 */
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
	 * Marker id to event, filled as each marker is added and cleared together with the map's
	 * markers in setUpEventData; the info window adapter and its click handler read it.
	 */
	private HashMap<String, EventData> mMarkersHashMap = new HashMap<String, EventData>();

	/**
	 * Handles the list button, the map button and the reload button; the two mode buttons swap
	 * visibility and set isListview, which onViewCreated reapplies later.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.list_event_fragment_imageButton:
			mRecyclerView.setVisibility(View.VISIBLE);
			listImageViewButton.setAlpha(0.6f);
			mapImageViewButton.setAlpha(1.0f);
			refreshEventImageView.setAlpha(1.0f);
			mMapView.setVisibility(View.GONE);

			// The empty message depends on mEventList alone, so it also shows while a first
			// request is still running.
			if (mEventList.size() == 0) {
				dataNotFoundText.setVisibility(View.VISIBLE);
			} else {
				dataNotFoundText.setVisibility(View.GONE);
			}

			isListview = true;
			break;

		case R.id.map_event_fragment_imageButton:
			mRecyclerView.setVisibility(View.GONE);

			dataNotFoundText.setVisibility(View.GONE);
			listImageViewButton.setAlpha(1.0f);
			refreshEventImageView.setAlpha(1.0f);
			mapImageViewButton.setAlpha(0.6f);
			mMapView.setVisibility(View.VISIBLE);
			isListview = false;
			break;

		// Reload drops any searched place, resets paging, refreshes the address and requests the
		// restaurant pair with NEXT_PAGE_TOKEN; HANGOUT_TYPE_ID keeps its current value.
		case R.id.reload_data_event:
			current_page = 1;
			isOtherPlaceSelected = false;
			getCurrentLocation(mLastLocation);
			getData(false, TYPE_RESTURANT_BAKERY,
					KEYWORD_RESTURANT_BAKERY, NEXT_PAGE_TOKEN);
			break;

		default:
			break;
		}
	}

	/**
	 * Called once getMapAsync has a map; the listeners and any already loaded events are applied
	 * straight away.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		setUpMapIfNeeded();
	}

	/**
	 * Rebuilds every marker from mEventList. Each marker is added only inside an image loading
	 * callback, so markers appear in the order the images finish, not in list order, and an entry
	 * whose image loads as a null bitmap gets no marker.
	 */
	private void setUpEventData() {
		// If the hashmap is not empty, then clean it up and reset the hashmap
		if (mMarkersHashMap.isEmpty() == false) {
			mMarkersHashMap.clear();
			if (map != null) {
				map.clear();
			}
		}

		if (mEventList.size() > 0 && getActivity() != null) {

			// Each event gets its own inflated pin view and MarkerOptions; both are captured by
			// the callbacks, so the icon is a snapshot of the view when its image finishes.
			for (final EventData listdata : mEventList) {
				MarkerOptions markerOption = new MarkerOptions()
						.position(new LatLng(
								Double.valueOf(listdata.getLatitude()),
								Double.valueOf(listdata.getLongitude())));

				// Inflate layout of custom marker
				final View customMarkerView = ((LayoutInflater) getActivity()
						.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.pin_event_image, null);

				ImageView markerImageView = (ImageView) customMarkerView
						.findViewById(R.id.main_pin);
				ImageView eventImageView = (ImageView) customMarkerView
						.findViewById(R.id.pin_eventImageView);

				// Places results already carry a full photo URL; backend events pass their logo
				// through Common.getImageUrl with the small map image size.
				if (listdata.getIsRestaurant() == 1) {

					mImageLoader
							.displayImage(
									listdata.getEventLogo(),
									eventImageView,
									ImageLoaderDisplayOption.mDisplayImageOptionsWithCache,
									new SimpleImageLoadingListener() {
										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											if (getView() == null
													|| loadedImage == null) {
												return;
											}

											// The icon is rendered from the whole pin view, frame
											// plus loaded logo, into a bitmap, since a marker
											// cannot show a live View.
											markerOption
													.icon(BitmapDescriptorFactory
															.fromBitmap(createDrawableFromView(
																	getActivity(),
																	customMarkerView)));

											if (map != null) {
												Marker CurrentMarker = map
														.addMarker(markerOption);
												mMarkersHashMap.put(
														CurrentMarker.getId(),
														listdata);
												setupInfoWindow(CurrentMarker);
											}
										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason) {
											// A failed image still produces a marker, using the
											// pin view without the logo, so the event remains
											// visible on the map.
											if (getView() == null) {
												return;
											}
											markerOption
													.icon(BitmapDescriptorFactory
															.fromBitmap(createDrawableFromView(
																	getActivity(),
																	customMarkerView)));

											if (map != null) {
												Marker CurrentMarker = map
														.addMarker(markerOption);
												mMarkersHashMap.put(
														CurrentMarker.getId(),
														listdata);
												setupInfoWindow(CurrentMarker);
											}
										}

									});

				} else {
					// Backend logos are requested at map_user_small_image_size in both dimensions.
					mImageLoader
							.displayImage(
									Common.getImageUrl(
											listdata.getEventLogo(),
											getResources()
													.getDimensionPixelSize(
															R.dimen.map_user_small_image_size),
											getResources()
													.getDimensionPixelSize(
															R.dimen.map_user_small_image_size)),
									eventImageView,
									ImageLoaderDisplayOption.mDisplayImageOptionsWithCache,
									new SimpleImageLoadingListener() {
										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											if (getView() == null
													|| loadedImage == null) {
												return;
											}

											markerOption
													.icon(BitmapDescriptorFactory
															.fromBitmap(createDrawableFromView(
																	getActivity(),
																	customMarkerView)));

											if (map != null) {
												Marker CurrentMarker = map
														.addMarker(markerOption);
												mMarkersHashMap.put(
														CurrentMarker.getId(),
														listdata);
												setupInfoWindow(CurrentMarker);
											}
										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason) {
											if (getView() == null) {
												return;
											}
											markerOption
													.icon(BitmapDescriptorFactory
															.fromBitmap(createDrawableFromView(
																	getActivity(),
																	customMarkerView)));

											if (map != null) {
												Marker CurrentMarker = map
														.addMarker(markerOption);
												mMarkersHashMap.put(
														CurrentMarker.getId(),
														listdata);
												setupInfoWindow(CurrentMarker);
											}
										}

									});

				}

				// setup hangouts pin
				// 1 For Hangouts Black Pin
				if (Integer.valueOf(listdata.getEventType()) == 1) {
					// Event type 1 gets the black pin and any other value the green one;
					// getEventType is a string, so it must hold an integer, and Places results
					// always set "1".
					markerImageView.setImageResource(R.drawable.black_pin);
				} else {
					markerImageView.setImageResource(R.drawable.green_pin);
				}
			}
		}
	}

	/**
	 * Renders an unattached view into a bitmap of its measured size. The screen size is passed
	 * straight to measure; with the mode bits of a MeasureSpec zero this means UNSPECIFIED, so the
	 * view takes its natural wrap_content size. It returns null only when there is no activity and
	 * either the fragment view or the context is missing.
	 */
	public Bitmap createDrawableFromView(Context context, View view) {
		Bitmap bitmap = null;
		if ((getView() == null || context == null) && getActivity() == null) {
			return bitmap;
		}

		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		view.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels,
				displayMetrics.heightPixels);
		view.buildDrawingCache();
		bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
				view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		return bitmap;
	}

	/**
	 * Reuses the bitmap of a BitmapDrawable; any other drawable is painted into a new ARGB_8888
	 * bitmap of its intrinsic size.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;

		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			if (bitmapDrawable.getBitmap() != null) {
				return bitmapDrawable.getBitmap();
			}
		}

		// Drawables without an intrinsic size, such as a ColorDrawable reporting -1, get a 1x1
		// bitmap, so the result is the drawable's color over a single pixel.
		if (drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single
																			// color
																			// bitmap
																			// will
																			// be
																			// created
																			// of
																			// 1x1
																			// pixel

		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

		}
		Canvas canvas = new Canvas(bitmap);
		// The bounds are set to the canvas so the drawable fills the bitmap exactly, whichever
		// size branch was taken.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Prepares the wrapper layout with a 40dp marker offset and installs the info window adapter.
	 * It runs for every marker added, and each call replaces the adapter and reinflates
	 * infoWindowLayout.
	 */
	@SuppressLint("InflateParams")
	private void setupInfoWindow(final Marker currentMarker) {

		// MapWrapperLayout initialization
		mapWrapperLayout.init(map, getPixelsFromDp(getActivity(), 40f));

		infoWindowLayout = getActivity().getLayoutInflater().inflate(R.layout.fragment_event_marker_infowindow_layout, null);
        // getInfoContents returns null, so the map uses getInfoWindow for the whole window, frame
        // included.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                // The wrapper receives the marker and view so touches on the window's button can
                // be delivered; a normal info window is only a drawn image.
                mapWrapperLayout.setMarkerWithInfoWindow(marker,
                        infoWindowLayout);

                final LinearLayout completeTopLayout = (LinearLayout) infoWindowLayout
                        .findViewById(R.id.linearLayout1);

                final ImageView bottomTriangle = (ImageView) infoWindowLayout
                        .findViewById(R.id.rlv2);
                final TextView markerEventTitle = (TextView) infoWindowLayout
                        .findViewById(R.id.textView_infowindow_title);

                final ImageView filterImageView = (ImageView) infoWindowLayout
                        .findViewById(R.id.navigationView_infowindow_filter);

                final TextView markerEventsubTitle = (TextView) infoWindowLayout
                        .findViewById(R.id.textView_infowindow_sub_title);

                final TextView distance = (TextView) infoWindowLayout
                        .findViewById(R.id.textView_event_distance_textview);

                final TextView startdate = (TextView) infoWindowLayout
                        .findViewById(R.id.textView_eventstart_date);

                final TextView addressTextView = (TextView) infoWindowLayout
                        .findViewById(R.id.textView_event_address_textview);

                final RelativeLayout baseLayout = (RelativeLayout) infoWindowLayout
                        .findViewById(R.id.rlv1);

                final TextView currentLocation = (TextView) infoWindowLayout
                        .findViewById(R.id.textView_currentLocation);

                final ImageView paidImageView = (ImageView) infoWindowLayout
                        .findViewById(R.id.imageView_event_is_paid);

                final ImageView timeImageView = (ImageView) infoWindowLayout
                        .findViewById(R.id.jobDataTimeImageView);

                final ImageView secondImageView = (ImageView) infoWindowLayout
                        .findViewById(R.id.imageView2);

                final ImageView distanceImageView = (ImageView) infoWindowLayout
                        .findViewById(R.id.jobDistanceImageView);

                final LinearLayout info = (LinearLayout) infoWindowLayout
                        .findViewById(R.id.headerlay);
                final LinearLayout bottomInfo = (LinearLayout) infoWindowLayout
                        .findViewById(R.id.infowindow_linear_layout_bottom);
                final CircularImageView userImageView = (CircularImageView) infoWindowLayout
                        .findViewById(R.id.infowindow_user_imageview);
                final TextView jobTimeTextView = (TextView) infoWindowLayout
                        .findViewById(R.id.textView_time);

                final TextView rateTextView = (TextView) infoWindowLayout
                        .findViewById(R.id.textView_event_rate);

                // Returning null makes the map fall back to its default window when the fragment
                // is detached.
                if (!isAdded() || getActivity() == null) {
                    return null;
                }

                final EventData eventlistdata = mMarkersHashMap.get(marker
                        .getId());

                // Events from mMarkersHashMap fill the detailed layout; any other marker gets the
                // short layout with the marker title.
                if (eventlistdata != null) {

                    otherNavigationButton = ((Button) infoWindowLayout
                            .findViewById(R.id.navigationView_infowindow));

                    // The touch listener swaps the two navigation drawables while the button is
                    // pressed and opens the route chooser for this event when the press is
                    // confirmed.
                    otherNavigationButtonListener = new OnInfoWindowElemTouchListener(
                            otherNavigationButton,
                            getResources().getDrawable(
                                    R.drawable.navigate_icon),
                            getResources().getDrawable(
                                    R.drawable.navigate_icon_pressed)) {
                        @Override
                        protected void onClickConfirmed(View v, Marker marker) {
                            showDeleteAlertDialog(
                                    "Choose how to get there",
                                    eventlistdata);
                        }
                    };

                    otherNavigationButton
                            .setOnTouchListener(otherNavigationButtonListener);

                    // 1 For Restuarant
                    if (eventlistdata.getIsRestaurant() == 1) {

                        // Places results hide the bottom date row, show their photo as the round
                        // image and write the distance in the address line.
                        bottomInfo.setVisibility(View.GONE);
                        mImageLoader.displayImage(eventlistdata.getEventLogo(),
                                userImageView,
                                ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);

                        // The distance unit comes from the logged-in user's profile.
                        addressTextView
                                .setText(eventlistdata.getDistance()
                                        + " "
                                        + LoginManager
                                        .getInstance(
                                                getActivity())
                                        .getUserData()
                                        .getDistanceUnit());
                    } else {
                        // Backend events show the creator's photo sized to the info window
                        // dimensions and the venue name, or the city, or nothing.
                        bottomInfo.setVisibility(View.VISIBLE);
                        mImageLoader
                                .displayImage(
                                        Common.getImageUrl(
                                                eventlistdata.getCreatedUserProfilePic(),
                                                (int) getResources()
                                                        .getDimension(
                                                                R.dimen.Infowindow_user_image_width_new),
                                                (int) getResources()
                                                        .getDimension(
                                                                R.dimen.Infowindow_user_image_hieght_new)),
                                        userImageView,
                                        ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);

                        if (eventlistdata.getVenueName() != null) {
                            addressTextView.setText(eventlistdata
                                    .getVenueName());
                        } else {
                            addressTextView
                                    .setText(eventlistdata.getCity() != null ? eventlistdata
                                            .getCity() : "");
                        }
                    }

                    // setup the hangout type image
                    if (eventlistdata.getHangoutTypeId() == 1) {
                        // Type ids 1 to 6 choose the category icon; any other id leaves the icon
                        // set by the previous marker, since the layout is shared.
                        filterImageView.setImageResource(R.drawable.eat_image);
                    } else if (eventlistdata.getHangoutTypeId() == 2) {
                        filterImageView.setImageResource(R.drawable.do_image);
                    } else if (eventlistdata.getHangoutTypeId() == 3) {
                        filterImageView
                                .setImageResource(R.drawable.drink_image);
                    } else if (eventlistdata.getHangoutTypeId() == 4) {
                        filterImageView
                                .setImageResource(R.drawable.sleep_image);
                    } else if (eventlistdata.getHangoutTypeId() == 5) {
                        filterImageView.setImageResource(R.drawable.go_image);
                    } else if (eventlistdata.getHangoutTypeId() == 6) {
                        filterImageView
                                .setImageResource(R.drawable.sites_image);
                    }

                    completeTopLayout
                            .setBackgroundResource(R.color.map_popup_back_color);

                    info.setVisibility(View.VISIBLE);
                    currentLocation.setVisibility(View.GONE);

                    bottomTriangle
                            .setBackgroundResource(R.drawable.infowindow_triangle_down);

                    // Title and description may contain HTML markup, so they are rendered through
                    // Html.fromHtml; a null description leaves the text from the previous marker.
                    markerEventTitle.setText(Html.fromHtml(eventlistdata
                            .getEventTitle()));
                    if (eventlistdata.getDetailsDescription() != null) {
                        markerEventsubTitle.setText(Html
                                .fromHtml(eventlistdata
                                        .getDetailsDescription()));
                    }

                    // Set distance
                    distance.setText(String.valueOf(eventlistdata
                            .getDistance())
                            + " "
                            + LoginManager.getInstance(getActivity())
                            .getUserData().getDistanceUnit());

                    if (eventlistdata.getStartDate() != null) {
                        try {
                            // The start date must match "MM/dd/yyyy HH:mm". If parsing fails, the
                            // date and time views keep their previous text.
                            Date startDateTime = DATE_FORMAT
                                    .parse(eventlistdata.getStartDate());
                            startdate.setText(DATE_FORMAT_TO_DATE
                                    .format(startDateTime));
                            jobTimeTextView.setText(DATE_FORMAT_TO_TIME
                                    .format(startDateTime));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }

                } else {
                    // A marker with no mapped event shows only its title on the plain window
                    // background.
                    baseLayout
                            .setBackgroundResource(R.drawable.infowindow_background);
                    completeTopLayout
                            .setBackgroundResource(R.drawable.infowindow_background);
                    bottomTriangle
                            .setBackgroundResource(R.drawable.infowindow_triangle_down);
                    info.setVisibility(View.GONE);
                    bottomInfo.setVisibility(View.GONE);
                    currentLocation.setVisibility(View.VISIBLE);
                    currentLocation.setText(marker.getTitle());
                }

                return infoWindowLayout;
            }
        });
	}

	/**
	 * Converts dp to pixels with the screen density and rounds to the nearest pixel: 40dp at
	 * density 2.0 gives 80.5 and truncates to 80, and at density 1.5 gives 60.5 and truncates to
	 * 60.
	 */
	public static int getPixelsFromDp(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	// Looks up the address of the given location and shows its name as the
	// action bar subtitle
	public void getCurrentLocation(Location location) {
		try {
			// The location is turned into an address lookup URL by Common.GooglePlaceUrl, and
			// sensor=true is added as a query parameter.
			final String urlString = Uri
					.parse(Common.GooglePlaceUrl(
							Common.CURRENT_LOCATION_ADDRESS, location))
					.buildUpon().appendQueryParameter("sensor", "true").build()
					.toString();

            CommonApplication.getInstance().logDebug(urlString);
			JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
                    urlString,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONArray jsonArray = response
                                        .getJSONArray("results");
                                // The second result is preferred when there are at least two,
                                // otherwise the first; an empty results array throws and is caught
                                // below.
                                JSONObject jsonObjectGeometry = jsonArray
                                        .getJSONObject(jsonArray.length() > 1 ? 1 : 0);

                                // Only the text before the first comma is kept, so a multi-part
                                // address shows just its leading part as the subtitle.
                                currentLocationName = jsonObjectGeometry
                                        .getString("formatted_address").split(
                                        ",")[0];
                                // Show the address name as subtitle
                                if (checkSubtitleVisibility) {
                                    actionBar.setSubtitle(currentLocationName);
                                }
                            } catch (JSONException e) {
                                loadingView.hide();
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            CommonApplication.logErrorAPI(urlString, error);
                        }
                    });
            req.setRetryPolicy(new HHRetryPolicy());
            // Without a network the request is never queued and the message view is shown instead.
            if (commonObj.isNetworkAvailable()) {
                requestQueue.add(req);
            } else {
                messageView.show();
            }
        } catch (Exception e1) {
            loadingView.hide();
            e1.printStackTrace();
        }

    }

	/**
	 * Requests one backend page of 25 events around the searched place or mLastLocation, for
	 * HANGOUT_TYPE_ID. Success goes to parseGetDataResponse and failure still runs the Places
	 * search, so both paths end in getHangoutsData. It does nothing, not even a spinner, while
	 * mLastLocation is null.
	 */
	private void getData(final boolean loadmore,
			final String typeFilter, final String keywordFilter,
			String ImageUrl) {

		if (!commonObj.isNetworkAvailable()) {
			messageView.show();
		} else {

			if (mLastLocation != null) {
				loadingView.show();

				// With loadmore the adapter shows its loading row until the response arrives.
				if (loadmore) {
					showContentLoading(true);
				}

				String url = "";
				// The searched place is used only when one was picked and its latitude is
				// non-zero; otherwise the device location is sent.
				if (isOtherPlaceSelected && latitude != 0) {
					url = Common.BASE_URL
							+ "event/GetAllEvents?FilterByType=0&FromDateRange=01/01/1790&ToDateRange=01/01/1790&PageNumber="
							+ current_page
							+ "&PageSize="
							+ 25
							+ "&SearchText=undefined&Distance=0&Latitude="
							+ latitude
							+ "&Longitude="
							+ longitude
							+ "&HangoutTypeId=" + HANGOUT_TYPE_ID;
				} else {
					url = Common.BASE_URL
							+ "event/GetAllEvents?FilterByType=0&FromDateRange=01/01/1790&ToDateRange=01/01/1790&PageNumber="
							+ current_page
							+ "&PageSize="
							+ 25
							+ "&SearchText=undefined&Distance=0&Latitude="
							+ mLastLocation.getLatitude()
							+ "&Longitude="
							+ mLastLocation.getLongitude()
							+ "&HangoutTypeId=" + HANGOUT_TYPE_ID;
				}

                VolleyStringGetRequest stringRequest = new VolleyStringGetRequest(
                        getActivity(),
                        url,
                        LoginManager.getInstance(getActivity())
                                .getDefaultHeaders(),
                        new VolleyStringResponseListener() {
                            @Override
                            public void onResponse(String response) {
                                loadingView.hide();
                                // Late responses after the view is gone, or bodies that are not
                                // JSON, are dropped without touching the list.
                                if (getView() == null || !JSONUtils.isJSONValid(response)) {
                                    return;
                                }

                                loadingView.hide();

                                if (loadmore) {
                                    showContentLoading(false);
                                }

                                parseGetDataResponse(response, loadmore,
                                        typeFilter, keywordFilter,
                                        ImageUrl);
                            }
                        },
                        new Response.ErrorListener() {
                            // On a backend error the Places results for the same filter are still
                            // fetched, so the user gets nearby places without any events.
                            @Override
                            public void onErrorResponse(
                                    VolleyError volleyError) {
                                if (getView() == null) {
                                    return;
                                }

                                loadingView.hide();

                                getHangoutsData(typeFilter, keywordFilter,
                                        "");
                                if (loadmore) {
                                    showContentLoading(false);
                                }

                            }
                        });

                requestQueue.add(stringRequest);

			}
		}
	}

	/**
	 * Parses the backend array into mEventList, updates list, title and empty view, then triggers
	 * the Places search and redraws the map.
	 */
	private void parseGetDataResponse(String response, boolean loadMore,
			String typeFilter, String keywordFilter, String ImageUrl) {
		EventData[] data = new Gson().fromJson(response, EventData[].class);

		// Page 1 replaces the list, which also clears any Places entries from an earlier search.
		if (current_page == 1) {
			mEventList.clear();
		}

		// With loadMore false and entries still present, which is possible only when current_page
		// is not 1, the list is shown again without adding the parsed page; otherwise the page is
		// appended.
		if (!loadMore && !mEventList.isEmpty()) {
            showContentList(mEventList);
		} else {
            mEventList.addAll(Arrays.asList(data));
			showContentList(mEventList);
		}

		if (mEventList.isEmpty() == false && mEventList.size() > 0) {
			showEmptyView(false);
			actionBar.setTitle("Hangouts ("
					+ mEventList.size() + ")");
			if (mRecyclerView.isShown()) {
				dataNotFoundText.setVisibility(View.GONE);
			}
		} else {
			actionBar.setTitle("Hangouts");
			showEmptyView(true);
		}

		// Places results are requested after the events are stored, so they always land after the
		// backend entries in mEventList.
		getHangoutsData(typeFilter, keywordFilter, ImageUrl);

		setUpMapIfNeeded();
	}

	/**
	 * The message is changed only while the list is visible; in map mode it is left as is and
	 * onClick sets it on switching to the list.
	 */
	private void showEmptyView(boolean isEmpty) {
		if (isEmpty) {
			if (mRecyclerView.isShown()) {
				dataNotFoundText.setVisibility(View.VISIBLE);
			}
		} else {
			if (mRecyclerView.isShown()) {
				dataNotFoundText.setVisibility(View.GONE);
			}
		}
	}

	// Show the given events in the list
	private void showContentList(ArrayList<EventData> mlist) {
		// The adapter receives a new ArrayList each time, so later changes to mEventList appear
		// only through the next call.
		if (eventAdapter == null) {
			eventAdapter = new EventListAdapter(new ArrayList<EventData>(
					mlist), this, commonObj.getDefaultFontOne());

			mRecyclerView.setAdapter(eventAdapter);
		}
		eventAdapter.setLoading(false);
		eventAdapter.replaceData(new ArrayList<EventData>(
				mlist));

	}

	/**
	 * Toggles the adapter's loading row; before the first response there is no adapter and nothing
	 * happens.
	 */
	private void showContentLoading(boolean loading) {
		if (eventAdapter != null) {
			eventAdapter.setLoading(loading);
		}
	}

	// / Attend event call
	public void attendEventCall(final int position,
			final EventData eventData, final CharSequence item) {

		// Posts the user's attendance choice for an event and, when the server answers Status 1,
		// updates that row in the adapter.
		if (!commonObj.isNetworkAvailable()) {
			messageView.show();
		} else {
			loadingView.show();

			Map<String, String> params = new HashMap<String, String>();
			params.put("EventCreatorUserProfileId",
					String.valueOf(eventData.getCreatedBy()));
			params.put("IsActive", "true");
			// "Going" sends 1, "Might Go" sends 2 and every other choice sends 3.
			if (item.equals("Going")) {
				params.put("IsAttended", "1");
			} else if (item.equals("Might Go")) {
				params.put("IsAttended", "2");
			} else {
				params.put("IsAttended", "3");
			}

			params.put("EventId", String.valueOf(eventData.getEventId()));

			String uri = Common.BASE_URL + "Event/AddUpdateAttendEvent";

            VolleyStringPostRequest stringRequest = new VolleyStringPostRequest(
                    getActivity(),
                    uri,
                    new VolleyStringResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            loadingView.hide();
                            CommonApplication.getInstance().logDebug(response);
                            int status = 0;
                            try {
                                status = new JSONObject(response).getInt("Status");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Status stays 0 if the body cannot be parsed, so the row changes only
                            // on a confirmed success.
                            if (status == 1) {
                                eventAdapter.updateData(position, item);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingView.hide();
                        }
                    },
                    LoginManager.getInstance(getActivity())
                            .getDefaultHeaders(), params);

            requestQueue.add(stringRequest);
        }
	}

	// Rounds num to the nearest multiple of multipleOf
	long round(double num, int multipleOf) {
		// For example round(1234, 100) computes 12.34, rounds it to 12 and returns 1200; a tie
		// such as 1250 gives 12.5, which Math.round takes up to 13, giving 1300.
		return Math.round(num / multipleOf) * multipleOf;
	}

	/**
	 * Animates the camera to the bounds with no padding over time milliseconds; exceptions from
	 * the camera update, such as when the map has no size yet, are swallowed.
	 */
	private void zoomToBounds(LatLngBounds mBounds, int time) {
		if (map != null) {
			try {
				map.animateCamera(CameraUpdateFactory.newLatLngBounds(mBounds,
						0), time, null);
			} catch (Exception e) {
			}
		}
	}

	public LatLngBounds convertCenterAndRadiusToBounds(LatLng center,
			double radius) {

		// Corners are placed radius times the square root of 2 away along the diagonals (225
		// degrees and 45 degrees), so each edge lies about radius from the center: a radius of
		// 1000 puts the corners about 1414 away.
		LatLng southwest = SphericalUtil.computeOffset(center,
				Math.sqrt(2.0d) * radius, 225.0d);
		LatLng northeast = SphericalUtil.computeOffset(center,
				Math.sqrt(2.0d) * radius, 45.0d);
		return new LatLngBounds(southwest, northeast);
	}

	// Attending dialog
	private void showAttendingDialog(final int position, final EventData eventData) {
		// The chosen label is passed to attendEventCall unchanged, and its text decides the
		// IsAttended value there.
		final CharSequence[] items = { "Going", "Might Go",
				"Skipping this one" };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Pick your choice").setItems(items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						attendEventCall(position,eventData,items[which]);
					}
				});
		builder.show();
	}

	@Override
	public void onAttendEvent(EventData data, int position) {
		showAttendingDialog(position,data);
	}

	@Override
	public void onNotificationClicked(EventData data) {
		// Open event details for events that are not places
		if (data.getIsRestaurant() != 1) {
			Fragment fragment = EventDetailFragment.getInstance();
			Gson mGson = new GsonBuilder().setDateFormat(
					"yyyy-MM-dd kk:mm:ss").create();
			Bundle bundle = new Bundle();
			bundle.putString("eventdatatoeventdetail", mGson
					.toJson(data, EventData.class).toString());
			fragment.setArguments(bundle);
			activityCallback.pushFragments("", fragment, true,
					true);
		}
	}

	@Override
	public void onNavigateTo(EventData data) {
		// The list row's navigate action opens the same route chooser as the info window button.
		showDeleteAlertDialog("Choose how to get there", data);
	}

	/**
	 * Fetches the hangout types and builds the header row from them; an empty array leaves the
	 * header hidden and errors are ignored.
	 */
	private void getHangoutsType() {

		if (!commonObj.isNetworkAvailable()) {
			messageView.show();
		} else {
			String url = Common.BASE_URL + "event/GetAllHangoutType";

            VolleyStringGetRequest stringRequest = new VolleyStringGetRequest(
                    getActivity(),
                    url,
                    LoginManager.getInstance(getActivity())
                            .getDefaultHeaders(),
                    new VolleyStringResponseListener() {
                        @Override
                        public void onResponse(String response) {

                            if (getView() == null
                                    || !JSONUtils.isJSONValid(response)) {
                                return;
                            }

                            EventFilterTypeDataModel[] data = new Gson()
                                    .fromJson(response,
                                            EventFilterTypeDataModel[].class);

                            // The old types are cleared before the check, so an empty response
                            // also leaves mEventTypeDataList empty.
                            mEventTypeDataList.clear();

                            if (data.length > 0) {
                                mTopLinearLayout
                                        .setVisibility(View.VISIBLE);
                                mEventTypeDataList.addAll(Arrays
                                        .asList(data));

                                parseTopLayoutData();

                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(
                                VolleyError volleyError) {
                            if (getView() == null) {
                                return;
                            }

                        }
                    });

            requestQueue.add(stringRequest);

        }

	}

	// Parse the top layout
	private void parseTopLayoutData() {

		// Builds one column per hangout type, splitting the screen width evenly between them. It
		// is called only with a non-empty list, so the division below never sees zero columns.
		final int MaxLimit = mEventTypeDataList.size();

		mTopLinearLayout.removeAllViews();

		// Screen width minus the padding on left and right
		int totalWidth = metrics.widthPixels
				- (int) getResources().getDimension(
						R.dimen.event_top_header_layout_padding) * 2;

		// One column per hangout type
		int totalcolumns = mEventTypeDataList.size();

		// For example a 1080-pixel screen with 16-pixel padding gives 1048 usable pixels, six
		// types give 174-pixel square columns, and the image is that width minus twice the image
		// padding.
		int columnWidth = totalWidth / totalcolumns;
		// Calculate image width and height
		int imageWidth = columnWidth
				- (int) getResources().getDimension(
						R.dimen.event_top_header_image_padding) * 2;

		topHeaderEventTypeArray = new int[mEventTypeDataList.size()];

		// Outer Linear Layout
		LinearLayout outerLinearLayout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams outerParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		outerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		outerParams.gravity = Gravity.CENTER;
		outerLinearLayout.setLayoutParams(outerParams);

		// One column for each hangout type
		for (int i = 0; i < MaxLimit; i++) {

			// Inner Linear Layout and LayoutParams
			final LinearLayout innerLinearLayout = new LinearLayout(
					getActivity());
			ImageView imageView = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					columnWidth, columnWidth);
			innerLinearLayout.setOrientation(LinearLayout.VERTICAL);
			innerLinearLayout.setTag(String.valueOf(mEventTypeDataList.get(i)
					.getHangoutTypeId()));
			// Column views get ids 200, 201 and so on by position, which is how the click handler
			// finds them again through getView().
			innerLinearLayout.setId(i + 200);

			innerLinearLayout.setLayoutParams(params);

			// The first column starts highlighted, matching the restaurant filter set as default
			// in onCreateView.
			if (i == 0) {
				innerLinearLayout
						.setBackgroundResource(R.drawable.event_top_header_eat_drawable);
			}

			innerLinearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					current_page = 1;

					// Each branch looks up a fixed column id, 200 for tag "1" up to 205 for tag
					// "6", so the type with id k has to sit at index k-1 of the server list for
					// the right column to light up. Each branch resets every column, highlights
					// one, sets HANGOUT_TYPE_ID and the Places pair, and reloads page 1.
					if (view.getTag().equals("1")) {

						for (int i = 0; i < MaxLimit; i++) {
							LinearLayout layineer = (LinearLayout) getView()
									.findViewById(i + 200);

							layineer.setBackgroundResource(R.drawable.event_top_header_default_drawable);

						}

						LinearLayout innerLay = (LinearLayout) getView()
								.findViewById(200);
						innerLay.setBackgroundResource(R.drawable.event_top_header_eat_drawable);

						HANGOUT_TYPE_ID = Integer.parseInt(innerLay.getTag(
								).toString());


						// type
						recentlySelectedType = TYPE_RESTURANT_BAKERY;
						// keyword
						recentlySelectedKeyword = KEYWORD_RESTURANT_BAKERY;

						getData(false, recentlySelectedType, recentlySelectedKeyword,
								"");

					} else if (view.getTag().equals("2")) {

						for (int i = 0; i < MaxLimit; i++) {
							LinearLayout layineer = (LinearLayout) getView()
									.findViewById(i + 200);
							layineer.setBackgroundResource(R.drawable.event_top_header_default_drawable);
						}

						LinearLayout innerLay = (LinearLayout) getView()
								.findViewById(201);
						innerLay.setBackgroundResource(R.drawable.event_top_header_do_drawable);

						HANGOUT_TYPE_ID = Integer.parseInt(innerLay.getTag(
								).toString());


						recentlySelectedType = TYPE_FITNESS_GYM_SPA_YOGA;
						recentlySelectedKeyword = KEYWORD_FITNESS_GYM_SPA_YOGA;

						getData(false, TYPE_FITNESS_GYM_SPA_YOGA,
								KEYWORD_FITNESS_GYM_SPA_YOGA, "");

					} else if (view.getTag().equals("3")) {
						for (int i = 0; i < MaxLimit; i++) {
							LinearLayout layineer = (LinearLayout) getView()
									.findViewById(i + 200);
							layineer.setBackgroundResource(R.drawable.event_top_header_default_drawable);
						}

						LinearLayout innerLay = (LinearLayout) getView()
								.findViewById(202);
						innerLay.setBackgroundResource(R.drawable.event_top_header_drink_drawable);

						HANGOUT_TYPE_ID = Integer.parseInt(innerLay.getTag(
								).toString());

						// Fetch data according to the type keyworld
						recentlySelectedType =TYPE_BAR_NIGHT_CLUB_CASINO_LIQUOR_STORE;
						recentlySelectedKeyword = KEYWORD_BAR_NIGHT_CLUB_CASINO_LIQUOR_STORE;
						getData(false, TYPE_BAR_NIGHT_CLUB_CASINO_LIQUOR_STORE,
								KEYWORD_BAR_NIGHT_CLUB_CASINO_LIQUOR_STORE, "");

					} else if (view.getTag().equals("4")) {
						for (int i = 0; i < MaxLimit; i++) {
							LinearLayout layineer = (LinearLayout) getView()
									.findViewById(i + 200);
							layineer.setBackgroundResource(R.drawable.event_top_header_default_drawable);
						}

						LinearLayout innerLay = (LinearLayout) getView()
								.findViewById(203);
						innerLay.setBackgroundResource(R.drawable.event_top_header_sleep_drawable);
						HANGOUT_TYPE_ID = Integer.parseInt(innerLay.getTag(
								).toString());

						recentlySelectedType = TYPE_HOTEL_LODGE;
						recentlySelectedKeyword = KEYWORD_HOTEL_LODGE;

						getData(false, TYPE_HOTEL_LODGE,
								KEYWORD_HOTEL_LODGE, "");

					} else if (view.getTag().equals("5")) {

						for (int i = 0; i < MaxLimit; i++) {
							LinearLayout layineer = (LinearLayout) getView()
									.findViewById(i + 200);
							layineer.setBackgroundResource(R.drawable.event_top_header_default_drawable);
						}

						LinearLayout innerLay = (LinearLayout) getView()
								.findViewById(204);
						innerLay.setBackgroundResource(R.drawable.event_top_header_go_drawable);

						HANGOUT_TYPE_ID = Integer.parseInt(innerLay.getTag(
								).toString());

						recentlySelectedType = TYPE_SUBWAY_STATION_BUS_STATION_TRAIN_TAXI_STAND_TRAVEL_AGENCY;
						recentlySelectedKeyword = KEYWORD_SUBWAY_STATION_BUS_STATION_TRAIN_TAXI_STAND_TRAVEL_AGENCY;

						getData(false, TYPE_SUBWAY_STATION_BUS_STATION_TRAIN_TAXI_STAND_TRAVEL_AGENCY,
								KEYWORD_SUBWAY_STATION_BUS_STATION_TRAIN_TAXI_STAND_TRAVEL_AGENCY, "");

					} else if (view.getTag().equals("6")) {
						for (int i = 0; i < MaxLimit; i++) {
							LinearLayout layineer = (LinearLayout) getView()
									.findViewById(i + 200);
							layineer.setBackgroundResource(R.drawable.event_top_header_default_drawable);

						}

						LinearLayout innerLay = (LinearLayout) getView()
								.findViewById(205);
						innerLay.setBackgroundResource(R.drawable.event_top_header_sites_drawable);
						HANGOUT_TYPE_ID = Integer.parseInt(innerLay.getTag(
								).toString());

						recentlySelectedType = TYPE_AQUARIUM_ART_GALLERY_MUSEAM_ZOO_BOWLING_ALLEY_MOVIE_RENTAL_CASINO;
						recentlySelectedKeyword = KEYWORD_AQUARIUM_ART_GALLERY_MUSEAM_ZOO_BOWLING_ALLEY_MOVIE_RENTAL_CASINO;

						getData(false, recentlySelectedType,
								recentlySelectedKeyword, "");

					}

				}

			});

			// The icon is a square of imageWidth, stretched with FIT_XY.
			LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(
					imageWidth, imageWidth);
			paramsImage.gravity = Gravity.CENTER;
			imageView.setScaleType(ScaleType.FIT_XY);

			imageView.setLayoutParams(paramsImage);

			// / Params for TextView
			LinearLayout.LayoutParams paramsTextView = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView textView = new TextView(getActivity());
			textView.setTextSize(11f);

			paramsTextView.gravity = Gravity.CENTER;
			textView.setTextColor(getResources().getColor(R.color.Black));
			textView.setLayoutParams(paramsTextView);

			/// Params for line view

			LinearLayout.LayoutParams paramsLineView = new LinearLayout.LayoutParams(
					(int) getResources().getDimension(
							R.dimen.event_top_line_view_width),
					ViewGroup.LayoutParams.MATCH_PARENT);
			View lineView = new View(getActivity());
			lineView.setBackgroundColor(getResources().getColor(
					R.color.DarkGray));
			lineView.setLayoutParams(paramsLineView);

			if (mEventTypeDataList.get(i).getHangoutTypeId() == 1) {
				topHeaderEventTypeArray[i] = R.drawable.eat_image;
			} else if (mEventTypeDataList.get(i).getHangoutTypeId() == 2) {
				topHeaderEventTypeArray[i] = R.drawable.do_image;
			} else if (mEventTypeDataList.get(i).getHangoutTypeId() == 3) {
				topHeaderEventTypeArray[i] = R.drawable.drink_image;
			} else if (mEventTypeDataList.get(i).getHangoutTypeId() == 4) {
				topHeaderEventTypeArray[i] = R.drawable.sleep_image;
			} else if (mEventTypeDataList.get(i).getHangoutTypeId() == 5) {
				topHeaderEventTypeArray[i] = R.drawable.go_image;
			} else if (mEventTypeDataList.get(i).getHangoutTypeId() == 6) {
				topHeaderEventTypeArray[i] = R.drawable.sites_image;
			}

			imageView.setImageResource(topHeaderEventTypeArray[i]);

			textView.setText(mEventTypeDataList.get(i).getHangoutType());
			innerLinearLayout.addView(imageView);
			innerLinearLayout.addView(textView);
			outerLinearLayout.addView(innerLinearLayout);

			// A divider goes between columns but not after the last one.
			if (i < mEventTypeDataList.size() - 1) {
				outerLinearLayout.addView(lineView);
			}

		}

		mTopLinearLayout.addView(outerLinearLayout);

	}

	// get Hangouts Data from Google nearby search api
	public void getHangoutsData(String filterType, final String filterKeyword,
			String nextPageToken) {

		// Queries Places nearby search within radius 8000 of the searched place or the device
		// location, with the given type, keyword and page token, and passes the results to
		// parseDataGoogleHangouts. Failures are only logged, and the request is queued only while
		// a network is available.
		StringRequest sr = null;

		try {

			String uri = "";

			if (isOtherPlaceSelected && latitude != 0) {
				uri = Common.GOOGLE_API_URL + "maps/api/place/nearbysearch/json?location="
						+ latitude
						+ ","
						+ longitude
						+ "&radius=8000&pagetoken="
						+ nextPageToken
						+ "&type="
						+ filterType
						+ "&key="
						+ getResources().getString(R.string.place_key)
						+ "&keyword=" + filterKeyword;
			} else {
				uri = Common.GOOGLE_API_URL + "maps/api/place/nearbysearch/json?location="
						+ mLastLocation.getLatitude()
						+ ","
						+ mLastLocation.getLongitude()
						+ "&radius=8000&pagetoken="
						+ nextPageToken
						+ "&type="
						+ filterType
						+ "&key="
						+ getResources().getString(R.string.place_key)
						+ "&keyword=" + filterKeyword;
			}

			// The API key is masked before the url is logged
			final String finalUrl = uri.replace(
					getResources().getString(R.string.place_key), "API_KEY");

			// Response headers go to LoginManager before the default body parsing.
			sr = new StringRequest(Request.Method.GET, uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (getView() == null
                                    || !JSONUtils.isJSONValid(response)) {
                                return;
                            }
                            CommonApplication.getInstance().logDebug(finalUrl);
                            CommonApplication.getInstance().logDebug("ok");

                            parseDataGoogleHangouts(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            CommonApplication.getInstance().logDebug(finalUrl);
                            CommonApplication.getInstance().logDebug("fail");
                        }
                    }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }
            };

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if (commonObj.isNetworkAvailable()) {
			requestQueue.add(sr);
		}

	}

	/**
	 * Turns each Places result into an EventData marked as restaurant with event type "1", appends
	 * it to mEventList and refreshes list, title and markers. A result without geometry throws and
	 * ends the loop, and entries already added stay in the list.
	 */
	private void parseDataGoogleHangouts(String response) {
		try {
			JSONObject jObject = new JSONObject(response);
			JSONArray jsonArray = jObject.getJSONArray("results");

			for (int i = 0; i < jsonArray.length(); i++) {
				EventData data = new EventData();
				JSONObject innerObject = jsonArray.getJSONObject(i);

				String vicinity;
				String hangoutName;

				// Get the vicinity string

				if (innerObject.has("vicinity")) {
					vicinity = innerObject.getString("vicinity");
				} else {
					vicinity = "";
				}

				// Get the name string

				if (innerObject.has("name")) {
					hangoutName = innerObject.getString("name");
				} else {
					hangoutName = "";
				}

				JSONObject geometryObj = innerObject.getJSONObject("geometry");
				JSONObject locatonObj = geometryObj.getJSONObject("location");
				String lat = locatonObj.getString("lat");
				String lon = locatonObj.getString("lng");

				String PhotoUrl = "";

				if (innerObject.has("photos")) {

					JSONArray photosArray = innerObject.getJSONArray("photos");

					JSONObject photoReferenceObj = photosArray.getJSONObject(0);

					String photoRef = photoReferenceObj
							.getString("photo_reference");

					// Only the first photo is used, requested at a width of 70 pixels; results
					// without photos get an empty logo.
					PhotoUrl = Common.GOOGLE_API_URL + "maps/api/place/photo?maxwidth=70&photoreference="
							+ photoRef
							+ "&key="
							+ getResources().getString(R.string.place_key);
				}

				data.setEventTitle(hangoutName);
				data.setDetailsDescription(vicinity);
				data.setVenueName(vicinity);

				if (PhotoUrl.equals("") == false) {
					data.setEventLogo(PhotoUrl);
				} else {
					data.setEventLogo("");
				}

				// Distance from the device location, never the searched place, is truncated to an
				// int.
				int distance = (int) distance(mLastLocation.getLatitude(),
						mLastLocation.getLongitude(), Double.valueOf(lat),
						Double.valueOf(lon), "K");

				// Set distance
				data.setDistance(distance);
				data.setLatitude(lat);
				data.setLongitude(lon);

				// set the type of the event
				data.setEventType(String.valueOf(1));

				// setup the restuarant data flag
				data.setIsRestaurant(1);

				// Places results take the currently selected hangout type, which sets their
				// category icon in the info window.
				data.setHangoutTypeId(HANGOUT_TYPE_ID);

				// The list, title and markers are refreshed after every appended place, so
				// setUpEventData clears and rebuilds every marker once per result.
				mEventList.add(data);

                showContentList(mEventList);

                if (mEventList.isEmpty() == false && mEventList.size() > 0) {
                    showEmptyView(false);
                    actionBar.setTitle("Hangouts ("
                            + mEventList.size() + ")");
                    if (mRecyclerView.isShown()) {
                        dataNotFoundText.setVisibility(View.GONE);
                    }
                } else {
                    actionBar.setTitle("Hangouts");
                    showEmptyView(true);
                }

                setUpEventData();

            }

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocking call that returns Places query-autocomplete predictions for the input as name and
	 * description pairs. It returns null on URL or network failure and stops at the first
	 * malformed prediction, keeping the ones already parsed.
	 */
	public ArrayList<GooglePlaceNearByData> autocomplete(String input) {
		ArrayList<GooglePlaceNearByData> resultList = null;

		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();

		try {
			StringBuilder sb = new StringBuilder(PLACES_API_BASE
					+ TYPE_AUTOCOMPLETE + OUT_JSON);

			// The input is URL-encoded as UTF-8; the other parameters are fixed.
			sb.append("&input=" + URLEncoder.encode(input, "utf8"));
			sb.append("&types=geocode");
			sb.append("&language=en_us");
			sb.append("&key=" + getResources().getString(R.string.place_key));

			URL url = new URL(sb.toString());

			conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());

			// Load the results into a StringBuilder
			int read;
			char[] buff = new char[1024];
			// The body is read in 1024-character chunks until end of stream.
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
		} catch (MalformedURLException e) {
			return resultList;
		} catch (IOException e) {
			return resultList;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		try {
			// Create a JSON object hierarchy from the results
			JSONObject jsonObj = new JSONObject(jsonResults.toString());
			JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

			// Extract the Place descriptions from the results
			resultList = new ArrayList<GooglePlaceNearByData>(predsJsonArray.length());

			for (int i = 0; i < predsJsonArray.length(); i++) {

				JSONObject obj = predsJsonArray.getJSONObject(i);
				GooglePlaceNearByData data = new GooglePlaceNearByData();

				data.setPlace_id(obj.getString("place_id"));

				String descriptionData = obj.getString("description");
				// The suffix depends on the number of comma-separated parts: one part uses it, two
				// use the second, three or four add nothing, and five or more use the third from
				// the end. With five parts that is index 2, and the chosen part is appended after
				// ", ".
				String[] description = descriptionData.split(",");

				String descriptionText = "";
				if (description.length == 1) {
					descriptionText = description[0];
				} else if (description.length == 2) {
					descriptionText = description[1];
				} else if (description.length > 4) {
					descriptionText = description[description.length - 3];
				}

				if (descriptionText != "") {
					descriptionText = ", " + descriptionText;
				}

				// The first term is the place name; predictions without terms are skipped.
				JSONArray arr = obj.getJSONArray("terms");
				if (arr.length() > 0) {
					data.setName(arr.getJSONObject(0).getString("value")
							+ descriptionText);

					data.setSubName(descriptionData);

					resultList.add(data);

				}
			}

		} catch (JSONException e) {
		}

		return resultList;
	}

	/**
	 * Looks up the chosen place's coordinates and, when both are non-zero, stores them and reloads
	 * page 1 with the current filter around them.
	 */
	private void getPlaceDetail(String placeId) {

		String placeIdQuery = "?placeid=" + placeId;
		String keyQuery = "&key=" + getResources().getString(R.string.place_key);

		String uri = Common.GOOGLE_API_URL + "maps/api/place/details/json"
				+ placeIdQuery + keyQuery;

		StringRequest sr = new StringRequest(Request.Method.GET, uri,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (getView() == null) {
							return;
						}

                        CommonApplication.getInstance().logDebug(response);

                        try {
							loadingView.hide();
							JSONObject jsonObj = new JSONObject(response);

							JSONObject locationObject = jsonObj
									.getJSONObject("result")
									.getJSONObject("geometry")
									.getJSONObject("location");

							// Both coordinates are stored before the zero check, so a zero result
							// leaves the fetch methods on mLastLocation.
							latitude = locationObject.getDouble("lat");
							longitude = locationObject.getDouble("lng");

							current_page = 1;
							if (latitude != 0 && longitude != 0) {
								getData(false, recentlySelectedType,
										recentlySelectedKeyword, "");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(final VolleyError error) {
						if (getView() == null) {
							return;
						}
						loadingView.hide();
					}
				}) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                return super.parseNetworkResponse(response);
            }
        };

		// The spinner is shown only when the request is actually queued, so both callbacks have a
		// spinner to hide.
		sr.setRetryPolicy(new HHRetryPolicy());

		if (commonObj.isNetworkAvailable()) {
			loadingView.show();
			requestQueue.add(sr);
		}

	}

	/**
	 * Adapter behind the search box suggestions; its filter replaces resultList with the latest
	 * autocomplete results.
	 */
	class GooglePlacesAutocompleteAdapter extends BaseAdapter implements
			Filterable {
		private ArrayList<GooglePlaceNearByData> resultList;
		Context context;

		public GooglePlacesAutocompleteAdapter(Context context) {
			this.context = context;

		}

		@Override
		public int getCount() {
			return resultList != null ? resultList.size() : 0;
		}

		@Override
		public GooglePlaceNearByData getItem(int index) {
			// Valid only while resultList is non-null, which holds whenever getCount is above
			// zero.
			return resultList.get(index);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// New rows inflate the layout and keep their text views in a ViewHolder tag; recycled
			// rows reuse them.
			if (convertView == null) {
				holder = new ViewHolder();

				LayoutInflater inflater = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				convertView = inflater.inflate(
						R.layout.google_autocomplete_layout_event, parent,
						false);

				holder.titleTextView = (TextView) convertView
						.findViewById(R.id.venue_name_text);
				holder.locationTextView = (TextView) convertView
						.findViewById(R.id.location_name_sub_text);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			GooglePlaceNearByData data = resultList.get(i);
			holder.titleTextView.setText(data.getName());
			holder.locationTextView.setText(data.getSubName());

			return convertView;
		}

		@Override
		public Filter getFilter() {
			Filter filter = new Filter() {
				// Runs on the filter's worker thread, so the blocking autocomplete() call is
				// allowed here; a null constraint gives empty results.
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults filterResults = new FilterResults();
					if (constraint != null) {
						// Retrieve the autocomplete results.
						ArrayList<GooglePlaceNearByData> list = autocomplete(constraint.toString());

						// Assign the data to the FilterResults
						filterResults.values = list;
						filterResults.count = list != null ? list.size() : 0;
					}
					return filterResults;
				}

				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					// Runs on the UI thread; an empty or failed search invalidates the list so the
					// dropdown disappears.
					resultList = results != null
							? (ArrayList<GooglePlaceNearByData>) results.values : null;
					if (results != null && results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
			return filter;
		}

		/**
		 * Holds a row's text views so recycled rows skip findViewById; backView is never set.
		 */
		public class ViewHolder {
			TextView titleTextView;
			TextView locationTextView;
			LinearLayout backView;

		}
	}

    /**
     * Shows the route chooser: the positive button calls startUberApp and the negative one starts
     * map navigation from the last location to the event. Every exception, including one from a
     * missing location, is swallowed.
     */
    public void showDeleteAlertDialog(String message, final EventData data) {
        try {
            // create alert dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // set dialog message
            builder.setMessage(message)
                    .setPositiveButton("Go to Uber",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    startUberApp(data);
                                    dialog.cancel();
                                }
                            });

            builder.setNegativeButton("Go to Maps",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            // The event's latitude and longitude are strings and must parse as
                            // doubles here.
                            commonObj.startNavigation(
                                    mLastLocation.getLatitude(),
                                    mLastLocation.getLongitude(),
                                    "Current Location",
                                    Double.valueOf(data
                                            .getLatitude()), Double
                                            .valueOf(data.getLongitude()),
                                    data.getEventTitle());
                            dialog.cancel();
                        }
                    });

            // show alert dialog
            AlertDialog alertDialog = builder.show();
            // The message view exists only after show(), so the alignment is changed afterwards.
            TextView textView = (TextView) alertDialog
                    .findViewById(android.R.id.message);
            // Set text alignment of dialog message
            textView.setGravity(Gravity.LEFT);
        } catch (Exception e) {
        }
    }

	/**
	 * Passes the last device location, an empty pickup label and the event's coordinates and title
	 * to Common.startUberNavigation.
	 */
	private void startUberApp(EventData data) {
		// Open Uber Application

		Common.getInstance(getActivity()).startUberNavigation(
				mLastLocation.getLatitude(), mLastLocation.getLongitude(), "",
				Double.valueOf(data.getLatitude()),
				Double.valueOf(data.getLongitude()), data.getEventTitle());

	}
}
