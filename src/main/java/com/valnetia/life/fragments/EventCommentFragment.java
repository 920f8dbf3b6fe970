/*
 * Shows the comment thread of one event and lets the user post comments with @-mentions, like
 * comments and delete them. The event arrives as JSON in the fragment arguments, and its id drives
 * a GET whose array fills mDataList; copies of that list feed the adapter. Posting rewrites
 * mention spans into numbered placeholders plus a comma-separated id list, sends a POST, and on
 * success reloads the whole list. Mention suggestions come from a friend-search POST whose
 * results, minus friends already mentioned, go back to the editor under the bucket name that
 * onQueryReceived returns. Every network callback checks getView() first, so responses that arrive
 * after the view is gone are ignored.
 */
package com.valnetia.life.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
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
import com.valnetia.life.adapters.EventCommentAdapter;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.EventCommentData;
import com.valnetia.life.datamodel.EventData;
import com.valnetia.life.datamodel.StatusMentionSearchData;
import com.valnetia.life.listener.VolleyStringResponseListener;
import com.valnetia.life.utils.ImageLoaderDisplayOption;
import com.valnetia.life.utils.VolleyStringGetRequest;
import com.valnetia.life.utils.VolleyStringPostRequest;
import com.valnetia.life.view.EmptyMessageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click handler for the post button and the empty view, the mention-query receiver
 * for the rich editor, the adapter's item callback and the pull-to-refresh listener.
 */
