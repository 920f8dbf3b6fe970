/*
 * Shows the signed-in user's system notifications in a paged list, lets the user delete one, and
 * opens a matching screen when one is tapped. The first view creation fetches page 1 behind a
 * full-screen loading view. Scrolling near the end fetches the next page, and a swipe or
 * updatenotification restarts from page 1. getData sends the GET request, and parseGetDataResponse
 * advances current_page and merges the result into mDataList, which showContentList copies into
 * the adapter. While the screen is resumed, the action bar carries a custom row of tab buttons
 * that push other screens.
 */
package com.valnetia.life.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.adapters.SystemNotificationsListAdapter;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.GalleryDataManager;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.common.SystemNotificationData;
import com.valnetia.life.listener.VolleyStringResponseListener;
import com.valnetia.life.utils.EndlessRecyclerOnScrollListener;
import com.valnetia.life.utils.VolleyStringGetRequest;
import com.valnetia.life.utils.VolleyStringPostRequest;
import com.valnetia.life.view.EmptyMessageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own swipe-refresh listener, click listener and list item listener, and passes itself
 * to the adapter in showContentList.
 */
public class SystemNotificationFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,  View.OnClickListener, SystemNotificationsListAdapter.NotificationItemClickListener {

    private ActionBar actionBar;
    /**
     * Kept across view recreations, so inflation, wiring and the first fetch happen once per
     * fragment instance, and later onCreateView calls return this same view.
     */
    View rootView;


    private LoadingView mLoadingView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView mRecyclerView;
    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;
    private MessageView mMessageView;
    /**
     * Source list for the screen. The adapter holds its own copies, so a removal here must be
     * matched at the same index in the adapter, as deleteNotifications does.
     */
    private ArrayList<SystemNotificationData> mDataList=new ArrayList<SystemNotificationData>();
    private SystemNotificationsListAdapter mListAdapter;
    private EmptyMessageView memptyView;
    private int pageSize = 20;
    /**
     * Page to request next, starting at 1. It goes up by one after each parsed response and is set
     * back to 1 by onRefresh when online. Example: with pageSize 20 the first request asks for
     * page 1, and after its reply the counter reads 2 for the next scroll load.
     */
    private int current_page = 1;
    /**
     * Argument key under which DetailProfileFragment receives the profile identifier.
     */
    private String KEY_USER_UNIQUE_NAME = "useruniquename";

    /**
     * Takes no arguments; all state is set up in onCreateView.
     */
    public static SystemNotificationFragment getInstance() {
        return new SystemNotificationFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle bundle) {

        setHasOptionsMenu(true);
        // The title is emptied here, and onResume then switches the bar to show only the custom
        // tab view.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("");
        if (rootView == null) {
            rootView = inflator.inflate(R.layout.fragment_system_notification, container, false);

            mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
            mLoadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.contentList);

            memptyView = (EmptyMessageView) rootView.findViewById(R.id.emptyView);
            int color = getResources().getColor(R.color.colorPrimary);
            // The same color is passed four times, so every step of the spinner animation uses the
            // primary color.
            refreshLayout.setColorSchemeColors(color, color, color, color);
            refreshLayout.setOnRefreshListener(this);


            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(linearLayoutManager);

            memptyView.setOnClickListener(this);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            // Fires when scrolling nears the end. The adapter's loading flag, set through
            // showContentLoading, blocks a second page request while one is still pending.
            mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore() {
                    if (!mListAdapter.isLoading()) {
                        getData(true,false,false);
                    }
                }
            };


            // First fetch: not a load-more, not a refresh, with the full-screen loading view. The
            // scroll listener is attached only after this call.
            getData(false,false,true);
            mRecyclerView.addOnScrollListener(mEndlessRecyclerOnScrollListener);

        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();


        // A fresh tab view is inflated on each resume with no parent, then sized by the layout
        // params to fill the bar's width.
        LayoutInflater mInflater = getActivity().getLayoutInflater();

