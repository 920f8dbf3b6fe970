/*
 * Lets the user reorder their check-ins by dragging rows, then sends the ids of the first three as
 * the new order. onCreateView reads an optional JSON array of check-ins from the arguments and
 * wires a DragSortListView to a controller and to the onDrop listener. It then calls getData,
 * which fetches up to 20 check-ins and moves the passed-in ones to the head of listData. Drops and
 * fetches change listData in place, and the adapter holds the same list, so each change is
 * followed by notifyDataSetChanged. The Update item posts the new order and pops this fragment
 * when the server answers.
 */
package com.valnetia.life.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.UserCheckInListData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Edit my Hangouts order fragment */

public class MyHangoutsEditFragment extends BaseFragment {

	private DragSortListView mListView;
	private ItemsAdapter mItemsAdapter;
	private MessageView mMessageView;
	private LoadingView mLoadingView;

	private ActionBar actionBar;
	private static final int MENU_ITEM_UPDATE = 0;

	/**
	 * The adapter is given this same list object, so it must be changed in place and never
	 * reassigned, or the list view stops seeing updates.
	 */
	private ArrayList<UserCheckInListData> listData = new ArrayList<UserCheckInListData>();

	private DragSortController mController;

	/**
	 * These settings are passed to the controller once, in buildController, and dragEnabled is
	 * also passed to the list in onCreateView, so changing them after the view exists has no
	 * effect.
	 */
	public int dragStartMode = DragSortController.ON_DOWN;
	public boolean removeEnabled = false;
	public int removeMode = DragSortController.FLING_REMOVE;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;

	/**
	 * Moves the dragged item from its old index to its new one. For example, with [A,B,C,D] and
	 * drop(0,2), removing A gives [B,C,D] and inserting at 2 gives [B,C,A,D].
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				UserCheckInListData item = listData.get(from);
				listData.remove(item);
				listData.add(to, item);
				mItemsAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Callers set the KEY_CHECK_IN_DATA argument themselves if the current order should be kept at
	 * the top.
	 */
	public static MyHangoutsEditFragment getInstance() {
		MyHangoutsEditFragment fragment = new MyHangoutsEditFragment();
		return fragment;
	}

	/**
	 * JSON array of check-ins from the arguments, or null when none was passed. The getData
	 * response uses it to put those entries first.
	 */
	String responseData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// The host activity is cast to AppCompatActivity, so any other host throws
		// ClassCastException here.
		actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle("");
		View rootView = inflater.inflate(R.layout.fragments_my_hangouts_edit, container, false);
		if (getArguments() != null) {
			if (getArguments().containsKey(MyHangoutsFragment.KEY_CHECK_IN_DATA)) {
				responseData = getArguments().getString(
						MyHangoutsFragment.KEY_CHECK_IN_DATA);
			}
		}

		mLoadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
		mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
		mListView = (DragSortListView) rootView.findViewById(R.id.contentList);
		// The controller acts as both the float view manager and the touch listener, so drags
		// begin on the row view with id drag_handle.
		mController = buildController(mListView);
		mListView.setFloatViewManager(mController);
		mListView.setOnTouchListener(mController);
		mListView.setDragEnabled(dragEnabled);
		mListView.setDropListener(onDrop);
		// The adapter is attached before getData runs because the response callback calls
		// notifyDataSetChanged on it.
		mItemsAdapter = new ItemsAdapter(getActivity(), listData);
		mListView.setAdapter(mItemsAdapter);

		getData();

