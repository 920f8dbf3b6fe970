/*
 * Shows the signed-in user's paged activity feed and lets the user act on its items. Data flows
 * from getData, which builds the request from current_page, sortByType, refineByType and
 * userProfileId, into parseGetDataResponse. That method fills mRouteDataList and caches page 1 in
 * ChatDatabaseHelper, then calls showContentList, which gives the adapter a fresh copy. Adapter
 * callbacks pass a row position that indexes mRouteDataList, so edits, reactions and removals
 * change that list first and then push the changed row to the adapter. A pending status upload is
 * held in mTempData, mirrored in LoginManager and shown at index 0. listposition, together with
 * the item MainActivity stores, carries changes back from pushed screens through onResume.
 */
package com.valnetia.life.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.MentionsEditable;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import com.linkedin.android.spyglass.ui.RichEditorView;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.adapters.CustomSuggestionListBuilder;
import com.valnetia.life.adapters.MyRouteListAdapter;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.GalleryDataManager;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.common.MixPanelConstants;
import com.valnetia.life.datamodel.CircleGroupData;
import com.valnetia.life.datamodel.MyRouteData;
import com.valnetia.life.datamodel.ReactionsData;
import com.valnetia.life.datamodel.SocialConnectionData;
import com.valnetia.life.datamodel.StatusMentionSearchData;
import com.valnetia.life.listener.VolleyStringResponseListener;
import com.valnetia.life.sqlhelperclass.ChatDatabaseHelper;
import com.valnetia.life.utils.AppConstants;
import com.valnetia.life.utils.EndlessRecyclerScrollMyRouteListener;
import com.valnetia.life.utils.ImageLoaderDisplayOption;
import com.valnetia.life.utils.VolleyStringGetRequest;
import com.valnetia.life.view.EmptyMessageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most work starts from a callback: the adapter's item listener, the mention editor's query
 * receiver, the pull-to-refresh listener or the check-in screen's AddStatusCallback. Each of these
 * reads or changes mRouteDataList and then redraws through the adapter.
 */
public class MyRouteFragment extends BaseFragment implements View.OnClickListener, QueryTokenReceiver, SwipeRefreshLayout.OnRefreshListener, MyRouteListAdapter.MyRouteItemClickListener, MyRouteCheckInDetailFragment.AddStatusCallback {
    /**
     * Static, so its value is shared by every instance. onCreateView overwrites it with the
     * display width in pixels, and it is handed to the adapter constructor in showContentList.
     */
    private static float MAX_WIDTH = 1080;
    /**
     * Set in onCreateView to half of MAX_WIDTH, so a 1080-pixel-wide display gives 540. It is
     * passed to the adapter together with MAX_WIDTH.
     */
    private static float MIN_HEIGHT = 1080;
    /**
     * Bundle key under which userProfileId is passed to the comment screens and the detail screen.
     */
    public static String TAG_USER_PROFILE_ID = "UserProfileId";
    /**
     * Used both as the menu group id and as the item id of the "All" entry. Circle items take
     * their group id as item id, and onOptionsItemSelected tests this id before it walks the
     * groups.
     */
    public static int MENU_ID_ALL = 5656;
    /**
     * Bundle key for the JSON of socialdata that onCheckInClick gives to the check-in screen.
     */
    public static String KEY_SOCIAL_SHARING_DATA = "social_data";
    /**
     * Bundle key for the author's unique name that startProfileActivity gives to the profile
     * screen.
     */
    public static String KEY_USER_UNIQUE_NAME = "useruniquename";

    /**
     * Mention-aware text box inside edit_routeView. Its mention spans are turned into tag ids and
     * names when the edit is sent.
     */
    private RichEditorView edit_routeEditText;
    /**
     * Overlay that holds the inline editor. animateFriendRequestView shows and hides it and dims
     * the list while it is open.
     */
    private View edit_routeView;
    private View rootView;
    private LoadingView loadingView;
    private MessageView mMessageView;
    private EmptyMessageView memptyView;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout refreshLayout;
    private MyRouteListAdapter mListAdapter;
    private ActionBar actionBar;
    /**
     * Set from LoginManager in onCreateView. It is sent as the UserProfileId query parameter and
     * compared with an item's owner to decide whether gallery delete and move are allowed.
     */
    private long userProfileId = 0;
    /**
     * Number of the next page to request. It starts at 1, onRefresh sets it back to 1, and
     * parseGetDataResponse raises it only when the list is not empty. onLoadMore does nothing
     * while it is still 1, so paging waits until the first page has been parsed.
     */
    private int current_page = 1;
    /**
     * Index into mRouteDataList of the item open in the inline editor. editMyRouteActivity reads
     * it once before the request is queued, for the item the body is built from, and again when
     * the response arrives.
     */
    private int editposition = 0;
    /**
     * Row whose detail, comment or reaction screen was last opened; -1 means none. onResume uses
     * it to write the item MainActivity holds back into that row.
     */
    private int listposition = -1;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Sent as SortByType and given to the adapter. It is read from the stored activity-type string
     * in onCreateView and onRefresh, and onSortByTypeSelected sets it to 0, 1 or 2.
     */
    private int sortByType = 0;
    /**
     * Stays empty until the user picks a sort in this instance. onDestroy sends the choice to the
     * server only when it is not empty.
     */
    private String sortTypeSelected = "";

    /**
     * Sent as RefineByType. It is 0 for "All", otherwise it holds the id of the chosen circle
     * group.
     */
    private int refineByType = 0;

    /**
     * getData shows the full-screen loadingView only while this is true. It starts true,
     * parseGetDataResponse sets it false after each parsed page, and onRefresh sets it false
     * before fetching.
     */
    private boolean isShowProgress = true;
    /**
     * Filled by getSocialConnectionData when its response is valid JSON. It stays null until then
     * and is serialized into the check-in screen's arguments.
     */
    private SocialConnectionData socialdata = null;
    /**
     * Reaction id last chosen in onLikeComment. LikeComment reads it for the optimistic count and
     * again when Volley builds the request params.
     */
    private int emoticonsId = 0;
    /**
     * Reaction list read from the stored "EmotionsData" JSON in onCreateView.
     */
    private ArrayList<ReactionsData> emotionsList = new ArrayList<>();
    private ReactionsData[] EmotionsArrayData;
    /**
     * Backing list that every adapter position indexes. The adapter only ever receives copies, so
     * a change here reaches the screen only through showContentList, addAtPositionData or the
     * adapter's remove.
     */
    private ArrayList<MyRouteData> mRouteDataList = new ArrayList<>();
    /**
     * Local store for the first page. onCreate fills the list from it before any network call, so
     * cached items show straight away.
     */
    private ChatDatabaseHelper db;
    /**
     * Drives load-more paging and forwards video play and pause to the adapter. onRefresh resets
     * it.
     */
    private EndlessRecyclerScrollMyRouteListener mEndlessRecyclerOnScrollListener;
    /**
     * Set when a new status or image item is added at the top. onAttach starts that upload when
     * this is set and then clears it.
     */
    private boolean isStatusForUpload = false;
    /**
     * Pending upload item shown at index 0. Its copy in LoginManager (saveUploadRouteData) carries
     * the item and its error flag across reloads.
     */
    private MyRouteData mTempData = null;
    private boolean isDeleteCalled = false;
    /**
     * Height in dp, scaled by AppConstants.PERCENT_TO_SHOW_VIDEO, that is passed to the adapter.
     * It stays 0 when the display height cannot be measured.
     */
    private int mScreenHeight;