public class EventCommentFragment extends BaseFragment implements View.OnClickListener, QueryTokenReceiver, EventCommentAdapter.EventCommentItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Argument key whose value must be an EventData serialized as JSON; it is parsed with the date
     * pattern configured in onCreateView.
     */
    public static final String KEY_EVENT_DETAIL_TO_EVENT_COMMENT = "eventdetailtoeventcomment";
    /**
     * Stays 0 when the arguments lack the event key, and that 0 is then used in the request URL
     * and the post parameters.
     */
    int eventId;
    EventData eventListData;
    int mposition;
    private View rootView;
    private RecyclerView mRecyclerView;
    private ActionBar actionBar;
    private TextView CommentPost;
    private Gson mGson;
    /**
     * The fragment's own copy of the comments. The adapter always receives separate copies, so
     * deletes and likes must update both this list and the adapter, at matching positions.
     */
    private ArrayList<EventCommentData> mDataList = new ArrayList<>();
    private EventCommentAdapter mListAdapter;
    private EmptyMessageView memptyView;

    private SwipeRefreshLayout refreshLayout;
    private RichEditorView commentDescriptionEditText;
    private LoadingView loadingView;
    private MessageView mMessageView;

    /**
     * Sets no arguments; the caller must attach a bundle with the event JSON under the key above
     * before the view is created.
     */
    public static EventCommentFragment getInstance() {
        EventCommentFragment fragment = new EventCommentFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Enabling the options menu is what routes the toolbar home button to
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Comments");

        // In this pattern "kk" is the 1-24 hour field. The instance is only used for the argument
        // JSON; server responses are parsed with a default Gson.
        mGson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd kk:mm:ss")
                .create();
        // Runs on every view creation, so the event data is re-read from the arguments even when
        // the cached root view is reused.
        if (getArguments() != null && getArguments().containsKey(KEY_EVENT_DETAIL_TO_EVENT_COMMENT)) {
            eventListData = mGson.fromJson(getArguments().getString(KEY_EVENT_DETAIL_TO_EVENT_COMMENT), EventData.class);
            eventId = eventListData.getEventId();
        }
        // The root view is kept in a field, so inflation, listener setup and the first load happen
        // once per fragment instance. Returning from the back stack shows the existing list
        // without fetching again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_event_comment, container, false);
            loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
            mMessageView = (MessageView) rootView.findViewById(R.id.messageView);

            CommentPost = (TextView) rootView.findViewById(R.id.commentPostText);
            CommentPost.setOnClickListener(this);
            commentDescriptionEditText = (RichEditorView) rootView.findViewById(R.id.event_comment_description_edittext);
            commentDescriptionEditText.setSuggestionsListBuilder(new CustomSuggestionListBuilder(mImageLoader, ImageLoaderDisplayOption.mDisplayImageOptions));

            commentDescriptionEditText.setEditTextBackground(R.drawable.rounded_edittext);
            commentDescriptionEditText.setQueryTokenReceiver(this);
            commentDescriptionEditText.displayTextCounter(false);
            commentDescriptionEditText.setEditTextShouldWrapContent(true);
            commentDescriptionEditText.setListView((ListView) rootView.findViewById(R.id.suggestions_list1));

            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.contentList);
            memptyView = (EmptyMessageView) rootView.findViewById(R.id.emptyView);

            // The same colour is passed for every slot of the refresh spinner's colour scheme, so
            // it does not cycle through colours.
            final int color = getResources().getColor(R.color.colorPrimary);
            refreshLayout.setColorSchemeColors(color, color, color, color);
            refreshLayout.setOnRefreshListener(this);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            memptyView.setOnClickListener(this);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            // The first load scrolls to the newest comment and does not clear the list.
            getCommentData(true, false);
        }


        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled; any other item returns false so other handlers may still
        // consume it.
        boolean returnValue = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                activityCallback.popFragments();
                returnValue = true;
                break;
        }
        return returnValue;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commentPostText:
                // Trimming means a comment made only of spaces is rejected with an alert instead
                // of being sent.
                if (!commentDescriptionEditText.getText().toString().trim().isEmpty()) {

                    MentionsEditable text = commentDescriptionEditText.getText();
                    List<MentionSpan> spans = commentDescriptionEditText.getMentionSpans();
                    int count = 1;
                    String postDesc = text.toString();
                    // Edits go into a copy of the editor text, so the spans keep their positions
                    // in the original while names are rewritten.
                    SpannableStringBuilder descBuilder = new SpannableStringBuilder(text);
                    StringBuilder taggedProfileIds = new StringBuilder();
                    // Replace each mentioned user name with a numbered placeholder and collect the tagged ids
                    for (MentionSpan span : spans) {

                        int friendProfileId = ((StatusMentionSearchData) span.getMention()).getFriendProfileId();
                        String friendUserName = ((StatusMentionSearchData) span.getMention()).getFriendUserName();
                        // The user name is matched as plain text at or after the mention's own
                        // position, and only that occurrence is rewritten. Numbers follow the order of
                        // getMentionSpans. Example: "hi Ann and Bob" with spans Ann(7) and Bob(9)
                        // becomes "hi para:1 and para:2", and the ids become "7,9,".
                        int nameStart = descBuilder.toString().indexOf(friendUserName, Math.max(descBuilder.getSpanStart(span), 0));
                        if (nameStart != -1) {
                            descBuilder.replace(nameStart, nameStart + friendUserName.length(), "para:" + count);
                        }
                        taggedProfileIds.append(String.valueOf(friendProfileId));
                        taggedProfileIds.append(",");
                        count++;

                    }
                    postDesc = descBuilder.toString();
                    // The editor is cleared before the request is sent, so the typed text is not
                    // restored if the post fails.
                    commentDescriptionEditText.setText("");
                    String tagProfileIdString = "";
                    // Drops the trailing comma, turning "7,9," into "7,9". With no mentions the
                    // empty string is sent as TagProfileId.
                    if (taggedProfileIds.length() > 0) {
                        tagProfileIdString = taggedProfileIds.substring(0, taggedProfileIds.length() - 1);

                    }
                    PostFeedback(postDesc, tagProfileIdString);
                } else {
                    commonObj.showAlertDialog("Please Enter Comment!");
                }
                break;
            case R.id.emptyView:
                refreshData();
                break;
        }
    }

    /**
     * Same behaviour as pull-to-refresh: the list is cleared and refetched, with no scroll to the
     * end.
     */
    public void refreshData() {
        getCommentData(false, true);
    }

    /**
     * Pushes a fresh profile fragment onto the activity's stack with an empty argument bundle.
     */
    public void startProfileActivity(String userName) {
        DetailProfileFragment fragmen_profile = DetailProfileFragment.getInstance();
        Bundle mBundle = new Bundle();
        fragmen_profile.setArguments(mBundle);
        activityCallback.pushFragments("", fragmen_profile, true, true);
    }

    /**
     * Starts the friend search asynchronously and returns the bucket name at once. parseResponse
     * must report its results under the same name so the editor can match them to this query.
     */
    @Override
    public List<String> onQueryReceived(@NonNull QueryToken queryToken) {

        List<String> buckets = Collections.singletonList("cities-memory");

        getSearchData(queryToken);
        return buckets;
    }

    /**
     * Posting to the view defers the scroll until after the pending layout of new adapter data.
     * With zero or one comment nothing scrolls.
     */
    private void scrollMyListViewToBottom() {
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (mDataList.size() > 1)
                    mRecyclerView.smoothScrollToPosition(mDataList.size() - 1);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * needToScroll decides whether the list jumps to the last comment after loading; refresh
     * decides whether existing comments are discarded first. When offline, only the message view
     * is shown and no request is made.
     */
    private void getCommentData(final boolean needToScroll, final boolean refresh) {
        if (!commonObj.isNetworkAvailable()) {
            mMessageView.show();
        } else {
            loadingView.show();
            String url = Common.BASE_URL + "Comment/GetAllChildComments?id=" + eventId + "&likeId=15&ActivityId=0";
            VolleyStringGetRequest stringRequest = new VolleyStringGetRequest(getActivity(),
                    url, LoginManager.getInstance(getActivity()).getDefaultHeaders(),
                    new VolleyStringResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            // The response is processed only when the view still exists and the
                            // body is valid JSON.
                            if ((getView() != null) && (JSONUtils.isJSONValid(response))) {
                                loadingView.hide();
                                parseGetDataResponse(needToScroll, response, refresh);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() != null) {
                        loadingView.hide();
                        // Stops the pull-to-refresh spinner on failure; on success showContentList
                        // does this instead.
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
            requestQueue.add(stringRequest);

        }


    }

    /**
     * After an optional clear, server data is used only when the list is empty. A first load or
     * any refresh therefore takes the server array. A non-refresh load while, say, 3 comments are
     * already held just redisplays those 3 and discards the response.
     */
    private void parseGetDataResponse(final boolean needToScroll, String data, boolean refresh) {
        EventCommentData[] eventCommentListData = new Gson().fromJson(data, EventCommentData[].class);
        if (refresh) {
            mDataList.clear();
        }
        if (!mDataList.isEmpty()) {
            showContentList(mDataList);
        } else {
            mDataList.addAll(Arrays.asList(eventCommentListData));
            showContentList(mDataList);

        }
        if (!mDataList.isEmpty()) {
            showEmptyView(false);
        } else {
            showEmptyView(true);
        }
        // The new comment count is pushed into the shared event object and handed to MainActivity,
        // which receives it after every load.
        eventListData.setCommentCount(mDataList.size());
        if (getActivity() != null) {
            ((MainActivity) getActivity()).UpdateEventMapData(eventListData);
        }
        if (needToScroll) {
            scrollMyListViewToBottom();
        }
    }

    private void showEmptyView(boolean show) {
        if (show)
            memptyView.showMessageWithText("No data found.");
        else {
            memptyView.hide();
        }
    }

    /**
     * The adapter is created only on the first call. Later calls replace its data with a fresh
     * copy, so later changes to mDataList reach the adapter only through explicit update calls.
     */
    private void showContentList(ArrayList<EventCommentData> mlist) {
        // Ends any pull-to-refresh animation, since every successful load passes through here.
        refreshLayout.setRefreshing(false);
        if (mListAdapter == null) {
            mListAdapter = new EventCommentAdapter(new ArrayList<>(mlist), this, commonObj.getDefaultFontOne());
            mRecyclerView.setAdapter(mListAdapter);
        }
        mListAdapter.setLoading(false);
        mListAdapter.replaceData(new ArrayList<>(mlist));

    }

    /**
     * Opens the sender's profile, passing the sender's unique name under the "useruniquename" key.
     */
    @Override
    public void onProfileImageClicked(EventCommentData data) {
        DetailProfileFragment fragmen_profile = DetailProfileFragment.getInstance();
        Bundle mBundle = new Bundle();
        mBundle.putString("useruniquename", data.getSenderUserUniqueName());
        fragmen_profile.setArguments(mBundle);
        activityCallback.pushFragments("", fragmen_profile, true, true);
    }

    @Override
    public void onclickFrontView(EventCommentData data) {
    }

    @Override
    public void onDeletecomment(EventCommentData data, int layoutPosition) {
        DeleteComment(data, layoutPosition);
    }

    @Override
    public void onLikeEventComment(EventCommentData data, int layoutPosition) {
        LikeComment(data, layoutPosition);
    }

    /**
     * The tagged user's numeric value is passed as a string under the same "useruniquename" key
     * used for senders.
     */
    @Override
    public void onTaggedUserClick(long data) {
        DetailProfileFragment fragmen_profile = DetailProfileFragment.getInstance();
        Bundle mBundle = new Bundle();
        mBundle.putString("useruniquename", String.valueOf(data));
        fragmen_profile.setArguments(mBundle);
        activityCallback.pushFragments("", fragmen_profile, true, true);
    }

    @Override
    public void onRefresh() {
        getCommentData(false, true);
    }

    /**
     * Sends the comment, user-activity and activity ids to the delete endpoint. Offline, it stops
     * the refresh spinner and shows the message view instead.
     */
    public void DeleteComment(final EventCommentData mCommentData, final int layoutPosition) {
        if (!commonObj.isNetworkAvailable()) {
            refreshLayout.setRefreshing(false);
            mMessageView.show();
        } else {
            loadingView.show();
            Map<String, String> params = new HashMap();
            params.put("CommentId", String.valueOf(mCommentData.getCommentId()));
            params.put("UserActivityId", String.valueOf(mCommentData.getUserActivityId()));
            params.put("ActivityId", mCommentData.getActivityId());

            String uri = Common.BASE_URL + "comment/DeleteChildCommentUserActivities";
            VolleyStringPostRequest stringRequest = new VolleyStringPostRequest(getActivity(),
                    uri, new VolleyStringResponseListener() {
                @Override
                public void onResponse(String data) {
                    if (getView() != null) {
                        loadingView.hide();
                        try {
                            // Only checks that the body parses as a JSON object; its content is
                            // not examined. A non-object body throws here, and the comment is then
                            // left in place.
                            JSONObject jObj = new JSONObject(data);
                            // -1 is RecyclerView's "no position" value. In that case nothing is
                            // removed from the list, but the count below is still sent.
                            if (mListAdapter != null && layoutPosition != -1) {
                                // Removal from mDataList uses equals on the comment object, while
                                // the adapter removes by position, so the two must refer to the
                                // same row.
                                mDataList.remove(mCommentData);
                                mListAdapter.updateDeletedData(layoutPosition);
                            }
                            eventListData.setCommentCount(mDataList.size());
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).UpdateEventMapData(eventListData);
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
                        loadingView.hide();
                    }
                }
            }, LoginManager.getInstance(getActivity()).getDefaultHeaders(), params);

            requestQueue.add(stringRequest);

        }
    }

    /**
     * Sends a like for the comment with a fixed ActivityId of "55", addressed to the comment's
     * author profile. Offline, it behaves the same as delete.
     */
    public void LikeComment(final EventCommentData mCommentData, final int layoutPosition) {
        if (!commonObj.isNetworkAvailable()) {
            refreshLayout.setRefreshing(false);
            mMessageView.show();
        } else {
            loadingView.show();
            Map<String, String> params = new HashMap();
            params.put("CommentId", String.valueOf(mCommentData.getCommentId()));
            params.put("ActivityId", "55");
            params.put("UserActivityId", mCommentData.getUserActivityId());
            params.put("ToUserProfileId", String.valueOf(mCommentData.getFromUserProfileId()));
            String uri = Common.BASE_URL + "Comment/ChildCommentLike";
            VolleyStringPostRequest stringRequest = new VolleyStringPostRequest(getActivity(),
                    uri, new VolleyStringResponseListener() {
                @Override
                public void onResponse(String data) {
                    if (getView() != null) {
                        loadingView.hide();
                        try {
                            JSONObject jObj = new JSONObject(data);
                            if (mListAdapter != null && layoutPosition != -1) {
                                // Updates the local copy instead of reloading, for example turning
                                // a like count of 4 into 5 and marking it liked. This relies on
                                // the mDataList index matching the adapter's layout position.
                                mDataList.get(layoutPosition).setCommentLikeCount(mDataList.get(layoutPosition).getCommentLikeCount() + 1);
                                mDataList.get(layoutPosition).setUserLikeIt(true);

                                mListAdapter.updateData(layoutPosition, mDataList.get(layoutPosition));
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
                        loadingView.hide();
                    }
                }
            }, LoginManager.getInstance(getActivity()).getDefaultHeaders(), params);

            requestQueue.add(stringRequest);

        }
    }

    /**
     * Builds a raw Volley POST with a JSON body, because the search endpoint takes JSON rather
     * than form parameters. The headers come from LoginManager at send time.
     */
    public void getSearchData(final QueryToken queryToken) {
        StringRequest sr = null;
        try {
            final String uri = Common.BASE_URL + "friend/myfriendsfortag";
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
                        // Sends the typed mention keywords, always asking for page 1 and passing 0
                        // as the circle group.
                        params.put("FriendSearchText", queryToken.getKeywords());
                        params.put("PageNumber", String.valueOf(1));
                        params.put("CircleGroupId", String.valueOf(0));


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Encodes the body as UTF-8 to match the declared content type, and falls back
                    // to the platform default charset only if UTF-8 is unavailable.
                    try {
                        return params.toString().getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return params.toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The custom retry policy is set before queuing. Offline, the request is not queued, the
        // message view is shown and the pending query gets no suggestions.
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * Any exception, such as a response that is not a JSON array, is swallowed, so the editor
     * simply receives no suggestions. An empty array also sends nothing back.
     */
    private void parseResponse(String response, QueryToken queryToken) {
        try {
            StatusMentionSearchData[] friendListData = new Gson().fromJson(response, StatusMentionSearchData[].class);

            if (friendListData.length > 0) {
                List<StatusMentionSearchData> suggestions = new ArrayList<>();
                suggestions.addAll(Arrays.asList(friendListData));
                List<MentionSpan> mLiSpan = commentDescriptionEditText.getMentionSpans();
                // Drop friends that are already mentioned in the comment
                for (MentionSpan data : mLiSpan) {
                    int friendProfileId = ((StatusMentionSearchData) data.getMention()).getFriendProfileId();
                    int index = commonObj.indexOfSearchData(suggestions, String.valueOf(friendProfileId));
                    if (index != -1) {
                        suggestions.remove(index);
                    }
                }
                SuggestionsResult result = new SuggestionsResult(queryToken, suggestions);

                // The bucket name must equal the one returned by onQueryReceived, or the editor
                // will not show these results.
                commentDescriptionEditText.onReceiveSuggestionsResult(result, "cities-memory");
            }

        } catch (Exception e) {
        }
    }

    /**
     * Addresses the comment to the event's creator, with fixed comment-type "15" and activity "54"
     * values. desc already contains the numbered mention placeholders, and tagProfileIds lists the
     * matching ids in the same order.
     */
    public void PostFeedback(String desc, String tagProfileIds) {
        if (!commonObj.isNetworkAvailable()) {
            refreshLayout.setRefreshing(false);
            mMessageView.show();
        } else {
            loadingView.show();
            Map<String, String> params = new HashMap();
            params.put("EventId", String.valueOf(eventId));
            params.put("ToUserProfileId", String.valueOf(eventListData.getCreatedBy()));
            params.put("LikeCommentTypeId", "15");
            params.put("ActivityId", "54");
            params.put("CommentDescription", desc);
            params.put("TagProfileId", tagProfileIds);
            String uri = Common.BASE_URL + "Event/CommentOnEvent";
            VolleyStringPostRequest stringRequest = new VolleyStringPostRequest(getActivity(),
                    uri, new VolleyStringResponseListener() {
                @Override
                public void onResponse(String data) {
                    if (getView() != null) {
                        CommonApplication.getInstance().logDebug(data);
                        loadingView.hide();
                        // The response body is only logged. The list is then cleared, refetched
                        // and scrolled to the last item, so the new comment appears from server
                        // data rather than being added locally.
                        getCommentData(true, true);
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
    }
}
