/*
 * A fragment form for creating an album, or renaming an existing one, and choosing the circle
 * group it is posted to. onCreateView reads the optional arguments, inflates the form and labels
 * the group picker from MainActivity.CircleGroups. The action-bar item submits the form:
 * onOptionsItemSelected checks the trimmed name, then addUpdateAlbum posts it with Volley to one
 * endpoint for both insert and update. isAPIRunning keeps that item out of the menu while a
 * request is in flight. A created album opens its detail screen, an update closes the form, and
 * after a failure the typed name is kept so the next menu rebuild puts it back in the field.
 */
package com.valnetia.life.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.GalleryData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for Create album In Gallery
 *
 */
public class GalleryCreateNewAlbum extends BaseFragment implements View.OnClickListener {

    /**
     * Fetched in onCreateView; its title reads "Create Album", or "Update Album" when a positive
     * album id was passed.
     */
    private ActionBar actionBar;
    /**
     * 0 means a new album and a positive value means an update; it is sent as the AlbumId
     * parameter and compared with the id in the server's reply.
     */
    private long albumId = 0;
    
    /**
     * Text that showEdittext puts in the name field in update mode; after a failed request it is
     * overwritten with the name that was sent.
     */
    private String albumTitle;

    EditText editTextAlbumName;
    MessageView mMessageView;
    LoadingView loadingView;

    /**
     * 0 stands for the "All" entry, otherwise an id taken from MainActivity.CircleGroups; set from
     * the arguments or by the group dialog, and sent as CircleGroupId.
     */
    int circleGroupId = 0;
    TextView groupTextView;

    /*
     * Gallery adapter used to fill gallery grid view
     */
    private ImageAdapter mGalleryImageAdapter;

    /**
     * Four stacked-album backgrounds that ImageAdapter.getView cycles through in order, wrapping
     * after the fourth.
     */
    private int[] galleryGridBackground = {R.drawable.albumstack1,
            R.drawable.albumstack2, R.drawable.albumstack3,
            R.drawable.albumstack4};

    /*
     * Gallery list
     */
    private ArrayList<GalleryData> mGalleryDataList = new ArrayList<GalleryData>();

    /**
     * Id of the logged-in user, passed on to the detail screen of a newly created album.
     */
    private String profileId;

    /**
     * Reserved album names that can't be used for a new album
     */
    public static String KEY_ROUTE_PICS = "Route Pics";
    public static String KEY_PROFILE = "Profile";
    public static String KEY_MY_RIDE = "My Ride";

    /**
     * Keys are used to pass data via bundle
     */
    public static String KEY_ALBUM_ID = "AlbumId";
    public static String KEY_CIRCLE_GROUP_ID = "circleGroupID";
    public static String KEY_ALBUM_TITLE = "AlbumTitle";
    /**
     * Used as a bundle key; the string stored under it must be numeric, or Integer.parseInt in
     * onCreateView throws NumberFormatException.
     */
    public static String POSITION = "";

    /**
     * Id of the Save/Update item; onPrepareOptionsMenu removes it before adding it again, so the
     * menu never holds two copies.
     */
    private static final int ID_ADD_NEW = 101;

    private String newAlbumName;

    /**
     * True from queueing a request until either callback runs; while true onPrepareOptionsMenu
     * does not add the submit item, which blocks a second submit.
     */
    private boolean isAPIRunning = false;
    private int list_position;

    int position;
    String album_type;

    Spinner spinnerAlbumType;

    /**
     * Index 0 is "All" and index i is the name of CircleGroups[i-1]; it stays null when
     * MainActivity.CircleGroups is null.
     */
    String[] selectionGroupArray = null;

   

