/*
 * Shows one user's top check-ins, each with a static map image, and offers an Edit action only on
 * the logged-in user's own profile. onCreateView builds the view and adapter once, keeping
 * rootView for later calls. It reads the profile id and title from the arguments and sets isMenu
 * by comparing that id with the logged-in user id. Every call to onCreateView runs getData again.
 * Edit passes the current listData as JSON to MyHangoutsEditFragment. Tapping a row's map passes
 * that check-in and the profile id to MyRouteDetailFragment.
 */
package com.valnetia.life.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.UserCheckInListData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * 
 * 
 * My Hangouts List View Fragment
 * 
 * */

public class MyHangoutsFragment extends BaseFragment {

	private ItemsAdapter mItemsAdapter;
	private ListView mListView;
	private TextView emptyTextView;
	private MessageView mMessageView;
	private LoadingView mLoadingView;
	private static final int MENU_ITEM_EDIT = 0;
	private ActionBar actionBar;
	private String KEY_TITLE = "title_key";
	private String KEY_PROFILE_ID = "profileid";
	/**
	 * Public because MyHangoutsEditFragment reads its arguments under this key.
	 */
	public static final String KEY_CHECK_IN_DATA = "check_in_data";

	private ArrayList<UserCheckInListData> listData = new ArrayList<UserCheckInListData>();
	/**
	 * True until the first successful response. The loading spinner is shown only while it is
	 * true, so later refreshes happen without it.
	 */
	private boolean isFirst = true;
	/**
	 * Kept across onCreateView calls so the views, adapter and loaded list are reused instead of
	 * rebuilt.
	 */
	View rootView;
	/**
	 * Stays 0 when no profile id argument is given, and that 0 is then used in the request URL.
	 */
	private long userProfileId = 0;
	private String title = "";
	public static String TAG_USER_PROFILE_ID = "UserProfileId";
	public static String TAG_HANGOUT_DATA = "my_hangouts";

	private boolean isMenu = false;

	public static MyHangoutsFragment getInstance() {
		MyHangoutsFragment fragment = new MyHangoutsFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		// Only the first call reads arguments and finds views. Later calls skip straight to
		// getData.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragments_my_hangouts, container, false);
			if (getArguments() != null) {
				if (getArguments().containsKey(KEY_PROFILE_ID)) {
					// The id arrives as a string. A non-numeric or null value makes Long.valueOf
					// throw NumberFormatException.
					userProfileId = Long.valueOf(getArguments().getString(KEY_PROFILE_ID));
				}
				if (getArguments().containsKey(KEY_TITLE)) {
					title = getArguments().getString(KEY_TITLE);
				}
			}

			// the edit menu is only shown on the logged-in user's own hangouts
			if (String.valueOf(userProfileId).equals(LoginManager.getInstance(getActivity()).getUserId())) {
				isMenu = true;
			} else {
				isMenu = false;
			}

			// Forces onPrepareOptionsMenu to run again so the Edit item's visibility follows the
			// new isMenu.
			getActivity().invalidateOptionsMenu();

			actionBar.setTitle(title);
			mLoadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
			mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
			emptyTextView = (TextView) rootView.findViewById(R.id.emptyTextview);
			mListView = (ListView) rootView.findViewById(R.id.contentList);
			mItemsAdapter = new ItemsAdapter(getActivity(), listData);
			mListView.setAdapter(mItemsAdapter);
		}
		// Called outside the first-time block, so returning to this fragment, for example after
		// the edit screen pops, fetches the list again.
		getData();

