/*
 * Shows a list of up to ten recommended friends from the server and lets the user open a
 * recommended person's profile or send that person a friend request through an inline panel.
 * onCreateView wires the views and fires two independent GET requests: getData fills
 * mCircleGroupDataList, which backs the group spinner, and getDataForSuggestedFriends fills
 * mCircleRequestDataList, which backs the list. Tapping a row's action button stores that row in
 * mSelectedCircleRequestData and shows the panel. The panel's send button posts a request built
 * from that row, selectedGroupId and the typed message, then reloads the suggestions. Both lists
 * are shared by reference with their adapters, so they are refilled in place and the adapter is
 * notified afterwards.
 */
package com.valnetia.life.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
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
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.CircleGroupData;
import com.valnetia.life.datamodel.CircleRequestData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the panel's cancel and send buttons and as the selection
 * listener for the group spinner.
 */
public class SuggestedFriendFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {
	private TextView mNoRequestMessageTextView;
	private ListView mSuggestedFriendListView;
	private ItemsAdapter mCircleRequestsAdapter;
	private LoadingView loadingView;
	private ActionBar actionBar;
	private FriendsGroupAdapter mFriendsGroupAdapter;
	private MessageView mMessageView;
	private View friendRequestView;
	private EditText friendRequestMessageEditText;
	private Spinner friendRequestGroupSpinner;
	/**
	 * Stays -1 until the spinner reports a selection; whatever value it holds is posted as
	 * SenderCircleGroupID.
	 */
	private long selectedGroupId = -1;
	/**
	 * Bundle key under which the chosen person's profile unique name is handed to
	 * DetailProfileFragment.
	 */
	private String KEY_USER_UNIQUE_NAME = "useruniquename";
	/**
	 * The same list object is given to ItemsAdapter, so it must be cleared and refilled in place
	 * rather than reassigned, or the adapter would keep drawing the old list.
	 */
	private ArrayList<CircleRequestData> mCircleRequestDataList = new ArrayList<CircleRequestData>();
	/**
	 * Shared by reference with FriendsGroupAdapter; spinner positions index straight into this
	 * list.
	 */
	private ArrayList<CircleGroupData> mCircleGroupDataList = new ArrayList<CircleGroupData>();
	private boolean isFirstCall = true;
	/**
	 * The row whose action button opened the panel; null until the first such tap, and read by
	 * both setupFriendRequestView and the POST parameters.
	 */
	private CircleRequestData mSelectedCircleRequestData;

	/**
	 * Builds the screen, binds the adapters to the shared lists before any request is queued so
	 * the response callbacks can notify them, then starts both loads.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		actionBar = ((AppCompatActivity) getActivity())
				.getSupportActionBar();
		actionBar.setTitle("Suggested Friends");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.backbutton);
		View rootView = inflater.inflate(R.layout.fragment_suggested_friend,
				container, false);
		// Clears the "ShowSuggestedFriend" flag each time this view is created.
		commonObj.setBooleanValue("ShowSuggestedFriend", false);
		loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
		mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
		mSuggestedFriendListView = (ListView) rootView
				.findViewById(R.id.circles_requestsListView);
		mNoRequestMessageTextView = (TextView) rootView
				.findViewById(R.id.circles_no_requestsTextView);
		mNoRequestMessageTextView
				.setTypeface(commonObj.getDefaultFontOne());
		friendRequestView = rootView
				.findViewById(R.id.friend_requestView);
		// The request panel starts hidden; animateFriendRequestView toggles it between hidden and
		// shown.
		friendRequestView.setVisibility(View.GONE);
		friendRequestGroupSpinner = (Spinner) friendRequestView
				.findViewById(R.id.friend_request_popup_groupSpinner);
		mFriendsGroupAdapter = new FriendsGroupAdapter(getActivity(),
				R.layout.friend_group_spinner_item, R.id.textView1,
				mCircleGroupDataList);
		friendRequestGroupSpinner.setAdapter(mFriendsGroupAdapter);
		friendRequestGroupSpinner.setOnItemSelectedListener(this);
		friendRequestMessageEditText = (EditText) friendRequestView
				.findViewById(R.id.friend_request_popup_messageEditText);
		friendRequestView.findViewById(R.id.friend_request_popup_cancelTextView).setOnClickListener(this);
		friendRequestView.findViewById(R.id.friend_request_popup_sendRequestTextView).setOnClickListener(this);
		friendRequestView.findViewById(R.id.friend_request_popup_sendRequestTextView).setOnClickListener(this);
		mCircleRequestsAdapter = new ItemsAdapter(getActivity(), mCircleRequestDataList);
		mSuggestedFriendListView.setAdapter(mCircleRequestsAdapter);
		// The two requests run in parallel and their responses can arrive in either order; the row
		// action button covers the case where the groups have not arrived yet.
		getData();
		getDataForSuggestedFriends();

		// Stores the moment three days after now, formatted as weekday, day, month, year and
		// 24-hour time, under Common.KEY_CURRENT_TIME.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 3);
		DateFormat df = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm");
		String date = df.format(cal.getTime());
		commonObj.setStringValue(Common.KEY_CURRENT_TIME, date);

		return rootView;
	}

	/**
	 * Only the up/home item is handled, popping this fragment; any other item returns false so it
	 * can be handled elsewhere.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isConsumed = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			activityCallback.popFragments();
			isConsumed = true;
			break;
		}
		return isConsumed;
	}

	/**
	 * Asks for at most 10 recommendations for the logged-in user id, which is sent as a query
	 * parameter.
	 */
	private void getDataForSuggestedFriends() {
		String uri = Common.BASE_URL
				+ "Friend/GetRecommendedFriends?UserProfileId="
				+ LoginManager.getInstance(getActivity()).getUserId()
				+ "&FriendCount=10";
		getDataCircleRequestsCall(uri, R.id.circles_request_suggestedLayout);
	}