    /**
     * Instantiate the Instance for Class
     */
    public static GalleryCreateNewAlbum getInstance() {
        GalleryCreateNewAlbum instance = new GalleryCreateNewAlbum();
        return instance;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
     * , android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The cast requires the host activity to be an AppCompatActivity.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Create Album");

        /**
         * Getting Passed bundles from previous Fragment
         */
        if (getArguments() != null) {

            // Each key is read only if present, so a missing key leaves its default (0 or null).
            if (getArguments().containsKey(KEY_ALBUM_ID)) {
                albumId = getArguments().getLong(KEY_ALBUM_ID, 0);
            }

            if (getArguments().containsKey(KEY_ALBUM_TITLE)) {
                albumTitle = getArguments().getString(KEY_ALBUM_TITLE);
            }

            if (getArguments().containsKey(POSITION)) {
                list_position = Integer.parseInt(getArguments().getString(
                        POSITION));
            }
            if(getArguments().containsKey(KEY_CIRCLE_GROUP_ID)){
                circleGroupId = getArguments().getInt(KEY_CIRCLE_GROUP_ID);
            }
        }

        // The action-bar title follows albumId, while the menu item's label in
        // onPrepareOptionsMenu follows only whether arguments exist.
        if (albumId > 0)
            actionBar.setTitle("Update Album");

        // Needed so that onPrepareOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);

        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mGalleryImageAdapter = new ImageAdapter(getActivity(), mGalleryDataList);
        profileId = LoginManager.getInstance(getActivity()).getUserId();

        View rootView = inflater.inflate(
                R.layout.fragment_gallery_create_new_album, container, false);

        editTextAlbumName = (EditText) rootView
                .findViewById(R.id.edittext_albumName);

        loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);

        mMessageView = (MessageView) rootView.findViewById(R.id.messageView);

        groupTextView = (TextView) rootView.findViewById(R.id.textView_group_select1);
        groupTextView.setOnClickListener(this);
        // Tapping either the group label or its surrounding layout opens the group dialog through
        // onClick.
        rootView.findViewById(R.id.checkinDetailGroupTopLayout).setOnClickListener(this);

        // Runs after groupTextView is bound and circleGroupId is read from the arguments, because
        // it labels the preselected group.
        getGroupData();