		return rootView;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The item is removed before it is added, so repeated prepare calls do not stack duplicate
		// Edit items.
		menu.removeItem(MENU_ITEM_EDIT);
		MenuItem updateItem = menu.add(0, MENU_ITEM_EDIT, 0, "");
		updateItem.setTitle("Edit");
		updateItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		if (isMenu) {
			updateItem.setVisible(true);
		} else {
			updateItem.setVisible(false);
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean tf = true;
		switch (item.getItemId()) {
		case MENU_ITEM_EDIT: {
			// An empty list opens nothing, since the edit screen needs the current order.
			if (listData.size() > 0) {
				MyHangoutsEditFragment fragment = MyHangoutsEditFragment.getInstance();
				Bundle bundle = new Bundle();
				// The whole list is serialised as JSON. The edit fragment parses it back as a
				// UserCheckInListData array.
				bundle.putString(KEY_CHECK_IN_DATA, new Gson().toJson(listData));
				fragment.setArguments(bundle);
				activityCallback.pushFragments("", fragment, true, true);
			}
		}
			break;
		case android.R.id.home: {
			activityCallback.popFragments();
		}
			break;
		default:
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
			final String uri = Common.BASE_URL + "activities/GetUserTopThreeCheckInList?UserProfileId=" + userProfileId;
			sr = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					if (getView() != null) {
						mLoadingView.hide();
						// Set only on success, so after an error the next fetch shows the spinner
						// again.
						isFirst = false;
						if (!listData.isEmpty()) {
							listData.clear();
							mItemsAdapter.notifyDataSetChanged();
						}
						UserCheckInListData[] datas = new Gson().fromJson(response, UserCheckInListData[].class);
						if (datas.length > 0) {
							listData.addAll(Arrays.asList(datas));
							mItemsAdapter.notifyDataSetChanged();
							emptyTextView.setVisibility(View.GONE);
						} else {
							emptyTextView.setVisibility(View.VISIBLE);
							// The empty text differs depending on whether the profile shown is the
							// logged-in user's own.
							if (String.valueOf(userProfileId).equals(LoginManager.getInstance(getActivity()).getUserId())) {
								emptyTextView.setText("Checkin to add your Hangouts");
							} else {
								emptyTextView.setText("Ask me where I like to chill");
							}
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
			// Later fetches update the list without showing the spinner.
			if (isFirst) {
				mLoadingView.show();
			}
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

		/**
		 * Scales the row's photo height to a map 600 pixels wide. For example, a width dimension
		 * of 300px and a photo height of 150px give ratio 2.0 and mapheight 300, so the requested
		 * size is 600x300.
		 */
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and recycled through the ViewHolder tag, which now also
			// caches the map ImageView.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.fragments_my_hangouts_list_row, parent, false);

				holder = new ViewHolder();
				holder.checkInLocationTextView = (TextView) convertView
						.findViewById(R.id.my_hangouts_check_in_locations_textview);
				holder.lastCheckInTextView = (TextView) convertView.findViewById(R.id.my_hangouts_last_checkin_textView);
				holder.checkInCountTextView = (TextView) convertView
						.findViewById(R.id.my_hangouts_last_checkin_count_textView);
				holder.checkInMapImageView = (ImageView) convertView.findViewById(R.id.my_hangouts_image_map);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position % 2 == 0) {

			}

			final UserCheckInListData data = list.get(position);
			holder.checkInLocationTextView.setText(data.getCheckinLocation());
			holder.lastCheckInTextView.setText("Last CheckIn "+data.getLastCheckinTime());
			holder.checkInCountTextView.setText("Check-ins:  "+String.valueOf(data.getTotalNoOfCheckin()));
			// static map image centred on the check-in location
			String url = String.format("%s%s,%s%s%s", "http://maps.google.com/maps/api/staticmap?markers=",
					data.getCheckinLatitude(), data.getCheckinLongitude(), "&zoom=15&size=" + "600x" + mapheight
							+ "&sensor=false", "&key=" + getString(R.string.place_key));
			mImageLoader.displayImage(url, holder.checkInMapImageView,
					ImageLoaderDisplayOption.mDisplayImageOptionsWithCacheForRoute);
			// A new listener is set on every bind, so a recycled row always opens the check-in at
			// its current position. The item is read from listData when the tap happens.
			holder.checkInMapImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyRouteDetailFragment fragment_my_route_view = MyRouteDetailFragment.getInstance();
					if (listData.get(position) != null) {
						Bundle mArguments = new Bundle();
						// Sends the single check-in as JSON under TAG_HANGOUT_DATA, and the
						// profile id as a long under TAG_USER_PROFILE_ID.
						mArguments.putString(TAG_HANGOUT_DATA,
								new Gson().toJson(listData.get(position), UserCheckInListData.class).toString());
						mArguments.putLong(TAG_USER_PROFILE_ID, userProfileId);
						fragment_my_route_view.setArguments(mArguments);
						activityCallback.pushFragments("", fragment_my_route_view, true, true);
					}
				}
			});

			return convertView;
		}
	}

	public class ViewHolder {
		TextView checkInLocationTextView;
		TextView lastCheckInTextView;
		TextView checkInCountTextView;
		ImageView checkInMapImageView;
	}

}
