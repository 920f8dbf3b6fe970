/*
 * Lets the user view, set and remove a privacy bubble: a saved point plus a radius chosen from
 * three fixed distances. On creation the fragment picks the miles or km choices. getData then asks
 * the server for any saved bubble. If one comes back with status 0, it shows that bubble's radius
 * and turns its point into an address through getCurrentLocation. Device fixes arrive through
 * locationUpdated into mCurrentLocation, while mLastLocation holds the point that set and remove
 * requests send. Each request adds the login headers, passes response headers to LoginManager, and
 * is queued only when the network is available.
 */
package com.valnetia.life.fragments;

import android.content.DialogInterface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.GooglePlaceNearByData;
import com.valnetia.life.datamodel.SettingPrivacyBubbleData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks from the distance field, the locate circle and both buttons all go through onClick.
 */
public class SettingPrivacyBubbleFragment extends BaseFragment implements View.OnClickListener{
	private EditText locationEditText,milesEditText;
	private ImageView locationCircleImageView;
	private TextView removePrivacyButton,distancUnitTextView;
	private MessageView mMessageView;
	private LoadingView mLoadingView;
	/**
	 * mCurrentLocation is the newest device fix. mLastLocation is the chosen bubble point that set
	 * and remove send, and it stays null until a fix or a saved bubble arrives.
	 */
	private Location mCurrentLocation,mLastLocation;
	private TextView setPrivacyButton;
	private ActionBar actionBar;
	private SettingPrivacyBubbleData data;
	/**
	 * Points at miles or kms, whichever matches distanceUnit. The distance dialog lists it, and a
	 * successful remove resets the text to its first entry.
	 */
	private String[] showUnit;
	public static SettingPrivacyBubbleFragment getInstance() {
		return new SettingPrivacyBubbleFragment();
	}
	private ArrayList<GooglePlaceNearByData>placeNearByDatasList= new ArrayList<GooglePlaceNearByData>();
	GooglePlaceNearByData placeData;
	/**
	 * miles and kms are index-aligned: the km choices 1, 2 and 3 pair with 0.5, 1 and 2 miles, and
	 * getData and updatePrivacySettings convert along this pairing.
	 */
	private String[] miles = { "0.5", "1", "2" };
	private String kms[] = { "1", "2", "3" };
	/**
	 * Index checked when the distance dialog opens; -1 shows no choice checked until the user
	 * picks one.
	 */
	private int selectedItem = -1;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		actionBar.setTitle("Privacy Bubble");
		View rootView = inflater.inflate(
				R.layout.fragment_settings_privacy_bubble, container, false);
		mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
		mLoadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
		locationEditText = (EditText) rootView.findViewById(R.id.editText_privacy_location);
		locationEditText.setTypeface(commonObj.getDefaultFontOne());
		
		milesEditText = (EditText) rootView.findViewById(R.id.editText_miles);
		
