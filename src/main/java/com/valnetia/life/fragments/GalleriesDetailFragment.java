/*
 * Shows the photos of one album, or one user's route photos for one date, in a grid sized to the
 * screen, and lets the owner add, delete or pick photos. onCreateView reads the arguments once,
 * sizes the grid and calls getData, whose Volley response refills mGalleryDetailDataList, the same
 * list the ImageAdapter draws from. Tapping a cell either opens the pager screen at that position
 * or, for an upload album, downloads the full image, sends it to the crop screen and gives the
 * cropped file path to MainActivity. Multi-select delete removes photos from the list at once and
 * sends one request per photo, with imagesToDeleteCount and deleteFailed deciding when to redraw
 * and whether to reload from the server. A broadcast receiver registered between onResume and
 * onPause reloads the grid after an upload and marks it, so the home button can notify the
 * receiver passed to init.
 */
package com.valnetia.life.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.valnetia.life.receivers.UpdateGalleryPhotosReceiver;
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
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Implements OnItemClickListener itself so onCreateView can register the fragment as the grid's
 * click handler.
 */
public class GalleriesDetailFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    View rootView;
    /**
     * Bundle key that carries the value "OK" when the home button reports an upload to mReceiver.
     */
    public static final String KEY_DATA_TO_DETAIL_PROFILE = "datasendtoprofilegalleryupdate";
    /**
     * Result code passed to mReceiver.send together with the KEY_DATA_TO_DETAIL_PROFILE bundle.
     */
    public static final int REQUEST_CODE_DATA_TO_DETAIL_PROFILE = 144;
    /**
     * Argument keys read in onCreateView; each is applied only when the bundle contains it, so a
     * missing key keeps the field's default.
     */
    public static String KEY_ALBUM_ID = "AlbumId";
    public static String KEY_ALBUM_TITLE = "AlbumTitle";
    public static String KEY_PROFILE_ID = "ProfileId";
    public static String KEY_IS_MOVE_RESTRICTED = "IsMoveRestricted";
    public static String KEY_IS_DELETE_RESTRICTED = "IsDeleteRestricted";
    public static String KEY_IS_MY_ROUTE_PIC = "IsMyRoutePic";
    public static String KEY_CREATED_DATE = "CreatedDate";
    /**
     * Only the presence of this key matters: its value is never read, and its presence makes
     * onCreateView open the image picker straight away.
     */
    public static String KEY_IS_UPLOAD = "IsUpload";

    private TextView galleryDetailNoPhotoFoundTextView;
    private ActionBar actionBar;
    private ArrayList<GalleryCategoryData> mGalleryDetailDataList = new ArrayList<>();
    private GridView galleryGridView;
    private ImageAdapter mGalleryDetailImageAdapter;
    private String profileId = "";
    private String albumId;
    private String albumTitle = "";

    private String createdDate = "";
    private Boolean isDeleteRestricted = false;
    private Boolean isMoveRestricted = false;
    private Boolean isRoutePic = false;
    /**
     * Count of delete requests still waiting for an answer; both delete callbacks decrement it and
     * act only when it reaches zero.
     */
    private int imagesToDeleteCount = 0;
    /**
     * Set by any failed delete in the current batch so the last answer reloads the list from the
     * server.
     */
    private boolean deleteFailed = false;
    private LoadingView loadingView;
    private MessageView mMessageView;

    /**
     * Pixels added to each cell so the columns fill the width; set by initializeGridView and read
     * once by the ImageAdapter constructor.
     */
    private int extraSize = 0;

    /**
     * When true, tapping a photo downloads and crops it instead of opening the pager, and the Add
     * menu item is hidden.
     */
    private boolean uploadAlbum = false;

    private UpdateGalleryPhotosReceiver mReceiver;
    /**
     * Set by the upload broadcast; the home button only notifies mReceiver when it is true.
     */
    private boolean isPhotoUploaded = false;

    public static GalleriesDetailFragment getInstance() {
        return new GalleriesDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("");

        // The inflated view is kept across calls, so on a return from the back stack the arguments
        // are not read again and no new request is sent.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_galleries_detail, container, false);

            galleryDetailNoPhotoFoundTextView = (TextView) rootView.findViewById(R.id.galleryDetailNoPhotoFoundTextView);

            // Defaults to the signed-in user and is replaced only when the arguments name another
            // profile.
            profileId = LoginManager.getInstance(getActivity()).getUserId();
            if (getArguments() != null) {
                if (getArguments().containsKey(KEY_ALBUM_ID)) {
                    albumId = getArguments().getString(KEY_ALBUM_ID);
                }

                if (getArguments().containsKey(KEY_ALBUM_TITLE))
                    albumTitle = getArguments().getString(KEY_ALBUM_TITLE);

                if (getArguments().containsKey(KEY_CREATED_DATE))
                    createdDate = getArguments().getString(KEY_CREATED_DATE);

                if (getArguments().containsKey(KEY_PROFILE_ID))
                    profileId = getArguments().getString(KEY_PROFILE_ID);

                if (getArguments().containsKey(KEY_IS_MOVE_RESTRICTED))
                    isMoveRestricted = getArguments().getBoolean(KEY_IS_MOVE_RESTRICTED);

                if (getArguments().containsKey(KEY_IS_DELETE_RESTRICTED))
                    isDeleteRestricted = getArguments().getBoolean(KEY_IS_DELETE_RESTRICTED);

                if (getArguments().containsKey(KEY_IS_MY_ROUTE_PIC))
                    isRoutePic = getArguments().getBoolean(KEY_IS_MY_ROUTE_PIC);

                if (getArguments().containsKey("uploadAlbum"))
                    uploadAlbum = getArguments().getBoolean("uploadAlbum");

                // Pushes the picker screen on top of this one before the grid is built, with the
                // album id read above.
                if (getArguments().containsKey(KEY_IS_UPLOAD)) {
                    Bundle bundle = new Bundle();

                    bundle.putString(GallerySelectImageFragment.KEY_ALBUM_ID, albumId);
                    Fragment fragment = GallerySelectImageFragment.getInstance();
                    fragment.setArguments(bundle);
                    activityCallback.pushFragments("", fragment, true, true);
                }


            }

            if (albumTitle != null && albumTitle.equals(GalleriesFragment.KEY_PROFILE)) {
                // The profile album is never treated as an upload album
                uploadAlbum = false;
            }

            // Viewing another user's photos forces both restrictions on, which keeps multi-select
            // off in onResume and the Add item out of the menu.
            if (!profileId.equals(LoginManager.getInstance(getActivity()).getUserId())) {
                CommonApplication.getInstance().logDebug("Menu option not Show");
                isDeleteRestricted = true;
                isMoveRestricted = true;

            }

            loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
            mMessageView = (MessageView) rootView.findViewById(R.id.messageView);

            galleryGridView = (GridView) rootView.findViewById(R.id.galleryGridView);

            // Must run before the adapter is built, because the ImageAdapter constructor reads
            // extraSize to size its cells.
            initializeGridView();
            if (mGalleryDetailImageAdapter != null) {
                mGalleryDetailImageAdapter.notifyDataSetChanged();
            } else {
                mGalleryDetailImageAdapter = new ImageAdapter(getActivity(), mGalleryDetailDataList);
            }

            galleryGridView.setAdapter(mGalleryDetailImageAdapter);
            galleryGridView.setOnItemClickListener(this);
            // Starts the first load; the response is dropped if the view is gone by the time it
            // arrives.
            getData();

        }
        return rootView;
    }


    public void init(UpdateGalleryPhotosReceiver receiver) {


        mReceiver = receiver;


    }


    @Override
    public void onResume() {
        // Paired with the unregister in onPause, so uploads broadcast while another screen is on
        // top are not seen.
        getActivity().registerReceiver(recciver, new IntentFilter(MainActivity.ACTION_GALLERY_UPLOAD_IMAGE));
        if (!isDeleteRestricted) {
            // Delete by long-press selection is only offered when deletes are allowed; otherwise
            // the grid stays in its default choice mode.
            galleryGridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
            galleryGridView.setMultiChoiceModeListener(new MultiChoiceModeListener());
        }
        actionBar.setTitle(albumTitle);


        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
        getActivity().unregisterReceiver(recciver);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:


                // mReceiver is only set through init, so screens opened without it never report
                // back.
                if (mReceiver != null && isPhotoUploaded) {

                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_DATA_TO_DETAIL_PROFILE, "OK");
                    mReceiver.send(REQUEST_CODE_DATA_TO_DETAIL_PROFILE, bundle);
                }


                activityCallback.popFragments();

                break;
            default:
                // Returning false for other items lets the activity or other fragments handle
                // them.
                result = false;
                break;
        }

        return result;


    }

    private final BroadcastReceiver recciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The filter only admits this action; the check still guards onReceive, and getData
            // reloads so the new photo appears.
            if (intent.getAction().equalsIgnoreCase(MainActivity.ACTION_GALLERY_UPLOAD_IMAGE)) {

                isPhotoUploaded = true;
                getData();

            }


        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Repeats the owner check from onCreateView, so the Add item is never offered for another
        // user's album.
        if (!profileId.equals(LoginManager.getInstance(getActivity()).getUserId())) {
            CommonApplication.getInstance().logDebug("Menu option not Show");
            isDeleteRestricted = true;
            isMoveRestricted = true;

        } else {

            // Add is shown only for the owner's ordinary albums that allow moving photos in.
            if (!uploadAlbum && !isMoveRestricted) {

                menu.add("Submit").setTitle("Add")
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                                                        @Override
                                                        public boolean onMenuItemClick(MenuItem item) {

                                                            Bundle bundle = new Bundle();
                                                            bundle.putString(GallerySelectImageFragment.KEY_ALBUM_ID, albumId);
                                                            Fragment fragment = GallerySelectImageFragment.getInstance();
                                                            fragment.setArguments(bundle);
                                                            activityCallback.pushFragments("", fragment, true, true);
                                                            // Returning false lets normal menu dispatch
                                                            // continue, where onOptionsItemSelected falls to its
                                                            // default branch.
                                                            return false;
                                                        }
                                                    }
                        )
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void getData() {
        StringRequest sr = null;
        try {

            String uri;

            // Route photos are fetched by profile and creation date; all other albums by profile
            // and album id.
            if (isRoutePic) {
                uri = Common.BASE_URL + "photo/GetAllRoutePhotosByDate?VisitedUserProfileId=" + profileId + "&CreatedDate=" + createdDate;

            } else {
                uri = Common.BASE_URL + "Home/GetUserProfilePhotosAll/" + profileId + "/" + albumId;

            }

            sr = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // getView() is null once the fragment's view is destroyed, so late answers do
                    // not touch detached widgets.
                    if (getView() != null) {
                        CommonApplication.getInstance().logDebug(response);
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
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Passes the response headers to LoginManager before the body is turned into a
                    // string.
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every request carries LoginManager's default headers.
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }

            };

        } catch (Exception e) {
            e.printStackTrace();
        }

        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {

            // The loading view only covers an empty grid, so a reload after an upload keeps the
            // current photos visible.
            if (mGalleryDetailDataList.size() == 0) {
                loadingView.showWithText("Getting Images...");
            }
            requestQueue.add(sr);
        } else {
            // With no network the request is never queued and only the message view is shown.
            mMessageView.show();
        }

    }

    private void parseResponseGetData(String response) {
        // The response is a JSON array of photo records; the list is cleared and redrawn first, so
        // an empty answer leaves an empty grid.
        GalleryCategoryData[] datas = new Gson().fromJson(response, GalleryCategoryData[].class);
        mGalleryDetailDataList.clear();
        mGalleryDetailImageAdapter.notifyDataSetChanged();
        if (datas.length > 0) {
            // A single record without a file path counts as an empty album: the text is shown, but
            // the record is still added to the list.
            if (datas.length == 1 && datas[0].getFilePath() == null) {
                galleryDetailNoPhotoFoundTextView.setVisibility(View.VISIBLE);
            } else {
                galleryDetailNoPhotoFoundTextView.setVisibility(View.GONE);
            }
            mGalleryDetailDataList.addAll(Arrays.asList(datas));

            // Shares the list with GalleryDataManager under the profile id, which onItemClick
            // relies on when it stores the start position for the pager; profileId must parse as a
            // long.
            GalleryDataManager.getInstance().setCategoryData(Long.valueOf(profileId), mGalleryDetailDataList);

            mGalleryDetailImageAdapter.notifyDataSetChanged();
        } else {
            galleryDetailNoPhotoFoundTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws the shared photo list as square cells whose side is the base image size plus
     * extraSize.
     */
    public class ImageAdapter extends BaseAdapter {

        ArrayList<GalleryCategoryData> list;
        Context context;
        int commentId;
        int size = 0;

        public ImageAdapter(FragmentActivity activity, ArrayList<GalleryCategoryData> mCommentGalleryList) {
            // Keeps a reference to the fragment's list rather than a copy, so changes to
            // mGalleryDetailDataList appear after notifyDataSetChanged.
            this.list = mCommentGalleryList;
            context = activity;

            // For example, a base size of 100 and an extraSize of 6 give 106-pixel square images.
            size = (int) (context.getResources().getDimension(R.dimen.galley_grid_image_size));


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
            // Positions double as ids, because the list has no stable ids once photos are removed.
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // New cells get a holder and fixed square layout params; recycled cells reuse both.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.fragment_gallery_grid_detail_layout, parent, false);
                holder = new ViewHolder();
                holder.gridDetailImageView = (ImageView) convertView.findViewById(R.id.galleryGridDetailImageView);
                holder.gridDeleteImageView = (ImageView) convertView.findViewById(R.id.galleryGridDeleteImageView);
                holder.gridDetailImageView.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            GalleryCategoryData data = list.get(position);

            // Clears the recycled cell first so an earlier photo does not show while the new one
            // loads.
            holder.gridDetailImageView.setImageDrawable(null);

            mImageLoader.displayImage(Common.getImageUrl(data.getFilePath(), size, size), holder.gridDetailImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithNoCacheEmpty);

            // The delete mark is reset on every bind and shown only for checked photos that are
            // neither the cover nor the profile picture.
            holder.gridDeleteImageView.setVisibility(View.INVISIBLE);
            if (galleryGridView.getCheckedItemPositions() != null) {
                if (galleryGridView.getCheckedItemPositions().get(position) == true && !data.isIsCoverPicture() && !data.isIsProfilePicture()) {
                    holder.gridDeleteImageView.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }
    }

    public class ViewHolder {
        ImageView gridDetailImageView;
        ImageView gridDeleteImageView;
    }

    /**
     * Drives the contextual delete bar; it keeps cover and profile pictures from being selected
     * and keeps the count subtitle current.
     */
    public class MultiChoiceModeListener implements AbsListView.MultiChoiceModeListener {


        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.delete_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // The single menu item is delete, so any item click deletes the checked photos and
            // closes the bar.
            deletedSelectedPhotos();
            mode.finish();
            return true;

        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {


        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                                              boolean checked) {

            // Cover and profile pictures are unchecked as soon as they are checked, and the bar is
            // closed if nothing else remains selected.
            if (mGalleryDetailDataList.get(position).isIsCoverPicture()) {
                if (checked) {
                    galleryGridView.setItemChecked(position, false);
                    commonObj.showAlertDialog("Can not delete profile cover picture.");
                    if (galleryGridView.getCheckedItemCount() == 0) {
                        mode.finish();
                    }
                }
            } else if (mGalleryDetailDataList.get(position).isIsProfilePicture()) {
                if (checked) {
                    galleryGridView.setItemChecked(position, false);
                    if (galleryGridView.getCheckedItemCount() == 0) {
                        mode.finish();
                    }
                    commonObj.showAlertDialog("Can not delete profile picture.");
                }
            } else {

                // Grid children exist only for visible cells, so the position is offset by the
                // first visible one; off-screen cells get their mark from getView when they scroll
                // in.
                View view = galleryGridView.getChildAt(position - galleryGridView.getFirstVisiblePosition());
                int selectCount = galleryGridView.getCheckedItemCount();
                if (view != null) {
                    if (checked) {
                        view.findViewById(R.id.galleryGridDeleteImageView).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.galleryGridDeleteImageView).setVisibility(View.INVISIBLE);
                    }
                }
                // For example, three checked photos give the subtitle "3 items selected"; exactly
                // one gives "One item selected".
                switch (selectCount) {
                    case 1:
                        mode.setTitle("Select Items");
                        mode.setSubtitle("One item selected");
                        break;
                    default:
                        mode.setTitle("Select Items");
                        mode.setSubtitle("" + selectCount + " items selected");
                        break;
                }
            }

        }

    }

    private void deletedSelectedPhotos() {

        if (commonObj.isNetworkAvailable()) {
            loadingView.show();
            // Walks from the last position down, so removing an entry never shifts the positions
            // still to be visited.
            for (int i = galleryGridView.getCount() - 1; i >= 0; i--) {
                if (galleryGridView.getCheckedItemPositions().get(i)) {

                    // Do not delete current cover picture or current profile
                    // Picture
                    if (!mGalleryDetailDataList.get(i)
                            .isIsCoverPicture()
                            && !mGalleryDetailDataList.get(i)
                            .isIsProfilePicture()) {

                        // Each queued delete adds one here and each response subtracts one. The
                        // loading view is hidden and the grid redrawn only when the count returns
                        // to zero.
                        imagesToDeleteCount++;
                        deleteImage(mGalleryDetailDataList.get(i).getPhotosId());
                        // The photo leaves the local list at once, before the server answers. The
                        // adapter is not told until the last delete answers.
                        mGalleryDetailDataList.remove(i);
                    }
                }
            }
        } else {
            mMessageView.show();
        }
    }

    /**
     * Posts one delete for one photo; the two callbacks share imagesToDeleteCount and deleteFailed
     * with the other deletes of the same batch.
     */
    private void deleteImage(final long photoId) {

        StringRequest sr = null;

        try {
            final String uri = Common.BASE_URL + "home/PostDeleteUserProfilePhoto";
            sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getView() != null) {
                        CommonApplication.getInstance().logDebug(response.toString());
                        // For example, with three deletes queued the count goes 3 to 2 to 1 to 0,
                        // and only the answer that reaches 0 hides the loading view and redraws
                        // the grid.
                        imagesToDeleteCount--;
                        if (imagesToDeleteCount == 0) {
                            loadingView.hide();
                            mGalleryDetailImageAdapter.notifyDataSetChanged();
                            // If an earlier delete in the batch failed, the list is reloaded so
                            // the photo removed locally comes back.
                            if (deleteFailed) {
                                deleteFailed = false;
                                getData();
                            }
                        } else {
                            loadingView.show();
                        }
                    }
                }


            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() != null) {
                        CommonApplication.logErrorAPI(uri, error);
                        imagesToDeleteCount--;
                        // A failure marks the batch; if it is the last answer, the list is
                        // reloaded at once, restoring any photo the server kept.
                        deleteFailed = true;
                        if (imagesToDeleteCount == 0) {
                            loadingView.hide();
                            mGalleryDetailImageAdapter.notifyDataSetChanged();
                            deleteFailed = false;
                            getData();
                        } else {
                            loadingView.show();
                        }
                    }

                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // The form body names the signed-in user, not profileId, together with the
                    // photo id.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("UserProfileId", LoginManager.getInstance(getActivity()).getUserId());
                    params.put("PhotosId", String.valueOf(photoId));
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headerMap = LoginManager.getInstance(getActivity()).getDefaultHeaders();
                    return headerMap;
                }

            };

        } catch (Exception e) {
            e.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        requestQueue.add(sr);
    }

    /**
     * Fits as many columns as the width allows and spreads the leftover pixels over them.
     */
    private void initializeGridView() {
        int normalImageSize = getResources().getDimensionPixelSize(R.dimen.galley_grid_image_size) + getResources().getDimensionPixelSize(R.dimen.galley_grid_detail_layout_spacing);
        int totalAvailableWidth = metrics.widthPixels - getResources().getDimensionPixelSize(R.dimen.galley_detail_layout_padding);
        // For example, with a 100-pixel image plus 10 spacing and 720 pixels of width minus 20
        // padding, 700 / 110 gives 6 columns under integer division.
        int numberOfColumns = (int) Math.floor(totalAvailableWidth / normalImageSize);
        galleryGridView.setNumColumns(numberOfColumns);
        // Continuing the example, 700 - 660 leaves 40 pixels, 40 / 6 rounds down to an extraSize
        // of 6, and each column becomes 116 pixels wide.
        float remainingSize = totalAvailableWidth - (normalImageSize * numberOfColumns);
        extraSize = (int) Math.floor(remainingSize / numberOfColumns);
        galleryGridView.setColumnWidth(normalImageSize + extraSize);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View container, int position, long id) {


        // Upload albums download the tapped photo to a fixed file name, so each pick overwrites
        // the previous download.
        if (uploadAlbum) {
            new DownloadFile().execute(Common.getImageUrl(mGalleryDetailDataList.get(position).getFilePath()), "tempfile.png");

        } else {

            // Stores the tapped position for the pager under the same profile id the list was
            // saved with; albumId must parse as a long.
            GalleryDataManager.getInstance().setCurrentPosition(Long.valueOf(profileId), position);
            Bundle arguments = new Bundle();
            arguments.putString(GalleryDetailImagePagerFragment.KEY_PROFILE_ID, profileId);
            arguments.putLong(GalleryDetailImagePagerFragment.KEY_ALBUM_ID, Long.parseLong(albumId));
            arguments.putString(GalleryDetailImagePagerFragment.KEY_ALBUM_TITLE, albumTitle);
            arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_DELETE_RESTRICTED, isDeleteRestricted);
            arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_MOVE_RESTRICTED, isMoveRestricted);

            Fragment fragment = new GalleryDetailImagePagerFragment();
            fragment.setArguments(arguments);
            activityCallback.pushFragments("", fragment, true, true);


        }


    }

    /**
     * Downloads one image off the main thread: the first parameter is the URL, the second is the
     * file name.
     */
    class DownloadFile extends AsyncTask<String, Integer, String> {

        ProgressDialog mProgressDialog;

        /**
         * The dialog is created when the task is built, so the task must be built while the
         * fragment is attached to an activity.
         */
        public DownloadFile() {
            mProgressDialog = new ProgressDialog(getActivity());
        }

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
            return DownloadFromUrl(aurl[0], aurl[1]);

        }

        @Override
        protected void onPostExecute(String result) {
            mProgressDialog.dismiss();
            // DownloadFromUrl returns an empty string on failure, so a failed download only
            // dismisses the dialog.
            if (result != null && result.length() > 0) {
                cropCapturedImage(Uri.fromFile(new File(result)));
            }
        }

    }

    public void cropCapturedImage(Uri picUri) {
        // The crop result is written to a fixed file in the app cache directory, replacing any
        // earlier one.
        Uri destination = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
        new Crop(picUri).output(destination).start(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful crop is handled; a cancelled crop leaves this screen open.
        if (requestCode == Crop.REQUEST_CROP && resultCode == getActivity().RESULT_OK) {
            handleCrop(resultCode, data);
        }

    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == getActivity().RESULT_OK) {

            // Hands the cropped file path to MainActivity before this screen closes.
            String filePath = Crop.getOutput(result).getPath();
            ((MainActivity) getActivity()).setAlbumUploadPath(filePath);
            // Route-photo mode pops one extra screen, so two screens close instead of one.
            if (isRoutePic) {
                activityCallback.popFragments();
            }
            activityCallback.popFragments();
        }

    }

    public String DownloadFromUrl(String DownloadUrl, String fileName) {

        try {
            // Saves into a "profile" folder on external storage, creating it if it does not exist.
            File dir = new File(Environment.getExternalStorageDirectory(),
                    "profile");

            if (dir != null) {

                if (!dir.exists())
                    dir.mkdirs();
                URL url = new URL(DownloadUrl);
                File file = new File(dir, fileName);

                long startTime = System.currentTimeMillis();
                CommonApplication.getInstance().logDebug("DownloadManager - download begining");
                CommonApplication.getInstance().logDebug("DownloadManager - download url:" + url);
                CommonApplication.getInstance().logDebug("DownloadManager - downloaded file name:" + fileName);

                /*
                 * Open a connection to that URL.
                 */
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
                // Reads one byte at a time through the buffered stream into a growing buffer, then
                // writes all the bytes to the file in one call.
                int current = 0;
                try {
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }
                } finally {
                    bis.close();
                }
                /* Write the bytes read to the file. */
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(baf.toByteArray());
                    fos.flush();
                } finally {
                    fos.close();
                }

                // Returns the absolute path of the written file, which onPostExecute passes to the
                // crop screen.
                return file.getAbsolutePath();


            }
        } catch (IOException e) {
            CommonApplication.getInstance().logDebug("DownloadManager - Error: " + e);

        }

        // Reached after an IOException, which is only logged; callers treat an empty result as
        // failure.
        return "";

    }


}