    /**
     * Receives the broadcast sent when a status image upload ends. It drops the local pending item
     * and reloads page 1, so the server's copy replaces the placeholder row.
     */
    private final BroadcastReceiver recciver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are compared ignoring case. Any other action is ignored.
            if (intent.getAction().equalsIgnoreCase(MainActivity.ACTION_STATUS_UPLOAD_IMAGE)) {
                mTempData = null;
                onRefresh();
            }
        }
    };

    /**
     * Creates a plain instance with no arguments. All of its state is set up later, in onCreate
     * and onCreateView.
     */
    public static MyRouteFragment getInstance() {
        MyRouteFragment fragment = new MyRouteFragment();
        return fragment;
    }

    /**
     * Opens the database and restores the feed, so the list has content before onCreateView asks
     * the server.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new ChatDatabaseHelper(getActivity());
        // The tab stack shows this same instance again after a screen on top of it is popped;
        // the list it already holds is not filled a second time.
        if (mRouteDataList.isEmpty())
            mRouteDataList.addAll(db.getRouteList());
        // A pending upload still held in LoginManager at creation time is marked as failed, put at
        // the top and saved back. LoginManager's copy then carries the error flag, so the row
        // offers delete and retry.
        if (mTempData == null) {
            MyRouteData data = LoginManager.getInstance(getActivity()).getPendingUploadsRouteData();
            if (data != null) {
                mTempData = data;
                mTempData.setErrorOccuredUpload(true);
                mRouteDataList.add(0, mTempData);
                LoginManager.getInstance(getActivity()).saveUploadRouteData(mTempData);
            }
        }
    }

    /**
     * Builds the view only once per instance: on later calls the same rootView is returned without
     * setup, so the first fetch, the social fetch and listener wiring happen once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so that onPrepareOptionsMenu and onOptionsItemSelected receive the circle filter
        // menu.
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The title is blank because onResume puts the custom tab bar into the action bar.
        actionBar.setTitle("");
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_route, container, false);

            userProfileId = Long.valueOf(LoginManager.getInstance(getActivity()).getUserId());
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);
            refreshLayout.setColorSchemeResources(R.color.pull_to_referesh_color, R.color.pull_to_referesh_color, R.color.pull_to_referesh_color);
            refreshLayout.setOnRefreshListener(MyRouteFragment.this);
            // For example, a width of 1080 pixels gives MAX_WIDTH 1080 and MIN_HEIGHT 540 on the
            // next line.
            MAX_WIDTH = metrics.widthPixels;
            MIN_HEIGHT = (float) (MAX_WIDTH * 0.50);
            edit_routeView = rootView.findViewById(R.id.edit_requestView);
            edit_routeView.setVisibility(View.GONE);
            edit_routeEditText = (RichEditorView) edit_routeView.findViewById(R.id.friend_request_popup_messageEditText);
            edit_routeView.findViewById(R.id.friend_request_popup_cancelTextView).setOnClickListener(this);
            TextView edit = (TextView) edit_routeView.findViewById(R.id.friend_request_popup_sendRequestTextView);
            edit.setOnClickListener(this);
            loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
            mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
            memptyView = (EmptyMessageView) rootView.findViewById(R.id.emptyView);
            memptyView.setOnClickListener(this);
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.contentList);
            mposition = -1;
            // A null or empty parse result leaves emotionsList unchanged.
            EmotionsArrayData = new Gson().fromJson(commonObj.getStringValue("EmotionsData"), ReactionsData[].class);
            if (EmotionsArrayData != null && EmotionsArrayData.length > 0) {
                emotionsList.addAll(Arrays.asList(EmotionsArrayData));
            }
            // An empty stored value keeps the default sort 0. Any other value is parsed with
            // Integer.valueOf, which throws NumberFormatException if the string is not numeric.
            if (!commonObj.getStringValue(LoginManager.KEY_USER_ACTIVITY_TYPE).equals("")) {
                sortByType = Integer.valueOf(commonObj.getStringValue(LoginManager.KEY_USER_ACTIVITY_TYPE));
            }
            linearLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(linearLayoutManager);

            memptyView.setOnClickListener(this);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            // onLoadMore skips while the adapter is already loading or while current_page is 1, so
            // a page-2 request cannot start before page 1 has been parsed. Video playback is
            // passed to the adapter by position.
            mEndlessRecyclerOnScrollListener = new EndlessRecyclerScrollMyRouteListener(linearLayoutManager) {
                @Override
                public void onLoadMore() {
                    if (!mListAdapter.isLoading()) {
                        if (current_page != 1)
                            getData(true);
                    }
                }

                @Override
                public void onPlayVideo(int positions, RecyclerView.ViewHolder holder) {
                    mListAdapter.playVideoAtPos(positions, holder);
                }

                @Override
                public void onPauseVideo(int positions, RecyclerView.ViewHolder holder) {
                    mListAdapter.pauseVideoAtPos(positions, holder);
                }
            };
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(displayMetrics);

            // Converts pixels to dp by dividing by densityDpi / 160. For example, 1920 pixels at
            // 480 dpi gives 1920 / 3 = 640 dp, and mScreenHeight becomes PERCENT_TO_SHOW_VIDEO /
            // 100 × 640.
            float heightDp = displayMetrics.heightPixels /
                    (displayMetrics.densityDpi / 160f);
            if (heightDp > 0) {
                mScreenHeight = (int) (AppConstants.PERCENT_TO_SHOW_VIDEO / 100f * heightDp);
            }
            // Order matters: the cached list is drawn first, which also creates the adapter and
            // attaches the scroll listener, and only then is page 1 requested.
            showContentList(mRouteDataList);
            getData(false);
            getSocialConnectionData();
            //Spyglass adapter set
            edit_routeEditText.setSuggestionsListBuilder(new CustomSuggestionListBuilder(mImageLoader, ImageLoaderDisplayOption.mDisplayImageOptions));
            // The editor's QueryTokenReceiver is this fragment, so typed mention queries reach
            // onQueryReceived.
            edit_routeEditText.setEditTextBackground(R.drawable.rounded_edittext);
            edit_routeEditText.setQueryTokenReceiver(this);
            edit_routeEditText.displayTextCounter(false);
            edit_routeEditText.setEditTextShouldWrapContent(true);
        }
        return rootView;
    }


    /**
     * When a detail, comment or reaction screen was opened from a valid row and MainActivity holds
     * a returned item, updateList writes that item back. The custom tab bar is then put into the
     * action bar.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (listposition >= 0 && listposition < mRouteDataList.size() && mRouteDataList.size() > 0) {
            if (((MainActivity) getActivity()).getMyRouteData() != null) {
                updateList(((MainActivity) getActivity()).getMyRouteData());
            }
        }
        // A new tab view is inflated and set on every resume because onPause removes it.
        // setTabsOnActionbar must run after setCustomView, since it looks the buttons up through
        // getCustomView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.custom_tabs_top, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(view, layoutParams);
        setTabsOnActionbar();
    }

    /**
     * Removes the custom tab bar and restores the title, so the next screen gets a plain action
     * bar. It also hides any loading spinner still showing.
     */
    @Override
    public void onPause() {
        if (actionBar != null) {
            actionBar.setCustomView(null);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        loadingView.hide();
        super.onPause();
    }

    /**
     * Unregistering throws IllegalArgumentException when the receiver was never registered; that
     * exception is caught and printed.
     */
    @Override
    public void onDestroy() {
        try {
            getActivity().unregisterReceiver(recciver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // The choice was already stored locally by onSortByTypeSelected; here it is only sent to
        // the server.
        if (!sortTypeSelected.equals(""))
            updateRouteSettings(sortTypeSelected);
        super.onDestroy();
    }

    /**
     * Called when the circle groups change. It invalidates the options menu so that
     * onPrepareOptionsMenu runs again and can add an item for each group.
     */
    @Override
    public void updateGroupData() {
        getActivity().invalidateOptionsMenu();
    }

    /**
     * The circle filter that onOptionsItemSelected handles: "All" and one item per circle group,
     * whose id is the group id, one of them checked.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Items are added only once MainActivity.CircleGroups is loaded and only if "All" is not
        // already in the menu, so repeated prepare calls do not add them twice. Exclusive checking
        // makes the group behave like radio buttons.
        if (MainActivity.CircleGroups != null && menu.findItem(MENU_ID_ALL) == null) {
            menu.add(MENU_ID_ALL, MENU_ID_ALL, Menu.NONE, "All").setChecked(refineByType == 0);
            for (CircleGroupData group : MainActivity.CircleGroups) {
                menu.add(MENU_ID_ALL, group.getCircleGroupId(), Menu.NONE, group.getCircleGroupName()).setChecked(refineByType == group.getCircleGroupId());
            }
            menu.setGroupCheckable(MENU_ID_ALL, true, true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns true for home and for any "All" or circle item, whether or not it reloads, and false
     * for other ids so other handlers can take them. Tapping the checked item only unchecks it.
     * Tapping another item checks it, sets refineByType and reloads page 1; for example, group id
     * 7 is sent as RefineByType=7.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                break;
            default:
                if (item.getItemId() == MENU_ID_ALL) {
                    if (item.isChecked()) {
                        item.setChecked(false);
                    } else {
                        item.setChecked(true);
                        isShowProgress = true;
                        refineByType = 0;
                        onRefresh();
                    }
                    break;
                }

                if (MainActivity.CircleGroups != null) {
                    for (int i = 0; i < MainActivity.CircleGroups.length; i++) {
                        if (item.getItemId() == MainActivity.CircleGroups[i].getCircleGroupId()) {
                            if (item.isChecked()) {
                                item.setChecked(false);
                            } else {
                                item.setChecked(true);
                                isShowProgress = true;
                                refineByType = MainActivity.CircleGroups[i].getCircleGroupId();
                                onRefresh();
                            }
                            return flag;
                        }
                    }
                }
                flag = false;
        }
        return flag;
    }

    /**
     * Handles the empty-view retry and the two buttons of the inline editor overlay.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.emptyView:
                refereshData();
                break;
            case R.id.friend_request_popup_cancelTextView:

                // Cancel discards the typed text and closes the overlay without sending anything.
                edit_routeEditText.setText("");
                animateFriendRequestView();
                commonObj.hideKeyboard(getActivity());
                break;
            case R.id.friend_request_popup_sendRequestTextView:
                // Whitespace-only text is rejected with an alert, and the overlay stays open.
                if (!edit_routeEditText.getText().toString().trim().isEmpty()) {
                    commonObj.hideKeyboard(getActivity());
                    MentionsEditable text = edit_routeEditText.getText();
                    List<MentionSpan> list = edit_routeEditText.getMentionSpans();
                    int i = 1;
                    String postMessageString = text.toString();
                    StringBuilder tagProfileId = new StringBuilder();
                    StringBuilder tagProfileName = new StringBuilder();
                    // Example: the text "Hi Ann and Bob", with mentions for Ann (id 12) and Bob
                    // (id 34) in that span order, becomes "Hi para:1 and para:2". The ids collect
                    // as "12,34," and the names as "Ann,Bob," before the trailing commas are cut
                    // below.
                    for (MentionSpan span : list) {
                        int id = ((StatusMentionSearchData) span.getMention()).getFriendProfileId();
                        String name = ((StatusMentionSearchData) span.getMention()).getFriendUserName();
                        // Mentioned names are replaced by "para:<n>" placeholders; the name is matched literally
                        postMessageString = postMessageString.replaceFirst(Pattern.quote(name), "para:" + i);
                        tagProfileId.append(String.valueOf(id));
                        tagProfileName.append(name);
                        tagProfileName.append(",");
                        tagProfileId.append(",");
                        i++;
                    }

                    String tagProfileIdString;
                    String tagProfileIdNameString;
                    // With no mentions both strings end up empty. Otherwise the last character, a
                    // trailing comma, is removed.
                    if (tagProfileId.length() > 0)
                        tagProfileIdString = tagProfileId.substring(0, tagProfileId.length() - 1);
                    else
                        tagProfileIdString = "";
                    if (tagProfileName.length() > 0)
                        tagProfileIdNameString = tagProfileName.substring(0, tagProfileName.length() - 1);
                    else
                        tagProfileIdNameString = "";
                    editMyRouteActivity(postMessageString, tagProfileIdString, tagProfileIdNameString);

                } else {
                    commonObj.showAlertDialog("Field can't be empty.");
                }
                break;
        }
    }

    /**
     * Sends the edited text, with its mention placeholders, to UpdateUserActivity. On success it
     * writes the text into the field that matches the item's type, stores the tags, closes the
     * overlay and redraws the row. On failure it only hides the spinner, so the overlay and the
     * typed text stay as they were.
     */
    private void editMyRouteActivity(final String postMessageString, final String tagProfileIdString, final String tagProfileIdNameString) {
        StringRequest sr = null;
        String uri;

        // Read before the request is built, so getParams, which Volley calls later, builds the
        // body from this item.
        final MyRouteData editData = mRouteDataList.get(editposition);
        try {
            uri = Common.BASE_URL + "activities/UpdateUserActivity";
            sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Responses that arrive after the view is destroyed are dropped, so no view is
                    // touched.
                    if (getView() != null) {
                        CommonApplication.getInstance().logDebug(response);
                        loadingView.hide();
                        // The local field chosen here matches the one setupFriendRequestView
                        // loaded into the editor: the photo title for new photos and album type 4,
                        // the comment description for other feedback and video items.
                        if (mRouteDataList.get(editposition).getActivityId() == Common.ACTIVITY_ADD_NEW_PHOTO) {
                            mRouteDataList.get(editposition).setPhotostitle(postMessageString);
                        } else if (mRouteDataList.get(editposition).getActivityId() == Common.ACTIVITY_USER_FEEDBACK
                                || mRouteDataList.get(editposition).getActivityId() == Common.ACTIVITY_UPLOAD_VIDEO_STATUS) {
                            if (mRouteDataList.get(editposition).getAlbumType() == 4) {
                                mRouteDataList.get(editposition).setPhotostitle(postMessageString);
                            } else {
                                mRouteDataList.get(editposition).setCommentDescription(postMessageString);
                            }
                        }
                        // Tag names are kept only locally. The request sends the ids, and
                        // getSpannableString needs both lists to rebuild the spans.
                        mRouteDataList.get(editposition).setTagProfileId(tagProfileIdString);
                        mRouteDataList.get(editposition).setTagProfileName(tagProfileIdNameString);
                        commonObj.hideKeyboard(getActivity());
                        edit_routeEditText.setText("");
                        animateFriendRequestView();
                        if (mListAdapter != null) {
                            mListAdapter.addAtPositionData(editposition, mRouteDataList.get(editposition));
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
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Runs on Volley's worker thread before the normal string parse, so
                    // LoginManager sees the response headers of every reply.
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // ContentId depends on the activity type: the photo id for a new photo, the
                    // video id for a video status, and the comment id for every other type.
                    params.put("ActivityId", String.valueOf(editData.getActivityId()));
                    params.put("UserActivityId", String.valueOf(editData.getUserActivityId()));
                    params.put("FromUserProfileId", String.valueOf(LoginManager.getInstance(getActivity()).getUserId()));
                    if (editData.getActivityId() == Common.ACTIVITY_ADD_NEW_PHOTO) {
                        params.put("ContentId", String.valueOf(editData.getPhotosId()));
                    } else if (editData.getActivityId() == Common.ACTIVITY_UPLOAD_VIDEO_STATUS) {
                        params.put("ContentId", String.valueOf(editData.getVideoId()));

                    } else {
                        params.put("ContentId", String.valueOf(editData.getCommentId()));
                    }
                    // The text is sent with its "para:n" placeholders, the same format that
                    // getSpannableString later turns back into names.
                    params.put("CommentDescription", postMessageString);
                    params.put("TagProfileId", tagProfileIdString);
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
        // Offline, the request is never queued and only the message view is shown.
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            loadingView.show();
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * Fetches one page of ten items. For page 1, sort 0, filter 0 and user 42 the query reads
     * PageNumber=1&PageSize=10&Type=1&SortByType=0&RefineByType=0&UserProfileId=42.
     */
    private void getData(final boolean loadmore) {
        // Offline, the pull-to-refresh spinner is stopped and the message view is shown; the list
        // is left as it is.
        if (!commonObj.isNetworkAvailable()) {
            refreshLayout.setRefreshing(false);
            mMessageView.show();
        } else {

            if (isShowProgress)
                loadingView.show();
            // A load-more request shows the adapter's footer spinner instead of clearing the list.
            if (loadmore)
                showContentLoading(true);
            // The page number is captured now, so the response is parsed as the page that was
            // asked for even if current_page changes while the request is in flight.
            final int page = current_page;
            final String url = Common.BASE_URL + "Activities/GetAllActivitiesByUserAndFriends?PageNumber=" + page + "&PageSize=10&Type=1&SortByType=" + sortByType + "&RefineByType=" + refineByType + "&UserProfileId=" + userProfileId;
            CommonApplication.getInstance().logDebug(url);
            VolleyStringGetRequest stringRequest = new VolleyStringGetRequest(getActivity(),
                    url, LoginManager.getInstance(getActivity()).getDefaultHeaders(),
                    new VolleyStringResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            // A valid JSON body is parsed. Any other body stops the spinners and
                            // is passed to the API timing log, and the list stays unchanged.
                            if (getView() != null) {
                                if (getView() != null && JSONUtils.isJSONValid(response)) {
                                    CommonApplication.finishTrackAPICall(MixPanelConstants.TIMING_MYROUTE, url, 200, "");
                                    loadingView.hide();
                                    if (loadmore)
                                        showContentLoading(false);
                                    parseGetDataResponse(response, page);
                                } else if (!JSONUtils.isJSONValid(response)) {
                                    CommonApplication.finishTrackAPICall(MixPanelConstants.TIMING_MYROUTE, url, 200, response);
                                    loadingView.hide();
                                    refreshLayout.setRefreshing(false);
                                }

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Network errors stop both spinners and the load-more footer; current_page is
                    // not changed, so the same page is asked for again next time.
                    if (getView() != null) {
                        loadingView.hide();
                        refreshLayout.setRefreshing(false);
                        if (loadmore)
                            showContentLoading(false);
                    }
                }
            });
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Page 1 replaces both mRouteDataList and the database cache; later pages are only appended.
     * Each item is flagged for comments and likes by its activity type. The pending upload is put
     * back at the top only on page 1, and its error flag follows MainActivity.isUploadingProgress.
     */
    private void parseGetDataResponse(String response, int page) {
        isShowProgress = false;
        if (page == 1) {
            mRouteDataList.clear();
            db.clearTableRoute();
        }
        // The body was checked to be valid JSON, and an empty array "[]" gives length 0, so
        // nothing is added.
        MyRouteData[] myroutedata = new Gson().fromJson(response, MyRouteData[].class);
        if (myroutedata.length > 0) {
            for (MyRouteData data : myroutedata) {
                data.setHavingCommentsAndLikes( data.getActivityId() == Common.ACTIVITY_COMMENT_ON_PROFILE ||
                data.getActivityId() == Common.ACTIVITY_USER_FEEDBACK
                || data.getActivityId() == Common.ACTIVITY_ADD_NEW_PHOTO
                || data.getActivityId() == Common.ACTIVITY_USER_COMMENT_ON_MYRIDE
                || data.getActivityId() == Common.ACTIVITY_ANNOUNCEMENT
                || data.getActivityId() == Common.ALBUM_PHOTO_UPLOAD
                || data.getActivityId() == Common.ACTIVITY_BIRTHDAY);
                // Only page-1 items are cached, so after a restart onCreate shows the first page
                // only.
                if (page == 1)
                    db.addRouteListData(data);
                mRouteDataList.add(data);
            }
        }
        MyRouteData data = LoginManager.getInstance(getActivity()).getPendingUploadsRouteData();
        if (data != null) {
            mTempData = data;
            // While MainActivity reports an upload in progress the row is shown without an error;
            // otherwise it is marked as failed.
            if (((MainActivity) getActivity()).isUploadingProgress)
                mTempData.setErrorOccuredUpload(false);
            else
                mTempData.setErrorOccuredUpload(true);
            if (page == 1)
                mRouteDataList.add(0, mTempData);
            LoginManager.getInstance(getActivity()).saveUploadRouteData(mTempData);
        }
        // current_page goes up whenever the list is not empty, including when a later page returns
        // nothing. For example, page 1 with ten items makes it 2, and an empty page 2 still makes
        // it 3.
        if (mRouteDataList.size() > 0) {
            current_page++;
            memptyView.hide();
        } else {
            memptyView.showMessageWithText("No Activity found");
        }
        showContentList(mRouteDataList);
    }

    /**
     * Stops the refresh spinner and gives the adapter a new copy of the list. The adapter and its
     * scroll listener are created on the first call only, using the size fields and the sort type
     * as they are at that moment.
     */
    private void showContentList(ArrayList<MyRouteData> mlist) {
        refreshLayout.setRefreshing(false);
        if (mListAdapter == null) {
            mListAdapter = new MyRouteListAdapter(new ArrayList<MyRouteData>(mlist), this, commonObj.getDefaultFontOne(), MAX_WIDTH, MIN_HEIGHT, sortByType, mScreenHeight);
            mRecyclerView.setAdapter(mListAdapter);
            mRecyclerView.addOnScrollListener(mEndlessRecyclerOnScrollListener);
        }
        // Clears any load-more footer before the data is replaced.
        mListAdapter.setLoading(false);
        mListAdapter.replaceData(new ArrayList<MyRouteData>(mlist));

    }

    /**
     * Does nothing before the adapter exists.
     */
    private void showContentLoading(boolean status) {
        if (mListAdapter != null) {
            mListAdapter.setLoading(status);
        }
    }

    /**
     * Reloads from page 1 and keeps the current rows until the response replaces them. It needs
     * mListAdapter, which the first showContentList call in onCreateView creates.
     */
    @Override
    public void onRefresh() {
        // The stored activity type may have been changed by onSortByTypeSelected or elsewhere.
        // When it differs from sortByType, the adapter's spinner is updated to match.
        if (!commonObj.getStringValue(LoginManager.KEY_USER_ACTIVITY_TYPE).equals("")) {
            int tempSortByType = Integer.valueOf(commonObj.getStringValue(LoginManager.KEY_USER_ACTIVITY_TYPE));
            if (tempSortByType != sortByType) {
                sortByType = tempSortByType;
                mListAdapter.setSortByType(sortByType);
                mListAdapter.updateSpinner();
            }
        }
        isShowProgress = false;
        // Resetting the scroll listener together with current_page = 1 lets load-more start over
        // for the new result set.
        mEndlessRecyclerOnScrollListener.reset();
        current_page = 1;
        getData(false);
    }

    @Override
    public void onProfileClicked(String authorUniqueName) {
        startProfileActivity(authorUniqueName);
    }

    /**
     * The overlay is toggled before the row is loaded into it. If the overlay was already open,
     * this call closes it while its text is still replaced.
     */
    @Override
    public void onEditActivityClicked(int position, MyRouteData data) {
        animateFriendRequestView();
        editposition = position;
        setupFriendRequestView(editposition, data);
    }

    /**
     * The item itself is passed on, and removeRow later finds its row by identity.
     */
    @Override
    public void onDeleteActivityClicked(int position, MyRouteData data) {
        deleteActivity(position, data);
    }

    /**
     * The item is looked up again by identity when the server answers, so shifts in row order
     * while the request is in flight do not matter.
     */
    @Override
    public void onHideActivityClicked(int position, MyRouteData data) {
        hideActivity(data, position);
    }

    /**
     * Goes through the same request-then-remove flow as hide and delete.
     */
    @Override
    public void onFlagActivityClicked(int position, MyRouteData data) {
        FlagActivity(position, data);
    }

    /**
     * Blocking can affect several rows, so BlockUser reloads the whole feed on success.
     */
    @Override
    public void onBlockUserClicked(int position, MyRouteData data) {
        BlockUser(position, data);
    }


    /**
     * Opens the comment screen that matches the item's type and records the row for onResume.
     */
    @Override
    public void onCommentLayoutClicked(int position, MyRouteData data) {
        startCommentActivity(position, data);
    }

    /**
     * The item is passed as JSON using the date format "yyyy-MM-dd kk:mm:ss", where kk is the hour
     * from 1 to 24. The row is recorded so onResume can apply returned changes.
     */
    @Override
    public void onLikeCountClicked(int position, MyRouteData data) {
        Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();
        ReactedUsersListFragment fragment = ReactedUsersListFragment.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("myroutedatatoreateduserlist", mGson.toJson(data, MyRouteData.class).toString());
        fragment.setArguments(bundle);
        activityCallback.pushFragments("", fragment, true, true);
        listposition = position;
    }

    /**
     * Only announcement items react. For them, the comment id is passed to the announcement screen
     * as "content_id".
     */
    @Override
    public void onAnnounceTitleClicked(int position, MyRouteData data) {
        if (data.getActivityId() == Common.ACTIVITY_ANNOUNCEMENT) {
            AnnouncementFragment fragmen_announcement = AnnouncementFragment.getInstance();
            Bundle bundle = new Bundle();
            bundle.putString("content_id", String.valueOf(data.getCommentId()));
            fragmen_announcement.setArguments(bundle);
            activityCallback.pushFragments("", fragmen_announcement, true, true);
        }
    }

    /**
     * The row and item are stored before the screen is chosen, so either target can hand back
     * changes. Feedback and album-upload items with images open the image pager. Delete and move
     * are allowed there only for the user's own album-photo-upload items; every other item gets
     * both restrictions. All remaining items go to showDetail.
     */
    @Override
    public void onPhotoGridClicked(int position, MyRouteData data) {
        listposition = position;
        ((MainActivity) getActivity()).setMyRouteData(data);
        if ((data.getActivityId() == Common.ACTIVITY_USER_FEEDBACK || data.getActivityId() == Common.ALBUM_PHOTO_UPLOAD) && data.getImages() != null) {
            GalleryDataManager.getInstance().setCategoryData(data.getFromUserProfileId(), null);
            Fragment fragment = GalleryDetailImagePagerFragment.getInstance();
            Bundle arguments = new Bundle();
            arguments.putString(GalleryDetailImagePagerFragment.KEY_PROFILE_ID, String.valueOf(data.getFromUserProfileId()));
            arguments.putLong(GalleryDetailImagePagerFragment.KEY_ALBUM_ID, data.getAlbumId());
            arguments.putLong(GalleryDetailImagePagerFragment.KEY_PHOTO_ID, Long.valueOf(data.getGroupPhotosId()));
            if (data.getFromUserProfileId() == userProfileId) {
                if (data.getActivityId() == Common.ALBUM_PHOTO_UPLOAD) {
                    arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_DELETE_RESTRICTED, false);
                    arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_MOVE_RESTRICTED, false);
                } else {
                    arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_DELETE_RESTRICTED, true);
                    arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_MOVE_RESTRICTED, true);
                }
            } else {
                arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_DELETE_RESTRICTED, true);
                arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_MOVE_RESTRICTED, true);
            }
            fragment.setArguments(arguments);
            activityCallback.pushFragments("", fragment, true, true);
        } else {
            showDetail(listposition);
        }
    }

    /**
     * Like the multi-image case, but the photo id comes from the string argument. Long.valueOf
     * throws NumberFormatException if that string is not numeric.
     */
    @Override
    public void onSinglePhotoGridClicked(MyRouteData item, String position) {
        GalleryDataManager.getInstance().setCategoryData(item.getFromUserProfileId(), null);
        Fragment fragment = GalleryDetailImagePagerFragment.getInstance();
        Bundle arguments = new Bundle();
        arguments.putString(GalleryDetailImagePagerFragment.KEY_PROFILE_ID, String.valueOf(item.getFromUserProfileId()));
        arguments.putLong(GalleryDetailImagePagerFragment.KEY_ALBUM_ID, item.getAlbumId());
        arguments.putLong(GalleryDetailImagePagerFragment.KEY_PHOTO_ID, Long.valueOf(position));
        if (item.getFromUserProfileId() == userProfileId) {
            if (item.getActivityId() == Common.ALBUM_PHOTO_UPLOAD) {
                arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_DELETE_RESTRICTED, false);
                arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_MOVE_RESTRICTED, false);
            } else {
                arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_DELETE_RESTRICTED, true);
                arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_MOVE_RESTRICTED, true);
            }
        } else {
            arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_DELETE_RESTRICTED, true);
            arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_MOVE_RESTRICTED, true);
        }
        fragment.setArguments(arguments);
        activityCallback.pushFragments("", fragment, true, true);
    }

    /**
     * Opens the album's gallery screen with its title, id and owner.
     */
    @Override
    public void onAlbumNameClick(long profile_id, long album_id, String opt) {
        startGalleryFragment(profile_id, album_id, opt);
    }

    /**
     * A user who has already reacted changes the reaction. Otherwise a new like is sent.
     * emoticonsId is set first because LikeComment reads it.
     */
    @Override
    public void onLikeComment(int mListPosition, MyRouteData myRouteData, int emotionId) {
        boolean isUserActivityLIKE = myRouteData.isUserLikeAcitvity();
        emoticonsId = emotionId;
        if (isUserActivityLIKE) {
            changeUserEmotions(myRouteData, mListPosition, emotionId);
        } else {
            LikeComment(myRouteData, mListPosition);
        }
    }

    /**
     * Switches the user's existing reaction on a row to the newly selected reaction.
     */
    @Override
    public void onChangeUserEmotion(int mListPosition, MyRouteData myRouteData, int mSelectedPosition) {
        changeUserEmotions(myRouteData, mListPosition, mSelectedPosition);

    }

    /**
     * Each of positions 0, 1 and 2 sets the sort, stores it locally, remembers it for onDestroy
     * and reloads page 1. Other positions are ignored.
     */
    @Override
    public void onSortByTypeSelected(int position) {
        switch (position) {
            case 0: {
                isShowProgress = true;
                sortByType = 0;
                sortTypeSelected = "0";
                LoginManager.getInstance(getActivity()).saveMyRouteActivityType(String.valueOf(sortTypeSelected));
                onRefresh();
            }
            break;
            case 1: {
                isShowProgress = true;
                sortByType = 1;
                sortTypeSelected = "1";
                LoginManager.getInstance(getActivity()).saveMyRouteActivityType(String.valueOf(sortTypeSelected));
                onRefresh();
            }
            break;
            case 2: {
                isShowProgress = true;
                sortByType = 2;
                sortTypeSelected = "2";
                LoginManager.getInstance(getActivity()).saveMyRouteActivityType(String.valueOf(sortTypeSelected));
                onRefresh();
            }
            break;

        }
    }

    /**
     * Passes this fragment as the check-in screen's callback, so a new status arrives in
     * OnStatusAdded or updateImageUploadUI.
     */
    @Override
    public void onCheckInClick() {
        MyRouteCheckInDetailFragment fragment_checkin = MyRouteCheckInDetailFragment.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SOCIAL_SHARING_DATA, new Gson().toJson(socialdata, SocialConnectionData.class).toString());
        fragment_checkin.setArguments(bundle);
        activityCallback.pushFragments("", fragment_checkin, true, true);
    }

    /**
     * Opens the profile of the given user by unique name.
     */
    public void startProfileActivity(String value) {
        DetailProfileFragment fragmen_profile = DetailProfileFragment.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_USER_UNIQUE_NAME, value);
        fragmen_profile.setArguments(bundle);
        activityCallback.pushFragments("", fragmen_profile, true, true);
    }

    /**
     * Ride-comment items open MyRideCommentsFragment, all others MyRouteCommentFragment. The row
     * and item are recorded after the push so onResume can write the returned item back.
     */
    public void startCommentActivity(int mListPosition, MyRouteData myRouteData) {
        Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();
        if (myRouteData.getActivityId() == Common.ACTIVITY_USER_COMMENT_ON_MYRIDE) {
            MyRideCommentsFragment fragmen_comments = MyRideCommentsFragment.getInstance();
            if (myRouteData != null) {
                Bundle bundle = new Bundle();
                bundle.putString("MyRouteData", mGson.toJson(myRouteData, MyRouteData.class).toString());
                bundle.putLong(TAG_USER_PROFILE_ID, userProfileId);
                fragmen_comments.setArguments(bundle);
            }
            activityCallback.pushFragments("", fragmen_comments, true, true);
        } else {
            MyRouteCommentFragment fragmen_comments = MyRouteCommentFragment.getInstance();
            if (myRouteData != null) {
                Bundle bundle = new Bundle();
                bundle.putString("MyRouteData", mGson.toJson(myRouteData, MyRouteData.class).toString());
                bundle.putLong(TAG_USER_PROFILE_ID, userProfileId);
                fragmen_comments.setArguments(bundle);
            }
            activityCallback.pushFragments("", fragmen_comments, true, true);
        }
        listposition = mListPosition;
        ((MainActivity) getActivity()).setMyRouteData(myRouteData);
    }

    /**
     * Toggles the overlay. While it is open the list is drawn at half opacity, and closing also
     * hides the keyboard.
     */
    private void animateFriendRequestView() {
        if (edit_routeView.getVisibility() == View.VISIBLE) {
            commonObj.hideKeyboard(getActivity());
            edit_routeView.setVisibility(View.GONE);
            mRecyclerView.setAlpha(1.0f);
        } else {
            mRecyclerView.setAlpha(0.5f);
            edit_routeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the sender's avatar at popup size and fills the editor from the same field that
     * editMyRouteActivity writes for this type. Tagged text is rebuilt with mention spans; item
     * types not listed leave the editor text as it was.
     */
    private void setupFriendRequestView(int position, MyRouteData routedata) {
        String imageUrlString = mRouteDataList.get(position).getSenderUserImageUrl();
        mImageLoader.displayImage(Common.getImageUrl(imageUrlString, (int) getResources().getDimension(R.dimen.popup_image_width), (int) getResources().getDimension(R.dimen.popup_image_height)), (ImageView) edit_routeView.findViewById(R.id.friend_request_popup_ImageView), ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
        if (mRouteDataList.get(position).getActivityId() == Common.ACTIVITY_ADD_NEW_PHOTO) {

            if (routedata.getTagProfileName() != null && routedata.getTagProfileName().length() > 0) {
                getSpannableString(routedata.getPhotostitle(), routedata.getTagProfileId(), routedata.getTagProfileName());
            } else {
                edit_routeEditText.setText(routedata.getPhotostitle());
            }
        } else if (mRouteDataList.get(position).getActivityId() == Common.ACTIVITY_USER_FEEDBACK
                || mRouteDataList.get(position).getActivityId() == Common.ACTIVITY_UPLOAD_VIDEO_STATUS) {
            if (mRouteDataList.get(position).getAlbumType() == 4) {
                if (routedata.getTagProfileName() != null && routedata.getTagProfileName().length() > 0) {

                    getSpannableString(routedata.getPhotostitle(), routedata.getTagProfileId(), routedata.getTagProfileName());
                } else {
                    edit_routeEditText.setText(routedata.getPhotostitle());
                }
            } else {
                if (routedata.getTagProfileName() != null && routedata.getTagProfileName().length() > 0) {
                    getSpannableString(routedata.getCommentDescription(), routedata.getTagProfileId(), routedata.getTagProfileName());
                } else {
                    edit_routeEditText.setText(routedata.getCommentDescription());
                }
            }
        }
        edit_routeEditText.requestFocus();
    }

    /**
     * Reverses the placeholder format. For "Hi para:1 and para:2" with ids "12,34" and names
     * "Ann,Bob": "para:1" is found at 3 and replaced, giving "Hi Ann and para:2"; "para:2" is then
     * found at 11, giving "Hi Ann and Bob". The spans cover 3 to 6 and 11 to 14.
     */
    private void getSpannableString(String paraString, String profileIDs, String profileNames) {
        String finalString = paraString;
        // Ids and names are split on commas, the separators joined in onClick. Each name is
        // matched with the id at the same index.
        String[] ids = profileIDs.split(",");
        String[] names = profileNames.split(",");
        int[] positions = new int[names.length];
        // Each position is taken from the string after the earlier names have been substituted. A
        // missing placeholder leaves -1, and no span is made for that name.
        for (int i = 0; i < names.length; i++) {
            positions[i] = finalString.indexOf("para:" + (i + 1), 0);
            if (positions[i] >= 0) {
                finalString = finalString.replace("para:" + (i + 1), names[i]);
            }
        }
        SpannableStringBuilder text = new SpannableStringBuilder(finalString);
        for (int i = 0; i < names.length; i++) {
            if (positions[i] < 0) {
                continue;
            }
            StatusMentionSearchData data = new StatusMentionSearchData();
            data.setFriendProfileId(Integer.parseInt(ids[i]));
            data.setFriendUserName(names[i]);
            // Exclusive-exclusive spans do not grow when text is typed at their edges, so the name
            // stays a separate mention.
            text.setSpan(new MentionSpan(data), positions[i], positions[i] + names[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        edit_routeEditText.setText(text);
    }


    /**
     * Check-in items without a file path open the shared-user detail, keyed by owner and user
     * activity id. All other items open MyRouteDetailFragment with the item as JSON and the user's
     * profile id.
     */
    public void showDetail(int position) {
        Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();
        if (mRouteDataList.get(position).getCheckinLocation() != null && mRouteDataList.get(position).getFilepath() == null) {
            GetSharedUserDetail frag1 = GetSharedUserDetail.getInstance();
            Bundle bundle = new Bundle();
            bundle.putString("keyuserrequestlocation", String.valueOf(mRouteDataList.get(position).getFromUserProfileId()));
            bundle.putString("keyuseractivityid", String.valueOf(mRouteDataList.get(position).getUserActivityId()));
            bundle.putBoolean("keyfrommyroute", true);
            frag1.setArguments(bundle);
            activityCallback.pushFragments("", frag1, true, true);
        } else {
            MyRouteDetailFragment fragment_my_route_view = MyRouteDetailFragment.getInstance();
            if (mRouteDataList.get(position) != null) {
                Bundle bundle = new Bundle();
                bundle.putString("MyRouteData", mGson.toJson(mRouteDataList.get(position), MyRouteData.class).toString());
                bundle.putLong(TAG_USER_PROFILE_ID, userProfileId);
                fragment_my_route_view.setArguments(bundle);
                activityCallback.pushFragments("", fragment_my_route_view, true, true);
            }
        }
    }


    int mposition;

    /**
     * Sends a new like with the chosen reaction, posting to PostInsertLikes for ride-comment items
     * and to PostCommentLike for all others. The row is changed optimistically before the request
     * is queued, and neither the response nor an error changes it again.
     */
    protected void LikeComment(final MyRouteData data, final int position) {
        StringRequest sr = null;
        String uri;
        final String urlString;
        try {
            if (data.getActivityId() == Common.ACTIVITY_USER_COMMENT_ON_MYRIDE) {
                uri = Common.BASE_URL + "like/PostInsertLikes";
                urlString = uri;
            } else {
                uri = Common.BASE_URL + "comment/PostCommentLike";
                urlString = uri;
            }
            sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getView() != null) {
                        CommonApplication.getInstance().logDebug(response);
                        loadingView.hide();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() != null) {
                        CommonApplication.logErrorAPI(urlString, error);
                        loadingView.hide();
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Built by Volley when the request is sent, so emoticonsId is read at send
                    // time. For birthday items the receiver is the item's sender rather than its
                    // recipient.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("FromUserProfileId", String.valueOf(LoginManager.getInstance(getActivity()).getUserId()));
                    params.put("EmotionsTypeId", String.valueOf(emoticonsId));
                    params.put("UserActivityId", String.valueOf(data.getUserActivityId()));
                    params.put("ParentActivityTypeId", String.valueOf(data.getActivityId()));
                    if (data.getActivityId() == Common.ACTIVITY_BIRTHDAY) {
                        params.put("ToUserProfileId",String.valueOf(data.getFromUserProfileId()));
                    } else {
                        params.put("ToUserProfileId", String.valueOf(data.getToUserProfileId()));
                    }
                    // Each parent type gets its own fixed ActivityId code. Photo, feedback,
                    // album-upload and birthday items also send the current user's name and
                    // picture URL.
                    if (data.getActivityId() == Common.ACTIVITY_ADD_NEW_PHOTO || data.getActivityId() == Common.ACTIVITY_USER_FEEDBACK
                            || data.getActivityId() == Common.ALBUM_PHOTO_UPLOAD || data.getActivityId() == Common.ACTIVITY_BIRTHDAY) {
                        params.put("ActivityId", "46");
                        params.put("UserName", LoginManager.getInstance(getActivity()).getUserData().getUserName());
                        params.put("UserProfilePictureUrl", LoginManager.getInstance(getActivity()).getUserData().getUserProfileCoverPictureURL());
                    } else if (data.getActivityId() == Common.ACTIVITY_ANNOUNCEMENT) {
                        params.put("ActivityId", "49");
                        params.put("LikeCommentTypeId", "12");
                    } else if (data.getActivityId() == Common.ACTIVITY_USER_COMMENT_ON_MYRIDE) {
                        params.put("ActivityId", "44");
                    }
                    // Ride comments are addressed as ContentId with their like type; every other
                    // type is addressed as CommentId.
                    if (data.getActivityId() == Common.ACTIVITY_USER_COMMENT_ON_MYRIDE) {
                        params.put("ContentId", String.valueOf(data.getCommentId()));
                        params.put("LikeCommentTypeId", String.valueOf(data.getLikeCommentTypeId()));
                    } else {
                        params.put("CommentId", String.valueOf(data.getCommentId()));
                    }
                    if (data.getActivityId() == Common.ACTIVITY_UPLOAD_VIDEO_STATUS) {
                        params.put("ActivityId", "46");
                        params.put("UserName", LoginManager.getInstance(getActivity()).getUserData().getUserName());
                        params.put("UserProfilePictureUrl", LoginManager.getInstance(getActivity()).getUserData().getUserProfileCoverPictureURL());
                        params.put("LikeCommentTypeId", String.valueOf(data.getLikeCommentTypeId()));
                    }
                    return params;
                }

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
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            // The full-screen spinner is shown only when the list is empty; otherwise the
            // optimistic row update serves as the feedback.
            if (mRouteDataList.size() == 0) {
                loadingView.show();
            }
            // New photos, and feedback or album uploads that carry images, count likes in the
            // photo like count. Every other type counts them in the total comment like count.
            if (data.getActivityId() == Common.ACTIVITY_ADD_NEW_PHOTO) {
                mRouteDataList.get(position).setPhotoslikecount(mRouteDataList.get(position).getPhotoslikecount() + 1);
            } else if ((data.getActivityId() == Common.ACTIVITY_USER_FEEDBACK || data.getActivityId() == Common.ALBUM_PHOTO_UPLOAD) && data.getImages() != null) {
                mRouteDataList.get(position).setPhotoslikecount(mRouteDataList.get(position).getPhotoslikecount() + 1);
            } else {
                mRouteDataList.get(position).setTotalCommentLikeCount(mRouteDataList.get(position).getTotalCommentLikeCount() + 1);
            }

            mRouteDataList.get(position).setUserLikeAcitvity(true);
            mRouteDataList.get(position).setLoginUserEmotion(emoticonsId);
            // EmotionsExpression holds one count per reaction, separated by commas. Reaction ids 1
            // to 5 map to slots 0 to 4, so "3,0,1,0,0" with reaction 2 becomes "3,1,1,0,0". Any
            // other id changes no slot.
            String[] expression = data.getEmotionsExpression().split(",");
            if (emoticonsId == 1) {
                expression[0] = String.valueOf(Integer.parseInt(expression[0]) + 1);
            } else if (emoticonsId == 2) {
                expression[1] = String.valueOf(Integer.parseInt(expression[1]) + 1);
            } else if (emoticonsId == 3) {
                expression[2] = String.valueOf(Integer.parseInt(expression[2]) + 1);
            } else if (emoticonsId == 4) {
                expression[3] = String.valueOf(Integer.parseInt(expression[3]) + 1);
            } else if (emoticonsId == 5) {
                expression[4] = String.valueOf(Integer.parseInt(expression[4]) + 1);
            }
            String expressionEmotions = TextUtils.join(",", expression);
            mRouteDataList.get(position).setEmotionsExpression(expressionEmotions);
            if (mListAdapter != null) {
                mListAdapter.addAtPositionData(position, mRouteDataList.get(position));
            }
            // Queued only after the optimistic update. Offline, nothing is changed or sent.
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }

    }

    /** Removes the item from both lists wherever it now sits; an item no longer listed is left. */
    private void removeRow(MyRouteData myRouteData) {
        int index = mRouteDataList.indexOf(myRouteData);
        if (index >= 0) {
            // The same index is removed from the adapter, which relies on the adapter list having
            // the same order, as the copy from showContentList gives it.
            mRouteDataList.remove(index);
            if (mListAdapter != null) {
                mListAdapter.remove(index);
            }
        }
    }

    /**
     * Hides the item on the server and, on success, removes it from both lists. The row is
     * looked up by the item itself when the response arrives.
     */
    private void hideActivity(final MyRouteData myRouteData, final int position) {
        // The request carries the user's profile id and the item's user activity id, with IsParent
        // set to "true".
        StringRequest sr = null;
        try {
            String uri = Common.BASE_URL + "activities/HideActivity";
            sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getView() != null) {
                        CommonApplication.getInstance().logDebug(response);
                        loadingView.hide();
                        removeRow(myRouteData);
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
                    params.put("FromUserProfileId", String.valueOf(userProfileId));
                    params.put("UserActivityId", String.valueOf(myRouteData.getUserActivityId()));
                    params.put("IsParent", "true");
                    return params;
                }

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
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            loadingView.show();
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * Deletes the item on the server and removes it from both lists where it is found.
     */
    private void deleteActivity(final int position, MyRouteData myRouteData) {
        // The position argument is not read. The row is found again by item identity when the
        // server answers.
        StringRequest sr = null;
        try {
            String uri = Common.BASE_URL + "activities/DeleteActivity";
            sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getView() != null) {
                        CommonApplication.getInstance().logDebug(response);
                        loadingView.hide();
                        // Only a successful response removes the row. An error just hides the
                        // spinner.
                        removeRow(myRouteData);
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
                    params.put("FromUserProfileId", String.valueOf(userProfileId));
                    params.put("UserActivityId", String.valueOf(myRouteData.getUserActivityId()));
                    return params;
                }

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
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            loadingView.show();
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * Posts the item's user activity id and IsParent "true" to the HideActivity endpoint, without
     * a profile id. On success the row is removed by identity; on failure only the spinner is
     * hidden.
     */
    private void FlagActivity(final int position, MyRouteData myRouteData) {
        StringRequest sr = null;
        try {
            String uri = Common.BASE_URL + "activities/HideActivity";
            sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getView() != null) {
                        CommonApplication.getInstance().logDebug(response);
                        loadingView.hide();
                        removeRow(myRouteData);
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
                    params.put("UserActivityId", String.valueOf(myRouteData.getUserActivityId()));
                    params.put("IsParent", "true");
                    return params;
                }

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
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            loadingView.show();
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * Posts the item's sender as BlockedUserProfileid. On success the feed is reloaded from page
     * 1, so every row from that user is refreshed by the server.
     */
    private void BlockUser(final int position, MyRouteData myRouteData) {
        StringRequest sr = null;
        try {
            String uri = Common.BASE_URL + "account/BlockedUser";
            sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getView() != null) {
                        CommonApplication.getInstance().logDebug(response);
                        loadingView.hide();
                        onRefresh();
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
                    params.put("BlockedUserProfileid", String.valueOf(myRouteData.getFromUserProfileId()));
                    return params;
                }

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
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            loadingView.show();
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * Clears MainActivity's stored item first, so a later onResume does not apply it again. Then
     * it replaces the row at listposition, which the caller must have checked to be in range.
     */
    public void updateList(MyRouteData data) {
        ((MainActivity) getActivity()).setMyRouteData(null);
        mRouteDataList.set(listposition, data);
        if (mListAdapter != null) {
            mListAdapter.addAtPositionData(listposition, mRouteDataList.get(listposition));
        }
    }

    /**
     * Fetches the social connection settings that the check-in screen receives. A valid JSON reply
     * replaces socialdata; an error with a message is shown in an alert.
     */
    private void getSocialConnectionData() {
        StringRequest sr = null;
        String uri;
        try {
            uri = Common.BASE_URL + "SocialSite/GetSocialConnectionList";
            sr = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getView() != null) {
                        CommonApplication.getInstance().logDebug(response);
                        if (JSONUtils.isJSONValid(response)) {
                            socialdata = new Gson().fromJson(response, SocialConnectionData.class);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() != null) {
                        CommonApplication.logErrorAPI(uri, error);
                        if (error.getMessage() != null) {
                            commonObj.showAlertDialog(error.getMessage());
                        }
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = LoginManager.getInstance(getActivity()).getDefaultHeaders();
                    return params;
                }
            };

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }

    }

    /**
     * Retry from the empty view: reloads the feed and fetches the social data again.
     */
    public void refereshData() {
        onRefresh();
        getSocialConnectionData();
    }

    /**
     * Called by the check-in screen once its status is stored. The local pending item is dropped
     * so that the reload shows the server's copy.
     */
    @Override
    public void updateRouteList() {
        mTempData = null;
        onRefresh();
    }

    /**
     * Album id and profile id are passed as strings, along with the album title from the callback.
     */
    private void startGalleryFragment(long profile_id, long album_id, String opt) {

        GalleriesDetailFragment fragment = GalleriesDetailFragment.getInstance();
        Bundle arguments = new Bundle();
        arguments.putString(GalleriesDetailFragment.KEY_ALBUM_TITLE, opt);
        arguments.putString(GalleriesDetailFragment.KEY_ALBUM_ID, String.valueOf(album_id));
        arguments.putString(GalleriesDetailFragment.KEY_PROFILE_ID, String.valueOf(profile_id));
        fragment.setArguments(arguments);
        activityCallback.pushFragments("", fragment, true, true);
    }

    /**
     * Does nothing when the reaction is unchanged. Otherwise it moves one count from the old
     * reaction's slot, never below zero, to the new one and redraws the row. For example,
     * "3,1,1,0,0" from 2 to 1 gives "4,0,1,0,0". Then it tells the server, sending both the new
     * and the previous reaction id.
     */
    private void changeUserEmotions(final MyRouteData mData, final int mListPosition, final int mSelectedPosition) {
        final int previousEmotionsId = mData.getLoginUserEmotion();
        if (previousEmotionsId != mSelectedPosition) {
            mRouteDataList.get(mListPosition).setLoginUserEmotion(mSelectedPosition);
            String[] expression = mData.getEmotionsExpression().split(",");
            if (previousEmotionsId == 1) {
                expression[0] = String.valueOf(((Integer.parseInt(expression[0])) > 0) ? Integer.parseInt(expression[0]) - 1 : Integer.parseInt(expression[0]));
            } else if (previousEmotionsId == 2) {
                expression[1] = String.valueOf(((Integer.parseInt(expression[1])) > 0) ? Integer.parseInt(expression[1]) - 1 : Integer.parseInt(expression[1]));
            } else if (previousEmotionsId == 3) {
                expression[2] = String.valueOf(((Integer.parseInt(expression[2])) > 0) ? Integer.parseInt(expression[2]) - 1 : Integer.parseInt(expression[2]));
            } else if (previousEmotionsId == 4) {
                expression[3] = String.valueOf(((Integer.parseInt(expression[3])) > 0) ? Integer.parseInt(expression[3]) - 1 : Integer.parseInt(expression[3]));
            } else if (previousEmotionsId == 5) {
                expression[4] = String.valueOf(((Integer.parseInt(expression[4])) > 0) ? Integer.parseInt(expression[4]) - 1 : Integer.parseInt(expression[4]));
            }
            if (mSelectedPosition == 1) {
                expression[0] = String.valueOf(Integer.parseInt(expression[0]) + 1);
            } else if (mSelectedPosition == 2) {
                expression[1] = String.valueOf(Integer.parseInt(expression[1]) + 1);
            } else if (mSelectedPosition == 3) {
                expression[2] = String.valueOf(Integer.parseInt(expression[2]) + 1);
            } else if (mSelectedPosition == 4) {
                expression[3] = String.valueOf(Integer.parseInt(expression[3]) + 1);
            } else if (mSelectedPosition == 5) {
                expression[4] = String.valueOf(Integer.parseInt(expression[4]) + 1);
            }
            String expressionEmotions = TextUtils.join(",", expression);
            mRouteDataList.get(mListPosition).setEmotionsExpression(expressionEmotions);
            if (mListAdapter != null) {
                mListAdapter.addAtPositionData(mListPosition, mRouteDataList.get(mListPosition));
            }

            // The request is built only after the local counts have changed. Success only logs; an
            // error hides the spinner and leaves the optimistic counts in place.
            StringRequest sr = null;
            String uri;
            try {
                uri = Common.BASE_URL + "comment/ChangeEmotionExpression";
                final String finalUri = uri;
                sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getView() != null) {
                            CommonApplication.getInstance().logDebug(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getView() != null) {
                            CommonApplication.logErrorAPI(finalUri, error);
                            loadingView.hide();
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("CommentId", String.valueOf(mData.getCommentId()));
                        // As in LikeComment, for birthday items the item's sender is sent as the
                        // receiver.
                        if (mData.getActivityId() == Common.ACTIVITY_BIRTHDAY){
                            params.put("ToUserProfileId",String.valueOf(mData.getFromUserProfileId()));
                        } else {
                            params.put("ToUserProfileId", String.valueOf(mData.getToUserProfileId()));
                        }
                        params.put("NewEmotionTypeId", String.valueOf(mSelectedPosition));
                        params.put("PreviousEmotionTypeId", String.valueOf(previousEmotionsId));
                        params.put("UserActivityId", String.valueOf(mData.getUserActivityId()));
                        params.put("ParentActivityTypeId", String.valueOf(mData.getActivityId()));
                        params.put("UserName", LoginManager.getInstance(getActivity()).getUserData().getUserName());
                        params.put("UserProfilePictureUrl", LoginManager.getInstance(getActivity()).getUserData().getUserProfileCoverPictureURL());
                        return params;
                    }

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
            sr.setRetryPolicy(new HHRetryPolicy());
            if (commonObj.isNetworkAvailable()) {
                requestQueue.add(sr);
            } else {
                mMessageView.show();
            }
        }
    }


    /**
     * Sends the chosen sort to the server. On a non-empty reply it stores the value locally again,
     * which happens only while the view still exists.
     */
    private void updateRouteSettings(final String sortTypeSelected) {
        StringRequest sr = null;
        try {
            String uri = Common.BASE_URL + "profile/UpdateActivitySortBy";
            sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getView() != null) {
                        if (response.length() > 0)
                            LoginManager.getInstance(getActivity()).saveMyRouteActivityType(sortTypeSelected);
                        CommonApplication.getInstance().logDebug(response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() != null) {
                        CommonApplication.logErrorAPI(uri, error);
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("SortActivity", sortTypeSelected);
                    return params;
                }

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
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    //ActionBars
    private void setTabsOnActionbar() {
        // Every tab button pushes a new instance of its screen. The buttons are found in the
        // custom view that onResume installed just before this call.
        if (actionBar != null) {
            View v = actionBar.getCustomView();
            if (v != null) {
                ImageButton settingsTab = (ImageButton) v.findViewById(R.id.settings_tab);
                ImageButton hangoutsTab = (ImageButton) v.findViewById(R.id.hangouts_tab);
                ImageButton mapTab = (ImageButton) v.findViewById(R.id.map_tab);
                ImageButton circlesTab = (ImageButton) v.findViewById(R.id.circles_tabs);
                ImageButton searchTab = (ImageButton) v.findViewById(R.id.search_tab);

                settingsTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SettingFragment settingFragment = SettingFragment.getInstance();
                        activityCallback.pushFragments("", settingFragment, true, true);
                    }
                });
                hangoutsTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventFragment eventFragment = EventFragment.getInstance();
                        activityCallback.pushFragments("", eventFragment, true, true);
                    }
                });
                mapTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MapFragment mapFragment = MapFragment.getInstance();
                        activityCallback.pushFragments("", mapFragment, true, true);
                    }
                });
                circlesTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CirclesFragment fragment = CirclesFragment.getInstance();
                        activityCallback.pushFragments("", fragment, true, true);

                    }
                });
                searchTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchListFragment searchListFragment = SearchListFragment.getInstance();
                        activityCallback.pushFragments("", searchListFragment, true, true);
                    }
                });
            }
        }
    }

    /**
     * Smooth-scrolls only when the list is not already at its very top. Row 0 with its top at 0 is
     * left alone, while row 0 with top -40 or any later first row scrolls to 0.
     */
    public void scrollOnTop() {
        if (getView() != null) {
            LinearLayoutManager lm = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int pos = lm.findFirstVisibleItemPosition();
            if (lm.findViewByPosition(pos) != null && (lm.findViewByPosition(pos).getTop() != 0 || pos != 0)) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        }
    }

    //Spyglass
    @Override
    public List<String> onQueryReceived(@NonNull QueryToken queryToken) {
        // The search runs asynchronously. The bucket name returned here must match the one
        // parseResponse passes to onReceiveSuggestionsResult, or the editor does not show the
        // results.
        List<String> buckets = Collections.singletonList("cities-memory");
        getSearchData(queryToken);
        return buckets;
    }

    /**
     * Posts the typed keywords as a JSON body, always asking for page 1 and circle group 0.
     * getBodyContentType declares the same JSON and UTF-8 format.
     */
    public void getSearchData(final QueryToken queryToken) {
        StringRequest sr = null;
        try {
            String uri = Common.BASE_URL + "friend/myfriendsfortag";
            sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getView() != null) {
                        CommonApplication.getInstance().logDebug(response);
                        parseResponse(response, queryToken);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() != null) {
                        CommonApplication.logErrorAPI(uri, error);
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = LoginManager.getInstance(getActivity()).getDefaultHeaders();
                    return params;

                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("FriendSearchText", queryToken.getKeywords());
                        params.put("PageNumber", String.valueOf(1));
                        params.put("CircleGroupId", String.valueOf(0));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    byte[] bytes;
                    try {
                        // If UTF-8 were unsupported, the bytes would fall back to the platform's
                        // default charset.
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
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * Friends already mentioned in the editor are removed from the suggestions by profile id. An
     * empty reply delivers no result at all, and any parse error is caught and ignored, so the
     * suggestion list stays as it was.
     */
    private void parseResponse(String response, QueryToken queryToken) {
        try {
            StatusMentionSearchData[] searchData = new Gson().fromJson(response, StatusMentionSearchData[].class);
            if (searchData.length > 0) {
                List<StatusMentionSearchData> suggestions = new ArrayList<>();
                suggestions.addAll(Arrays.asList(searchData));
                List<MentionSpan> mentionData = edit_routeEditText.getMentionSpans();
                for (MentionSpan data : mentionData) {
                    int profileId = ((StatusMentionSearchData) data.getMention()).getFriendProfileId();
                    int index = commonObj.indexOfSearchData(suggestions, String.valueOf(profileId));
                    if (index != -1) {
                        suggestions.remove(index);
                    }
                }
                SuggestionsResult result = new SuggestionsResult(queryToken, suggestions);
                edit_routeEditText.onReceiveSuggestionsResult(result, "cities-memory");
            }
        } catch (Exception ex) {
        }
    }


    /**
     * Puts the new status at the top and redraws. The upload itself starts from onAttach, which
     * checks isStatusForUpload.
     */
    @Override
    public void OnStatusAdded(MyRouteData data) {
        mTempData = data;
        isStatusForUpload = true;
        mRouteDataList.add(0, data);
        showContentList(mRouteDataList);
    }

    /**
     * Same as OnStatusAdded but for image uploads. The item at the top becomes the tracked pending
     * upload.
     */
    @Override
    public void updateImageUploadUI(MyRouteData data) {
        isStatusForUpload = true;
        mTempData = data;
        mRouteDataList.add(0, data);
        showContentList(mRouteDataList);
    }

    /**
     * Starts the pending upload once, when isStatusForUpload is set. Items with a video thumbnail
     * URL go to the video endpoint and all others to the image endpoint, and the flag is cleared
     * so the next attach does not upload again.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        String urlImages = Common.BASE_URL + "Activities/AddPhotoAsActivities";
        String urlVideos = Common.BASE_URL + "activities/PostVideoAsActivities";
        if (getActivity() != null) {
            if (isStatusForUpload) {
                if (mTempData.getVideoThumbnailUrl() != null) {
                    ((MainActivity) getActivity()).uploadsVideos(urlVideos, mTempData);
                } else
                    ((MainActivity) getActivity()).uploadImages(urlImages, mTempData);
                isStatusForUpload = false;
            }
        }

    }

    /**
     * Clears the pending upload in LoginManager. The list entry one before the given position is
     * removed, and a position of 0 leaves the list unchanged.
     */
    @Override
    public void onDeleteUploadsClicked(int position) {
        isDeleteCalled = true;
        LoginManager.getInstance(getActivity()).saveUploadRouteData(null);
        if (position > 0) {
            mRouteDataList.remove(position - 1);
            showContentList(mRouteDataList);
        }
    }

    /**
     * Clears the error on both mTempData and row 0, redraws, then restarts the upload with the
     * same video or image choice as onAttach. It requires mTempData to be set.
     */
    @Override
    public void onRetryUploadsClicked(int position) {
        mTempData.setErrorOccuredUpload(false);
        mRouteDataList.get(0).setErrorOccuredUpload(false);
        showContentList(mRouteDataList);
        String urlImages = Common.BASE_URL + "Activities/AddPhotoAsActivities";
        String urlVideos = Common.BASE_URL + "activities/PostVideoAsActivities";
        if (getActivity() != null) {
            if (mTempData.getVideoThumbnailUrl() != null) {
                ((MainActivity) getActivity()).uploadsVideos(urlVideos, mTempData);
            } else
                ((MainActivity) getActivity()).uploadImages(urlImages, mTempData);
            isStatusForUpload = false;
        }
    }

    /**
     * Marks the pending upload as failed in memory, in LoginManager and on row 0. Nothing is
     * marked when LoginManager no longer holds pending data.
     */
    @Override
    public void notifyUploadsError() {
        MyRouteData mData = LoginManager.getInstance(getActivity()).getPendingUploadsRouteData();
        if (mTempData != null && mData != null) {
            mTempData.setErrorOccuredUpload(true);
            mData.setErrorOccuredUpload(true);
            LoginManager.getInstance(getActivity()).saveUploadRouteData(mData);
            // Row 0 is where OnStatusAdded, updateImageUploadUI and the page-1 parse place the
            // pending item.
            mRouteDataList.get(0).setErrorOccuredUpload(true);
            showContentList(mRouteDataList);
        }
    }
}
