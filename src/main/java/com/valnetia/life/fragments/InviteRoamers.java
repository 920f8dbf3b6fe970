/*
 * Shows the user's friends as an alphabetical, searchable list with a checkbox per row, narrowed
 * by a grid of circle-group checkboxes, and sends the ticked friends either an event invitation or
 * the user's location. The fragment arguments pick the mode: an event id key selects invite mode,
 * and a latitude key selects location mode. getData fetches friends for a comma-separated list of
 * circle ids, sorts them by name and refills mFriendDataList. ItemsAdapter shows that same list
 * object, and its filter overwrites it. Selection lives in each friend's selected flag, and the
 * select-all box, the row boxes and the menu item's visibility are kept in step through
 * onCheckedChanged, changedState and invalidateOptionsMenu. The menu item joins the ticked ids
 * into a comma list, shows a confirmation dialog, and only then posts the request.
 */
package com.valnetia.life.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.CircleGroupData;
import com.valnetia.life.datamodel.FriendListData;
import com.valnetia.life.sidebar.SideBar;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Receives clicks from the search cancel button, row clicks from the friend list, and checked
 * changes from the select-all box. The base fragment supplies commonObj, requestQueue,
 * activityCallback, mImageLoader and distanceUnit.
 */
public class InviteRoamers extends BaseFragment implements
		OnClickListener, OnItemClickListener,
		OnCheckedChangeListener {

	/**
	 * The presence of this argument key selects invite mode, and its string value is the event id
	 * sent with the invitation.
	 */
	public static final String KEY_INVITE_ROAMERS_FRIEND = "inviteroamers";

	// Clears the search text
	private TextView cancelTextButton;

	// Root view
	private View rootView;
	// Search bar layout
	private LinearLayout mTopSearchLayout;
	// Search EditText Widget
	private EditText searchEditText;
	// Row Select/Deselect All Layout
	LinearLayout mRowSelectAllLayout;
	// Row Select/Deselect All TextView
	TextView mSelectAllRowTextView;
	// Select/Deselect All Checkbox
	CheckBox mSelectAllRowCheckBox;
	// Side bar index
	private SideBar indexBar;
	// list view widget.
	private ListView mListView;
	/**
	 * Holds the same ArrayList instance as mFriendDataList, so loads and selection changes show
	 * after notifyDataSetChanged, and search results are written back into that list.
	 */
	private ItemsAdapter mAdapter;

	// This would be the last searched text or the text that user is
	// trying to search for.
	private String searchText = "";

	// Friends shown in the list
	private ArrayList<FriendListData> mFriendDataList = new ArrayList<FriendListData>();
	// LoadingView
	private LoadingView loadingView;
	// MessageView
	private MessageView mMessageView;
	// ActionBar object
	private ActionBar actionBar;
	// Helper Strings for Menu Buttons Name
	private static final String MENU_OPEN_INVITE = "Invite";
	private static final String MENU_GIVE_LOCATION = "Give location";
	// Menu Item
	private static final int MENU_SUBMIT_EVENT_ID = 0;
	// Shown when there are no records
	private TextView searchNoRecordText;
	// Temp Friend List Array
	ArrayList<Integer> mFriendDataTempList = new ArrayList<Integer>();
	// checkbox is touched or not
	private boolean isListItemTouched = false;

	// isAllChecked
	private boolean isAllChecked = false;

	// EVent ID
	private String eventId;

	// From Event
	private boolean isFromEvent = false;

	/**
	 * Filled in onCreateView from the arguments and applied in onResume. It stays empty when
	 * neither known key is present.
	 */
	private String title = "";

	// To give location to friends
	public static final String KEY_GIVE_LOCATION_TO_ROAMERS_LAT = "givelocationtoroamersLat";
	/**
	 * Argument keys whose values arrive as strings and are parsed into currentLat and currentLng.
	 */
	public static final String KEY_GIVE_LOCATION_TO_ROAMERS_LNG = "givelocationtoroamersLng";
	/**
	 * Only set in location mode. giveLocationAlertDialog compares them with zero before sending.
	 */
	private Double currentLat;
	private Double currentLng;

	/**
	 * Grid of circle-group checkboxes driven by checkAdapter.
	 */
	GridView checkBoxLayout;
	CheckBoxAdapter checkAdapter;
	// all circles
	private ArrayList<CircleGroupData> mCircleGroupDataList = new ArrayList<CircleGroupData>();
	CircleGroupData mTempData;
	/**
	 * Holds the same CircleGroupData objects as mCircleGroupDataList, because addAll copies
	 * references. A selection written through either list is therefore seen through the other.
	 */
	private ArrayList<CircleGroupData> mCircleGroupTempDataList = new ArrayList<CircleGroupData>();
	/**
	 * Reused buffer for the comma-separated friend ids. It is reset on each menu press.
	 */
	StringBuffer friendIds;
	private ArrayList<Long> IdsList=new ArrayList<Long>();
	/**
	 * Get the Invite Roamers class instance
	 */
	public static InviteRoamers getInstance() {
		// Returns a new instance on each call. Callers attach the mode arguments with
		// setArguments.
		return (new InviteRoamers());
	}

	@Override
	@Nullable
	public View onCreateView(final LayoutInflater inflater,
			@Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Needed so that onPrepareOptionsMenu and onOptionsItemSelected are called for this
		// fragment.
		setHasOptionsMenu(true);
		// Resize the layout when the keyboard is shown
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The inflated view is kept in a field. When the view is created again, for example on
		// returning from a pushed fragment, the old view, list and selections are returned as they
		// were, and no reload happens.
		if (rootView == null) {
			actionBar = ((AppCompatActivity) getActivity())
					.getSupportActionBar();

			// The invite key is checked first, so it wins if both keys are present. With no
			// arguments the fragment keeps its defaults: location mode and an empty title.
			if (getArguments() != null) {
				// Title from bundle
				if (getArguments().containsKey(KEY_INVITE_ROAMERS_FRIEND)) {
					this.eventId = getArguments().getString(
							KEY_INVITE_ROAMERS_FRIEND);
					isFromEvent = true;
					title = "Invite Roamers";
				} else if (getArguments().containsKey(
						KEY_GIVE_LOCATION_TO_ROAMERS_LAT)) {
					isFromEvent = false;
					title = "Send Location";
					// The latitude and longitude arrive as strings and are parsed with
					// Double.valueOf.
					this.currentLat = Double.valueOf(getArguments().getString(
							KEY_GIVE_LOCATION_TO_ROAMERS_LAT));
					this.currentLng = Double.valueOf(getArguments().getString(
							KEY_GIVE_LOCATION_TO_ROAMERS_LNG));
				}

				// Rebuilds the menu so that it reflects the isFromEvent value just chosen.
				getActivity().invalidateOptionsMenu();
			}

			rootView = inflater.inflate(R.layout.fragment_invite_roamers,
					container, false);

			checkBoxLayout = (GridView) rootView
					.findViewById(R.id.checkbox_layout);

			mTopSearchLayout = (LinearLayout) rootView
					.findViewById(R.id.topSearchLayout);
			searchEditText = (EditText) rootView
					.findViewById(R.id.editsearch_EditTextSearch);
			cancelTextButton = (TextView) rootView
					.findViewById(R.id.textsearch_TextViewCancel);

			// Row Select/Deselect All Layout
			mRowSelectAllLayout = (LinearLayout) rootView
					.findViewById(R.id.select_all_rows_layout);
			// Row Select/Deselect All TextView
			mSelectAllRowTextView = (TextView) rootView
					.findViewById(R.id.select_all_rows_textview);
			// Select/Deselect All Checkbox
			mSelectAllRowCheckBox = (CheckBox) rootView
					.findViewById(R.id.select_all_rows);

			indexBar = (SideBar) rootView.findViewById(R.id.sideBar);
			mListView = (ListView) rootView
					.findViewById(R.id.invite_friend_list);

			// LoadingView
			loadingView = (LoadingView) rootView
					.findViewById(R.id.loadingView);
			// MessageView
			mMessageView = (MessageView) rootView
					.findViewById(R.id.messageView);

			// TextView for displaying 'no records found' message
			searchNoRecordText = (TextView) rootView
					.findViewById(R.id.searchNoRecordText);
			searchNoRecordText.setTypeface(commonObj.getDefaultFontOne());

			// Set EventListeners
			cancelTextButton.setOnClickListener(this);
			cancelTextButton.setTypeface(commonObj.getDefaultFontOne());

			// search text cancel
			cancelTextButton.setEnabled(false);
			// Set the checked change listener for the Select/Deselect all checkbox
			mSelectAllRowCheckBox.setOnCheckedChangeListener(this);
			
			
			
			// filer out all circles
			if (MainActivity.CircleGroups != null) {
				// The circle lists are refilled from the activity's static array. If that array is
				// null, both lists stay empty and the grid shows no checkboxes.
				mCircleGroupDataList.clear();
				mCircleGroupDataList.addAll(Arrays
						.asList(MainActivity.CircleGroups));

				// Position 0 is treated by changedStateForCircles as the switch for all circles.
				mTempData = new CircleGroupData();

				mTempData.setCircleGroupName("All");
				mTempData.setCircleGroupId(0);
				mCircleGroupDataList.add(0, mTempData);

				mCircleGroupTempDataList.clear();
				mCircleGroupTempDataList.addAll(mCircleGroupDataList);
				// Every circle starts ticked, which matches the first load made with circle id
				// "0".
				for (int i = 0; i < mCircleGroupDataList.size(); i++) {
					mCircleGroupTempDataList.get(i).setSelected(true);
				}

			}
			// Created once per view. onOptionsItemSelected clears it before each use.
			friendIds = new StringBuffer();

			// The grid adapter shows mCircleGroupTempDataList, while changedStateForCircles reads
			// the selections back through mCircleGroupDataList, which holds the same objects.
			checkAdapter = new CheckBoxAdapter(getActivity(),
					mCircleGroupTempDataList);
			checkBoxLayout.setAdapter(checkAdapter);
			
			/* Creating the adapter for listview*/
			mAdapter = new ItemsAdapter(getActivity(), mFriendDataList);

			// Add TextWatcher to the text field
			searchEditText.addTextChangedListener(mTextWatcher);

			// Letter text size and letter height for the side index bar come from dimension
			// resources.
			indexBar.setSize(
					(int) getResources().getDimension(
							R.dimen.textview_size_s3),
					(int) getResources().getDimension(
							R.dimen.side_bar_letter_height));
			// Links the side index bar to the friend list.
			indexBar.setListView(mListView);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);

			// Offline at creation, only the message view is shown, and no request is made.
			if (!commonObj.isNetworkAvailable()) {
				mMessageView.show();
			}

			// Loads only when online and no friends are held yet, so a reused view does not
			// reload.
			if (commonObj.isNetworkAvailable()
					&& (mFriendDataList == null || mFriendDataList.isEmpty())) {
				index = 1;// all
				// Passes "0", the same id that the "All" circle entry carries, for the first load.
				getData("0");
			}

		}
		return rootView;
	}

	/**
	 * Restores the mode title each time the fragment comes back to the foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Set action bar title.
		actionBar.setTitle(title);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Menu Option
		menu.removeItem(MENU_SUBMIT_EVENT_ID);
		// Removing before adding keeps exactly one item, even though this method runs on every
		// invalidateOptionsMenu.
		MenuItem item = menu.add(0, MENU_SUBMIT_EVENT_ID, 0, "");
		// Invite mode shows the text "Invite", and location mode shows only the share-location
		// icon.
		if (isFromEvent) {
			item.setTitle(MENU_OPEN_INVITE);
		} else {

			item.setIcon(getResources().getDrawable(
					R.drawable.ic_location_share));
		}
		// show if friends are selected.
		if (mAdapter != null && mAdapter.selectedFriends().size() > 0) {
			item.setVisible(true);
		} else {
			item.setVisible(false);
		}

		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The submit item and the home button are handled here. Any other id returns false.
		switch (item.getItemId()) {
		case MENU_SUBMIT_EVENT_ID:
			// Build a comma separated string of the selected friend ids and
			// ask for confirmation before sending it to the API
			int size = mFriendDataList.size();

			// The buffer is cleared first, so ids from an earlier press are not sent again.
			friendIds.setLength(0);
			// Ids are taken in list order. For example, ticked friends 12 and 40 give "12,40,",
			// and the substring below drops the trailing comma to give "12,40".
			for (int i = 0; i < size; i++) {
				if (mFriendDataList.get(i).isSelected()) {

					friendIds.append(mFriendDataList.get(i).getFriendProfileId());
					friendIds.append(",");
				}
			}
			// With nothing ticked, no dialog opens, but the press still counts as handled.
			if (friendIds.length() > 0) {

				String friendsIds = friendIds.substring(0,
						friendIds.length() - 1);

				if (isFromEvent) {
					// AlertDialog box
					showInviteChoiceAlertDialog(friendsIds);

				} else {
					// Confirmation for 'Give Location'
					giveLocationAlertDialog(friendsIds);
				}
			}

			return true;
		// The action bar home button pops this fragment through the activity callback.
		case android.R.id.home:
			activityCallback.popFragments();
			return true;
		}
		return false;
	}

	// show alert asking if the user wishes to share his location
	public void giveLocationAlertDialog(final String friendsIds) {
		// The labels are swapped against the usual buttons: the positive button "Nevermind" only
		// closes the dialog, and the negative button "Okay" sends the location.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("Are you sure you want to give your location?")
					.setPositiveButton("Nevermind",
							new DialogInterface.OnClickListener() {
								// nothing is done
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
			builder.setNegativeButton("Okay",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The request is sent only when both coordinates are non-zero. With a
							// latitude of 0.0, the dialog closes and nothing is sent.
							if (currentLat != 0 && currentLng != 0) {
								giveUserLocationToOthers(friendsIds);
							}
							dialog.cancel();
						}
					});

			// The message view exists only after show, which is why it is looked up afterwards to
			// left-align the text.
			AlertDialog alert = builder.show();

			TextView message = (TextView) alert
					.findViewById(android.R.id.message);
			message.setGravity(Gravity.LEFT);
		} catch (Exception e) {
		}
	}

	/**
	 * Get the friend list for the given circle group ids
	 */
	public void getData(final String circleid) {

		// For example, circleid "3,7" gives the query CircleGroupId=3,7&SearchText=undefined. The
		// ids go into the URL as given.
		try {

			// contains the url for particular request
			String url = Common.BASE_URL + "Friend/GetUserAllFriendList?"
					+ "CircleGroupId=" + circleid + "&" + "SearchText="
					+ "undefined";

			StringRequest sr = new StringRequest(Method.GET, url,
					new Response.Listener<String>() {
						// handle response here.
						@Override
						public void onResponse(String response) {
							// A null view means the fragment's UI is gone, so the response is
							// ignored rather than touching released widgets.
							if (getView() != null) {
								// LogCat trace
								CommonApplication.getInstance().logDebug(
										response);
								// Hide LoadingView
								loadingView.hide();
								// Invalid JSON leaves the current list and the selections as they
								// were, with only the loading view hidden.
								if (JSONUtils.isJSONValid(response)) {
									mFriendDataList.clear();
									// GSON parser
									FriendListData[] mtempFriendDatas = (new Gson())
											.fromJson(response,
													FriendListData[].class);
									// Sort the data items according to their
									// user name
									Arrays.sort(mtempFriendDatas,
											new SortBasedOnName());
									mFriendDataList.addAll(Arrays
											.asList(mtempFriendDatas));
									// The next search copies the newly loaded list.
									mAdapter.mFilter = null;

									// Displays message if array size is 0
									if (mFriendDataList.size() > 0)
										searchNoRecordText.setVisibility(View.GONE);
									else
										searchNoRecordText.setVisibility(View.VISIBLE);

									// Clearing select-all after a load fires onCheckedChanged only
									// when the box was checked. That call then clears the new
									// friends' flags unless a row change set isListItemTouched.
									mAdapter.notifyDataSetChanged();
									mSelectAllRowCheckBox.setChecked(false);
								}
							}
						}
					}, new Response.ErrorListener() {
						// handle error here.
						@Override
						public void onErrorResponse(VolleyError error) {
							// On error, the previous list stays on screen. The failure is logged
							// with the URL and the loading view is hidden.
							if (getView() != null) {
								// Log the API error
								CommonApplication.logErrorAPI(url, error);
								// Hide loading
								loadingView.hide();
							}
						}
					}) {

				// Hands each response's headers to LoginManager before the default string parsing.
				@Override
				protected Response<String> parseNetworkResponse(
						NetworkResponse response) {
					LoginManager loginManager = LoginManager
							.getInstance(getActivity());
					loginManager.handleResponseHeader(response.headers);

					return super.parseNetworkResponse(response);
				}

				// Every request carries the headers LoginManager supplies.
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					LoginManager loginManager = LoginManager
							.getInstance(getActivity());
					return loginManager.getDefaultHeaders();
				}
			};
			sr.setRetryPolicy(new HHRetryPolicy());
			// The request is queued only when the network is available. Otherwise the message view
			// is shown, and the loading view is never shown.
			if (commonObj.isNetworkAvailable()) {
				// Show loading
				loadingView.show();
				// Add request to queue
				requestQueue.add(sr);
			} else {
				mMessageView.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(final View view) {
		// setText("") also fires mTextWatcher, which disables this button and filters with the
		// empty text. The explicit filter call below then restores the full snapshot again.
		if (view.getId() == R.id.textsearch_TextViewCancel) {
			// Hide the TextView that displays no records found message
			searchNoRecordText.setVisibility(View.GONE);
			searchEditText.setText("");
			commonObj.hideKeyboard(searchEditText);

			searchText = "";
			cancelTextButton.setEnabled(false);
			// Filter the adapter
			mAdapter.getFilter().filter(searchText);

		}
	}

	
	/**
	 * Row taps do nothing. Selection goes through the row checkbox, and profile opening goes
	 * through the image and the name.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		
		
	}

	/**
	 * Binds the shared friend list into rows with letter headers. It answers letter lookups for
	 * the side bar and filters by name substring.
	 */
	private class ItemsAdapter extends BaseAdapter implements
			SectionIndexer,Filterable {
		Context context;
		ArrayList<FriendListData> list;
		int commentId;
		/**
		 * Built lazily in getFilter and set to null after each load, so the next search snapshots
		 * the new list.
		 */
		private TextFilter mFilter;

		// view items
		public ItemsAdapter(FragmentActivity activity,
				ArrayList<FriendListData> mFriendDataList) {
			this.list = mFriendDataList;
			this.context = activity;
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
			// The id is just the position. No friend id is used here.
			return position;
		}

		/**
		 * A new row is inflated on every call, and no recycled view is reused. That keeps
		 * setSection's added TextView from piling up in a reused header.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// binding all the views here
			view = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.invite_roamers_list_row, parent, false);
			ViewHolder holder = new ViewHolder();

			holder.header = (LinearLayout) view.findViewById(R.id.section);
			holder.titleTextView = (TextView) view
					.findViewById(R.id.invite_friend_list_TitleTextView);
			holder.locationTextView = (TextView) view
					.findViewById(R.id.invite_friend_list_LocationTextView);
			holder.userImageview = (ImageView) view
					.findViewById(R.id.invite_friend_list_ImageView);
			holder.distanceTextView = (TextView) view
					.findViewById(R.id.invite_friend_list_distanceTextView);
			holder.mCheckBox = (CheckBox) view
					.findViewById(R.id.checkbox_list_items);

			// Set title textstyle
			holder.titleTextView.setTypeface(commonObj.getDefaultFontOne());
			// Set distance text style
			holder.distanceTextView.setTypeface(commonObj.getDefaultFontOne());

			// Section Header
			String label = list.get(position).getFriendUserName();
			// Every user name must be non-empty, because its first character is read for the
			// section letter.
			char firstChar = label.toUpperCase().charAt(0);

			// A header is shown when a row's initial differs from the previous row's initial. For
			// example, Anna, Alex, Ben give headers at positions 0 and 2 only.
			if (position == 0) {
				setSection(holder.header, label);
			} else {
				String preLabel = list.get(position - 1).getFriendUserName();
				char preFirstChar = preLabel.toUpperCase().charAt(0);

				if (firstChar != preFirstChar) {
					setSection(holder.header, label);
				} else {
					holder.header.setVisibility(View.GONE);
				}
			}

			// ********* Setting Strings to display here ********
			// The Friend data object
			FriendListData data = list.get(position);

			if (null != data.getFriendUserName()) {
				// Friend name
				holder.titleTextView.setText(data.getFriendUserName());
			}
			// A missing location falls back to the null_value string resource.
			if (null != data.getGeoLocation()) {
				// Friends location
				holder.locationTextView.setText(data.getGeoLocation());
			} else {
				holder.locationTextView.setText(R.string.null_value);
			}
			// Distance
			if (data.getDistance() < 1) {
				holder.distanceTextView.setText("Close By");
			} else {
				holder.distanceTextView.setText(data.getDistance() + distanceUnit);
			}
			// Friends image
			mImageLoader.displayImage(Common.getImageUrl(data
					.getFriendImageUrl(), (int) getResources().getDimension(
					R.dimen.map_group_list_imageview_width), (int) getResources()
					.getDimension(R.dimen.map_group_list_imageview_height)),
					holder.userImageview,
					ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);

			// On click for profile detail page of visiting user
			holder.userImageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the friend's profile, passing the profile id as a string under
					// "useruniquename". The name text does the same below.
					DetailProfileFragment fragmen_profile = DetailProfileFragment
							.getInstance();
					Bundle bundle = new Bundle();

					bundle.putString("useruniquename",
							String.valueOf(list.get(position)
									.getFriendProfileId()));
					fragmen_profile.setArguments(bundle);
					activityCallback.pushFragments("", fragmen_profile, true,
							true);
				}
			});

			// On click for profile detail page of visiting user
			holder.titleTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DetailProfileFragment fragmen_profile = DetailProfileFragment
							.getInstance();
					Bundle bundle = new Bundle();

					bundle.putString("useruniquename",
							String.valueOf(list.get(position)
									.getFriendProfileId()));
					fragmen_profile.setArguments(bundle);
					activityCallback.pushFragments("", fragmen_profile, true,
							true);
				}
			});
			// The box shows the model flag. A click listener is used instead of a checked-change
			// listener, so this setChecked call does not toggle anything.
			holder.mCheckBox.setChecked(data.isSelected());

			holder.mCheckBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// position indexes mFriendDataList directly, which is the same list the
					// adapter shows, including after filtering.
					changedState(position);
				}
			});

			return view;
		}

		// Filter the Friend List Array according to tick marked items
		public ArrayList<Integer> selectedFriends() {
			// Returns the positions, not the profile ids, of the ticked friends. It reads the
			// fragment's list, which is this adapter's list.
			ArrayList<Integer> temp = new ArrayList<Integer>();
			// Temporary Friend data array
			for (int i = 0; i < mFriendDataList.size(); i++) {
				if (mFriendDataList.get(i).isSelected()) {
					temp.add(i);
				}
			}
			return temp;
		}

		// for displaying section on top
		private void setSection(LinearLayout header, String label) {
			// Adds a new TextView holding the uppercase first letter of the label, with black text
			// on a white header.
			TextView text = new TextView(context);
			header.setBackgroundColor(Color.WHITE);
			text.setTextColor(Color.BLACK);
			text.setText(label.substring(0, 1).toUpperCase());
			text.setTextSize(20);
			text.setPadding(15, 15, 15, 15);
			text.setGravity(Gravity.CENTER_VERTICAL);
			header.addView(text);
		}

		// auto refreshes the side alphabets letters on data change
		@Override
		public int getPositionForSection(int section) {

			if (section == 35) {
				return 0;
			}

			// A linear scan for the first row whose uppercase initial equals the section code. For
			// example, section 'B' (66) returns the first B name, and a letter with no names
			// returns -1.
			for (int i = 0; i < list.size(); i++) {
				String l = list.get(i).getFriendUserName();
				char firstChar = l.toUpperCase().charAt(0);
				if (firstChar == section)
					return i;
			}
			return -1;

		}

		/**
		 * Only getPositionForSection carries data. This method and getSections return fixed
		 * values.
		 */
		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public Filter getFilter() {
			// A filter is reused across searches until a load sets mFilter back to null.
			if(mFilter == null) { 
				mFilter = new TextFilter(this, list); 
			} 
			return mFilter;
		}
		/**
		 * As with any Filter, performFiltering runs off the main thread and publishResults runs on
		 * it.
		 */
		private class TextFilter extends Filter { 

			private final ItemsAdapter adapter; 
			private final List<FriendListData> originalList; 
			private final List<FriendListData> filteredList;

			public TextFilter (ItemsAdapter adapter, List<FriendListData> parentList) { 
				this.adapter = adapter; 
				// The filter copies the adapter's list on the first getFilter after each load.
				// Matching runs against that copy, not the current list.
				this.originalList = new LinkedList<FriendListData>(parentList); 
				this.filteredList = new ArrayList<FriendListData>(); 
			} 
			@Override
			protected FilterResults performFiltering(CharSequence constraint) { 
				// This local list shadows the field of the same name. A new result list is built
				// on each pass.
				final List<FriendListData> filteredList = new ArrayList<FriendListData>(); 
				final FilterResults results = new FilterResults(); 
				// Empty text restores every friend in the snapshot.
				if (constraint.length() == 0) { 
					filteredList.addAll(originalList); 
				} else { 
					// Matching is a case-insensitive substring test, so "an" matches both "Anna"
					// and "Joan".
					final String filterPattern = constraint.toString().toLowerCase(); 
					for (final FriendListData dataModel : originalList) { 
						if (dataModel.getFriendUserName().toLowerCase()
								.contains(filterPattern)) { 
							filteredList.add(dataModel);
						} 
					} 
				} 
				results.values = filteredList; 
				results.count = filteredList.size(); 
				return results; 
			} 
			@SuppressWarnings("unchecked")
			@Override 
			protected void publishResults(CharSequence constraint, 
					FilterResults results) { 
				// Overwrites adapter.list, which is mFriendDataList. After a search, selection,
				// select-all and submission act only on the matching friends.
				adapter.list.clear(); 
				adapter.list.addAll((ArrayList<FriendListData>) results.values); 
				adapter.notifyDataSetChanged(); 
			} 
		}
		
	}

	/**
	 * Row widget references. It is built fresh in each getView and not stored as a tag.
	 * navigationButton is never assigned.
	 */
	public class ViewHolder {

		LinearLayout header;
		TextView titleTextView;
		TextView locationTextView;
		ImageView userImageview;
		TextView distanceTextView;
		Button navigationButton;
		CheckBox mCheckBox;
	}

	// Sort the List items according to their user name
	public class SortBasedOnName implements Comparator<FriendListData> {

		/**
		 * Case-insensitive comparison by user name. Both names must be non-null.
		 */
		@Override
		public int compare(FriendListData dd1, FriendListData dd2) {
			return dd1.getFriendUserName().compareToIgnoreCase(
					dd2.getFriendUserName());

		}

	}

	// TextWatcher for search text
	TextWatcher mTextWatcher = new TextWatcher() {

		// after text changed
		public void afterTextChanged(final Editable s) {

		}

		// before text changed
		public void beforeTextChanged(final CharSequence s, final int start,
				final int count, final int after) {

		}

		// on text changed
		public void onTextChanged(final CharSequence s, final int start,
				final int before, final int count) {
			// cancel button enable
			if (s.length() == 0) {
				// The cancel button is enabled only while the search field has text.
				cancelTextButton.setEnabled(false);
			} else {
				cancelTextButton.setEnabled(true);
			}
			// Every keystroke runs the filter against the snapshot taken when the filter was
			// built.
			mAdapter.getFilter().filter(s);

		}
	};

	/**
	 * Called both by user taps on select-all and by the setChecked calls in getData, changedState
	 * and changedStateForCircles.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// If check all is check then all the selected variables of
			// available data's, are changed to true
			for (int i = 0; i < mFriendDataList.size(); i++) {
				// Ticks every friend currently in the list, which is only the search matches when
				// a search is active.
				mFriendDataList.get(i).setIsSelected(true);
			}

			// Resets the flag, so a later untick of select-all clears all rows again.
			isListItemTouched = false;
			isAllChecked = true;

		} else {

			isAllChecked = false;
			// Rows are cleared only when the user unticked the box, not when a single row change
			// unticked it.
			if (!isListItemTouched) {
				for (int i = 0; i < mFriendDataList.size(); i++) {
					mFriendDataList.get(i).setIsSelected(false);
				}
			}
		}
		// Notify the adapter that data has changed
		mAdapter.notifyDataSetChanged();
		// Refreshes the menu so the submit item shows or hides with the selection.
		getActivity().invalidateOptionsMenu();

	}

	// Change the select box option for single item in the list
	private void changedState(final int position) {
		// Both branches flip the flag, so each call toggles the friend at this position.
		if (mFriendDataList.get(position).isSelected()) {
			// if already selected toggle the selection
			mFriendDataList.get(position).setIsSelected(
					!mFriendDataList.get(position).isSelected());
		} else if (!mFriendDataList.get(position).isSelected()) {
			// Toggle the selection if the item is un selected
			mFriendDataList.get(position).setIsSelected(
					!mFriendDataList.get(position).isSelected());
		}

		// notify the data changes to the adapter
		mAdapter.notifyDataSetChanged();
		// Recounts the ticked friends from scratch after the toggle.
		mFriendDataTempList.clear();
		// Collect the selected positions; the select-all checkbox is
		// checked only when every friend is selected
		for (int i = 0; i < mFriendDataList.size(); i++) {
			if (mFriendDataList.get(i).isSelected()) {
				mFriendDataTempList.add(i);

			}
		}

		// With all rows ticked, select-all is checked. That fires onCheckedChanged(true), which
		// re-ticks the already ticked rows. Otherwise the touched flag is set before unticking, so
		// the other rows keep their state.
		if (mFriendDataTempList.size() == mFriendDataList.size())
			mSelectAllRowCheckBox.setChecked(true);
		else {
			isListItemTouched = true;

			mSelectAllRowCheckBox.setChecked(false);
		}

		// Refreshes the menu so the submit item matches the new selection.
		getActivity().invalidateOptionsMenu();

	}

	/**
	 * Copies the selected flag from the given friend onto the first list entry with the same
	 * profile id, then stops.
	 */
	private void changeSelected(final FriendListData data) {
		int size = mFriendDataList.size();
		for (int i = 0; i < size; i++) {
			if (mFriendDataList.get(i).getFriendProfileId() == data
					.getFriendProfileId()) {
				mFriendDataList.get(i).setIsSelected(data.isSelected());
				break;
			}
		}
	}

	// send event invitation
	private void sendEventInvitation(final String friendIds) {
		// All users are requested only when select-all covers the unfiltered list of every circle.
		final boolean inviteAll = isAllChecked
				&& (mCircleGroupDataList.isEmpty() || mCircleGroupDataList.get(0).isSelected())
				&& searchEditText.getText().length() == 0;
		// inviteAll is computed when the invitation is sent, from the select-all state, the "All"
		// circle and the search text at that moment.
		StringRequest sr = null;
		try {

			String uri = Common.BASE_URL + "Event/SendEventInvitation";
			// The POST sends its fields as form parameters from getParams.
			sr = new StringRequest(Method.POST, uri,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (getView() != null) {
								// Log Trace
								CommonApplication.getInstance().logDebug(
										response);
								// Hide LoadingView
								loadingView.hide();

								// Any non-null response opens the event detail, passing the event
								// id under "inviteroamerstoeventdetail".
								if (response != null) {
									Fragment fragment = EventDetailFragment
											.getInstance();
									Bundle bundle = new Bundle();
									bundle.putString(
											"inviteroamerstoeventdetail",
											String.valueOf(eventId));
									fragment.setArguments(bundle);
									activityCallback.pushFragments("",
											fragment, true, true);

								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (getView() != null) {
								// Log the API error
								CommonApplication.logErrorAPI(uri, error);
								// Hide LoadingView
								loadingView.hide();
							}
						}
					}) {
				// The event id is always sent. Only the receiver fields depend on inviteAll.
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("EventId", String.valueOf(eventId));
					// With select-all on over the unfiltered list, the server gets AllUsers=1 and
					// receiver id 0, and the friendIds list is not sent.
					if (inviteAll) {
						params.put("AllUsers", "1");
						params.put("ReceiverUserProfileId", "0");
					} else {
						params.put("AllUsers", "0");
						params.put("ReceiverUserProfileId", friendIds);
					}

					return params;
				}

				@Override
				protected Response<String> parseNetworkResponse(
						NetworkResponse response) {
					LoginManager loginManager = LoginManager
							.getInstance(getActivity());
					loginManager.handleResponseHeader(response.headers);

					return super.parseNetworkResponse(response);
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					LoginManager loginManager = LoginManager
							.getInstance(getActivity());
					return loginManager.getDefaultHeaders();
				}
			};

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Attaches the shared retry policy before the network check.
		sr.setRetryPolicy(new HHRetryPolicy());

		// The invitation is queued only when the network is available. Otherwise the message view
		// is shown.
		if (commonObj.isNetworkAvailable()) {
			// Show loading
			loadingView.show();
			// Add request to queue
			requestQueue.add(sr);
		} else {
			mMessageView.show();
		}
	}

	
	
	/**
	 * Shows the circle checkboxes. Views are recycled through a Holder stored as the view's tag.
	 */
	class CheckBoxAdapter extends BaseAdapter {
		Context context;
		ArrayList<CircleGroupData> list;
		ArrayList<Integer> checkGroupId = new ArrayList<Integer>();
		int commentId;

		public CheckBoxAdapter(FragmentActivity activity,
				ArrayList<CircleGroupData> mFriendDataList) {
			this.list = mFriendDataList;
			this.context = activity;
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
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// binding all the views here
			Holder mHolder;

			// A view is inflated only when none is recycled. Otherwise the holder comes from the
			// tag.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.checkbox_layout, parent,
						false);
				mHolder = new Holder();
				mHolder.mCheckBox = (CheckBox) view
						.findViewById(R.id.circle_checkbox);
				mHolder.mCheckBoxText = (TextView) view
						.findViewById(R.id.circle_checkbox_name);
				mHolder.mCheckBoxText.setTypeface(Common.getInstance(context)
						.getDefaultFontOne());

				view.setTag(mHolder);
			} else {
				mHolder = (Holder) view.getTag();
			}
			CircleGroupData data = list.get(position);
			// A null entry is skipped, which leaves whatever text and state the recycled view
			// held.
			if (data != null) {

				mHolder.mCheckBoxText.setText(data.getCircleGroupName());
				mHolder.mCheckBox.setChecked(data.isSelected());

				// The listener is replaced on each bind, so it always carries this row's current
				// position.
				mHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						changedStateForCircles(position);
						
					}
				});

			}

			return view;
		}

		public class Holder {
			CheckBox mCheckBox;
			TextView mCheckBoxText;
		}

	}

	
	/**
	 * Applies the circle tick rules, then reloads friends for the ticked circle ids, or empties
	 * the list when none are ticked.
	 */
	private void changedStateForCircles(final int position) {

		// The first position is for "All". If it's toggled for All then all
		// options are toggled.
		if (position == 0) {
			// Tapping "All" flips every circle to the opposite of All's current state.
			if (mCircleGroupTempDataList.get(position).isSelected()) {
				for (int i = 0; i < mCircleGroupDataList.size(); i++) {
					mCircleGroupTempDataList.get(i).setSelected(false);
				}
			} else {
				for (int i = 0; i < mCircleGroupDataList.size(); i++) {
					mCircleGroupTempDataList.get(i).setSelected(true);
				}
			}
		} else {
			// If the selected circle is All, then its deselected and the current
			// is also deselected.
			if (mCircleGroupTempDataList.get(0).isSelected()) {
				mCircleGroupTempDataList.get(0).setSelected(false);
				mCircleGroupTempDataList.get(position).setSelected(false);
			} else if (mCircleGroupTempDataList.get(position).isSelected()) {
				// If the selected position was already selected
				// then it will be deselected(toggled).
				mCircleGroupTempDataList.get(position).setSelected(
						!mCircleGroupTempDataList.get(position).isSelected());
			} else if (!mCircleGroupTempDataList.get(position).isSelected()) {
				// toggle the selection if the position was not selected
				mCircleGroupTempDataList.get(position).setSelected(
						!mCircleGroupTempDataList.get(position).isSelected());
			}
		}

		// Comma separated ids of the selected circles
		StringBuffer sb = new StringBuffer("");
		// Fetch only selected circles
		for (int i = 0; i < mCircleGroupDataList.size(); i++) {
			// Reads through mCircleGroupDataList, which shares objects with the temp list. The
			// "All" id 0 is included when it is ticked, so All, 3 and 7 give "0,3,7".
			if (mCircleGroupDataList.get(i).isSelected()) {
				sb.append(mCircleGroupDataList.get(i).getCircleGroupId())
						.append(",");
			}
		}

		// With no circle ticked, no request is made. The list is emptied, the no-records text
		// shows, and select-all is cleared.
		if (sb.toString().length() > 0) {
			// Append all the selected circle IDs
			String circleGroupId = sb.substring(0, sb.length() - 1);
			if (circleGroupId.length() > 0) {
				getData(circleGroupId);
			} else {
				// None are selected
				mFriendDataList.clear();
				mAdapter.notifyDataSetChanged();

				searchNoRecordText.setVisibility(View.VISIBLE);
				mSelectAllRowCheckBox.setChecked(false);
			}
		} else {
			mFriendDataList.clear();
			mAdapter.notifyDataSetChanged();

			searchNoRecordText.setVisibility(View.VISIBLE);
			mSelectAllRowCheckBox.setChecked(false);
		}
		// refresh the data
		checkAdapter.notifyDataSetChanged();
	}

	
	private int index;
	

	 //to give location to other users
	private void giveUserLocationToOthers(final String friendsIds) {
		// Posts the ticked profile ids with the current coordinates. On success, the fragment pops
		// itself.
		StringRequest sr = null;
		try {
			String uri = Common.BASE_URL + "Profile/GiveUserLocation";
			sr = new StringRequest(Method.POST, uri,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (getView() != null) {
								// Log Trace
								CommonApplication.getInstance().logDebug(
										response);
								// Hide LoadingView
								loadingView.hide();

								// On success, the screen goes back without checking the response
								// body.
								activityCallback.popFragments();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (getView() != null) {
								// Log the API error
								CommonApplication.logErrorAPI(uri, error);
								// Hide LoadingView
								loadingView.hide();
							}
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					// The ids go as one comma-separated string, and each coordinate is converted
					// with String.valueOf.
					params.put("RoamerProfileId", friendsIds);
					params.put("Latitude", String.valueOf(currentLat));
					params.put("Longitude", String.valueOf(currentLng));

					return params;
				}

				@Override
				protected Response<String> parseNetworkResponse(
						NetworkResponse response) {
					LoginManager loginManager = LoginManager
							.getInstance(getActivity());
					loginManager.handleResponseHeader(response.headers);

					return super.parseNetworkResponse(response);
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					LoginManager loginManager = LoginManager
							.getInstance(getActivity());
					return loginManager.getDefaultHeaders();
				}
			};
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Attaches the shared retry policy before the network check.
		sr.setRetryPolicy(new HHRetryPolicy());

		// The location is queued only when the network is available. Otherwise the message view is
		// shown.
		if (commonObj.isNetworkAvailable()) {
			// Show loading
			loadingView.show();
			// Add request to queue
			requestQueue.add(sr);
		} else {
			mMessageView.show();
		}

	}

	// AlertDialog
		public void showInviteChoiceAlertDialog(final String friendsId) {

			// "Yes" sends the invitation before closing the dialog. "No" only closes it.
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage("Are you sure you invited everyone?")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										sendEventInvitation(friendsId);
										dialog.cancel();
									}
								});
				builder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				AlertDialog alert = builder.show();

				// The message view exists only after show, so it is looked up then to left-align
				// the text.
				TextView message = (TextView) alert
						.findViewById(android.R.id.message);
				message.setGravity(Gravity.LEFT);
			} catch (Exception e) {
			}
		}
		
}
