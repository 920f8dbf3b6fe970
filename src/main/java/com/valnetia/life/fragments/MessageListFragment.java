/*
 * Shows the signed-in user's list of direct conversations and groups. A cached first page is read
 * from ChatDatabaseHelper in onCreate and shown at once. Pages of PAGE_SIZE items are then fetched
 * over Volley, parsed with Gson into mMessageListDataListSearch and handed to
 * MessageListNewAdapter. A page-1 answer replaces both the list and the cache, later pages are
 * appended through the endless scroll listener, and current_page holds the next page to ask for.
 * Row callbacks from the adapter open profile, chat or group screens, or post delete and exit
 * requests that then drop or change the row at the same position in the list and the adapter.
 * onResume and onPause put up and take down a custom action bar with navigation tabs and toggle
 * Common.isMessageListFragment.
 */
package com.valnetia.life.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.adapters.MessageListNewAdapter;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.MessageListData;
import com.valnetia.life.listener.VolleyStringResponseListener;
import com.valnetia.life.receivers.UpdateMessageBroadcastReceiver;
import com.valnetia.life.sqlhelperclass.ChatDatabaseHelper;
import com.valnetia.life.utils.EndlessRecyclerOnScrollListener;
import com.valnetia.life.utils.VolleyStringGetRequest;
import com.valnetia.life.utils.VolleyStringPostRequest;
import com.valnetia.life.view.EmptyMessageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, MessageListNewAdapter.MessageItemListener, UpdateMessageBroadcastReceiver.Receiver {
    /**
     * Number of items asked for per request; every list fetch sends it as the PageSize query
     * parameter.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Inflated once and then kept, so onCreateView reuses it and runs the setup and first fetch
     * only on the first view creation of this instance.
     */
    View rootView;
    ActionBar actionBar;
    ImageView createNewGroupMessage, createNewGroup;
    private EmptyMessageView memptyView;
    private LoadingView loadingView;
    private MessageView mMessageView;
    private MessageListNewAdapter mMessageListItemsAdapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mPullToRefreshLayout;
    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;
    /**
     * Backing list for every row shown, seeded from the database in onCreate. The adapter is given
     * new list objects built from it, so any add or remove by position must be done on both this
     * list and the adapter to keep their indices aligned.
     */
    private ArrayList<MessageListData> mMessageListDataListSearch = new ArrayList<MessageListData>();
    private ChatDatabaseHelper db;
    /**
     * Argument key under which onProfileImageClicked hands the user's unique name to
     * DetailProfileFragment.
     */
    private String KEY_USER_UNIQUE_NAME = "useruniquename";
    /**
     * Next page to request. It is reset to 1 before every full reload and set to page + 1 after an
     * answer that leaves the list non-empty.
     */
    private int current_page = 1;

    /**
     * Created in onCreateView with a main-thread Handler and passed to NewGroupMessageFragment, so
     * results sent through it arrive in onReceiveResult here.
     */
    private UpdateMessageBroadcastReceiver mMessageReceiver;
    /**
     * Becomes true after the first valid list answer. Until then the endless scroll listener never
     * loads more, so paging cannot start before page 1 has arrived.
     */
    private boolean isFirstTime=false;


    public MessageListFragment() {

    }

    public static MessageListFragment getInstance() {
        return new MessageListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new ChatDatabaseHelper(getActivity());
        // Fills the list from the cached table before any view exists, so onCreateView can show
        // the old rows while the network answer is pending.
        mMessageListDataListSearch.addAll(db.getMessageList());

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Kept for onResume, setTabsOnActionbar and onPause, which install, wire and remove its
        // custom view.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();


        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_message_list, container, false);

            /*Initialize View and Variable*/
            mPullToRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.contentList);
            loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
            mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
            memptyView = (EmptyMessageView) rootView.findViewById(R.id.emptyView);
            createNewGroupMessage = (ImageView) rootView.findViewById(R.id.create_new_message);
            createNewGroup = (ImageView) rootView.findViewById(R.id.create_new_group);

            memptyView.setOnClickListener(this);
            createNewGroupMessage.setOnClickListener(this);
            createNewGroup.setOnClickListener(this);

            int color = getResources().getColor(R.color.colorPrimary);
            mPullToRefreshLayout.setColorSchemeColors(color, color, color, color);
            mPullToRefreshLayout.setOnRefreshListener(this);

            // Setup listing
            LinearLayoutManager linearLayoutManager;
            linearLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            // Attached to the RecyclerView only when showContentList first creates the adapter, so
            // it cannot fire before there is something to scroll.
            mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore() {
                    // Skips the fetch while the adapter already shows a load or before any page
                    // has come back, so fast scrolling cannot stack load-more requests.
                    if (!mMessageListItemsAdapter.isLoading()&&isFirstTime) {
                        getData(true);
                    }
                }
            };

            // Must run after createNewGroup and createNewGroupMessage are looked up, because it
            // rewrites their layout margins.
            setData();

            current_page = 1;
            mMessageReceiver = new UpdateMessageBroadcastReceiver(new Handler());
            mMessageReceiver.setReceiver(this);

            // Cached rows are shown first. This call also creates the adapter and attaches the
            // scroll listener.
            if (!mMessageListDataListSearch.isEmpty()) {
                showContentList(mMessageListDataListSearch);
            }
            // Page 1 is fetched even when cached rows are showing; its answer replaces them and
            // the cache.
            getData(false);
        }


        // Return the Fragment Layout
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh tab bar view is inflated on every resume because onPause removes the custom
        // view.
        View v = getActivity().getLayoutInflater().inflate(R.layout.custom_tabs_top, null /*view group*/);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(v, lp);

        // Must follow setCustomView, because it finds the tab buttons on the action bar's current
        // custom view.
        setTabsOnActionbar();
        // True only while this screen is resumed; onPause sets it back to false.
        Common.isMessageListFragment = true;

        // MainActivity raises this flag when a group has been created. The list is refetched from
        // page 1 and the flag is lowered, so the reload runs only once per creation.
        if (((MainActivity) getActivity()).isNewGroupCreated) {
            current_page = 1;
            getData(false);
            ((MainActivity) getActivity()).isNewGroupCreated = false;
        }

    }

    @Override
    public void updatenotification() {
        onRefresh();
    }

    /**
     * Each tab pushes a new instance of its screen through activityCallback with the same flags.
     * Nothing is wired when there is no action bar or no custom view.
     */
    private void setTabsOnActionbar() {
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


    @Override
    public void onPause() {

        // The flag is cleared first, then the tab bar is taken down and the plain title restored,
        // undoing what onResume set up.
        Common.isMessageListFragment = false;
        if (actionBar != null) {
            actionBar.setCustomView(null);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        super.onPause();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_message_list, menu);
        // The menu is cleared right after it is inflated, so this screen ends up showing no option
        // items.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            // Home is consumed here without any action; every other item returns false so other
            // handlers can take it.
            case android.R.id.home:
                returnValue = true;
                break;
            default:
                returnValue = false;
                break;
        }

        return returnValue;
    }


    @Override
    public void onProfileImageClicked(MessageListData data) {

        // A group id of 0 is handled as a direct conversation and opens that user's profile. Any
        // other id opens the group detail screen, with the removed flag true when getIsRemoved
        // equals "yes" in any letter case.
        if (data.getGroupId() == 0) {
            DetailProfileFragment fragmen_profile = DetailProfileFragment.getInstance();

            Bundle bundle = new Bundle();
            bundle.putString(KEY_USER_UNIQUE_NAME, data.getUserProfileUniqueName());
            fragmen_profile.setArguments(bundle);


            activityCallback.pushFragments("", fragmen_profile, true, true);
        }
        else {
            Fragment fragment = MessageChatGroupDetailFragment.getInstance();
            Bundle bundle = new Bundle();
            bundle.putInt(MessageChatGroupDetailFragment.KEY_GROUP_ID_CHAT, data.getGroupId());
            bundle.putBoolean(MessageChatGroupDetailFragment.KEY_IS_REMOVED, data.getIsRemoved().equalsIgnoreCase("yes") ? true : false);
            fragment.setArguments(bundle);

            activityCallback.pushFragments("", fragment, true, true);
        }
    }

    @Override
    public void onNotificationClicked(MessageListData data) {
        Fragment fragment = MessageChatFragment.getInstance();
        Bundle bundle = new Bundle();
        // The sender id is always passed. Name and image come from the user for a direct chat and
        // from the group otherwise, and the group id is sent as a string, which is "0" for direct
        // chats.
        bundle.putLong(Common.KEY_OTHER_USER_ID, data.getFromUserProfileId());
        if (data.getGroupId() == 0) {

            bundle.putString(Common.KEY_OTHER_USER_NAME, data.getFromUserName());
            bundle.putString(Common.KEY_OTHER_USER_IMAGE_URL, data.getCoverPictureURL());
        } else {

            bundle.putString(Common.KEY_OTHER_USER_NAME, data.getGroupName());
            bundle.putString(Common.KEY_OTHER_USER_IMAGE_URL, data.getGroupImageUrl());

        }
        bundle.putString(Common.KEY_GROUP_ID, String.valueOf(data.getGroupId()));

        bundle.putBoolean(MessageChatGroupDetailFragment.KEY_IS_REMOVED, data.getIsRemoved().equalsIgnoreCase("yes") ? true : false);

        fragment.setArguments(bundle);

        activityCallback.pushFragments("", fragment, true, true);
    }


    @Override
    public void onDeleteNotification(final MessageListData data, final int layoutPosition) {
        // Direct conversations are deleted through deleteCommentRow and groups through
        // exitOrDeleteGroup with type 3. Both run only after Yes in a dialog that cannot be
        // cancelled by back or an outside tap.
        if (data.getGroupId() == 0) {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(Common.ALERT_HEADING);
            alertDialogBuilder.setMessage("Are you sure you want to delete this conversation?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            deleteCommentRow(String.valueOf(data.getFromUserProfileId()), layoutPosition);// delete method calling
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {

            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(Common.ALERT_HEADING);
            alertDialogBuilder
                    .setMessage("Are you sure you want to delete \"" + data.getGroupName() + "\"?" )
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {


                            // Type 3 makes exitOrDeleteGroup remove the row instead of marking it
                            // as left.
                            exitOrDeleteGroup(3, data.getGroupId(), layoutPosition);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }


    @Override
    public void onLeaveGroupClicked(final MessageListData data, final int layoutPosition) {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(Common.ALERT_HEADING);
        alertDialogBuilder
                .setMessage(" Are you sure you want to exit \""+data.getGroupName()+"\"?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                        // Type 1 keeps the row and marks it as left once the server answers.
                        exitOrDeleteGroup(1, data.getGroupId(), layoutPosition);


                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    @Override
    public void onGroupInfoClicked(MessageListData data, int layoutPosition) {
        // Opens group details without checking the group id, unlike onProfileImageClicked.
        Fragment fragment = new MessageChatGroupDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(MessageChatGroupDetailFragment.KEY_GROUP_ID_CHAT, data.getGroupId());
        bundle.putBoolean(MessageChatGroupDetailFragment.KEY_IS_REMOVED, data.getIsRemoved().equalsIgnoreCase("yes") ? true : false);
        fragment.setArguments(bundle);

        activityCallback.pushFragments("", fragment, true, true);
    }


    public void onCreateNewGroupMessage() {
        NewGroupMessageFragment fragment = NewGroupMessageFragment.getInstance();
        // Gives the new screen this fragment's receiver, so a result it sends can trigger a page-1
        // reload in onReceiveResult.
        fragment.initReceiver(mMessageReceiver);
        activityCallback.pushFragments("", fragment, true, true);
    }

    public void onCreateNewGroup() {
        Fragment fragment1 = MessageCreateGroupFragment.getInstance();
        activityCallback.pushFragments("", fragment1, true, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {

        // The scroll listener is reset so its load-more tracking starts over with the list that
        // page 1 will rebuild.
        mEndlessRecyclerOnScrollListener.reset();
        current_page = 1;
        getData(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.create_new_group:
                onCreateNewGroup();
                break;
            case R.id.create_new_message:
                onCreateNewGroupMessage();
                break;
            // Tapping the empty placeholder retries a full reload.
            case R.id.emptyView:
                onRefresh();
                break;
            default:
                break;
        }
    }

    /*Call Get Request to get list of messages*/
    private void getData(final boolean loadmore) {

        // Without a network connection the refresh spinner stops, the message view is shown and no
        // request is made.
        if (!commonObj.isNetworkAvailable()) {
            mPullToRefreshLayout.setRefreshing(false);
            mMessageView.show();
            return;
        } else {

            // The full-screen loader shows only for a first page with nothing cached. Otherwise
            // the existing rows stay visible during the fetch.
            if (current_page == 1 && mMessageListDataListSearch.isEmpty()) {
                loadingView.show();
            }

            // A load-more fetch shows the adapter's own loading state instead of the full-screen
            // loader.
            if (loadmore) {
                showContentLoading(true);
            }
        }

        // The page is captured now because current_page can change before the answer arrives, and
        // parseGetDataResponse compares the two. Example: page 2 is requested, then a refresh sets
        // current_page to 1, so the late page-2 answer is dropped.
        final int page = current_page;
        String url = Common.BASE_URL + "message/MessagesByUserID?" + "&PageNumber=" + page + "&PageSize=" +
                String.valueOf(PAGE_SIZE);

        final VolleyStringGetRequest stringRequest = new VolleyStringGetRequest(getActivity(), url,
                (LoginManager.getInstance(getActivity())).getDefaultHeaders(), new VolleyStringResponseListener() {
            @Override
            public void onResponse(String response) {
                // getView is null once the view has been destroyed, and the answer is then
                // ignored.
                if (getView() != null) {
                    if (JSONUtils.isJSONValid(response)) {


                        if (current_page == 1 && mMessageListDataListSearch.isEmpty()) {
                            loadingView.hide();
                        }

                        if (loadmore) {
                            showContentLoading(false);
                        }

                        parseGetDataResponse(response, loadmore, page);
                        // Set only after a valid answer, which is what lets the scroll listener
                        // start paging.
                        isFirstTime=true;
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getView() != null) {

                    if (current_page == 1 && mMessageListDataListSearch.isEmpty()) {
                        loadingView.hide();
                    }

                    // On failure the list keeps its rows and current_page is unchanged, so the
                    // next pull or scroll asks for the same page again.
                    mPullToRefreshLayout.setRefreshing(false);
                    if (loadmore) {
                        showContentLoading(false);
                    }
                }
            }
        });

        requestQueue.add(stringRequest);
    }

    private void parseGetDataResponse(String result, boolean loadMore, int page) {
        if (getView() != null) {
            if (JSONUtils.isJSONValid(result)) {

                // A later page whose number no longer matches current_page is dropped. A page-1
                // answer is never dropped here.
                if (page > 1 && page != current_page) {
                    return;
                }

                // Page 1 replaces both the in-memory list and the cached table. Only page-1 items
                // are written to the database, so the cache never holds more than the first page.
                // The page is the one this answer was asked for, not the counter now: a refresh and
                // a load-more may both be in flight.
                if (page == 1) {

                    mMessageListDataListSearch.clear();
                    db.clearTableMessage();

                }

                Gson gson = new Gson();

                // The body must be a JSON array of MessageListData. An empty array adds nothing
                // but still refreshes the views below.
                MessageListData[] data_arry = gson.fromJson(result, MessageListData[].class);
                if (data_arry.length > 0) {
                    for (MessageListData mdata : data_arry) {
                        if (page == 1) {
                            db.addMessageListData(mdata);
                        }
                        mMessageListDataListSearch.add(mdata);
                    }

                }

                showContentList(mMessageListDataListSearch);

                // Example: page 1 returns 10 rows, so current_page becomes 2 and the next scroll
                // asks for page 2. If the list ends up empty, the placeholder shows and
                // current_page keeps its value.
                if (mMessageListDataListSearch.size() > 0) {
                    current_page = page + 1;
                    showEmptyView(false);
                } else {
                    showEmptyView(true);
                }
            }
        }

    }

    private void showEmptyView(boolean isEmpty) {
        if (isEmpty) {
            memptyView.setVisibility(View.VISIBLE);

        } else {
            memptyView.setVisibility(View.GONE);

        }
    }


    private void showContentList(ArrayList<MessageListData> mlist) {
        mPullToRefreshLayout.setRefreshing(false);

        if (mMessageListItemsAdapter == null) {
            // Created only once, and the scroll listener is attached at the same moment, so
            // load-more cannot fire before a first list is shown.
            mMessageListItemsAdapter = new MessageListNewAdapter(new ArrayList<>(mlist), this, commonObj.getDefaultFontOne());
            mRecyclerView.setAdapter(mMessageListItemsAdapter);
            mRecyclerView.addOnScrollListener(mEndlessRecyclerOnScrollListener);

        }

        // Ends any footer loader, then gives the adapter a new list object. Later adds or removes
        // on mMessageListDataListSearch reach the adapter only through this call or its removeData
        // and changeGroupData methods.
        mMessageListItemsAdapter.setLoading(false);
        mMessageListItemsAdapter.replaceData(new ArrayList<>(mlist));
    }

    private void showContentLoading(boolean loading) {
        if (mMessageListItemsAdapter != null) {
            mMessageListItemsAdapter.setLoading(loading);
        }
    }

    /**
     * Call Post Request to delete the whole conversation with a user.
     */
    public void deleteCommentRow(String userId, final int position) {

        // Same offline handling as getData; the full-screen loader stays up until the answer or
        // error arrives.
        if (!commonObj.isNetworkAvailable()) {
            mPullToRefreshLayout.setRefreshing(false);
            mMessageView.show();
            return;
        } else {
            loadingView.show();
        }

        // The signed-in user's id and the other profile id name the conversation the server should
        // remove.
        Map<String, String> params = new HashMap<String, String>();
        params.put("FromUserProfileId", LoginManager.getInstance(getActivity()).getUserId());
        params.put("ToUserProfileId", userId);


        String uri = Common.BASE_URL + "message/DeleteAllConversation";
        final VolleyStringPostRequest stringRequest = new VolleyStringPostRequest(getActivity(), uri, new VolleyStringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (getView() != null) {
                    loadingView.hide();

                    JSONObject jsonObj;

                    try {

                        // Parsing the body only gates the local removal. A body that is not a JSON
                        // object throws, and the row, the list and the database entries are left
                        // as they were.
                        jsonObj = new JSONObject(response);

                        // Reads the entry before it is removed from the list. Chat rows are keyed
                        // as MessageChatFragment keys them, "<own user id>_<other profile id>_0_s".
                        // position must index mMessageListDataListSearch and the adapter alike,
                        // which is why both drop it together.
                        db.deleteChatData(LoginManager.getInstance(getActivity()).getUserId() + "_" + mMessageListDataListSearch.get(position).getFromUserProfileId() + "_0_s");
                        db.deleteMessageListData(mMessageListDataListSearch.get(position));
                        mMessageListDataListSearch.remove(position);
                        if (mMessageListItemsAdapter != null && position != -1) {
                            mMessageListItemsAdapter.removeData(position);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CommonApplication.getInstance().logDebug(response.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On failure only the loader is hidden, and the row stays.
                if (getView() != null) {
                    loadingView.hide();
                }
            }
        }, LoginManager.getInstance(getActivity()).getDefaultHeaders(), params);

        requestQueue.add(stringRequest);
    }

    /**
     * Call Post Request to exit (type 1) or delete (type 3) a group.
     */
    public void exitOrDeleteGroup(final int type, final int groupId, final int position) {

        if (!commonObj.isNetworkAvailable()) {
            mPullToRefreshLayout.setRefreshing(false);
            mMessageView.show();
            return;
        } else {
            loadingView.show();
        }

        Map<String, String> params = new HashMap<String, String>();

        // The signed-in user's id is sent as the participant who leaves or deletes.
        params.put("GroupId", String.valueOf(groupId));
        params.put("Type", String.valueOf(type));
        params.put("GroupParticipantId", LoginManager.getInstance(getActivity()).getUserId());

        String uri = Common.BASE_URL + "message/ExitMessageGroup";
        final VolleyStringPostRequest stringRequest = new VolleyStringPostRequest(getActivity(), uri, new VolleyStringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (getView() != null) {

                    CommonApplication.getInstance().logDebug(response);

                    loadingView.hide();

                    // Type 3 removes the row from both the list and the adapter. Any other type
                    // keeps the row, marks it removed with the text "You left" and group message
                    // id 5, and redraws that single row.
                    if (type == 3) {
                        mMessageListDataListSearch.remove(position);
                        if (mMessageListItemsAdapter != null && position != -1) {
                            mMessageListItemsAdapter.removeData(position);
                        }
                    } else {
                        mMessageListDataListSearch.get(position).setIsRemoved("Yes");
                        mMessageListDataListSearch.get(position).setMsgDesc("You left");
                        mMessageListDataListSearch.get(position).setDefaultGroupMessageId(5);
                        if (mMessageListItemsAdapter != null && position != -1) {
                            mMessageListItemsAdapter.changeGroupData(position, mMessageListDataListSearch.get(position));
                        }
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (getView() != null) {
                    loadingView.hide();
                }
            }
        }, LoginManager.getInstance(getActivity()).getDefaultHeaders(), params);

        requestQueue.add(stringRequest);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Only result code 333 that carries a non-null "broadcastnewmessage" string triggers a
        // page-1 reload; any other result is ignored.
        if (resultCode == 333) {
            String RESULT_OK = resultData.getString("broadcastnewmessage");
            if (RESULT_OK != null) {
                current_page = 1;
                getData(false);
            }
        }
    }

    /**
     * Sets the left margins of the two header buttons from half the display width. createNewGroup
     * is placed in the left half and createNewGroupMessage the same distance into the right half.
     */
    public void setData() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int total_width = display.getWidth();
        int half_width = total_width / 2;


        // Example: a 1080-pixel-wide display gives half_width 540. With a 120-pixel dimension,
        // total_available_width is 420 and padding_left_right is 210, so createNewGroup gets left
        // margin 210 and createNewGroupMessage gets 540 + 210 = 750.
        int total_available_width = (int) (half_width - getActivity().getResources().getDimension(R.dimen.message_to_header_image_view));
        int padding_left_right = total_available_width / 2;


        ViewGroup.MarginLayoutParams lp_imgFooter = (ViewGroup.MarginLayoutParams) createNewGroup.getLayoutParams();
        lp_imgFooter.topMargin = (int) getActivity().getResources().getDimension(R.dimen.message_to_header_top_margin);
        // Bottom and right margins are zeroed, so only the top margin from resources and the
        // computed left margin apply.
        lp_imgFooter.bottomMargin = 0;
        lp_imgFooter.leftMargin = padding_left_right;
        lp_imgFooter.rightMargin = 0;
        createNewGroup.setLayoutParams(lp_imgFooter);

        ViewGroup.MarginLayoutParams lp_imgFooter1 = (ViewGroup.MarginLayoutParams) createNewGroupMessage.getLayoutParams();
        lp_imgFooter1.topMargin = (int) getActivity().getResources().getDimension(R.dimen.message_to_header_top_margin);
        lp_imgFooter1.bottomMargin = 0;
        lp_imgFooter1.leftMargin = half_width + padding_left_right;
        lp_imgFooter1.rightMargin = 0;
        createNewGroupMessage.setLayoutParams(lp_imgFooter1);
    }
}
