/*
 * Shows a grid of photo albums for one profile, fetched as JSON from the Photo/GetAlbums endpoint
 * with Volley and parsed by Gson into mGalleryDataList, which ImageAdapter renders. The profile
 * defaults to the logged-in user and can be replaced through fragment arguments. When the profile
 * matches the logged-in user, the add-album action and the long-press edit and delete options are
 * offered. Each onResume schedules a fresh fetch and a successful delete triggers another, so the
 * grid reloads after returning from screens pushed through activityCallback. Network callbacks
 * check getView() first because a response can arrive after the view is gone.
 */
package com.valnetia.life.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.GalleryDataManager;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.GalleryData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 *<h1>Gallery Fragment displays Albums.</h1>
 */

public class GalleriesFragment extends BaseFragment implements AdapterView.OnItemClickListener, android.widget.AdapterView.OnItemLongClickListener {

	private ActionBar actionBar;

	private GridView galleryGridView;

	private ImageAdapter mGalleryImageAdapter;

	/**
	 * Backing list for the grid. ImageAdapter holds this same reference, so changes here show up
	 * after notifyDataSetChanged.
	 */
	private ArrayList<GalleryData> mGalleryDataList = new ArrayList<GalleryData>();

	/**
	 * Menu item id for the add-album action, which onPrepareOptionsMenu adds in code rather than
	 * from a menu resource.
	 */
	private static final int ID_ADD_NEW = 101;

	/**
	 * Four album-stack backgrounds that grid cells cycle through. ImageAdapter indexes this array
	 * with backPosition and wraps at 4.
	 */
	private int[] galleryGridBackground = { R.drawable.albumstack1, R.drawable.albumstack2, R.drawable.albumstack3, R.drawable.albumstack4 };

	/**
	 * Id of the profile whose albums are shown. It is compared with the logged-in user id to
	 * decide whether owner actions appear.
	 */
	private String profileId;
	
	/**
	 * Argument key for the profile to show. For KEY_COMING_FROM_OTHER_FRAGMENT below, only the
	 * key's presence is checked and its value is never read.
	 */
	public static String  KEY_PROFILE_ID = "profileid";

	public static String  KEY_COMING_FROM_OTHER_FRAGMENT = "comingfromotherfragmemnt";

	/**
	 * Album titles compared case-insensitively. A Route Pics album opens the route detail screen,
	 * and Route Pics and Profile albums get no long-press options.
	 */
	public static String  KEY_ROUTE_PICS = "Route Pics";

	public static String  KEY_PROFILE = "Profile";

	public static String  KEY_MY_RIDE = "My Ride";
        /**
         * Action bar title when viewing your own albums. Other profiles get "Photos" instead.
         */
        private String menuName = "My Photos";

	private LoadingView loadingView;

	private MessageView mMessageView;

    /**
     * Set from the "uploadAlbum" argument. When true, the add action is hidden, the first fetched
     * album is dropped, and opened albums are delete- and move-restricted.
     */
    private boolean uploadAlbum = false;

	/**
	 * Creates an instance with no arguments, so it shows the logged-in user's albums with no back
	 * indicator.
	 */
	public static GalleriesFragment getInstance() {

		GalleriesFragment mGalleriesFragment = new GalleriesFragment();
		return mGalleriesFragment;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

		// Required so that onPrepareOptionsMenu runs and adds the new-album item.
		setHasOptionsMenu(true);
		actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

		View rootView = inflater.inflate(R.layout.fragment_videos, container, false);
		galleryGridView = (GridView) rootView.findViewById(R.id.galleryGridView);
		loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
		mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
		mGalleryImageAdapter = new ImageAdapter(getActivity(), mGalleryDataList);
		galleryGridView.setAdapter(mGalleryImageAdapter);
		galleryGridView.setOnItemClickListener(this);
		galleryGridView.setOnItemLongClickListener(this);
		// Defaults to your own profile before the arguments get a chance to override it.
		profileId = LoginManager.getInstance(getActivity()).getUserId();

		if ( getArguments() != null ) {
			if ( getArguments().containsKey(KEY_PROFILE_ID) ) {
				profileId = getArguments().getString(KEY_PROFILE_ID);
			}
			if ( getArguments().containsKey(KEY_COMING_FROM_OTHER_FRAGMENT) ) {
				actionBar.setHomeAsUpIndicator(R.drawable.backbutton);
			}
            // Only set when the key is present. Otherwise uploadAlbum stays false.
            if (getArguments().containsKey("uploadAlbum")){
                uploadAlbum = getArguments().getBoolean("uploadAlbum");
            }
		}

		// Rebuilds the menu now that profileId and uploadAlbum are known, since
		// onPrepareOptionsMenu depends on both.
		getActivity().invalidateOptionsMenu();
		return rootView;
	}