        return rootView;
    }

    /**
     * Updating the Menu items
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        menu.removeItem(ID_ADD_NEW);
        if (!isAPIRunning) {

            MenuItem item = menu.add(Menu.CATEGORY_ALTERNATIVE, ID_ADD_NEW, 0, "");

            // Any arguments bundle, even one holding only a circle group id, gives "Update"; the
            // label does not change the request, which follows albumId.
            if (getArguments() == null) {
                item.setTitle("Save");
            } else {
                item.setTitle("Update");
                // Runs every time the menu is prepared in update mode, so the field is set back to
                // albumTitle: the passed title, or the typed name after a failed request.
                showEdittext();
            }

            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setVisible(true);
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handling the Options Menu item selection
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case ID_ADD_NEW:

                // A blank name is rejected here with its own alert before the reserved-name check.
                if (editTextAlbumName.getText().toString().trim().isEmpty()) {
                    commonObj.showAlertDialog("Album title can't be blank");
                    break;
                }

                // Reserved names are checked on the trimmed text, the same text that gets sent.
                if (validateAlbumName(editTextAlbumName.getText().toString().trim())) {
                    commonObj.hideKeyboard(editTextAlbumName);

                    // Both branches make the same call, so the label only changes what the user
                    // sees; the server tells insert from update by the AlbumId parameter.
                    if (item.getTitle().toString().equals("Save")) {

                        addUpdateAlbum(editTextAlbumName.getText().toString()
                                .trim(), albumId, circleGroupId);

                    } else {

                        // Like Save, the fragment is popped only once the server confirms the
                        // update.
                        addUpdateAlbum(editTextAlbumName.getText().toString()
                                .trim(), albumId, circleGroupId);
                    }
                }
                break;
            case android.R.id.home:
                activityCallback.popFragments();
                break;

            default:
                break;
        }
        // Returns true for every item, including ones this switch does not handle.
        return true;
    }

    /**
     * Builds the dialog entries and labels the current group. Example: two groups with ids 7 and 9
     * and circleGroupId 9 give ["All", name7, name9] and selected = 2; an id that matches no group
     * leaves selected at 0, shown as "All".
     */
    private void  getGroupData(){
        if(MainActivity.CircleGroups != null) {
            selectionGroupArray = new String[MainActivity.CircleGroups.length+1];
            selectionGroupArray[0] = "All";

            int selected = 0;
            for (int i = 1; i <= MainActivity.CircleGroups.length; i++) {
                if(MainActivity.CircleGroups[i-1].getCircleGroupId() == circleGroupId){
                    selected = i;
                }
                selectionGroupArray[i] = MainActivity.CircleGroups[i - 1].getCircleGroupName();
            }
            groupTextView.setText(selectionGroupArray[selected]);
        }
    }

    /**
     * Calling method for creating Album from API call
     *
     * @param albumName
     */
    private void addUpdateAlbum(final String albumName, final long albumId, final int circleGroupId) {

        StringRequest sr = null;
        try {
            // The same endpoint serves insert and update; the AlbumId parameter selects which.
            String uri= Common.BASE_URL + "photo/PostInsertAlbum";
            sr = new StringRequest(Request.Method.POST, uri,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // A null view means the fragment's layout is gone, so the reply is
                            // dropped without touching any widgets.
                            if (getView() != null) {
                                CommonApplication.getInstance().logDebug(response);
                                loadingView.hide();
                                isAPIRunning = false;
                                // A reply that is not valid JSON clears the loading state but
                                // shows no message.
                                if (JSONUtils.isJSONValid(response)) {
                                    try {
                                        JSONObject result = new JSONObject(response);
                                        // albumId 0 means this was an insert, and a positive
                                        // returned id confirms it. The form is popped and the new
                                        // album's detail screen is pushed, with the id passed as a
                                        // string. A confirmed update pops the form. Any other
                                        // reply is ignored without a message.
                                        if (albumId == 0 && result.getLong("AlbumId") > 0) {
                                            commonObj.showShortToast("Album Created");
                                            activityCallback.popFragments();
                                            GalleriesDetailFragment fragment = GalleriesDetailFragment.getInstance();
                                            Bundle arguments = new Bundle();
                                            arguments.putString(GalleriesDetailFragment.KEY_ALBUM_TITLE, albumName);
                                            // The detail screen takes the new id as a string, so
                                            // the long is converted here.
                                            arguments.putString(GalleriesDetailFragment.KEY_ALBUM_ID, String.valueOf(result.getLong("AlbumId")));
                                            arguments.putString(GalleriesDetailFragment.KEY_PROFILE_ID, profileId);
                                            arguments.putBoolean(GalleriesDetailFragment.KEY_IS_DELETE_RESTRICTED, false);
                                            arguments.putBoolean(GalleriesDetailFragment.KEY_IS_MOVE_RESTRICTED, false);
                                            fragment.setArguments(arguments);
                                            activityCallback.pushFragments("", fragment, true, true);
                                        } else if (albumId > 0 && result.getLong("AlbumId") == albumId) {
                                            commonObj.showShortToast("Album Updated");
                                            activityCallback.popFragments();
                                        }
                                    } catch (JSONException e) {
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() != null) {
                        CommonApplication.logErrorAPI(uri, error);
                        isAPIRunning = false;
                        // Keeping the sent name in albumTitle and invalidating the menu re-adds
                        // the submit item; in update mode onPrepareOptionsMenu then writes that
                        // name back into the field through showEdittext.
                        albumTitle = albumName;
                        getActivity().invalidateOptionsMenu();
                        loadingView.hide();
                        commonObj.showShortToast("Could not create album");
                    }
                }

            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("UserProfileId", LoginManager.getInstance(getActivity()).getUserId());
                    params.put("AlbumTitle", albumName);
                    // UserPrivacyId and AlbumType are sent with the same fixed values on every
                    // request.
                    params.put("UserPrivacyId", "2");
                    // "0" for a new album, the existing id for an update.
                    params.put("AlbumId", String.valueOf(albumId));
                    params.put("AlbumType", "5");
                    params.put("CircleGroupId", String.valueOf(circleGroupId));
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(
                        NetworkResponse response) {
                    // Every network response has its headers passed to LoginManager before the
                    // body is parsed as a string.
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Each request carries the default headers supplied by LoginManager.
                    Map<String, String> headerMap = LoginManager.getInstance(getActivity()).getDefaultHeaders();
                    return headerMap;
                }

            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The retry policy is set on the request before it is queued.
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            // Set before invalidating the menu, so the rebuilt menu leaves out the submit item
            // until a callback clears the flag.
            isAPIRunning = true;
            getActivity().invalidateOptionsMenu();
            loadingView.showWithText("Creating Album...");
            requestQueue.add(sr);
        } else {
            // Offline, no request is queued and isAPIRunning stays false, so the submit item
            // remains available.
            mMessageView.show();
        }
    }

    /**
     * Validation Check for albumName
     *
     * @param albumName
     * @return boolean true/false
     */
    private boolean validateAlbumName(String albumName) {
        boolean isValid = false;

        // The comparison ignores case, so "profile" or "MY RIDE" are rejected as well.
        if (albumName.equalsIgnoreCase(KEY_ROUTE_PICS)
                || albumName.equalsIgnoreCase(KEY_PROFILE)
                || albumName.equalsIgnoreCase(KEY_MY_RIDE)) {
            commonObj.showAlertDialog(Common.ALERT_HEADING, "You can't name an album as " + albumName);
        } else {
            // A whitespace-only name returns false without an alert; the menu handler already
            // alerts on blank names before calling this.
            if (albumName.trim().length() != 0) {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Inner Class set the Gallery Grid View
     */
    private class ViewHolder {
        /**
         * Cached child views of one grid cell, stored as the cell's tag so findViewById runs only
         * when a cell is inflated.
         */
        RelativeLayout gridBackground;
        ImageView gridImageView;
        TextView gridCategroyTextView;
    }

    /**
     * Inner Class used to add the data to each Grid view
     *
     */
    private class ImageAdapter extends BaseAdapter {

        /**
         * Adapter over the list it is given; getView styles each cell with a cover image, a
         * rotating background and a title with photo count.
         */
        Context context;
        ArrayList<GalleryData> list;
        int commentId;
        /**
         * Counts getView calls rather than following positions, so a cell's background depends on
         * the order cells are drawn.
         */
        int backPosition = 0;

        public ImageAdapter(FragmentActivity fragmentActivity,
                            ArrayList<GalleryData> mCommentGalleryList) {

            list = mCommentGalleryList;
            context = fragmentActivity;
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
            // The row position doubles as the item id.
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A new cell is inflated and its holder built only when no recycled view is supplied;
            // otherwise the holder comes from the tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(
                        R.layout.fragment_gallery_grid_layout, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.gridImageView = (ImageView) convertView
                        .findViewById(R.id.gallerygridImageView);
                viewHolder.gridBackground = (RelativeLayout) convertView
                        .findViewById(R.id.galleryGridBackground);
                viewHolder.gridCategroyTextView = (TextView) convertView
                        .findViewById(R.id.galleryGridCategoryTextView);
                viewHolder.gridCategroyTextView.setTypeface(commonObj
                        .getDefaultFontOne());

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }

            GalleryData obj = list.get(position);

            // Wraps the index at 4, the length of galleryGridBackground; for example, the fifth
            // call uses the first background again.
            if (backPosition == 4)
                backPosition = 0;

            viewHolder.gridBackground
                    .setBackgroundResource(galleryGridBackground[backPosition]);

            // The image URL is built for the grid cell's width and height in pixels, taken from
            // dimension resources.
            mImageLoader.displayImage(Common.getImageUrl(obj.getAlbumImageURL(), getResources().getDimensionPixelOffset(R.dimen.galley_grid_width), getResources().getDimensionPixelOffset(R.dimen.galley_grid_height)),
                    viewHolder.gridImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
            // Shows the title followed by the photo count in parentheses, e.g. "Trips (12)".
            viewHolder.gridCategroyTextView.setText(obj.getAlbumTitle() + " (" + obj.getPhotosCount() + ")");

            backPosition = backPosition + 1;

            return convertView;
        }
    }

    /**
     * Displaying the name of album in same textfield in case of Update
     */
    private void showEdittext() {
        // The concatenation turns a null albumTitle into the text "null".
        editTextAlbumName.setText("" + albumTitle);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.checkinDetailGroupTopLayout || view.getId() == R.id.textView_group_select1) {
            showGroupAlertDialog();
        }
    }

    private void showGroupAlertDialog() {
        // Entries come from selectionGroupArray, so "which" indexes that array: 0 is "All" and i
        // maps to CircleGroups[i-1].
        new AlertDialog.Builder(getActivity()).setTitle("Post To:").setItems(selectionGroupArray, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Choosing "All" sets the group id to 0; any other choice takes the id of the
                // matching group, offset by one for the "All" entry.
                if (which == 0) {
                    circleGroupId = 0;
                } else {
                    circleGroupId = MainActivity.CircleGroups[which - 1].getCircleGroupId();
                }
                groupTextView.setText(selectionGroupArray[which]);
            }
        }).show();
    }
}