		distancUnitTextView = (TextView) rootView.findViewById(R.id.textView_distance_unit);
		milesEditText.setTypeface(commonObj.getDefaultFontOne());
		milesEditText.setOnClickListener(this);
		distancUnitTextView.setTypeface(commonObj.getDefaultFontOne());
		locationCircleImageView = (ImageView) rootView.findViewById(R.id.imageView_location_circle);
		locationCircleImageView.setOnClickListener(this);
		removePrivacyButton = (TextView) rootView.findViewById(R.id.button_remove_privacy);
		removePrivacyButton.setOnClickListener(this);
		setPrivacyButton = (TextView) rootView.findViewById(R.id.button_set_privacy);
		removePrivacyButton.setTypeface(commonObj.getDefaultFontOne());
		setPrivacyButton.setTypeface(commonObj.getDefaultFontOne());
		setPrivacyButton.setOnClickListener(this);
		// distanceUnit is compared with a leading space, so only the exact value " Miles" selects
		// miles and anything else falls back to km.
		if (distanceUnit.equals(" Miles")) {
			distancUnitTextView.setText("Miles:");
			milesEditText.setText("0.5");
			showUnit=miles;
		} else {
			distancUnitTextView.setText("km:");
			milesEditText.setText("1");
			showUnit=kms;
		}
		// Loads any saved bubble after the defaults above, so a saved radius overwrites the
		// default distance text.
		getData();
		return rootView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home button is handled; returning false for other items leaves them to other
		// handlers.
		switch (item.getItemId()) {
		case android.R.id.home:
			activityCallback.popFragments();
			return true;
			
		}
		return false;
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_remove_privacy:
			// Remove and set are ignored while either the location or the distance text is blank
			// after trimming.
			if(!locationEditText.getText().toString().trim().equals("")&&!milesEditText.getText().toString().trim().equals("")){
			removePrivacySettings();
			}
			break;
		case R.id.button_set_privacy:
			if(!locationEditText.getText().toString().trim().equals("")&&!milesEditText.getText().toString().trim().equals("")){
			updatePrivacySettings();
			}
			break;
			
		case R.id.editText_miles:

