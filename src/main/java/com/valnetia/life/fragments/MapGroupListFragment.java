/*
 * Shows a searchable list of nearby users, passed in as a JSON array under KEY_GROUP_DATA, and
 * lets the user send a friend request to one of them through a popup. The full array stays in
 * mFriendUserDatasFull, and search text rebuilds mFriendUserDatas, which is the same list object
 * ItemsAdapter reads. Tapping a row's status button stores that row's FriendUserData in
 * mSingleFriendUserData, which the popup, the request parameters and the success handler all read.
 * Group choices come from MainActivity.CircleGroups and are copied into mCircleGroupDataList,
 * which the spinner adapter shares. The send button posts a Volley StringRequest, and on a success
 * status the row is marked as pending.
 */
package com.valnetia.life.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;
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
 * Acts as its own listener for the popup's buttons, the group spinner and list row taps, so the
 * click handlers tell sources apart by view id.
 */
public class MapGroupListFragment extends BaseFragment implements View.OnClickListener, AdapterView
		.OnItemSelectedListener, AdapterView.OnItemClickListener {
	/**
	 * The bundle key under which the caller must put the JSON array of FriendUserData, because
	 * onCreateView reads it before building the list.
	 */
	public static String KEY_GROUP_DATA = "GroupData";
	private String KEY_USER_UNIQUE_NAME = "useruniquename";
	private ItemsAdapter mMapGroupAdapter;
	private FriendsGroupAdapter mFriendsGroupAdapter;
	/**
	 * The unfiltered user array parsed from the arguments; filterData always searches this array,
	 * never the filtered list.
	 */
	private FriendUserData[] mFriendUserDatasFull;
	private ActionBar actionBar;
	private ListView mMapGroupListView;
	private Location mLastLocation;
	private EditText searchEditText;
	private TextView cancelTextButton;
	/**
	 * The filtered, mutable list that ItemsAdapter holds by reference, so it must be changed in
	 * place (clear/add) and never reassigned.
	 */
	private ArrayList<FriendUserData> mFriendUserDatas;
	private Spinner friendRequestGroupSpinner;
	private EditText friendRequestMessageEditText;
	private MessageView messageView;
	private LoadingView loadingView;
	private View friendRequestView;
	private ArrayList<CircleGroupData> mCircleGroupDataList = new ArrayList<>();
	/**
	 * Set from the spinner's onItemSelected and sent as SenderCircleGroupID; it stays -1 until the
	 * spinner reports a selection.
	 */
	private long selectedGroupId = -1;
	/**
	 * The row object whose status button was last tapped; the popup, getParams and the success
	 * handler all read it, so it must be set before the popup opens.
	 */
	private FriendUserData mSingleFriendUserData;
	private int friendRequestPosition;

	/**
	 * Return Instance
	 */
	public static MapGroupListFragment getInstance() {
		return new MapGroupListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle("Roamers");
		// Without this key mFriendUserDatasFull is not assigned, and the next line copies it into
		// the adapter's list.
		if (getArguments().containsKey(KEY_GROUP_DATA)) {
			mFriendUserDatasFull = new Gson().fromJson(getArguments().getString(KEY_GROUP_DATA), FriendUserData[]
					.class);
		}
		// A new ArrayList is needed because Arrays.asList returns a fixed-size view, and
		// filterData clears and refills this list.
		mFriendUserDatas = new ArrayList<>(Arrays.asList(mFriendUserDatasFull));
		final View view = inflater.inflate(R.layout.fragment_map_group_list, container, false);
		loadingView = (LoadingView) view.findViewById(R.id.loadingView);
		messageView = (MessageView) view.findViewById(R.id.messageView);
		friendRequestView = view.findViewById(R.id.friend_requestView);
		// The request popup starts hidden; animateFriendRequestView toggles it, filling it first
		// each time it is shown.
		friendRequestView.setVisibility(View.GONE);
		friendRequestGroupSpinner = (Spinner) friendRequestView.findViewById(R.id
				.friend_request_popup_groupSpinner);
		friendRequestGroupSpinner.setOnItemSelectedListener(this);
		friendRequestMessageEditText = (EditText) friendRequestView.findViewById(R.id
				.friend_request_popup_messageEditText);
		friendRequestView.findViewById(R.id.friend_request_popup_cancelTextView).setOnClickListener(this);
		friendRequestView.findViewById(R.id.friend_request_popup_sendRequestTextView).setOnClickListener(this);
		// Found by the same id as friendRequestGroupSpinner, but from the root view; the adapter
		// set here supplies that spinner's group entries.
		Spinner groupSpinner = (Spinner) view.findViewById(R.id.friend_request_popup_groupSpinner);
		mFriendsGroupAdapter = new FriendsGroupAdapter(getActivity(), R.layout.friend_group_spinner_item, R.id
				.textView1, mCircleGroupDataList);
		groupSpinner.setAdapter(mFriendsGroupAdapter);
		mMapGroupListView = (ListView) view.findViewById(R.id.map_group_list_swipeListView);
		mMapGroupListView.setDividerHeight(0);
		mMapGroupAdapter = new ItemsAdapter(getActivity(), mFriendUserDatas);
		mMapGroupListView.setAdapter(mMapGroupAdapter);
		mMapGroupListView.setOnItemClickListener(this);
		cancelTextButton = (TextView) view.findViewById(R.id.map_group_list_search_CancelButton);
		cancelTextButton.setOnClickListener(this);
		cancelTextButton.setEnabled(false);
		searchEditText = (EditText) view.findViewById(R.id.map_group_list_search_EditText);
		searchEditText.addTextChangedListener(mTextWatcher);
		// Groups already held by MainActivity are used at once; otherwise the activity is asked to
		// fetch them, and updateGroupData copies them over when it runs.
		if (MainActivity.CircleGroups != null) {
			mCircleGroupDataList.clear();
			mCircleGroupDataList.addAll(Arrays.asList(MainActivity.CircleGroups));
			mFriendsGroupAdapter.notifyDataSetChanged();
		} else {
			((MainActivity) getActivity()).checkAndGetGroupData();
		}
		return view;
	}

	/*
	Refreshes the group spinner with the groups held by MainActivity
	 */
	@Override
	public void updateGroupData() {
		// Clear then addAll keeps the same list object that FriendsGroupAdapter holds, so the
		// notify below shows the new groups.
		mCircleGroupDataList.clear();
		mCircleGroupDataList.addAll(Arrays.asList(MainActivity.CircleGroups));
		mFriendsGroupAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				// The toolbar home button pops this fragment off the activity's stack; other items
				// report false so they can be handled elsewhere.
				activityCallback.popFragments();
				isHandled = true;
				break;

		}

		return isHandled;
	}

	// ************************ TEXT WATCHER FOR SEARCH FIELD ********************
	TextWatcher mTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// The cancel button is enabled only while the field has text; every change, deletions
		// included, reruns the filter.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() == 0) {
				cancelTextButton.setEnabled(false);
			} else {
				cancelTextButton.setEnabled(true);
			}
			filterData(s);
		}
	};

	/**
	 * Rebuilds the visible list with a case-insensitive substring match on user names; a null name
	 * counts as "" and an empty query matches every user, so clearing the search restores the full
	 * list. Example: query "AN" keeps "Dana" and "Anil" but drops "Rick".
	 */
	void filterData(CharSequence s) {
		mFriendUserDatas.clear();
		for (int i = 0; i < mFriendUserDatasFull.length; i++) {
			String name = mFriendUserDatasFull[i].getFriendUserName();
			if ((name == null ? "" : name).toLowerCase().contains(s.toString().toLowerCase())) {
				mFriendUserDatas.add(mFriendUserDatasFull[i]);
			}
		}
		mMapGroupAdapter.notifyDataSetChanged();
	}

	// ***************************** CLICK LISTENER OVERRIDDEN **********************************
	@Override
	public void onClick(View v) {
		// The cancel button can only be tapped while the popup is visible, so the toggle here
		// hides it; the typed message is then cleared so it is not reused for another user.
		if (v.getId() == R.id.friend_request_popup_cancelTextView) {
			animateFriendRequestView();
			commonObj.hideKeyboard(friendRequestMessageEditText);
			friendRequestMessageEditText.setText("");
		}
		// The popup stays open while the request runs; the success handler toggles it closed.
		if (v.getId() == R.id.friend_request_popup_sendRequestTextView) {
			commonObj.hideKeyboard(friendRequestMessageEditText);
			sendFriendRequest();

		}
	}

	@Override
	public void locationUpdated(Location location) {
		super.locationUpdated(location);
		mLastLocation = location;
	}



	// ************************* Toggle Friend Request View *******************

	private void animateFriendRequestView() {
		// Toggles the popup; it is filled from mSingleFriendUserData just before it is shown, so
		// the image and name match the row that was tapped.
		if (friendRequestView.getVisibility() == View.VISIBLE) {
			friendRequestView.setVisibility(View.GONE);
		} else {
			setupFriendRequestView();
			friendRequestView.setVisibility(View.VISIBLE);
		}

	}


	private void setupFriendRequestView() {
		// Loads the tapped user's image at the popup's size, using the cached display options.
		mImageLoader.displayImage(Common.getImageUrl(mSingleFriendUserData.getFriendImageUrl(), (int) getResources()
						.getDimension(R.dimen.popup_image_width),
				(int) getResources().getDimension(R.dimen.popup_image_height)), (ImageView) friendRequestView
				.findViewById(R.id.friend_request_popup_ImageView),
				ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
		((TextView) friendRequestView.findViewById(R.id.friend_request_popup_titleTextView)).setText
				(mSingleFriendUserData.getFriendUserName());
		// Index 1 is preselected when it exists (else index 0), so the second group becomes the
		// default; the spinner reports it through onItemSelected, which sets selectedGroupId.
		friendRequestGroupSpinner.setSelection(mCircleGroupDataList.size() > 1 ? 1 : 0);

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.friend_request_popup_groupSpinner) {
			// position indexes mCircleGroupDataList, the list the spinner adapter shares, so the
			// id matches the group shown.
			selectedGroupId = mCircleGroupDataList.get(position).getCircleGroupId();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	// ************************* Send Friend Request *******************
	private void sendFriendRequest() {
		// The request is built inside try/catch and the retry policy is set after it, so
		// construction has to succeed before the later calls run.
		StringRequest sr = null;
		try {
			final String uri = Common.BASE_URL + "Friend/" +
					"PostInsertFriend";
			sr = new StringRequest(Request.Method.POST,
					uri,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// getView() is null once the fragment's view is destroyed; the
							// response is then ignored so no view is touched.
							if (getView() != null) {
								CommonApplication.getInstance().logDebug(response.toString());
								try {
									JSONObject responseObject = new JSONObject(response);
									// Only a Status of 1 updates the row; the popup is toggled
									// closed and the loader hidden afterwards whatever the status,
									// even when the JSON cannot be parsed.
									if (responseObject.getInt("Status") == 1) {
										commonObj.showAlertDialog(responseObject.getString("Message"));
										searchAndModifyListAfterFriendRequestSent();
										friendRequestMessageEditText.setText("");
										// mSingleFriendUserData is the row's own object, taken
										// when the row's status button was clicked.
										mSingleFriendUserData.setIsFriend(1);
										mMapGroupAdapter.notifyDataSetChanged();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// The loader shown when the request was queued is hidden here for
								// any parsed or unparsed reply.
								loadingView.hide();
								animateFriendRequestView();
							}
						}
					},
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// On a network or server error only the loader is hidden; the popup
							// stays open with its message, so the user can try again.
							if (getView() != null) {
								CommonApplication.logErrorAPI(uri, error);
								loadingView.hide();
							}
						}
					}) {
				/**
				 * Form parameters of the friend request
				 */
				@Override
				protected Map<String, String> getParams() {
					// Volley form-encodes this map as the POST body; the sender comes from
					// LoginManager, the receiver and typed message from the popup's current state,
					// and the rest are fixed values.
					Map<String, String> params = new HashMap();
					params.put("SenderUserProfileID", LoginManager.getInstance(getActivity()).getUserId());
					params.put("ReceiverUserProfileID", String.valueOf(mSingleFriendUserData
							.getFriendProfileId()));
					params.put("SenderCircleGroupID", String.valueOf(selectedGroupId));
					params.put("SenderUserName", LoginManager.getInstance(getActivity()).getUserData()
							.getUserName());
					params.put("Message", String.valueOf(friendRequestMessageEditText.getText()
							.toString()));
					params.put("FriendId", "0");
					params.put("ReceiverCircleGroupID", "0");
					params.put("StatusId", "1");
					params.put("ActivityId", "9");

					return params;
				}

				@Override
				protected Response<String> parseNetworkResponse(NetworkResponse response) {
					// Hands the response headers to LoginManager before the body is parsed into a
					// string.
					LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					// Every request carries LoginManager's default headers.
					Map<String, String> headerMap = LoginManager.getInstance(getActivity())
							.getDefaultHeaders();
					return headerMap;
				}


			};

		} catch (Exception e) {
			e.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());

		// With no network the request is never queued and only the message view is shown.
		if (commonObj.isNetworkAvailable()) {
			loadingView.show();
			requestQueue.add(sr);
		} else {
			messageView.show();
		}
	}

	/**
	 * Marks the tapped user as pending and puts that same object back at each filtered position
	 * whose profile id matches, so a row with an equal id is replaced without changing the order.
	 * Remove then add at i keeps the index, so the loop does not skip an element.
	 */
	void searchAndModifyListAfterFriendRequestSent() {
		mSingleFriendUserData.setFriendRequestSent(MapFragment.USER_IS_REQUEST_PENDING);
		for (int i = 0; i < mFriendUserDatas.size(); i++) {
			long userId = mFriendUserDatas.get(i).getFriendProfileId();
			if (userId == mSingleFriendUserData.getFriendProfileId()) {
				mFriendUserDatas.remove(i);
				mFriendUserDatas.add(i, mSingleFriendUserData);
			}
		}
		mMapGroupAdapter.notifyDataSetChanged();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the filtered list, so while a search is active the tapped row's own
		// user is opened.
		final DetailProfileFragment fragmen_profile = DetailProfileFragment.getInstance();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_USER_UNIQUE_NAME, mFriendUserDatas.get(position).getUserProfileUniqueName());
		fragmen_profile.setArguments(bundle);
		activityCallback.pushFragments("", fragmen_profile, true, true);
	}

	//******************************************* ITEM ADAPTER CLASS
	public class ItemsAdapter extends BaseAdapter {
		/**
		 * The same list object as the fragment's mFriendUserDatas, so changes made by filterData
		 * and searchAndModifyListAfterFriendRequestSent show after notifyDataSetChanged.
		 */
		ArrayList<FriendUserData> list;
		Context context;
		int commentId;


		public ItemsAdapter(FragmentActivity activity, ArrayList<FriendUserData> mFriendDataList) {

			list = mFriendDataList;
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
			// Row ids are just positions, so they change whenever the filter changes.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater mInflator = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflator.inflate(R.layout.fragment_map_group_list_row, parent, false);
				holder = new ViewHolder();

				holder.titleTextView = (TextView) convertView.findViewById(R.id.map_group_list_TitleTextView);
				holder.locationTextView = (TextView) convertView.findViewById(R.id.map_group_list_LocationTextView);
				holder.backView = (LinearLayout) convertView.findViewById(R.id.map_group_list_LinearLayout);
				holder.userImageview = (ImageView) convertView.findViewById(R.id.map_group_list_ImageView);
				holder.distanceTextView = (TextView) convertView.findViewById(R.id
						.map_group_list_distanceTextView);
				holder.lastLoginDaeTextView = (TextView) convertView.findViewById(R.id.map_group_list_lastLoginTextView);
				holder.friendStatusButton = (Button) convertView.findViewById(R.id
						.map_group_list_friendStatusButton);
				holder.messageButton = (Button) convertView.findViewById(R.id
						.map_group_list_message_Button);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows alternate background colours by position: even rows (0, 2, 4) use list_color1
			// and odd rows use list_color2.
			if (position % 2 == 0) {

				holder.backView.setBackgroundColor(getResources().getColor(R.color.list_color1));
			} else {
				holder.backView.setBackgroundColor(getResources().getColor(R.color.list_color2));
			}
			final FriendUserData data = list.get(position);
			holder.messageButton.setTag(data);
			holder.friendStatusButton.setTag(data);
			if (data.getFriendUserName() != null) {
				holder.titleTextView.setText(data.getFriendUserName());
			} else {
				holder.titleTextView.setText("");
			}
			// Distances below 1 show as "Close By"; otherwise the number is joined directly to
			// distanceUnit, so a distance of 3 shows as "3" followed by that unit.
			if (data.getDistance() < 1) {
				holder.distanceTextView.setText("Close By");
			} else {
				holder.distanceTextView.setText(data.getDistance() + distanceUnit);
			}
			if (data.getGeoLocation() != null) {
				holder.locationTextView.setText(data.getGeoLocation());
			} else {
				holder.locationTextView.setText(R.string.null_value);
			}
			if (data.getLastLogin() != null) {
				holder.lastLoginDaeTextView.setText(data.getLastLogin());
			} else {
				holder.lastLoginDaeTextView.setText(R.string.null_value);
			}
			mImageLoader.displayImage(Common.getImageUrl(data.getFriendImageUrl(), (int) getResources()
							.getDimension(R.dimen.map_group_list_imageview_width),
					(int) getResources().getDimension(R.dimen.map_group_list_imageview_height)), holder
					.userImageview, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);


			// The status button's drawable reflects getIsFriend: already a friend, request
			// pending, or any other value, which shows the send-request look.
			if (data.getIsFriend() == MapFragment.USER_IS_FRIEND) {
				holder.friendStatusButton.setBackgroundResource(R.drawable.hh_usergroup_darkcell_already_friend);
			} else if (data.getIsFriend() == MapFragment.USER_IS_REQUEST_PENDING) {
				holder.friendStatusButton.setBackgroundResource(R.drawable.hh_usergroup_darkcell_pendingrequest);
			} else {
				holder.friendStatusButton.setBackgroundResource(R.drawable.hh_usergroup_darkcell_send_request);
			}

			// Listeners are set again on every bind because recycled rows keep their buttons; each
			// captures this row's data, so a reused view never opens the previous user's chat.
			holder.messageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Fragment fragment = MessageChatFragment.getInstance();
					Bundle bundle = new Bundle();
					if (data.getFriendImageUrl() != null) {
						bundle.putString(Common.KEY_OTHER_USER_IMAGE_URL, data.getFriendImageUrl());
					} else {
						bundle.putString(Common.KEY_OTHER_USER_IMAGE_URL, "");
					}
					bundle.putLong(Common.KEY_OTHER_USER_ID, data.getFriendProfileId());
					bundle.putString(Common.KEY_OTHER_USER_NAME, data.getFriendUserName());
					fragment.setArguments(bundle);
					activityCallback.pushFragments("", fragment, true, true);
				}
			});
			holder.friendStatusButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row data comes from the button's tag, set during this bind, so
					// mSingleFriendUserData is the list's own object and later updates change the
					// row itself.
					mSingleFriendUserData = (FriendUserData) v.getTag();
					// Only users not yet friends open the popup; with no groups loaded yet a toast
					// is shown and the groups are requested instead, so the user must tap again
					// after they arrive.
					if (mSingleFriendUserData.getIsFriend() == MapFragment.USER_IS_NOT_FRIEND) {
						if (mCircleGroupDataList.size() > 0) {
							animateFriendRequestView();
							friendRequestPosition = position;
						} else {
							commonObj.showShortToast("Getting groups");
							((MainActivity) getActivity()).checkAndGetGroupData();
						}

					}

				}
			});

			return convertView;
		}
	}
