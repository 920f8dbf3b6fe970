/*
 * Lists the users the signed-in user has blocked, five per page, with pull-to-refresh, endless
 * scrolling and an unblock action on each row. getData requests the page held in current_page.
 * parseGetDataResponse advances that counter and merges the rows into mDataList, which
 * showContentList copies into the adapter. Refresh and a tap on the empty view reset the scroll
 * listener and counter to page 1 and reload with the list cleared. Unblocking posts the profile id
 * and, on success, removes the row at the same index from both mDataList and the adapter, so the
 * two lists must stay index-aligned.
 */
package com.valnetia.life.fragments;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.adapters.BlockedUserListAdapter;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.BlockedUserData;
import com.valnetia.life.datamodel.EventData;
import com.valnetia.life.listener.VolleyStringResponseListener;
import com.valnetia.life.utils.EndlessRecyclerOnScrollListener;
import com.valnetia.life.utils.VolleyStringGetRequest;
import com.valnetia.life.utils.VolleyStringPostRequest;
import com.valnetia.life.view.EmptyMessageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BlockedUserListFragment extends BaseFragment implements BlockedUserListAdapter.BlockedUserClickListener, SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {


    public static final String KEY_EVENT_DETAIL_TO_EVENT_LIKED_LIST = "eventdetailtolikedeventlist";
    private EventData eventListData;
    private int eventId;
    private RecyclerView mRecyclerView;
    /**
     * Master copy of all loaded rows; the adapter only ever receives copies of it.
     */
    private ArrayList<BlockedUserData> mDataList = new ArrayList<>();
    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;
    /**
     * Next page to request, counted from 1. It advances only after a response that is valid JSON,
     * so a failed or invalid page is requested again.
     */
    private int current_page = 1;
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    BlockedUserListAdapter mListAdapter;
    private EmptyMessageView memptyView;
    private TextView emptyTextView;
    private MessageView messageView;
    private LoadingView loadingView;
    private Gson mGson;
    private Location mLastLocation;
    private ActionBar actionBar;


    public static BlockedUserListFragment getInstance() {

        return new BlockedUserListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Blocked Users");
        // The inflated view is kept across view recreation, so returning to this fragment reuses
        // the loaded list without a new request; only the title is set again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.blocked_user_list_fragment, container, false);
            loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
            messageView = (MessageView) rootView.findViewById(R.id.messageView);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.contentList);
            memptyView = (EmptyMessageView) rootView.findViewById(R.id.emptyView);
            final int color = getResources().getColor(R.color.colorPrimary);
            refreshLayout.setColorSchemeColors(color, color, color, color);
            refreshLayout.setOnRefreshListener(this);
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(linearLayoutManager);

            memptyView.setOnClickListener(this);

            // loading data
            mRecyclerView.setLayoutManager(linearLayoutManager);
            // Fires near the end of the list; the adapter's loading flag, set by
            // showContentLoading, stops a second page request while one is in flight.
            mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore() {
                    if (!mListAdapter.isLoading()) {
                        getData(true, false, false);
                    }
                }
            };
            // The first load shows the full-screen loading view rather than the row spinner.
            getData(false, false, true);
            mRecyclerView.addOnScrollListener(mEndlessRecyclerOnScrollListener);
        }

        return rootView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean success = false;
        switch (item.getItemId()) {

            case android.R.id.home:
                activityCallback.popFragments();
                success = true;
                break;
        }
        return success;
    }


    @Override
    public void locationUpdated(Location location) {
        super.locationUpdated(location);
        mLastLocation = location;

    }

    /**
     * loadmore shows the adapter's loading row and appends the page, refresh clears the list
     * first, and showLoadingUI uses the full-screen loading view. Each flag's indicator is undone
     * in both the success and the error handler.
     */
    private void getData(final boolean loadmore, final boolean refresh, final boolean showLoadingUI) {

        // Without a network no request is sent; the refresh spinner stops and the message view is
        // shown.
        if (!commonObj.isNetworkAvailable()) {
            refreshLayout.setRefreshing(false);
            messageView.show();

        } else {
            if (showLoadingUI) {
                loadingView.show();
            }

            if (loadmore) {
                showContentLoading(true);
            }
            String url = Common.BASE_URL + "account/GetBlockedUsers?pageIndex=" + current_page + "&PageSize=5";


            VolleyStringGetRequest stringRequest = new VolleyStringGetRequest(getActivity(), url, LoginManager.getInstance(getActivity()).getDefaultHeaders(), new VolleyStringResponseListener() {
                @Override
                public void onResponse(String response) {

                    // Skips all UI work if the view was destroyed before the response arrived.
                    if (getView() != null) {
                        if (showLoadingUI)
                            loadingView.hide();

                        if (loadmore)
                            showContentLoading(false);

                        // A body that is not JSON only stops the refresh spinner; the list and the
                        // page counter stay as they were.
                        if (!JSONUtils.isJSONValid(response)) {
                            refreshLayout.setRefreshing(false);
                            return;
                        }

                        parseGetDataResponse(response, loadmore, refresh);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (getView() != null) {
                        refreshLayout.setRefreshing(false);
                        if (showLoadingUI)
                            loadingView.hide();

                        if (loadmore)
                            showContentLoading(false);
                    }
                }
            });
            requestQueue.add(stringRequest);
        }


    }

    private void parseGetDataResponse(String response, boolean loadMore, boolean refresh) {

        BlockedUserData[] data = new Gson().fromJson(response, BlockedUserData[].class);
        current_page++;

        // Example: a refresh after two pages resets current_page to 1, clears the list, then
        // appends page 1 because the list is empty, leaving current_page at 2.
        if (refresh) {
            mDataList.clear();
        }

        // When neither loadMore nor refresh is set and rows already exist, the fetched page is not
        // added and the current list is shown again.
        if (loadMore || mDataList.isEmpty()) {
            mDataList.addAll(Arrays.asList(data));
            showContentList(mDataList);
        } else {
            showContentList(mDataList);
        }

        // The empty view appears only when no rows are loaded at all, not when a later page comes
        // back empty.
        if (!mDataList.isEmpty()) {
            showEmptyView(false);
        } else {
            showEmptyView(true);
        }
    }

    private void showEmptyView(boolean isEmpty) {
        if (isEmpty) {
            memptyView.showMessageWithText("No data found");
        } else {
            memptyView.hide();
        }
    }


    private void showContentList(ArrayList<BlockedUserData> mlist) {

        refreshLayout.setRefreshing(false);
        // The adapter is created once with its own copy; later calls replace its data with a fresh
        // copy, so the adapter and mDataList never share one list.
        if (mListAdapter == null) {
            mListAdapter = new BlockedUserListAdapter(new ArrayList<BlockedUserData>(mlist), this, commonObj.getDefaultFontOne());

            mRecyclerView.setAdapter(mListAdapter);
        }
        // Clears the loading row before the new data is shown.
        mListAdapter.setLoading(false);
        mListAdapter.replaceData(new ArrayList<>(mlist));

    }

    private void showContentLoading(boolean loading) {
        if (mListAdapter != null) {
            mListAdapter.setLoading(loading);
        }
    }


    @Override
    public void onRefresh() {
        // Resetting the scroll listener lets it fire again for page 2 after the reload.
        mEndlessRecyclerOnScrollListener.reset();
        current_page = 1;
        getData(false, true, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.emptyView) {
            mEndlessRecyclerOnScrollListener.reset();
            current_page = 1;
            getData(false, true, false);
        }
    }

    @Override
    public void unBlockUser(BlockedUserData data, int layoutPosition) {
        unBlockBlockedUsers(data, layoutPosition);
    }


    @Override
    public void onListClicked(BlockedUserData mData, int layoutPosition) {
        DetailProfileFragment fragmen_profile = DetailProfileFragment.getInstance();
        Bundle bundle = new Bundle();
        // The profile screen receives the blocked user's profile id, as text, under the
        // "useruniquename" key.
        bundle.putString("useruniquename", String.valueOf(mData.getBlockedUserProfileId()));
        fragmen_profile.setArguments(bundle);
        activityCallback.pushFragments("", fragmen_profile, true, true);

    }

    /**
     * Shows the full-screen loading view while the unblock post runs. The response body is not
     * checked, so any success response removes the row.
     */
    public void unBlockBlockedUsers(final BlockedUserData data, final int position) {
        if (!commonObj.isNetworkAvailable()) {
            refreshLayout.setRefreshing(false);
            messageView.show();

        } else {
            loadingView.show();

            Map<String, String> params = new HashMap<>();
            params.put("BlockedUserProfileId", String.valueOf(data.getBlockedUserProfileId()));


            String uri = Common.BASE_URL + "account/UnBlockUser";
            VolleyStringPostRequest stringRequest = new VolleyStringPostRequest(getActivity(),
                    uri, new VolleyStringResponseListener() {
                @Override
                public void onResponse(String response) {
                    loadingView.hide();
                    // -1 means no position is known; then neither list changes, and the row stays
                    // until the next reload.
                    if (position != -1) {
                        mDataList.remove(position);
                    }
                    if (mListAdapter != null && position != -1) {
                        mListAdapter.removeData(position);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingView.hide();
                }
            }, LoginManager.getInstance(getActivity()).getDefaultHeaders(), params);
            requestQueue.add(stringRequest);
        }

    }

}
