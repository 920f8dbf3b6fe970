/*
 * Shows the users who liked a photo or a comment. onCreateView reads the ids from the arguments,
 * binds the adapter to mMyPhotoDataList and calls getData. getData sends an authenticated Volley
 * GET, parses the JSON array with Gson, refills that same list and notifies the adapter. Each row
 * opens the liker's profile when its photo or name is tapped. Its navigation button routes from
 * the last location given to locationUpdated to the liker's coordinates.
 */
package com.valnetia.life.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.valnetia.life.datamodel.GalleryCategoryData;
import com.valnetia.life.datamodel.MyRideViewData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class GalleryPhotoLikeFragment extends BaseFragment implements AbsListView.OnScrollListener{
	/**
	 * Optional argument keys read in onCreateView; when a key is absent its id stays 0.
	 */
	public static final String KEY_PROFILE_ID = "ProfileId";
	public static final String KEY_PHOTOS_ID_FROM_SINGLE_GALLERY_IMAGE_PAGER = "MyPhotoData";
	public static final String KEY_COMMENT_ID_FROM_ROUTE_COMMENT = "commentidfromroutecomment";
	public static final String KEY_LIKE_COMMENT_TYPE_ID = "likecommenttypeid";
	
	private ItemsAdapter mLikeListItemsAdapter;
	private LoadingView mLoadingView;
	private MessageView mMessageView;
	private ListView swipeListView;
	/**
	 * The adapter holds this same list instance, so it must be changed in place with clear and
	 * addAll rather than reassigned; otherwise the adapter would keep showing the old list.
	 */
	private ArrayList<MyRideViewData> mMyPhotoDataList = new ArrayList<MyRideViewData>();
	private String KEY_USER_UNIQUE_NAME = "useruniquename";
	/**
	 * Lets only the first getData call show the loading spinner.
	 */
	private boolean isFirstCall = true;
	private long userProfileId = 0;
	private long photoId = 0;
	/**
	 * A nonzero value switches the request from photo likes to comment likes.
	 */
	private long commentId=0;
	
	/**
	 * Stays null until locationUpdated runs; until then the row navigation buttons do nothing.
	 */
	private Location mLastLocation;
	private GalleryCategoryData galleryCategoryData;
	private ActionBar actionBar;
	public static GalleryPhotoLikeFragment getInstance() {
		return new GalleryPhotoLikeFragment();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// The cast requires the host activity to be an AppCompatActivity with a support action
		// bar.
		actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		actionBar.setTitle("Likes");
		View rootView = inflater.inflate(R.layout.fragment_my_photo_like_list, container, false);
		if (getArguments() != null) {
			if (getArguments().containsKey(KEY_PROFILE_ID)) {
				userProfileId = getArguments().getLong(KEY_PROFILE_ID);
			}
			if (getArguments().containsKey(KEY_PHOTOS_ID_FROM_SINGLE_GALLERY_IMAGE_PAGER)) {
				photoId = getArguments().getLong(KEY_PHOTOS_ID_FROM_SINGLE_GALLERY_IMAGE_PAGER);
			}
			if (getArguments().containsKey(KEY_COMMENT_ID_FROM_ROUTE_COMMENT)) {
				commentId = getArguments().getLong(KEY_COMMENT_ID_FROM_ROUTE_COMMENT);
			}
		}
		// The adapter is created before any data arrives, so the list starts empty and fills when
		// getData's response lands.
		mLikeListItemsAdapter = new ItemsAdapter(getActivity(), mMyPhotoDataList);
		swipeListView = (ListView) rootView.findViewById(R.id.contentList);
		mLoadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
		mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
		swipeListView.setAdapter(mLikeListItemsAdapter);
		getData();
		
		return rootView;
	}
	@Override
	public void locationUpdated(Location location) {
		super.locationUpdated(location);
		mLastLocation = location;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns false for any item other than home, so other handlers can still process it.
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			handled = true;
			activityCallback.popFragments();
			break;
		}
		return handled;
	}
	
	// Loads the users who liked the photo, or the comment when a comment id was passed
	private void getData() {
		
		StringRequest sr = null;
		try {
			// For example, commentId 0, photoId 42 and userProfileId 7 give
			// ContentId=42&LikeCommentTypeId=3&UserProfileId=7, while commentId 5 gives
			// ContentId=5&LikeCommentTypeId=2.
			final String requestUrl = commentId == 0 ? Common.BASE_URL + "like/LikeUserList?ContentId="+ photoId+"&LikeCommentTypeId=3&UserProfileId="+ userProfileId : 
				Common.BASE_URL + "like/LikeUserList?ContentId="+ commentId+"&LikeCommentTypeId=2&UserProfileId="+ userProfileId;
			sr = new StringRequest(Request.Method.GET, requestUrl, new Response.Listener<String>() {
				@Override
				public void onResponse(String response1) {
					// The response can arrive after the fragment's view is destroyed; it is then
					// ignored, so the views are not touched.
					if (getView() != null) {
						CommonApplication.getInstance().logDebug(response1);
						mLoadingView.hide();
						// Clearing first makes the result replace earlier content; an empty array
						// leaves the list empty.
						mMyPhotoDataList.clear();
						Gson gson = new Gson();
						// The body must be a JSON array of MyRideViewData objects.
						MyRideViewData[] mdata = gson.fromJson(response1, MyRideViewData[].class);
						if (mdata.length > 0) {
							mMyPhotoDataList.addAll(Arrays.asList(mdata));
						}
						mLikeListItemsAdapter.notifyDataSetChanged();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On failure only the spinner is hidden; the list keeps whatever it held
					// before.
					CommonApplication.logErrorAPI(requestUrl, error);
					mLoadingView.hide();
				}
			}) {

				@Override
				protected Response<String> parseNetworkResponse(
						NetworkResponse response) {
					// Runs on Volley's worker thread and hands the response headers to
					// LoginManager before the body is parsed.
					LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					return LoginManager.getInstance(getActivity()).getDefaultHeaders();
				}

			};
		} catch (Exception e) {

			e.printStackTrace();
		}
		// When offline the request is built but not queued, and only the message view is shown.
		sr.setRetryPolicy(new HHRetryPolicy());
		if (commonObj.isNetworkAvailable() == true) {
			if (isFirstCall) {
				mLoadingView.show();
				isFirstCall = false;
			}
			requestQueue.add(sr);
		} else {
			mMessageView.show();
		}
	}
	///CLASS_FOR_LIST.....
	public class ItemsAdapter extends BaseAdapter {
		ArrayList<MyRideViewData> list;
		Context context;
		int commentId;

		public ItemsAdapter(FragmentActivity activity,
				ArrayList<MyRideViewData> mLikeDataList) {
			list = mLikeDataList;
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
			// Rows use their position as id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// The view holder pattern is used: lookups and typefaces are done once per inflated
			// row, then read back from the tag when a view is recycled.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.fragment_myride_like_row, parent, false);

				holder = new ViewHolder();
				holder.userNameTextView = (TextView) convertView
						.findViewById(R.id.myride_list_TitleTextView);
				holder.distanceTextView = (TextView) convertView
						.findViewById(R.id.myride_list_distanceTextView);
				holder.locationTextView = (TextView) convertView
						.findViewById(R.id.myride_list_LocationTextView);
				holder.lastLogindateTextView = (TextView) convertView
						.findViewById(R.id.myride_list_lastLoginTextView);
				holder.userImageView = (ImageView) convertView
						.findViewById(R.id.myrideLike_list_ImageView);
				holder.myrideNavigation = (Button) convertView
						.findViewById(R.id.myride_list_navigationButton);
				holder.backView = (LinearLayout) convertView
						.findViewById(R.id.front);

				holder.userNameTextView.setTypeface(commonObj
						.getDefaultFontOne());
				holder.locationTextView.setTypeface(commonObj.getDefaultFontOne());
				holder.distanceTextView.setTypeface(commonObj.getDefaultFontOne());
				holder.lastLogindateTextView.setTypeface(commonObj.getDefaultFontOne());

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Even positions (0, 2, ...) get list_color1 and odd ones get list_color2. The color
			// is set on every bind because a recycled row keeps its old background.
			if (position % 2 == 0) {
				holder.backView.setBackgroundColor(getResources().getColor(
						R.color.list_color1));
			} else {
				holder.backView.setBackgroundColor(getResources().getColor(
						R.color.list_color2));

			}
			final MyRideViewData data = list.get(position);

			if (data != null) {
				holder.userNameTextView.setText(data.getUserName());
				if (data.getGeoLocation() != null) {
					holder.locationTextView.setText(data.getGeoLocation());
				} else {
					// Missing text fields fall back to the null_value string resource.
					holder.locationTextView.setText(R.string.null_value);
				}
				// A nonzero distance shows its value followed by distanceUnit, such as 12.5 plus
				// the unit; exactly 0 shows the literal "Closed by".
				if (data.getDistance() != 0) {
					holder.distanceTextView.setText(data.getDistance()
							+ distanceUnit);

				} else {
					holder.distanceTextView.setText("Closed by");
				}
				if (data.getLastLogin() != null) {
					holder.lastLogindateTextView.setText((data.getLastLogin()));
				} else {
					holder.lastLogindateTextView.setText(R.string.null_value);
				}


			}
			// The photo URL is requested at the size of the friend-list image dimensions,
			// converted to whole pixels.
			mImageLoader.displayImage(
					Common.getImageUrl(
							data.getUserPhoto(),
							(int) getResources().getDimension(
								R.dimen.friend_list_imageview_widht),
							(int) getResources().getDimension(
								R.dimen.friend_list_imageview_height)),
					holder.userImageView,
					ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
			// Listeners are reassigned on every bind so that a recycled row acts on its current
			// position rather than the one it was first created for.
			holder.userImageView
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DetailProfileFragment fragmen_profile = DetailProfileFragment.getInstance();
							Bundle bundle = new Bundle();
							// The profile fragment receives the liker's unique name under the
							// "useruniquename" key.
							bundle.putString(KEY_USER_UNIQUE_NAME,list.get(position).getUserProfileUniqueName());
							fragmen_profile.setArguments(bundle);
							activityCallback.pushFragments("",fragmen_profile, true, true);
						}
					});
			holder.userNameTextView
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DetailProfileFragment fragmen_profile = DetailProfileFragment.getInstance();
							Bundle bundle = new Bundle();
							bundle.putString(KEY_USER_UNIQUE_NAME,list.get(position).getUserProfileUniqueName());
							fragmen_profile.setArguments(bundle);
							activityCallback.pushFragments("",fragmen_profile, true, true);
						}
					});
			

			holder.myrideNavigation
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Routes from the device's last known location to the liker's latitude
							// and longitude, labelled with their user name.
							if (mLastLocation != null) {
								commonObj.startNavigation(
										mLastLocation.getLatitude(),
										mLastLocation.getLongitude(),
										"Current Location",
										data.getLatitude(),
										data.getLongitude(), data.getUserName());
							}
						}

					});
			return convertView;
		}
	}

	/**
	 * Row views cached in each row's tag by ItemsAdapter.getView.
	 */
	public class ViewHolder {

		TextView userNameTextView, distanceTextView, locationTextView,
				lastLogindateTextView;
		ImageView userImageView;
		Button myrideNavigation;
		LinearLayout backView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

}
