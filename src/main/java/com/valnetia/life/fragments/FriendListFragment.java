/*
 * Shows a paged, pull-to-refresh list of friends in a RecyclerView, either for the signed-in user,
 * for another profile or for one circle group. From each row the user can search, open a chat, map
 * or profile screen, move the friend to another circle group or unfriend them, and a menu item
 * starts a group message for the circle. onCreateView reads the optional arguments into fields
 * before fetching the first page. getData posts a JSON search and appends each page to
 * mFriendDataList, a list the adapter shares, while index tracks the next page to ask for.
 * Searching, refreshing, cancelling a search and removals that leave fewer than ten rows all set
 * index back to 1 before fetching, so the answering page replaces the list. Each request sends the
 * login manager's default headers and hands the response headers back to it.
 */
package com.valnetia.life.fragments;

import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.valnetia.life.adapters.FriendListAdapter;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.CircleGroupData;
import com.valnetia.life.datamodel.FriendListData;
import com.valnetia.life.utils.EndlessRecyclerOnScrollListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FriendList fragments holds list of roamlife users, which were been added as friend.
 */

public class FriendListFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, FriendListAdapter.FriendListItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    public static final int SQUAD_CIRCLE_GROUP_ID = 13;
    /**
     * Bundle keys read from the arguments in onCreateView; CIRCLE_GROUPS_DATA carries a JSON array
     * that Gson turns into the choices of the move dialog.
     */
    public static String TAG_CIRCLE_GROUP_ID = "CircleGroupId";
    public static String TAG_USER_PROFILE_ID = "UserProfileId";
    public static String CALLING_FRAGMENT_NAME = "CallingFragmentName";
    public static String NEXT_FRAGMENT_TYPE = "NextFragmentType";
    public static String CIRCLE_GROUPS_DATA = "GroupsData";
    /**
     * Values expected under NEXT_FRAGMENT_TYPE; only NEXT_FRAGMENT_IS_USER_DETAILS turns on
     * optionMenuEnable.
     */
    public static int NEXT_FRAGMENT_IS_CHAT = 101;
    public static int NEXT_FRAGMENT_IS_USER_DETAILS = 102;
    /**
     * Item id given to the group message menu item in onCreateOptionsMenu and matched again in
     * onOptionsItemSelected.
     */
    public static final int GROUP_MESSAGE_ID = 1000;
    /**
     * Search textview
     */
    private TextView cancelTextButton;
    /**
     * Search edittext
     */
    private EditText searchEditText;
    /**
     * Full-screen loader, shown while the first page loads into an empty list and while the group
     * message request runs.
     */
    private LoadingView loadingView;

    /**
     * Gets the instance of this fragment
     * @return
     */
    public static FriendListFragment getInstance() {
        FriendListFragment mFriendsListFragment = new FriendListFragment();
        return mFriendsListFragment;
    }

    /**
     * Adapter to show friendlist
     */
    private FriendListAdapter mAdapter;
    /**
     * Fires onLoadMore near the end of the list; it is reset before every restart at page 1 so
     * paging starts over.
     */
    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private TextView searchNoRecordText;
    private int temp;
    /**
     * Set in onCreateView from the screen width and whether the list is the signed-in user's own.
     */
    private float width;
    /**
     * Next page number to request, starting at 1; the success listener in getData compares it with
     * the page that answered and increments it only when rows came back.
     */
    private int index;
    private MessageView mMessageView;
    /**
     * FriendListData gets the user's details who has been added as a friend
     */
    private FriendListData friendData;
    /**
     * Circle groups a friend can be moved to
     */
    private CircleGroupData[] mCircleGroupDatas;
    /**
     * Argument key under which the profile screen receives a user's unique name.
     */
    private String KEY_USER_UNIQUE_NAME = "useruniquename";
    private Location mLastLocation;
    private int nextFragment = 0;
    /**
     * The same list instance is given to the adapter, so changes here must be followed by an
     * adapter notify; it is cleared only when a page-1 response is applied.
     */
    private ArrayList<FriendListData> mFriendDataList = new ArrayList<>();
    /**
     * Stays false when the fragment has no arguments, which keeps the group message item hidden.
     */
    private Boolean optionMenuEnable = false;

    private ActionBar actionBar;

    /**
     * Search text of the most recent getData call; onLoadMore reuses it so later pages match the
     * same search.
     */
    private String searchText = "";
    /**
     * Zero means no circle group; the group message item then stays hidden and "0" is sent as the
     * group id.
     */
    private int circleGroupId = 0;
    private String groupName = "";
    /**
     * Profile whose friends are listed; compared with the signed-in user's id to pick the row
     * width and to allow the menu item.
     */
    private long userProfileId = 0;
    private int pageSize = 10;
    /**
     * True when the last page came back full (ten rows), so more pages may exist; removals refill
     * the list only while it is true.
     */
    private boolean isLoading = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Friends");

        // Defaults to the signed-in user; the TAG_USER_PROFILE_ID argument below may replace it.
        userProfileId = Long.valueOf(LoginManager.getInstance(getActivity()).getUserId());
        View rootView = inflater.inflate(R.layout.fragment_friends_list, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.contentListt);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);
        // The same color is passed for all four slots so the refresh spinner keeps one color.
        int color = getResources().getColor(R.color.colorPrimary);
        mSwipeRefreshLayout.setColorSchemeColors(color, color, color, color);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Every key is optional; a missing one leaves the field's default in place.
        if(getArguments() != null) {
            if(getArguments().containsKey(TAG_CIRCLE_GROUP_ID)) {
                circleGroupId = getArguments().getInt(TAG_CIRCLE_GROUP_ID);
            }
            if(getArguments().containsKey(TAG_USER_PROFILE_ID)) {
                userProfileId = getArguments().getLong(TAG_USER_PROFILE_ID);
            }
            if(getArguments().containsKey(NEXT_FRAGMENT_TYPE)) {
                nextFragment = getArguments().getInt(NEXT_FRAGMENT_TYPE);
            }
            if(getArguments().containsKey(CALLING_FRAGMENT_NAME)) {
                groupName = getArguments().getString(CALLING_FRAGMENT_NAME);
                // The title set here also becomes the group name sent by createMessageGroup, and
                // moveFriend compares the title with "All Friends".
                actionBar.setTitle(groupName);
            }
            if(getArguments().containsKey(CIRCLE_GROUPS_DATA)) {
                // Parsed once here; showGroupDialog builds its choices from this array.
                mCircleGroupDatas = new Gson().fromJson(getArguments().getString(CIRCLE_GROUPS_DATA), CircleGroupData[].class);
            }
            // Any next-fragment value other than the user details one, including the default 0,
            // disables the group message item.
            if(nextFragment == NEXT_FRAGMENT_IS_USER_DETAILS)
                optionMenuEnable = true;
            else
                optionMenuEnable = false;
        }

        //get textview and assign font
        cancelTextButton = (TextView) rootView.findViewById(R.id.textsearch_TextViewCancel);
        cancelTextButton.setOnClickListener(this);
        cancelTextButton.setTypeface(commonObj.getDefaultFontOne());

        //get edittext and handle the search action
        searchEditText = (EditText) rootView.findViewById(R.id.editsearch_EditTextSearch);
        // Only the keyboard's search action starts a search; returning false for other actions
        // leaves them to the default handling.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // A new search restarts at page 1. Later pages from onLoadMore reuse the search
                // text of the last request.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    commonObj.hideKeyboard(searchEditText);//hide keyboard
                    // Resetting index before the call means the response arrives with pageNumber
                    // equal to index, both 1, so it replaces the list.
                    index = 1;
                    getData(index, searchEditText.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
        // The adapter receives this fragment as its row click listener, which routes to
        // navigateTo, messageTo, moveFriend, unFriend and onProfileImageClicked.
        mAdapter = new FriendListAdapter(mFriendDataList, this);
        searchNoRecordText = (TextView) rootView.findViewById(R.id.searchNoRecordText);
        searchNoRecordText.setTypeface(commonObj.getDefaultFontOne());
        if(userProfileId == Long.valueOf(LoginManager.getInstance(getActivity()).getUserId())) {
            // For a 1080 px wide screen this gives 432 px for the user's own list, while another
            // profile's list below gets 1080 - 270 = 810 px.
            width = (float) (metrics.widthPixels * .40);
        }
        else {
            width = (float) (metrics.widthPixels - (metrics.widthPixels / 4.0));
        }

        index = 1;
        loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
        mRecyclerView.setAdapter(mAdapter);
        // A new page is requested only when the adapter is not already showing its loading footer,
        // which keeps repeated scroll events from firing duplicate requests for the same page.
        mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore() {
                if(!mAdapter.isLoading()) {
                    getData(index, searchText);
                }
            }
        };
        mRecyclerView.addOnScrollListener(mEndlessRecyclerOnScrollListener);
        // Without a network the message view is shown and nothing is fetched.
        if(!commonObj.isNetworkAvailable()) {
            mMessageView.show();
        }
        // The first page is fetched only when the list is empty; if this fragment instance is
        // shown again with its list still filled, the earlier rows are reused without a request.
        if (commonObj.isNetworkAvailable() && (mFriendDataList == null || mFriendDataList.isEmpty())) {
            index = 1;
            getData(index, "");
        }
        return rootView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unhandled items return false so other menu handlers may take them.
        boolean result = true;
        switch (item.getItemId()) {
            case GROUP_MESSAGE_ID:
                // The confirmation dialog appears only when at least one friend is listed;
                // otherwise the tap does nothing.
                if(mFriendDataList.size() > 0) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setTitle("RoamLife");
                    alertDialogBuilder.setMessage("are you sure you want to start a group with this circle?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    createMessageGroup();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
                break;
            case android.R.id.home:
                // The home arrow pops this fragment through the hosting activity.
                activityCallback.popFragments();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item is added only when it was enabled by the arguments, the list belongs to the
        // signed-in user and a circle group was given.
        if(optionMenuEnable && userProfileId == Long.parseLong(LoginManager.getInstance(getActivity()).getUserId()) && circleGroupId != 0) {
            MenuItem item = menu.add(Menu.NONE, GROUP_MESSAGE_ID, Menu.NONE, "");
            item.setIcon(R.drawable.ic_new_email);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Posts the circle's name and id as form parameters to create a message group; a "Status" of
     * "1" opens the chat for the returned group, while any other status just hides the loader.
     */
    private void createMessageGroup() {
        final String uri;
        StringRequest sr = null;
        try {
            uri = Common.BASE_URL + "Friend/CreateMessageGroupForCircle";
            CommonApplication.getInstance().logDebug("uri: "+uri);
            sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Responses that arrive after the view is destroyed are ignored, so no views
                    // are touched.
                    if (getView() != null) {
                        CommonApplication.getInstance().logDebug("response: "+response);
                        loadingView.hide();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if(obj.getString("Status").equals("1")) {
                                Fragment fragment = new MessageChatFragment();
                                Bundle bundle = new Bundle();
                                bundle.putLong(Common.KEY_OTHER_USER_ID, obj.getLong("CreatedUserProfileId"));
                                bundle.putString(Common.KEY_OTHER_USER_NAME, obj.getString("GroupName"));
                                bundle.putString(Common.KEY_OTHER_USER_IMAGE_URL, obj.getString("GroupImageUrl"));
                                bundle.putString(Common.KEY_GROUP_ID, obj.getString("GroupId"));
                                // The chat screen is told the user has not been removed from this
                                // new group.
                                bundle.putBoolean(MessageChatGroupDetailFragment.KEY_IS_REMOVED, false);
                                fragment.setArguments(bundle);
                                activityCallback.pushFragments("", fragment, true, true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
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
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("CircleGroupName", groupName);
                    params.put("CircleGroupId", String.valueOf(circleGroupId));
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Response headers go to the login manager before the body is parsed; the same
                    // step appears in every request of this fragment.
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }
            };
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Add the request to the RequestQueue.
        sr.setRetryPolicy(new HHRetryPolicy());
        // The loader is shown only when the request is actually queued; offline, the message view
        // appears instead.
        if(commonObj.isNetworkAvailable()) {
            requestQueue.add(sr);
            loadingView.show();
        } else {
            //Error popup
            mMessageView.show();
        }
    }


    @Override
    public void locationUpdated(Location location) {
        super.locationUpdated(location);
        // Keeps the latest location reported through the base fragment.
        mLastLocation = location;
    }

    /** Gets the data by calling api
     */
    public void getData(final int pageNumber, final String searchText) {
        // Stored first so that onLoadMore can request later pages with the same search text.
        this.searchText = searchText;
        // Later pages show the adapter's loading footer, while page 1 relies on the full-screen
        // loader or the refresh spinner.
        if (index > 1) {
            showContentLoading(true);
        }
        final String uri;
        StringRequest sr = null;
        try {
            uri = Common.BASE_URL + "friend/myfriendssearch";
            sr = new StringRequest(Request.Method.POST, uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Only the response for the page currently expected is applied; if a
                            // refresh resets index to 1 while page 3 is in flight, the page-3
                            // answer no longer matches and is dropped, and of two answers for one
                            // page the first increments index so the second is dropped.
                            if (getView() != null && pageNumber == index) {
                                mSwipeRefreshLayout.setRefreshing(false);
                                loadingView.hide();
                                // Page 1 replaces the list rather than adding to it.
                                if (index == 1) {
                                    mFriendDataList.clear();
                                }
                                // The body is expected to be a JSON array of friend objects.
                                FriendListData[] mtempFriendDatas = new Gson().fromJson(response, FriendListData[].class);
                                // An empty page leaves index unchanged, so the next scroll asks
                                // for the same page again.
                                if (mtempFriendDatas.length > 0) {
                                    mFriendDataList.addAll(Arrays.asList(mtempFriendDatas));
                                    index++;
                                }
                                // A page shorter than ten rows is treated as the last one; for
                                // example, seven rows set isLoading to false.
                                if (mtempFriendDatas.length < 10) {
                                    isLoading = false;
                                } else {
                                    isLoading = true;
                                }
                                showContentLoading(false);
                                mAdapter.notifyDataSetChanges();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure index is left as it was, so the next scroll or refresh
                            // retries the same page.
                            if (getView() != null) {
                                CommonApplication.logErrorAPI(uri, error);
                                loadingView.hide();
                                mSwipeRefreshLayout.setRefreshing(false);
                                showContentLoading(false);
                            }
                        }
                    }
            ) {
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

                @Override
                public byte[] getBody() throws AuthFailureError {
                    // The body is JSON, with the page number and group id sent as strings.
                    JSONObject params = new JSONObject();
                    try {
                        params.put("FriendSearchText", searchText);
                        params.put("PageNumber", String.valueOf(pageNumber));
                        params.put("CircleGroupId", String.valueOf(circleGroupId));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    byte[] bytes = null;
                    try {
                        // UTF-8 matches the charset declared in getBodyContentType; the fallback
                        // uses the platform default encoding.
                        bytes = params.toString().getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        bytes = params.toString().getBytes();
                    }
                    return bytes;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            // The full-screen loader with text is shown only while the list is empty; otherwise
            // the footer or the refresh spinner indicates progress.
            if(mFriendDataList.size() == 0)
                loadingView.showWithText("Loading...");
            requestQueue.add(sr);
        } else {
            //Error popup
            mMessageView.show();
            // Offline, the refresh spinner is stopped here, since no response listener will run to
            // stop it.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void showContentLoading(boolean b) {
        // Does nothing while the adapter has not been created.
        if(mAdapter != null) {
            mAdapter.setLoading(b);
        }
    }

    /**
     * Move friend to selected circle group.
     * @param groupId          circle id
     * @param friendId         friend id
     * @param position
     */
    private void moveFriend(final int groupId, final long friendId, final int position) {
        // Posts the signed-in user's id, the friend's id and the target group id as form
        // parameters; after a successful response the row may be removed and the list refilled.
        final String uri;
        StringRequest sr = null;
        try {
            uri = Common.BASE_URL + "Friend/changecirclegroup";
            CommonApplication.getInstance().logDebug("uri: "+uri);
            sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The row is removed unless the action bar title is exactly "All Friends"; the
                    // title comes from CALLING_FRAGMENT_NAME or the default "Friends".
                    if (!actionBar.getTitle().equals("All Friends")) {
                        mAdapter.removeData(position);
                        // When removal leaves fewer than ten rows and more pages may exist, the
                        // list is reloaded from page 1 with no search text; for example, removing
                        // one of ten rows leaves nine and triggers the reload.
                        if (mFriendDataList.size() < 10 && isLoading) {
                            mEndlessRecyclerOnScrollListener.reset();
                            index = 1;
                            getData(1, "");
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CommonApplication.logErrorAPI(uri, error);
                    loadingView.hide();
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // The signed-in user's id is sent here, not userProfileId.
                    params.put("UserProfileId", LoginManager.getInstance(getActivity()).getUserId());
                    params.put("FriendProfileId", String.valueOf(friendId));
                    params.put("CircleGroupId", String.valueOf(groupId));
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }
            };
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Add the request to the RequestQueue.
        sr.setRetryPolicy(new HHRetryPolicy());
        if(commonObj.isNetworkAvailable()) {
            requestQueue.add(sr);
        } else {
            //Error popup
            mMessageView.show();
        }
    }

    /**
     * Posts to the friend request accept/reject endpoint with fixed status and activity codes plus
     * the user's role id; on any non-null response the row is removed and the list may be
     * refilled.
     */
    private void unFriends(final FriendListData friendListDataa, final int position) {
        final String uri;
        StringRequest sr = null;
        try {
            uri = Common.BASE_URL + "friend/PostFriendRequestAcceptReject";
            sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getView() != null && response != null) {
                        // A position of -1 removes no row, but the refill check below still runs.
                        if (mAdapter != null && position != -1) {
                            mAdapter.removeData(position);
                        }
                        // The same refill rule as in moveFriend: fewer than ten rows while
                        // isLoading is true reloads page 1.
                        if (mFriendDataList.size() < 10 && isLoading) {
                            mEndlessRecyclerOnScrollListener.reset();
                            index = 1;
                            getData(1, "");
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() != null) {
                        CommonApplication.logErrorAPI(uri, error);
                        // A short toast tells the user that the unfriend failed; the row stays in
                        // the list.
                        commonObj.showShortToast("Can't UnFriend");
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The sender is the listed profile, taken from userProfileId, and the
                    // receiver's group comes from the row's own data.
                    params.put("SenderUserProfileID", String.valueOf(userProfileId));
                    params.put("ReceiverCircleGroupID", String.valueOf(friendListDataa.getCircleGroupId()));
                    params.put("ReceiverUserProfileID", String.valueOf(friendListDataa.getFriendProfileId()));
                    params.put("StatusId", "5");
                    params.put("ActivityId", "10");
                    params.put("RoleId", LoginManager.getInstance(getActivity()).getUserData().getRoleId());
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }
            };
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Add the request to the RequestQueue.
        sr.setRetryPolicy(new HHRetryPolicy());
        if(commonObj.isNetworkAvailable()) {
            requestQueue.add(sr);
        } else {
            //Error popup
            mMessageView.show();
        }
    }

    @Override
    public void navigateTo(FriendListData data, int layoutPosition) {
        // Opens the map screen for the tapped friend's profile id.
        Fragment fragment = SingleUserMapFragment.getInstance();
        Bundle bundle = new Bundle();
        bundle.putLong(SingleUserMapFragment.TAG_USER_PROFILE_ID, data.getFriendProfileId());
        fragment.setArguments(bundle);
        activityCallback.pushFragments("", fragment, true, true);
    }

    @Override
    public void messageTo(FriendListData data, int layoutPosition) {
        // Adapter callback; opens a one-to-one chat with the friend.
        showChatFragment(data, layoutPosition);
    }

    @Override
    public void onProfileImageClicked(String authorUniqueName) {
        // Opens the friend's profile, passing their unique name under KEY_USER_UNIQUE_NAME.
        DetailProfileFragment fragmen_profile = DetailProfileFragment.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_USER_UNIQUE_NAME, authorUniqueName);
        fragmen_profile.setArguments(bundle);
        activityCallback.pushFragments("", fragmen_profile, true, true);
    }

    @Override
    public void moveFriend(FriendListData data, int layoutPosition) {
        showGroupDialog(data, layoutPosition);
    }

    @Override
    public void unFriend(FriendListData data, int layoutPosition) {
        showUnfriendDialog(data, layoutPosition);
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh always loads page 1 without any search filter, even if the search box
        // still holds text.
        mEndlessRecyclerOnScrollListener.reset();
        index = 1;
        getData(index, "");
    }

    /**
     * Shows fragment with type chat
     * @param data details of friendlist which contain userimage,userid and username
     */
    private void showChatFragment(FriendListData data, int position) {
        // Passes the friend's image URL, id and user name to the chat screen.
        Fragment fragment = MessageChatFragment.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString(Common.KEY_OTHER_USER_IMAGE_URL, data.getFriendImageUrl());
        bundle.putLong(Common.KEY_OTHER_USER_ID, data.getFriendProfileId());
        bundle.putString(Common.KEY_OTHER_USER_NAME, data.getFriendUserName());
        fragment.setArguments(bundle);
        activityCallback.pushFragments("", fragment, true, true);
    }

    private void showGroupDialog(final FriendListData data, final int position) {
        // Builds the choices in the order of mCircleGroupDatas, so the picked index maps straight
        // back to the same group; the array must have been filled from the CIRCLE_GROUPS_DATA
        // argument.
        CharSequence[] groupList = new CharSequence[mCircleGroupDatas.length];
        for (int i = 0; i < mCircleGroupDatas.length; i++) {
            groupList[i] = mCircleGroupDatas[i].getCircleGroupName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose Group");
        builder.setItems(groupList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int groupId = mCircleGroupDatas[which].getCircleGroupId();
                // The request starts right away; the dialog closes on its own once an item is
                // picked.
                moveFriend(groupId, data.getFriendProfileId(), position);

            }
        });
        builder.show();
    }

    /**
     * Asks for confirmation before unfriending the user.
     * @param data
     * @param position
     */
    private void showUnfriendDialog(final FriendListData data, final int position) {
        // The unfriend request is sent only when "Yes" is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(Common.ALERT_HEADING);
        builder.setMessage("Are you sure you want to unfriend this user?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unFriends(data, position);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog a = builder.create();
        a.show();
    }

    /**
     * 1. resets the friendlist tab AND
     * 2. cleanups/clear edit text
     */
    @Override
    public void onClick(View v) {
        // The no-record text is hidden on every click, even when the search box is already empty.
        searchNoRecordText.setVisibility(View.GONE);
        // With an empty search box nothing is reloaded; otherwise the text is cleared and, for the
        // cancel button, the full list is fetched again from page 1.
        if(searchEditText.getText().length() != 0) {
            searchEditText.setText("");
            switch (v.getId()) {
                //When searchtextview Cancel is pressed get the data from api
                case R.id.textsearch_TextViewCancel:
                    commonObj.hideKeyboard(searchEditText);//hide keyboard
                    mEndlessRecyclerOnScrollListener.reset();
                    index = 1;
                    getData(index, "");
                    break;
            }
        }

    }

    /**
     * Required by AdapterView.OnItemClickListener; row taps arrive through the adapter callbacks
     * instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

}

/**
 *    1. gets api data AND
 *    2. shows all added friend's in a listview
 *    3. resets the edittext
 */