		return rootView;
	}

	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setClickRemoveId(R.id.click_remove);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		controller.setBackgroundColor(getResources().getColor(R.color.White));
		return controller;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem updateItem = menu.add(0, MENU_ITEM_UPDATE, 0, "");
		updateItem.setTitle("Update");
		updateItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean tf = true;
		switch (item.getItemId()) {
		case MENU_ITEM_UPDATE: {
			// With an empty list nothing is sent and the screen stays open.
			if (listData.size() > 0) {
				// only the first three check-ins are sent as the new order
				StringBuilder stringBuilder = new StringBuilder();
				// The loop walks the whole list but appends only indices 0 to 2. For example, ids
				// [7,3,9,5] give "7,3,9," and a two-item list [7,3] gives "7,3,".
				for (int i = 0; i < listData.size(); i++) {
					if (i<=2) {
						stringBuilder.append(listData.get(i).getCheckinId());
						stringBuilder.append(",");
					}
				}
				// Drops the trailing comma, so "7,3,9," becomes "7,3,9".
				if (stringBuilder.length() > 0) {
					stringBuilder.deleteCharAt(stringBuilder.length() - 1);
				}
				String sel_cat = stringBuilder.toString();
				UpdateCheckInData(sel_cat);
			}
		}
			break;
		// Going back pops the fragment without sending any change.
		case android.R.id.home: {
			activityCallback.popFragments();
		}
			break;
		default:
			// Returning false lets other handlers process menu items this fragment did not add.
			tf = false;
			break;

		}
		return tf;
	}

	/**
	 * Get the data from the server
	 * 
	 */
	private void getData() {
		StringRequest sr = null;
		try {
			// Only the first page, of size 20, is requested.
			final String uri = Common.BASE_URL + "activities/GetUserAllCheckInList?PageNumber=1&PageSize=20";
			sr = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// If the fragment's view is gone by the time the reply arrives, the reply is
					// ignored.
					if (getView() != null) {
						mLoadingView.hide();
						if (!listData.isEmpty()) {
							listData.clear();
							mItemsAdapter.notifyDataSetChanged();
						}
						UserCheckInListData[] datas = new Gson().fromJson(response, UserCheckInListData[].class);
						if (datas.length > 0) {
							listData.addAll(Arrays.asList(datas));
							// Example: fetched [A,B,C,D] with passed-in [C,A]. Removing C and A
							// gives [B,D], and inserting at 0 gives [C,A,B,D]. Passed-in entries
							// that were not fetched are still inserted.
							if (responseData!=null) {
								// move the passed-in check-ins to the top of the list
								UserCheckInListData[] backData = new Gson().fromJson(responseData, UserCheckInListData[].class);
								for (UserCheckInListData data : backData) {
									int index=getIndexByname(listData, data.getCheckinId());
									if (index!=-1) {
										listData.remove(index);
									}
								}
								listData.addAll(0,Arrays.asList(backData));
							}
							// An empty response leaves the list cleared, and the adapter was
							// already notified of the clear above.
							mItemsAdapter.notifyDataSetChanged();
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (getView() != null) {
						mLoadingView.hide();
						CommonApplication.logErrorAPI(uri, error);
					}
				}
			}) {
				@Override
				protected Response<String> parseNetworkResponse(NetworkResponse response) {
					// Response headers are given to LoginManager before Volley parses the body as
					// a string.
					LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return LoginManager.getInstance(getActivity()).getDefaultHeaders();
				}
			};
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());
		// When offline, the message view is shown and the request is never queued, so the spinner
		// stays hidden.
		if (commonObj.isNetworkAvailable()) {
			mLoadingView.show();
			requestQueue.add(sr);
		} else {
			mMessageView.show();
		}
	}
	/**
	 * Linear search by check-in id. Returns the index of the first match, or -1 when no entry
	 * matches.
	 */
	private int getIndexByname(ArrayList<UserCheckInListData> listData, long checkinId) {
		for (int i=0;i< listData.size() ;i++) {
			if (listData.get(i).getCheckinId() == checkinId) {
				return i;
			}
		}
		return -1;
	}


	/**
	 * Posts the comma-joined ids as the CheckinId form field. A successful reply pops this
	 * fragment, and a failure only hides the spinner and logs the error.
	 */
	private void UpdateCheckInData(final String checkId) {
		StringRequest sr = null;
		try {
			final String uri = Common.BASE_URL + "activities/UpdateUserCheckInOrder";
			sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					if (getView() != null) {
						mLoadingView.hide();
						activityCallback.popFragments();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (getView() != null) {
						mLoadingView.hide();
						CommonApplication.logErrorAPI(uri, error);
					}
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("CheckinId", checkId);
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
		} catch (Exception e1) {
			e1.printStackTrace();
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
	 * 
	 * list adapter class
	 * 
	 * 
	 * */

	public class ItemsAdapter extends BaseAdapter {
		ArrayList<UserCheckInListData> list;
		Context context;
		int commentId;

		float ratio = (float) 600
				/ (float) getResources().getDimension(R.dimen.my_route_sub_photo_size_map_width);
		int photoHeight = (int) getResources().getDimension(R.dimen.my_hangouts_photo_size_height);
		int mapheight = (int) (ratio * photoHeight);

		public ItemsAdapter(FragmentActivity activity, ArrayList<UserCheckInListData> mDataList) {
			list = mDataList;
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
			// The row position doubles as the item id, so ids change when rows are reordered.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows are inflated once and their TextViews cached in a ViewHolder tag, and
			// recycled rows reuse that holder.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.fragments_my_hangouts_edit_list_row, parent, false);

				holder = new ViewHolder();
				holder.checkInLocationTextView = (TextView) convertView
						.findViewById(R.id.my_hangouts_check_in_locations_textview);
				holder.lastCheckInTextView = (TextView) convertView.findViewById(R.id.my_hangouts_last_checkin_textView);
				holder.checkInCountTextView = (TextView) convertView
						.findViewById(R.id.my_hangouts_last_checkin_count_textView);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position % 2 == 0) {

			}

			final UserCheckInListData data = list.get(position);
			holder.checkInLocationTextView.setText(data.getCheckinLocation());
			holder.lastCheckInTextView.setText("Last CheckIn "+data.getLastCheckinTime());
			holder.checkInCountTextView.setText("CheckIn Count "+String.valueOf(data.getTotalNoOfCheckin()));
			return convertView;
		}
	}

	/**
	 * Holds a row's views so getView does not call findViewById again on recycled rows.
	 */
	public class ViewHolder {
		TextView checkInLocationTextView;
		TextView lastCheckInTextView;
		TextView checkInCountTextView;
	}

}
