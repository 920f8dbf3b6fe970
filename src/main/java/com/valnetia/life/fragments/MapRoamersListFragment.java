/*
 * Shows people near a position as a staggered grid of circular photos, three per row, loaded page
 * by page from the server. Each page is requested with coordinates, an age range and a gender
 * list. The home coordinates come from the fragment arguments. Picking a Places autocomplete
 * suggestion switches the search to that place's coordinates through a place-details lookup. The
 * scroll listener, the search box, the cancel button and the filter panel all share pageIndex and
 * lastRequestedPage. Every reset sets them to 1 and 0 before calling getData with page 1, which
 * clears the list and the grid. Gender edits go into a temporary array that is committed only when
 * Apply is pressed.
 */
package com.valnetia.life.fragments;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.taltatia.lib.CircularImageView;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.customScroll.InteractiveScrollView;
import com.valnetia.life.datamodel.CircleGroupData;
import com.valnetia.life.datamodel.FriendUserData;
import com.valnetia.life.datamodel.GooglePlaceNearByData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as the click listener for the popup buttons, the item-selected listener for
 * the group spinner and an item-click handler that opens a profile, so each callback tells its
 * source apart by view id.
 */
public class MapRoamersListFragment extends BaseFragment implements  View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

	private LoadingView loadingView;
	private MessageView messageView;
	private ListView mMapGroupListView,mapFilterListView;
	/**
	 * Argument keys for the home position; when the arguments lack the latitude key, both home
	 * coordinates stay at 0.0 and are used as they are.
	 */
	public static String KEY_LATTITUDE="Lattitude";
	public static String KEY_LONGITUDE="LONGItude";
	private Spinner friendRequestGroupSpinner;
	private EditText friendRequestMessageEditText;
	private FriendUserData mSingleFriendUserData;
	private ArrayList<FriendUserData> mFriendUserData=new ArrayList<FriendUserData>();
	private ArrayList<CircleGroupData> mCircleGroupDataList=new ArrayList<CircleGroupData>();
	/**
	 * Group id sent as SenderCircleGroupID; it stays -1 until the spinner reports a selection.
	 */
	private long selectedGroupId=-1;
	/**
	 * otherLattitude left at 0.0 means no searched place has been resolved, and the paging and
	 * filter code test it that way before choosing between the searched and the home coordinates.
	 */
	private double homeLattitude=0.0,homeLongitude=0.0,otherLattitude=0.0,otherLongitude=0.0;
	private int friendRequestPosition;
	private View friendRequestView;
	private String genderString = "All";
	private RangeSeekBar rangeBar;
	/**
	 * Age bounds sent with every page; applying the filter clamps them to 18..100.
	 */
	private int maxAge=100;
	private int minAge=18;
	private View mapFilterRequestView;
	/**
	 * Index 0 ("All") mirrors the other three entries. Panel clicks edit tempCheckedGenderArray,
	 * and Apply copies it into checkedGenderArray, from which the list checks are restored when
	 * the panel opens.
	 */
	private String[] genderList={"All","Male","Female","Alternative"};
	boolean tempCheckedGenderArray[]={true,true,true,true};
	boolean checkedGenderArray[]={true,true,true,true};
	private FriendsGroupAdapter mFriendsGroupAdapter;
	private InteractiveScrollView mScrollView;
	private TextView loadMoreText,cancelTextButton;
	/**
	 * Filled by the reverse geocode in getCurrentLocation; while it is empty the subtitle reads
	 * "Getting location...".
	 */
	private String currentLocationName="",searchedLocationName="";
	/**
	 * Next page number to ask for; getData advances it only when a page returns rows.
	 */
	private int pageIndex=1;
	/**
	 * Kept as a string because it is sent as is in the request body; onBottomReached parses it to
	 * test for a full page.
	 */
	private String pageSize="27";
	private Location mLastLocation;
	TextView checkInFriendsHeading;
	CheckedTextView friendsCheckBox;
	CheckedTextView checkinFriendsCheckBox;
	private LinearLayout roamers_layout;
	/**
	 * Set once a suggestion is picked. The text watcher and the cancel button use it to decide
	 * which of them reloads the home position.
	 */
	private boolean isAnyLocationSearched=false;
	private int friendsFilterSelected=0;
	private int checkInFriendsFilterSelected=0;
	private TextView loggedInUserName;
	private ImageView halfCircleIamge;
	private CircularImageView loggedInUserImageView;
	private TextView emptyTextView;
	View view;
	private AutoCompleteTextView searchEditText;
	GooglePlacesAutocompleteAdapter autocompleteAdapter;
	/**
	 * Page most recently requested by scrolling; 0 means paging is re-armed.
	 */
	private int lastRequestedPage;
	private String KEY_USER_UNIQUE_NAME="useruniquename";
	private final String PLACES_API_BASE = Common.GOOGLE_API_URL + "maps/api/place";
	private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
	private static final String OUT_JSON = "/json";
	private ActionBar actionBar;
	/**
	 * Id of the filter menu item added in onPrepareOptionsMenu and matched in
	 * onOptionsItemSelected.
	 */
	private static final int MENU_FILTER_ICON = 0;

	/**
	 * Returns a fragment with no arguments, so a caller that wants a home position must set
	 * arguments with the two key constants before it is shown.
	 */
	public static MapRoamersListFragment getInstance(){
		MapRoamersListFragment frag = new MapRoamersListFragment();

		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		actionBar=((AppCompatActivity)getActivity()).getSupportActionBar();
		actionBar.setTitle("Roamers");
		// The action bar is shared with the activity, so the subtitle is set on every view
		// creation and cleared again in onPause.
		if(!currentLocationName.isEmpty())
			actionBar. setSubtitle(currentLocationName);
		else
			actionBar.setSubtitle("Getting location...");
		// The inflated view is kept in a field. A later onCreateView, for example on return from
		// the back stack, reuses it with its loaded grid and sends no new requests; only the first
		// creation wires listeners and fetches.
		if(view==null){
			view=inflater.inflate(R.layout.fragment_map_roamers_list, container, false);
			if(getArguments() != null && getArguments().containsKey(KEY_LATTITUDE)){
				homeLattitude=getArguments().getDouble(KEY_LATTITUDE);
				homeLongitude=getArguments().getDouble(KEY_LONGITUDE);
			}

			emptyTextView=(TextView)view.findViewById(R.id.map_group_list_search_NoRecordText);

			loadMoreText=(TextView)view.findViewById(R.id.load_more_text);

			// Both overlay panels start hidden and are shown by toggling their visibility.
			mapFilterRequestView=view.findViewById(R.id.map_filter_requestView);
			mapFilterRequestView.setVisibility(View.GONE);

			loadingView = (LoadingView)view.findViewById(R.id.loadingView);
			messageView = (MessageView)view.findViewById(R.id.messageView);
			friendRequestView=view.findViewById(R.id.friend_requestView);
			friendRequestView.setVisibility(View.GONE);
			friendRequestGroupSpinner=(Spinner)friendRequestView.findViewById(R.id.friend_request_popup_groupSpinner);
			friendRequestGroupSpinner.setOnItemSelectedListener(this);
			friendRequestMessageEditText=(EditText)friendRequestView.findViewById(R.id.friend_request_popup_messageEditText);
			friendRequestView.findViewById(R.id.friend_request_popup_cancelTextView).setOnClickListener(this);
			friendRequestView.findViewById(R.id.friend_request_popup_sendRequestTextView).setOnClickListener(this);
			Spinner spinner=(Spinner)view.findViewById(R.id.friend_request_popup_groupSpinner);
			// The adapter is built over mCircleGroupDataList itself, so clearing and refilling
			// that list and then notifying refreshes the spinner.
			mFriendsGroupAdapter=new FriendsGroupAdapter(getActivity(), R.layout.friend_group_spinner_item, R.id.textView1, mCircleGroupDataList);
			spinner.setAdapter(mFriendsGroupAdapter);

			loggedInUserImageView =(CircularImageView)view.findViewById(R.id.logged_user_image);
			loggedInUserName=(TextView) view.findViewById(R.id.logged_user_name);
			halfCircleIamge=(ImageView)view.findViewById(R.id.circluar_life_image);
			checkInFriendsHeading =(TextView)mapFilterRequestView.findViewById(R.id.textView_checkin_friends_filter);
			checkInFriendsHeading.setVisibility(View.GONE);
			friendsCheckBox =(CheckedTextView)mapFilterRequestView.findViewById(R.id.friends_checkedText);
			friendsCheckBox.setVisibility(View.GONE);
			checkinFriendsCheckBox =(CheckedTextView)mapFilterRequestView.findViewById(R.id.checkin_friends_checkedText);
			checkinFriendsCheckBox.setVisibility(View.GONE);
			roamers_layout=(LinearLayout)view.findViewById(R.id.show_roamers_image_lay);

			mScrollView=(InteractiveScrollView)view.findViewById(R.id.scroll_view);
			cancelTextButton=(TextView)view.findViewById(R.id.map_group_list_search_CancelButton);
			cancelTextButton.setOnClickListener(this);
			cancelTextButton.setEnabled(false);

			searchEditText=(AutoCompleteTextView)view.findViewById(R.id.map_group_list_search_EditText);
			searchEditText.addTextChangedListener(mTextWatcher);
			// This adapter performs the network lookup inside its filter. Each text change passed
			// to getFilter().filter() therefore becomes a Places autocomplete request.
			autocompleteAdapter=new GooglePlacesAutocompleteAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item);
			searchEditText.setAdapter(autocompleteAdapter);
			searchEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// setText here fires mTextWatcher with non-empty text, so the watcher only
					// enables cancel and filters again; it does not reload the home position.
					GooglePlaceNearByData googlePlacesData = (GooglePlaceNearByData) adapterView.getItemAtPosition(position);
					searchEditText.setText(googlePlacesData.getName());
					searchedLocationName =googlePlacesData.getName();
					// The subtitle is cleared before the searched name is set, just as in the
					// cancel branch of onClick.
					actionBar.setSubtitle("");
					actionBar.setSubtitle(searchedLocationName);
					searchEditText.setSelection(searchEditText.getText().length());
					cancelTextButton.setEnabled(true);
					isAnyLocationSearched=true;
					commonObj.hideKeyboard(searchEditText);
					// Coordinates for the chosen place come from a second request; the list is
					// reloaded only when that request succeeds.
					getPlaceDetail(googlePlacesData.getPlace_id());
				}
			});
			// Groups come from the activity's static array when it is already loaded. Otherwise
			// the activity is asked to load them, and updateGroupData refills the list from that
			// same array.
			if(MainActivity.CircleGroups!=null){
				mCircleGroupDataList.clear();
				mCircleGroupDataList.addAll(Arrays.asList(MainActivity.CircleGroups));
				mFriendsGroupAdapter.notifyDataSetChanged();
			}
			else{
				((MainActivity)getActivity()).checkAndGetGroupData();
			}
			rangeBar = (RangeSeekBar) mapFilterRequestView.findViewById(R.id.rangeSeekBar);
			mapFilterRequestView.findViewById(R.id.map_filter_popup_cancelTextView).setOnClickListener(this);
			mapFilterRequestView.findViewById(R.id.map_filter_applyTextView).setOnClickListener(this);
			mapFilterListView=(ListView)mapFilterRequestView.findViewById(R.id.genderlistView);
			// A plain ArrayAdapter over the four gender labels; in multiple-choice mode the
			// ListView keeps the checked state, which the click handler below reads back.
			mapFilterListView.setAdapter(new ArrayAdapter (getActivity(), R.layout.map_filter_custom_list_item, genderList));
			mapFilterListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			mapFilterListView.setDividerHeight(0);
			mapFilterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int index, long arg3) {
					CheckedTextView textView= ((CheckedTextView)view.findViewById(R.id.genderText));
					// Tapping "All" sets all four rows to its own new state. For any other row, a
					// checked count of three decides "All": checking Alternative while Male and
					// Female are checked gives three, so "All" is checked too. Unchecking Female
					// with all four checked leaves three, so "All" is unchecked, leaving Male and
					// Alternative.
					if(index==0){
						if(textView.isChecked()){
							for(int i=0;i<tempCheckedGenderArray.length;i++){
								tempCheckedGenderArray[i]=true;
								mapFilterListView.setItemChecked(i, true);
							}
						}else{
							for(int i=0;i<tempCheckedGenderArray.length;i++){
								tempCheckedGenderArray[i]=false;
								mapFilterListView.setItemChecked(i, false);
							}
						}
					}else{
						if(textView.isChecked() && mapFilterListView.getCheckedItemCount()==tempCheckedGenderArray.length-1){
							tempCheckedGenderArray[0]=true;
							mapFilterListView.setItemChecked(0, true);
							tempCheckedGenderArray[index]=textView.isChecked();
							mapFilterListView.setItemChecked(index, textView.isChecked());
						}else if(!textView.isChecked() && mapFilterListView.getCheckedItemCount()==tempCheckedGenderArray.length-1){
							tempCheckedGenderArray[0]=false;
							mapFilterListView.setItemChecked(0, false);
							tempCheckedGenderArray[index]=textView.isChecked();
							mapFilterListView.setItemChecked(index, textView.isChecked());
						}else{
							tempCheckedGenderArray[index]=textView.isChecked();
							mapFilterListView.setItemChecked(index, textView.isChecked());
						}
					} 
					// Apply is disabled and dimmed while no row is checked, so an empty gender
					// choice cannot be applied.
					if(mapFilterListView.getCheckedItemCount()==0){
						mapFilterRequestView.findViewById(R.id.map_filter_applyTextView).setEnabled(false);
						mapFilterRequestView.findViewById(R.id.map_filter_applyTextView).setAlpha(0.5f);
					}else{
						mapFilterRequestView.findViewById(R.id.map_filter_applyTextView).setEnabled(true);
						mapFilterRequestView.findViewById(R.id.map_filter_applyTextView).setAlpha(1f);
					}
				}
			});
			mScrollView.setOnBottomReachedListener(new InteractiveScrollView.OnBottomReachedListener(){
				@Override
				public void onBottomReached() {
					// lastRequestedPage holds the page already requested, so repeated bottom events do not send
					// the same page twice. Paging goes on only once the list holds at least one
					// full page of 27.
					if(lastRequestedPage != pageIndex){
						if(mFriendUserData.size() >= Integer.parseInt(pageSize)){
							lastRequestedPage=pageIndex;
							loadMoreText.setVisibility(View.VISIBLE);
							// Follows the same rule as Apply: the searched coordinates are used
							// only while search text remains and a place has been resolved.
							if(!searchEditText.getText().toString().equals("") && otherLattitude!=0.0)
								getData(otherLattitude, otherLongitude, pageIndex);
							else
								getData(homeLattitude, homeLongitude, pageIndex);
						}
					}
				}
			});
			// Both the reverse geocode and the first page use the home coordinates from the
			// arguments.
			getCurrentLocation(homeLattitude,homeLongitude);
			getData(homeLattitude, homeLongitude, pageIndex);
		}
		return view;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// onPrepareOptionsMenu can run many times, so the item is removed before being added to
		// avoid duplicates.
		menu.removeItem(MENU_FILTER_ICON);
		MenuItem item = menu.add(Menu.NONE, MENU_FILTER_ICON, Menu.NONE, "");
		item.setIcon(R.drawable.ic_action_map_filter);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The default label sits before the home case, but Java matches switch cases by label, not
		// order, so the Up button is still handled and result stays true for it.
		switch (item.getItemId()) {

		case MENU_FILTER_ICON:
			showMapFilterRequestView();
			break;
		default:
			result=false;
			break;

		case android.R.id.home:
			activityCallback.popFragments();
			break;

		}
		return result;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears the shared subtitle so the next screen does not inherit this fragment's location
		// name.
		actionBar.setSubtitle("");
	}

	@Override
	public void updateGroupData() {
		mCircleGroupDataList.clear();
		mCircleGroupDataList.addAll(Arrays.asList(MainActivity.CircleGroups));
		mFriendsGroupAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds a Place Details URL from the API key and the place id, then reads
	 * result.geometry.location. A JSON error leaves the coordinates and the list unchanged. A
	 * network error restores the home location subtitle. With no network the request is not queued
	 * and no message is shown.
	 */
	private void getPlaceDetail(String googlePlaceIds)
	{
		String key="?key="+getResources().getString(R.string.place_key);
		String placeId="&placeid="+googlePlaceIds;
		String url = Common.GOOGLE_API_URL + "maps/api/place/details/json"+key+placeId;
		StringRequest sr =new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if(getView() != null){
					CommonApplication.getInstance().logDebug(response);
					try {
						JSONObject jsonObject=new JSONObject(response);
						JSONObject valueObject=jsonObject.getJSONObject("result");
						JSONObject geometryObject=valueObject.getJSONObject("geometry");
						JSONObject locationJsonObject=geometryObject.getJSONObject("location");
						double lattitude=locationJsonObject.getDouble("lat");
						double longitude=locationJsonObject.getDouble("lng");
						otherLattitude=lattitude;
						otherLongitude=longitude;
						// A new place starts again from page 1, which clears the list in getData.
						// Setting lastRequestedPage to 0 re-arms the bottom-of-scroll paging.
						pageIndex=1;
						lastRequestedPage=0;
						getData(otherLattitude, otherLongitude, pageIndex);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(getView() != null){
					CommonApplication.logErrorAPI(url, error);
					actionBar.setSubtitle(currentLocationName);
					messageView.show();
				}

			}}){
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				// Volley calls this on its network thread for every response, so LoginManager sees
				// the headers before the body is parsed.
				LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
				return super.parseNetworkResponse(response);
			}
		}; 
		sr.setRetryPolicy(new HHRetryPolicy());
		if(commonObj.isNetworkAvailable()){
			requestQueue.add(sr);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.friend_request_popup_cancelTextView){
			// The popup is visible when Cancel is tapped, so toggling hides it; the message text
			// is then cleared for the next request.
			animateFriendRequestView();
			commonObj.hideKeyboard(friendRequestMessageEditText);
			friendRequestMessageEditText.setText("");
		}
		else if(v.getId()==R.id.friend_request_popup_sendRequestTextView){
			commonObj.hideKeyboard(friendRequestMessageEditText);
			sendFriendRequest();
		}	
		else if(v.getId()==R.id.map_group_list_search_CancelButton){
			// setText("") fires mTextWatcher. If a place had been searched, the watcher reloads
			// the home position; otherwise the check below does it, so home is fetched once either
			// way.
			searchEditText.setText("");
			actionBar.setSubtitle("");
			actionBar.setSubtitle(currentLocationName);
			cancelTextButton.setEnabled(false);
			pageIndex=1;
			lastRequestedPage=0;
			if(!isAnyLocationSearched)
				getData(homeLattitude, homeLongitude, pageIndex);
		}
		else if(v.getId()==R.id.map_filter_popup_cancelTextView){
			showMapFilterRequestView();
		}
		else if(v.getId()==R.id.map_filter_applyTextView){
			// When "All" is checked, only "All" is sent and the loop stops. Otherwise each checked
			// label is joined, with "Alternative" sent as "Alternate". For example, Male plus
			// Alternative gives "Male,Alternate" once the trailing comma is cut.
			StringBuilder sb = new StringBuilder();
			for (int i=0; i < tempCheckedGenderArray.length; i++) {
				if(i==0 && tempCheckedGenderArray[i]){
					sb.append(genderList[i]).append(",");
					break;
				}else if(tempCheckedGenderArray[i]){
					if(genderList[i].equalsIgnoreCase("alternative"))
						sb.append("Alternate").append(",");
					else
						sb.append(genderList[i]).append(",");
				}
			}
			// An empty builder gives an empty string instead of a negative substring end.
			genderString=sb.length() > 0 ? sb.substring(0, sb.length() - 1):"";
			// Commits the panel edits only on Apply; setUpMapFilterRequestView restores the list
			// checks from this committed copy.
			for (int i=0; i < tempCheckedGenderArray.length; i++) {
				checkedGenderArray[i]=tempCheckedGenderArray[i];
			}
			// The seek bar values arrive as Number objects and are parsed through toString, then
			// clamped: a max above 100 becomes 100 and a min below 18 becomes 18.
			if(Integer.valueOf(rangeBar.getSelectedMaxValue().toString())>100)
				maxAge=100;
			else
				maxAge=Integer.valueOf(rangeBar.getSelectedMaxValue().toString());

			if(Integer.valueOf(rangeBar.getSelectedMinValue().toString())<18)
				minAge=18;
			else
				minAge=Integer.valueOf(rangeBar.getSelectedMinValue().toString());
			pageIndex=1;
			lastRequestedPage=0;
			// Uses the searched coordinates while search text remains and a place has been
			// resolved, otherwise the home position.
			if(!searchEditText.getText().toString().trim().equals("") && otherLattitude!=0.0){
				getData(otherLattitude,otherLongitude, pageIndex);
			}
			else{
				getData(homeLattitude, homeLongitude, pageIndex);
			}
			// The panel is visible at this point, so the toggle closes it after the reload has
			// been queued.
			showMapFilterRequestView();
		}

	}

	@Override
	public void locationUpdated(Location location) {
		super.locationUpdated(location);
		mLastLocation=location;
	}

	/**
	 * Toggles the friend-request popup; showing it refills the image, name and spinner selection
	 * from mSingleFriendUserData first.
	 */
	private void animateFriendRequestView(){
		if(friendRequestView.getVisibility()==View.VISIBLE)
			friendRequestView.setVisibility(View.GONE);
		else{
			setupFriendRequestView();
			friendRequestView.setVisibility(View.VISIBLE);
		}
	}

	private void setupFriendRequestView(){
		// Requests the image scaled to the popup image dimensions from resources.
		mImageLoader.displayImage(Common.getImageUrl(mSingleFriendUserData.getFriendImageUrl(), (int)getResources().getDimension(R.dimen.popup_image_width),(int)getResources().getDimension(R.dimen.popup_image_height))
				, (ImageView)friendRequestView.findViewById(R.id.friend_request_popup_ImageView), ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
		((TextView)friendRequestView.findViewById(R.id.friend_request_popup_titleTextView)).setText(mSingleFriendUserData.getFriendUserName());
		// Preselects the second group, or the first when there is only one, and onItemSelected then
		// sets selectedGroupId from it. Before any selection event, selectedGroupId is -1.
		friendRequestGroupSpinner.setSelection(mCircleGroupDataList.size() > 1 ? 1 : 0);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if(parent.getId()==R.id.friend_request_popup_groupSpinner){
			// Spinner positions index mCircleGroupDataList directly, because the spinner adapter
			// is backed by that list.
			selectedGroupId=mCircleGroupDataList.get(position).getCircleGroupId();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Posts the request as form parameters with the default auth headers. On any response, even
	 * one without Status 1 or with a JSON error, loading is hidden and the popup is toggled
	 * closed. On a network error only loading is hidden, so the popup stays open.
	 */
	private void sendFriendRequest(){
		StringRequest sr = null;
		try {
			String url=Common.BASE_URL+"Friend/PostInsertFriend";
			sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					if(getView() != null){
						CommonApplication.getInstance().logDebug(response.toString());
						try {
							JSONObject jObject=new JSONObject(response);
							// Only Status 1 counts as sent. The row's own object, mSingleFriendUserData,
							// is then marked as a friend.
							if(jObject.getInt("Status")==1){
								commonObj.showAlertDialog(jObject.getString("Message"));
								searchAndModifyListAfterFriendRequestSent();
								friendRequestMessageEditText.setText("");
								mSingleFriendUserData.setIsFriend(1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						loadingView.hide();
						animateFriendRequestView();
					}
				}
			},
					new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(getView() != null){
						CommonApplication.logErrorAPI(url, error);
						loadingView.hide();
					}
				}
			}){
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					// Receiver and group come from the popup's user and spinner; the message is
					// the popup text. The remaining ids are fixed values.
					params.put("SenderUserProfileID",LoginManager.getInstance(getActivity()).getUserId());
					params.put("ReceiverUserProfileID",String.valueOf(mSingleFriendUserData.getFriendProfileId()));
					params.put("SenderCircleGroupID",String.valueOf(selectedGroupId));
					params.put("SenderUserName",LoginManager.getInstance(getActivity()).getUserData().getUserName());
					params.put("Message", String.valueOf(friendRequestMessageEditText.getText().toString()));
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
				public Map<String,String> getHeaders() throws AuthFailureError {
					Map<String,String> headerMap = LoginManager.getInstance(getActivity()).getDefaultHeaders();
					return headerMap;
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());
		if(commonObj.isNetworkAvailable()){
			loadingView.show();
			requestQueue.add(sr);
		}
		else
			messageView.show();
	}

	/**
	 * Marks the user as pending. Every list entry with the same profile id is then replaced in
	 * place; remove followed by add at the same index keeps the size, so the loop index stays
	 * valid.
	 */
	void searchAndModifyListAfterFriendRequestSent() {
		mSingleFriendUserData.setFriendRequestSent(MapFragment.USER_IS_REQUEST_PENDING);
		for (int i = 0; i < mFriendUserData.size(); i++) {
			if(mFriendUserData.get(i).getFriendProfileId()==mSingleFriendUserData.getFriendProfileId()){
				mFriendUserData.remove(i);
				mFriendUserData.add(i, mSingleFriendUserData);
			}
		}	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens the profile of the tapped row, passing that row's unique name under
		// KEY_USER_UNIQUE_NAME.
		DetailProfileFragment fragmen_profile = DetailProfileFragment.getInstance();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_USER_UNIQUE_NAME, mFriendUserData.get(position).getUserProfileUniqueName());
		fragmen_profile.setArguments(bundle);
		activityCallback.pushFragments("", fragmen_profile, true, true);
	}

	/**
	 * Posts a JSON body and expects a JSON array of users in return. Page 1 clears the list and
	 * the grid; later pages append to them. The whole grid is then rebuilt from the full list, and
	 * an empty list shows the no-records text. Invalid JSON leaves everything but the loading view
	 * as it was.
	 */
	public void getData(final double lat, final double lng, final int index ){

		StringRequest sr = null;
		try {
			String url=Common.BASE_URL+"Friend/GetAllRoamUsersForMap";
			sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					if (getView() != null){
						loadingView.hide();
						if(getView() != null && JSONUtils.isJSONValid(response)){
							Gson gson=new Gson();
							FriendUserData mtempFriendDatas[]=gson.fromJson(response.toString(),FriendUserData[].class);
							// The load-more text shown by onBottomReached is hidden once a page
							// arrives, whether or not it held rows.
							loadMoreText.setVisibility(View.GONE);
							if(index==1){ 
								mFriendUserData.clear();
								roamers_layout.removeAllViews();
							}
							if(mtempFriendDatas.length>0){
								// pageIndex advances only when the page brought rows. An empty
								// page leaves it equal to lastRequestedPage, so onBottomReached stops asking
								// for more until a reset sets lastRequestedPage back to 0.
								pageIndex=pageIndex+1;
								mFriendUserData.addAll(Arrays.asList(mtempFriendDatas));
							}
							if(mFriendUserData.size()>0){
								emptyTextView.setVisibility(View.GONE);
								// Rows are counted over the whole accumulated list, because
								// setRoamersData redraws every cell, not only the new page.
								int totalRows=calculateRowColumn(mFriendUserData);
								setRoamersData(mFriendUserData, totalRows);
							}
							else{
								roamers_layout.removeAllViews();
								emptyTextView.setVisibility(View.VISIBLE);
							}
							// The logged-in user's image and "You" label are refreshed after every
							// successful page.
							setLoggedUser();
						}
					}
				}
			}, 
					new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(getView() != null){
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
				public String getBodyContentType() {
					// Declares the JSON content type that matches the bytes built in getBody.
					return "application/json; charset=utf-8";
				}

				@Override
				public Map<String,String> getHeaders() throws AuthFailureError {
					Map<String,String> params = LoginManager.getInstance(getActivity()).getDefaultHeaders();

					return params;
				}


				@Override
				public byte[] getBody() throws AuthFailureError {
					JSONObject params=new JSONObject();
					try{
						// Every value is sent as a string, with a fixed Distance of 5000; page
						// number and size come from the arguments and fields at the time the body
						// is built.
						params.put("Latitude", String.valueOf(lat));
						params.put("Longitude", String.valueOf(lng));
						params.put("Distance","5000");
						params.put("MinAge",String.valueOf(minAge));
						params.put("MaxAge",String.valueOf(maxAge));
						params.put("Gender", genderString);
						params.put("PageNumber", String.valueOf(index));
						params.put("PageSize",pageSize);
					}catch(JSONException e){
						e.printStackTrace();
					}
					try {
						// Encodes as UTF-8, falling back to the platform default charset if that
						// encoding is reported as unsupported.
						return params.toString() == null ? null : params.toString().getBytes("utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					return params.toString().getBytes();
				}

			};

		} catch (Exception e) {
			e.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());
		if(commonObj.isNetworkAvailable()){
			loadingView.show();
			requestQueue.add(sr);
		}
		else
			messageView.show();
	}

	/**
	 * Reloads the home position only when the text is emptied after a place was searched; any
	 * other change enables cancel. Every change is passed to the autocomplete filter, the empty
	 * string included.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() == 0 && isAnyLocationSearched) {
				cancelTextButton.setEnabled(false);
				lastRequestedPage=0;
				pageIndex=1;
				actionBar.setSubtitle(currentLocationName);
				getData(homeLattitude, homeLongitude, pageIndex);

			}else {
				cancelTextButton.setEnabled(true);
			}
			autocompleteAdapter.getFilter().filter(s);
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {} 
	};

	/**
	 * Guarded by isAdded because it runs from network callbacks, which may arrive after the
	 * fragment has left its activity.
	 */
	private void setLoggedUser(){
		if(getActivity() != null && isAdded()){
			halfCircleIamge.setVisibility(View.VISIBLE);
			mImageLoader.displayImage(Common.getImageUrl(LoginManager.getInstance(getActivity()).getImageUrl()
					,(int)getActivity().getResources().getDimension(R.dimen.custom_view_layout_Image_size)
					,(int)getActivity().getResources().getDimension(R.dimen.custom_view_layout_Image_size)), loggedInUserImageView
					, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
			loggedInUserName.setText("You");
		}
	}

	/**
	 * Calls Places Autocomplete restricted to cities over a blocking HttpURLConnection, so it must
	 * run off the main thread; the adapter's filter calls it from its worker thread. A bad URL or
	 * an I/O error returns null. Each prediction's name is its first term, and predictions with no
	 * terms are skipped.
	 */
	public ArrayList<GooglePlaceNearByData> autocomplete(String input) {
		ArrayList<GooglePlaceNearByData> resultList = null;
		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		try {
			StringBuilder sb = new StringBuilder(PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON);
			sb.append("?key=" + getResources().getString(R.string.place_key));
			sb.append("&types=(cities)");
			sb.append("&language=en_us");
			sb.append("&input=" + URLEncoder.encode(input, "utf8"));
			URL url = new URL(sb.toString());
			conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());
			int read;
			char[] buff = new char[1024];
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
			// A JSON error is swallowed, returning the predictions read so far, or null if the
			// predictions array itself was missing.
			JSONObject jsonObj = new JSONObject(jsonResults.toString());
			JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
			resultList = new ArrayList<GooglePlaceNearByData>(predsJsonArray.length());
			for (int i = 0; i < predsJsonArray.length(); i++) {

				JSONObject obj =predsJsonArray.getJSONObject(i);
				GooglePlaceNearByData data=new GooglePlaceNearByData();
				data.setPlace_id(obj.getString("place_id"));
				JSONArray arr = obj.getJSONArray("terms");
				if(arr.length() > 0){
					data.setName(arr.getJSONObject(0).getString("value"));
					resultList.add(data);	
				}

			}

		} catch (JSONException e) {
		}
		return resultList;
	}

	/**
	 * resultList is replaced as a whole by the filter; getCount treats null as empty, so the
	 * dropdown shows nothing after a failed lookup.
	 */
	class GooglePlacesAutocompleteAdapter extends ArrayAdapter implements Filterable {
		private ArrayList<GooglePlaceNearByData> resultList;

		public GooglePlacesAutocompleteAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}
		@Override
		public int getCount() {
			return resultList == null ? 0 : resultList.size();
		}
		@Override
		public GooglePlaceNearByData getItem(int index) {
			return resultList.get(index);
		}
		@Override
		public Filter getFilter() {
			Filter filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults filterResults = new FilterResults();
					if (constraint != null) {
						// Fetches the new list on the filtering thread. publishResults swaps it in
						// and refreshes or invalidates on the main thread.
						ArrayList<GooglePlaceNearByData> newList = autocomplete(constraint.toString());
						// autocomplete() returns null when the request fails
						if (newList != null) {
							filterResults.values = newList;
							filterResults.count = newList.size();
						}
					}
					return filterResults;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// values stays null when the constraint was null or autocomplete failed.
					// resultList then becomes null and the dropdown is invalidated instead of
					// refreshed.
					resultList = results != null ? (ArrayList<GooglePlaceNearByData>) results.values : null;
					if (results != null && results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
			return filter;
		}
	}

	/**
	 * mList is the same list object passed to the superclass, so both views always read the
	 * current groups after notifyDataSetChanged.
	 */
	public class FriendsGroupAdapter extends ArrayAdapter<CircleGroupData>{

		ArrayList<CircleGroupData> mList;

		public FriendsGroupAdapter(Context context, int resource, int textViewResourceId, ArrayList<CircleGroupData> objects) {
			super(context, resource, textViewResourceId, objects);
			mList=objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=convertView;
			// Inflated with no parent, so layout params from the item's root are not applied in
			// the closed spinner view, unlike the dropdown view below.
			if(view==null)
				view=getActivity().getLayoutInflater().inflate(R.layout.friend_group_spinner_item, null);
			((TextView)view.findViewById(R.id.textView1)).setText(mList.get(position).getCircleGroupName());
			return view;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View view=convertView;
			if(view==null)
				view=getActivity().getLayoutInflater().inflate(R.layout.friend_group_spinner_dropdown_item, parent, false);
			((TextView)view.findViewById(R.id.textView1)).setText(mList.get(position).getCircleGroupName());
			return view;
		}
	}

	/**
	 * Toggles the filter panel; opening it first restores the seek bar and the gender checks from
	 * the committed values, so closing without Apply discards the shown edits.
	 */
	private void showMapFilterRequestView(){
		if(mapFilterRequestView.getVisibility()==View.VISIBLE)
			mapFilterRequestView.setVisibility(View.GONE);
		else{
			setUpMapFilterRequestView();
			mapFilterRequestView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Keeps the Apply button state consistent with the restored checks, using the same
	 * zero-checked rule as the list click handler.
	 */
	private void setUpMapFilterRequestView(){
		rangeBar.setSelectedMinValue(minAge);  
		rangeBar.setSelectedMaxValue(maxAge);	 
		for(int i=0;i<checkedGenderArray.length;i++){
			mapFilterListView.setItemChecked(i, checkedGenderArray[i]);
		}
		if(mapFilterListView.getCheckedItemCount()==0){
			mapFilterRequestView.findViewById(R.id.map_filter_applyTextView).setEnabled(false);
			mapFilterRequestView.findViewById(R.id.map_filter_applyTextView).setAlpha(0.5f);
		}
		else{
			mapFilterRequestView.findViewById(R.id.map_filter_applyTextView).setEnabled(true);
			mapFilterRequestView.findViewById(R.id.map_filter_applyTextView).setAlpha(1f);
		}
	}

	/**
	 * Cell size: normalImageSize is the image plus padding on both sides, and the spare width is
	 * shared among three columns. For example, an available width of 1020 and a normal size of 300
	 * give extraSize = floor(120 / 3) = 40 and width = 340. Rows are laid out three cells at a
	 * time, with k as the list index.
	 */
	private void setRoamersData(ArrayList<FriendUserData> mRoamersUserList,int rows) { 
		if(getActivity() != null && mRoamersUserList.size() > 0){
			roamers_layout.removeAllViews();
			int normalImageSize=getActivity().getResources().getDimensionPixelSize(R.dimen.custom_view_image_size)+getActivity().getResources().getDimensionPixelSize(R.dimen.custom_view_layout_padding)+getResources().getDimensionPixelSize(R.dimen.custom_view_layout_padding);
			int totalAvailableWidth=metrics.widthPixels-getResources().getDimensionPixelSize(R.dimen.custom_view_layout_padding)*2;
			int totalAvailableHeight=metrics.heightPixels;
			int extraSize=(int) Math.floor((totalAvailableWidth-(normalImageSize*3))/3f);
			int width=normalImageSize+ extraSize;

			// Each pass builds one horizontal row of up to three cells and adds it to
			// roamers_layout, which was emptied above so a rebuild never duplicates cells.
			for(int i=0;i<rows;i++){
				LinearLayout row=new LinearLayout(getActivity());
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setBackgroundColor(getActivity().getResources().getColor(R.color.tw__transparent));
				LinearLayout.LayoutParams lp		=		new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				row.setLayoutParams(lp);
				for(int j=0;j<3;j++){
					int k=i*3+j;
					View customView = getActivity().getLayoutInflater().inflate(R.layout.roamers_layout_roam_mode, null);
					customView.setBackgroundColor(getActivity().getResources().getColor(R.color.tw__transparent));
					final CircularImageView roamer_ImageView=(CircularImageView)customView.findViewById(R.id.roamer_image_view);
					final TextView roamer_TextView=(TextView)customView.findViewById(R.id.roamer_name);
					final ImageView isVerifiedImage=(ImageView)customView.findViewById(R.id.verified_user);
					ViewGroup.LayoutParams layoutParams = roamer_ImageView.getLayoutParams();
					layoutParams.width=width;
					layoutParams.height=width;
					roamer_ImageView.setLayoutParams(layoutParams);
					// Middle column is pushed down by half an image; later rows overlap the previous one by half an image
					if(i==0)
					{
						if(j==1){
							LinearLayout.LayoutParams	lp1		=		new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							lp1.setMargins(0, width/2, 0, 0);
							customView.setLayoutParams(lp1);
						}
					}
					else{
						// The row's own params are replaced with a negative top margin of half a
						// cell, which pulls it up into the gap left by the lowered middle cell of
						// the row above.
						LinearLayout.LayoutParams	lp1		=		new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						lp1.setMargins(0, -width/2, 0, 0);
						row.setLayoutParams(lp1);
						if(j==1){
							LinearLayout.LayoutParams	lp2		=		new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							lp2.setMargins(0, width/2, 0, 0);
							customView.setLayoutParams(lp2);
						}
					}
					// Past the end of the list, the loop stops before adding the cell, so the last
					// row may hold one or two cells.
					if(k>mRoamersUserList.size()-1)
						break;
					final FriendUserData data=mRoamersUserList.get(k);
					roamer_TextView.setText(data.getFriendUserName());
					if(data.isVerify())
						isVerifiedImage.setVisibility(View.VISIBLE);
					else
						isVerifiedImage.setVisibility(View.GONE);
					// A freshly inflated view's drawable is recycled only when it is a bitmap
					// drawable holding a bitmap, before the new image is loaded.
					if(roamer_ImageView != null && (((BitmapDrawable)roamer_ImageView.getDrawable()) != null
							&& (((BitmapDrawable)roamer_ImageView.getDrawable()).getBitmap() != null))){
						((BitmapDrawable)roamer_ImageView.getDrawable()).getBitmap().recycle();
					}
					mImageLoader.displayImage(Common.getImageUrl(data.getFriendImageUrl(), width, width), roamer_ImageView, ImageLoaderDisplayOption.mDisplayImageOptionsRoamMode);
					// The tag holds the row index; the click handler reads it, but the profile it
					// opens is chosen by the captured data's profile id, passed as a string under
					// KEY_USER_UNIQUE_NAME.
					roamer_ImageView.setTag(i);
					roamer_ImageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int position=(Integer)roamer_ImageView.getTag();				
							DetailProfileFragment fragmen_profile=DetailProfileFragment.getInstance();
							Bundle bundle=new Bundle();
							bundle.putString(KEY_USER_UNIQUE_NAME,String.valueOf(data.getFriendProfileId()));
							fragmen_profile.setArguments(bundle);
							activityCallback.pushFragments("",fragmen_profile, true, true);
						}
					});

					row.addView(customView);
				}
				roamers_layout.addView(row);
			}
		}
	}

	// Number of rows needed to show the list three per row
	private int calculateRowColumn(ArrayList<FriendUserData> mRoamersUserList){
		int sizeOfList=mRoamersUserList.size();
		int totalRows=0;
		float numCol=3;
		// Fewer than three users still need one row. Otherwise any fractional part of size/3 adds
		// a row: 27 gives 9.0 and 9 rows, 28 gives 9.33 and 10 rows.
		if(sizeOfList<3)
			totalRows=1;
		else{
			float firstTimeResult=(float)sizeOfList/numCol;
			int tempRow=(int)firstTimeResult;
			totalRows=tempRow;
			float firstTimeDecimal=firstTimeResult-tempRow;
			if(firstTimeDecimal>0.0)
				totalRows=tempRow+1;
		}
		return totalRows;
	}

	/**
	 * Reverse-geocodes the coordinates and, from the first result's address components, keeps the
	 * long name of the last component whose first type is "locality". That name becomes the
	 * subtitle, and stays empty if none matches. An empty results array raises a JSONException,
	 * which only hides loading.
	 */
	public void getCurrentLocation(double lat, double longs){
		try {
			String urlString = Uri.parse(Common.GOOGLE_API_URL + "maps/api/geocode/json?latlng=" +lat+","+longs+"&key="+getResources().getString(R.string.place_key)).toString();
			CommonApplication.getInstance().logDebug(urlString);
			JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, urlString,
					new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if(getView() != null){
						try {
							JSONArray jsonArray = response.getJSONArray("results")
									.getJSONObject(0)
									.getJSONArray("address_components");
							for(int i =0 ;i<jsonArray.length();i++){
								JSONObject jobject = jsonArray.getJSONObject(i);
								JSONArray jsonArr = jobject.getJSONArray("types");
								String[] arr=new String[jsonArr.length()];
								arr[0]=jsonArr.getString(0);
								if(arr[0].equalsIgnoreCase("locality")){
									currentLocationName= jobject.getString("long_name");
								}
							}
							actionBar. setSubtitle(currentLocationName);
							loadingView.hide();
						}catch (JSONException e) {
							loadingView.hide();
							e.printStackTrace();
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(getView() != null){
						CommonApplication.logErrorAPI(urlString, error);
						loadingView.hide();
					}
				}
			});
			req.setRetryPolicy(new HHRetryPolicy());
			if(commonObj.isNetworkAvailable()){
				loadingView.show();
				requestQueue.add(req);
			}
			else
				messageView.show();
		} catch (Exception e) {
			loadingView.hide();
			e.printStackTrace();
		}
	}
}