	/**
	 * Sends a GET request whose JSON array reply is read into CircleRequestData objects and
	 * replaces the suggestion list. The headers come from LoginManager. Response headers go to
	 * handleResponseHeader before Volley turns the body into a string. When there is no network,
	 * the request is never queued, and the message view is shown instead of the loading view.
	 */
	void getDataCircleRequestsCall(final String uri,
								   final int whichFragment) {
		StringRequest sr = null;
		try {
			CommonApplication.getInstance().logDebug("uri: " + uri);
			sr = new StringRequest(Request.Method.GET, uri,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// The response can arrive after the fragment's view is gone; the view
							// check skips all UI work in that case.
							if (getView() != null) {
								CommonApplication.getInstance().logDebug(
										response);
								loadingView.hide();
								Gson gson = new Gson();
								CircleRequestData[] suggestedFriendsdata = gson
										.fromJson(response,
												CircleRequestData[].class);
								// Replaces the list rather than appending to it, so each reload
								// shows only the latest reply; an empty array leaves the list
								// empty and the adapter shows no rows.
								if (!mCircleRequestDataList.isEmpty()) {
									mCircleRequestDataList.clear();
								}
								if (suggestedFriendsdata.length > 0) {
									mCircleRequestDataList
											.addAll(Arrays
													.asList(suggestedFriendsdata));
								}
								mCircleRequestsAdapter.notifyDataSetChanged();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (getView() != null) {
								CommonApplication.logErrorAPI(uri, error);
								loadingView.hide();
							}

						}
					}) {
				@Override
				protected Response<String> parseNetworkResponse(
						NetworkResponse response) {
					LoginManager.getInstance(getActivity())
							.handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headerMap = LoginManager.getInstance(
							getActivity()).getDefaultHeaders();
					return headerMap;
				}
			};

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every request in this class uses HHRetryPolicy for its timeout and retry behaviour.
		sr.setRetryPolicy(new HHRetryPolicy());
		if (commonObj.isNetworkAvailable()) {
			// The loading view is shown only when the request is actually queued, and it is hidden
			// again in either callback.
			requestQueue.add(sr);
			loadingView.show();
		} else {
			mMessageView.show();
		}

	}

	/**
	 * The position indexes mCircleGroupDataList directly because the spinner's adapter is backed
	 * by that same list; for example, position 1 stores the id of the second group.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.friend_request_popup_groupSpinner:
			selectedGroupId = mCircleGroupDataList.get(position)
					.getCircleGroupId();
			break;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Renders circle group names in the spinner; mList is the same list passed to super, so
	 * mList.get(position) matches the adapter's own items.
	 */
	public class FriendsGroupAdapter extends ArrayAdapter<CircleGroupData> {