			// Lists the current unit's choices with selectedItem checked. Picking one closes the
			// dialog and copies the matching value, e.g. index 1 in km mode writes "2".
			AlertDialog.Builder dropdownBuilder2 = new AlertDialog.Builder(getActivity()).setTitle("Select").setSingleChoiceItems(showUnit, selectedItem,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							// The position is read from the dialog's list rather than from which,
							// and a -1 result (nothing checked) changes nothing.
							int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
							if (selectedPosition != -1){
								selectedItem = selectedPosition;
								if (distanceUnit.equals(" Miles")) {
									milesEditText.setText(miles[selectedPosition]);
								}else{
									milesEditText.setText(kms[selectedPosition]);
								}
								// Any distance pick enables both buttons, so a loaded bubble can
								// be sent again with the new radius.
								setPrivacyButton.setEnabled(true);
								removePrivacyButton.setEnabled(true);
							}
							
						}
					});
			dropdownBuilder2.show();
			break;
			
		case R.id.imageView_location_circle:
			// Does nothing until a device fix has arrived. Otherwise the fix is turned into an
			// address and becomes the chosen point, and remove is disabled because this point is
			// not the saved one.
			if(mCurrentLocation!=null){
			getCurrentLocation(mCurrentLocation);
			mLastLocation=mCurrentLocation;
			setPrivacyButton.setEnabled(true);
			removePrivacyButton.setEnabled(false);
			
		}
		break;
		
		}

	}
	
	@Override
	public void locationUpdated(Location location) {
		super.locationUpdated(location);
		// Keeps the newest fix for the locate circle without moving a point that is already
		// chosen.
		mCurrentLocation=location;
		// The first fix becomes the chosen location only when none is chosen or saved yet.
		if(mLastLocation==null){
		mLastLocation=mCurrentLocation;
		}
	}
	

	/**
	 * Fetches the saved bubble. The response is parsed as a JSON array and only its first element
	 * is used; an empty array leaves the defaults from onCreateView in place.
	 */
	private void getData(){
		StringRequest sr = null;
		try {
			String uri = Common.BASE_URL + "account/CheckForPrivacyBubble";
			sr = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Callbacks can arrive after the fragment's view is gone, so UI work runs only
					// while getView() is non-null; every callback below uses the same guard.
					if(getView()!=null){
					CommonApplication.getInstance().logDebug(response);
					mLoadingView.hide();
					CommonApplication.getInstance().logDebug(response);
					Gson gson = new Gson();
					SettingPrivacyBubbleData data[] = gson.fromJson(response, SettingPrivacyBubbleData[].class);
					if(data.length>0){
						SettingPrivacyBubbleFragment.this.data=data[0];
						if(SettingPrivacyBubbleFragment.this.data.getStatus()==0){
							// Holds the saved coordinates apart from the device location, so later
							// set and remove requests use the saved point.
							mLastLocation=new Location("");
							mLastLocation.setLatitude(SettingPrivacyBubbleFragment.this.data.getLatitude());
							mLastLocation.setLongitude(SettingPrivacyBubbleFragment.this.data.getLongitude());
							if (distanceUnit.equals(" Miles")) {
								// Server radius strings are matched exactly and shown in dropdown
								// form, e.g. "1.0" becomes "1"; any other value is shown as
								// received.
								if(SettingPrivacyBubbleFragment.this.data.getMiles().equals("0.5")){
									milesEditText.setText("0.5");
								}else if(SettingPrivacyBubbleFragment.this.data.getMiles().equals("1.0")){
									milesEditText.setText("1");
								}else if(SettingPrivacyBubbleFragment.this.data.getMiles().equals("2.0")){
									milesEditText.setText("2");
								}else{
								milesEditText.setText(SettingPrivacyBubbleFragment.this.data.getMiles());
								}
							}else{
								// Server value is in miles; show the matching km choice
								if(SettingPrivacyBubbleFragment.this.data.getMiles().equals("0.5")){
									milesEditText.setText("1");
								}else if(SettingPrivacyBubbleFragment.this.data.getMiles().equals("1.0")){
									milesEditText.setText("2");
								}else if(SettingPrivacyBubbleFragment.this.data.getMiles().equals("2.0")){
									milesEditText.setText("3");
								}
							}
							if(mLastLocation!=null){
								getCurrentLocation(mLastLocation);
								}
							// A bubble loaded unchanged from the server cannot be set again until
							// a new distance or point is picked, but it can be removed.
							setPrivacyButton.setEnabled(false);
							removePrivacyButton.setEnabled(true);
						}
					}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(getView()!=null){
					if (error.getMessage() != null) {
						commonObj.showAlertDialog(error.getMessage());
					}
					CommonApplication.logErrorAPI(uri,error);
					mLoadingView.hide();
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
					// Every request in this fragment takes its headers from LoginManager's
					// defaults.
					return LoginManager.getInstance(getActivity()).getDefaultHeaders();
				}
			};
		} catch (Exception e) {
			mLoadingView.hide();
			e.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());
		// Offline, the request is built but never queued, and the message view is shown instead of
		// the loading view.
		if (commonObj.isNetworkAvailable()) {
			mLoadingView.show();
			requestQueue.add(sr);
		} else {
			mMessageView.show();
		}
		
	}
	

	/**
	 * Sends the chosen point and radius as form parameters. On success the point is stored locally
	 * as strings under the privacy keys and the fragment closes; on error the screen stays open
	 * with its current values.
	 */
	private void updatePrivacySettings() {
		StringRequest sr = null;
		try {
			String uri = Common.BASE_URL + "account/SetPrivacyBubble";
			sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					if(getView()!=null){
					mLoadingView.hide();
					commonObj.setStringValue(Common.KEY_PRIVACY_LAT, String.valueOf(mLastLocation.getLatitude()));
					commonObj.setStringValue(Common.KEY_PRIVACY_LNG, String.valueOf(mLastLocation.getLongitude()));
					activityCallback.popFragments();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(getView()!=null){
					CommonApplication.logErrorAPI(uri,error);
					mLoadingView.hide();
					}
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("Latitude", String.valueOf(mLastLocation.getLatitude()));
					params.put("Longitude", String.valueOf(mLastLocation.getLongitude()));
					if (distanceUnit.equals(" Miles")) {
						// Miles mode sends the distance text unchanged, e.g. "0.5".
						params.put("Miles", milesEditText.getText().toString().trim());
					}else{
						// km choices are sent as their miles equivalents
						if(milesEditText.getText().toString().trim().equals("1")){
							params.put("Miles", "0.5");
						}else if(milesEditText.getText().toString().trim().equals("2")){
							params.put("Miles", "1");
						}else if(milesEditText.getText().toString().trim().equals("3")){
							params.put("Miles", "2");
						}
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
			mLoadingView.hide();
			e.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());
		if (commonObj.isNetworkAvailable()) {
			mLoadingView.show();
			requestQueue.add(sr);
		} else {
			mMessageView.show();
		}
	}
	
	/**
	 * Asks the server to delete the bubble at the chosen point, which is sent only as latitude and
	 * longitude.
	 */
	private void removePrivacySettings() {
		StringRequest sr = null;
		try {
			String uri = Common.BASE_URL + "account/DeletePrivacyBubble";
			sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					if(getView()!=null){
					mLoadingView.hide();
					// Resets the form: an empty location, the first distance choice, and the
					// chosen point back to the newest device fix, which is null if none has
					// arrived. Both buttons stay disabled until a new pick.
					locationEditText.setText("");
					milesEditText.setText(showUnit[0]);
					mLastLocation = mCurrentLocation;
					setPrivacyButton.setEnabled(false);
					removePrivacyButton.setEnabled(false);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(getView()!=null){
					CommonApplication.logErrorAPI(uri,error);
					mLoadingView.hide();
					}
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("Latitude", String.valueOf(mLastLocation.getLatitude()));
					params.put("Longitude", String.valueOf(mLastLocation.getLongitude()));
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
			mLoadingView.hide();
			e.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());
		if (commonObj.isNetworkAvailable()) {
			mLoadingView.show();
			requestQueue.add(sr);
		} else {
			mMessageView.show();
		}
	}
	
	
	/**
	 * Turns a point into an address through the URL built by Common.GooglePlaceUrl, with
	 * sensor=true appended, and writes the result into the location field.
	 */
	public void getCurrentLocation(final Location location){
		JsonObjectRequest req=null;
		try {
			String urlString = Uri.parse(Common.GooglePlaceUrl(Common.CURRENT_LOCATION_ADDRESS,location))
					.buildUpon()
					.appendQueryParameter("sensor", "true")
					.build().toString();
			
			CommonApplication.getInstance().logDebug(urlString);

			req = new JsonObjectRequest(Request.Method.GET, urlString, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if(getView()!=null){
					mLoadingView.hide();
					try {
						// Cleared first, so after a successful parse the list holds exactly the
						// one entry added below.
						placeNearByDatasList.clear();
						// Needs at least one result. None makes getJSONObject throw
						// JSONException, which is caught, and the field keeps its old text.
						JSONArray jsonArray=response.getJSONArray("results");
							GooglePlaceNearByData placeData = new GooglePlaceNearByData();
							placeData.setVicinity(jsonArray.getJSONObject(0).getString("formatted_address"));
							// The short name comes from the second result when there are two or
							// more, else from the first, cut at the first comma: an address "A, B,
							// C" gives "A".
							String name=jsonArray.getJSONObject(jsonArray.length()>1?1:0).getString("formatted_address");
							placeData.setName(name.split(",")[0]);
							placeData.setIcon("initial");
							placeData.setDistance(0);
							placeNearByDatasList.add(0,placeData);
							// The field shows the first result's full address, not the shortened
							// name.
							locationEditText.setText(placeData.getVicinity());
						
					} catch (JSONException e) {
						mLoadingView.hide();
						e.printStackTrace();
					}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(getView()!=null){
					CommonApplication.logErrorAPI(urlString,error);
					mLoadingView.hide();
					}
				}
			});
		} catch (Exception e) {
			mLoadingView.hide();
			e.printStackTrace();
		}
		req.setRetryPolicy(new HHRetryPolicy());
		if (commonObj.isNetworkAvailable()) {
			mLoadingView.show();
			requestQueue.add(req);
		} else {
			mMessageView.show();
		}
	
	}

}
