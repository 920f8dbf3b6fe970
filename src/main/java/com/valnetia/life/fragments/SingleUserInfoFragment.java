package com.valnetia.life.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.taltatia.lib.CircularImageView;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.ChatAttachmentData;
import com.valnetia.life.datamodel.SingleUserInfo;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Fragment which shows another user's name, image and location,
 * together with a grid of the images shared in the conversation with that user.
 */
public class SingleUserInfoFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	/**
	 * CircularImageView to hold the user's profile image, in this screen this CircularImageView will show the other user i.e with whom the current chat is happening.
	 */
	private CircularImageView userCircularImageView;

	/**
	 * TextView to hold other user's name.
	 */
	private TextView nameTextView;

	/**
	 * TextView to hold other user's address.
	 */
	private TextView locationTextView;

	/**
	 * Variable to show the ActionBar
	 */
	private ActionBar actionBar;

	View rootView;

	private GridView galleryGridView;

	ImageAdapter adapter;

	private MessageView mMessageView;

	private LoadingView loadingView;

	SingleUserInfo data;

	private int extraSize = 0;
	/**
	 * Variable to hold other user's name.
	 */
	private String otherUserNameString;
	/**
	 * Variable to hold other user's image url.
	 */
	private String otherUserUrlString;
	/**
	 * ArrayList to hold the images shared in the conversation with the other user.
	 */
	private ArrayList<ChatAttachmentData> attachmentDataArrayList = new ArrayList<ChatAttachmentData>();
	/**
	 * Variable holds the other user profile id, to whom the user messaging.
	 */
	private long otherUserProfileId;
	/**
	 * Variable to hold title 
	 */
	private String title = "";
	/**
	 * The name and image url start empty, so they are set even when the fragment receives no
	 * arguments.
	 */
	public SingleUserInfoFragment() {
		otherUserNameString = "";
		otherUserUrlString = "";
	}

	/**
	 * Static method to return a new instance of the SingleUserInfoFragment.
	 * @return SingleUserInfoFragment
	 */
	public static SingleUserInfoFragment getInstance() {
		return new SingleUserInfoFragment();
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/**
		 * Enables the options menu for this Fragment.
		 */
		setHasOptionsMenu(true);
		// The title is reapplied on every call, outside the rootView check, because the action bar
		// is shared with other fragments.
		actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle(title);
		// The inflated view is kept across onCreateView calls, so views, listeners and both
		// requests are set up only on the first call. Returning to this fragment reuses the loaded
		// content.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_single_user_info, container, false);
			if (getArguments() != null) {
				otherUserProfileId = getArguments().getLong(Common.KEY_OTHER_USER_ID);
				otherUserNameString = getArguments().getString(Common.KEY_OTHER_USER_NAME);
				otherUserUrlString = getArguments().getString(Common.KEY_OTHER_USER_IMAGE_URL);
			}
			loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
			mMessageView = (com.taltatia.lib.MessageView) rootView.findViewById(R.id.messageView);

			nameTextView = (TextView) rootView.findViewById(R.id.name_textView);
			locationTextView = (TextView) rootView.findViewById(R.id.location_textView);
			userCircularImageView = (CircularImageView) rootView.findViewById(R.id.user_imageView);
			galleryGridView = (GridView) rootView.findViewById(R.id.galleryGridView);
			initializeGridView();
			// initializeGridView() must run before the adapter is built, because the adapter's
			// constructor reads extraSize once and keeps the resulting cell size.
			adapter = new ImageAdapter(getActivity(), attachmentDataArrayList);
			galleryGridView.setAdapter(adapter);

			galleryGridView.setOnItemClickListener(this);

			getData();

			getAttachmentData();
			/**
			 * Setting the other user's name to the nameTextView.
			 */
			nameTextView.setText(otherUserNameString);
			/**
			 * Setting the other user's image to the userCircularImageView.
			 */
			mImageLoader.displayImage(Common.getImageUrl(otherUserUrlString, (int)getResources().getDimension(R.dimen.message_group_single_user_image_size), (int)getResources().getDimension(R.dimen.message_group_single_user_image_size)), userCircularImageView, ImageLoaderDisplayOption.mDisplayImageOptions);
		}

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			/**
			 * The home button pops this fragment.
			 */
			activityCallback.popFragments();
			return true;
		default:
			// Returning false lets the activity or other fragments handle the remaining menu
			// items.
			return false;
		}
	}


	private void initializeGridView() {
		int normalImageSize = getResources().getDimensionPixelSize(R.dimen.galley_grid_image_size) + getResources().getDimensionPixelSize(R.dimen.galley_grid_detail_layout_spacing);
		int totalAvailableWidth = metrics.widthPixels - getResources().getDimensionPixelSize(R.dimen.galley_detail_layout_padding);
		// Integer division already drops the remainder. For example, 110 px cells (100 image + 10
		// spacing) in 700 px of usable width give 6 columns.
		int numberOfColumns = (int) Math.floor(totalAvailableWidth / normalImageSize);
		galleryGridView.setNumColumns(numberOfColumns);
		float remainingSize = totalAvailableWidth - (normalImageSize * numberOfColumns);
		// The leftover width is shared out evenly across the columns. Continuing the example, 700
		// - 660 = 40 px are left over, 40 / 6 floors to 6, and each column becomes 116 px wide.
		extraSize = (int) Math.floor(remainingSize / numberOfColumns);
		galleryGridView.setColumnWidth(extraSize + normalImageSize);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// The URLs are collected in adapter order, so the clicked position points to the same
		// image in the detail screen.
		ArrayList<String> chatImages = new ArrayList<String>();
		for (ChatAttachmentData data: attachmentDataArrayList){
			chatImages.add(data.getImageUrl());
		}
		Fragment fragment = ImageDetailFragment.getInstance();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("anyimagedetail", chatImages);
		bundle.putInt("imageposition", position);
		fragment.setArguments(bundle);
		activityCallback.pushFragments("", fragment, true, true);
	}

	private void getData(){
		StringRequest sr = null;
		try {
			final String uri = Common.BASE_URL+"Account/UserAddressInfo?UserProfileId="+otherUserProfileId;
			sr = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					CommonApplication.getInstance().logDebug(response);
					// In this pattern "kk" is the 1-24 hour field, so midnight is parsed as 24.
					Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();					
					data = mGson.fromJson(response, SingleUserInfo.class);
					// The geo location is preferred. The plain location is shown only when the geo
					// location is null.
					if (data.getGeoLocation()!=null) {
						locationTextView.setText(data.getGeoLocation());
					}else{
						locationTextView.setText(data.getLocation());
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					CommonApplication.logErrorAPI(uri, error);
				}
			}) {
				/**
				 * Overriding this method to parse the custom headers
				 *
				 * @param response response which was received
				 */
				@Override
				protected Response<String> parseNetworkResponse(NetworkResponse response) {
					// The response headers are passed to LoginManager before the body is parsed
					// and delivered, for every response to this request.
					LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				/**
				 * Overriding this method to get the custom headers
				 *
				 * @return a map of header with header key as key and header value as
				 * value
				 * @throws com.android.volley.AuthFailureError In the event of auth failure
				 */
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> params = LoginManager.getInstance(getActivity()).getDefaultHeaders();
					return params;
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());
		// When offline, no request is queued and the message view is shown instead.
		if (commonObj.isNetworkAvailable()) {
			requestQueue.add(sr);
		} else {
			mMessageView.show();
		}
	}

	private void getAttachmentData(){
		StringRequest sr = null;
		try {
			// Only the other user's id varies in this request. MessageId, Type and GroupId are
			// always sent as 0.
			final String uri = Common.BASE_URL+"message/GetAllImagesInMessageConversation?ToUserProfileId="+otherUserProfileId+"&MessageId="+0+"&Type="+0+"&GroupId="+0;
			sr = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// A response can arrive after the fragment's view is gone. In that case it is
					// dropped rather than touching the views.
					if(getView() != null) {
						CommonApplication.getInstance().logDebug(response);
						loadingView.hide();
						// The list is cleared before adding, so a repeated response replaces the
						// images instead of appending duplicates.
						if (!attachmentDataArrayList.isEmpty()) {
							attachmentDataArrayList.clear();
						}
						Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();
						ChatAttachmentData[] mChatAttachmentDatas = mGson.fromJson(response, ChatAttachmentData[].class);
						// The adapter holds this same list instance, so the data must be changed
						// in place and then notified, not replaced with a new list.
						attachmentDataArrayList.addAll(Arrays.asList(mChatAttachmentDatas));
						adapter.notifyDataSetChanged();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if(getView() != null) {
						loadingView.hide();
						CommonApplication.logErrorAPI(uri, error);
					}
				}
			}) {
				/**
				 * Overriding this method to parse the custom headers
				 *
				 * @param response response which was received
				 */
				@Override
				protected Response<String> parseNetworkResponse(NetworkResponse response) {
					LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				/**
				 * Overriding this method to get the custom headers
				 *
				 * @return a map of header with header key as key and header value as
				 * value
				 * @throws com.android.volley.AuthFailureError In the event of auth failure
				 */
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {

					Map<String, String> params = LoginManager.getInstance(getActivity()).getDefaultHeaders();
					return params;
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());
		if (commonObj.isNetworkAvailable()) {
			// The loading view is shown only for the attachments request and is hidden in its
			// success and error handlers.
			loadingView.show();
			requestQueue.add(sr);
		} else {
			mMessageView.show();
		}
	}

	public class ViewHolder {
		ImageView gridDetailImageView;
		ImageView gridDeleteImageView;

	}

	public class ImageAdapter extends BaseAdapter {
		Context context;
		ArrayList<ChatAttachmentData> list;
		int commentId;
		int size = 0;

		public ImageAdapter(FragmentActivity activity, ArrayList<ChatAttachmentData> mCommentGalleryList) {
			list = mCommentGalleryList;
			context = activity;
			// The image is the base image size plus the share of leftover width, for example 100 +
			// 6 = 106 px square. The spacing is not included here, so it stays as the gap between
			// cells.
			size = (int) context.getResources().getDimension(R.dimen.galley_grid_image_size);
			size = size + extraSize;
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
			// The position doubles as the item id, so ids are not stable when the list is
			// reloaded.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			LayoutInflater layoutInflater;
			final ViewHolder holder;
			if (convertView == null) {
				layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.fragment_gallery_grid_detail_layout, parent, false);
				holder = new ViewHolder();
				holder.gridDetailImageView = (ImageView) convertView.findViewById(R.id.galleryGridDetailImageView);
				holder.gridDeleteImageView = (ImageView) convertView.findViewById(R.id.galleryGridDeleteImageView);
				// The cell size is applied only when a view is inflated. Recycled views keep the
				// size that was set then.
				holder.gridDetailImageView.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The old drawable is cleared first, so a recycled cell does not show the previous
			// image while the new one loads.
			holder.gridDetailImageView.setImageDrawable(null);

			mImageLoader.displayImage(Common.getImageUrl(list.get(position).getImageUrl(), size, size), holder.gridDetailImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithOutCacheForRoute);
			// The delete icon is always hidden on this screen.
			holder.gridDeleteImageView.setVisibility(View.INVISIBLE);
			return convertView;
		}

	}

}
