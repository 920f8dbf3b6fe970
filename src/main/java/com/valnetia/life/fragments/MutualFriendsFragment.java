/*
 * Shows the mutual friends of the profile id given in the arguments, loaded by a GET request and
 * bound to a RecyclerView through MutualFriendsAdapter. onCreateView builds the view and starts
 * the first load only once, reusing rootView on later calls; pull-to-refresh and taps on the empty
 * view reload with refresh set. getData checks connectivity and JSON validity,
 * parseGetDataResponse fills mDataList, and showContentList passes the adapter a copy of it.
 * Adapter callbacks open a profile or a chat screen by pushing a new fragment with the tapped
 * friend's details.
 */
package com.valnetia.life.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.adapters.MutualFriendsAdapter;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.MutualFriendData;
import com.valnetia.life.listener.VolleyStringResponseListener;
import com.valnetia.life.utils.EndlessRecyclerOnScrollListener;
import com.valnetia.life.utils.VolleyStringGetRequest;
import com.valnetia.life.view.EmptyMessageView;

import java.util.ArrayList;
import java.util.Arrays;

public class MutualFriendsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, MutualFriendsAdapter.MutualFriendItemClickListener {
    private MessageView mMessageView;
    private LoadingView mLoadingView;
    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;
    private EmptyMessageView memptyView;
    private ActionBar actionBar;
    View rootView;
    /**
     * Argument keys; the profile id is read here, while the other two are written for
     * DetailProfileFragment.
     */
    private String KEY_USER_UNIQUE_NAME = "useruniquename";
    private String KEY_ADD_TO_CIRCLE_VISIBILITY = "addtocirclevisibility";
    private String KEY_PROFILE_ID = "profileid";
    /**
     * Backing data for the list; the adapter only ever receives copies of it.
     */
    private ArrayList<MutualFriendData> mDataList = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView mRecyclerView;
    private MutualFriendsAdapter mListAdapter;
    private boolean isFirst = true;
    /**
     * Sent as the type query parameter; stays 0 when no profile id argument is given.
     */
    private long userProfileId = 0;