//*************** ITEM VIEWHOLDER CLASS ***********************


	public class ViewHolder {
		/**
		 * Caches each row's child views in the row's tag so recycled rows skip findViewById.
		 */
		TextView titleTextView, locationTextView, distanceTextView, lastLoginDaeTextView;
		LinearLayout backView;
		ImageView userImageview;
		Button friendStatusButton, messageButton;


	}

//******************* SPINNER ADAPTER TO SET FRIEND REQUEST GROUPS
public class FriendsGroupAdapter extends ArrayAdapter<CircleGroupData> {
	/**
	 * The same list as the fragment's mCircleGroupDataList, so updateGroupData's clear/addAll is
	 * seen here after notifyDataSetChanged.
	 */
	ArrayList<CircleGroupData> mList;

	public FriendsGroupAdapter(Context context, int resource, int textViewResourceId,
	                           ArrayList<CircleGroupData> objects) {
		super(context, resource, textViewResourceId, objects);
		mList = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (null == view) {
			// The closed spinner view is inflated without a parent, while the drop-down view below
			// is inflated against the parent; both write the group name into textView1.
			view = getActivity().getLayoutInflater().inflate(R.layout.friend_group_spinner_item, null);
		}
		((TextView) view.findViewById(R.id.textView1)).setText(mList.get(position).getCircleGroupName());
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (null == view) {
			view = getActivity().getLayoutInflater().inflate(R.layout
					.friend_group_spinner_dropdown_item, parent, false);
		}
		((TextView) view.findViewById(R.id.textView1)).setText(mList.get(position).getCircleGroupName());
		return view;


	}

}

}
