/*
 * Shows the user's trust relations as two or three swipeable tabs. getTrustedUserList sends an
 * authenticated GET. On a valid JSON reply it splits the result into three arrays: users you
 * trust, users trusting you, and pending requests. It stores them in fields and calls
 * notifyDataSetChanged. TabsPagerAdapter then rebuilds every page, handing each sub-fragment its
 * array as a Gson JSON string plus a request type of 0, 1 or 2. The third tab exists only while
 * the last reply held pending requests.
 */
package com.valnetia.life.fragments;

import android.location.Location;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.RequestingUserDataModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrustedUntrustedUsers extends BaseFragment {
    private MessageView messageView;
    private LoadingView loadingView;
    private View rootView;
    /**
     * Filled by the latest processed reply and read each time the adapter creates a page. Each one
     * is null when its JSON array was not read, and the first and third are also null when their
     * array is empty.
     */
    private RequestingUserDataModel[] roamersYouTrustArray,roamersTrustingYouArray,roamersPendingRequestArray;
    private ViewPager viewPager;
    public Location mLastLocation;
    private TabLayout tabLayout;
    private ActionBar actionBar;
    private TabsPagerAdapter mAdapter;
    /**
     * Drives both getCount (3 or 2) and the tab titles; only a valid reply changes it.
     */
    private boolean isPendingRequestShown = false;
    /**
     * Starts true so onViewCreated fetches. Once a valid reply has been processed it stays false,
     * so a recreated view reuses the stored arrays; updateData is then the only path that fetches
     * again.
     */
    private boolean isLoaded = true;

    public TrustedUntrustedUsers() {
        super();
    }

    public static TrustedUntrustedUsers getInstance(){
        TrustedUntrustedUsers trustedUntrustedUsers = new TrustedUntrustedUsers();
        return trustedUntrustedUsers;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Assumes the host is an AppCompatActivity with a support action bar; a null bar would
        // fail at setTitle.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Trusted ROAMers");
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.roamers_trusting_untrusting_fragment, container, false);
        return rootView;
    }


    @Override
    public void onViewCreated( View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageView = (MessageView) view.findViewById(R.id.messageView);
        loadingView = (LoadingView) view.findViewById(R.id.loadingView);
        viewPager = (ViewPager) view.findViewById(R.id.event_attendees_viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);

        // The child fragment manager makes the tab pages children of this fragment rather than of
        // the activity.
        mAdapter = new TabsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mAdapter);
        tabLayout.setupWithViewPager(viewPager);

        if (isLoaded) {
            getTrustedUserList();
        }
    }



    @Override
    public void locationUpdated(Location location) {
        // store location
        if (location != null) {
            // A null update keeps the previous location.
            mLastLocation = location;
        }
    }

    private void getTrustedUserList(){
        try {
            // The response listener below captures this URL, which the error listener passes to
            // the API error log.
            String url = Common.BASE_URL + "Profile/GetTrustingRoamersList";

            StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                        // Responses that arrive after the view is gone are dropped without touching
                        // any state. Responses that aren't valid JSON only hide the loading view.
                        if (getView() != null)
                            loadingView.hide();
                        if (getView() != null && JSONUtils.isJSONValid(response)) {
                            // Cleared before parsing, so even a valid JSON reply with missing keys
                            // stops later view creations from refetching.
                            isLoaded = false;
                            CommonApplication.getInstance().logDebug(response);

                            JSONArray roamersYouTrustArrayHolder = null,roamersTrustingYouundex = null,roamersPendingRequestIndex= null;
                            if (response != null) {
                                try {
                                    // getJSONArray throws on a missing or non-array key, which
                                    // skips the remaining reads. For example, if RoamersYouTrust
                                    // is absent, the other two are never read and all three stay
                                    // null.
                                    JSONObject jsonObject = new JSONObject(response);
                                    roamersYouTrustArrayHolder = jsonObject.getJSONArray("RoamersYouTrust");
                                    roamersTrustingYouundex = jsonObject.getJSONArray("RoamersTrustYou");
                                    roamersPendingRequestIndex = jsonObject.getJSONArray("PendingRequests");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (roamersYouTrustArrayHolder != null && roamersYouTrustArrayHolder.length() > 0) {
                                Gson gson = new Gson();
                                roamersYouTrustArray = gson.fromJson(roamersYouTrustArrayHolder.toString(), RequestingUserDataModel[].class);
                            } else {
                                roamersYouTrustArray = null;
                            }


                            // Unlike the other two lists, an empty array here yields an empty Java
                            // array instead of null.
                            if (roamersTrustingYouundex != null) {
                                Gson gson = new Gson();
                                roamersTrustingYouArray = gson.fromJson(roamersTrustingYouundex.toString(), RequestingUserDataModel[].class);
                            } else {
                                roamersTrustingYouArray = null;
                            }

                            if (roamersPendingRequestIndex != null && roamersPendingRequestIndex.length() > 0) {
                                // Switches the adapter to three tabs with titles Gave, Received
                                // and Pending.
                                isPendingRequestShown = true;
                                Gson gson = new Gson();
                                roamersPendingRequestArray = gson.fromJson(roamersPendingRequestIndex.toString(), RequestingUserDataModel[].class);
                            } else {
                                isPendingRequestShown = false;
                                roamersPendingRequestArray = null;
                            }
                            // Because getItemPosition returns POSITION_NONE, this destroys and
                            // recreates every page, so each tab receives the new arrays and the
                            // tab count follows isPendingRequestShown.
                            mAdapter.notifyDataSetChanged();
                        }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Logs the failure against the request URL and hides the spinner; the stored
                    // arrays and isLoaded are left unchanged.
                    CommonApplication.logErrorAPI(url, error);
                    loadingView.hide();
                }
            }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Response headers go to LoginManager before the body is decoded into the
                    // String given to onResponse.
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every attempt, retries included, is sent with LoginManager's default
                    // headers.
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }

            };

            sr.setRetryPolicy(new HHRetryPolicy());
            // When offline, no request is queued and only the message view is shown. isLoaded
            // stays true, so the next view creation tries again.
            if (commonObj.isNetworkAvailable()) {
                loadingView.show();
                requestQueue.add(sr);
            } else {
                messageView.show();
            }
        }catch (Exception e) {
            // Any exception while building or queueing the request is printed and swallowed, so
            // the tabs keep their previous data.
            e.printStackTrace();
        }
    }


    public class TabsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps tab position to the page created for it. Entries are added in getItem and removed
         * in destroyItem, so the map only holds live pages.
         */
        private HashMap<Integer, Fragment> mFragmentMap = new HashMap<Integer, Fragment>();
        private final int NUM_ITEMS = 3;
        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            mFragmentMap.remove(position);
        }

        /**
         * Returns null for a position whose page is not currently created.
         */
        public TrustingUntrustingRoamersSubFragment getFragmentAtIndex(int index){
            return (mFragmentMap.containsKey(index)) ?
                    (TrustingUntrustingRoamersSubFragment) mFragmentMap.get(index) :
                    null;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            Bundle b = new Bundle();

            switch (position) {
                case 0:
                    fragment = new TrustingUntrustingRoamersSubFragment();
                    // A null array is serialized by Gson as the JSON literal null, so the
                    // sub-fragment receives that text rather than a missing key.
                    b.putString("keyfromtrustedusers", new Gson().toJson(roamersYouTrustArray, RequestingUserDataModel[].class).toString());
                    b.putInt("KeyRequestType", 0);
                    fragment.setArguments(b);
                    mFragmentMap.put(position, fragment);
                    break;

                case 1:
                    fragment = new TrustingUntrustingRoamersSubFragment();
                    b = new Bundle();
                    b.putString("keyfromtrustedusers", new Gson().toJson(roamersTrustingYouArray, RequestingUserDataModel[].class).toString());
                    fragment.setArguments(b);
                    // KeyRequestType tells the sub-fragment which list it holds: 0 for trusted, 1
                    // for trusting, 2 for pending.
                    b.putInt("KeyRequestType", 1);
                    mFragmentMap.put(position, fragment);


                    break;
                case 2:
                    fragment = new TrustingUntrustingRoamersSubFragment();
                    b = new Bundle();
                    b.putString("keyfromtrustedusers", new Gson().toJson(roamersPendingRequestArray, RequestingUserDataModel[].class).toString());
                    b.putInt("KeyRequestType", 2);
                    fragment.setArguments(b);
                    mFragmentMap.put(position, fragment);
                    break;
                default:
                    fragment = null;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Position 2, the Pending tab, exists only when the last reply had pending requests.
            return isPendingRequestShown ? NUM_ITEMS : 2;
        }

        @Override
        public Parcelable saveState() {
            // Returning null stores no page state, so pages are always rebuilt from the current
            // arrays rather than restored.
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every existing page as stale, forcing notifyDataSetChanged to
            // recreate them all.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The first two titles are the same in both branches; only the Pending title depends
            // on the flag.
            if (isPendingRequestShown){
                if (position == 0)
                    return "Gave";
                else if (position == 1)
                    return "Received";
                else if (position == 2)
                    return "Pending";
            }else {
                if (position == 0)
                    return "Gave";
                else if (position == 1)
                    return "Received";
            }

            // Any position outside the current tab count gets an empty title.
            return "";
        }
    }

    public void updateData(){
        // Refetches unconditionally, bypassing the isLoaded check used in onViewCreated.
        getTrustedUserList();
    }

}
