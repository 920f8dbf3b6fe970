/*
 * Shows a paged, pull-to-refresh list of friends' upcoming birthdays and lets the user post a
 * birthday message that can mention other friends. getData fetches pages of ten with the shared
 * current_page counter, and parseGetDataResponse merges the results into mDataList, which
 * showContentList hands to the adapter as a copy. Adapter callbacks open a profile, a chat or
 * navigation, or the message popup. setupFriendRequestView must run before sending, because it
 * records the recipient that getSearchData and sendBirthdayMessage rely on. Every network callback
 * checks getView() first, so a response that arrives after the view is gone changes nothing.
 */
package com.valnetia.life.fragments;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.MentionsEditable;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import com.linkedin.android.spyglass.ui.RichEditorView;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.adapters.CustomSuggestionListBuilder;
import com.valnetia.life.adapters.UpComingBirthdayAdapter;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.StatusMentionSearchData;
import com.valnetia.life.datamodel.UpcomingBirthdayData;
import com.valnetia.life.listener.VolleyStringResponseListener;
import com.valnetia.life.utils.EndlessRecyclerOnScrollListener;
import com.valnetia.life.utils.ImageLoaderDisplayOption;
import com.valnetia.life.utils.VolleyStringGetRequest;
import com.valnetia.life.utils.VolleyStringPostRequest;
import com.valnetia.life.view.EmptyMessageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class UpComingBirthdayFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, QueryTokenReceiver, UpComingBirthdayAdapter.UpcommingBirthdayItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private MessageView mMessageView;

    private LoadingView mLoadingView;

    private View birthdayView;

    private RichEditorView messageEditText;

    private TextView searchNoRecordText;

    private RecyclerView mRecyclerView;

    private UpComingBirthdayAdapter mListAdapter;

    /**
     * Bundle keys read by DetailProfileFragment when it opens a user's profile.
     */
    private String KEY_USER_UNIQUE_NAME = "useruniquename";
    private String KEY_ADD_TO_CIRCLE_VISIBILITY = "addtocirclevisibility";

    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;

    /**
     * The fragment's own list of every loaded row. The adapter only ever receives copies of it,
     * made in showContentList.
     */
    private ArrayList<UpcomingBirthdayData> mDataList = new ArrayList<UpcomingBirthdayData>();

    private SwipeRefreshLayout refreshLayout;

    private EmptyMessageView memptyView;

    private ActionBar actionBar;

    /**
     * Adapter position of the row whose popup is open. sendBirthdayMessage uses it to find the
     * recipient and to mark that row as wished.
     */
    private int sendMessageposition = 0;

    /**
     * Profile id of the birthday friend, set in setupFriendRequestView and sent as FriendProfileId
     * with each mention search.
     */
    private long birthdayUserProfileId = 0;

    /**
     * Next page to request. It starts at 1, goes up by one after each parsed page and goes back to
     * 1 only on an online refresh.
     */
    private int current_page = 1;

    /**
     * Last location from locationUpdated. It stays null until the first update, and
     * onNavigateButton does nothing until then.
     */
    private Location mLastLocation;

    public static UpComingBirthdayFragment getInstance() {
        return new UpComingBirthdayFragment();
    }

    /**
     * The view is inflated once and reused on later onCreateView calls, so returning to this
     * fragment keeps its list and sends no new request.
     */
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        // The title is set outside the rootView check so it is restored every time the view is
        // handed back.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Upcoming Birthday");

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_upcoming_birthday, container, false);

            mMessageView = (MessageView) rootView.findViewById(R.id.messageView);

            mLoadingView = (LoadingView) rootView.findViewById(R.id.loadingView);


            birthdayView = rootView.findViewById(R.id.edit_requestView);
            birthdayView.setVisibility(View.GONE);
            messageEditText = (RichEditorView) birthdayView.findViewById(R.id.birthday_message_edittext);

            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.contentList);
            memptyView = (EmptyMessageView) rootView.findViewById(R.id.emptyView);

            int color = getResources().getColor(R.color.colorPrimary);
            refreshLayout.setColorSchemeColors(color, color, color, color);

            refreshLayout.setOnRefreshListener(this);

            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(linearLayoutManager);

            memptyView.setOnClickListener(this);

            mRecyclerView.setLayoutManager(linearLayoutManager);
            // Asks for the next page when the list scrolls near its end. The isLoading check stops
            // a second page request while one is still running.
            mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore() {
                    if (!mListAdapter.isLoading()) {

                        getData(true, false, false);
                    }
                }
            };


            // The first load passes showLoadingUI=true so the full-screen spinner shows. It is not
            // a load-more, so the empty list takes the response in parseGetDataResponse.
            getData(false, false, true);
            mRecyclerView.addOnScrollListener(mEndlessRecyclerOnScrollListener);

        }

        return rootView;
    }

    @Override
    public void locationUpdated(Location location) {
        super.locationUpdated(location);
        // Kept only to give navigation a starting point.
        mLastLocation = location;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home item is handled. Any other item returns false, so other handlers can take
        // it.
        boolean bReturn = false;

        switch (item.getItemId()) {
            case android.R.id.home:

                activityCallback.popFragments();
                bReturn = true;
                break;

        }

        return bReturn;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Tapping the empty-state view retries through the same path as pull-to-refresh.
            case R.id.emptyView:
                refereshData();
                break;

            case R.id.friend_request_popup_cancelTextView:
                commonObj.hideKeyboard(getActivity());
                animateFriendRequestView();
                break;

            case R.id.friend_request_popup_sendRequestTextView:
                commonObj.hideKeyboard(getActivity());

                // A blank or whitespace-only message sends nothing and leaves the popup open.
                if (!messageEditText.getText().toString().trim().isEmpty()) {
                    MentionsEditable text = messageEditText.getText();
                    List<MentionSpan> list = messageEditText.getMentionSpans();
                    int paranum = 1;

                    String mPostMessageString = text.toString();


                    // Each mention is replaced by a "para:N" placeholder and its profile id collected
                    StringBuilder tagProfileId = new StringBuilder();
                    int profileId;
                    String userName;
                    for (MentionSpan span : list) {
                        profileId = ((StatusMentionSearchData) span.getMention()).getFriendProfileId();
                        userName = ((StatusMentionSearchData) span.getMention()).getFriendUserName();

                        // Pattern.quote makes the user name match literally even if it holds regex
                        // characters, and replaceFirst changes only the first match. For example,
                        // with mentions Ann (id 5) and Bob (id 9), "Hi Ann and Bob" becomes "Hi
                        // para:1 and para:2" and tagProfileId becomes "5,9,".
                        mPostMessageString = mPostMessageString.replaceFirst(Pattern.quote(userName), "para:" + paranum);
                        tagProfileId.append(String.valueOf(profileId));
                        tagProfileId.append(",");
                        paranum++;
                    }

                    String tagProfileIdString = "";
                    // Drops the trailing comma ("5,9," becomes "5,9"). With no mentions the string
                    // stays empty.
                    if (tagProfileId.length() > 0) {
                        tagProfileIdString = tagProfileId.substring(0, tagProfileId.length() - 1);
                    }

                    sendBirthdayMessage(mPostMessageString, tagProfileIdString);
                }

                break;
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @NonNull
    @Override
    public List<String> onQueryReceived(@NonNull QueryToken queryToken) {
        // This bucket name must match the one passed to onReceiveSuggestionsResult in
        // parseResponse, because Spyglass shows results only for the buckets returned here.
        // Results come back later, through the network request.
        List<String> buckets = Collections.singletonList("cities-memory");


        getSearchData(queryToken);

        return buckets;
    }

    /**
     * This toggles visibility with no animation. Both the cancel button and a successful send rely
     * on it to hide the popup that onWishBirthday showed.
     */
    private void animateFriendRequestView() {
        if (birthdayView.getVisibility() == View.VISIBLE)
            birthdayView.setVisibility(View.GONE);
        else
            birthdayView.setVisibility(View.VISIBLE);


    }

    private void setupFriendRequestView(int position) {

        // The position must be inside mDataList, or get throws. Storing the friend's id here
        // limits later mention searches to that friend.
        UpcomingBirthdayData data = mDataList.get(position);
        birthdayUserProfileId = data.getFriendProfileId();


        // The editor is set up again each time the popup opens. This keeps the suggestion list,
        // the query receiver and the click listeners in place before the text is filled in.
        messageEditText.setSuggestionsListBuilder(new CustomSuggestionListBuilder(mImageLoader, ImageLoaderDisplayOption.mDisplayImageOptions));
        messageEditText.setEditTextBackground(0);
        messageEditText.setQueryTokenReceiver(this);
        messageEditText.displayTextCounter(false);
        messageEditText.setEditTextShouldWrapContent(true);
        messageEditText.setListView((ListView) birthdayView.findViewById(R.id.suggestions_list1));
        messageEditText.setMaxLines(3);

        birthdayView.findViewById(R.id.friend_request_popup_cancelTextView).setOnClickListener(this);
        ((TextView) birthdayView.findViewById(R.id.friend_request_popup_sendRequestTextView)).setText("Post Message");
        birthdayView.findViewById(R.id.friend_request_popup_sendRequestTextView).setOnClickListener(this);
        mImageLoader.displayImage(Common.getImageUrl(data.getFriendImageUrl(), (int) getResources().getDimension(R.dimen.popup_image_width), (int) getResources().getDimension(R.dimen.popup_image_height)), ((ImageView) birthdayView.findViewById(R.id.friend_request_popup_ImageView)), ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
        ((TextView) birthdayView.findViewById(R.id.friend_request_popup_titleTextView)).setText(data.getFriendUserName());

        // Each time the popup opens, this replaces any earlier draft with the default greeting.
        messageEditText.setText("Happy Birthday!");
    }


    @Override
    public void onProfileImageClicked(String authorUniqueName) {

        DetailProfileFragment mFragment = DetailProfileFragment.getInstance();
        Bundle mBundle = new Bundle();
        mBundle.putString(KEY_USER_UNIQUE_NAME, authorUniqueName);
        mBundle.putBoolean(KEY_ADD_TO_CIRCLE_VISIBILITY, false);
        mFragment.setArguments(mBundle);
        activityCallback.pushFragments("", mFragment, true, true);
    }

    @Override
    public void onWishBirthday(UpcomingBirthdayData userData, int position) {
        // This position is saved first so the send and the later row update both point at this
        // friend.
        sendMessageposition = position;

        animateFriendRequestView();
        setupFriendRequestView(sendMessageposition);

    }

    @Override
    public void onSendMessage(UpcomingBirthdayData userData, int position) {
        MessageChatFragment mChatFragment;
        mChatFragment = MessageChatFragment.getInstance();
        Bundle mBundle = new Bundle();

        mBundle.putString(Common.KEY_OTHER_USER_IMAGE_URL, userData.getFriendImageUrl());
        // The chat screen gets the friend's id, name and image through these keys.
        mBundle.putLong(Common.KEY_OTHER_USER_ID, userData.getFriendProfileId());
        mBundle.putString(Common.KEY_OTHER_USER_NAME, userData.getFriendUserName());
        mChatFragment.setArguments(mBundle);
        activityCallback.pushFragments("", mChatFragment, true, true);

    }

    @Override
    public void onNavigateButton(UpcomingBirthdayData userData, int position) {

        // Navigation goes from the last known device location to the friend's stored coordinates,
        // labelled with the friend's name.
        if (mLastLocation != null)
            commonObj.startNavigation(mLastLocation.getLatitude(), mLastLocation.getLongitude(), "Current Location", userData.getLatitude(), userData.getLongitude(), userData.getFriendUserName());

    }


    /**
     * loadmore shows the adapter's footer spinner, refresh makes the response replace the list,
     * and showLoadingUI toggles the full-screen LoadingView. When offline, no request is sent:
     * only the swipe spinner stops and the offline message shows.
     */
    private void getData(final boolean loadmore, final boolean refresh, final boolean showLoadingUI) {


        if (!commonObj.isNetworkAvailable()) {
            refreshLayout.setRefreshing(false);
            mMessageView.show();
        } else {

            if (showLoadingUI)
                mLoadingView.show();

            if (loadmore)
                showContentLoading(true);

            // The page size is fixed at 10, and the page number comes from current_page as it is
            // when the request starts.
            String url = Common.BASE_URL + "friend/GetUpcomingFriendsBirthdayList?pageNo=" + current_page + "&pageSize=10";

            VolleyStringGetRequest stringRequest = new VolleyStringGetRequest(getActivity(), url, LoginManager.getInstance(getActivity()).getDefaultHeaders(), new VolleyStringResponseListener() {
                @Override
                public void onResponse(final String response) {

                    if (getView() != null) {
                        if (showLoadingUI)
                            mLoadingView.hide();
                        if (loadmore)
                            showContentLoading(false);
                        // A response that is not valid JSON only stops the swipe spinner. The page
                        // counter and the list stay as they are.
                        if (JSONUtils.isJSONValid(response)) {

                            parseGetDataResponse(response, loadmore, refresh);

                        } else {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (getView() != null) {
                        // On a network error the page counter is not advanced, so the next load
                        // asks for the same page again.
                        refreshLayout.setRefreshing(false);
                        if (showLoadingUI)
                            mLoadingView.hide();
                        if (loadmore)
                            showContentLoading(false);
                    }
                }
            });

            requestQueue.add(stringRequest);
        }
    }

    private void parseGetDataResponse(String response, boolean loadMore, boolean refresh) {

        final Gson gson = new Gson();

        UpcomingBirthdayData[] data = gson.fromJson(response, UpcomingBirthdayData[].class);

        // The counter goes up as soon as a page parses, even if the page is empty.
        current_page++;

        if (refresh)
            mDataList.clear();

        // Incoming rows are added only when loading more or when the list is empty, which includes
        // right after a refresh cleared it. A plain load that arrives while rows already exist
        // just shows the current list again and drops the new data.
        if (loadMore || mDataList.isEmpty()) {
            mDataList.addAll(Arrays.asList(data));
            showContentList(mDataList);

        } else
            showContentList(mDataList);

        // The empty state follows the merged list, not the last page. An empty later page leaves
        // the rows that were already loaded visible.
        if (!mDataList.isEmpty())
            showEmptyView(false);
        else
            showEmptyView(true);

    }

    private void showEmptyView(boolean isEmpty) {

        if (isEmpty)
            memptyView.showMessageWithText("No birthdays found.");
        else
            memptyView.hide();
    }

    /**
     * The adapter is created once, on the first response. Each call passes a fresh copy of mlist,
     * so the adapter never shares the fragment's list object. The copied elements are the same
     * objects, which is why setIsWished on mDataList shows up in the adapter.
     */
    private void showContentList(ArrayList<UpcomingBirthdayData> mlist) {
        refreshLayout.setRefreshing(false);

        if (mListAdapter == null) {
            mListAdapter = new UpComingBirthdayAdapter(new ArrayList<UpcomingBirthdayData>(mlist), UpComingBirthdayFragment.this,commonObj.getDefaultFontOne());
            mRecyclerView.setAdapter(mListAdapter);

        }
        mListAdapter.setLoading(false);
        mListAdapter.replaceData(new ArrayList<UpcomingBirthdayData>(mlist));
    }

    private void showContentLoading(boolean loading) {
        // The adapter does not exist before the first response arrives, so a load-more toggle then
        // is ignored.
        if (mListAdapter != null)
            mListAdapter.setLoading(loading);
    }


    public void getSearchData(final QueryToken queryToken) {

        if (!commonObj.isNetworkAvailable()) {
            refreshLayout.setRefreshing(false);
            mMessageView.show();

        } else {


            //Pass params

            Map<String, String> params = new HashMap<String, String>();
            // The search is tied to the birthday friend chosen in setupFriendRequestView. It
            // always asks for page 1 and sends 0 as the circle group.
            params.put("FriendProfileId", String.valueOf(birthdayUserProfileId));
            params.put("CircleGroupId", String.valueOf(0));
            // The typed mention text after the trigger character is the search term.
            params.put("FriendSearchText", queryToken.getKeywords());
            params.put("PageNumber", String.valueOf(1));

            String uri = Common.BASE_URL + "Friend/BirthdayFriendsForTag";

            VolleyStringPostRequest stringRequest = new VolleyStringPostRequest(getActivity(), uri, new VolleyStringResponseListener() {
                @Override
                public void onResponse(final String response) {

                    if (getView() != null) {
                        parseResponse(response, queryToken);

                    }
                }
            }, new Response.ErrorListener() {
                // Failed searches are ignored, so the editor simply shows no new suggestions.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }, LoginManager.getInstance(getActivity()).getDefaultHeaders(), params);

            requestQueue.add(stringRequest);
        }
    }

    private void parseResponse(final String response, QueryToken queryToken) {

        try {
            final Gson gson = new Gson();
            StatusMentionSearchData[] postData = gson.fromJson(response, StatusMentionSearchData[].class);

            // An empty result sends nothing to the editor.
            if (postData.length > 0) {
                List<StatusMentionSearchData> suggestions = new ArrayList<>();
                suggestions.addAll(Arrays.asList(postData));

                List<MentionSpan> mentionData = messageEditText.getMentionSpans();

                for (MentionSpan data : mentionData) {

                    int profileId = ((StatusMentionSearchData) data.getMention()).getFriendProfileId();


                    // skip users who are already mentioned
                    int index = commonObj.indexOfSearchData(suggestions, String.valueOf(profileId));
                    // indexOfSearchData returns -1 when there is no match. Any friend already
                    // mentioned in the text is removed, so the same person cannot be picked twice.
                    if (index != -1)
                        suggestions.remove(index);
                }


                SuggestionsResult result = new SuggestionsResult(queryToken, suggestions);
                // Any parse or cast failure in this block is swallowed by the catch, and no
                // suggestions are shown.
                messageEditText.onReceiveSuggestionsResult(result, "cities-memory");
            }
        } catch (Exception e) {

        }
    }


    public void sendBirthdayMessage(String mPostMessageString, String tagProfileIdString) {

        if (!commonObj.isNetworkAvailable()) {
            refreshLayout.setRefreshing(false);
            mMessageView.show();

        } else {

            // The full-screen spinner blocks the popup while the message is being sent.
            mLoadingView.show();

            Map<String, String> params = new HashMap<String, String>();
            params.put("ParentCommentId", "0");
            // The recipient comes from the saved popup position, not from birthdayUserProfileId.
            // ParentCommentId, LikeCommentTypeId and ActivityId are fixed values sent as is.
            params.put("ToUserProfileId", String.valueOf(mDataList.get(sendMessageposition).getFriendProfileId()));
            params.put("CommentDescription", mPostMessageString);
            params.put("LikeCommentTypeId", "7");
            params.put("ActivityId", "20");
            // This is the comma-joined id list built in onClick, or an empty string when there are
            // no mentions.
            params.put("TagProfileId", tagProfileIdString);

            String uri = Common.BASE_URL + "Activities/SendBirthdayMessage";


            VolleyStringPostRequest stringRequest = new VolleyStringPostRequest(getActivity(), uri, new VolleyStringResponseListener() {
                @Override
                public void onResponse(String response) {

                    if (getView() != null) {
                        mLoadingView.hide();
                        // A success closes the popup and marks the row as wished. Only that one
                        // adapter position is refreshed, and a failure leaves the popup open with
                        // its text.
                        animateFriendRequestView();
                        mDataList.get(sendMessageposition).setIsWished(1);
                        mListAdapter.updateData(sendMessageposition);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() != null) {
                        mLoadingView.hide();
                    }
                }
            }, LoginManager.getInstance(getActivity()).getDefaultHeaders(), params);

            requestQueue.add(stringRequest);
        }


    }


    @Override
    public void onRefresh() {
        refereshData();
    }

    /**
     * When online, the scroll listener and page are reset before the request, so the response
     * replaces the list instead of appending. A tap on the empty view also comes here.
     */
    private void refereshData() {
        // The counter and the endless-scroll state are reset only when online. Offline, getData
        // sends nothing and only stops the spinner, so the next real refresh still starts from
        // page 1.
        if (commonObj.isNetworkAvailable()) {
            mEndlessRecyclerOnScrollListener.reset();
            current_page = 1;
        }
        // refresh=true makes parseGetDataResponse clear the list before adding page 1.
        getData(false, true, false);
    }


}
