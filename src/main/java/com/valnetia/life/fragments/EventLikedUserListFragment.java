/*
 * Loads and shows the users who liked one event, fetched from the server as a JSON array and
 * listed in a RecyclerView with pull-to-refresh. onCreateView reads the event from its arguments,
 * builds the view once and starts the first fetch. getData sends the request, parseGetDataResponse
 * fills mDataList, and showContentList hands a copy of that list to the adapter. Tapping a row or
 * a profile image opens that user's profile, and the navigation button starts routing from the
 * last location delivered through locationUpdated. A swipe, or a tap on the empty view, fetches
 * again with refresh set, which clears the list first.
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
import com.google.gson.GsonBuilder;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.adapters.EventLikedUserListAdapter;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.EventData;
import com.valnetia.life.datamodel.EventLikeUserListData;
import com.valnetia.life.listener.VolleyStringResponseListener;
import com.valnetia.life.utils.VolleyStringGetRequest;
import com.valnetia.life.view.EmptyMessageView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Serves as its own item-click, refresh and click listener, so the adapter, the SwipeRefreshLayout
 * and the empty view all call back into this instance.
 */
public class EventLikedUserListFragment extends BaseFragment implements EventLikedUserListAdapter.EventLikeItemClickListener, SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    private View rootView;
    private TextView emptyTextView;
    private RecyclerView mRecyclerView;
    /**
     * Created on the first successful load and reused afterwards; null until then.
     */
    EventLikedUserListAdapter mListAdapter;

    private SwipeRefreshLayout refreshLayout;
    private LoadingView loadingView;
    private MessageView messageView;
    private ActionBar actionBar;
    private EmptyMessageView memptyView;
    /**
     * Stays 0 when no event argument was passed, and that 0 is then sent as the ContentId.
     */
    private int eventId;
    private EventData eventListData;
    /**
     * Null until locationUpdated has run at least once; navigation is skipped while it is null.
     */
    private Location mLastLocation;
    /**
     * Backing list of likers; the adapter only ever receives copies of it.
     */
    private ArrayList<EventLikeUserListData> mDataList=new ArrayList<>();
    /**
     * Argument key under which the caller stores the event serialized as JSON.
     */
    public static final String KEY_EVENT_DETAIL_TO_EVENT_LIKED_LIST="eventdetailtolikedeventlist";
    private Gson mGson;

    public static EventLikedUserListFragment getInstance()
    {
       return  new EventLikedUserListFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("");
        // The date pattern uses kk, hour-of-day from 1 to 24, so the event's date fields must use
        // that layout to deserialize.
        Gson mGson=new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();
        // Arguments are parsed on every onCreateView call, even when the cached view is reused.
        if (getArguments()!=null && getArguments().containsKey(KEY_EVENT_DETAIL_TO_EVENT_LIKED_LIST))
        {
            eventListData=mGson.fromJson(getArguments().getString(KEY_EVENT_DETAIL_TO_EVENT_LIKED_LIST),EventData.class);
            eventId=eventListData.getEventId();
        }

        // The view is inflated once and kept in rootView, so coming back to this fragment reuses
        // it and does not fetch again; only the first creation calls getData.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_event_like_user_list, container, false);

            loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
            messageView = (MessageView) rootView.findViewById(R.id.messageView);
            refreshLayout= (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);
            mRecyclerView= (RecyclerView) rootView.findViewById(R.id.contentList);
            memptyView= (EmptyMessageView) rootView.findViewById(R.id.emptyView);

            int color = getResources().getColor(R.color.colorPrimary);
            // SwipeRefreshLayout cycles through the colors it is given, so passing the primary
            // color four times keeps the spinner a single color.
            refreshLayout.setColorSchemeColors(color, color, color, color);
            refreshLayout.setOnRefreshListener(this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            memptyView.setOnClickListener(this);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            // First load runs without refresh, so mDataList is filled only if it is still empty.
            getData(false);

        }
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation pops this fragment off the host's stack instead of finishing the
                // activity.
                activityCallback.popFragments();
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }
    @Override
    public void locationUpdated(Location location)
    {
        super.locationUpdated(location);
        mLastLocation=location;
    }
    @Override
    public void onProfileImageClicked(EventLikeUserListData item) {
        DetailProfileFragment fragment_profile = DetailProfileFragment.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("useruniquename", item.getUserProfileUniqueName());
        fragment_profile.setArguments(bundle);
        activityCallback.pushFragments("",fragment_profile,true,true );
    }

    /**
     * Does the same as a profile-image tap: opens the user's profile, keyed by the unique profile
     * name.
     */
    @Override
    public void onListClicked(EventLikeUserListData item) {
        DetailProfileFragment fragment_profile = DetailProfileFragment.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("useruniquename", item.getUserProfileUniqueName());
        fragment_profile.setArguments(bundle);
        activityCallback.pushFragments("",fragment_profile,true,true );
    }

    @Override
    public void onNavigationButtonClicked(EventLikeUserListData item) {
        // The item's coordinates arrive as strings and are parsed with Double.valueOf; the origin
        // is the last known device location, labelled Current Location.
        if(mLastLocation!=null) {
            commonObj.startNavigation(mLastLocation.getLatitude(), mLastLocation.getLongitude(), "Current Location", Double.valueOf(item.getLatitude()), Double.valueOf(item.getLongitude()), item.getUserName());

        }
    }

    @Override
    public void onRefresh() {
        getData(true);
    }

    /**
     * With no network it only stops the spinner and shows the message view. Otherwise it shows the
     * loading view and sends a GET for the likers of eventId with the default login headers. Both
     * callbacks check getView() first, because the reply can arrive after the fragment's view is
     * gone.
     */
    private void getData(final boolean refresh) {
        if (!commonObj.isNetworkAvailable()) {
            refreshLayout.setRefreshing(false);
            messageView.show();
        } else {
            loadingView.show();
            String url = Common.BASE_URL + "Like/LikeUserList?ContentId="+eventId+"&LikeCommentTypeId=15";
            VolleyStringGetRequest stringRequest = new VolleyStringGetRequest(getActivity(), url, LoginManager.getInstance(getActivity()).getDefaultHeaders(), new VolleyStringResponseListener() {
                @Override
                public void onResponse(String response) {
                    // A body that is not valid JSON is handled like a network error: the spinner
                    // stops and the message view is shown.
                    if (getView() != null && JSONUtils.isJSONValid(response)) {
                        loadingView.hide();
                        parseGetDataResponse(response,refresh);
                    } else if (getView() != null) {
                        loadingView.hide();
                        refreshLayout.setRefreshing(false);
                        messageView.show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (getView() != null) {
                        loadingView.hide();
                        refreshLayout.setRefreshing(false);
                        messageView.show();
                    }
                }
            });
            requestQueue.add(stringRequest);
        }
    }
    /**
     * Trace: with refresh true, the list is cleared, then the parsed array is added and shown.
     * With refresh false and items already present, the current mDataList is shown again and the
     * parsed array is not added. The empty view appears exactly when the list ends up empty.
     */
    private void parseGetDataResponse(String response,boolean refresh)
    {
        Gson gson = new Gson();
        EventLikeUserListData[] data = gson.fromJson(response, EventLikeUserListData[].class);
        if (refresh)
            mDataList.clear();
        if (!mDataList.isEmpty()) {
            showContentList(mDataList);
        }
        else {mDataList.addAll(Arrays.asList(data));
            showContentList(mDataList);
        }
        if (!mDataList.isEmpty())
            showEmptyView(false);
        else
            showEmptyView(true);


    }
    private void showEmptyView(boolean flag) {
        if (flag) {
            memptyView.showMessageWithText("No data found");
        } else {
            memptyView.hide();
        }
    }

    private void showContentList(ArrayList<EventLikeUserListData> mlist) {
        // Stopping the spinner here ends a pull-to-refresh once data is shown.
        refreshLayout.setRefreshing(false);

        if (mListAdapter == null) {

            // The adapter receives copies, so a later clear or addAll on mDataList does not change
            // what it holds until replaceData is called.
            mListAdapter=new EventLikedUserListAdapter(new ArrayList<EventLikeUserListData>(mlist),EventLikedUserListFragment.this,commonObj.getDefaultFontOne());

            mRecyclerView.setAdapter(mListAdapter);
        }
        mListAdapter.setLoading(false);
        mListAdapter.replaceData(new ArrayList<EventLikeUserListData>(mlist));
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            // Tapping the empty message retries with refresh, so any old list is cleared first.
            case R.id.emptyView:
                getData(true);
                break;
        }
    }
}