    public static MutualFriendsFragment getInstance() {
        return new MutualFriendsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // The title is set on every onCreateView, even when the cached rootView is reused.
        actionBar.setTitle("Mutual Friends");

        // Inflate the layout for this fragment
        if (rootView == null) {
            // The view is kept across calls, so coming back to this fragment reuses the existing
            // list and does not fetch again.
            rootView = inflater.inflate(R.layout.fragment_mutual_friends,
                    container, false);

            if(getArguments()!=null && getArguments().containsKey(KEY_PROFILE_ID)){
                // The id arrives as a string and must be a decimal number, or Long.valueOf throws
                // NumberFormatException.
                userProfileId = Long.valueOf(getArguments().getString(KEY_PROFILE_ID));
            }

            mLoadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
            mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.contentList);
            memptyView = (EmptyMessageView) rootView.findViewById(R.id.emptyView);

            final int refreshColor = getResources().getColor(R.color.colorPrimary);
            refreshLayout.setColorSchemeColors(refreshColor, refreshColor,
                    refreshColor, refreshColor);
            refreshLayout.setOnRefreshListener(this);

            // list view for items
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(linearLayoutManager);

            // Tapping the empty view retries the load through onClick.
            memptyView.setOnClickListener(this);


            mRecyclerView.setLayoutManager(linearLayoutManager);

            // The first load is not a refresh; it fills the list only because mDataList starts
            // empty.
            getData(false, userProfileId);
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home

                activityCallback.popFragments();
                result = true;
        }
        return result;
    }

    @Override
    public void onRefresh() {
        getData(true, userProfileId);
    }

    @Override
    public void onClick(View v) {
        //reload data
        getData(true, userProfileId);
    }

    @Override
    public void onProfileImageClicked(MutualFriendData data) {
        DetailProfileFragment fragment = DetailProfileFragment.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_USER_UNIQUE_NAME,
                data.getUserProfileUniqueName());

        // Any value other than 0 is treated as already in the circle.
        if (data.getIsFriend() == 0) {
            // if friend is not in circle
            bundle.putBoolean(KEY_ADD_TO_CIRCLE_VISIBILITY,true);
        }else {
            // If friend is in circle
            bundle.putBoolean(KEY_ADD_TO_CIRCLE_VISIBILITY,false);
        }

        fragment.setArguments(bundle);

        activityCallback.pushFragments("",
                fragment, true, true);
    }

    @Override
    public void onMessageButtonClicked(MutualFriendData data) {
        Fragment fragment = MessageChatFragment.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString(Common.KEY_OTHER_USER_IMAGE_URL,
                data.getFriendImageUrl());
        bundle.putLong(Common.KEY_OTHER_USER_ID,
                data.getFriendProfileId());
        bundle.putString(Common.KEY_OTHER_USER_NAME,
                data.getFriendUserName());

        fragment.setArguments(bundle);

        activityCallback.pushFragments("",
                fragment, true, true);
    }


    private void getData(final boolean refresh, final long userProfileId) {

        // Offline, the refresh spinner is stopped so a pull gesture does not stay spinning, and no
        // request is made.
        if (!commonObj.isNetworkAvailable()) {
            refreshLayout.setRefreshing(false);
            mMessageView.show();

        } else {

            mLoadingView.show();

            // A profile id of 42 yields ...friend/GetMutualFriends?type=42.
            String url = Common.BASE_URL + "friend/GetMutualFriends" + "?" + "type=" + userProfileId;

            VolleyStringGetRequest stringRequest = new VolleyStringGetRequest(getActivity(), url, LoginManager.getInstance(getActivity()).getDefaultHeaders(),
                    new VolleyStringResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            // Replies are dropped once the view is gone, and a body that is not
                            // valid JSON is handled like a network failure.
                            if (getView() != null) {
                                mLoadingView.hide();
                                if (JSONUtils.isJSONValid(response)) {
                                    parseGetDataResponse(response, refresh);
                                } else {
                                    refreshLayout.setRefreshing(false);
                                    mMessageView.show();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (getView() != null) {
                        mLoadingView.hide();
                        refreshLayout.setRefreshing(false);
                        mMessageView.show();
                    }
                }
            });

            requestQueue.add(stringRequest);
        }
    }

    /**
     * Parse the success response and add to the list.
     * @param response
     * @param refresh
     */
    private void parseGetDataResponse(final String response, boolean refresh) {

        // Gson maps the body as a JSON array of MutualFriendData.
        final MutualFriendData[] data = new Gson().fromJson(response, MutualFriendData[].class);

        // On refresh the old rows are cleared first, so the new data replaces them.
        if (refresh) {
            mDataList.clear();

        }

        // New data is added only when the list is empty at this point; a non-refresh call with
        // rows already present redisplays the existing rows and discards the parsed ones, while
        // the first load on an empty list adds every parsed item.
        if (!mDataList.isEmpty()) {
            showContentList(mDataList);

        } else {
            mDataList.addAll(Arrays.asList(data));
            showContentList(mDataList);
        }

        // Emptiness is judged after the merge, so a refresh that returns an empty array shows the
        // No data found message.
        if (!mDataList.isEmpty()) {
            showEmptyView(false);
        } else {
            showEmptyView(true);

        }
    }

    private void showEmptyView(boolean show) {
        if (show) {
            memptyView.showMessageWithText("No data found");
        } else {
            memptyView.hide();
        }
    }


    /**
     * Show Content list
     */
    private void showContentList(ArrayList<MutualFriendData> mlist) {
        // Stops the pull-to-refresh spinner on every successful parse.
        refreshLayout.setRefreshing(false);

        // The adapter is created once; later calls reuse it and push data through replaceData.
        if (mListAdapter == null) {
            mListAdapter = new MutualFriendsAdapter(new ArrayList<>(mlist), MutualFriendsFragment.this, commonObj.getDefaultFontOne());
            mRecyclerView.setAdapter(mListAdapter);
        }
        mListAdapter.setLoading(false);
        // A new copy is passed so later changes to mDataList do not reach the adapter until the
        // next call.
        mListAdapter.replaceData(new ArrayList<>(mlist));
    }
}
