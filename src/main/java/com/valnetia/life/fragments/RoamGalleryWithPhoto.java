/*
 * Lists every image in the device's external MediaStore in a four-column grid, newest first, and
 * lets the user mark up to 15 of them or shoot a new photo with the camera app. The shared album
 * list is filled by getPhotoList, pre-marked from the host activity's earlier picks, and read by
 * the inner DataAdapter, which keeps each item's selected flag. Tapping a cell toggles that flag
 * and invalidates the options menu, whose rebuild swaps the camera icon for NEXT once anything is
 * selected. Both NEXT and a finished capture return the chosen file paths to the host activity
 * with result code 716 and finish it.
 */
package com.valnetia.life.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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
import com.valnetia.life.PostVideoPhotosFeedActivity;
import com.valnetia.life.R;
import com.valnetia.life.common.SpacesItemDecoration;
import com.valnetia.life.datamodel.GalleryPhotoAlbumDataModel;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class RoamGalleryWithPhoto extends BaseFragment {
	/**
	 * The same list instance is handed to the adapter, so clearing or refilling it here and
	 * calling notifyDataSetChanged is all it takes to redraw the grid; selection state lives on
	 * these items, not in the adapter.
	 */
	private ArrayList<GalleryPhotoAlbumDataModel> arrayListAlbums = new ArrayList<>();
	private View rootView;
	private RecyclerView photoGridRecyclerView;
	private DataAdapter galleryAlbumAdapter;

	private TextView mEmptyView;
	/**
	 * Menu item ids and the capture request code; they must stay distinct from each other and from
	 * android.R.id.home, since onOptionsItemSelected switches on them.
	 */
	private static final int SELETED_CAMERA_MENU_ITEM = 57,
			SELETED_IMAGE_MENU_ITEM = 56, REQUEST_IMAGE_CAPTURE = 58;
	/**
	 * captureImagePath is set just before the camera launches and read back in onActivityResult;
	 * pathImage holds the path taken from it or "" after a cancel or a camera tap.
	 */
	private String pathImage = "", captureImagePath;
	/**
	 * Decides which of the two menu items onPrepareOptionsMenu shows: true shows NEXT, false shows
	 * the camera icon.
	 */
	private boolean isSelectedImage = false;
	private final int REQUEST_READ_ACCESS_CODE = 987;

	public static RoamGalleryWithPhoto getInstance() {
		RoamGalleryWithPhoto mFragment = new RoamGalleryWithPhoto();
		return mFragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// The view is inflated and wired only once per fragment instance; later calls return the
		// same tree, so initViews never builds a second adapter over the list.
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
		// Without read access, loading is deferred to onRequestPermissionsResult, which calls
		// getPhotoList once the grant arrives.
		if (ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestReadPermission();
		} else {
			getPhotoList();
		}
	}

	public void initViews(View rootView) {
		mEmptyView = (TextView) rootView.findViewById(R.id.emptyView);
		photoGridRecyclerView = (RecyclerView) rootView
				.findViewById(R.id.roam_gallery_recyclerview);
		// The 4 columns here must match the divisor in DataAdapter, which sizes each cell as a
		// quarter of the screen width.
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
	public void onPrepareOptionsMenu(Menu menu) {
		// Removes every item already in the menu, including any the activity added, so each
		// rebuild ends with exactly the camera and NEXT items.
		if (menu.size() > 0) {
			menu.clear();
		}

		MenuItem cameraItem = menu.add(Menu.NONE, SELETED_CAMERA_MENU_ITEM,
				Menu.NONE, "");
		cameraItem.setIcon(R.drawable.gallery_camera_image);
		cameraItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		cameraItem.setVisible(true);
		MenuItem item2 = menu.add(Menu.NONE, SELETED_IMAGE_MENU_ITEM,
				Menu.FIRST, "");
		item2.setTitle("NEXT");
		item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// Exactly one of the two items is visible at a time; the adapter's click handler updates
		// isSelectedImage and invalidates the menu to trigger this rebuild.
		if (isSelectedImage) {
			item2.setVisible(true);
			cameraItem.setVisible(false);
		} else {
			item2.setVisible(false);
			cameraItem.setVisible(true);
		}

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean mBool = false;
		Intent intent;
		switch (item.getItemId()) {
		case android.R.id.home:
			activityCallback.popFragments();
			mBool = true;
			break;
		// Clearing pathImage first means a cancelled capture leaves no stale path behind.
		case SELETED_CAMERA_MENU_ITEM:
			pathImage = "";
			dispatchTakePictureIntent();
			break;
		case SELETED_IMAGE_MENU_ITEM:
			// Paths are collected in grid order, newest first, not in the order they were tapped,
			// and sent back under the "imagepathfromroamgallery" extra.
			ArrayList<GalleryPhotoAlbumDataModel> selected = galleryAlbumAdapter
					.getSelected();
			ArrayList<String> selectedPhotosList = new ArrayList<>();
			for (int i = 0; i < selected.size(); i++) {
				selectedPhotosList.add(selected.get(i).getData());

			}
			intent = new Intent(getActivity(), MainActivity.class);
			intent.putStringArrayListExtra("imagepathfromroamgallery",
					selectedPhotosList);
			getActivity().setResult(716, intent);
			getActivity().finish();
			break;
		}
		return mBool;
	}

	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getActivity()
				.getPackageManager()) != null) {
			// The camera app writes the full-size photo to this Uri; setImageUri also records the
			// matching absolute path so onActivityResult can find the file, since the result
			// intent is not read.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					setImageUri());
			startActivityForResult(takePictureIntent,
					REQUEST_IMAGE_CAPTURE);
		}
	}

	/**
	 * Builds a DCIM file named "image" plus the current epoch milliseconds plus ".png", so
	 * captures in different milliseconds never share a name, and stores its path in
	 * captureImagePath as a side effect.
	 */
	private Uri setImageUri() {
		// Store image in dcim
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/DCIM/", "image" + new Date().getTime() + ".png");
		Uri imgUri = Uri.fromFile(file);
		this.captureImagePath = file.getAbsolutePath();
		return imgUri;
	}

	public String getImagePath() {
		return captureImagePath;
	}

	public class DataAdapter extends
			RecyclerView.Adapter<DataAdapter.ViewHolder> {
		/**
		 * Edge length in pixels of each square cell, fixed once in the constructor from the screen
		 * width.
		 */
		int size = 0;
		private Context context;
		private ArrayList<GalleryPhotoAlbumDataModel> list;

		public DataAdapter(Context context,
				ArrayList<GalleryPhotoAlbumDataModel> dataList) {
			this.list = dataList;
			this.context = context;
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			int w = metrics.widthPixels;
			// One grid padding is taken off the full width before splitting into four; for example
			// a 1080 px wide screen with an 8 px padding gives (1080 - 8) / 4 = 268 px per cell.
			int totalAvailableWidth = w
					- (int) getResources().getDimension(
							R.dimen.gallery_photo_grid_item_padding);
			size = totalAvailableWidth / 4;

		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.photo_gallery_fragment_list_row, viewGroup, false);

			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
			mImageLoader.displayImage("file://"
					+ list.get(position).getData(),
					viewHolder.galleryPhotoItemImage,
					ImageLoaderDisplayOption.mDisplayImageOptions);
			// Recycled holders keep the previous item's overlay state, so visibility is set on
			// every bind from the item's own flag.
			if (list.get(position).isSelected()) {
				viewHolder.hoverSelectedImageView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.hoverSelectedImageView.setVisibility(View.GONE);
			}
			viewHolder.galleryPhotoItemImage
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							GalleryPhotoAlbumDataModel data = list.get(position);
							// The cap only blocks adding a new pick: with 15 already selected,
							// tapping an unselected cell shows the alert, while tapping a selected
							// one still deselects it and drops the count to 14.
							if (getSelected() != null
									&& !getSelected().contains(data)
									&& (getSelected().size()) >= 15) {
								commonObj.showAlertDialog(
										"Please select max 15");

							} else {
								changeSelection(v, position);
								// The overlay is flipped directly instead of rebinding the row;
								// INVISIBLE here and GONE in the bind path both hide it.
								if (viewHolder.hoverSelectedImageView
										.isShown()) {
									viewHolder.hoverSelectedImageView
											.setVisibility(View.INVISIBLE);
								} else {
									viewHolder.hoverSelectedImageView
											.setVisibility(View.VISIBLE);
								}
								// Recomputed from the full list after every toggle, so the menu
								// shows NEXT exactly while at least one item is marked.
								if (getSelected().size() > 0) {
									isSelectedImage = true;
								} else {
									isSelectedImage = false;
								}
								getActivity().invalidateOptionsMenu();
							}
						}
					});
		}

		@Override
		public int getItemCount() {
			return list.size();
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			ImageView galleryPhotoItemImage, hoverSelectedImageView;

			public ViewHolder(View view) {
				super(view);
				galleryPhotoItemImage = (ImageView) view
						.findViewById(R.id.photo_gallery_fagment_list_item_image);
				hoverSelectedImageView = (ImageView) view
						.findViewById(R.id.galleryGridHoverShadowImageView);
				// Both the thumbnail and its overlay get the same size by size box, so the overlay
				// covers the whole cell.
				galleryPhotoItemImage
						.setLayoutParams(new RelativeLayout.LayoutParams(size,
								size));
				hoverSelectedImageView
						.setLayoutParams(new RelativeLayout.LayoutParams(size,
								size));
			}
		}

		/**
		 * Builds a new list on each call by scanning every item, keeping grid order; it never
		 * returns null and is empty when nothing is marked.
		 */
		public ArrayList<GalleryPhotoAlbumDataModel> getSelected() {
			ArrayList<GalleryPhotoAlbumDataModel> dataT = new ArrayList<>();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isSelected()) {
					dataT.add(list.get(i));
				}
			}
			return dataT;
		}

		/**
		 * Flips the selected flag of the item at position; the caller enforces the 15-item cap
		 * before calling.
		 */
		public void changeSelection(View v, int position) {

			if (list.get(position).isSelected()) {
				list.get(position).setSelected(false);
			} else {
				list.get(position).setSelected(true);
			}
		}

	}

	/**
	 * If the user denied before, a rationale dialog is shown first, and its OK button makes the
	 * actual request.
	 */
	protected void requestReadPermission() {
		if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
			// Provide an additional rationale to the user. This would happen if
			// the user denied the
			// request previously, but didn't check
			// "Don't ask again".
			showAlertDialog("Permission Error",
					getString(R.string.permission_string) + "");
		} else {
			// No explanation needed; request the permission directly.
			// The second argument is a request code used to identify the
			// request when the result is
			// returned.
			requestPermissions(
					new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},REQUEST_READ_ACCESS_CODE);
		}
	}

	/**
	 * The dialog cannot be cancelled, so OK is the only way out and always re-requests read
	 * access; any exception while building or showing it is printed and otherwise ignored.
	 */
	public void showAlertDialog(String title, String message) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setCancelable(false);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					requestPermissions(
							new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},REQUEST_READ_ACCESS_CODE);
					dialog.dismiss();

				}
			});
			final AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Results for any other request code are ignored here.
		if (requestCode == REQUEST_READ_ACCESS_CODE) {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length == 1 && grantResults[0] ==
					PackageManager.PERMISSION_GRANTED) {
				// A denied or cancelled request leaves grantResults empty or not granted. The
				// dialog then offers to ask again, unless the user chose not to be asked again.
				getPhotoList();
			}else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)){
				// Permission was denied or request was cancelled
				showAlertDialog("Permission Error", getResources()
						.getString(R.string.permission_string));
			}
		}
	}

	/**
	 * Clears the list before loading, so a second call, for example after a late permission grant,
	 * does not duplicate rows.
	 */
	public void getPhotoList() {
		if (!arrayListAlbums.isEmpty()) {
			arrayListAlbums.clear();
		}
		final String[] PROJECTION_BUCKET = {MediaStore.Images.ImageColumns.DATA};
		Uri EXTERNAL_CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		// Sorted by DATE_TAKEN descending, so the newest photo lands in the first cell.
		String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";

		Cursor cur = getActivity().getContentResolver().query(
				EXTERNAL_CONTENT_URI, PROJECTION_BUCKET, null, null, orderBy);

		// An empty result leaves moveToFirst false, so the list stays empty and setData shows the
		// empty view.
		if (cur.moveToFirst()) {
			String data;
			int dataColumn = cur
					.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			do {
				data = cur.getString(dataColumn);
				GalleryPhotoAlbumDataModel album = new GalleryPhotoAlbumDataModel();
				album.setData(data);
				arrayListAlbums.add(album);
			} while (cur.moveToNext());
		}
		cur.close();
		this.setData(arrayListAlbums);
	}

	private void setData(ArrayList<GalleryPhotoAlbumDataModel> albumsDataList) {

		// Casts the host activity, so this fragment must run inside PostVideoPhotosFeedActivity;
		// its earlier picks are re-marked so reopening the grid keeps them checked.
		ArrayList<String> list = ((PostVideoPhotosFeedActivity) getActivity())
				.getAllSelectedPhotos();
		if (list != null && list.size() > 0) {
			for (int j = 0; j < list.size(); j++) {
				for (int i = 0; i < arrayListAlbums.size(); i++) {
					// Matching is by substring, so an earlier pick "a/b.png" marks both
					// "/sdcard/a/b.png" and any longer path that contains it.
					if (arrayListAlbums.get(i).getData().contains(list.get(j)))
						arrayListAlbums.get(i).setSelected(true);
				}
			}
		}
		galleryAlbumAdapter.notifyDataSetChanged();

		// The empty view is shown only when the query returned no images at all.
		if (arrayListAlbums.size() > 0) {
			mEmptyView.setVisibility(View.GONE);
		} else {
			mEmptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_IMAGE_CAPTURE
				&& resultCode == getActivity().RESULT_OK) {
			pathImage = getImagePath();
			// captureImagePath stays null if setImageUri never ran on this fragment instance, so
			// there is no file to return.
			if (pathImage == null) {
				commonObj.showShortToast("Picture not saved.");
				return;
			}

			if (pathImage != null && pathImage.length() > 0) {
				ArrayList<GalleryPhotoAlbumDataModel> selected = galleryAlbumAdapter
						.getSelected();
				ArrayList<String> selectedPhotosList = new ArrayList<>();
				for (int i = 0; i < selected.size(); i++) {
					selectedPhotosList.add(selected.get(i).getData());

				}
				// The new photo is appended after any grid picks, so it is always the last path in
				// the returned list, and it does not count toward the 15-item cap.
				selectedPhotosList.add(pathImage);
				Intent intent = new Intent(getActivity(), MainActivity.class);
				intent.putStringArrayListExtra("imagepathfromroamgallery",
						selectedPhotosList);
				getActivity().setResult(716, intent);
				getActivity().finish();

			}
		} else if (resultCode == 0) {
			// User cancelled the image capture
			pathImage = "";
		}

	}
}
