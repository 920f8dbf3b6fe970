/*
 * Runs a paged people search against the server and shows the results in a list that loads further
 * pages on scroll, with a popup for sending a friend request into a chosen group. Typing or the
 * keyboard search action sets searchText and resets current_page to 1; getData builds a GET URL
 * from the text, page and last known location, and parseGetDataResponse appends the decoded rows,
 * advances the page and hands a copy to the adapter. Row callbacks from SearchListAdapter open a
 * profile, open a chat or, for rows not yet friends, remember the row and its position and show
 * the popup. The popup's send button posts the request with the group picked in the spinner, whose
 * entries come from MainActivity.CircleGroups. Every network callback drops its work once the
 * fragment's view is gone.
 */
package com.valnetia.life.fragments;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.adapters.SearchListAdapter;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.CircleGroupData;
import com.valnetia.life.datamodel.SearchData;
import com.valnetia.life.listener.VolleyStringResponseListener;
import com.valnetia.life.utils.EndlessRecyclerOnScrollListener;
import com.valnetia.life.utils.ImageLoaderDisplayOption;
import com.valnetia.life.utils.VolleyStringGetRequest;
import com.valnetia.life.utils.VolleyStringPostRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, SearchListAdapter.SearchItemClickListener {

    /**
     * Public key constant; the profile fragment opened from this screen gets its id under
     * KEY_USER_UNIQUE_NAME instead.
     */
    public static String TAG_USER_PROFILE_ID = "UserProfileId";

    private View rootView;
    /**
     * Shared by reference with FriendsGroupAdapter, so clearing and refilling this list and then
     * calling notifyDataSetChanged is how the spinner gets new groups.
     */
    private ArrayList<CircleGroupData> mCircleGroupDataList = new ArrayList<>();

    private String KEY_USER_UNIQUE_NAME = "useruniquename";
    private RecyclerView mRecyclerView;

    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;
    private SearchListAdapter mListAdapter;
    private FriendsGroupAdapter mFriendsGroupAdapter;
    private LoadingView loadingView;
    private TextView searchNoRecordText;
    private TextView cancelTextButton;

    private View friendRequestView;
    private Spinner friendRequestGroupSpinner;
    private EditText friendRequestMessageEditText;
    /**
     * Row index of the pending friend request, used to update both mSearchDataList and the adapter
     * once the server accepts it.
     */
    private int friendPositionInList = 0;
    /**
     * Stays -1 until the group spinner reports a selection; sendFriendRequest sends whatever value
     * it holds.
     */
    private long selectedGroupId = -1;
    /**
     * Row whose friend request popup is open; set in onSendFriendRequest and read by
     * setupFriendRequestView and sendFriendRequest.
     */
    private SearchData searchData;


    private MessageView mMessageView;
    private EditText searchEditText;
    private ArrayList<SearchData> mSearchDataList = new ArrayList<>();
    private String searchText = "";
    /**
     * 1-based page number sent as the "type" query parameter; reset to 1 for a new search and
     * raised by one after each parsed response.
     */
    private int current_page = 1;
    /**
     * Stays null until locationUpdated runs, in which case searches send 0.0 for both coordinates.
     */
    private Location mLastLocation;

    public SearchListFragment() {
    }

    public static SearchListFragment getInstance() {
        return new SearchListFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Search");
        // The inflated view is kept in rootView and returned again when the fragment's view is
        // recreated, so list state, listeners and adapters are built only once per fragment
        // instance.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_search_list, container, false);
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.contentList);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setHasFixedSize(true);

            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.setLayoutManager(linearLayoutManager);

            // Scroll listener that asks for the next page; the isLoading check keeps repeated
            // scroll events from queuing several requests for the same page.
            mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore() {
                    if (!mListAdapter.isLoading()) {
                    // loadmore true turns on the row loading indicator and makes the parser append
                    // the page instead of replacing the list.
                    getData(true, false, false);
                }
                }
            };

            mRecyclerView.addOnScrollListener(mEndlessRecyclerOnScrollListener);

            friendRequestView = rootView.findViewById(R.id.friend_requestView);
            // The friend request popup starts hidden and is shown and hidden only through
            // animateFriendRequestView.
            friendRequestView.setVisibility(View.GONE);
            friendRequestGroupSpinner = (Spinner) friendRequestView.findViewById(R.id.friend_request_popup_groupSpinner);
            friendRequestGroupSpinner.setOnItemSelectedListener(this);
            friendRequestMessageEditText = (EditText) friendRequestView.findViewById(R.id.friend_request_popup_messageEditText);
            friendRequestView.findViewById(R.id.friend_request_popup_cancelTextView).setOnClickListener(this);

            friendRequestView.findViewById(R.id.friend_request_popup_sendRequestTextView).setOnClickListener(this);

            friendRequestView.findViewById(R.id.friend_request_popup_sendRequestTextView).setOnClickListener(this);

            Spinner spinner = (Spinner) rootView.findViewById(R.id.friend_request_popup_groupSpinner);
            mFriendsGroupAdapter = new FriendsGroupAdapter(getActivity(), R.layout.friend_group_spinner_item, R.id.textView1, mCircleGroupDataList);

            spinner.setAdapter(mFriendsGroupAdapter);

            cancelTextButton = (TextView) rootView.findViewById(R.id.textsearch_TextViewCancel);
            cancelTextButton.setOnClickListener(this);
            cancelTextButton.setTypeface(commonObj.getDefaultFontOne());

            cancelTextButton.setEnabled(true);

            cancelTextButton.setOnClickListener(this);


            searchEditText = (EditText) rootView.findViewById(R.id.editsearch_EditTextSearch);
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Text shorter than 3 characters leaves searchText and the page untouched. No
                    // request is sent here, so the stored text is used by the next search action
                    // or by a load-more, which after this reset fetches page 1 and so clears the
                    // old rows first.
                    if (searchEditText.getText().toString().length() >= 3) {
                        current_page = 1;
                        searchText = searchEditText.getText().toString();
                    }


                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the keyboard search action starts a new search; it sends the current
                    // text whatever its length and shows the full-screen "Searching..." indicator.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        commonObj.hideKeyboard(searchEditText);
                        current_page = 1;
                        searchText = searchEditText.getText().toString();
                        getData(false, false, true);
                        handled = true;
                    }
                    return handled;
                }
            });

            searchNoRecordText = (TextView) rootView.findViewById(R.id.searchNoRecordText);
            searchNoRecordText.setTypeface(commonObj.getDefaultFontOne());
            loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
            mMessageView = (MessageView) rootView.findViewById(R.id.messageView);

            // Groups held statically by MainActivity are copied in when present; otherwise the
            // activity is asked to fetch them and the spinner stays empty until updateGroupData
            // refills it.
            if (MainActivity.CircleGroups != null) {
                mCircleGroupDataList.clear();
                mCircleGroupDataList.addAll(Arrays.asList(MainActivity.CircleGroups));
                mFriendsGroupAdapter.notifyDataSetChanged();
            } else {
                ((MainActivity)getActivity()).checkAndGetGroupData();
            }
        }
        return rootView;
    }

    @Override
    public void updateGroupData() {
        // Expects MainActivity.CircleGroups to be non-null here, since Arrays.asList is given the
        // array directly.
        mCircleGroupDataList.clear();
        mCircleGroupDataList.addAll(Arrays.asList(MainActivity.CircleGroups));
        mFriendsGroupAdapter.notifyDataSetChanged();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Only the toolbar home button is handled; any other item returns false so other
            // handlers can take it.
            case android.R.id.home:
                activityCallback.popFragments();
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    public void locationUpdated(Location location) {
        super.locationUpdated(location);
        // Kept only for the coordinates of the next search request; results already shown are not
        // refreshed.
        mLastLocation = location;
    }

    @Override
    public void onProfileImageClicked(SearchData mSearchData) {
        DetailProfileFragment fragment = DetailProfileFragment.getInstance();
        Bundle args = new Bundle();
        // The profile id is passed as a string under the "useruniquename" key.
        args.putString(KEY_USER_UNIQUE_NAME, String.valueOf(mSearchData.getFriendProfileId()));
        fragment.setArguments(args);
        activityCallback.pushFragments("", fragment, true, true);


    }

    @Override
    public void onSendFriendRequest(SearchData mSearchData, int position) {
        // Rows already marked as friends ignore the button. Without any loaded group, the popup is
        // not shown: a toast appears, a group fetch is started, and the user has to tap again once
        // groups arrive.
        if (mSearchData.getIsFriend().equals("0")) {
            if (mCircleGroupDataList.size() > 0) {
                // searchData and friendPositionInList must be set before the popup opens, because
                // setupFriendRequestView and sendFriendRequest both read them.
                searchData = mSearchData;
                friendPositionInList = position;
                animateFriendRequestView();
            } else {
                commonObj.showShortToast("Getting groups");
                ((MainActivity)getActivity()).checkAndGetGroupData();
            }

        }
    }

    @Override
    public void onSendMessage(SearchData mSearchData) {
        // Opens a chat with this row's user, passing image URL, profile id and user name as
        // arguments.
        Fragment fragment = MessageChatFragment.getInstance();
        Bundle args = new Bundle();
        args.putString(Common.KEY_OTHER_USER_IMAGE_URL, mSearchData.getFriendImageUrl());
        args.putLong(Common.KEY_OTHER_USER_ID, mSearchData.getFriendProfileId());
        args.putString(Common.KEY_OTHER_USER_NAME, mSearchData.getFriendUserName());
        fragment.setArguments(args);
        activityCallback.pushFragments("", fragment, true, true);
    }


    private void getData(final boolean loadmore, final boolean refresh, final boolean showLoadingUI) {
        // Clearing focus here means any pending text edit has already updated searchText before
        // the URL is built.
        searchEditText.clearFocus();

        // With no network only the message view is shown; no indicators are turned on and
        // current_page is unchanged.
        if (!commonObj.isNetworkAvailable()) {
            mMessageView.show();
        } else {
            if (showLoadingUI)
                loadingView.showWithText("Searching...");

            if (loadmore) {
                showContentLoading(true);
            }
            // Starting from page 1 drops the previous results before the request, so the parser
            // sees an empty list and appends the new page to it.
            if (current_page == 1 && !mSearchDataList.isEmpty()) {
                mSearchDataList.clear();
            }

            String BASE_URL = Common.getCall(Common.SEARCH_CALL);

            Uri builtUri = null;
            if (mLastLocation == null) {
                // Query parameters: "id" carries the search text, "type" the page number and
                // "param3" is always 1.
                builtUri = Uri.parse(BASE_URL).buildUpon()
                        .appendQueryParameter("id", searchText)
                        .appendQueryParameter("param3", String.valueOf(1))
                        .appendQueryParameter("type", String.valueOf(current_page))
                        .appendQueryParameter("Latitude", String.valueOf(0.0))
                        .appendQueryParameter("Longitude", String.valueOf(0.0))
                        .build();
            } else {
                builtUri = Uri.parse(BASE_URL).buildUpon()
                        .appendQueryParameter("id", searchText)
                        .appendQueryParameter("param3", String.valueOf(1))
                        .appendQueryParameter("type", String.valueOf(current_page))
                        .appendQueryParameter("Latitude", String.valueOf(mLastLocation.getLatitude()))
                        .appendQueryParameter("Longitude", String.valueOf(mLastLocation.getLongitude()))
                        .build();
            }
            String url = builtUri.toString();

            CommonApplication.getInstance().logDebug(url);

            VolleyStringGetRequest stringRequest = new VolleyStringGetRequest(getActivity(), url,
                    LoginManager.getInstance(getActivity()).getDefaultHeaders(), new VolleyStringResponseListener() {
                @Override
                public void onResponse(String response) {
                    // Callbacks can arrive after the view is destroyed; getView() is null then and
                    // the response is dropped. A body that is not valid JSON is not parsed, but
                    // the indicators are still cleared.
                    if (getView() != null) {
                        // Each indicator is hidden only if this call turned it on, matching the
                        // showLoadingUI and loadmore flags captured by the request.
                        if (showLoadingUI)
                            loadingView.hide();
                        if (loadmore)
                            showContentLoading(false);

                        if (JSONUtils.isJSONValid(response))
                            parseGetDataResponse(response, loadmore, refresh);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (getView() != null) {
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

        Gson mGson = new Gson();
        // Decodes a JSON array of rows. current_page is raised even when the array is empty, so a
        // later load-more asks for the page after it.
        SearchData[] mSearchDataArray = mGson.fromJson(response, SearchData[].class);
        current_page++;


        // refresh empties the list, so the new page below replaces everything shown.
        if (refresh)
            mSearchDataList.clear();

        // A non-load-more response normally arrives with an empty list, because page 1 was cleared
        // in getData, and so falls to the append branch. Example: a search gives 20 rows with page
        // 1→2; a scroll load-more appends page 2's rows for 20 plus n, and the page becomes 3.
        if (!loadMore && !mSearchDataList.isEmpty()) {
            showContentList(mSearchDataList);
        } else {
            mSearchDataList.addAll(Arrays.asList(mSearchDataArray));
            showContentList(mSearchDataList);
        }

        // The no-record text follows the whole list, not the last page, so an empty later page
        // keeps earlier rows visible.
        if (!mSearchDataList.isEmpty())
            showEmptyView(false);
        else
            showEmptyView(true);
    }

    private void showEmptyView(boolean isEmpty) {
        if (isEmpty) {
            searchNoRecordText.setVisibility(View.VISIBLE);
        } else {
            searchNoRecordText.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter always gets its own copy of the list, so later edits to mSearchDataList show
     * only after this is called again or the adapter is updated directly.
     */
    private void showContentList(ArrayList<SearchData> mlist) {
        if (mListAdapter == null) {
            mListAdapter = new SearchListAdapter(new ArrayList<SearchData>(mlist), SearchListFragment.this, commonObj.getDefaultFontOne());
            mRecyclerView.setAdapter(mListAdapter);
        }

        // Clearing the adapter's loading flag here also lets the scroll listener request the next
        // page again.
        mListAdapter.setLoading(false);
        mListAdapter.replaceData(new ArrayList<SearchData>(mlist));
    }

    private void showContentLoading(boolean loading) {
        if (mListAdapter != null)
            mListAdapter.setLoading(loading);
    }


    private void sendFriendRequest() {
        if (!commonObj.isNetworkAvailable()) {
            mMessageView.show();
        } else {
            // Posts to the server's Friend/PostInsertFriend endpoint, reusing the row and group
            // chosen in the popup.
            String url = Common.BASE_URL + "Friend/PostInsertFriend";

            VolleyStringResponseListener responseListener = new VolleyStringResponseListener() {
                @Override
                public void onResponse(String response) {
                    if (getView() != null) {

                        CommonApplication.getInstance().logDebug(response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            // Only Status 1 counts as success: the row is marked as a friend in
                            // the fragment list and the adapter, and the popup message is cleared.
                            // Any other status, or a body that is not a JSON object, leaves the
                            // row unchanged.
                            if (jsonObject.getInt("Status") == 1) {
                                searchData.setIsFriend("1");
                                mSearchDataList.set(friendPositionInList, searchData);
                                commonObj.showAlertDialog(jsonObject.getString("Message"));
                                friendRequestMessageEditText.setText("");
                                if (mListAdapter != null && friendPositionInList != -1) {
                                    mListAdapter.addAtPositionData(friendPositionInList, searchData);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        loadingView.hide();
                        // The popup is visible while a request is in flight, so this toggle closes
                        // it whether or not the server accepted the request.
                        animateFriendRequestView();
                    }
                }

            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() != null) {
                        CommonApplication.logErrorAPI(url, error);
                        // On a failed request the popup also closes, and the typed message is
                        // kept.
                        animateFriendRequestView();
                        loadingView.hide();
                    }
                }
            };
            Map<String, String> params = new HashMap<String, String>();
            params.put("SenderUserProfileID", LoginManager.getInstance(getActivity()).getUserId());
            params.put("ReceiverUserProfileID", String.valueOf(searchData.getFriendProfileId()));
            // The group chosen in the popup; the receiver's group, friend id, status and activity
            // id are sent as fixed values.
            params.put("SenderCircleGroupID", String.valueOf(selectedGroupId));
            params.put("SenderUserName", LoginManager.getInstance(getActivity()).getUserData().getUserName());
            params.put("Message", String.valueOf(friendRequestMessageEditText.getText().toString()));
            params.put("FriendId", "0");
            params.put("ReceiverCircleGroupID", "0");
            params.put("StatusId", "1");
            params.put("ActivityId", "9");

            VolleyStringPostRequest postRequest = new VolleyStringPostRequest(getActivity(), url, responseListener, errorListener,
                    LoginManager.getInstance(getActivity()).getDefaultHeaders(), params);

            // The full-screen loading view stays up until either listener hides it.
            loadingView.show();
            requestQueue.add(postRequest);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click handled here hides the no-record text and empties the search box, including
        // the popup buttons. The friend request reads its message from a separate field, so it is
        // unaffected, and the emptied box is too short to change searchText.
        searchNoRecordText.setVisibility(View.GONE);
        searchEditText.setText("");
        if (v.getId() == R.id.textsearch_TextViewCancel) {
            // The cancel button only empties the box and reopens the keyboard; results already
            // shown stay in the list.
            commonObj.showKeyboard(searchEditText);
        } else if (v.getId() == R.id.friend_request_popup_sendRequestTextView) {
            sendFriendRequest();
            commonObj.hideKeyboard(friendRequestMessageEditText);
        } else if (v.getId() == R.id.friend_request_popup_cancelTextView) {
            animateFriendRequestView();
            commonObj.hideKeyboard(friendRequestMessageEditText);
            friendRequestMessageEditText.setText("");
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapterView.getId() == R.id.friend_request_popup_groupSpinner) {
            // Position i is used directly as an index into mCircleGroupDataList, the same list the
            // spinner's adapter shows.
            selectedGroupId = mCircleGroupDataList.get(i).getCircleGroupId();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    private void animateFriendRequestView() {
        // Toggles the popup; while it is open the result list is dimmed to half opacity, and
        // closing it brings it back to full.
        if (friendRequestView.getVisibility() == View.VISIBLE) {
            friendRequestView.setVisibility(View.GONE);
            mRecyclerView.setAlpha(1.0f);
        }
        else {
            // The popup is filled from searchData each time it opens, so it always shows the row
            // chosen last.
            setupFriendRequestView();
            mRecyclerView.setAlpha(0.5f);
            friendRequestView.setVisibility(View.VISIBLE);
        }
    }

    private void setupFriendRequestView() {
        String nameString = searchData.getFriendUserName();
        String imageUrlString = searchData.getFriendImageUrl();

        // The image URL is requested at the popup image's dimension sizes, converted to whole
        // pixels.
        mImageLoader.displayImage(Common.getImageUrl(imageUrlString, (int)getResources().getDimension(R.dimen.popup_image_width), (int)getResources().getDimension(R.dimen.popup_image_height)), (ImageView) friendRequestView.findViewById(R.id.friend_request_popup_ImageView), ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);

        ((TextView) friendRequestView.findViewById(R.id.friend_request_popup_titleTextView)).setText(nameString);
        // Preselects the second group when there is one, else the first.
        friendRequestGroupSpinner.setSelection(mCircleGroupDataList.size() > 1 ? 1 : 0);
    }

    /**
     * Spinner adapter for circle groups; mList is the same list object passed to the superclass,
     * so both see each refill done by the fragment.
     */
    public static class FriendsGroupAdapter extends ArrayAdapter<CircleGroupData> {

        ArrayList<CircleGroupData> mList;

        public FriendsGroupAdapter(Context context, int resource, int textViewResourceId, ArrayList<CircleGroupData> objects) {
            super(context, resource, textViewResourceId, objects);
            mList = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // A recycled row is reused as is; only its text is replaced.
                row = inflater.inflate(R.layout.friend_group_spinner_item, null);
            }

            TextView groupTextView = (TextView) row.findViewById(R.id.textView1);
            groupTextView.setText(mList.get(position).getCircleGroupName());

            return row;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // Dropdown rows are inflated against the parent without being attached to it, so
                // the parent's layout params apply.
                row = inflater.inflate(R.layout.friend_group_spinner_dropdown_item, parent, false);
            }

            TextView groupTextView = (TextView) row.findViewById(R.id.textView1);
            groupTextView.setText(mList.get(position).getCircleGroupName());

            return row;
        }
    }

}
