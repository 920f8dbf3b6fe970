/*
 * Shows a grid of route albums and photos for one profile and opens whichever entry the user taps.
 * onCreateView reads the arguments and forces the move and delete restrictions on when the profile
 * is not the logged-in user's. It then binds the grid to ImageAdapter over mGalleryDetailDataList
 * and calls getData. The Volley reply goes to parseResponseGetData, which refills that shared list
 * and refreshes the adapter. A tap pushes a detail or pager fragment, or, when uploadAlbum is set,
 * downloads the image, crops it, hands the cropped path to MainActivity and pops this screen.
 */
package com.valnetia.life.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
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
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.GalleryDataManager;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.GalleryCategoryData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;
import com.soundcloud.android.crop.Crop;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Handles grid taps itself as the OnItemClickListener, so onItemClick indexes
 * mGalleryDetailDataList with the same positions the adapter shows.
 */
public class GalleriesMyRouteDetailFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Returns a bare instance; callers supply the album, profile and restriction values as
	 * arguments under the KEY_ constants below.
	 */
	public static GalleriesMyRouteDetailFragment getInstance() {
		GalleriesMyRouteDetailFragment fragment = new GalleriesMyRouteDetailFragment();
		return fragment;
	}

	/**
	 * Argument keys read in onCreateView; the upload flag uses the literal key "uploadAlbum"
	 * rather than a constant.
	 */
	public static String KEY_ALBUM_ID = "AlbumId";
	public static String KEY_ALBUM_TITLE = "AlbumTitle";
	public static String KEY_PROFILE_ID = "ProfileId";
	public static String KEY_IS_MOVE_RESTRICTED = "IsMoveRestricted";
	public static String KEY_IS_DELETE_RESTRICTED = "IsDeleteRestricted";

	private LoadingView loadingView;
	private MessageView mMessageView;
	private ImageAdapter mGalleryDetailImageAdapter;
	/**
	 * The same list object is handed to ImageAdapter, so clearing and refilling it here changes
	 * what the grid shows once notifyDataSetChanged is called.
	 */
	private ArrayList<GalleryCategoryData> mGalleryDetailDataList = new ArrayList<GalleryCategoryData>();
	private GridView galleryGridView;
	private TextView galleryDetailNoPhotoFoundTextView;

	private String profileId = "";
	private String albumId;
	private String albumTitle = "";
	private ActionBar actionBar;
	private Boolean isDeleteRestricted = false;
	private Boolean isMoveRestricted = false;
	/**
	 * Four stack backgrounds that getView cycles through for album-type entries, indexed by
	 * ImageAdapter.backPosition (0 to 3).
	 */
	private int[] galleryGridBackground = { R.drawable.albumstack1,
			R.drawable.albumstack2, R.drawable.albumstack3,
			R.drawable.albumstack4 };

	// ==================== SELECT IMAGE FOR ACCOUNT ======================
	private boolean uploadAlbum = false;

	/**
	 * Kept across onCreateView calls, so returning from the back stack reuses the inflated view
	 * and skips the second fetch.
	 */
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle("");

		// Setup and the network fetch run only on the first inflation; later calls only reset the
		// title.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.fragment_galleries_my_route_detail, container,
					false);
			galleryDetailNoPhotoFoundTextView = (TextView) 
					rootView.findViewById(R.id.galleryDetailNoPhotoFoundTextView);

			// Defaults to the logged-in user; a KEY_PROFILE_ID argument overrides it.
			profileId = LoginManager.getInstance(getActivity()).getUserId();

			if (getArguments() != null) {

				if (getArguments().containsKey(KEY_ALBUM_ID)) {
					albumId = getArguments()
							.getString(KEY_ALBUM_ID);
				}

				if (getArguments().containsKey(KEY_ALBUM_TITLE)) {
					albumTitle = getArguments().getString(KEY_ALBUM_TITLE);
				}

				if (getArguments().containsKey(KEY_PROFILE_ID)) {
					profileId = getArguments().getString(KEY_PROFILE_ID);
				}

				if (getArguments().containsKey(KEY_IS_MOVE_RESTRICTED)) {
					isMoveRestricted = getArguments().getBoolean(
							KEY_IS_MOVE_RESTRICTED);
				}

				if (getArguments().containsKey(KEY_IS_DELETE_RESTRICTED)) {
					isDeleteRestricted = getArguments().getBoolean(
							KEY_IS_DELETE_RESTRICTED);
				}

				if (getArguments().containsKey("uploadAlbum")) {
					uploadAlbum = getArguments().getBoolean("uploadAlbum");
				}
			}
			// Viewing another user's profile always disables move and delete, whatever the
			// arguments said.
			if(!profileId.equals(LoginManager.getInstance(getActivity()).getUserId())){
				CommonApplication.getInstance().logDebug("Menu option not Show");
				isDeleteRestricted = true;
				isMoveRestricted = true;
			}
			loadingView = (LoadingView) rootView
					.findViewById(R.id.loadingView);
			mMessageView = (MessageView) rootView.findViewById(R.id.messageView);

			galleryGridView = (GridView) rootView
					.findViewById(R.id.galleryGridView);

			// The adapter field outlives the view, so an existing adapter is refreshed rather than
			// rebuilt.
			if (mGalleryDetailImageAdapter != null) {
				mGalleryDetailImageAdapter.notifyDataSetChanged();
			} else {
				mGalleryDetailImageAdapter = new ImageAdapter(getActivity(),
						mGalleryDetailDataList);

			}
			galleryGridView.setAdapter(mGalleryDetailImageAdapter);
			galleryGridView.setOnItemClickListener(this);
			getData();
		}
		// Set on every call because the title is cleared to "" at the top of this method.
		actionBar.setTitle(albumTitle);

		return rootView;
	}

	@Override
	public void onResume() {
		// Multi-select mode is enabled only when deleting is allowed; galleryGridView is already
		// set because onResume runs after onCreateView.
		if (!isDeleteRestricted) {
			galleryGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
		}
		super.onResume();
	}


	@Override
	public void onPause() {
		super.onPause();

	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean actionResult = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			// The home/up button pops this fragment through the host activity callback.
			activityCallback.popFragments();
			actionResult = true;
			break;
		}
		return actionResult;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		// Repeats the ownership check because the menu can be built separately from view creation;
		// another user's profile gets no menu item.
		if(!profileId.equals(LoginManager.getInstance(getActivity()).getUserId())){
			CommonApplication.getInstance().logDebug("Menu option not Show");
			isDeleteRestricted = true;
			isMoveRestricted = true;
		}else{
			if (!isMoveRestricted) {
				// The "Add" action opens GallerySelectImageFragment for this album id; it is shown
				// only when moving is allowed.
				menu.add("Submit")
				.setTitle("Add")
				.setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(MenuItem item) {
								Bundle bundle = new Bundle();
								bundle.putString(
										GallerySelectImageFragment.KEY_ALBUM_ID,
										albumId);
								Fragment fragment = GallerySelectImageFragment
										.getInstance();
								fragment.setArguments(bundle);
								activityCallback.pushFragments("", fragment, true,
										true);
								// Returns false, so the menu framework still treats the click as
								// unhandled after the fragment push.
								return false;
							}
						})
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	public void getData() {
		StringRequest sr = null;
		try {
			// The request is keyed by profileId only; albumId is not part of the query.
			String uri = Common.BASE_URL
					+ "Photo/GetAllRouteAlbumsAndPhotos?VisitedUserProfileId="
					+ profileId;
			sr = new StringRequest(Request.Method.GET, uri,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Skips UI work if the view was destroyed before the reply arrived.
							if (getView() != null) {
								CommonApplication.getInstance().logDebug(
										response);
								loadingView.hide();
								parseResponseGetData(response);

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

							// Runs on Volley's worker thread before parsing, giving LoginManager
							// the response headers.
							LoginManager.getInstance(getActivity())
							.handleResponseHeader(response.headers);
							return super.parseNetworkResponse(response);
						}

						@Override
						public Map<String, String> getHeaders()
								throws AuthFailureError {
							// Each attempt, retries included, is sent with LoginManager's default
							// headers.
							return LoginManager.getInstance(getActivity())
									.getDefaultHeaders();
						}

					};

		} catch (Exception e) {
			e.printStackTrace();
		}

		sr.setRetryPolicy(new HHRetryPolicy());

		if (commonObj.isNetworkAvailable()) {
			// The loading overlay appears only for an empty grid, so a refresh keeps the current
			// images visible.
			if (mGalleryDetailDataList.size() == 0) {
				loadingView.showWithText("Getting Images...");
			}
			requestQueue.add(sr);
		} else {
			// With no network, no request is queued and only the message view is shown.
			mMessageView.show();
		}

	}

	private void parseResponseGetData(final String response) {
		// The body is expected to be a JSON array of GalleryCategoryData; the list is cleared
		// before the result is checked.
		GalleryCategoryData[] datas = new Gson().fromJson(response,
				GalleryCategoryData[].class);
		mGalleryDetailDataList.clear();
		if ( datas != null &&  datas.length > 0 ) {
			// A single entry with no file path counts as "no photos", but it is still added to the
			// list below.
			if( datas.length == 1 && datas[0].getFilePath() == null){
				galleryDetailNoPhotoFoundTextView.setVisibility(View.VISIBLE);
			} else{
				galleryDetailNoPhotoFoundTextView.setVisibility(View.GONE);
			}
			mGalleryDetailDataList.addAll(Arrays
					.asList(datas));
			mGalleryDetailImageAdapter.notifyDataSetChanged();
		} else {
			galleryDetailNoPhotoFoundTextView
			.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Caches a grid cell's child views in the cell's tag, so a recycled cell skips findViewById.
	 */
	public class ViewHolder {
		RelativeLayout gridBackground;
		ImageView gridImageView;
		TextView gridCategroyTextView;
	}

	/**
	 * Reads the fragment's list by reference and uses the fragment's commonObj, mImageLoader and
	 * resources.
	 */
	public class ImageAdapter extends BaseAdapter {
		ArrayList<GalleryCategoryData> list;
		int commentId;
		Context context;
		/**
		 * Carried between getView calls rather than derived from position, so the background each
		 * album-type cell gets depends on the order the grid requests cells.
		 */
		int backPosition = 0;

		public ImageAdapter(FragmentActivity fragmentActivity,
				ArrayList<GalleryCategoryData> mCommentGalleryList) {
			list = mCommentGalleryList;
			context = fragmentActivity;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A new cell is inflated only when the grid has none to recycle; otherwise the holder
			// is read back from the tag.
			if (convertView == null) {
				LayoutInflater inflate = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflate.inflate(
						R.layout.fragment_gallery_grid_layout, parent, false);

				holder = new ViewHolder();
				holder.gridImageView = (ImageView) convertView
						.findViewById(R.id.gallerygridImageView);
				holder.gridBackground = (RelativeLayout) convertView
						.findViewById(R.id.galleryGridBackground);
				holder.gridCategroyTextView = (TextView) convertView
						.findViewById(R.id.galleryGridCategoryTextView);
				holder.gridCategroyTextView.setTypeface(commonObj
						.getDefaultFontOne());
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			GalleryCategoryData data = list.get(position);

			// Type 4 entries get a stack background and a "date (count)" caption. The first four
			// such cells drawn get albumstack1 to albumstack4; at the fifth, backPosition is 4,
			// resets to 0, and albumstack1 is used again.
			if (data.getAlbumType() == 4) {
				if (backPosition == 4) {
					backPosition = 0;
				}
				holder.gridBackground
						.setBackgroundResource(galleryGridBackground[backPosition]);
				// Loads the image sized to the grid dimension resources, using the cached display
				// options.
				mImageLoader
						.displayImage(
								Common.getImageUrl(data.getFilePath(),
										getResources().getDimensionPixelOffset(
												R.dimen.galley_grid_width),
										getResources().getDimensionPixelOffset(
												R.dimen.galley_grid_height)),
								holder.gridImageView,
								ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);

				backPosition = backPosition + 1;
				holder.gridCategroyTextView.setText(data.getCreatedDate()
						+ " (" + data.getTotalPhotos() + ")");
			} else {
				// Clears any stack background left on a recycled cell that last showed an
				// album-type entry.
				holder.gridBackground.setBackgroundResource(0);

				mImageLoader
						.displayImage(
								Common.getImageUrl(data.getFilePath(),
										getResources().getDimensionPixelOffset(
												R.dimen.galley_grid_width),
										getResources().getDimensionPixelOffset(
												R.dimen.galley_grid_height)),
								holder.gridImageView,
								ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
				holder.gridCategroyTextView.setText(data.getCreatedDate());
			}
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View container,
			int position, long id) {
		// Position maps straight into the backing list because getItemId returns the position.
		GalleryCategoryData data = mGalleryDetailDataList.get(position);
		Bundle arguments = new Bundle();
		arguments.putString(GalleryDetailImagePagerFragment.KEY_PROFILE_ID,
				profileId);

		arguments.putString(GalleriesDetailFragment.KEY_CREATED_DATE,
				data.getAddedDate());
		arguments.putBoolean(GalleriesDetailFragment.KEY_IS_MY_ROUTE_PIC, true);

		// Album-type entries open GalleriesDetailFragment; every other entry is either downloaded
		// for upload or shown in the image pager.
		if (data.getAlbumType() == 4) {
			GalleriesDetailFragment mGalleriesDetailFragment = GalleriesDetailFragment
					.getInstance();

			arguments.putString(GalleriesDetailFragment.KEY_ALBUM_TITLE,
					data.getAlbumTitle());

			// Passes this fragment's albumId rather than the tapped entry's.
			arguments.putString(GalleriesDetailFragment.KEY_ALBUM_ID,
					String.valueOf(albumId));
			
			arguments.putBoolean(
					GalleryDetailImagePagerFragment.KEY_IS_DELETE_RESTRICTED,
					isDeleteRestricted);
			
			arguments.putBoolean(
					GalleryDetailImagePagerFragment.KEY_IS_MOVE_RESTRICTED,
					isMoveRestricted);
			
			// Forwards the upload flag so the next screen keeps the same tap behaviour.
			arguments.putBoolean(
					"uploadAlbum",uploadAlbum);
			
			mGalleriesDetailFragment.setArguments(arguments);
			activityCallback.pushFragments("", mGalleriesDetailFragment, true,
					true);

		} else {

			if (uploadAlbum) {

				// Each download is saved under the same name, tempfile.png, so a later download
				// replaces the earlier file.
				new DownloadFile().execute(Common.getImageUrl(mGalleryDetailDataList.get(position).getFilePath()), "tempfile"+".png");

			} else{
				
				// The pager reads its images from GalleryDataManager, so it is given a one-item
				// list for this profile starting at position 0; profileId must be a numeric string
				// or Long.valueOf throws NumberFormatException.
				GalleryDataManager
				.getInstance()
				.setCategoryData(
						Long.valueOf(profileId),
						new ArrayList<GalleryCategoryData>(Arrays
								.asList(new GalleryCategoryData[] { data })));
				GalleryDataManager.getInstance().setCurrentPosition(
						Long.valueOf(profileId), 0);

					arguments.putString(
							GalleryDetailImagePagerFragment.KEY_ALBUM_TITLE,
							data.getAlbumTitle());

					// Long.parseLong requires albumId to be a non-null numeric string.
					arguments.putLong(GalleryDetailImagePagerFragment.KEY_ALBUM_ID,
							Long.parseLong(albumId));

					arguments
					.putBoolean(
							GalleryDetailImagePagerFragment.KEY_IS_DELETE_RESTRICTED,
							isDeleteRestricted);
					arguments
					.putBoolean(
							GalleryDetailImagePagerFragment.KEY_IS_MOVE_RESTRICTED,
							isMoveRestricted);

					Fragment mGalleryDetailImagePagerFragment = GalleryDetailImagePagerFragment
							.getInstance();
					mGalleryDetailImagePagerFragment.setArguments(arguments);

					activityCallback.pushFragments("",
							mGalleryDetailImagePagerFragment, true, true);
			}
		}
	}



	// ====================== SELECT IMAGE ===================================


		
		public void cropCapturedImage(Uri picUri){
			// The cropped result is written to a fixed file named "cropped" in the app cache dir,
			// replacing any earlier crop.
			Uri destination = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
			new Crop(picUri).output(destination).start(getActivity());
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
		        super.onActivityResult(requestCode, resultCode, data);
		    // Only successful crop results are handled; other request codes go only to the super
		    // call above.
		    if (requestCode == Crop.REQUEST_CROP) {

		        if (resultCode == Activity.RESULT_OK) {
		        	
		            handleCrop(resultCode, data);
		        }

		    }
		}
		
		/**
		 * Stores the cropped file path on MainActivity, then pops this fragment, so the upload
		 * screen that opened it can read the path.
		 */
		private void handleCrop(int resultCode, Intent result) {

		    if (resultCode == Activity.RESULT_OK) {
		    	
				// Crop.getOutput returns the destination Uri given in cropCapturedImage.
				final String filePath = Crop.getOutput(result).getPath();
				
				((MainActivity)getActivity()).setAlbumUploadPath(filePath);
				
				// Pops this fragment after the cropped path has been stored.
				activityCallback.popFragments();
				
		    } 
		   
		}

			

			
		  /**
		   * Blocking download meant for DownloadFile's background thread; saves the URL's bytes to
		   * fileName in a "profile" folder on external storage and returns the absolute path, or
		   * "" after an IOException.
		   */
		  public String DownloadFromUrl(String DownloadUrl, String fileName) {

		        try {
		            File root = Environment.getExternalStorageDirectory();               

		            File dir = new File(root, "profile");

		            if (dir != null) {

		                if (!dir.exists()) {
		                    // Creates the folder, and any missing parents, on the first download.
		                    dir.mkdirs();
		                }

		                URL url = new URL(DownloadUrl);
		                File file = new File(dir, fileName);

		                long startTime = System.currentTimeMillis();
		                CommonApplication.getInstance().logDebug("DownloadManager - download begining");
		                CommonApplication.getInstance().logDebug("DownloadManager - download url:" + url);
		                CommonApplication.getInstance().logDebug("DownloadManager - downloaded file name:" + fileName);

		        /* Open a connection to that URL. */
		                URLConnection ucon = url.openConnection();

		        /*
		         * Define InputStreams to read from the URLConnection.
		         */
		                InputStream is = ucon.getInputStream();
		                BufferedInputStream bis = new BufferedInputStream(is);

		        /*
		         * Read bytes to the Buffer until there is nothing more to read(-1).
		         */
		                ByteArrayBuffer baf = new ByteArrayBuffer(5000);
		                int current = 0;
		                try {
		                    // Reads one byte at a time from the buffered stream into a
		                    // ByteArrayBuffer that starts at 5000 bytes and grows, so the whole
		                    // image sits in memory before writing.
		                    while ((current = bis.read()) != -1) {
		                        baf.append((byte) current);
		                    }
		                } finally {
		                    // The finally block closes the input even when a read fails.
		                    bis.close();
		                }


		                /* Write the bytes read to the file. */
		                FileOutputStream fos = new FileOutputStream(file);
		                try {
		                    // Writes the whole buffer at once, replacing any file already at that
		                    // path.
		                    fos.write(baf.toByteArray());
		                    fos.flush();
		                } finally {
		                    fos.close();
		                }

		                return file.getAbsolutePath();

		            }

		        } catch (IOException e) {
		            CommonApplication.getInstance().logDebug("DownloadManager - Error: " + e);
		        }


		        // An empty string signals failure; onPostExecute skips cropping when it gets one.
		        return "";

		    }
		  
		  /**
		   * Runs DownloadFromUrl off the UI thread behind a cancelable progress dialog, then
		   * starts the crop with the saved file.
		   */
		  class DownloadFile extends AsyncTask<String, Integer, String> {
		        /**
		         * Built when the task is constructed, so the fragment must be attached to an
		         * activity at that point.
		         */
		        ProgressDialog mProgressDialog = new ProgressDialog(getActivity());

		        @Override
		        protected void onPreExecute() {
		            super.onPreExecute();
		          
		            mProgressDialog.setMessage("Getting full Image..");

		            mProgressDialog.setIndeterminate(false);
		            mProgressDialog.setCancelable(true);
		            mProgressDialog.show();
		        }

		        @Override
		        protected String doInBackground(String... aurl) {

		            // Expects the image URL in aurl[0] and the target file name in aurl[1], as
		            // passed by onItemClick.
		            final String fileName = DownloadFromUrl(aurl[0],aurl[1]);

		            return fileName;
		        }

		        @Override
		        protected void onPostExecute(String fileName) {
		           
		            mProgressDialog.dismiss();

		            // Cropping starts only when a non-empty path came back, that is, when the
		            // download and write succeeded.
		            if (fileName != null && fileName.length() > 0) {
		            	
		            	cropCapturedImage(Uri.fromFile(new File(fileName)));
		            }

		        }
		    }


	

}
