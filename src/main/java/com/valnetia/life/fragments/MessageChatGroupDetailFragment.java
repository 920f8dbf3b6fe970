/*
 * Shows one chat group's details: group info and members come from a GET request, then a second
 * request fills a grid of up to five shared images. Members can open a member's profile or start a
 * chat with them. An admin can also add friends or remove members, and the group image can be
 * replaced through camera or gallery, then crop, then a background multipart upload. Non-admins
 * get an Exit or Delete menu item, and the item's title decides which request type is sent. The
 * admin's "add" row is an empty placeholder at index 0 of groupParticipants, so list positions,
 * adapter rows and click positions line up. Adding members goes through activityCallback:
 * getRemainingFriendsData stores the candidate list there, and onResume treats a non-null list as
 * the signal to clear it and refetch.
 */
package com.valnetia.life.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.taltatia.lib.CircularImageView;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.ExpandableListView;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.ImageUtils;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.ChatAttachmentData;
import com.valnetia.life.datamodel.FriendListData;
import com.valnetia.life.datamodel.GroupAndUserData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Serves as the click listener for the member list rows and for the group image and edit icon.
 */
public class MessageChatGroupDetailFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Stays null until the first successful GetGroupInfo response. getData shows the loading view
     * only while it is null, and dialogs and click handlers read the group name from it.
     */
    private GroupAndUserData groupInfo;
    private TextView discriptonTextView;
    /**
     * Argument keys read in onCreateView. The group id and title keys are also used when pushing
     * the edit screen.
     */
    public static String KEY_GROUP_ID_CHAT = "group_id";
    public static String KEY_GROUP_TITLE = "group_title";
    public static String KEY_IS_REMOVED = "is_removed";
    public static String KEY_IS_FROM_CHAT = "is_from_chat";
    /**
     * This is static, so it is shared by every instance. onPrepareOptionsMenu sets it to "Exit" or
     * "Delete", and onOptionsItemSelected later matches the item title against those same words.
     */
    public static String MENU_ITEM_TITLE = "";
    /**
     * Five columns and one row match the cap of five thumbnails in parseAttachmentData.
     */
    private final static int GRID_COLUMN_COUNT = 5;
    private final static int GRID_ROW_COUNT = 1;
    /**
     * Static tile size, set in onCreateView to one fifth of MAX_WIDTH and used for both the width
     * and the height of each grid tile.
     */
    private static int IMAGE_WIDTH;
    /**
     * Starts at 1080 but is overwritten in onCreateView with the screen width minus the horizontal
     * padding on both sides.
     */
    private static float MAX_WIDTH = 1080;
    /**
     * Kept across view recreation: onCreateView inflates and fetches only while this is null, so
     * coming back through the back stack reuses the old view without a new request.
     */
    View rootView;
    private LoadingView loadingView;
    private MessageView mMessageView;
    private ActionBar actionBar;
    private ExpandableListView userListView;
    private ItemsAdapter userListAdapter;
    private CircularImageView groupImageView;
    private ProgressBar imageUploadProgressBar;
    private GridLayout attachmentGridLayout;
    private ImageView groupNameEditImageView;
    /**
     * Request codes that onActivityResult switches on.
     */
    private static final int CAMERA_REQUEST = 100;
    private static final int GALLERY_REQUEST = 101;
    /**
     * Set by setImageUri just before the camera starts, and read back when the CAMERA_REQUEST
     * result arrives.
     */
    private String captureImagePath;
    /**
     * The dialog's whichButton index follows the order of these arrays. "Remove" is offered only
     * to admins.
     */
    private String[] cameraOptionArrayStrings = {"Take Photo", "Choose from Library"};
    private String[] userOptionArrayStrings = {"Profile", "Message", "Remove"};
    /**
     * Destination of the cropped image. It is replaced with a new file each time an image source
     * is picked, and uploadData reads it.
     */
    private String filePath = "";
    private int groupId = 0;

    /**
     * For admins, index 0 holds an empty GroupAndUserData that the adapter draws as the add row.
     * That is why showData subtracts one from the count.
     */
    private ArrayList<GroupAndUserData> groupParticipants = new ArrayList<GroupAndUserData>();
    /**
     * Friends not yet in the group. After a successful fetch this is handed to activityCallback
     * for the selection screen.
     */
    private ArrayList<FriendListData> notSelectedFriendDataList = new ArrayList<FriendListData>();
    /**
     * Holds every attachment from the last response. The grid shows the first five, but clicks
     * pass all of the URLs on.
     */
    private ArrayList<ChatAttachmentData> mAttachmentDataList = new ArrayList<ChatAttachmentData>();
    /**
     * Starts true, so the exit menu item stays hidden until getData learns the real role.
     */
    private boolean isAdmin = true;
    /**
     * Set from arguments, or set to true after a successful exit. It switches the menu to Delete
     * and turns off editing.
     */
    private boolean hasExitedGroup = false;
    /**
     * When true, deleting the group pops one extra fragment so the chat screen closes too.
     */
    private boolean isFromChat = false;
    private String title = "";
    /**
     * Id of the logged-in user. It disables the user's own row in the adapter and is sent as the
     * participant id when exiting or deleting.
     */
    long mUserId;


    public MessageChatGroupDetailFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu and the other menu callbacks would not run for
        // this fragment.
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("");

        // Read on every onCreateView, including when the stored rootView is reused.
        mUserId = Long.valueOf(LoginManager.getInstance(getActivity()).getUserId());

        // Only the first call builds the view, reads arguments and fetches. Later calls return the
        // kept view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_message_chat_group_detail, container, false);

            // Here we calculate the images width to display
            MAX_WIDTH = metrics.widthPixels - (int) getResources().getDimension(R.dimen.message_group_detail_padding) * 2;
            // Five tiles fit in one row. For example, a 1080px-wide screen with 20px padding gives
            // MAX_WIDTH 1040, so each tile is 208px square.
            IMAGE_WIDTH = (int) (MAX_WIDTH / 5);

            loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
            mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
            discriptonTextView = (TextView) rootView.findViewById(R.id.message_group_detail_discription_textView);
            groupImageView = (CircularImageView) rootView.findViewById(R.id.message_group_detail_imageView);
            groupNameEditImageView = (ImageView) rootView.findViewById(R.id.imageView_edit);
            groupNameEditImageView.setOnClickListener(this);
            groupImageView.setOnClickListener(this);
            imageUploadProgressBar = (ProgressBar) rootView.findViewById(R.id.message_group_detail_imageupload_progressBar);
            attachmentGridLayout = (GridLayout) rootView.findViewById(R.id.attachment_grid_layout);
            attachmentGridLayout.setColumnCount(GRID_COLUMN_COUNT);
            attachmentGridLayout.setRowCount(GRID_ROW_COUNT);
            userListView = (ExpandableListView) rootView.findViewById(R.id.message_group_detail_user_listView);
            // ListView delivers no click for rows the adapter reports as disabled, so the user's
            // own row never reaches onItemClick.
            userListView.setOnItemClickListener(this);
            // Rows carry their own bottom line view, which the adapter hides on the last row.
            userListView.setDividerHeight(0);
            ((TextView) rootView.findViewById(R.id.message_group_detail_title_textView))
                    .setTypeface(commonObj.getDefaultFontOne());
            ((TextView) rootView.findViewById(R.id.message_group_detail_created_by_textView))
                    .setTypeface(commonObj.getDefaultFontOne());
            ((TextView) rootView.findViewById(R.id.message_group_detail_created_on_textView))
                    .setTypeface(commonObj.getDefaultFontOne());
            ((TextView) rootView.findViewById(R.id.message_group_detail_count_textView))
                    .setTypeface(commonObj.getDefaultFontOne());
            // Arguments are optional. A missing key leaves its default: group id 0, an empty
            // title, and both flags false.
            if (getArguments() != null) {
                getArguments();
                if (getArguments().containsKey(KEY_GROUP_ID_CHAT)) {
                    groupId = getArguments().getInt(KEY_GROUP_ID_CHAT);
                }
                if (getArguments().containsKey(KEY_GROUP_TITLE)) {
                    actionBar.setTitle(getArguments().getString(KEY_GROUP_TITLE));
                }
                if (getArguments().containsKey(KEY_IS_REMOVED)) {
                    hasExitedGroup = getArguments().getBoolean(KEY_IS_REMOVED);
                }
                if (getArguments().containsKey(KEY_IS_FROM_CHAT)) {
                    isFromChat = getArguments().getBoolean(KEY_IS_FROM_CHAT);
                }
            }
            // Starts the chain of group info, then attachments.
            getData();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-null list means getRemainingFriendsData ran and the user is back from the
        // selection screen. Clearing it first stops every later resume from refetching again.
        if (activityCallback.getGroupFriendList() != null) {
            activityCallback.setGroupFriendList(null);
            getData();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_message_group_detail, menu);
        // Starts hidden. onPrepareOptionsMenu shows it only for non-admins, and that first happens
        // after getData sets isAdmin and invalidates the menu.
        menu.findItem(R.id.menu_exit).setVisible(false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Admins never get this item. Non-admins see Exit while they are in the group, and Delete
        // after leaving it, with the edit icon hidden and the group image no longer clickable.
        if (!isAdmin) {
            menu.findItem(R.id.menu_exit).setVisible(true);
            if (hasExitedGroup) {
                MENU_ITEM_TITLE = "Delete";
                menu.findItem(R.id.menu_exit).setTitle(MENU_ITEM_TITLE);
                discriptonTextView.setVisibility(View.VISIBLE);
                groupNameEditImageView.setVisibility(View.GONE);
                groupImageView.setEnabled(false);
            } else {
                MENU_ITEM_TITLE = "Exit";
                menu.findItem(R.id.menu_exit).setTitle(MENU_ITEM_TITLE);
                discriptonTextView.setVisibility(View.GONE);
                groupNameEditImageView.setVisibility(View.VISIBLE);
                groupImageView.setEnabled(true);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true only for home and the exit item, so other menu ids stay unhandled here.
        boolean isConsumed = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                isConsumed = true;
                activityCallback.popFragments();
                break;
            case R.id.menu_exit:
                isConsumed = true;
                // Type 1 means exit and type 3 means delete. The item is disabled to block a
                // second tap, and any later invalidateOptionsMenu call rebuilds the menu with it
                // enabled again.
                if (item.getTitle().equals("Exit")) {
                    item.setEnabled(false);
                    exitDeleteGroupDialog(1);
                } else if (item.getTitle().equals("Delete")) {
                    item.setEnabled(false);
                    exitDeleteGroupDialog(3);
                }
                break;
        }
        return isConsumed;
    }

    /**
     * type 1 builds the exit wording and any other value the delete wording. It reads groupInfo,
     * which is non-null whenever the exit item is visible, since isAdmin turns false only after
     * getData has set groupInfo.
     */
    private void exitDeleteGroupDialog(final int type) {
        String msg = "";
        if (type == 1) {
            msg = "Are you sure you want to exit \"" + groupInfo.getGroupName() + "\"?";
        } else {
            msg = "Are you sure you want to delete \"" + groupInfo.getGroupName() + "\"?";
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(Common.ALERT_HEADING);

        // Not cancelable, so the user must pick Yes or Cancel, and the disabled menu item is
        // re-enabled on a defined path.
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The menu item stays disabled until the request fails or the menu is
                        // rebuilt.
                        exitOrDeleteGroup(type);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Rebuilding the menu re-enables the item disabled in
                        // onOptionsItemSelected.
                        getActivity().invalidateOptionsMenu();
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Fetches group info and participants, rebuilds the member list, fills the header, refreshes
     * the menu and then chains to getAttachmentData. It runs on first creation, after returning
     * from the add-friends screen, after a removal and after an exit.
     */
    private void getData() {
        StringRequest sr = null;
        try {
            final String uri = Common.BASE_URL + "message/GetGroupInfo?GroupId=" + groupId;
            sr = new StringRequest(Method.GET, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Volley can answer after the view is gone. Returning early keeps the callback
                    // from touching released views.
                    if (getView() == null) {
                        return;
                    }
                    if (getView() != null) {
                        // A non-JSON body skips all handling, including hiding the loading view
                        // and fetching attachments.
                        if (JSONUtils.isJSONValid(response)) {
                            CommonApplication.getInstance().logDebug(response);
                            loadingView.hide();
                            try {
                                // Cleared before refilling so repeated fetches do not duplicate
                                // members.
                                groupParticipants.clear();
                                JSONObject responseObject = new JSONObject(response);

                                // Only the first element of the GroupInfo array is used.
                                groupInfo = new Gson().fromJson(responseObject.getJSONArray("GroupInfo").get(0).toString(),
                                        GroupAndUserData.class);
                                // Only a case-insensitive "yes" grants admin rights. Any other
                                // value makes the user a plain member.
                                isAdmin = groupInfo.getIsAdmin().equalsIgnoreCase("yes") ? true : false;
                                // The placeholder goes in before the real members so the add row
                                // is always at position 0.
                                if (isAdmin) {
                                    groupParticipants.add(new GroupAndUserData());
                                }
                                GroupAndUserData[] groupParticipantsDatas = new Gson().fromJson(responseObject.getJSONArray("ParticipantsInfo").toString(),
                                        GroupAndUserData[].class);
                                groupParticipants.addAll(Arrays.asList(groupParticipantsDatas));
                                // A new adapter is built each time because the adapter keeps its
                                // own copy of the isAdmin flag from construction.
                                userListAdapter = new ItemsAdapter(getActivity(), groupParticipants, isAdmin);
                                userListView.setAdapter(userListAdapter);
                                showData();
                                // Makes onPrepareOptionsMenu run again with the new isAdmin and
                                // hasExitedGroup values.
                                getActivity().invalidateOptionsMenu();
                            } catch (Exception e) {
                                // A parse failure is only printed, and the attachment request
                                // still follows.
                                e.printStackTrace();
                            }

                            // Attachments are requested only after a JSON group-info response, so
                            // the two calls run in sequence.
                            getAttachmentData();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() == null) {
                        return;
                    }
                    if (getView() != null) {
                        // Errors are logged and the loading view hidden. Nothing retries beyond
                        // the retry policy.
                        CommonApplication.logErrorAPI(uri, error);
                        loadingView.hide();
                    }
                }
            }) {


                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Response headers go to LoginManager before the body is parsed. Every request
                    // in this class does the same.
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);

                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every request carries the login manager's default headers.
                    Map<String, String> params = LoginManager.getInstance(getActivity()).getDefaultHeaders();
                    return params;
                }
            };

        } catch (Exception e1) {

            e1.printStackTrace();
        }
        ;
        sr.setRetryPolicy(new HHRetryPolicy());
        // When offline, the message view is shown and the request is never queued.
        if (commonObj.isNetworkAvailable()) {
            // The loading view appears only on the first fetch. Later refreshes update the screen
            // without it.
            if (groupInfo == null) {
                loadingView.show();
            }
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * Fills the header from groupInfo and does nothing while it is null. Callers check getView
     * first, because this method uses getView without a null check.
     */
    private void showData() {
        if (groupInfo != null) {
            ((TextView) getView().findViewById(R.id.message_group_detail_title_textView))
                    .setText(groupInfo.getGroupName());
            ((TextView) getView().findViewById(R.id.message_group_detail_created_by_textView))
                    .setText("Created by " + groupInfo.getUserName());
            ((TextView) getView().findViewById(R.id.message_group_detail_created_on_textView))
                    .setText("Created on " + groupInfo.getCreatedDate());
            ((TextView) getView().findViewById(R.id.message_group_detail_count_textView))
                    .setText((isAdmin ? groupParticipants.size() - 1
                            : groupParticipants.size())
                            + " of " + 50);

            // The group image is loaded from the server URL without cache. The same call puts back
            // the previous image after a failed upload.
            mImageLoader.displayImage(Common.getImageUrl(groupInfo.getGroupImageUrl(),
                    getResources().getDimensionPixelOffset(R.dimen.message_create_group_image_size),
                    getResources().getDimensionPixelOffset(R.dimen.message_create_group_image_size)),
                    groupImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithNoCacheEmpty);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // For admins, position 0 is the add row and starts the friend fetch. Every other position
        // is a member and opens the options dialog.
        if (isAdmin && position == 0) {
            getRemainingFriendsData();
        } else {
            showOptionDialogForUser(position);
        }
    }

    @Override
    public void onClick(View view) {
        // Both the group image and the edit icon send their clicks here.
        if (view.getId() == R.id.message_group_detail_imageView) {
            showOptionDialogForImage();
        } else if (view.getId() == R.id.imageView_edit) {
            // The create-group screen is reused in edit mode, with the group id and current name
            // passed through its arguments.
            Fragment fragment = new MessageCreateGroupFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_edit", true);
            bundle.putInt(KEY_GROUP_ID_CHAT, groupId);
            bundle.putString(KEY_GROUP_TITLE, groupInfo.getGroupName());
            fragment.setArguments(bundle);
            activityCallback.pushFragments("", fragment, true, true);
        }
    }

    /**
     * Returns an instance with no arguments. Without arguments the group id stays 0.
     */
    public static MessageChatGroupDetailFragment getInstance() {
        MessageChatGroupDetailFragment fragment = new MessageChatGroupDetailFragment();
        return fragment;
    }

    /**
     * The dialog's whichButton matches the option index: 0 profile, 1 message, 2 remove. Index 2
     * exists only in the admin list.
     */
    public void showOptionDialogForUser(int position) {
        final GroupAndUserData data = groupParticipants.get(position);
        final String[] options;
        if (isAdmin) {
            options = new String[]{userOptionArrayStrings[0],
                    userOptionArrayStrings[1] + " " + data.getUserName(),
                    userOptionArrayStrings[2] + " " + data.getUserName()};
        } else {
            options = new String[]{userOptionArrayStrings[0],
                    userOptionArrayStrings[1] + " " + data.getUserName()};
        }
        new AlertDialog.Builder(getActivity()).setItems(options,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        // Opens the member's profile by their unique name.
                        if (whichButton == 0) {
                            DetailProfileFragment fragmen_profile = new DetailProfileFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("useruniquename", data.getUserProfileUniqueName());
                            fragmen_profile.setArguments(bundle);
                            activityCallback.pushFragments(
                                    "", fragmen_profile, true, true);
                        } else if (whichButton == 1) {
                            Fragment fragment = new MessageChatFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString(Common.KEY_OTHER_USER_IMAGE_URL, data
                                    .getFriendImageUrl());
                            bundle.putLong(Common.KEY_OTHER_USER_ID, data
                                    .getUserProfileId());
                            bundle.putString(Common.KEY_OTHER_USER_NAME, data
                                    .getUserName());
                            fragment.setArguments(bundle);
                            activityCallback.pushFragments(
                                    "", fragment, true, true);
                        } else if (whichButton == 2 && isAdmin) {
                            removeUser(data.getUserProfileId());
                        }
                    }
                }).show();
    }

    /**
     * A new crop destination is created before either source starts, so the crop step always has a
     * fresh output file.
     */
    public void showOptionDialogForImage() {
        new AlertDialog.Builder(getActivity()).setTitle("Choose option").setItems(
                cameraOptionArrayStrings,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        filePath = commonObj.createNewFile("").getPath();
                        if (whichButton == 0) {
                            fromCamera();
                        } else if (whichButton == 1) {
                            fromGallery();
                        }
                    }
                }).show();
    }

    private void fromGallery() {
        // Starts a picker with a custom action. The picked file's path is expected back in the
        // "single_path" extra.
        Intent i = new Intent("roamlife.ACTION_PICK");

        startActivityForResult(i, GALLERY_REQUEST);
    }

    private void fromCamera() {
        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full-size picture to the file chosen by setImageUri.
        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());
        startActivityForResult(takePicture, CAMERA_REQUEST);
    }

    /**
     * Names the file "image" plus the current milliseconds under external DCIM. As a side effect
     * it records the path in captureImagePath.
     */
    private Uri setImageUri() {

        File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "image" + new Date().getTime() + ".png");

        Uri imgUri = Uri.fromFile(file);
        this.captureImagePath = file.getAbsolutePath();
        return imgUri;
    }

    public String getImagePath() {
        return captureImagePath;
    }

    /**
     * Camera and gallery results both feed the Crop library with filePath as the output. A
     * successful crop then shows the local file and starts the upload. Crop is started with the
     * activity, not the fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case CAMERA_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    // The source is the camera's captured file, and the output is the fresh
                    // filePath.
                    new Crop(Uri.fromFile(new File(getImagePath())))
                            .output(Uri.fromFile(new File(filePath))).start(getActivity());
                }
                break;
            case GALLERY_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    // The source path comes from the picker's "single_path" extra.
                    new Crop(Uri.fromFile(new File(data.getStringExtra("single_path")))).output(Uri.fromFile(new File(filePath)))
                            .start(getActivity());
                }
                break;
            case Crop.RESULT_ERROR:
                CommonApplication.getInstance().logDebug("ERROR CROPPING");
                break;
            case Crop.REQUEST_CROP:
                // The local preview appears at once, before the upload ends. If the upload fails,
                // showData swaps back to the server image.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    mImageLoader.displayImage("file://" + filePath, groupImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithNoCacheEmpty);
                    new UploadGroupImage().execute();
                } else if (resultCode == Crop.RESULT_ERROR) {
                    CommonApplication.getInstance().logDebug("ERROR CROPPING");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the background thread of UploadGroupImage. It compresses the cropped file into a
     * cache temp file, posts it as multipart with Type 2, and returns the response body. Non-2xx
     * codes and I/O errors throw. It returns "" without sending when compression reports failure,
     * and UploadGroupImage treats only null as failure.
     */
    private String uploadData() throws Exception {
        String url = Common.BASE_URL + "message/MessageGroupInsertUpdate";
        StringBuffer response = new StringBuffer();

        File file;
        File outputFile = null;
        // With an empty filePath no image part is built, and the request is still sent without it.
        if (filePath != null && filePath.length() > 0) {
            file = new File(filePath);
            File outputDir = getActivity().getCacheDir();
            try {
                outputFile = File.createTempFile("temp_grp", ".png", outputDir);
                boolean isDone = ImageUtils.compressImage(file.getAbsolutePath(),
                        outputFile.getAbsolutePath());
                // The temp file is removed before returning, so nothing is left in the cache.
                if (!isDone) {
                    outputFile.delete();
                    return "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (outputFile != null)
                    outputFile.delete();
                // Rethrowing makes doInBackground return null, which onPostExecute reports.
                throw e;
            }
        }

        // Each upload creates its own client, and the finally block shuts it down.
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter("http.protocol.version",
                HttpVersion.HTTP_1_1);
        HttpPost httppost = new HttpPost(url);
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        if (outputFile != null)
            builder.addBinaryBody("image", outputFile,
                    ContentType.MULTIPART_FORM_DATA, outputFile.getName());
        // GroupName and FriendId are sent blank. GroupId and LastUpdatedBy identify what changed
        // and who changed it.
        builder.addTextBody("GroupName", "");
        builder.addTextBody("GroupId", String.valueOf(groupId));
        builder.addTextBody("LastUpdatedBy", String.valueOf(LoginManager.getInstance(getActivity()).getUserId()));
        builder.addTextBody("FriendId", "");
        builder.addTextBody("Type", "2"); // 2 for image update

        HttpEntity entity = builder.build();

        httppost.setEntity(entity);
        // Adds the same default headers the Volley requests send.
        LoginManager.getInstance(getActivity()).addDefaultHeadersToPost(httppost);
        // Making server call
        System.out.println("executing request " + httppost.getRequestLine());
        try {
            HttpResponse responsePOST = httpclient.execute(httppost);
            LoginManager.getInstance(getActivity()).handleResponseHeader(responsePOST);
            // Any status outside 200 to 299 becomes an exception, so the caller gets null.
            int statusCode = responsePOST.getStatusLine().getStatusCode();
            if (statusCode < 200 || statusCode >= 300) {
                throw new Exception("Group image upload returned status " + statusCode);
            }
            return EntityUtils.toString(responsePOST.getEntity());
        } finally {
            // Runs on success and on exceptions alike, closing connections and deleting the temp
            // file.
            httpclient.getConnectionManager().shutdown();
            if (outputFile != null)
                outputFile.delete();
        }
    }

    /**
     * Uploads the new group image in the background and shows the progress bar meanwhile. On
     * failure the previous image is shown again and the user is told.
     */
    private class UploadGroupImage extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar stays visible until onPostExecute.
            imageUploadProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            String s = null;
            try {
                // Every exception collapses to a null result.
                s = uploadData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            imageUploadProgressBar.setVisibility(View.GONE);
            // On failure with the view still attached, the server image is restored and a toast
            // shown. On success the local preview simply stays.
            if (result == null && getView() != null) {
                showData();
                Toast.makeText(getActivity(), "Could not update the group image.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends a POST with Type 2 and the chosen member's id to the same endpoint that exit and
     * delete use, then refetches the group so the list drops that member.
     */
    private void removeUser(final long userId) {
        StringRequest sr = null;
        try {
            final String uri = Common.BASE_URL + "message/ExitMessageGroup";
            sr = new StringRequest(Method.POST, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getView() == null) {
                        return;
                    }
                    if (getView() != null) {
                        CommonApplication.getInstance().logDebug(response);
                        loadingView.hide();
                        // The refetch rebuilds the member list and the count.
                        getData();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() == null) {
                        return;
                    }
                    if (getView() != null) {
                        CommonApplication.logErrorAPI(uri, error);
                        loadingView.hide();
                    }
                }
            }) {


                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);

                    return super.parseNetworkResponse(response);
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Sent as form fields. The Type value tells this endpoint which action to
                    // take.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("GroupId", String.valueOf(groupId));
                    params.put("Type", String.valueOf(2));
                    params.put("GroupParticipantId", String.valueOf(userId));
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = LoginManager.getInstance(getActivity()).getDefaultHeaders();
                    return params;
                }
            };

        } catch (Exception e1) {

            e1.printStackTrace();
        }
        ;
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            // The loading view covers the screen until the response or the error hides it.
            loadingView.show();
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * type 1 leaves the group and type 3 deletes it, always for the logged-in user through
     * mUserId.
     */
    private void exitOrDeleteGroup(final int type) {
        StringRequest sr = null;
        try {
            final String uri = Common.BASE_URL + "message/ExitMessageGroup";
            sr = new StringRequest(Method.POST, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getView() == null) {
                        return;
                    }
                    if (getView() != null) {
                        CommonApplication.getInstance().logDebug(response);
                        loadingView.hide();
                        // After an exit the data is refetched with hasExitedGroup set, so the menu
                        // turns into Delete.
                        if (type == 1) {
                            hasExitedGroup = true;
                            getData();
                        } else {
                            // A delete closes this screen. When it was opened from a chat, a
                            // second pop closes that chat as well.
                            activityCallback.popFragments();
                            if (isFromChat)
                                activityCallback.popFragments();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() == null) {
                        return;
                    }
                    if (getView() != null) {
                        CommonApplication.logErrorAPI(uri, error);
                        loadingView.hide();
                        // Rebuilding the menu re-enables the item that was disabled before the
                        // request.
                        getActivity().invalidateOptionsMenu();
                    }
                }
            }) {

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);

                    return super.parseNetworkResponse(response);
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("GroupId", String.valueOf(groupId));
                    params.put("Type", String.valueOf(type));
                    params.put("GroupParticipantId", String.valueOf(mUserId));
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = LoginManager.getInstance(getActivity()).getDefaultHeaders();
                    return params;
                }
            };

        } catch (Exception e1) {

            e1.printStackTrace();
        }
        ;
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            loadingView.show();
            requestQueue.add(sr);
        } else {
            mMessageView.show();
            // When offline the menu is also rebuilt, so the item can be tapped again.
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Fetches friends not yet in the group as one page of up to 1000, with no loading view. It
     * stores them through activityCallback and opens the single-select screen for this group. That
     * stored list is what onResume later checks.
     */
    private void getRemainingFriendsData() {
        StringRequest sr = null;
        try {
            final String uri = Common.BASE_URL + "message/GetAllFriendsForGroup?GroupId=" + groupId + "&PageNumber=1&PageSize=1000";
            sr = new StringRequest(Method.GET, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getView() == null) {
                        return;
                    }
                    if (getView() != null) {
                        CommonApplication.getInstance().logDebug(response);
                        notSelectedFriendDataList.clear();
                        // "kk" reads hours as 1 to 24.
                        Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();
                        FriendListData[] mtempFriendDatas = mGson.fromJson(response, FriendListData[].class);

                        notSelectedFriendDataList.addAll(Arrays.asList(mtempFriendDatas));
                        // Besides handing over the data, this non-null value tells onResume to
                        // refresh once the user comes back.
                        activityCallback.setGroupFriendList(notSelectedFriendDataList);
                        Fragment fragment = new MessageCreateGroupSelectFriendsFragment();
                        Bundle data = new Bundle();
                        data.putBoolean(MessageCreateGroupSelectFriendsFragment.KEY_IS_SINGLE_SELECT, true);
                        data.putString(MessageCreateGroupSelectFriendsFragment.KEY_GROUP_NAME, groupInfo.getGroupName());
                        // Uses the group id from the server response, not the groupId argument.
                        data.putLong(MessageCreateGroupSelectFriendsFragment.KEY_GROUP_ID, groupInfo.getGroupId());
                        fragment.setArguments(data);
                        activityCallback.pushFragments("", fragment, true, true);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() == null) {
                        return;
                    }
                    if (getView() != null) {
                        // Errors are only logged, so a failed tap on the add row shows nothing.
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
                    Map<String, String> params = LoginManager.getInstance(getActivity()).getDefaultHeaders();
                    return params;
                }
            };

        } catch (Exception e1) {

            e1.printStackTrace();
        }
        ;
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * Asks for every image shared in the group conversation. The user, message and type parameters
     * are fixed at 0, and only GroupId varies.
     */
    private void getAttachmentData() {
        StringRequest sr = null;
        try {
            final String uri = Common.BASE_URL + "message/GetAllImagesInMessageConversation?ToUserProfileId=0&MessageId=0&Type=0&GroupId=" + groupId;
            sr = new StringRequest(Method.GET, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getView() == null) {
                        return;
                    }
                    if (getView() != null) {
                        // A non-JSON body leaves the previous grid as it is.
                        if (JSONUtils.isJSONValid(response)) {
                            CommonApplication.getInstance().logDebug(response);
                            parseAttachmentData(response);
                        }

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() == null) {
                        return;
                    }
                    if (getView() != null) {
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
                    Map<String, String> params = LoginManager.getInstance(getActivity()).getDefaultHeaders();
                    return params;
                }
            };

        } catch (Exception e1) {

            e1.printStackTrace();
        }
        ;
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * Replaces the grid with up to five square thumbnails. When there are more than five, the
     * fifth tile shows a "+N" overlay. For example, 8 attachments give five tiles, the fifth
     * showing "+3".
     */
    private void parseAttachmentData(String response) {
        if (!mAttachmentDataList.isEmpty()) {
            mAttachmentDataList.clear();
        }
        attachmentGridLayout.removeAllViews();
        Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();
        ChatAttachmentData[] mChatAttachmentDatas = mGson.fromJson(response, ChatAttachmentData[].class);
        mAttachmentDataList.addAll(Arrays.asList(mChatAttachmentDatas));
        // The bound is the smaller of 5 and the list size, so fewer attachments give fewer tiles.
        for (int i = 0; i < (5 < mAttachmentDataList.size() ? 5 : mAttachmentDataList.size()); i++) {
            ChatAttachmentData data = mAttachmentDataList.get(i);
            View gridImage = getActivity().getLayoutInflater().inflate(R.layout.myroute_list_row_grid_image, null);
            final ImageView oImageView = (ImageView) gridImage.findViewById(R.id.gridimage);
            TextView countTextView = (TextView) gridImage.findViewById(R.id.count_textView);
            countTextView.setVisibility(View.GONE);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // Square tiles sized so five fill one row.
            params.width = IMAGE_WIDTH;
            params.height = IMAGE_WIDTH;
            params.setGravity(Gravity.CENTER);
            // Only the fifth tile shows the remaining count.
            if (i == 4 && mAttachmentDataList.size() > 5) {
                countTextView.setTypeface(commonObj.getDefaultFontNumber());
                countTextView.setVisibility(View.VISIBLE);
                countTextView.setText("+" + (mAttachmentDataList.size() - 5));
            }
            gridImage.setLayoutParams(params);
            // loadImage with a listener, not displayImage, because the bitmap is set into
            // oImageView by hand. "&mode=crop" is appended to the sized URL.
            mImageLoader.loadImage(Common.getImageUrl(data.getImageUrl(), IMAGE_WIDTH, IMAGE_WIDTH) + "&mode=crop", ImageLoaderDisplayOption.mDisplayImageOptionsWithCacheForRoute, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // The placeholder is shown while loading and again if loading fails.
                    oImageView.setImageResource(R.drawable.placeholder_default);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    oImageView.setImageResource(R.drawable.placeholder_default);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    oImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    oImageView.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            // The tile index is stored so the click handler knows which tile was tapped.
            oImageView.setTag(i);
            oImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The URL list is built at click time from the whole current attachment list.
                    int position = (Integer) oImageView.getTag();
                    ArrayList<String> chatImages = new ArrayList<String>();
                    for (ChatAttachmentData data : mAttachmentDataList) {
                        chatImages.add(data.getImageUrl());
                    }
                    // The overflow tile opens a grid of all images. Any other tile opens the
                    // viewer at that tile's index.
                    if (position == 4 && mAttachmentDataList.size() > 5) {
                        Fragment fragment = new ImageDetailGridFragment();
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("anyimagedetail", chatImages);
                        bundle.putString("title", groupInfo.getGroupName());
                        fragment.setArguments(bundle);
                        activityCallback.pushFragments("", fragment, true, true);
                    } else {
                        Fragment fragment = new ImageDetailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("anyimagedetail", chatImages);
                        bundle.putInt("imageposition", position);

                        fragment.setArguments(bundle);
                        activityCallback.pushFragments("", fragment, true, true);
                    }
                }
            });
            attachmentGridLayout.addView(gridImage);
        }
    }

    /**
     * Caches a row's views so recycled rows skip findViewById.
     */
    private class ViewHolder {

        private TextView userNameTextView;
        private CircularImageView userImageView;
        private TextView adminTextView;

    }

    /**
     * Adapts the same groupParticipants list that the fragment fills, and draws row 0 as the add
     * row when built for an admin.
     */
    private class ItemsAdapter extends BaseAdapter {

        int commentId;
        ArrayList<GroupAndUserData> list;
        Context context;
        /**
         * Holds the admin flag from construction, separate from the fragment's field of the same
         * name.
         */
        private boolean isAdmin;

        public ItemsAdapter(FragmentActivity activity, ArrayList<GroupAndUserData> mFriendDataList, boolean isAdmin) {
            list = mFriendDataList;
            context = activity;
            this.isAdmin = isAdmin;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int location) {
            return list.get(location);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The row whose profile id equals mUserId is disabled, so users cannot open options for
         * themselves.
         */
        @Override
        public boolean isEnabled(int position) {
            return list.get(position).getUserProfileId() != Long.valueOf(mUserId);
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Views are inflated and fonts set only for new rows. Recycled rows take their holder
            // from the tag.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.fragment_message_chat_group_detail_list_row, parent, false);
                holder = new ViewHolder();
                holder.userNameTextView = (TextView) convertView.findViewById(R.id.message_group_detail_row_username_textView);
                holder.userImageView = (CircularImageView) convertView.findViewById(R.id.message_group_detail_row_user_imageView);
                holder.adminTextView = (TextView) convertView.findViewById(R.id.message_group_detail_row_admin_textView);
                holder.userNameTextView.setTypeface(commonObj.getDefaultFontOne());
                holder.adminTextView.setTypeface(commonObj.getDefaultFontOne());

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // For admins, position 0 is the placeholder and gets the add label and icon instead of
            // member data.
            if (isAdmin && position == 0) {
                holder.userNameTextView.setText("Add Roamer");
                holder.userNameTextView.setTextColor(getResources().getColor(R.color.action_bar_background));
                holder.userImageView.setImageResource(R.drawable.ic_add_user_to_group);
            } else {
                holder.userNameTextView.setTextColor(getResources().getColor(R.color.app_TextColor));
                final GroupAndUserData data = list.get(position);
                // The admin badge appears only when the member's flag is a case-insensitive "yes".
                if (data.getIsAdmin().equalsIgnoreCase("yes")) {
                    holder.adminTextView.setVisibility(View.VISIBLE);
                } else {
                    holder.adminTextView.setVisibility(View.GONE);
                }
                holder.userNameTextView.setText(data.getUserName());
                mImageLoader.displayImage(Common.getImageUrl(data.getFriendImageUrl(), MainActivity.ImageSizeRectWidth, MainActivity.ImageSizeRectWidth),
                        holder.userImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
            }
            // The last row hides its bottom divider line.
            if (position == getCount() - 1) {
                convertView.findViewById(R.id.message_group_detail_row_bottom_line_view).setVisibility(View.GONE);
            }


            return convertView;
        }

    }
}