		ArrayList<CircleGroupData> mList;

		public FriendsGroupAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<CircleGroupData> objects) {
			super(context, resource, textViewResourceId, objects);
			this.mList = objects;
		}

		/**
		 * Reuses convertView when one is given and sets the font and group name on every call, so
		 * a recycled view never shows a stale name.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.friend_group_spinner_item, null);
			}
			((TextView) view.findViewById(R.id.textView1))
					.setTypeface(commonObj.getDefaultFontOne());
			((TextView) view.findViewById(R.id.textView1)).setText(mList.get(
					position).getCircleGroupName());
			return view;
		}

		/**
		 * Same binding as getView but uses the dropdown row layout for the open spinner.
		 */
		@Override
		public View getDropDownView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.friend_group_spinner_dropdown_item, parent,
						false);
			}
			((TextView) view.findViewById(R.id.textView1))
					.setTypeface(commonObj.getDefaultFontOne());
			((TextView) view.findViewById(R.id.textView1)).setText(mList.get(
					position).getCircleGroupName());
			return view;
		}
	}

	/**
	 * Caches a row's child views in the row's tag so findViewById runs once per inflated row, not
	 * once per bind.
	 */
	public class ViewHolder {
		TextView titleTextView, locationTextView, distanceTextView,
				lastLoginDate;
		LinearLayout backView;
		ImageView userImageview;
		Button actionButton, acceptRequestButton;
	}

	/**
	 * Draws one row per suggested friend straight from the fragment's shared list; getCount
	 * follows that list, so it changes as soon as the list is refilled.
	 */
	public class ItemsAdapter extends BaseAdapter {
		int commentId;
		Context context;
		ArrayList<CircleRequestData> list;

		public ItemsAdapter(FragmentActivity activity,
				ArrayList<CircleRequestData> mCircleRequestDataList) {
			list = mCircleRequestDataList;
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
			// Row ids are simply positions; no stable id from the data is used.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// A new row is inflated and its holder built only when no recycled view is offered;
			// otherwise the holder is read back from the tag.
			if (convertView == null) {
				convertView = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.fragment_circles_request_list_row,
								parent, false);
				holder = new ViewHolder();

				holder.titleTextView = (TextView) convertView
						.findViewById(R.id.circle_request_list_TitleTextView);
				holder.locationTextView = (TextView) convertView
						.findViewById(R.id.friend_list_LocationTextView);
				holder.distanceTextView = (TextView) convertView
						.findViewById(R.id.friend_list_distanceTextView);
				holder.lastLoginDate = (TextView) convertView
						.findViewById(R.id.friend_list_lastLoginTextView);
				holder.backView = (LinearLayout) convertView
						.findViewById(R.id.circle_request_list_LinearLayout);
				holder.userImageview = (ImageView) convertView
						.findViewById(R.id.circle_request_list_ImageView);
				holder.acceptRequestButton = (Button) convertView
						.findViewById(R.id.circle_request_list_acceptRequestButton);
				holder.actionButton = (Button) convertView
						.findViewById(R.id.circle_request_list_actionButton);
				holder.titleTextView.setTypeface(commonObj
						.getDefaultFontOne());
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows alternate colours by position: row 0 gets list_color1, row 1 list_color2, row 2
			// list_color1 again. The colour is set on every bind because recycled rows keep their
			// old background.
			if (position % 2 == 0) {
				holder.backView.setBackgroundColor(getResources().getColor(
						R.color.list_color1));
			} else {
				holder.backView.setBackgroundColor(getResources().getColor(
						R.color.list_color2));
			}
			final CircleRequestData data = list.get(position);
			// The row's data is tagged onto both buttons. On this screen the accept button is
			// always hidden, and the action button always shows the send-request image.
			holder.acceptRequestButton.setTag(data);
			holder.actionButton.setTag(data);
			holder.acceptRequestButton.setVisibility(View.GONE);
			holder.actionButton
					.setBackgroundResource(R.drawable.hh_usergroup_send_request);
			holder.acceptRequestButton.setVisibility(View.GONE);
			// The title is only updated when a name is present.
			if (data.getFriendUserName() != null) {
				holder.titleTextView.setText(data.getFriendUserName());
			}
			// The image URL is built from the row image's width and height dimensions, converted
			// to whole pixels by the int cast.
			mImageLoader.displayImage(
					Common.getImageUrl(
							data.getFriendImageUrl(),
							(int) getResources()
									.getDimension(
											R.dimen.circles_request_list_imageview_width),
							(int) getResources()
									.getDimension(
											R.dimen.circles_request_list_imageview_height)),
					holder.userImageview,
					ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
			// A missing location or last-login value shows the null_value string instead.
			if (data.getGeoLocation() != null) {
				holder.locationTextView.setText(data.getGeoLocation());
			} else {
				holder.locationTextView.setText(R.string.null_value);
			}
			// Any distance below 1 reads "Close by"; otherwise the number is followed by
			// distanceUnit, so a distance of 3 shows as 3 followed by that unit.
			if (data.getDistance() < 1) {
				holder.distanceTextView.setText("Close by");
			} else {
				holder.distanceTextView.setText(data.getDistance() + distanceUnit);
			}

			if (data.getLastLogin() != null) {
				holder.lastLoginDate.setText(data
						.getLastLogin());
			} else {
				holder.lastLoginDate.setText(R.string.null_value);
			}

			// When groups are loaded, remembers this row and toggles the panel. Otherwise it shows
			// a toast and requests the groups again, so the user has to tap a second time once
			// they arrive.
			holder.actionButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mCircleGroupDataList.size() > 0) {
						// position is fixed when the row is bound, and the list is read again at
						// click time.
						mSelectedCircleRequestData = list.get(position);
						animateFriendRequestView();
					} else {
						commonObj.showShortToast("Getting groups");
						getData();
					}
				}
			});
			// Tapping the picture opens the person's detail profile, passing their unique name in
			// the bundle.
			holder.userImageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DetailProfileFragment fragmen_profile = new DetailProfileFragment();
					Bundle bundle = new Bundle();
					bundle.putString(KEY_USER_UNIQUE_NAME, list.get(position).getUserProfileUniqueName());
					fragmen_profile.setArguments(bundle);
					activityCallback.pushFragments("", fragmen_profile,
							true, true);
				}
			});

			return convertView;
		}
	}

	/**
	 * Cancel is pressed from inside the visible panel, so toggling hides it; the typed message is
	 * also discarded. Send leaves the panel open until the request's callback closes it.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.friend_request_popup_cancelTextView) {
			animateFriendRequestView();
			commonObj.hideKeyboard(friendRequestMessageEditText);
			friendRequestMessageEditText.setText("");
		} else if (v.getId() == R.id.friend_request_popup_sendRequestTextView) {
			sendFriendRequest();
			commonObj.hideKeyboard(friendRequestMessageEditText);
		}
	}

	/**
	 * Only flips visibility, with no animation. Before showing the panel it refills it from
	 * mSelectedCircleRequestData, which must already be set.
	 */
	private void animateFriendRequestView() {
		if (friendRequestView.getVisibility() == View.VISIBLE) {
			friendRequestView.setVisibility(View.GONE);
		} else {
			setupFriendRequestView();
			friendRequestView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Fills the panel with the selected person's picture at the popup size and their name in the
	 * default font.
	 */
	private void setupFriendRequestView() {
		String nameString = mSelectedCircleRequestData
				.getFriendUserName();
		String imageUrlString = mSelectedCircleRequestData
				.getFriendImageUrl();
		mImageLoader
				.displayImage(
						Common.getImageUrl(
								imageUrlString,
								(int) getResources().getDimension(
										R.dimen.popup_image_width),
								(int) getResources().getDimension(
										R.dimen.popup_image_height)),
						(ImageView) friendRequestView
								.findViewById(R.id.friend_request_popup_ImageView),
						ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
		((TextView) friendRequestView
				.findViewById(R.id.friend_request_popup_titleTextView))
				.setTypeface(commonObj.getDefaultFontOne());
		((TextView) friendRequestView
				.findViewById(R.id.friend_request_popup_titleTextView))
				.setText(nameString);
		// Preselects the second group in the spinner, or the first when there is only one. The
		// listener on the spinner copies that group's id into selectedGroupId, which is sent as
		// SenderCircleGroupID.
		friendRequestGroupSpinner.setSelection(mCircleGroupDataList.size() > 1 ? 1 : 0);
	}

	/**
	 * POSTs the friend request as form parameters. Volley calls getParams only when it builds the
	 * body, so the message text and selectedGroupId are read at that point, not when this method
	 * runs. The panel is closed by either callback.
	 */
	private void sendFriendRequest() {
		StringRequest sr = null;

		try {
			String uri = Common.BASE_URL + "Friend/PostInsertFriend";
			sr = new StringRequest(StringRequest.Method.POST, uri,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (getView() != null) {
								CommonApplication.getInstance().logDebug(
										response.toString());
								loadingView.hide();
								try {
									JSONObject responseObject = new JSONObject(
											response);
									// A Status of 1 shows the server's Message in an alert and
									// clears the typed text. The suggestions are reloaded whatever
									// the status.
									if (responseObject.getInt("Status") == 1) {
										commonObj.showAlertDialog(responseObject
												.getString("Message"));
										friendRequestMessageEditText
												.setText("");
									}
									getDataForSuggestedFriends();
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Reached even when the reply is not valid JSON, so the panel is
								// toggled closed in every response case.
								loadingView.hide();
								animateFriendRequestView();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (getView() != null) {
								// On failure the panel is also toggled closed, and the typed
								// message is kept.
								CommonApplication.logErrorAPI(uri, error);
								loadingView.hide();
								animateFriendRequestView();
							}
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					// The sender is the logged-in user and the receiver is the selected row's
					// recommended friend id; the last four entries are fixed values for every
					// request.
					Map<String, String> params = new HashMap<String, String>();
					params.put("SenderUserProfileID",
							LoginManager.getInstance(getActivity())
									.getUserId());
					params.put("ReceiverUserProfileID", String
							.valueOf(mSelectedCircleRequestData
									.getRecommendedFriendId()));
					params.put("SenderCircleGroupID",
							String.valueOf(selectedGroupId));
					params.put("SenderUserName", LoginManager.getInstance(
							getActivity()).getUserData().getUserName());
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
					LoginManager.getInstance(getActivity())
							.handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headerMap = LoginManager.getInstance(
							getActivity()).getDefaultHeaders();
					return headerMap;
				}
			};

		} catch (Exception e) {
			e.printStackTrace();
		}

		sr.setRetryPolicy(new HHRetryPolicy());

		if (commonObj.isNetworkAvailable()) {
			// Unlike the suggestions request, the loading view is shown here before queueing.
			loadingView.show();
			requestQueue.add(sr);
		} else {
			mMessageView.show();
		}
	}

	/**
	 * Loads the user's circle groups, with the user id as a path segment, into the spinner's list.
	 * No loading view is shown for this call, but its error callback still hides one.
	 */
	@SuppressWarnings({ "deprecation" })
	private void getData() {
		StringRequest sr = null;

		try {
			String uri = Common.BASE_URL
					+ "Friend/GetCirclesWithFriendCount/"
					+ LoginManager.getInstance(getActivity()).getUserId();
			CommonApplication.getInstance().logDebug("uri: " + uri);
			sr = new StringRequest(Request.Method.GET, uri,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (getView() != null) {
								CircleGroupData[] circleGroupDatas = new Gson()
										.fromJson(response,
												CircleGroupData[].class);
								// The list is cleared unconditionally, so groups from an earlier
								// load never stay mixed in with new ones.
								mCircleGroupDataList.clear();
								mCircleGroupDataList
										.addAll(Arrays.asList(circleGroupDatas));

								mFriendsGroupAdapter.notifyDataSetChanged();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (getView() != null) {
								CommonApplication.logErrorAPI(uri, error);
								loadingView.hide();
							}
						}
					}) {
				@Override
				protected Response<String> parseNetworkResponse(
						NetworkResponse response) {
					LoginManager.getInstance(getActivity())
							.handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return LoginManager.getInstance(getActivity())
							.getDefaultHeaders();
				}
			};

		} catch (Exception e) {
			e.printStackTrace();
		}

		sr.setRetryPolicy(new HHRetryPolicy());

		// When offline, the groups stay as they were, and the row action button will keep asking
		// for them.
		if (commonObj.isNetworkAvailable()) {
			requestQueue.add(sr);
		} else {
			mMessageView.show();
		}
	}
}
