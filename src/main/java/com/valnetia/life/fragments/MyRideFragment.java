/*
 * Shows one profile's ride (car details, view/like/comment counts and picture) above a list of
 * similar rides by other users, with an inline panel for sending a friend request. onCreateView
 * decides whose ride to show from the arguments and wires every view. onResume starts two GET
 * requests whose callbacks fill mRideDataList and mRideSimilarDataList, and setData paints the
 * chosen ride. Tapping a row's add icon stores that row in similarrideData and
 * friendPositionInList and opens the panel. The spinner sets selectedGroupId, and the send button
 * posts all three. The other taps push detail fragments, passing the ride as Gson JSON together
 * with the profile id.
 */
package com.valnetia.life.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.taltatia.lib.CircularImageView;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.CircleGroupData;
import com.valnetia.life.datamodel.MyRideData;
import com.valnetia.life.datamodel.MyRideSimilarRideData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the count layouts, the ride image and the panel buttons,
 * and as the item-selected listener for the group spinner.
 */
public class MyRideFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	// Data Fields
	private CircularImageView myRideCircularImageView;
	private ActionBar actionBar;
	private String KEY_USER_UNIQUE_NAME = "useruniquename";
	private String KEY_COMING_FROM_OTHER_FRAGMENT = "comingfromotherfragmemnt";
	private String KEY_PROFILE_ID = "profileid";
	/**
	 * Read as a String in onCreateView, but written with putLong when this fragment builds
	 * arguments for the fragments it opens.
	 */
	public static String TAG_USER_PROFILE_ID = "UserProfileId";
	/**
	 * Filled from the active-rides response. onStart uses it to repaint the first ride whose
	 * isIsActive is true after the view is recreated.
	 */
	private ArrayList<MyRideData> mRideDataList = new ArrayList<MyRideData>();
	/**
	 * The same ArrayList instance is handed to msimilarRidesAdapter, so clearing and refilling it
	 * and then calling notifyDataSetChanged refreshes the list.
	 */
	private ArrayList<MyRideSimilarRideData> mRideSimilarDataList = new ArrayList<MyRideSimilarRideData>();
	/**
	 * Backs mFriendsGroupAdapter and is refilled from MainActivity.CircleGroups. onItemSelected
	 * indexes it with the spinner position.
	 */
	private ArrayList<CircleGroupData> mCircleGroupDataList = new ArrayList<CircleGroupData>();
	/**
	 * The ride currently displayed. It stays null until getData's response arrives, and every
	 * click handler checks for null before using it.
	 */
	private MyRideData mridedata;
	/**
	 * The similar-ride row picked through its add icon. setupFriendRequestView, getParams and the
	 * send callback all read it, so it must be set before the panel opens.
	 */
	private MyRideSimilarRideData similarrideData;
	/**
	 * Starts at 0, is replaced by the logged-in user's id, and may then be overridden by the
	 * arguments.
	 */
	private long userProfileId = 0;
	/**
	 * The index in mRideSimilarDataList that is replaced once a friend request succeeds.
	 */
	private int friendPositionInList = 0;
	/**
	 * Stays -1 until the spinner reports a selection; getParams sends it as given.
	 */
	private long selectedGroupId = -1;
	/**
	 * Decides whether onCreateOptionsMenu adds the Edit item. It is true only for the logged-in
	 * user's own ride.
	 */
	private boolean showOptionMenu = false;

	// constant
	private static final int MENU_ITEM_EDIT = Menu.NONE;

	// UI Fields
	private TextView titleTextView;
	private TextView informationYearTextView;
	private TextView carcolorTextView;
	private TextView licenseNumberTextView;
	private TextView viewsTextView;
	private TextView likeTextView;
	private TextView commentsTextView;
	private Spinner friendRequestGroupSpinner;
	private LoadingView loadingView;
	private EditText friendRequestMessageEditText;
	private ListView swipeListView;
	private View friendRequestView;
	private FriendsGroupAdapter mFriendsGroupAdapter;
	private ItemsAdapter msimilarRidesAdapter;
	private MessageView mMessageView;
	private LinearLayout viewLayout;
	private LinearLayout likeLayout;
	private LinearLayout commentsLayout;
	/**
	 * Set to half the screen width in onCreateView; for 1080 px that is 540.
	 */
	private float width;
	/**
	 * Set to three quarters of the screen width; for 1080 px that is 1080 - 270 = 810.
	 */
	private float widthSecond;

	/**
	 * Override call back methods
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
		// this fragment.
		setHasOptionsMenu(true);

		actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.button_menu);

		// By default the fragment shows the logged-in user's ride. The id string must parse as a
		// long, or Long.valueOf throws NumberFormatException.
		userProfileId = Long.valueOf(LoginManager.getInstance(getActivity())
				.getUserId());

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_my_ride, container,
				false);

		// An explicit profile id argument, stored as a String, replaces the default.
		if(getArguments() != null && getArguments().containsKey(TAG_USER_PROFILE_ID)) {
			userProfileId = Long
					.valueOf(getArguments().getString(TAG_USER_PROFILE_ID));
		}

		// Any arguments bundle means the fragment was opened from another screen, so the back icon
		// replaces the menu icon. The title changes only when both the coming-from and profile-id
		// keys are present.
		if (getArguments() != null) {
			actionBar.setHomeAsUpIndicator(R.drawable.backbutton);

			if (getArguments().containsKey(KEY_COMING_FROM_OTHER_FRAGMENT)) {
				if (getArguments().containsKey(KEY_PROFILE_ID)) {
					userProfileId = Long.valueOf(getArguments().getString(
							KEY_PROFILE_ID));
					// Edit is offered only when the shown profile is the viewer's own. For
					// example, profileid "42" with login id "42" gives true, while "7" gives false
					// and the title "Ride".
					if (userProfileId == Long.valueOf(LoginManager.getInstance(
							getActivity()).getUserId())) {
						showOptionMenu = true;
					} else {
						showOptionMenu = false;
						actionBar.setTitle("Ride");
					}
				}
			}
		} else {
			showOptionMenu = true;
			actionBar.setTitle("My Ride");
		}

		// Find the views
		loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
		mMessageView = (MessageView) rootView.findViewById(R.id.messageView);

		swipeListView = (ListView) rootView.findViewById(R.id.contentListt);

		// initialize the adapter
		msimilarRidesAdapter = new ItemsAdapter(getActivity(),
				mRideSimilarDataList);
		// get the view
		friendRequestView = rootView.findViewById(R.id.friend_requestView);

		// Setup spinner
		friendRequestView.setVisibility(View.GONE);
		friendRequestGroupSpinner = (Spinner) friendRequestView
				.findViewById(R.id.friend_request_popup_groupSpinner);
		friendRequestGroupSpinner.setOnItemSelectedListener(this);

		friendRequestMessageEditText = (EditText) friendRequestView
				.findViewById(R.id.friend_request_popup_messageEditText);

		friendRequestView.findViewById(R.id.friend_request_popup_cancelTextView)
		.setOnClickListener(this);

		friendRequestView.findViewById(R.id.friend_request_popup_sendRequestTextView)
				.setOnClickListener(this);

		friendRequestView.findViewById(R.id.friend_request_popup_sendRequestTextView)
				.setOnClickListener(this);
		
		// The group adapter reads mCircleGroupDataList directly, so a later refill shows up once
		// notifyDataSetChanged is called.
		Spinner spinner = (Spinner) rootView
				.findViewById(R.id.friend_request_popup_groupSpinner);
		mFriendsGroupAdapter = new FriendsGroupAdapter(getActivity(),
				R.layout.friend_group_spinner_item, R.id.textView1,
				mCircleGroupDataList);
		spinner.setAdapter(mFriendsGroupAdapter);

		// Find the views from ride
		titleTextView = (TextView) rootView
				.findViewById(R.id.textView_my_ride_Title);
		informationYearTextView = (TextView) rootView
				.findViewById(R.id.textView_car_informationyear_bodyType);
		carcolorTextView = (TextView) rootView
				.findViewById(R.id.textView_car_color);
		licenseNumberTextView = (TextView) rootView
				.findViewById(R.id.textView_userProfileLicenceNumber_state);
		viewsTextView = (TextView) rootView
				.findViewById(R.id.textView_myRideViews);
		likeTextView = (TextView) rootView
				.findViewById(R.id.textView_myRideLikes);
		commentsTextView = (TextView) rootView
				.findViewById(R.id.textView_myRideComments);

		myRideCircularImageView = (CircularImageView) rootView
				.findViewById(R.id.fragment_ride_imageview);

		viewLayout = (LinearLayout) rootView
				.findViewById(R.id.view_linearLayout);
		likeLayout = (LinearLayout) rootView.findViewById(R.id.Like_linearlayout);
		commentsLayout = (LinearLayout) rootView.findViewById(R.id.Comments_linearlayout);
		// Must run after all the text views above have been found, since it sets a typeface on
		// each one.
		setTextFont();

		viewLayout.setOnClickListener(this);
		likeLayout.setOnClickListener(this);
		commentsLayout.setOnClickListener(this);

		myRideCircularImageView.setOnClickListener(this);
		
		// The widths come from the shared display metrics: half the screen, and the screen minus
		// one quarter.
		width = (float) (metrics.widthPixels / 2.0);
		widthSecond = (float) (metrics.widthPixels - (metrics.widthPixels / 4.0));

		swipeListView.setDividerHeight(0);

		swipeListView.setAdapter(msimilarRidesAdapter);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// On the first start the list is empty and nothing is painted; getData fills it later.
		// After the view is recreated, the first active ride is repainted straight from memory.
		if (!mRideDataList.isEmpty()) {
			for (MyRideData ride : mRideDataList) {
				if (ride.isIsActive()) {
					mridedata = ride;
					// setData touches views, so it runs only while a view exists.
					if (getView() != null) {
						setData(mridedata);
					}
					break;
				}
			}
		}
	}

	/**
	 * Applies the same default font to all seven ride text views.
	 */
	private void setTextFont() {

		titleTextView.setTypeface(commonObj.getDefaultFontOne());
		informationYearTextView.setTypeface(commonObj.getDefaultFontOne());
		carcolorTextView.setTypeface(commonObj.getDefaultFontOne());
		licenseNumberTextView.setTypeface(commonObj.getDefaultFontOne());
		viewsTextView.setTypeface(commonObj.getDefaultFontOne());
		likeTextView.setTypeface(commonObj.getDefaultFontOne());
		commentsTextView.setTypeface(commonObj.getDefaultFontOne());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// When the Edit item is not added, super is not called either, so the menu gets nothing
		// from this fragment.
		if (showOptionMenu) {
			// The item id is MENU_ITEM_EDIT, which onOptionsItemSelected matches against.
			MenuItem item = menu.add(Menu.NONE, MENU_ITEM_EDIT, Menu.NONE, "");
			item.setTitle("Edit");
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			super.onCreateOptionsMenu(menu, inflater);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		// Both lists are fetched again each time the fragment resumes, and the two requests run in
		// parallel.
		getData();
		getSimilarRides();
		// Group data is copied only when the activity already holds it. Otherwise the activity is
		// asked to load it, and updateGroupData refills the list from the same static array.
		if(MainActivity.CircleGroups != null){
			mCircleGroupDataList.clear();
			mCircleGroupDataList.addAll(Arrays.asList(MainActivity.CircleGroups));
			mFriendsGroupAdapter.notifyDataSetChanged();
		}else{
			((MainActivity)getActivity()).checkAndGetGroupData();
		}
		super.onResume();
	}
	
	@Override
	public void updateGroupData() {
		mCircleGroupDataList.clear();
		mCircleGroupDataList.addAll(Arrays.asList(MainActivity.CircleGroups));
		mFriendsGroupAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// The edit screen gets the displayed ride as JSON, with dates in the pattern "yyyy-MM-dd
		// kk:mm:ss" (kk is hour 1-24), plus the profile id as a long. Nothing happens until a ride
		// has loaded.
		case MENU_ITEM_EDIT:
			if (mridedata != null) {
				Gson mGson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd kk:mm:ss").create();
				MyRideEditFragment fragment_edit = new MyRideEditFragment();
				Bundle arguments = new Bundle();
				arguments.putString("MyRideData",
						mGson.toJson(mridedata, MyRideData.class).toString());
				arguments.putLong(TAG_USER_PROFILE_ID, userProfileId);
				fragment_edit.setArguments(arguments);
				activityCallback.pushFragments("", fragment_edit, true, true);
			}
			break;

		// Back pops the stack only when the fragment was pushed from another screen; at the top
		// level the home button falls through to super.
		case android.R.id.home:
			if (getArguments() != null) {
				if (getArguments().containsKey(KEY_COMING_FROM_OTHER_FRAGMENT)) {
					activityCallback.popFragments();
				}
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Internal Methods
	 */

	private void getData(){
		
		StringRequest sr = null;
		try {
			// The server gets both the profile being viewed and the viewer, e.g.
			// id=42&FromUserProfileId=7.
			final String uri = Common.BASE_URL + "ride/activeridesbyprofileid?id="
					+ userProfileId + "&FromUserProfileId="
					+ LoginManager.getInstance(getActivity()).getUserId();
			sr = new StringRequest(Request.Method.GET, uri,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Responses that arrive after the view is destroyed are dropped, so no
							// detached views are touched.
							if (getView() != null) {
								CommonApplication.getInstance().logDebug(
										response);
								loadingView.hide();
								// The body must be a JSON array of rides, and Gson maps each
								// element to MyRideData.
								MyRideData[] myridedata = new Gson().fromJson(
										response, MyRideData[].class);

								mRideDataList.clear();
								mRideDataList.addAll(Arrays.asList(myridedata));

								// Takes element 0 as the displayed ride without checking
								// isIsActive, unlike onStart.
								if (mRideDataList.size() > 0) {
									mridedata = mRideDataList.get(0);
									if(getView() != null){
										setData(mridedata);
									}
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On error, the URI and error are logged and the spinner is hidden;
							// the ride views keep their earlier content.
							if (getView() != null) {
								CommonApplication
										.logErrorAPI(uri, error);
								loadingView.hide();
							}
						}
					}) {

				// Volley calls this before the listener, so LoginManager sees the response headers
				// of every reply from this endpoint.
				@Override
				protected Response<String> parseNetworkResponse(
						NetworkResponse response) {
					// Handle the response header
					LoginManager.getInstance(getActivity())
							.handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				// Each request carries LoginManager's default headers, fetched fresh when Volley
				// asks for them.
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {

					Map<String, String> headerMap = LoginManager.getInstance(
							getActivity()).getDefaultHeaders();
					return headerMap;
				}
			};
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		sr.setRetryPolicy(new HHRetryPolicy());
		// The request is queued only when a network is available. Otherwise the message view is
		// shown and no call is made.
		if (commonObj.isNetworkAvailable()) {
			loadingView.show();
			requestQueue.add(sr);
		} else {
			mMessageView.show();
		}
	}

	private void getSimilarRides() {
		
		StringRequest sr = null;
		try {
			// Similar rides are looked up by the shown profile id alone, without the viewer id.
			final String uri = Common.BASE_URL + "ride/GetSimilarRides?id="
					+ userProfileId;
			sr = new StringRequest(Request.Method.GET, uri,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (getView() != null) {
								CommonApplication.getInstance().logDebug(
										response);

								check(response);
								// Parses the body as a JSON array into MyRideSimilarRideData, then
								// replaces the adapter's backing list in place.
								MyRideSimilarRideData[] myridedata = new Gson()
										.fromJson(response,
												MyRideSimilarRideData[].class);

								mRideSimilarDataList.clear();
								mRideSimilarDataList.addAll(Arrays
										.asList(myridedata));

								msimilarRidesAdapter.notifyDataSetChanged();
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
				protected Response<String> parseNetworkResponse(
						NetworkResponse response) {
					// Handle the response header
					LoginManager.getInstance(getActivity())
							.handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {

					Map<String, String> headerMap = LoginManager.getInstance(
							getActivity()).getDefaultHeaders();
					return headerMap;
				}
			};
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		sr.setRetryPolicy(new HHRetryPolicy());
		if (commonObj.isNetworkAvailable()) {
			loadingView.show();
			requestQueue.add(sr);
		} else {
			mMessageView.show();
		}
	}

	private void check(String response) {
	}

	/**
	 * Each optional field is written only when it is non-null. The counts and the image are always
	 * set.
	 */
	private void setData(MyRideData rideData) {

		titleTextView.setText(rideData.getTitle());

		if (rideData.getCarInformationYear() != null) {
			informationYearTextView
					.setText(rideData.getCarInformationYear());
		}
		// Body type is appended after the year with one space, so "2015" and "Sedan" become "2015
		// Sedan". If the view is empty, the body type stands alone.
		if (rideData.getBodyType() != null) {
			informationYearTextView
					.setText(informationYearTextView.getText().length() > 0 ? informationYearTextView
							.getText() + " " + rideData.getBodyType()
							: rideData.getBodyType());
		}

		if (rideData.getColor() != null) {
			carcolorTextView.setText(rideData.getColor());
		}

		// The licence state comes first, then the plate number joined with a space, e.g. "NY" and
		// "ABC123" give "NY ABC123".
		if (rideData.getUserProfileLicenseState() != null) {
			licenseNumberTextView.setText(rideData
					.getUserProfileLicenseState());
		}
		if (rideData.getUserProfileLicensePlateNumber() != null) {
			licenseNumberTextView
					.setText(licenseNumberTextView.getText().length() > 0 ? licenseNumberTextView
							.getText() + " "
							+ rideData.getUserProfileLicensePlateNumber()
							: rideData.getUserProfileLicensePlateNumber());
		}

		viewsTextView.setText(String.valueOf(rideData.getRideViewCount()));
		likeTextView.setText(String.valueOf(rideData.getRideLikeCount()));
		commentsTextView.setText(String.valueOf(rideData
				.getRideCommentCount()));

		// getDimension returns pixels as a float, which is cast to int before Common.getImageUrl
		// builds the sized image URL.
		mImageLoader.displayImage(
				Common.getImageUrl(
						rideData.getCarImagePath(),
						(int) getResources()
								.getDimension(R.dimen.myRide_image_width),
						(int) getResources().getDimension(
								R.dimen.myRide_image_hieght)),
				myRideCircularImageView,
				ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
	}

	/**
	 * Toggles the friend request panel. Opening it fills it from similarrideData and dims the list
	 * to half opacity; closing it restores full opacity.
	 */
	private void animateFriendRequestView() {

		if (friendRequestView.getVisibility() == View.VISIBLE) {

			friendRequestView.setVisibility(View.GONE);
			swipeListView.setAlpha(1.0f);

		} else {
			setupFriendRequestView();
			swipeListView.setAlpha(0.5f);
			friendRequestView.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Reads similarrideData, so it must be called only after a row's add icon has set it.
	 */
	private void setupFriendRequestView() {

		String nameString = similarrideData.getUserName();
		String imageUrlString = similarrideData.getUserProfileCoverPictureURL();

		mImageLoader
				.displayImage(Common.getImageUrl(imageUrlString,
						(int) getResources().getDimension(
								R.dimen.popup_image_width), (int) getResources()
								.getDimension(R.dimen.popup_image_height)),
						(ImageView) friendRequestView
								.findViewById(R.id.friend_request_popup_ImageView),
						ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);

		((TextView) friendRequestView
				.findViewById(R.id.friend_request_popup_titleTextView))
				.setText(nameString);

		// Preselects index 1, the second entry of mCircleGroupDataList, or the only entry if there is one.
		friendRequestGroupSpinner.setSelection(mCircleGroupDataList.size() > 1 ? 1 : 0);

	}

	@Override
	public void onClick(View v) {

		// Builds the same date-formatted Gson as the Edit item, for the handlers that pass the
		// ride on.
		Gson mGson = new GsonBuilder()
				.setDateFormat("yyyy-MM-dd kk:mm:ss").create();
		switch (v.getId()) {

		// The viewers list opens only for the logged-in user's own ride, and only when the view
		// count is above zero.
		case R.id.view_linearLayout:
			if (mridedata != null && mridedata.getRideViewCount() > 0) {
				if (userProfileId == Long.valueOf(LoginManager.getInstance(
						getActivity()).getUserId())) {
					MyRideViewFragment fragment_view = new MyRideViewFragment();
					Bundle arguments = new Bundle();
					arguments.putString("MyRideData",
							mGson.toJson(mridedata, MyRideData.class).toString());
					arguments.putLong(TAG_USER_PROFILE_ID, userProfileId);
					fragment_view.setArguments(arguments);
					activityCallback.pushFragments("", fragment_view, true,true);
				}
			}
			break;

		// Likes open for any viewer once the ride has at least one like.
		case R.id.Like_linearlayout:
			if(mridedata != null && mridedata.getRideLikeCount() > 0){
				MyRideLikeFragment fragment_like = new MyRideLikeFragment();
				Bundle arguments = new Bundle();
				arguments.putString("MyRideData",
						mGson.toJson(mridedata, MyRideData.class).toString());
				arguments.putLong(TAG_USER_PROFILE_ID, userProfileId);
				fragment_like.setArguments(arguments);
				activityCallback.pushFragments("", fragment_like, true, true);
			}
			break;

		// An album id of 0 leaves the image tap with no effect; otherwise the ride's album opens.
		case R.id.fragment_ride_imageview:
			if (mridedata != null) {
				if (mridedata.getAlbumId() != 0)
					showMyRideAlbum();
			}
			break;

		// The comments screen is gated on the album id, not on the comment count.
		case R.id.Comments_linearlayout:
			if (mridedata != null) {
				if (mridedata.getAlbumId() != 0) {
					MyRideCommentsFragment fragmen_comments = new MyRideCommentsFragment();
					if (mridedata != null) {
						Bundle bundle = new Bundle();
						bundle.putString("MyRideData", mGson.toJson(mridedata, MyRideData.class).toString());
						bundle.putLong(TAG_USER_PROFILE_ID, userProfileId);
						fragmen_comments.setArguments(bundle);
					}
					activityCallback.pushFragments("", fragmen_comments, true,true);
				}
			}
			break;
		// The panel is visible at this point, so animateFriendRequestView hides it. The typed
		// message is then cleared and the keyboard hidden.
		case R.id.friend_request_popup_cancelTextView:

			swipeListView.clearAnimation();
			animateFriendRequestView();
			commonObj.hideKeyboard(friendRequestMessageEditText);
			friendRequestMessageEditText.setText("");
			break;

		// The panel stays open until the request's success or error callback toggles it.
		case R.id.friend_request_popup_sendRequestTextView:
			sendFriendRequest();
			commonObj.hideKeyboard(friendRequestMessageEditText);
			break;

		default:
			break;

		}

	}

	private void sendFriendRequest() {

		StringRequest sr = null;
		try {
			final String uri = Common.BASE_URL + "Friend/PostInsertFriend";
			sr = new StringRequest(Request.Method.POST, uri,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (getView() != null) {
								CommonApplication.getInstance().logDebug(
										response.toString());
								JSONObject responseObject;
							
								try {
									responseObject = new JSONObject(response);
									// A Status of 1 marks the row as a friend, writes it back at
									// friendPositionInList and refreshes the list, so the row
									// shows the chat icon and a dimmed add icon. The server's
									// Message is then shown to the user.
									if (responseObject.getInt("Status") == 1) {
										similarrideData.setIsFriend(1);
										mRideSimilarDataList.set(friendPositionInList, similarrideData);
										msimilarRidesAdapter.notifyDataSetChanged();
										commonObj.showAlertDialog(responseObject.getString("Message"));
										friendRequestMessageEditText.setText("");
									}
								
								} catch (JSONException e) {
									// If the body is not JSON, the stack trace is printed and
									// execution continues, so the spinner and panel are still
									// closed below.
									e.printStackTrace();
								}
								loadingView.hide();
								animateFriendRequestView();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (getView() != null) {
								CommonApplication
										.logErrorAPI(uri, error);
								// On error the panel closes with the typed message kept, since
								// only the success path clears it.
								animateFriendRequestView();
								loadingView.hide();
							}
						}
					}) {

				// Sent as form fields. The receiver comes from similarrideData, the group is -1
				// when nothing was selected, and the last four fields are fixed literals.
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("SenderUserProfileID", LoginManager.getInstance(
							getActivity()).getUserId());
					params.put(
							"ReceiverUserProfileID",
							String.valueOf(similarrideData
									.getUserProfileId()));

					params.put("SenderCircleGroupID",
							String.valueOf(selectedGroupId));
					params.put("SenderUserName", LoginManager
							.getInstance(getActivity()).getUserData()
							.getUserName());
					params.put("Message", String
							.valueOf(friendRequestMessageEditText.getText()
									.toString()));
					params.put("FriendId", "0");
					params.put("ReceiverCircleGroupID", "0");
					params.put("StatusId", "1");
					params.put("ActivityId", "9");
					return params;
				}

				@Override
				protected Response<String> parseNetworkResponse(
						NetworkResponse response) {
					// Handle the response header
					LoginManager.getInstance(getActivity())
							.handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {

					Map<String, String> headerMap = LoginManager.getInstance(
							getActivity()).getDefaultHeaders();
					return headerMap;
				}
			};
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		sr.setRetryPolicy(new HHRetryPolicy());
		if (commonObj.isNetworkAvailable()) {
			loadingView.show();
			requestQueue.add(sr);
		} else {
			mMessageView.show();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// The spinner position indexes mCircleGroupDataList, which is the list the group adapter
		// displays.
		if (parent.getId() == R.id.friend_request_popup_groupSpinner) {
			selectedGroupId = mCircleGroupDataList.get(position)
					.getCircleGroupId();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Opens the ride's album titled "My Ride", passing the album and profile ids as strings, with
	 * moving and deleting allowed.
	 */
	private void showMyRideAlbum() {

		GalleriesDetailFragment fragment = new GalleriesDetailFragment();
		Bundle arguments = new Bundle();
		arguments.putString(GalleriesDetailFragment.KEY_ALBUM_TITLE, "My Ride");
		arguments.putString(GalleriesDetailFragment.KEY_ALBUM_ID,
				String.valueOf(mridedata.getAlbumId()));
		arguments.putString(GalleriesDetailFragment.KEY_PROFILE_ID,
				String.valueOf(userProfileId));
		arguments.putBoolean(GalleriesDetailFragment.KEY_IS_MOVE_RESTRICTED,
				false);
		arguments.putBoolean(GalleriesDetailFragment.KEY_IS_DELETE_RESTRICTED,
				false);
		fragment.setArguments(arguments);
		activityCallback.pushFragments("", fragment, true, true);
	}

	// Adapters and Holders
	public class FriendsGroupAdapter extends ArrayAdapter<CircleGroupData> {
		/**
		 * The same list the superclass holds, so both refer to mCircleGroupDataList.
		 */
		ArrayList<CircleGroupData> mList;

		public FriendsGroupAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<CircleGroupData> objects) {
			super(context, resource, textViewResourceId, objects);
			this.mList = objects;
		}

		/**
		 * The closed spinner uses friend_group_spinner_item; the drop-down rows below use a
		 * separate layout.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;

			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.friend_group_spinner_item, null);
			}

			((TextView) view.findViewById(R.id.textView1)).setText(mList.get(
					position).getCircleGroupName());
			return view;
		}

		@Override
		public View getDropDownView(final int position, View convertView,
				ViewGroup parent) {

			View view = convertView;

			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.friend_group_spinner_dropdown_item, parent,
						false);
			}

			((TextView) view.findViewById(R.id.textView1)).setText(mList.get(
					position).getCircleGroupName());
			return view;
		}
	}

	/**
	 * Caches a row's views in its tag, so findViewById runs only when a row is first inflated.
	 */
	public class ViewHolder {
		TextView UserNameTextView;
		TextView LocationTextView;
		TextView distanceTextView;
		TextView lastloginTextView;
		ImageView addcircleImageView;
		ImageView unfriendImageView;
		ImageView userImageview;
		LinearLayout backView;
	}
	
	/**
	 * list is the same instance as mRideSimilarDataList, so getCount and getItem follow the
	 * fragment's refills.
	 */
	public class ItemsAdapter extends BaseAdapter {

		Context context;

		ArrayList<MyRideSimilarRideData> list;

		int commentId;

		public ItemsAdapter(FragmentActivity activity,
				ArrayList<MyRideSimilarRideData> mCommentDataList) {
			list = mCommentDataList;
			context = activity;
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids; the position is returned as the id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;

			// A new row is inflated and its holder built and fonts set once. A recycled row reuses
			// the holder from its tag.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(
						R.layout.fragment_my_ride_similar_ride_list_row,
						parent, false);

				holder = new ViewHolder();
				holder.UserNameTextView = (TextView) convertView
						.findViewById(R.id.similar_rides_list_TitleTextView);
				holder.LocationTextView = (TextView) convertView
						.findViewById(R.id.similar_rides_list_LocationTextView);
				holder.distanceTextView = (TextView) convertView
						.findViewById(R.id.similar_rides_list_distanceTextView);
				holder.lastloginTextView = (TextView) convertView
						.findViewById(R.id.similar_rides_list_lastLoginTextView);

				holder.userImageview = (ImageView) convertView
						.findViewById(R.id.similar_rides_list_ImageView);
				holder.backView = (LinearLayout) convertView
						.findViewById(R.id.similar_ride_list_LinearLayout);
				holder.addcircleImageView = (ImageView) convertView
						.findViewById(R.id.similar_rides_list_addCircleImageView);

				holder.unfriendImageView = (ImageView) convertView
						.findViewById(R.id.similar_rides_list_unfriendTextView);

				holder.UserNameTextView
						.setTypeface(commonObj.getDefaultFontOne());
				holder.distanceTextView
						.setTypeface(commonObj.getDefaultFontOne());
				holder.lastloginTextView
						.setTypeface(commonObj.getDefaultFontOne());

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Even positions get list_color1 and odd ones list_color2 (0 and 2 versus 1 and 3).
			// The color is set on every bind because recycled rows keep the old one.
			if (position % 2 == 0)
					holder.backView.setBackgroundColor(getResources().getColor(R.color.list_color1));
			else
					holder.backView.setBackgroundColor(getResources().getColor(R.color.list_color2));

			MyRideSimilarRideData data = list.get(position);
			if (data != null) {
				holder.UserNameTextView.setText(data.getUserName());

				// isFriend 0 shows a fully opaque add icon and hides the chat icon. Any other
				// value shows the chat icon and dims the add icon to 0.7.
				if (data.getIsFriend() == 0) {
					holder.addcircleImageView.setAlpha(1.0f);
					holder.unfriendImageView.setVisibility(View.GONE);
				} else {
					holder.unfriendImageView.setVisibility(View.VISIBLE);
					holder.addcircleImageView.setAlpha(0.7f);
				}

				// Distances below 1 read "Close by". Otherwise the number is followed by
				// distanceUnit with no space between them.
				if (data.getDistance() < 1) {
					holder.distanceTextView.setText("Close by");
				} else {
					holder.distanceTextView.setText(data.getDistance()
							+ distanceUnit);
				}

				// Missing last-login and location values fall back to the null_value string, so
				// recycled rows never show another user's text.
				if (data.getLastLogin() != null) {
					holder.lastloginTextView.setText(data.getLastLogin());
				} else {
					holder.lastloginTextView.setText(R.string.null_value);
				}
				if (data.getLocation() != null) {
					holder.LocationTextView.setText(data.getLocation());
				} else {
					holder.LocationTextView.setText(R.string.null_value);
				}

				mImageLoader
						.displayImage(
								Common.getImageUrl(
										data.getUserProfileCoverPictureURL(),
										(int) getResources()
												.getDimension(
														R.dimen.similar_ride_list_imageview_widht),
										(int) getResources()
												.getDimension(
														R.dimen.similar_ride_list_imageview_height)),
								holder.userImageview,
								ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);

			}

			// Listeners are set again on every bind, so the captured position always matches the
			// row currently shown.
			holder.addcircleImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Only non-friends can be requested. If groups have not loaded yet, the user
					// sees a toast while the activity fetches them, and must tap again once they
					// arrive.
					if (list.get(position).getIsFriend() == 0) {
						if (mCircleGroupDataList.size() > 0) {
							similarrideData = list.get(position);
							friendPositionInList = position;
							animateFriendRequestView();
							
						} else {
							commonObj.showShortToast("Getting groups");
							((MainActivity)getActivity()).checkAndGetGroupData();
						}

					}
				}
			});


			// The chat icon opens a message chat with the row user's picture, id and name.
			holder.unfriendImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Fragment fragment = new MessageChatFragment();
					MyRideSimilarRideData data = mRideSimilarDataList.get(position);
					Bundle bundle = new Bundle();
					bundle.putString(Common.KEY_OTHER_USER_IMAGE_URL, data.getUserProfileCoverPictureURL());
					bundle.putLong(Common.KEY_OTHER_USER_ID, data.getUserProfileId());
					bundle.putString(Common.KEY_OTHER_USER_NAME, data.getUserName());
					fragment.setArguments(bundle);
					activityCallback.pushFragments("", fragment, true, true);
				
				}
			});
			
			
			// Tapping the picture opens that user's profile, keyed by their unique name under
			// KEY_USER_UNIQUE_NAME.
			holder.userImageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					DetailProfileFragment fragmen_profile = new DetailProfileFragment();
					Bundle bundle = new Bundle();
					bundle.putString(KEY_USER_UNIQUE_NAME, list.get(position)
							.getUserProfileUniqueName());
					fragmen_profile.setArguments(bundle);
					activityCallback.pushFragments("", fragmen_profile, true,true);

				}

			});

			return convertView;

		}

	}
}
