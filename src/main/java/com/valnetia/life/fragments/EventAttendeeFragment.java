/*
 * Shows who is going to an event as tabs of attendee lists with a shared search box. The event id
 * and event type are read from the arguments, and the first page of attendees is fetched into
 * mAttendeesDataList. That list is the same object the TabsPagerAdapter holds, so after each
 * response the adapter is notified and every tab is rebuilt from it. Event type 2 gets four tabs
 * (Invited, Going, Might, Missing out), and any other type gets two (Going, Might). Each tab is an
 * EventAttendeeSubFragment that receives its filtered list as JSON. The current search text is
 * pushed to the visible tab's doSearch whenever the text changes, the search is cancelled, or
 * another page is selected.
 */
package com.valnetia.life.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.EventAttendeesDataModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class EventAttendeeFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LoadingView loadingView;
    private TabsPagerAdapter mAdapter;
    /**
     * This list object is shared with mAdapter, so responses clear and refill it instead of
     * replacing it.
     */
    private ArrayList<EventAttendeesDataModel> mAttendeesDataList = new ArrayList<>();
    private LinearLayout mTopSearchLayout;
    private EditText searchEditText;
    private TextView cancelTextButton;
    String eventId;
    private ActionBar actionBar;
    /**
     * Kept between edits so a tab selected later is filtered with the same text.
     */
    private String searchText = "";
    EventAttendeeSubFragment parFrag;
    View rootView;
    private MessageView messageView;
    //Flag to showing loading view only first time
    private boolean isDataFirstTimeLoaded = false;
    /**
     * Both argument values are stored as strings; the event type is parsed to an int in
     * onCreateView.
     */
    public static final String KEY_EVENT_DETAIL_DATA = "eventdatadetail";
    public static final String KEY_EVENT_DETAIL_DATA_EVENT_TYPE = "eventdatadetaileventtype";
    private int mEventType;

    public static EventAttendeeFragment getInstance() {
        return new EventAttendeeFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Who's Going");
        if (getArguments() != null) {
            eventId = getArguments().getString(KEY_EVENT_DETAIL_DATA);
            // The type must be a numeric string or parseInt throws. Without arguments mEventType
            // stays 0, which gives the two-tab layout.
            mEventType = Integer.parseInt(getArguments().getString(KEY_EVENT_DETAIL_DATA_EVENT_TYPE));
        }
        rootView = inflater.inflate(R.layout.event_attendee_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTopSearchLayout = (LinearLayout) rootView.findViewById(R.id.topSearchLayout);
        searchEditText = (EditText) rootView.findViewById(R.id.editsearch_EditTextSearch);
        cancelTextButton = (TextView) rootView.findViewById(R.id.textsearch_TextViewCancel);
        viewPager = (ViewPager) rootView.findViewById(R.id.event_attendees_viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        messageView = (MessageView) rootView.findViewById(R.id.messageView);

        // The adapter receives the list reference itself, which is what lets later responses reach
        // the tabs.
        mAdapter = new TabsPagerAdapter(getChildFragmentManager(), mAttendeesDataList);
        viewPager.setAdapter(mAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
        cancelTextButton.setOnClickListener(this);
        cancelTextButton.setTypeface(commonObj.getDefaultFontOne());
        // Cancel stays disabled until text is typed; mTextWatcher enables and disables it from
        // then on.
        cancelTextButton.setEnabled(false);
        searchEditText.addTextChangedListener(mTextWatcher);
        // Types other than 2 have only two tabs, so they are fixed and stretched to the full
        // width. The four-tab layout scrolls.
        if (mEventType != 2) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        // Loads only page 1; doRefreshData repeats this same call.
        getEventAttendeesData(eventId, 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {

            case android.R.id.home:
                // Back navigation is handled by the host through activityCallback rather than by
                // the activity's default behaviour.
                activityCallback.popFragments();
                result = true;
                break;
        }
        return result;
    }

    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (s.length() == 0) {
                cancelTextButton.setEnabled(false);
            } else {
                cancelTextButton.setEnabled(true);
            }
            // The text is stored before the search so onPageSelected can apply it to other tabs
            // later.
            searchText = s.toString();
            int index = viewPager.getCurrentItem();
            // instantiateItem returns the fragment already attached for this page, or creates it,
            // which gives access to the visible tab's fragment.
            parFrag = (EventAttendeeSubFragment) mAdapter.instantiateItem(viewPager, index);
            parFrag.doSearch(searchText);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textsearch_TextViewCancel:
                // Setting empty text also fires mTextWatcher, which disables the button and
                // searches with an empty string; the lines after it apply the same reset and hide
                // the keyboard.
                searchEditText.setText("");
                commonObj.hideKeyboard(searchEditText);
                cancelTextButton.setEnabled(false);
                int index = viewPager.getCurrentItem();
                EventAttendeeSubFragment parFrag = (EventAttendeeSubFragment) mAdapter.instantiateItem(viewPager, index);
                searchText = "";
                parFrag.doSearch(searchText);
                break;
            default:
                break;
        }

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The newly shown tab may hold an older filter, so the current search text is applied to
        // it again.
        EventAttendeeSubFragment parFrag = (EventAttendeeSubFragment) mAdapter.instantiateItem(viewPager, position);
        parFrag.doSearch(searchText);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
// Fragment pagerAdapter

    public class TabsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Four pages are used only for event type 2; getCount returns 2 for every other type.
         */
        private final int NUM_ITEMS = 4;
        ArrayList<EventAttendeesDataModel> mAttendeesDataList;

        public TabsPagerAdapter(FragmentManager fm, ArrayList<EventAttendeesDataModel> mAttendeesDataList) {
            super(fm);
            this.mAttendeesDataList = mAttendeesDataList;

        }

        /**
         * Each call builds a new sub-fragment from a snapshot of the shared list, so filtering
         * happens here and not in the tab. The meaning of an index depends on the type: index 1
         * filters isAttended 1 (Going) for type 2 but isAttended 2 (Might) otherwise.
         */
        @Override
        public Fragment getItem(int index) {
            ArrayList<EventAttendeesDataModel> mfilterList = new ArrayList<>();
            EventAttendeeSubFragment fragment = EventAttendeeSubFragment.getInstance();
            Bundle bundle = new Bundle();
            mfilterList.clear();
            switch (index) {
                case 0:
                    if (mEventType == 2)
                        mfilterList = getInvitedUsersData(mAttendeesDataList);
                    else
                        mfilterList = getFilteredData(mAttendeesDataList, 1);
                    // The filtered list is turned into an array so Gson can serialise it under
                    // "eventattendeedata", the key the sub-fragment reads.
                    EventAttendeesDataModel[] mTempData = new EventAttendeesDataModel[mfilterList.size()];
                    mTempData = mfilterList.toArray(mTempData);
                    bundle.putString("eventattendeedata", new Gson().toJson(mTempData, EventAttendeesDataModel[].class).toString());
                    fragment.setArguments(bundle);
                    break;
                case 1:
                    if (mEventType == 2)
                        mfilterList = getFilteredData(mAttendeesDataList, 1);// Going
                    else
                        mfilterList = getFilteredData(mAttendeesDataList, 2); // Might
                    EventAttendeesDataModel[] goingOrMightGoAttendees = new EventAttendeesDataModel[mfilterList.size()];
                    goingOrMightGoAttendees = mfilterList.toArray(goingOrMightGoAttendees);
                    bundle.putString("eventattendeedata", new Gson().toJson(goingOrMightGoAttendees, EventAttendeesDataModel[].class).toString());
                    fragment.setArguments(bundle);
                    break;
                // Indexes 2 and 3 are requested only for type 2, because getCount returns 2 for
                // other types.
                case 2:
                    mfilterList = getFilteredData(mAttendeesDataList, 2);  // Might
                    EventAttendeesDataModel[] mightGoAttendees = new EventAttendeesDataModel[mfilterList.size()];
                    mightGoAttendees = mfilterList.toArray(mightGoAttendees);
                    bundle.putString("eventattendeedata", new Gson().toJson(mightGoAttendees, EventAttendeesDataModel[].class).toString());
                    fragment.setArguments(bundle);
                    break;
                case 3:
                    mfilterList = getFilteredData(mAttendeesDataList, 3); //  Missing Out
                    EventAttendeesDataModel[] missingOutAttendees = new EventAttendeesDataModel[mfilterList.size()];
                    missingOutAttendees = mfilterList.toArray(missingOutAttendees);
                    bundle.putString("eventattendeedata", new Gson().toJson(missingOutAttendees, EventAttendeesDataModel[].class).toString());
                    fragment.setArguments(bundle);
                    break;
                // Unreachable while getCount stays at 2 or 4.
                default:
                    fragment = null;
                    break;

            }
            return fragment;
        }

        /**
         * Returning null keeps no saved page state, so pages are always rebuilt from the current
         * list.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public int getCount() {
            return (mEventType == 2) ? NUM_ITEMS : 2;
        }

        /**
         * Counts are recomputed on every call, e.g. a list with 3 attendees whose isAttended is 1
         * gives "3 Going". Positions with no title return an empty string.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            if (mEventType == 2) {
                if (position == 0) {
                    return getInvitedUsersData(mAttendeesDataList).size() + " Invited";
                } else if (position == 1) {
                    return getFilteredData(mAttendeesDataList, 1).size() + " Going";
                } else if (position == 2) {
                    return getFilteredData(mAttendeesDataList, 2).size() + " Might";
                } else if (position == 3) {
                    return getFilteredData(mAttendeesDataList, 3).size() + " Missing out";
                }
            } else {
                if (position == 0) {
                    return getFilteredData(mAttendeesDataList, 1).size() + " Going";
                } else if (position == 1) {
                    return getFilteredData(mAttendeesDataList, 2).size() + " Might";
                }
            }
            return "";
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged discard and recreate every page, so each
            // tab gets a new bundle built from the refreshed list.
            return POSITION_NONE;
        }

    }

    // Responses       

    private void getEventAttendeesData(final String eventId, final int indexValue) {
        try {
            // Requests one page of at most 25 attendees; indexValue picks the page number.
            final String url = Common.BASE_URL + "Event/GetEventAttendeesList?EventId=" + eventId + "&" + "PageNumber=" + indexValue + "&" + "PageSize=25";
            CommonApplication.getInstance().logDebug("eventattendee" + url);
            StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    CommonApplication.getInstance().logDebug(response);
                    // A response that arrives after the view is destroyed is ignored.
                    if (getView() != null && mAttendeesDataList != null) {
                        loadingView.hide();
                        // Clearing first means an empty response leaves every tab empty, with
                        // counts of 0.
                        mAttendeesDataList.clear();
                        EventAttendeesDataModel[] mEventAttendeesData = new Gson().fromJson(response, EventAttendeesDataModel[].class);
                        if (mEventAttendeesData.length > 0) {
                            // Set only when at least one attendee came back, so the loading view
                            // keeps appearing on later loads until some data has arrived.
                            isDataFirstTimeLoaded = true;
                            mAttendeesDataList.addAll(Arrays.asList(mEventAttendeesData));
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }


            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() != null) {
                        CommonApplication.logErrorAPI(url, error);
                        loadingView.hide();
                    }
                }
            }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Passes the response headers to LoginManager before the body is returned as a
                    // string.
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }

            };
            sr.setRetryPolicy(new HHRetryPolicy());
            // When offline the request is never queued and the message view is shown instead of
            // the loading view.
            if (commonObj.isNetworkAvailable()) {

                // The spinner appears only until a non-empty load has completed; later refreshes
                // update the tabs in place.
                if (!isDataFirstTimeLoaded)
                    loadingView.show();

                requestQueue.add(sr);
            } else {
                messageView.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new list holding the attendees whose isAttended equals reactionTypeId, in their
     * original order, without changing the source. The tabs use 1 for Going, 2 for Might and 3 for
     * Missing out.
     */
    public static ArrayList<EventAttendeesDataModel> getFilteredData(ArrayList<EventAttendeesDataModel> mAttendeesDataList, int reactionTypeId) {
        ArrayList<EventAttendeesDataModel> reactedUserTempList = new ArrayList<>();
        for (int i = 0; i < mAttendeesDataList.size(); i++) {
            if (mAttendeesDataList.get(i).getIsAttended() == reactionTypeId)
                reactedUserTempList.add(mAttendeesDataList.get(i));
        }
        return reactedUserTempList;
    }

    /**
     * Keeps only attendees whose invited flag is exactly 1, in their original order; these feed
     * the Invited tab for event type 2.
     */
    public static ArrayList<EventAttendeesDataModel> getInvitedUsersData(ArrayList<EventAttendeesDataModel> mAttendeesDataList) {
        ArrayList<EventAttendeesDataModel> invitedUserTempList = new ArrayList<>();
        for (int i = 0; i < mAttendeesDataList.size(); i++) {
            if (mAttendeesDataList.get(i).getIsInvited()==1)
                invitedUserTempList.add(mAttendeesDataList.get(i));
        }
        return invitedUserTempList;
    }

    /**
     * Reloads page 1 for the same event; once data has loaded, no loading view is shown while it
     * refreshes.
     */
    public void doRefreshData() {
        getEventAttendeesData(eventId, 1);
    }

}