        View mCustomView = mInflater.inflate(R.layout.custom_tabs_top, null);
        ActionBar.LayoutParams layoutParams  = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT  , ActionBar.LayoutParams.WRAP_CONTENT);
        // With DISPLAY_SHOW_CUSTOM as the only option, the other display options, such as the
        // title, are switched off; onPause turns the title back on.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        actionBar.setCustomView(mCustomView, layoutParams );

        // Must run after setCustomView, since it looks the buttons up in the bar's current custom
        // view.
        setTabsOnActionbar();
    }

    @Override
    public void onPause() {
        // Undoes what onResume set, so the next screen gets a plain bar with its title shown.
        if (actionBar != null) {
            actionBar.setCustomView(null);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        super.onPause();
    }

    /**
     * Each of the five buttons pushes a new instance of its screen through activityCallback with
     * the same flags. Nothing is wired when the bar has no custom view.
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
                        Fragment settingFragment = SettingFragment.getInstance();
                        activityCallback.pushFragments("", settingFragment, true, true);
                    }
                });
                hangoutsTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment eventFragment = EventFragment.getInstance();
                        activityCallback.pushFragments("", eventFragment, true, true);
                    }
                });
                mapTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment mapFragment = MapFragment.getInstance();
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
                        SearchListFragment mapsearchFragment = SearchListFragment.getInstance();
                        activityCallback.pushFragments("", mapsearchFragment, true, true);
                    }
                });
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        boolean status;
        // Home is reported as handled with no further action; any other item returns false so
        // other handlers can take it.
        switch (item.getItemId()) {


            case android.R.id.home:
                status = true;
                break;
            default:
                status = false;
        }

        return status;
    }
    @Override
    public void updatenotification()
    {
        // A count that arrives before the tab's view is made needs no refresh: the view loads page 1 when made.
        if (rootView != null) {
            onRefresh();
        }
    }


    /**
     * loadmore toggles the adapter's footer loading state, refresh makes the parser clear the list
     * first, and showLoadingUI toggles the full-screen loading view. When offline, it stops the
     * swipe spinner, shows the message view and sends nothing.
     */
    private void getData(boolean loadmore,boolean refresh,boolean showLoadingUI) {
        if (!commonObj.isNetworkAvailable()) {
            refreshLayout.setRefreshing(false);
            mMessageView.show();
            return;
        }
        if(showLoadingUI){
            mLoadingView.show();
        }
        if(loadmore){
            showContentLoading(true);
        }

        // Example: current_page 3 and pageSize 20 append PageNumber=3&PageSize=20 to the base URL.
        String url = Common.BASE_URL + "notification/GetSystemNotification?PageNumber="+current_page+"&PageSize="+pageSize;

        VolleyStringGetRequest stringRequest = new VolleyStringGetRequest(getActivity(), url, LoginManager.getInstance(getActivity()).getDefaultHeaders(), new VolleyStringResponseListener() {
            @Override
            public void onResponse(String response) {
                // A reply that arrives after the view is gone is ignored, so no views are touched
                // and the page counter stays as it was.
                if (getView() != null) {

                    // Only the indicators this call turned on are turned off again.
                    if(showLoadingUI){
                        mLoadingView.hide();
                    }
                    if(loadmore){
                        showContentLoading(false);
                    }
                    // A response that is not valid JSON stops the indicators and returns, and the
                    // page number is not advanced.
                    if (!JSONUtils.isJSONValid(response)) {
                        refreshLayout.setRefreshing(false);
                        return;
                    }

                    parseGetDataResponse(response,loadmore,refresh);

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // An error only resets the indicators. The page is not advanced and the list is
                // unchanged, so the next scroll or swipe asks for the same page again.
                if (getView() != null) {
                    refreshLayout.setRefreshing(false);
                    if(showLoadingUI){
                        mLoadingView.hide();
                    }
                    if(loadmore){
                        showContentLoading(false);
                    }
                }
            }
        });
        // The request goes onto the queue that the base class provides; both callbacks run later,
        // after this method returns.
        requestQueue.add(stringRequest);
    }






    /**
     * Gson reads the body as a JSON array of notifications. The page counter moves up before the
     * merge. On a refresh the list is cleared first, so the new page replaces the old items; on a
     * load-more the new page is appended after the items already shown.
     */
    private void parseGetDataResponse( String response,boolean loadMore,boolean refresh) {
        Gson gson = new Gson();

        SystemNotificationData[] data = gson.fromJson(response, SystemNotificationData[].class);
        current_page++;
        if(refresh){
            mDataList.clear();
        }

        if(loadMore != true && !mDataList.isEmpty())
        {
            showContentList(mDataList);
        }
        else
        {
            mDataList.addAll(Arrays.asList(data));
            showContentList(mDataList);
        }

        // The empty view follows the merged list, so an empty first page or a refresh that returns
        // nothing shows it.
        if(!mDataList.isEmpty())
        {
            showEmptyView(false);
        }

        else
        {
            showEmptyView(true);
        }
    }


    /**
     * The empty view is removed from layout with GONE, not just hidden, when there are items.
     */
    private void showEmptyView(boolean isEmpty) {
        if(isEmpty){
            memptyView.setVisibility(View.VISIBLE);
        }
        else{
            memptyView.setVisibility(View.GONE);
        }

    }


    /**
     * Stops the swipe spinner on every successful display. The adapter is built once, on the first
     * data; each call then passes a fresh copy through replaceData, so the adapter never shares
     * mDataList itself. The footer loading state is also cleared here.
     */
    private void showContentList(ArrayList<SystemNotificationData> mlist){

        refreshLayout.setRefreshing(false);

        if(mListAdapter == null){
            mListAdapter=new SystemNotificationsListAdapter(new ArrayList<>(mlist),this,commonObj.getDefaultFontOne());
            mRecyclerView.setAdapter(mListAdapter);
        }


        mListAdapter.setLoading(false);
        mListAdapter.replaceData(new ArrayList<>(mlist));

    }


    /**
     * Does nothing before the first response has created the adapter.
     */
    private void showContentLoading(boolean loading){
        if(mListAdapter != null){
            mListAdapter.setLoading(loading);
        }
    }
    /**
     * The network check here decides whether the page counter resets; getData checks the network
     * again and shows the offline message if needed.
     */
    @Override
    public void onRefresh() {
        // When online, the scroll listener and page counter are reset before fetching page 1. The
        // refresh flag makes the response clear the old list. No full-screen loading view is shown,
        // since the swipe spinner is already visible.
        if (commonObj.isNetworkAvailable()) {
            mEndlessRecyclerOnScrollListener.reset();
            current_page=1;
        }
        getData(false, true,false);
    }
    /**
     * The empty view is registered with this listener, so tapping it lands here and has no effect.
     */
    @Override
    public void onClick(View v) {


    }

    @Override
    public void onProfileImageClicked(String authorUniqueName) {
        // Opens the author's profile, handing the unique name to the profile screen under the
        // shared key.
        DetailProfileFragment fragmen_profile=DetailProfileFragment.getInstance();
        Bundle bundle=new Bundle();
        bundle.putString(KEY_USER_UNIQUE_NAME,authorUniqueName);
        fragmen_profile.setArguments(bundle);
        activityCallback.pushFragments("", fragmen_profile, true, true);

    }

    @Override
    public void onNotificationClicked(SystemNotificationData notification) {

        // Picks the destination by comparing the activity id branch by branch; an id that no
        // branch matches, or one in the empty branch, leaves the screen unchanged.
        if(notification.getActivityId()==Common.ACTIVITY_SEND_FRIEND_REQUEST)
        {
            CirclesFragment fragment = CirclesFragment.getInstance();
            Bundle b = new Bundle();
            b.putBoolean(CirclesFragment.KEY_BACK_BUTTON, true);
            fragment.setArguments(b);
            activityCallback.pushFragments("", fragment, true, true);
        }
        else if(notification.getActivityId() == Common.ACTIVITY_PHOTO_COMMENT || notification.getActivityId() == Common.ACTIVITY_PHOTO_LIKE || notification.getActivityId() == Common.ACTIVITY_ADDED_PHOTO_TAG ){
            // The gallery data manager is given the album owner's id with no category data before
            // the image pager opens.
            GalleryDataManager.getInstance().setCategoryData(notification.getAlbumUserProfileId(), null);
            Fragment fragment = GalleryDetailImagePagerFragment.getInstance();
            Bundle arguments = new Bundle();
            arguments.putString(GalleryDetailImagePagerFragment.KEY_PROFILE_ID,String.valueOf(notification.getAlbumUserProfileId()));
            arguments.putLong(GalleryDetailImagePagerFragment.KEY_ALBUM_ID, notification.getAlbumId());
            arguments.putLong(GalleryDetailImagePagerFragment.KEY_PHOTO_ID, notification.getPhotoId());

            // Delete and move are allowed only when the album owner is the signed-in user; for any
            // other owner both restrictions are set to true.
            if (notification.getAlbumUserProfileId() == Long.valueOf(LoginManager.getInstance(getActivity()).getUserId())) {
                arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_DELETE_RESTRICTED, false);
                arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_MOVE_RESTRICTED, false);
            } else {
                arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_DELETE_RESTRICTED, true);
                arguments.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_MOVE_RESTRICTED, true);
            }
            fragment.setArguments(arguments);
            activityCallback.pushFragments("", fragment, true, true);
        }
        else if(notification.getActivityId()==Common.ACTIVITY_COMMENT_ON_PROFILE || notification.getActivityId()==Common.ACTIVITY_PHOTO_COMMENT_REPLY )
        {
            // These notifications open no screen.
        }
        else if(notification.getActivityId()==Common.ACTIVITY_USER_FEEDBACK || notification.getActivityId()==Common.ACTIVITY_PROFILE_COMMENT_REPLY || notification.getActivityId()==Common.ACTIVITY_COMMENT_LIKED || notification.getActivityId()== Common.ACTIVITY_ADD_NEW_PHOTO || notification.getActivityId()==Common.ACTIVITY_BIRTHDAY ||
                notification.getActivityId()==Common.ACTIVITY_RIDE_LIKE || notification.getActivityId()== Common.ACTIVITY_USER_FEEDBACK_LIKE)
        {
            // All of these activity ids open the same comment screen, keyed by the notification's
            // user activity id as text and the sender's profile id.
            MyRouteCommentFragment fragment=MyRouteCommentFragment.getInstance();
            Bundle bundle=new Bundle();
            bundle.putString(MainActivity.TAG_USER_ACTIVITY_ID,String.valueOf(notification.getUserActivityId()));
            bundle.putLong(MainActivity.TAG_USER_PROFILE_ID,notification.getFromUserProfileId());
            fragment.setArguments(bundle);
            activityCallback.pushFragments("", fragment, true, true);
        }
        else if(notification.getActivityId()==Common.ACTIVITY_RIDE_COMMENT)
        {
            // Uses the notification's album id but the signed-in user's id, not the sender's, as
            // the profile id.
            MyRideCommentsFragment fragment = MyRideCommentsFragment.getInstance();
            Bundle bundle = new Bundle();
            bundle.putString(MainActivity.TAG_ALBUM_ID, String.valueOf(notification.getAlbumId()));
            bundle.putLong(MainActivity.TAG_USER_PROFILE_ID, Long.valueOf(LoginManager.getInstance(getActivity()).getUserId()));
            fragment.setArguments(bundle);
            activityCallback.pushFragments("", fragment, true, true);
        }
        else if(notification.getActivityId()==Common.ACTIVITY_ACCEPT_FRIEND_REQUEST)
        {
            DetailProfileFragment fragmen_profile=DetailProfileFragment.getInstance();
            Bundle bundle=new Bundle();
            // Passes the sender's profile id as text under the same key that onProfileImageClicked
            // fills with a unique name.
            bundle.putString(KEY_USER_UNIQUE_NAME,String.valueOf(notification.getFromUserProfileId()));
            fragmen_profile.setArguments(bundle);
            activityCallback.pushFragments("", fragmen_profile, true, true);
        }
        else if(notification.getActivityId()== Common.ACTIVITY_EVENT_LIKE || notification.getActivityId()== Common.ACTIVITY_EVENT_CHILD_COMMENT_LIKE || notification.getActivityId()== Common.ACTIVITY_COMMENT_ON_EVENT || notification.getActivityId()==Common.ACTIVITY_INVITED_FOR_AN_EVENT || notification.getActivityId()==Common.ACTIVITY_ATTENDING_AN_EVENT)
        {
            EventDetailFragment fragment_eventdetail=EventDetailFragment.getInstance();
            Bundle bundle=new Bundle();
            // The argument key is a plain literal, so it must match the key the event detail
            // screen reads.
            bundle.putString("activityidfromnotification",String.valueOf(notification.getUserActivityId()));
            fragment_eventdetail.setArguments(bundle);
            activityCallback.pushFragments("", fragment_eventdetail, true, true);
        }

        else if(notification.getActivityId()==Common.ACTIVITY_GIVE_USER_LOCATION)
        {
            // Identifies the user by the sender's profile id, as text under a literal key that the
            // shared-user screen must read.
            GetSharedUserDetail frag1 = GetSharedUserDetail.getInstance();
            Bundle bundle = new Bundle();
            bundle.putString("keyuserrequestlocation", String.valueOf(notification.getFromUserProfileId()));
            frag1.setArguments(bundle);
            activityCallback.pushFragments("", frag1, true, true);
        }

        else if(notification.getActivityId()==Common.ACTIVITY_REQUEST_USER_LOCATION)
        {
            // Opens the trusted and untrusted users screen with no arguments.
            TrustedUntrustedUsers fragment = TrustedUntrustedUsers.getInstance();
            activityCallback.pushFragments("", fragment, true, true);
        }

        else if(notification.getActivityId()==Common.ACTIVITY_ACCEPT_USER_LOCATION_REQUEST)
        {
            // Builds the same screen and argument as the location-sharing branch above.
            GetSharedUserDetail frag = GetSharedUserDetail.getInstance();
            Bundle bundle = new Bundle();
            bundle.putString("keyuserrequestlocation", String.valueOf(notification.getFromUserProfileId()));
            frag.setArguments(bundle);
            activityCallback.pushFragments("", frag, true, true);
        }

        else if(notification.getActivityId()==Common.ACTIVITY_RELATION_SHIP_STATUS)
        {
            // The literal key and value tell the relationship screen it was opened from a
            // notification.
            SettingRelationshipTabFragment settingFragment = SettingRelationshipTabFragment.getInstance();
            Bundle bundle = new Bundle();
            bundle.putString("relationshiprequest", "FromNotification");
            settingFragment.setArguments(bundle);
            activityCallback.pushFragments("", settingFragment, true, true);
        }
    }

    /**
     * The position comes from the adapter; nothing is deleted until the user confirms in the
     * dialog.
     */
    @Override
    public void onDeleteNotification(final long notificationId, final int layoutPosition) {
        showAlbumOptions(layoutPosition,notificationId);
    }
    private void showAlbumOptions(final int layoutPosition,final long notificationId) {
        String[] options = {"Delete notification"};
        // The item is fetched now, while the position still matches the list, because paging or a
        // refresh may shift items before the user picks an option. A position outside the list
        // gives null.
        final SystemNotificationData item = (layoutPosition >= 0 && layoutPosition < mDataList.size()) ? mDataList.get(layoutPosition) : null;
        new AlertDialog.Builder(getActivity())
                .setTitle("Delete")
                .setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which) {

                            case 0:
                                // indexOf runs when the option is tapped, giving the item's
                                // current index, or -1 if it is no longer in the list.
                                deleteNotifications(mDataList.indexOf(item),notificationId);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }


    /**
     * position is the item's current adapter position. That item is removed, wherever it then
     * sits, only after the server replies with a valid JSON object.
     */
    public void deleteNotifications(final int position,final long notificationId) {
        // Offline handling matches getData: the spinner stops, the message view shows and no
        // request is sent.
        if (!commonObj.isNetworkAvailable()) {
            refreshLayout.setRefreshing(false);
            mMessageView.show();
            return;
        }
        mLoadingView.show();
        // The item is captured now and searched for again when the reply arrives, since the list
        // can change while the request runs.
        final SystemNotificationData item = (position >= 0 && position < mDataList.size()) ? mDataList.get(position) : null;

        Map<String, String> params = new HashMap<String, String>();
        // The id is sent as a form parameter of the POST request, along with the signed-in user's
        // default headers.
        params.put("NotificationId",String.valueOf(notificationId));

        String uri = Common.BASE_URL + "notification/DeleteSystemNotification";

        VolleyStringPostRequest stringRequest = new VolleyStringPostRequest(getActivity(), uri, new VolleyStringResponseListener() {
            @Override
            public void onResponse(String response) {

                if (getView() != null) {
                    mLoadingView.hide();
                    try {
                        // Only remove the item when the server answered with valid JSON.
                        new JSONObject(response);
                        // If the item is gone by now, the index is -1 and nothing is removed.
                        // Removing at the same index from both lists keeps the adapter aligned
                        // with mDataList.
                        int index = mDataList.indexOf(item);
                        if(index != -1){
                            mDataList.remove(index);
                            if(mListAdapter != null){
                                mListAdapter.removeData(index);
                            }
                        }

                    } catch (JSONException e) {
                        // A reply that is not a JSON object is only logged, and the notification
                        // stays listed.
                        e.printStackTrace();
                    }



                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error only hides the loading view; the notification stays in the list.
                if (getView() != null) {
                    mLoadingView.hide();
                }
            }
        }, LoginManager.getInstance(getActivity()).getDefaultHeaders(), params);
        requestQueue.add(stringRequest);

    }

}
