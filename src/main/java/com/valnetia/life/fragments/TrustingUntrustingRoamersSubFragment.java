/*
 * Shows one list of roamer requests, passed in as a JSON array in the fragment arguments, and lets
 * the user either multi-select and delete entries (the gave and received types) or accept and
 * reject them (the pending type). onCreateView builds the list once and caches the root view, and
 * the adapter draws each row according to the request type and the edit flag. Checkbox clicks go
 * through changedState, which rebuilds the comma-joined id string and the delete flag, and then
 * onPrepareOptionsMenu redraws a single menu item as "Edit" or "Delete". Both network calls POST
 * through requestQueue and, on success, ask the parent TrustedUntrustedUsers fragment to reload
 * its data.
 */
package com.valnetia.life.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.RequestingUserDataModel;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * getParentFragment is cast to TrustedUntrustedUsers in several places, so hosting this fragment
 * under any other parent throws a ClassCastException on those paths.
 */
public class TrustingUntrustingRoamersSubFragment extends BaseFragment {

	private View rootView;
	private ListView trustRoamersListView;
	private TextView recordNotFound;
	ItemsAdapter mAdapter;
	/**
	 * The request type decides the controls: GAVE and RECEIVED allow multi-select deletion, and
	 * PENDING shows per-row accept and reject buttons instead.
	 */
	public static final int REQUEST_TYPE_GAVE = 0;
	public static final int REQUEST_TYPE_RECEIVED = 1;		
	public static final int REQUEST_TYPE_PENDING = 2;
	/**
	 * Argument key whose value is a JSON array of RequestingUserDataModel, parsed with Gson in
	 * onCreateView.
	 */
	public static final String KEY_FROM_TRUSTED_USERS = "keyfromtrustedusers";
	private LoadingView mLoadingView;	
	private MessageView mMessageView;
	ActionBar actionBar;
	/**
	 * Fixed id so onPrepareOptionsMenu can remove and re-add the same item on every menu rebuild.
	 */
	private static final int EDIT_MENU_ITEM_ID = 0;
	private RequestingUserDataModel[] mFilteredData;
	/**
	 * The same list object is handed to the adapter, so selection flags set on its elements show
	 * up after notifyDataSetChanged.
	 */
	ArrayList<RequestingUserDataModel> filteredList = new ArrayList<RequestingUserDataModel>();
	/**
	 * When true, the adapter shows a checkbox on every row.
	 */
	private boolean isEditPresses = false;
	/**
	 * Indices of selected rows, rebuilt on each checkbox click; only its size is used, to decide
	 * whether delete is enabled.
	 */
	ArrayList<Integer> mFriendDataTempList = new ArrayList<Integer>();
	/**
	 * Comma-joined request ids of the selected rows, or null when none is selected; deletePressed
	 * sends it.
	 */
	String deletedRequest = null;
	public static final String KEY_REQUEST_TYPE = "KeyRequestType";
	/**
	 * Stays GAVE unless arguments carrying the data key also set the type.
	 */
	private int requestType = REQUEST_TYPE_GAVE;
	/**
	 * True while at least one row is selected; it gates both the enabled state and the action of
	 * the Delete item.
	 */
	private boolean enableDeleteIcon = false;
	/**
	 * True once Edit was tapped, which switches the menu item's title to "Delete".
	 */
	private boolean showDeleteIcon = false;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Called on every view creation so the fragment keeps contributing its Edit/Delete item to
		// the options menu.
		setHasOptionsMenu(true);
		// The root view is cached, so when the view is requested again the same views and adapter
		// are reused and the arguments are not parsed again.
		if (rootView == null) {
			if (this.getArguments() != null
					&& this.getArguments().containsKey(KEY_FROM_TRUSTED_USERS)) {
				Gson gson = new Gson();
				mFilteredData = (gson.fromJson(this.getArguments().getString(
						KEY_FROM_TRUSTED_USERS),
						RequestingUserDataModel[].class));
				// getInt returns 0, which is REQUEST_TYPE_GAVE, when the key is absent.
				this.requestType = this.getArguments().getInt(KEY_REQUEST_TYPE);
			}
			filteredList.clear();
			rootView = inflater.inflate(
					R.layout.trusting_untrusting_roamers_sub_layout, container,
					false);
			trustRoamersListView = (ListView) rootView
					.findViewById(R.id.trusting_roamers_sub_List_View);
			recordNotFound = (TextView) rootView
					.findViewById(R.id.trust_roamers_NoRecordText);
			mLoadingView = (LoadingView) rootView
					.findViewById(R.id.loading_View);
			mMessageView = (MessageView) rootView
					.findViewById(R.id.message_View);
			// For example, a two-element JSON array fills filteredList with two entries and hides
			// the no-record text; a null or empty array leaves the list empty and shows it.
			if (mFilteredData != null && mFilteredData.length > 0) {
				if (!filteredList.isEmpty()) {
					filteredList.clear();
				}
				filteredList.addAll(Arrays.asList(mFilteredData));
			}
			if (filteredList.size() > 0) {
				recordNotFound.setVisibility(View.GONE);
			} else {
				recordNotFound.setVisibility(View.VISIBLE);
			}
			mAdapter = new ItemsAdapter(getActivity(), filteredList,
					requestType);
			trustRoamersListView.setAdapter(mAdapter);
		}
		return rootView;
	}

	/**
	 * Returns true only for Home; the Edit/Delete branch returns false after acting.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home: {
			this.activityCallback.popFragments();
			return true;
		}
		case EDIT_MENU_ITEM_ID:
			// Compared against the titles set in onPrepareOptionsMenu, so the strings in both
			// places must match exactly.
			if (item.getTitle().equals("Edit")) {
				editPressed(true);
				showDeleteIcon = true;
				getActivity().invalidateOptionsMenu();
			} else {
				// call delete
				if (enableDeleteIcon) {
					// With nothing selected the tap does nothing, matching the disabled state set
					// in onPrepareOptionsMenu.
					deletePressed();
				}
			}

			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		// Removing before adding keeps exactly one item with this id across repeated
		// invalidateOptionsMenu calls.
		menu.removeItem(EDIT_MENU_ITEM_ID);
		MenuItem editItem = menu.add(0, EDIT_MENU_ITEM_ID, 0, "");
		// The item is hidden for an empty list and for the PENDING type, so deletion is offered
		// only for GAVE and RECEIVED with at least one row.
		if (filteredList.size() > 0
				&& (requestType == REQUEST_TYPE_GAVE || requestType == REQUEST_TYPE_RECEIVED)) {
			editItem.setVisible(true);
			if (showDeleteIcon) {
				editItem.setTitle("Delete");
				// if delete icon is now visible , check condition based on
				// delete icon
				if (enableDeleteIcon) {
					editItem.setEnabled(true);
				} else {
					editItem.setEnabled(false);
				}
			} else {
				editItem.setTitle("Edit");
				editItem.setEnabled(true);
			}
		} else {
			editItem.setVisible(false);
		}

		// Applied to the item whether or not it is visible.
		editItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		super.onPrepareOptionsMenu(menu);
	}

	public void editPressed(boolean isTrue) {

		// Does nothing while the view is not created, so the flag is only changed while the list
		// is on screen.
		if (getView() != null) {
			isEditPresses = isTrue;
			mAdapter.notifyDataSetChanged();
		}
	}

	public void deletePressed() {
		// The caller only reaches this when enableDeleteIcon is true, which changedState sets
		// together with a non-null id string.
		deleteRoamersRequest(deletedRequest);
	}

	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		View backView;
		ImageView rejectRequest;
		ImageView acceptRequest;
		CircularImageView userImageview;
		TextView userNameTextView;
		CheckBox mCheckBox;
	}

	public class ItemsAdapter extends BaseAdapter {
		int commentId;
		Context context;
		ArrayList<RequestingUserDataModel> list;
		/**
		 * A copy of the type given at construction that shadows the fragment's field of the same
		 * name.
		 */
		int requestType;

		public ItemsAdapter(FragmentActivity activity,
				ArrayList<RequestingUserDataModel> mList, int requestType) {
			list = mList;
			context = activity;
			this.requestType = requestType;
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
			// The position doubles as the id, so ids are not stable when the list contents change.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			// New rows are inflated and their typeface set only when no recycled view is offered.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.trusted_roamers_list_row, parent, false);
				holder = new ViewHolder();
				holder.userNameTextView = (TextView) convertView
						.findViewById(R.id.user_name_text);
				holder.userImageview = (CircularImageView) convertView
						.findViewById(R.id.leftUserImageView);
				holder.mCheckBox = (CheckBox) convertView
						.findViewById(R.id.delete_check_box);
				holder.backView = (View) convertView.findViewById(R.id.front);
				holder.rejectRequest = (ImageView) convertView
						.findViewById(R.id.cancel_image_view);
				holder.acceptRequest = (ImageView) convertView
						.findViewById(R.id.accept_request);
				holder.userNameTextView.setTypeface(commonObj
						.getDefaultFontOne());
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Checked state and visibility are reset on every bind, because a recycled row still
			// carries the previous row's state.
			holder.mCheckBox.setChecked(list.get(position).isSelected());
			if (isEditPresses) {
				holder.mCheckBox.setVisibility(View.VISIBLE);
			} else {
				holder.mCheckBox.setVisibility(View.GONE);
			}
			// Alternating backgrounds: position 0 gets list_color1, position 3 gets list_color2.
			if (position % 2 == 0) {
				holder.backView.setBackgroundColor(getResources().getColor(
						R.color.list_color1));
			} else {
				holder.backView.setBackgroundColor(getResources().getColor(
						R.color.list_color2));
			}

			final RequestingUserDataModel data = list.get(position);
			// Pending rows with getRequestedByOperator equal to 1 get only the reject button;
			// other pending rows get both, and the other types get neither.
			if (requestType == REQUEST_TYPE_PENDING) {
				if (data.getRequestedByOperator() == 1) {
					holder.rejectRequest.setVisibility(View.VISIBLE);
					holder.acceptRequest.setVisibility(View.GONE);
				} else {
					holder.rejectRequest.setVisibility(View.VISIBLE);
					holder.acceptRequest.setVisibility(View.VISIBLE);
				}
			} else {
				holder.rejectRequest.setVisibility(View.GONE);
				holder.acceptRequest.setVisibility(View.GONE);
			}
			mImageLoader.displayImage(
					Common.getImageUrl(data.getUserImageUrl(),
							MainActivity.ImageSizeRoundL,
							MainActivity.ImageSizeRoundL),
					holder.userImageview,
					ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
			holder.userNameTextView.setText(data.getUserName());

			// navigation on detail profile page
			holder.userImageview.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// on user profile detail
					DetailProfileFragment fragmen_profile = DetailProfileFragment
							.getInstance();
					Bundle bundle = new Bundle();
					// The profile id is passed as a string under "useruniquename".
					bundle.putString("useruniquename",
							String.valueOf(data.getUserProfileId()));
					fragmen_profile.setArguments(bundle);
					activityCallback.pushFragments("", fragmen_profile, true,
							true);
				}
			});
			// navigation to shared user detail
			holder.backView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GetSharedUserDetail frag1 = GetSharedUserDetail
							.getInstance();
					Bundle bundle = new Bundle();
					bundle.putString("keyuserrequestlocation",
							String.valueOf(data.getUserProfileId()));
					frag1.setArguments(bundle);
					activityCallback.pushFragments("", frag1, true, true);
				}
			});
			// The click goes to changedState, which flips the model flag instead of reading the
			// checkbox, keeping the model as the source of truth.
			holder.mCheckBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changedState(position);
				}
			});
			holder.acceptRequest.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					int id = 2; // accept request
					// Accept goes out only when the parent holds a last location with a nonzero
					// latitude; otherwise an alert is shown and no request is made.
					if(((TrustedUntrustedUsers) getParentFragment()).mLastLocation!=null
							&& ((TrustedUntrustedUsers) getParentFragment()).mLastLocation.getLatitude()!=0)
						acceptRejectLocationRequest(list.get(position), position, id);
					else
						commonObj.showAlertDialog("This function requires ROAMLIFE to use your GPS");
				}
			});

			holder.rejectRequest.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Reject has no location check; getParams then sends whatever the parent's
					// location holds, or "0.0" coordinates.
					int id = 3; // reject request
					acceptRejectLocationRequest(list.get(position), position,
							id);
				}
			});

			return convertView;
		}
	}

	/**
	 * Both branches flip isSelected, so the net effect is a toggle of this row's flag.
	 */
	private void changedState(final int position) {

		if (filteredList.get(position).isSelected()) {
			filteredList.get(position).setSelected(
					!filteredList.get(position).isSelected());
		} else {
			if (!filteredList.get(position).isSelected()) {
				filteredList.get(position).setSelected(
						!filteredList.get(position).isSelected());
			}
		}
		mAdapter.notifyDataSetChanged();
		mFriendDataTempList.clear();
		for (int i = 0; i < filteredList.size(); i++) {
			if (filteredList.get(i).isSelected()) {
				mFriendDataTempList.add(i);
			}
		}
		// Example: rows with request ids 11 and 15 selected build "11,15,", and trimming the last
		// character gives "11,15".
		StringBuffer friendIds = new StringBuffer();
		for (int i = 0, size = filteredList.size(); i < size; i++) {
			if (filteredList.get(i).isSelected()) {
				friendIds.append(filteredList.get(i).getRequestId());
				friendIds.append(",");
			}
		}
		if (friendIds.length() > 0) {
			// selected request ids without the trailing comma
			deletedRequest = friendIds.substring(0, friendIds.length() - 1);
		} else {
			deletedRequest = null;
		}
		// The Delete item becomes enabled when any row is selected and disabled when none is.
		if (mFriendDataTempList.size() > 0) {
			onShouldDelete(true);
		} else {
			onShouldDelete(false);
		}
	}

	public void onShouldDelete(boolean shouldDelete) {

		if (shouldDelete) {
			enableDeleteIcon = true;
		} else {
			enableDeleteIcon = false;
		}
		// invalidateOptionsMenu makes onPrepareOptionsMenu run again and apply the new enabled
		// state; it is skipped while detached.
		if (getActivity() != null) {
			getActivity().invalidateOptionsMenu();
		}
	}

	public void onUpdateTrustedList() {
		// Resets the menu title to "Edit" before the parent reloads the data.
		showDeleteIcon = false;
		((TrustedUntrustedUsers) getParentFragment()).updateData();
	}

	public void onUpdatePendingRequest() {
		((TrustedUntrustedUsers) getParentFragment()).updateData();
	}

	/**
	 * POSTs the roamer profile id, the status id (2 from the accept button, 3 from reject), the
	 * request id and the current coordinates; the loading view is shown while the request runs and
	 * either callback hides it.
	 */
	public void acceptRejectLocationRequest(
			final RequestingUserDataModel requestingUserDataModel,
			final int position, final int id) {

		StringRequest sr = null;
		try {
			final String uri = Common.BASE_URL + "Profile" + "/"
					+ "AcceptRejectLocationRequest";
			sr = new StringRequest(Request.Method.POST, uri,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Responses that arrive after the view is gone are ignored, so no
							// views of a destroyed layout are touched.
							if (getView() != null) {
								CommonApplication.getInstance().logDebug(
										response);
								mLoadingView.hide();
								onUpdatePendingRequest();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (getView() != null) {
								CommonApplication.logErrorAPI(uri, error);
								mLoadingView.hide();
							}
						}
					}) {
				// Volley calls this when it sends the request, so the parent's location is read at
				// send time rather than when the button was tapped.
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("RoamerProfileId",
							String.valueOf(requestingUserDataModel
									.getUserProfileId()));
					params.put("StatusId", String.valueOf(id));
					params.put("RequestId", String.valueOf(requestingUserDataModel.getRequestId()));
					if(((TrustedUntrustedUsers) getParentFragment()).mLastLocation!=null){
						params.put("Latitude", String
								.valueOf(((TrustedUntrustedUsers) getParentFragment()).mLastLocation
										.getLatitude()));
						params.put("Longitude",String
								.valueOf(((TrustedUntrustedUsers) getParentFragment()).mLastLocation
										.getLongitude()));
					}else{
						// Without a location, zero coordinates are sent as strings.
						params.put("Latitude", "0.0");
						params.put("Longitude", "0.0");
					}
					return params;
				}

				@Override
				protected Response<String> parseNetworkResponse(
						NetworkResponse response) {
					// Response headers go to LoginManager before the body is parsed as a string.
					LoginManager.getInstance(getActivity())
							.handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					// Every attempt, including retries, carries LoginManager's default headers.
					return LoginManager.getInstance(getActivity())
							.getDefaultHeaders();
				}
			};

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());
		// When offline, the message view is shown and nothing is queued.
		if (commonObj.isNetworkAvailable()) {
			mLoadingView.show();
			requestQueue.add(sr);
		} else {
			mMessageView.show();
		}
	}

	/**
	 * Sends all selected request ids in one "RequestId" parameter, for example "11,15", to
	 * Profile/DeleteTrustedRoamers.
	 */
	public void deleteRoamersRequest(final String friendIds) {

		StringRequest sr = null;
		try {
			final String uri = Common.BASE_URL + "Profile" + "/"
					+ "DeleteTrustedRoamers";
			sr = new StringRequest(Request.Method.POST, uri,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (getView() != null) {
								CommonApplication.getInstance().logDebug(
										response);
								mLoadingView.hide();
								// On success the fragment leaves delete mode and the parent
								// reloads the lists.
								onUpdateTrustedList();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (getView() != null) {
								CommonApplication.logErrorAPI(uri, error);
								mLoadingView.hide();
							}
						}
					}) {
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("RequestId", String.valueOf(friendIds));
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
					return LoginManager.getInstance(getActivity())
							.getDefaultHeaders();
				}
			};

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());
		// When offline, the message view is shown and the deletion is not queued.
		if (commonObj.isNetworkAvailable()) {
			requestQueue.add(sr);
		} else {
			mMessageView.show();
		}
	}
}