	@Override
	public void onResume() {

		super.onResume();
		// Each resume posts a fetch on the main thread 250 ms later, so coming back from a pushed
		// screen reloads the albums.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				GalleriesFragment.this.getData();
			}
		}, 250);
	}

	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu( Menu menu ) {
		// Removing the item first stops repeated prepare calls from adding a second copy of it.
		menu.removeItem(ID_ADD_NEW);
		MenuItem item = menu.add(0, ID_ADD_NEW, 0, "");
		item.setIcon(R.drawable.ic_new);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// On your own profile the action is visible unless upload mode is on. For example, with
		// uploadAlbum true the title is still menuName but no add icon shows.
		if (profileId != null && profileId.equals(LoginManager.getInstance(getActivity()).getUserId())) {
            if (uploadAlbum){
                item.setVisible(false);
            }else {
                item.setVisible(true);
            }
            actionBar.setTitle(menuName);
		} else {
			item.setVisible(false);
			actionBar.setTitle("Photos");
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean flag = true;
		switch (item.getItemId()) {
		case ID_ADD_NEW:
			GalleryCreateNewAlbum galleryCreateNewAlbum = GalleryCreateNewAlbum.getInstance();
			// Unlike the edit path in showAlbumOptions, no album arguments are set on the create
			// screen.
			activityCallback.pushFragments("", galleryCreateNewAlbum, true, true);
			break;
		case android.R.id.home:
			// Pops only when arguments were given, but the item is reported as handled either way.
			if ( getArguments() != null ) {
				activityCallback.popFragments();
			}
			break;
		default:
			flag = false;
		}
		return flag;
	}

	private void getData() {

		StringRequest sr = null;
		try {
			// profileId is appended as a path segment, so profile 42 requests BASE_URL +
			// "Photo/GetAlbums/42".
			final String uri = Common.BASE_URL + "Photo/GetAlbums/" + this.profileId;
			sr = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {

				@Override
				public void onResponse( String response ) {

					// Drops the response if the view was destroyed while the request was in
					// flight.
					if ( getView() == null ) {
						return;
					}
					CommonApplication.getInstance().logDebug(response);
					loadingView.hide();
					GalleryData[] videoarr = (new Gson()).fromJson(response, GalleryData[].class);
					// The list is cleared before the length check, so an empty array leaves an
					// empty grid.
					mGalleryDataList.clear();
					mGalleryImageAdapter.notifyDataSetChanged();
					if ( videoarr.length > 0 ) {
						mGalleryDataList.addAll(Arrays.asList(videoarr));
                        // In upload mode the first album in the response is dropped. For example,
                        // three returned albums leave two in the grid.
                        if (uploadAlbum){
                            mGalleryDataList.remove(0);
                        }
						mGalleryImageAdapter.notifyDataSetChanged();
						// Caches the shown list under the profile id. Long.valueOf throws
						// NumberFormatException if profileId is not a decimal number.
						GalleryDataManager.getInstance().setGalleryData(Long.valueOf(profileId), mGalleryDataList);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse( VolleyError error ) {

					if ( getView() == null ) {
						return;
					}
					CommonApplication.logErrorAPI(uri, error);
					loadingView.hide();
				}
			}) {

				@Override
				protected Response<String> parseNetworkResponse( NetworkResponse response ) {

					// Lets LoginManager read the response headers before the body is parsed. This
					// runs on Volley's network thread, not the main thread.
					LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				};

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {

					// Every request carries LoginManager's default headers.
					return LoginManager.getInstance(getActivity()).getDefaultHeaders();
				}
			};
		} catch (final Exception e1) {
			e1.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());
		if ( commonObj.isNetworkAvailable() ) {
			// The loading text covers only an empty grid. A refresh of albums already on screen
			// happens without it.
			if ( mGalleryDataList.size() == 0 ) {
				loadingView.showWithText("Loading...");
			}
			requestQueue.add(sr);
		} else {
			// With no network the request is not queued and only the message view appears.
			mMessageView.show();
		}
	}

	private void showAlbumOptions( final int position ) {

		// Dialog index 0 maps to delete and 1 maps to edit, so the order of this array matters.
		String[] options = { "Delete Album", "Edit Album" };
		new AlertDialog.Builder(getActivity()).setTitle(mGalleryDataList.get(position).getAlbumTitle()).setItems(options, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which ) {

				if ( which == 0 ) {
					deleteAlbum(mGalleryDataList.get(position).getAlbumId());
				} else if ( which == 1 ) {
					GalleryCreateNewAlbum galleryCreateNewAlbum = GalleryCreateNewAlbum.getInstance();
					Bundle arguments = new Bundle();
					arguments.putString(GalleryCreateNewAlbum.KEY_ALBUM_TITLE, mGalleryDataList.get(position).getAlbumTitle());
					arguments.putLong(GalleryCreateNewAlbum.KEY_ALBUM_ID, mGalleryDataList.get(position).getAlbumId());
					arguments.putInt(GalleryCreateNewAlbum.KEY_CIRCLE_GROUP_ID, mGalleryDataList.get(position).getCircleGroupId());
					// The position is passed as a string under POSITION, alongside the album's
					// title, id and circle group id.
					arguments.putString(GalleryCreateNewAlbum.POSITION, String.valueOf(position));
					galleryCreateNewAlbum.setArguments(arguments);
					activityCallback.pushFragments("", galleryCreateNewAlbum, true, true);
				}
			}
		}).setNegativeButton("Cancel", null).show();
	}

	/**
	 * Deletes the given album and reloads the album list.
	 */
	private void deleteAlbum( final long albumId ) {

		StringRequest sr = null;
		try {
			final String uri = Common.BASE_URL + "photo/deletealbum?id=" + LoginManager.getInstance(getActivity()).getUserId() + "&type=" + albumId;
			sr = new StringRequest(Request.Method.DELETE, uri, new Response.Listener<String>() {

				@Override
				public void onResponse( String response ) {

					// On success the list is reloaded by getData, whose response hides the loading
					// view shown below.
					if ( getView() != null ) {
						getData();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse( VolleyError error ) {

					if ( getView() == null ) {
						return;
					}
					CommonApplication.logErrorAPI(uri, error);
					loadingView.hide();
					commonObj.showShortToast("Could not delete album");
				}
			}) {

				@Override
				protected Response<String> parseNetworkResponse( NetworkResponse response ) {

					LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				};

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {

					Map<String, String> headerMap = LoginManager.getInstance(getActivity()).getDefaultHeaders();
					return headerMap;
				}
			};
		} catch (final Exception e1) {
			e1.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());
		if ( commonObj.isNetworkAvailable() ) {
			// Unlike getData, this shows the loading view whatever the list size.
			loadingView.show();
			requestQueue.add(sr);
		} else {
			mMessageView.show();
		}
	}

	/**
	 * Adapter over the fragment's album list. Each cell shows the cover image sized to the grid
	 * dimensions, the title with its photo count, and one of the stacked backgrounds.
	 */
	private class ImageAdapter extends BaseAdapter {

		ArrayList<GalleryData> list;

		Context context;

		int commentId;

		/**
		 * Counts getView calls, not positions. The first four calls use backgrounds 0, 1, 2 and 3,
		 * and the fifth resets to 0, so a recycled or redrawn cell can get a different background
		 * than before.
		 */
		int backPosition = 0;

		public ImageAdapter( FragmentActivity fragmentActivity, ArrayList<GalleryData> mCommentGalleryList ) {

			list = mCommentGalleryList;
			context = fragmentActivity;
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem( int position ) {

			return list.get(position);
		}

		@Override
		public long getItemId( int position ) {

			// The row position also serves as the item id.
			return position;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {

			ViewHolder holder;
			// Child views are inflated and looked up only for a new cell. Recycled cells reuse the
			// holder stored in their tag.
			if ( convertView == null ) {
				convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_gallery_grid_layout, parent, false);
				holder = new ViewHolder();
				holder.gridImageView = (ImageView) convertView.findViewById(R.id.gallerygridImageView);
				holder.gridBackground = (RelativeLayout) convertView.findViewById(R.id.galleryGridBackground);
				holder.gridCategroyTextView = (TextView) convertView.findViewById(R.id.galleryGridCategoryTextView);
				holder.gridCategroyTextView.setTypeface(commonObj.getDefaultFontOne());
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			GalleryData object = list.get(position);
			if ( backPosition == 4 ) {
				backPosition = 0;
			}
			holder.gridBackground.setBackgroundResource(galleryGridBackground[backPosition]);
			// The image URL is built from the album cover URL plus the grid cell width and height
			// in pixels, and is loaded with caching.
			mImageLoader.displayImage(Common.getImageUrl(object.getAlbumImageURL(), getResources().getDimensionPixelOffset(R.dimen.galley_grid_width), getResources()
					.getDimensionPixelOffset(R.dimen.galley_grid_height)), holder.gridImageView,
					ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
			// For example, an album "Trip" with 12 photos reads "Trip (12)".
			holder.gridCategroyTextView.setText(object.getAlbumTitle() + " (" + object.getPhotosCount() + ")");
			backPosition++;
			return convertView;
		}
	}

	/**
	 * Caches the child views of one grid cell, so findViewById runs once per inflated cell.
	 */
	private class ViewHolder {

		RelativeLayout gridBackground;

		ImageView gridImageView;

		TextView gridCategroyTextView;
	}

	@Override
	public void onItemClick( AdapterView<?> parent, View container, int position, long id ) {

		Bundle arguments = new Bundle();
		arguments.putString(GalleriesDetailFragment.KEY_ALBUM_TITLE, mGalleryDataList.get(position).getAlbumTitle());
		arguments.putString(GalleriesDetailFragment.KEY_ALBUM_ID, String.valueOf(mGalleryDataList.get(position).getAlbumId()));
		arguments.putString(GalleriesDetailFragment.KEY_PROFILE_ID, profileId);
        // Passes upload mode on under the same literal key that onCreateView reads.
        arguments.putBoolean("uploadAlbum",uploadAlbum);
		// Route Pics, in any letter case, always opens the route detail screen with delete and
		// move blocked, regardless of uploadAlbum.
		if ( (mGalleryDataList.get(position).getAlbumTitle()).equalsIgnoreCase(KEY_ROUTE_PICS) ) {
			GalleriesMyRouteDetailFragment fragment = GalleriesMyRouteDetailFragment.getInstance();
			arguments.putBoolean(GalleriesDetailFragment.KEY_IS_DELETE_RESTRICTED, true);
			arguments.putBoolean(GalleriesDetailFragment.KEY_IS_MOVE_RESTRICTED, true);
			fragment.setArguments(arguments);
			activityCallback.pushFragments("", fragment, true, true);
		} else {
			GalleriesDetailFragment fragment = GalleriesDetailFragment.getInstance();
            // Other albums are restricted only in upload mode.
            if (uploadAlbum){
                arguments.putBoolean(GalleriesDetailFragment.KEY_IS_DELETE_RESTRICTED, true);
                arguments.putBoolean(GalleriesDetailFragment.KEY_IS_MOVE_RESTRICTED, true);
            }else {
                arguments.putBoolean(GalleriesDetailFragment.KEY_IS_DELETE_RESTRICTED, false);
                arguments.putBoolean(GalleriesDetailFragment.KEY_IS_MOVE_RESTRICTED, false);
            }
			fragment.setArguments(arguments);
			activityCallback.pushFragments("", fragment, true, true);
		}
	}

	@Override
	 public boolean onItemLongClick(AdapterView<?> parent, View container, int position, long id) {
		String albumName = mGalleryDataList.get(position).getAlbumTitle();
		// Albums, "My Ride" among them, can only be edited on the user's own profile
		if ( !albumName.equalsIgnoreCase(KEY_ROUTE_PICS) && !albumName.equalsIgnoreCase(KEY_PROFILE)
				&& profileId != null && profileId.equals(LoginManager.getInstance(getActivity()).getUserId()) ) {

			// Options appear only for albums other than Route Pics and Profile on your own
			// profile. Returning true marks the long press as handled, and false leaves it
			// unhandled.
			showAlbumOptions(position);
			return true;
		}
		return false;
	}
}
