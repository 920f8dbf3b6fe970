/*
 * Lets the user collect up to 15 local image paths from the camera or a multi-select picker, shows
 * them in a grid where each can be removed, and uploads each one to an album when POST is tapped.
 * A path is chosen in the source dialog, comes back through onActivityResult, and is appended to
 * mGallerySavedDataList. The inner adapter holds that same list instance, so changes only need
 * notifyDataSetChanged. On POST, uploadImage compresses each path into a temp file, reads its size
 * and queues a multipart request. The camera path works only because setImageUri stores
 * captureImagePath before the camera starts.
 */
package com.valnetia.life.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.GalleryDataManager;
import com.valnetia.life.common.ImageUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import net.gotev.uploadservice.MultipartUploadRequest;

public class GallerySelectImageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument key read in onCreateView; its value is sent as the AlbumId parameter of every
     * upload.
     */
    public static String KEY_ALBUM_ID = "AlbumId";
    private static final int ID_SUBMIT = 101;
    private static final int CAMERA_REQUEST = 1888;
    private static final int GALLERY_REQUEST = 101;
    /**
     * Caps the selected paths: onClick checks it before offering more sources, and fromGallery
     * passes the remaining count to the picker.
     */
    private static final int MAX_PHOTOLIMIT = 15;
    private String albumId;
    View rootView;
    /**
     * Order matters: showPicImageAlert maps index 0 to fromCamera and index 1 to fromGallery.
     */
    CharSequence options[] = new CharSequence[]{"Take Photo", "Choose From Gallery"};
    /**
     * Absolute path the camera was told to write to, set in setImageUri and read back through
     * getImagePath when the result arrives.
     */
    private String captureImagePath;
    private GridView mSelectedGridView;
    /**
     * Same instance as the adapter's list, so an add or remove here shows up in the grid after
     * notifyDataSetChanged.
     */
    private ArrayList<String> mGallerySavedDataList;
    private ImageAdapter mGalleryDetailImageAdapter;
    private LoadingView mLoadingView;
    private MessageView mMessageView;
    private ActionBar actionBar;
    private boolean isUploading = false;

    public static GallerySelectImageFragment getInstance() {
        return new GallerySelectImageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Select Images");

        // If we already have a View for this, ignore creation
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_gallery_select_image, container, false);

            ((ImageView) rootView.findViewById(R.id.selectImageTakePhoto)).setOnClickListener(this);

            mSelectedGridView = (GridView) rootView.findViewById(R.id.gallerySelectedGridView);
            mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
            mLoadingView = (LoadingView) rootView.findViewById(R.id.loadingView);

            mGallerySavedDataList = new ArrayList<String>();
            // Needs arguments to have been set, since getArguments is dereferenced directly;
            // albumId stays null when the key is absent.
            if (getArguments().containsKey(KEY_ALBUM_ID)) {
                albumId = getArguments().getString(KEY_ALBUM_ID);
            }
            mGalleryDetailImageAdapter = new ImageAdapter(getActivity(), mGallerySavedDataList);
            mSelectedGridView.setAdapter(mGalleryDetailImageAdapter);

            // Asks for an image source at once, but only when the view is first built, because
            // later calls reuse rootView.
            showPicImageAlert();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private CharSequence wrapInSpan(CharSequence value) {
        SpannableStringBuilder sb = new SpannableStringBuilder(value);
        // Applies the common default font as one span over the whole text, from index 0 to its
        // length.
        sb.setSpan(commonObj.getDefaultFontOne(), 0, value.length(), 0);
        return sb;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem item = menu.add(Menu.NONE, ID_SUBMIT, Menu.NONE, "POST");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case ID_SUBMIT:
                // With an empty list nothing is uploaded and the fragment stays open, but the item
                // is still reported as handled.
                if (mGallerySavedDataList != null && mGallerySavedDataList.size() > 0) {
                    if (!isUploading) {
                        mLoadingView.showWithText("Uploading....");
                        for (int i = 0; i < mGallerySavedDataList.size(); i++) {
                            // Builds ids from prefix, batch size and index; with prefix P and
                            // three images the ids are P_3_0, P_3_1 and P_3_2.
                            String uploadID = MainActivity.GALLERY_UPLOAD_IMAGE + "_" + mGallerySavedDataList.size() + "_" + i;
                            uploadImage(mGallerySavedDataList.get(i), uploadID);
                        }
                        GalleryDataManager.getInstance().setSelectedImages(null);

                        // Pops right after queueing, because uploadImage only starts requests and
                        // does not wait for them to finish.
                        activityCallback.popFragments();
                    }
                }
                handled = true;
                break;
            case android.R.id.home:
                GalleryDataManager.getInstance().setSelectedImages(null);
                activityCallback.popFragments();
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            // The camera wrote into the file chosen in setImageUri, so that stored path is
            // appended and data is not read.
            String filePath = getImagePath();
            mGallerySavedDataList.add(filePath);
            mGalleryDetailImageAdapter.notifyDataSetChanged();
        } else if (requestCode == GALLERY_REQUEST && resultCode == Activity.RESULT_OK) {
            // The picker returns the chosen paths in the "all_path" string array; they are
            // appended in the order given.
            String[] all_path = data.getStringArrayExtra("all_path");
            mGallerySavedDataList.addAll(Arrays.asList(all_path));
            mGalleryDetailImageAdapter.notifyDataSetChanged();
        }
    }

    public String getImagePath() {
        return captureImagePath;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.selectImageTakePhoto) {
            // Example: with 15 paths already chosen the source dialog is not shown and the alert
            // appears instead.
            if (mGallerySavedDataList.size() < MAX_PHOTOLIMIT) {
                showPicImageAlert();
            } else {
                commonObj.showAlertDialog("You already selected max number of photos, Please remove few of them to add new photos");
            }

        }
    }

    private void showPicImageAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Please select mode");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        fromCamera();
                        break;
                    case 1:
                        fromGallery();
                        break;
                }
            }
        });
        builder.show();
    }

    private void fromCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    private void fromGallery() {
        Intent pickIntent = new Intent("roamlife.ACTION_MULTIPLE_PICK");
        // Tells the picker how many more it may return; with 10 already chosen it gets 5.
        pickIntent.putExtra("roamlife.ACTION_MAX", MAX_PHOTOLIMIT - mGallerySavedDataList.size());
        startActivityForResult(pickIntent, GALLERY_REQUEST);
    }

    private Uri setImageUri() {
        // Names the file after the current time in milliseconds under DCIM on external storage, so
        // each capture gets a new file.
        File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "image" + new Date().getTime() + ".png");
        Uri imgUri = Uri.fromFile(file);
        // Must be set before the camera starts, since onActivityResult reads this path rather than
        // anything from the result intent.
        this.captureImagePath = file.getAbsolutePath();
        return imgUri;
    }

    /**
     * Caches a row's two image views on its tag so recycled rows skip findViewById.
     */
    public class ViewHolder {
        ImageView gridSelectedPhotosImageView;
        ImageView closeImageView;
    }

    /**
     * Reads the fragment's list directly, so getCount and getItem always see its current contents.
     */
    public class ImageAdapter extends BaseAdapter {
        Context context;
        int commentId;
        int backPosition = 0;
        int size = 0;
        ArrayList<String> list;

        public ImageAdapter(FragmentActivity activity, ArrayList<String> mGalleryList) {
            list = mGalleryList;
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
            // The id is just the position, so ids move down after a removal.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            ViewHolder holder;

            // Only new rows are inflated and tagged; a recycled row takes its holder back from the
            // tag.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.fragment_gallery_selected_row_layout, arg2, false);

                holder = new ViewHolder();

                holder.gridSelectedPhotosImageView = (ImageView) convertView.findViewById(R.id.galleryGridSelectedImageView);
                holder.closeImageView = (ImageView) convertView.findViewById(R.id.image_close);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            mImageLoader.displayImage("file://" + list.get(position), holder.gridSelectedPhotosImageView, ImageLoaderDisplayOption.mDisplayImageOptions);

            // The listener is replaced on every bind, so the close button removes the position of
            // the current binding, not the one the recycled view showed before.
            holder.closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mGallerySavedDataList.remove(position);
                    mGalleryDetailImageAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

    /**
     * Compresses the source image into a new temp file in the app's cache dir, then sends that
     * file with the album, user and pixel size as a multipart upload under the given id.
     */
    private void uploadImage(String imageSelectedPath, String uploadID) {
        try {
            String serverUrlString = Common.BASE_URL + "home/PostUserProfilePhoto";

            File file = new File(imageSelectedPath);
            File outputDir = getActivity().getCacheDir();
            // createTempFile picks a new name on each call, so images in one batch do not
            // overwrite each other's compressed copy.
            File outputFile = File.createTempFile("temp", ".png", outputDir);
            boolean isDone = ImageUtils.compressImage(file.getAbsolutePath(), outputFile.getAbsolutePath());

            // When compression reports failure, the temp file is deleted and that image is skipped
            // while the others still upload.
            if (isDone) {
                MultipartUploadRequest request = new MultipartUploadRequest(getActivity(), uploadID, serverUrlString);
                request.addFileToUpload(outputFile.getAbsolutePath(), "image");

                // set headers
                LoginManager.getInstance(getActivity()).addHeadersToPost(request);

                request.addParameter("FileName", "android");
                request.addParameter("AlbumId", albumId);
                request.addParameter("UserProfileId", LoginManager.getInstance(getActivity()).getUserId());

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the bounds without decoding pixels, so the width and height sent
                // belong to the compressed file, not the source.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(outputFile.getAbsolutePath(), options);

                request.addParameter("ImageWidth", String.valueOf(options.outWidth));
                request.addParameter("ImageHeight", String.valueOf(options.outHeight));

                // Allows at most one retry per request before the upload gives up.
                request.setMaxRetries(1);
                request.startUpload();
            } else {
                outputFile.delete();
            }
        } catch (IllegalArgumentException | FileNotFoundException | MalformedURLException malformedURLException) {

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
