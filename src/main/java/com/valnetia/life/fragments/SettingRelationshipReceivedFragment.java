/*
 * Lists incoming relationship requests fetched with a Volley GET whose RequestType is 2, and lets
 * the user accept or reject each one. mDataList is shared by reference with ItemsAdapter, so each
 * change to it in the response handlers is followed by notifyDataSetChanged. Each row's accept and
 * reject buttons call acceptOrRejectWebCall, which POSTs that row's fields to
 * AddUpdateRelationshipRequest and updates the list on success. Tapping a row's photo opens the
 * sender's profile.
 */
package com.valnetia.life.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.RelationshipData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SettingRelationshipReceivedFragment extends BaseFragment {

	private LoadingView mLoadingView;
	private ListView contentListView;
	private MessageView mMessageView;
	private ItemsAdapter mListAdapter;

	/**
	 * The single list behind the ListView; the adapter keeps this same reference, so it is only
	 * changed in place, never reassigned.
	 */
	private ArrayList<RelationshipData> mDataList = new ArrayList<RelationshipData>();
	/**
	 * Codes sent as AcceptRejectCancelType and checked in the POST response to choose between
	 * clearing the list and removing one row.
	 */
	private int RELATIONSHIP_ACCEPT_ID = 1;
	private int RELATIONSHIP_REJECT_ID = 2;

	public SettingRelationshipReceivedFragment() {
	}

	public static SettingRelationshipReceivedFragment getInstance() {
		return new SettingRelationshipReceivedFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		setHasOptionsMenu(true);
		View rootView = inflater.inflate(
				R.layout.fragment_setting_relationship_received, container,
				false);

		mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
		mLoadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
		contentListView = (ListView) rootView
				.findViewById(R.id.content_list);

		// Created before getData runs so the response handler always has an adapter to notify.
		mListAdapter = new ItemsAdapter(getActivity(), mDataList);
		contentListView.setAdapter(mListAdapter);

		getData();
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	/**
	 * Fetches received requests; unlike the current-status screen, it shows the loading view on
	 * every load.
	 */
	private void getData() {
		StringRequest sr = null;
		try {
			String uri = Common.BASE_URL
					+ "friend/GetAllReceivedSentRequestForRelationship?RequestType=2";

			sr = new StringRequest(Request.Method.GET, uri,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							if (getView() != null) {
								mLoadingView.hide();
								// Old rows are cleared and the adapter is told at once, so an
								// empty reply leaves an empty list rather than stale rows.
								if (!mDataList.isEmpty()) {
									mDataList.clear();
									mListAdapter.notifyDataSetChanged();
								}
								// kk reads hours in the range 1 to 24 for the date fields of
								// RelationshipData.
								Gson mGson = new GsonBuilder().setDateFormat(
										"yyyy-MM-dd kk:mm:ss").create();

								RelationshipData[] data = mGson
										.fromJson(
												response,
												RelationshipData[].class);

								// Null covers an empty body, for which Gson returns null; in that
								// case the list simply stays empty.
								if (data != null && data.length > 0) {
									mDataList.addAll(Arrays.asList(data));
									mListAdapter.notifyDataSetChanged();
								} 
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (getView() != null) {
								if (error.getMessage() != null) {
									// Only errors that carry a message raise a dialog; every error
									// is logged with the request URL.
									commonObj.showAlertDialog(error.getMessage());
								}
								CommonApplication.logErrorAPI(uri, error);

								mLoadingView.hide();
							}
						}
					}) {
				// Runs on Volley's network thread; LoginManager sees the response headers before
				// the body is decoded.
				protected Response<String> parseNetworkResponse(
						NetworkResponse response) {
					LoginManager.getInstance(getActivity())
							.handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				// Every request carries LoginManager's default headers.
				public Map<String, String> getHeaders()
						throws com.android.volley.AuthFailureError {
					return LoginManager.getInstance(getActivity()).getDefaultHeaders();
				}
			};
		} catch (Exception e1) {
			mLoadingView.hide();
			e1.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());
		// When offline the request is never queued; mMessageView is shown and the list keeps what
		// it held.
		if (commonObj.isNetworkAvailable()) {
			mLoadingView.show();
			requestQueue.add(sr);

		} else {
			mMessageView.show();
		}

	}

	/**
	 * Posts an accept or reject for one request. On success, accepting clears the whole list,
	 * while rejecting removes only the row holding data. position is the index captured when the
	 * row was bound.
	 */
	private void acceptOrRejectWebCall(final int position,
			final RelationshipData data, final int acceptRejectType) {
		StringRequest sr = null;
		try {
			String uri = Common.BASE_URL
					+ "friend/AddUpdateRelationshipRequest";

			sr = new StringRequest(Request.Method.POST, uri,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							if (getView() != null) {
								CommonApplication.getInstance().logDebug("response: "+response);
								mLoadingView.hide();
								// Accepting clears every row, not just this one. Rejecting removes
								// the first element equal to data, which is the object the row was
								// bound to.
								if (acceptRejectType == RELATIONSHIP_ACCEPT_ID) {
									mDataList.clear();
								} else {
									mDataList.remove(data);
								}
								mListAdapter.notifyDataSetChanged();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (getView() != null) {
								// On failure the row stays in place and no dialog appears; the
								// error is only logged and the loading view hidden.
								CommonApplication.logErrorAPI(uri, error);

								mLoadingView.hide();
							}
						}
					}) {
				// Volley form-encodes these fields as the POST body. The relationship type id goes
				// under RequestType, and a missing day, month or year is sent as an empty string
				// so the encoder never gets a null value.
				protected java.util.Map<String, String> getParams()
						throws com.android.volley.AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();

					params.put(
							"Id",
							String.valueOf(data
									.getId()));
					params.put(
							"ToUserProfileId",
							String.valueOf(data
									.getFriendProfileId()));
					params.put(
							"RequestType",
							String.valueOf(data
									.getRelationshipTypeId()));
					params.put(
							"RelationshipDay",
							data.getRelationshipDay()==null?"":data.getRelationshipDay());
					params.put(
							"RelationshipMonth",
							data.getRelationshipMonth()==null?"":data.getRelationshipMonth());
					params.put(
							"RelationshipYear",
							data.getRelationshipYear()==null?"":data.getRelationshipYear());
					// Sends 1 for accept and 2 for reject, taken from the constants above.
					params.put("AcceptRejectCancelType",
							String.valueOf(acceptRejectType));
					return params;
				};

				protected Response<String> parseNetworkResponse(
						NetworkResponse response) {
					LoginManager.getInstance(getActivity())
							.handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				public Map<String, String> getHeaders()
						throws com.android.volley.AuthFailureError {
					return LoginManager.getInstance(getActivity()).getDefaultHeaders();
				}
			};
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());
		if (commonObj.isNetworkAvailable()) {
			// The loading view stays up while the POST is outstanding and is hidden by either
			// listener.
			mLoadingView.show();
			requestQueue.add(sr);

		} else {
			mMessageView.show();
		}

	}

	/**
	 * Reads the fragment's live mDataList, so its count follows every in-place change the fragment
	 * makes.
	 */
	public class ItemsAdapter extends BaseAdapter {

		Context context;

		int commentId;
		ArrayList<RelationshipData> list;

		public ItemsAdapter(FragmentActivity fragmentActivity,
				ArrayList<RelationshipData> mDataList) {
			this.list = mDataList;
			context = fragmentActivity;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * The position doubles as the id, so ids shift when a row is removed.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled. A row is inflated and its views cached in a ViewHolder tag only when
		 * convertView is null, and fonts are set only then because a recycled row keeps them.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.fragment_setting_relationship_received_list_row, parent, false);
				holder = new ViewHolder();

				holder.backView = (RelativeLayout) convertView
						.findViewById(R.id.back_view);

				holder.titleTextView = (TextView) convertView
						.findViewById(R.id.textView_username);

				holder.relationshipTypeTextView = (TextView) convertView
						.findViewById(R.id.textView_relationship_type);
				holder.dateTextView = (TextView) convertView
						.findViewById(R.id.textView_relationship_date);

				holder.userImageview = (ImageView) convertView
						.findViewById(R.id.imageView_user_profile);

				holder.acceptImageview = (ImageView) convertView
						.findViewById(R.id.relationship_accept_list_actionImageview);
				holder.rejectImageview = (ImageView) convertView
						.findViewById(R.id.relationship_reject_list_actionImageview);

				holder.titleTextView.setTypeface(commonObj.getDefaultFontOne());

				holder.relationshipTypeTextView
						.setTypeface(commonObj.getDefaultFontOne());

				holder.dateTextView.setTypeface(commonObj.getDefaultFontOne());

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// alternate row background colors
			if (position % 2 == 0) {
				// Even positions (0, 2, 4) take list_color1 and odd ones take list_color2. The
				// color is set on every bind because a recycled row can land at a position of the
				// other parity.
				holder.backView.setBackgroundColor(getResources().getColor(
						R.color.list_color1));
			} else {

				holder.backView.setBackgroundColor(getResources().getColor(
						R.color.list_color2));
			}
			// Captured as final so the listeners below act on this item; they are replaced on each
			// bind, so a recycled row never keeps an earlier item's handlers.
			final RelationshipData data = list.get(position);

			holder.titleTextView.setText(data.getFriendUserName());
			holder.relationshipTypeTextView.setText(data.getFriendUserName()
					+ " listed that you two are " + data.getRelationshipName()
					+ ".");
			// Same date build as the current-status screen: year Y, day D and month M become
			// Months_Short[i] D, Y, with i the index of M in Months.
			String date = "";
			if (data.getRelationshipYear() != null
					&& data.getRelationshipYear().length() > 0) {
				date += data.getRelationshipYear();
			}
			if (data.getRelationshipDay() != null
					&& data.getRelationshipDay().length() > 0) {
				date = data.getRelationshipDay() + ", " + date;
			}

			if (data.getRelationshipMonth() != null
					&& data.getRelationshipMonth().length() > 0) {
				date = SettingUpdateRelationshipFragment.Months_Short[Arrays
						.asList(SettingUpdateRelationshipFragment.Months)
						.indexOf(data.getRelationshipMonth())]
						+ " " + date;
			}
			// The else branch blanks the text so a recycled row does not show the previous item's
			// date.
			if(date.length()>0)
				holder.dateTextView.setText("Since: " + date);
			else
				holder.dateTextView.setText("");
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
			holder.acceptImageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is the value at bind time; acceptOrRejectWebCall finds the row to
					// drop by data, not by this index.
					acceptOrRejectWebCall(position, data,
							RELATIONSHIP_ACCEPT_ID);
				}
			});
			holder.rejectImageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					acceptOrRejectWebCall(position, data,
							RELATIONSHIP_REJECT_ID);
				}
			});

			holder.userImageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DetailProfileFragment fragmen_profile = DetailProfileFragment
							.getInstance();
					Bundle bundle = new Bundle();
					// The literal key equals
					// SettingRelationshipCurrentStatusFragment.KEY_USER_UNIQUE_NAME, and the
					// friend profile id is passed as its value.
					bundle.putString("useruniquename", String.valueOf(data.getFriendProfileId()));
					fragmen_profile.setArguments(bundle);
					activityCallback.pushFragments("", fragmen_profile, true, true);
				}
			});

			return convertView;
		}

	}

	/**
	 * Holds one row's views and is stored as that row's tag, so findViewById runs only when the
	 * row is inflated.
	 */
	public class ViewHolder {
		private TextView titleTextView;
		private TextView dateTextView;
		private TextView relationshipTypeTextView;
		private ImageView userImageview;
		private ImageView acceptImageview;
		private ImageView rejectImageview;
		private RelativeLayout backView;

	}

}
