/*
 * Lists every video in the device's external MediaStore in a four-column grid, newest first, and
 * returns one chosen or freshly recorded clip to the host activity. getPhotoList fills the shared
 * list once read access exists, with retrieveVideos as a guarded entry point that loads only if
 * nothing has been loaded yet. Tapping a cell returns that clip's path under
 * KEY_VIDEO_UPLOAD_CHECK_IN with result code 706 unless it is larger than 20 whole megabytes. The
 * record menu item launches the camera app with duration and size limits and an output file chosen
 * by setImageUri, and onActivityResult returns that file the same way.
 */
package com.valnetia.life.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.common.SpacesItemDecoration;
import com.valnetia.life.datamodel.GalleryPhotoAlbumDataModel;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class RoamGalleryWithVideo extends BaseFragment {

	/**
	 * Shared by reference with the adapter, so refilling it plus notifyDataSetChanged redraws the
	 * grid.
	 */
	private ArrayList<GalleryPhotoAlbumDataModel> arrayListAlbums = new ArrayList<>();
	View rootView;
	private RecyclerView photoGridRecyclerView;
	private DataAdapter galleryAlbumAdapter;
	private TextView mEmptyView;
	/**
	 * Row count of the last query; it bounds the cursor loop in getPhotoList.
	 */
	private int count;
	private ImageView selectedPic;
	/**
	 * Request code for the recording and the menu item id; the id must differ from
	 * android.R.id.home because onOptionsItemSelected switches on both.
	 */
	private static final int REQUEST_VIEDO_CAPTURE = 71, RECORD_VIDEO_ID = 98;
	private String videoPath = "";
	// check with check in for upload
	public static String KEY_VIDEO_UPLOAD_CHECK_IN = "videouploaddatatocheckin";
	private String captureVideoPath;
	/**
	 * Set only at the end of a completed getPhotoList, so retrieveVideos skips reloading once the
	 * grid is filled.
	 */
	private boolean isDataAlreadyLoaded = false;

	public static RoamGalleryWithVideo getInstance() {
		RoamGalleryWithVideo mFragment = new RoamGalleryWithVideo();
		return mFragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.gallery_photo_fragment,
					container, false);
			initViews(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Unlike the photo grid, no permission is requested here; on Android M and later without
		// read access the grid stays empty until retrieveVideos runs after a grant.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			if (ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
				getPhotoList();

		} else {
			getPhotoList();
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		// Removing by id first keeps repeated menu preparations from stacking duplicate record
		// items.
		menu.removeItem(RECORD_VIDEO_ID);
		MenuItem cameraItem = menu.add(Menu.NONE, RECORD_VIDEO_ID, Menu.NONE,
				"record video");
		cameraItem.setIcon(R.drawable.ic_record_videos);
		cameraItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		cameraItem.setVisible(true);
		super.onPrepareOptionsMenu(menu);
	}

	public void initViews(View rootView) {
		mEmptyView = (TextView) rootView.findViewById(R.id.emptyView);
		photoGridRecyclerView = (RecyclerView) rootView
				.findViewById(R.id.roam_gallery_recyclerview);
		GridLayoutManager mGridLayoutManager = new GridLayoutManager(
				getActivity(), 4);
		photoGridRecyclerView.setHasFixedSize(true);
		photoGridRecyclerView.setLayoutManager(mGridLayoutManager);
		SpacesItemDecoration decoration = new SpacesItemDecoration(
				(int) getResources().getDimension(
						R.dimen.gallery_photo_grid_item_padding));
		photoGridRecyclerView.addItemDecoration(decoration);
		galleryAlbumAdapter = new DataAdapter(getActivity(), arrayListAlbums);
		photoGridRecyclerView.setAdapter(galleryAlbumAdapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean mBool = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			activityCallback.popFragments();
			mBool = true;
			break;
		case RECORD_VIDEO_ID:
			dispatchRecordVideoIntent();
			break;
		}
		return mBool;
	}

	public void getPhotoList() {
		if (!arrayListAlbums.isEmpty()) {
			arrayListAlbums.clear();
		}
		// Four columns are projected, but only DATA and SIZE are read into each item.
		final String[] proj = { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE };
		Uri EXTERNAL_CONTENT_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

		// DATE_ADDED descending puts the most recently added video first.
		String orderBy = MediaStore.Video.Media.DATE_ADDED + " DESC";

		Cursor cur = getActivity().getContentResolver().query(
				EXTERNAL_CONTENT_URI, proj, null, null, orderBy);
		count = cur.getCount();
		// Walks the cursor by absolute position from 0 to count - 1; a zero count skips the loop
		// and leaves the empty view visible.
		for (int i = 0; i < count; i++) {
			cur.moveToPosition(i);
			int dataColumnIndex = cur
					.getColumnIndex(MediaStore.Video.Media.DATA);
			GalleryPhotoAlbumDataModel album = new GalleryPhotoAlbumDataModel();
			album.setData(cur.getString(dataColumnIndex));
			album.setVideoSize(cur.getLong(cur
					.getColumnIndex(MediaStore.Video.Media.SIZE)));
			arrayListAlbums.add(album);
		}
		cur.close();

		galleryAlbumAdapter.notifyDataSetChanged();
		// The message is set on every load, replacing whatever text the shared layout's empty view
		// starts with.
		mEmptyView.setText("No videos found.");
		if (arrayListAlbums.size() > 0) {
			mEmptyView.setVisibility(View.GONE);
		} else {
			mEmptyView.setVisibility(View.VISIBLE);
		}
		isDataAlreadyLoaded = true;
	}

	private void dispatchRecordVideoIntent() {

		Intent takeVideoIntent = new Intent(
				MediaStore.ACTION_VIDEO_CAPTURE);
		// Returns silently when no app can handle video capture, so tapping the record item then
		// does nothing.
		if (takeVideoIntent.resolveActivity(getActivity()
				.getPackageManager()) == null) {
			return;
		}

		Intent videoCaptureIntent = new Intent(
				MediaStore.ACTION_VIDEO_CAPTURE);
		// limit recording duration in seconds
		videoCaptureIntent.putExtra(
				MediaStore.EXTRA_DURATION_LIMIT, 30);
		// EXTRA_SIZE_LIMIT is a byte count; the recording app stops once the file reaches it.
		videoCaptureIntent.putExtra(
				MediaStore.EXTRA_SIZE_LIMIT, 30408704L); // to specify file
														// size
		videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				setImageUri());
		startActivityForResult(videoCaptureIntent,
				REQUEST_VIEDO_CAPTURE);

	}

	/**
	 * Names the file "vid" plus the current epoch milliseconds plus ".mp4" in DCIM and stores its
	 * absolute path in captureVideoPath as a side effect.
	 */
	private Uri setImageUri() {
		// Store video in dcim
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/DCIM/", "vid" + new Date().getTime() + ".mp4");
		Uri imgUri = Uri.fromFile(file);
		this.captureVideoPath = file.getAbsolutePath();
		return imgUri;
	}

	public String getVideoPath() {
		return captureVideoPath;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_VIEDO_CAPTURE
				&& resultCode == getActivity().RESULT_OK) {
			videoPath = getVideoPath();
			// captureVideoPath is null if setImageUri never ran on this fragment instance, so
			// there is no recorded file to return.
			if (videoPath == null) {
				commonObj.showShortToast("Video not saved.");
				return;
			}
			// A recorded clip skips the 20 MB check that grid taps apply and is returned as is.
			if (videoPath.length() > 0) {

				Intent intent = new Intent(getActivity(), MainActivity.class);
				intent.putExtra(KEY_VIDEO_UPLOAD_CHECK_IN, videoPath);
				getActivity().setResult(706, intent);
				getActivity().finish();
			}
		} else if (resultCode == 0) {
			// User cancelled the video capture
			videoPath = "";
		}

	}

	public class DataAdapter extends
			RecyclerView.Adapter<DataAdapter.ViewHolder> {
		/**
		 * Edge in pixels of each square cell: screen width minus one grid padding, divided by the
		 * 4 grid columns.
		 */
		int size = 0;
		private Context context;
		private ArrayList<GalleryPhotoAlbumDataModel> list;

		public DataAdapter(Context context,
				ArrayList<GalleryPhotoAlbumDataModel> list) {
			this.list = list;
			this.context = context;
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			int w = metrics.widthPixels;
			int totalAvailableWidth = w
					- (int) getResources().getDimension(
							R.dimen.gallery_photo_grid_item_padding);
			size = totalAvailableWidth / 4;

		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.video_layout_list_row, viewGroup, false);

			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, final int position) {
			mImageLoader.displayImage("file://"
					+ list.get(position).getData(),
					viewHolder.galleryPhotoItemImage,
					ImageLoaderDisplayOption.mDisplayImageOptions);
			viewHolder.galleryPhotoItemImage
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Integer division truncates to whole megabytes, so 21,500,000 bytes
							// gives 20 and is accepted, while 25,000,000 bytes gives 23 and shows
							// the toast.
							long videoSizeInMB = list.get(position)
									.getVideoSize() / 1048576L;
							if (videoSizeInMB > 20L) {
								commonObj.showShortToast(
										"File is too large.");

							} else {
								// Only one video is returned per tap; the path goes back under
								// KEY_VIDEO_UPLOAD_CHECK_IN with result 706 and the host activity
								// finishes.
								Intent intent = new Intent(getActivity(),
										MainActivity.class);
								intent.putExtra(KEY_VIDEO_UPLOAD_CHECK_IN,
										list.get(position).getData());
								getActivity().setResult(706, intent);
								getActivity().finish();
							}

						}
					});

		}

		@Override
		public int getItemCount() {
			return list.size();
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			ImageView galleryPhotoItemImage;

			public ViewHolder(View view) {
				super(view);
				galleryPhotoItemImage = (ImageView) view
						.findViewById(R.id.photo_gallery_fagment_list_item_image);
				// Makes each thumbnail a square of the precomputed size.
				galleryPhotoItemImage
						.setLayoutParams(new RelativeLayout.LayoutParams(size,
								size));

			}
		}

	}

	/**
	 * Loads the grid at most once per fragment instance and, on Android M and later, only if read
	 * access is already granted.
	 */
	public void retrieveVideos() {
		if (!isDataAlreadyLoaded) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				if (ContextCompat.checkSelfPermission(getActivity(),
						Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
					getPhotoList();

			} else {
				getPhotoList();
			}
		}
	}
}
