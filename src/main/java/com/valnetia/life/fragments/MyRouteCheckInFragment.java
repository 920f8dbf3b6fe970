/*
 * Lets the user pick a place to check in at: a map centred on the current location, above a
 * searchable list whose first row is the current address and whose other rows are nearby places.
 * getCurrentLocation reverse-geocodes the location into that head row in
 * CompletePlaceNearByDatasList, then getData appends places within a radius of 500 and copies the
 * whole list into placeNearByDatasList, which is the list the adapter shows. Typing, or pressing
 * the search key, runs filterData. It keeps the head row plus the name matches from the full list,
 * and when nothing matches it asks getSearchData for a remote text search whose results go into
 * the shown list only. Tapping a row hands its data to MainActivity and pops this fragment. The
 * lifecycle callbacks also hide the tabs while the fragment is visible and request the map again
 * after each pause.
 */
package com.valnetia.life.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.datamodel.GooglePlaceNearByData;
import com.valnetia.life.datamodel.GooglePlaceLatLong;
import com.valnetia.life.datamodel.SocialConnectionData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRouteCheckInFragment extends BaseFragment implements AdapterView.OnItemClickListener,View.OnClickListener
{	
	private MapView mMapView;
	private Location mcurrentLocation;
	private GoogleMap map;
	private ListView mPlaceListView;	
	/**
	 * Rows the adapter shows. It is the same list object the adapter holds, so it is changed in
	 * place and then notified.
	 */
	private ArrayList<GooglePlaceNearByData> placeNearByDatasList = new ArrayList<GooglePlaceNearByData>();
	/**
	 * Full result set: the current-address row at index 0, followed by the nearby places.
	 * Filtering and cancel rebuild the shown list from it.
	 */
	private ArrayList<GooglePlaceNearByData> CompletePlaceNearByDatasList = new ArrayList<GooglePlaceNearByData>();
	
	private EditText searchEditText;
	private TextView cancelTextButton;
	private ItemsAdapter mPlaceItemsAdapter;
	private LoadingView loadingView;
	private MessageView mMessageView;
	/**
	 * Set once the camera has been centred from locationUpdated, so later location updates leave
	 * the camera where the user put it. onDestroy resets it.
	 */
	private boolean isLocationUpdated = false;
	private ActionBar actionBar;
	private SupportMapFragment mMapFragment = null;
	public static String KEY_SOCIAL_SHARING_DATA = "social_data";
	private SocialConnectionData socialdata = null;
	/**
	 * Makes sure the address lookup in onActivityCreated runs once per fragment instance, even
	 * when the view is created again on a return from the back stack.
	 */
	private boolean isCommingBack = false;
	/**
	 * Incremented by every filterData call. Each text search remembers the value it started with,
	 * so a reply to an older search can be recognised and dropped.
	 */
	private int searchRequestId = 0;
	public static MyRouteCheckInFragment getInstance()
	{
		MyRouteCheckInFragment fragment = new MyRouteCheckInFragment();
		return fragment;
	}
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setHasOptionsMenu(true);
		
		actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("");
        
        // Resizes the window when the soft keyboard opens, so the search field and list stay above
        // the keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		View rootView = inflater.inflate(R.layout.fragment_my_route_check_in, container, false);
		
		// An optional JSON string in the arguments is parsed with Gson into a
		// SocialConnectionData.
		if (getArguments() != null && getArguments().containsKey(KEY_SOCIAL_SHARING_DATA))
		{
			socialdata = (SocialConnectionData) new Gson().fromJson(getArguments().getString(KEY_SOCIAL_SHARING_DATA), SocialConnectionData.class);	
		}
		
		loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
		mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
		mPlaceListView = (ListView) rootView.findViewById(R.id.nearbyPlaces_listview);
		searchEditText = (EditText) rootView.findViewById(R.id.editTextSearch);
		searchEditText.addTextChangedListener(mTextWatcher);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int action, KeyEvent keyEvent)
			{
				boolean handled = false;
				// Only the search action is consumed. Any other editor action returns false and
				// falls through to the default handling.
				if (action == EditorInfo.IME_ACTION_SEARCH)
				{
					commonObj.hideKeyboard(searchEditText);
                    String searchString = searchEditText.getText().toString();
					handled = true;
					if(searchString.length()==0)
					{
						cancelTextButton.setEnabled(false);
					}
					else
					{
						cancelTextButton.setEnabled(true);
					}
                    filterData(searchString);
				}
				return handled;
			}
		});

		cancelTextButton = (TextView) rootView.findViewById(R.id.textsearch_TextViewCancel);
		cancelTextButton.setOnClickListener(this);
		cancelTextButton.setTypeface(commonObj.getDefaultFontOne());
		cancelTextButton.setEnabled(false);

		mPlaceItemsAdapter = new ItemsAdapter(getActivity(), placeNearByDatasList);
		mPlaceListView.setAdapter(mPlaceItemsAdapter);
		mPlaceListView.setOnItemClickListener(this);
		
		// Any exception from map initialisation is swallowed, so view creation goes on without it.
		try
		{
			MapsInitializer.initialize(getActivity());
		}
		catch (Exception e)
		{
		}
		
		mMapView = (MapView) rootView.findViewById(R.id.map);
		// MapView has to receive the host's lifecycle calls, so onResume, onPause, onDestroyView,
		// onSaveInstanceState and onLowMemory forward them too.
		mMapView.onCreate(savedInstanceState);
		
		
		return rootView;
	}

	@Override
	public void locationUpdated(Location currentLocation)
	{
		mcurrentLocation = currentLocation;
		// The camera is centred only once, and only when both a location and a ready map are
		// present. If either is missing, a later update gets another chance.
		if (mcurrentLocation != null && !isLocationUpdated && map != null)
		{
			// If neither fine nor coarse location is granted, the method returns before the flag
			// is set, so a later update retries after permission is given.
			if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			{
				return;
			}
			map.setMyLocationEnabled(true);

			map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mcurrentLocation.getLatitude(), mcurrentLocation.getLongitude())));
			map.animateCamera(CameraUpdateFactory.zoomTo(15));
			isLocationUpdated = true;
			
			
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The address lookup starts only if a location arrived before this point, and at most once
		// per instance.
		if(mcurrentLocation != null && isCommingBack == false)
		{
			isCommingBack =true;
			getCurrentLocation(mcurrentLocation);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		((MainActivity) getActivity()).hideTabs();
		if (getView() != null)
		{
			setUpMapIfNeeded(getView());
			mMapView.onResume();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		((MainActivity) getActivity()).showTabs();
		mMapView.onPause();
		// Dropping the map here makes setUpMapIfNeeded request a fresh GoogleMap on the next
		// onResume.
		map = null;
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
		isLocationUpdated = false;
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

	private void setUpMapIfNeeded(View inflatedView)
	{
		if (map == null)
		{
			// The map arrives asynchronously. The callback centres on mcurrentLocation if it is
			// known, but it does not set isLocationUpdated, so the next locationUpdated call
			// centres the camera once more and then sets the flag.
			mMapView.getMapAsync(new OnMapReadyCallback()
			{
				@Override
				public void onMapReady(GoogleMap googleMap)
				{
					map = googleMap;
					map.getUiSettings().setZoomControlsEnabled(false);
					if (map != null && mcurrentLocation != null)
					{
						if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
						{
							return;
						}
						map.setMyLocationEnabled(true);

						map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mcurrentLocation.getLatitude(), mcurrentLocation.getLongitude())));
						map.animateCamera(CameraUpdateFactory.zoomTo(15));
					}
				}
			});
		}
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The up/home item pops back. Any other item returns false so that other handlers can
		// process it.
		boolean isItemClicked = true;
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
            	activityCallback.popFragments();
                isItemClicked = true;
                break;
            }
	        default:
	        {	        	
	            isItemClicked = false;
	            break;
	        }
        }
		return isItemClicked;
	}
	
	/**
	 * Adapter over the list reference it is given rather than a copy, so changes to
	 * placeNearByDatasList show after notifyDataSetChanged.
	 */
	public class ItemsAdapter extends BaseAdapter
	{
		Context context;
		ArrayList<GooglePlaceNearByData> list;
		int commentId;

		public ItemsAdapter(FragmentActivity activity, ArrayList<GooglePlaceNearByData> mPlaceNearDatasLIst)
		{
			list = mPlaceNearDatasLIst;
			context = activity;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// A new row is inflated only when there is no recycled view. Its child views and fonts
			// are set once and cached in a ViewHolder stored in the tag.
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.fragment_checkin_row_layout, parent, false);
				holder = new ViewHolder();
				holder.checkinImageView = (ImageView) convertView.findViewById(R.id.leftCheckInImageView);
				holder.checkinNameTextView = (TextView) convertView.findViewById(R.id.leftCheckInNameTextView);
				holder.checkinAddressTextView = (TextView) convertView.findViewById(R.id.leftCheckInAddressTextView);
				holder.checkinDistanceTextView = (TextView) convertView.findViewById(R.id.leftCheckInDistanceTextView);
				holder.checkinLayout = (RelativeLayout) convertView.findViewById(R.id.checkinLayout);
				
				holder.checkinNameTextView.setTypeface(commonObj.getDefaultFontOne(),Typeface.BOLD);
				holder.checkinAddressTextView.setTypeface(commonObj.getDefaultFontOne());
				holder.checkinDistanceTextView.setTypeface(commonObj.getDefaultFontOne());
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows alternate background colours: even positions (0, 2, …) use list_color1 and odd
			// positions use list_color2.
			if(position%2==0)
			{

				holder.checkinLayout.setBackgroundColor(getResources().getColor(R.color.list_color1));
			}
			else
			{

				holder.checkinLayout.setBackgroundColor(getResources().getColor(R.color.list_color2));
			}
			
			GooglePlaceNearByData data = list.get(position);

			// The name is written only when it is non-empty.
			if (!data.getName().equals(""))
			{
				holder.checkinNameTextView.setText(data.getName());
			}

			if ( data.getVicinity() != null && !data.getVicinity().equals(""))
			{
				holder.checkinAddressTextView.setText(data.getVicinity());
			}
			else
			{
				holder.checkinAddressTextView.setText("");
			}
			// A distance of 0 hides the field, which is always the case for the current-address
			// row. For example, 0.4567 is shown as "Distance: 0.46" followed by distanceUnit.
			// String.format uses the default locale for the decimal separator.
			if(data.getDistance() !=0)
			{
				holder.checkinDistanceTextView.setVisibility(View.VISIBLE);
				holder.checkinDistanceTextView.setText("Distance: "+String.format("%.2f",data.getDistance())+BaseFragment.distanceUnit);
			}
			else
			{
				holder.checkinDistanceTextView.setVisibility(View.INVISIBLE);
			}
			
			// The marker icon "initial" identifies the current-address row, which gets the bundled
			// drawable. Every other icon URL is loaded through the image loader with caching.
			if(data.getIcon() != null && !data.getIcon().equals("initial"))
			{
				mImageLoader.displayImage(data.getIcon(), holder.checkinImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
			}
			else
			{
				holder.checkinImageView.setImageResource(R.drawable.check_in_loc_icon);
			}
			
			return convertView;
		}

	}

	/**
	 * Holds a row's child views so that recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder
	{
		ImageView checkinImageView;
		TextView checkinNameTextView, checkinAddressTextView, checkinDistanceTextView;
		RelativeLayout checkinLayout;
	}
	
	
	private void getData(final Location location)
	{
		try
		{
			// Nearby search within a radius of 500 around the location, filtered to
			// Common.PLACE_TYPE, with the API key taken from resources.
			final String urlString = Uri.parse(Common.GooglePlaceUrl(Common.GOOGLE_PLACE_NEAR_BY, location)).buildUpon().appendQueryParameter("radius","500").appendQueryParameter("types",Common.PLACE_TYPE).appendQueryParameter("sensor", "true").appendQueryParameter("key", getResources().getString(R.string.place_key)).build().toString();			
			CommonApplication.getInstance().logDebug(urlString);
			JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,urlString,new Response.Listener<JSONObject>()
			{

				@Override
				public void onResponse(JSONObject response)
				{
					if (getView() != null)
					{	
						CommonApplication.getInstance().logDebug(""+response);
						try
						{
							// Only the shown list is cleared. The full list still holds the head
							// row from getCurrentLocation, and the nearby places are appended
							// after it.
							placeNearByDatasList.clear();
							JSONArray jsonArray = response.getJSONArray("results");
							Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();
							
							for (int i = 0; i < jsonArray.length(); i++)
							{
								GooglePlaceNearByData placeData = mGson.fromJson(jsonArray.getJSONObject(i).toString(), GooglePlaceNearByData.class);
								// Each row's distance is computed from its geometry.location
								// lat/lng strings. A result without them throws JSONException and
								// ends the loop.
								placeData.setDistance(distance(location.getLatitude(), location.getLongitude(), Double.parseDouble(jsonArray.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getString("lat")), Double.parseDouble(jsonArray.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getString("lng")), "M"));
								placeData.setLocation(mGson.fromJson(jsonArray.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").toString(),GooglePlaceLatLong.class));
								CompletePlaceNearByDatasList.add(placeData);
							}
							
							loadingView.hide();
							// The shown list receives the full list, head row included, only after
							// every result has been parsed.
							placeNearByDatasList.addAll(CompletePlaceNearByDatasList);
							mPlaceItemsAdapter.notifyDataSetChanged();
						}
						catch (JSONException e)
						{
							loadingView.hide();
							e.printStackTrace();
						}
					}
				}

			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					if (getView() != null)
					{	
						CommonApplication.logErrorAPI(urlString, error);
						loadingView.hide();
					}
				}
			});

			req.setRetryPolicy(new HHRetryPolicy());
			// Without a network no request is queued, and the message view is shown instead of the
			// loader.
			if (commonObj.isNetworkAvailable())
			{
				loadingView.show();
				requestQueue.add(req);
			}
			else
			{
				mMessageView.show();
			}
		}
		catch (Exception e)
		{

			loadingView.hide();
			e.printStackTrace();
		}
	}
	
	/**
	 * Every edit to the search field refilters the list and enables the cancel button only while
	 * the text is non-empty.
	 */
	TextWatcher mTextWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
            if(s.length()==0)
            {
                cancelTextButton.setEnabled(false);
            }
            else
            {
                cancelTextButton.setEnabled(true);
            }
            filterData(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	};
	
	void filterData(CharSequence charSequence)
	{
		searchRequestId++;
		// Nothing happens while the shown list is empty, which is the case before the first
		// results arrive.
		if (!placeNearByDatasList.isEmpty())
        {
            placeNearByDatasList.clear();
            // The head row is always kept, whatever the query is.
            placeNearByDatasList.add(CompletePlaceNearByDatasList.get(0));
            for (int i = 1; i < CompletePlaceNearByDatasList.size(); i++)
            {
                // A case-insensitive substring match on the name. An empty query matches every
                // row, which restores the full list.
                if (CompletePlaceNearByDatasList.get(i).getName().toLowerCase().contains(charSequence.toString().toLowerCase()))
                {
                	placeNearByDatasList.add(CompletePlaceNearByDatasList.get(i));
                }
            }
            mPlaceItemsAdapter.notifyDataSetChanged();
            // With rows [current, "Cafe Rio", "Bank"], the query "caf" leaves two rows and no
            // request is made. The query "zoo" leaves only the current row, so a remote text
            // search for "zoo" runs.
            if(placeNearByDatasList.size() >1)
            {
            	mPlaceItemsAdapter.notifyDataSetChanged();
            }
            else
            {
    			getSearchData(charSequence.toString(), mcurrentLocation);		
            }
        }
	}
	
	private void getSearchData(String searchText, final Location location)
	{
		try
		{
			// Captures the counter as it stands when the search is issued, for the staleness check
			// in the reply.
			final int requestId = searchRequestId;
			// Text search for the query within a radius of 10000 around the location.
			final String urlString = Uri.parse(Common.GooglePlaceUrl(Common.GOOGLE_PLACE_NEAR_BY_TEXT_SEARCH, location)).buildUpon().appendQueryParameter("query", searchText).appendQueryParameter("key", getResources().getString(R.string.place_key)).appendQueryParameter("radius", "10000").build().toString();
			CommonApplication.getInstance().logDebug(urlString);

			JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, urlString, 
					new Response.Listener<JSONObject>() 
					{
						@Override
						public void onResponse(JSONObject response) 
						{
							if (getView() != null)
							{							
								CommonApplication.getInstance().logDebug(""+response);
								try 
								{
									// A reply is dropped if filterData has run again since this
									// request was made. For example, the reply to "zo" (id 3)
									// arriving after "zoo" (id 4) is ignored.
									if (requestId != searchRequestId)
									{
										return;
									}
									JSONArray jsonArray = response.getJSONArray("results");
									Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();
									for (int i = 0; i < jsonArray.length(); i++)
									{
										GooglePlaceNearByData placeData = mGson.fromJson(jsonArray.getJSONObject(i).toString(), GooglePlaceNearByData.class);
										placeData.setDistance(distance(location.getLatitude(), location.getLongitude(), Double.parseDouble(jsonArray.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getString("lat")), Double.parseDouble(jsonArray.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getString("lng")), "M"));
										placeData.setLocation(mGson.fromJson(jsonArray.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").toString(),GooglePlaceLatLong.class));
										// Text search results carry formatted_address, which fills
										// the address line. It is left empty when the field is
										// missing.
										if(jsonArray.getJSONObject(i).has("formatted_address"))
										{
											placeData.setVicinity(jsonArray.getJSONObject(i).getString("formatted_address"));
										}
										else
										{
											placeData.setVicinity("");
										}
										// Results go into the shown list only, never into the full
										// list, so the next filter or a cancel removes them.
										placeNearByDatasList.add(placeData);
									}
									mPlaceItemsAdapter.notifyDataSetChanged();
								} 
								catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
						}
					},
					new Response.ErrorListener() 
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							if (getView() != null)
							{							
								CommonApplication.logErrorAPI(urlString, error);
							}
						}
					}
					);
			
			req.setRetryPolicy(new HHRetryPolicy());
			// With no network the search is skipped without any message.
			if (commonObj.isNetworkAvailable()) 
			{
				requestQueue.add(req);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves the current address into the row that heads the list, then chains getData for
	 * nearby places. Index 0 gives the full address, and the part of index 1 (index 0 when it is
	 * the only one) before the first comma gives the name. No results throw JSONException, which
	 * hides the loader, and no nearby fetch follows.
	 */
	public void getCurrentLocation(final Location location)
	{
		// The location is stored first, so that filterData and onItemClick use the same point even
		// before the reply arrives.
		mcurrentLocation = location; 
		try
		{
			final String urlString = Uri.parse(Common.GooglePlaceUrl(Common.CURRENT_LOCATION_ADDRESS, location)).buildUpon().appendQueryParameter("sensor", "true").build().toString();
			CommonApplication.getInstance().logDebug(urlString);

			JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, urlString, 
					new Response.Listener<JSONObject>() 
					{
						@Override
						public void onResponse(JSONObject response) 
						{
							if (getView() != null)
							{							
								try 
								{
									// The full list is rebuilt from scratch, and the head row must
									// be in place before getData appends the nearby places.
									CompletePlaceNearByDatasList.clear();

									JSONArray jsonArray = response.getJSONArray("results");

									GooglePlaceNearByData placeData = new GooglePlaceNearByData();
									placeData.setVicinity(jsonArray.getJSONObject(0).getString("formatted_address")); 
									placeData.setName(jsonArray.getJSONObject(jsonArray.length() > 1 ? 1 : 0).getString("formatted_address").split(",")[0]); 
									placeData.setIcon("initial");
									placeData.setDistance(0.0);

									CompletePlaceNearByDatasList.add(0, placeData);

									// Chaining the nearby fetch here keeps the head row ahead of
									// the nearby results in the full list.
									getData(location);

								} 
								catch (JSONException e)
								{							
									loadingView.hide();
									e.printStackTrace();
								}
							}
						}
					},
					new Response.ErrorListener() 
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							if (getView() != null)
							{							
								CommonApplication.logErrorAPI(urlString, error);
								loadingView.hide();
							}
						}
					}
					);

			req.setRetryPolicy(new HHRetryPolicy());
			// As in getData, no network means the message view is shown and no request is sent.
			if (commonObj.isNetworkAvailable())
			{
				loadingView.show();
				requestQueue.add(req);
			}
			else
			{
				mMessageView.show();
			}
		} 
		catch (Exception e)
		{
			loadingView.hide();
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// The field is cleared for every click. Clearing it also goes through mTextWatcher.
		searchEditText.setText("");
		switch (v.getId()) 
		{
		case R.id.textsearch_TextViewCancel:
			commonObj.hideKeyboard(searchEditText);
			cancelTextButton.setEnabled(false);
			// Whatever the watcher did, the shown list is then rebuilt from the full list so that
			// remote search rows are discarded.
			placeNearByDatasList.clear();
			placeNearByDatasList.addAll(CompletePlaceNearByDatasList);
			mPlaceItemsAdapter.notifyDataSetChanged();
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id)
	{
		GooglePlaceNearByData placeData =placeNearByDatasList.get(position);
		// Row 0 is the current-address row, which has no coordinates from the geocoder. It gets
		// the device location, stored as strings.
		if(position == 0)
		{
			GooglePlaceLatLong locationData = new GooglePlaceLatLong();
			locationData.setLat(String.valueOf(mcurrentLocation.getLatitude()));
			locationData.setLng(String.valueOf(mcurrentLocation.getLongitude()));	
			placeData.setLocation(locationData);
		}
		((MainActivity) getActivity()).setmPlaceData(placeData);
		
		// The chosen place is handed to MainActivity before popping back, so the previous screen
		// can read it.
		activityCallback.popFragments();
		
	}	
}
