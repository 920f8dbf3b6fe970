/*
 * Shows who reacted to a feed item, with one pager tab per reaction type that has at least one
 * reaction, plus an "All" tab when two or more types are present, and lets the viewer add a like.
 * onCreateView decodes the item from the arguments and the emotion catalogue from stored settings,
 * builds the type-id-to-name map, attaches the pager adapter and then fetches the reacted-user
 * list. The adapter reads that list through getFilteredData whenever it builds a page or a tab
 * title. LikeComment changes the item's flags, counts and tab map before posting the like; on
 * success it refetches the list and rebuilds the tabs, and on failure it restores the earlier
 * values. When the user leaves through home after a successful like, the like is reported through
 * the receiver given to init before the fragment is popped.
 */
package com.valnetia.life.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.common.VolleySingleton;
import com.valnetia.life.datamodel.MyRouteData;
import com.valnetia.life.datamodel.ReactedUserData;
import com.valnetia.life.datamodel.ReactionsData;
import com.valnetia.life.receivers.UpdateLikeCommentReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactedUsersListFragment extends BaseFragment implements ViewPager.OnPageChangeListener {


    private View rootView;
    private LoadingView loadingView;
    /**
     * Maps emotion type id to name for every type whose count in the item's comma-separated
     * expression is above zero. The LinkedHashMap keeps catalogue order, so tab order follows the
     * catalogue. The adapter copies its values and keys into its own lists instead of reading it
     * live.
     */
    private LinkedHashMap<Integer, String> hashMap = new LinkedHashMap<>();
    private TabsPagerAdapter mAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ActionBar actionBar;
    private MyRouteData routeData;
    private TextView mEmptyText;
    /**
     * Full reacted-user list from the last successful fetch. It is null until the first response,
     * and until then getFilteredData returns empty lists, so tab titles show 0.
     */
    private ReactedUserData[] mReactionData;
    private static final int COUNT_KEY = 3;
    private MessageView messageView;
    private ArrayList<ReactionsData> emotionsList = new ArrayList<ReactionsData>();
    private ReactionsData[] EmotionsArrayData;
    /**
     * Drives the like menu item: true makes it disabled with the selected icon. It starts from the
     * item's isUserLikeAcitvity, is set true by LikeComment before the post and is set false again
     * if the post fails.
     */
    private boolean isLiked = false;
    private static final int MENU_SUBMIT_LIKE_ID = 0;
    private static final String MENU_SUBMIT_LIKE = "LIKE";
    /**
     * True after onCreateView, so the first response only calls notifyDataSetChanged.
     * LikeComment's success path sets it false, so the next response calls notifyList, which
     * re-reads hashMap before refreshing.
     */
    private boolean isFirstTime = false;
    List<Integer> setUpImage;
    /**
     * Argument key whose value is the MyRouteData item encoded as a JSON string.
     */
    public static final String KEY_MYROUTE_DATA = "myroutedatatoreateduserlist";
    /**
     * Set through init and may stay null, in which case home navigation only pops the fragment.
     */
    private UpdateLikeCommentReceiver mReceiver;
    /**
     * Becomes true only after the like post succeeds, and is checked on home navigation to report
     * the like back.
     */
    private boolean isLikeInserted = false;
    /**
     * Result code sent through mReceiver together with KEY_DATA_LIKED_SUCCESS set to true.
     */
    public static final int UPDATE_BIO_RESULT_CODE_SUCESS = 621;
    public static final String KEY_DATA_LIKED_SUCCESS = "likedsuccess";

    public static ReactedUsersListFragment getInstance() {
        return new ReactedUsersListFragment();
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Likes");
        String[] reactionExpression = null;
        // The catalogue is stored as a JSON array under EmotionsData. Its order must match the
        // positions in the item's expression string, because entry i of the catalogue is paired
        // with field i of the expression below.
        EmotionsArrayData = new Gson().fromJson(commonObj.getStringValue("EmotionsData"), ReactionsData[].class);

        if (EmotionsArrayData != null && EmotionsArrayData.length > 0) {
            emotionsList.addAll(Arrays.asList(EmotionsArrayData));
        }

        if (getArguments() != null && getArguments().containsKey(KEY_MYROUTE_DATA)) {
            routeData = new Gson().fromJson(getArguments().getString(KEY_MYROUTE_DATA), MyRouteData.class);
            reactionExpression = routeData.getEmotionsExpression().split(",");
            if (routeData.isUserLikeAcitvity()) {
                isLiked = true;
            }
        }
        // Example: the expression "3,0,1,0,0" with a five-entry catalogue puts catalogue entries 0
        // and 2 into hashMap. Because the catalogue is indexed by the same i, the expression needs
        // no more fields than the catalogue has entries.
        for (int i = 0; i < reactionExpression.length; i++) {
            if (Integer.parseInt(reactionExpression[i]) > 0) {
                hashMap.put(emotionsList.get(i).getEmotionsTypeId(), emotionsList.get(i).getEmotionsTypeName());
            }
        }
        rootView = inflater.inflate(R.layout.fragment_reacted_users_list, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.reacted_users_viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        messageView = (MessageView) rootView.findViewById(R.id.messageView);
        // The adapter copies hashMap when it is constructed, so hashMap must be filled before this
        // line.
        mAdapter = new TabsPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.addOnPageChangeListener(this);
        isFirstTime = true;
        setUpImage = new ArrayList<Integer>(hashMap.keySet());
        if (setUpImage.size() > 1) {
            setUpImage.add(0, 0);
        }
        viewPager.setAdapter(mAdapter);
        // Tab labels come from getPageTitle, so before the list arrives every count reads 0.
        tabLayout.setupWithViewPager(viewPager);
        // When offline, no request is made here and the pager keeps empty pages.
        if (commonObj.isNetworkAvailable()) {
            getReactedUserList(routeData, hashMap);
        }
        return rootView;
    }

    /**
     * The opener must call this before the user navigates home for the like result to be
     * delivered.
     */
    public void init(UpdateLikeCommentReceiver receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * tempList holds the tab names and EmotionTypeIdTempList the matching type ids, position for
     * position. An "All" entry with id 0 is prepended only when two or more types exist, so a
     * single type gets one tab and no All tab.
     */
    public class TabsPagerAdapter extends FragmentStatePagerAdapter {
        Context context;
        private ArrayList<String> tempList;
        List<Integer> EmotionTypeIdTempList;

        public TabsPagerAdapter(FragmentManager fm, Context ctx) {
            super(fm);
            context = ctx;
            tempList = new ArrayList<String>(hashMap.values());
            EmotionTypeIdTempList = new ArrayList<Integer>(hashMap.keySet());
            if (tempList.size() > 1) {
                tempList.add(0, "All");
                EmotionTypeIdTempList.add(0, 0);
            }
        }

        @Override
        public Fragment getItem(int index) {
            ReactedUsersListSubFragment fragment = null;

            ArrayList<ReactedUserData> mfilterList = new ArrayList<ReactedUserData>();
            // Each case creates a sub-fragment, filters mReactionData by the type id at that
            // position and passes the result as a JSON array under reacteduserlistdata. The cases
            // differ only in the index and cover positions 0 to 5.
            switch (index) {
                case 0:
                    fragment = ReactedUsersListSubFragment.getInstance();
                    Bundle bundle = new Bundle();
                    mfilterList.clear();
                    mfilterList = getFilteredData(EmotionTypeIdTempList.get(0));
                    ReactedUserData[] mTemp = new ReactedUserData[mfilterList.size()];
                    ReactedUserData[] mTemp1 = mfilterList.toArray(mTemp);
                    bundle.putString("reacteduserlistdata", new Gson().toJson(mTemp1, ReactedUserData[].class).toString());
                    fragment.setArguments(bundle);
                    break;

                case 1:
                    fragment = ReactedUsersListSubFragment.getInstance();
                    bundle = new Bundle();
                    mfilterList.clear();
                    mfilterList = getFilteredData(EmotionTypeIdTempList.get(1));
                    ReactedUserData[] mTempData = new ReactedUserData[mfilterList.size()];
                    ReactedUserData[] mTempData1 = mfilterList.toArray(mTempData);
                    bundle.putString("reacteduserlistdata", new Gson().toJson(mTempData1, ReactedUserData[].class).toString());
                    fragment.setArguments(bundle);
                    break;

                case 2:
                    fragment = ReactedUsersListSubFragment.getInstance();
                    bundle = new Bundle();
                    mfilterList.clear();
                    mfilterList = getFilteredData(EmotionTypeIdTempList.get(2));
                    mTempData = new ReactedUserData[mfilterList.size()];
                    mTempData1 = mfilterList.toArray(mTempData);
                    bundle.putString("reacteduserlistdata", new Gson().toJson(mTempData1, ReactedUserData[].class).toString());
                    fragment.setArguments(bundle);
                    break;

                case 3:
                    fragment = ReactedUsersListSubFragment.getInstance();
                    bundle = new Bundle();
                    mfilterList.clear();
                    mfilterList = getFilteredData(EmotionTypeIdTempList.get(3));
                    mTempData = new ReactedUserData[mfilterList.size()];
                    mTempData1 = mfilterList.toArray(mTempData);
                    bundle.putString("reacteduserlistdata", new Gson().toJson(mTempData1, ReactedUserData[].class).toString());
                    fragment.setArguments(bundle);
                    break;

                case 4:
                    fragment = ReactedUsersListSubFragment.getInstance();
                    bundle = new Bundle();
                    mfilterList.clear();
                    mfilterList = getFilteredData(EmotionTypeIdTempList.get(4));
                    mTempData = new ReactedUserData[mfilterList.size()];
                    mTempData1 = mfilterList.toArray(mTempData);
                    bundle.putString("reacteduserlistdata", new Gson().toJson(mTempData1, ReactedUserData[].class).toString());
                    fragment.setArguments(bundle);
                    break;

                case 5:
                    fragment = ReactedUsersListSubFragment.getInstance();
                    bundle = new Bundle();
                    mfilterList.clear();
                    mfilterList = getFilteredData(EmotionTypeIdTempList.get(5));
                    mTempData = new ReactedUserData[mfilterList.size()];
                    mTempData1 = mfilterList.toArray(mTempData);
                    bundle.putString("reacteduserlistdata", new Gson().toJson(mTempData1, ReactedUserData[].class).toString());
                    fragment.setArguments(bundle);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The count follows tempList. For example, three reaction types with users give three
            // type tabs plus All, so 4.
            return tempList.size();
        }

        @Override
        public Parcelable saveState() {
            // Returning null saves no page state, so recreated pages are rebuilt by getItem from
            // the current data.
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and rebuild every existing page on
            // notifyDataSetChanged. This is how pages created before the list arrived get refilled
            // with the fetched users.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            SpannableStringBuilder sb = null;
            Drawable image = null;
            // Id 0 is the All tab. Its title is "All N", where N is the total number of reacted
            // users.
            if (EmotionTypeIdTempList.get(position) == 0) {
                sb = new SpannableStringBuilder("All " + getFilteredData(EmotionTypeIdTempList.get(position)).size());
                sb.setSpan("", 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Type ids 1 to 5 each map to a fixed drawable.
                if (EmotionTypeIdTempList.get(position) == 1) {
                    image = ContextCompat.getDrawable(context, R.drawable.ic_like_roam);
                } else if (EmotionTypeIdTempList.get(position) == 2) {
                    image = ContextCompat.getDrawable(context, R.drawable.ic_love);
                } else if (EmotionTypeIdTempList.get(position) == 3) {
                    image = ContextCompat.getDrawable(context, R.drawable.ic_cool);
                } else if (EmotionTypeIdTempList.get(position) == 4) {
                    image = ContextCompat.getDrawable(context, R.drawable.ic_funny);
                } else if (EmotionTypeIdTempList.get(position) == 5) {
                    image = ContextCompat.getDrawable(context, R.drawable.ic_sad);
                }
                // The three leading spaces leave room for the icon. The ImageSpan over characters
                // 0 to 2 draws the image in place of the first two spaces, and the third space
                // separates it from the count, e.g. "   4" for four users.
                sb = new SpannableStringBuilder("   " + getFilteredData(EmotionTypeIdTempList.get(position)).size());
                // The icon is sized as a square whose side comes from one dimension resource.
                image.setBounds(0, 0, (int) getResources().getDimension(R.dimen.emotions_image_width_height_dimentions), (int) getResources().getDimension(R.dimen.emotions_image_width_height_dimentions));
                ImageSpan span = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
                sb.setSpan(span, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return sb;
        }

        /**
         * Rebuilds both tab lists from the given map with the same All rule as the constructor,
         * then refreshes. After a like on a previously unliked item this adds the like tab and may
         * newly add the All tab.
         */
        public void notifyList(LinkedHashMap<Integer, String> hashMap) {
            tempList.clear();
            EmotionTypeIdTempList.clear();
            tempList = new ArrayList<String>(hashMap.values());
            EmotionTypeIdTempList = new ArrayList<Integer>(hashMap.keySet());
            if (tempList.size() > 1) {
                tempList.add(0, "All");
                EmotionTypeIdTempList.add(0, 0);
            }
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The item is removed before being added again, so repeated invalidateOptionsMenu calls
        // never stack duplicate items.
        menu.removeItem(MENU_SUBMIT_LIKE_ID);
        MenuItem item = menu.add(0, MENU_SUBMIT_LIKE_ID, 0, "");

        // The like item is hidden when the logged-in profile id equals the item's from-profile id,
        // so owners cannot like their own item here.
        if (Long.valueOf(LoginManager.getInstance(getActivity()).getProfileId()) == routeData.getFromUserProfileId()) {
            item.setVisible(false);
        } else {
            item.setVisible(true);
            // Once liked, the item stays disabled, so this screen sends a like once unless a
            // failed post resets isLiked.
            if (isLiked) {
                item.setEnabled(false);
                item.setIcon(R.drawable.reaction_list_like_icon_selected);
            } else {
                item.setEnabled(true);
                item.setIcon(R.drawable.reaction_list_like_icon);
            }
        }
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only home is reported as consumed; the like item returns false after calling
        // LikeComment.
        boolean isConsumed = false;
        switch (item.getItemId()) {
            case MENU_SUBMIT_LIKE_ID:
                LikeComment();
                break;

            case android.R.id.home:
                isConsumed = true;
                // The like is reported only when the post succeeded and a receiver was supplied;
                // both branches then pop the fragment.
                if (isLikeInserted && mReceiver != null) {
                    Bundle mbundle = new Bundle();
                    mbundle.putBoolean(KEY_DATA_LIKED_SUCCESS, true);
                    mReceiver.send(UPDATE_BIO_RESULT_CODE_SUCESS, mbundle);
                    activityCallback.popFragments();
                }else {
                    activityCallback.popFragments();
                }
                break;
        }
        return isConsumed;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * GETs every reacted user for the item's activity id and like/comment type id. The map is
     * passed along so the response handler can rebuild the tabs from it on the non-first path.
     */
    private void getReactedUserList(final MyRouteData routeData, final LinkedHashMap<Integer, String> hashMap) {
        StringRequest sr = null;
        String uri;
        try {
            uri = Common.BASE_URL + "Like/GetAllUserEmotionsExpressionList?ParentUserActivityId=" + routeData.getUserActivityId() + "&LikeCommentTypeId=" + routeData.getLikeCommentTypeId();
            sr = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    loadingView.hide();
                    // A null getView() means the fragment's view is gone when the response
                    // arrives, so the result is dropped.
                    if (getView() != null) {
                        if (JSONUtils.isJSONValid(response) && response != null) {
                            mReactionData = new Gson().fromJson(response, ReactedUserData[].class);
                            // The first load only needs a refresh, because the adapter was built
                            // from the same hashMap. After a like, hashMap has changed, so the
                            // adapter's lists are rebuilt.
                            if (isFirstTime)
                                mAdapter.notifyDataSetChanged();
                            else
                                mAdapter.notifyList(hashMap);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A message is shown only when the error carries one; the failure is always
                    // logged with the uri and the loading view is hidden.
                    if (error.getMessage() != null)
                        commonObj.showAlertDialog(error.getMessage());
                    CommonApplication.logErrorAPI(uri, error);
                    loadingView.hide();
                }
            }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Response headers go to LoginManager before normal string parsing, which
                    // Volley runs off the main thread.
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The loading view is shown before the request is queued and is hidden by either listener.
        loadingView.showWithText("Loading...");
        sr.setRetryPolicy(new HHRetryPolicy());
        // Network availability is checked again just before queueing; when offline the message
        // view replaces the loading view.
        if (commonObj.isNetworkAvailable()) {
            VolleySingleton.getInstance(getActivity()).getRequestQueue().add(sr);
        } else {
            loadingView.hide();
            messageView.show();
        }
    }

    /**
     * Id 0 returns every user; any other id returns users whose expression type id equals it, in
     * response order. Null data gives an empty list. This runs for every page build and every
     * title, so it rescans the array each time.
     */
    public ArrayList<ReactedUserData> getFilteredData(int reactionTypeId) {
        ArrayList<ReactedUserData> reactedUserTempList = new ArrayList<ReactedUserData>();
        if (mReactionData != null) {
            if (reactionTypeId == 0) {
                reactedUserTempList.addAll(Arrays.asList(mReactionData));
            } else {

                for (int i = 0; i < mReactionData.length; i++) {
                    if (mReactionData[i].getUserEmotionExpressionTypeId() == reactionTypeId) {
                        reactedUserTempList.add(mReactionData[i]);
                    }
                }
            }
        }
        return reactedUserTempList;
    }

    /**
     * Applies the like locally before the server answers: the flags, menu, counts and tab map all
     * change first, and the error listener undoes the flags, expression string, counter and menu.
     */
    protected void LikeComment() {
        if (!commonObj.isNetworkAvailable()) {
            messageView.show();
            return;
        }
        LinkedHashMap<Integer, String> hashMapLiked = new LinkedHashMap<Integer, String>();

        routeData.setUserLikeIt(true);
        routeData.setUserLikeAcitvity(true);
        isLiked = true;
        // Invalidating reruns onPrepareOptionsMenu with isLiked true, so the item turns disabled
        // with the selected icon right away.
        getActivity().invalidateOptionsMenu();
        routeData.setLoginUserEmotion(1);
        // The unchanged expression string is kept so the error listener can restore it.
        final String previousExpression = routeData.getEmotionsExpression();
        String[] expression = routeData.getEmotionsExpression().split(",");
        // Field 0 is the count that this like raises, in step with login emotion 1 above and
        // EmotionsTypeId 1 in the request. For example, "0,2,0,0,0" becomes "1,2,0,0,0".
        expression[0] = String.valueOf(Integer.parseInt(expression[0]) + 1);
        String expressionEmotions = TextUtils.join(",", expression);
        routeData.setEmotionsExpression(expressionEmotions);
        expression = routeData.getEmotionsExpression().split(",");
        // With "1,2,0,0,0" the new map holds catalogue entries 0 and 1, so after the refetch the
        // tabs become All plus two types.
        for (int i = 0; i < expression.length; i++) {
            if (Integer.parseInt(expression[i]) > 0) {
                hashMapLiked.put(emotionsList.get(i).getEmotionsTypeId(), emotionsList.get(i).getEmotionsTypeName());
            }
        }
        // hashMap is updated in place rather than replaced, because the success path passes this
        // same map to getReactedUserList and on to notifyList.
        hashMap.clear();
        hashMap.putAll(hashMapLiked);
        // Photo items, and feedback or album-upload items that carry images, raise the photo like
        // count; every other item raises the total comment like count.
        if (routeData.getActivityId() == Common.ACTIVITY_ADD_NEW_PHOTO) {
            routeData.setPhotoslikecount(routeData.getPhotoslikecount() + 1);
        } else if ((routeData.getActivityId() == Common.ACTIVITY_USER_FEEDBACK || routeData.getActivityId() == Common.ALBUM_PHOTO_UPLOAD) && routeData.getImages() != null) {
            routeData.setPhotoslikecount(routeData.getPhotoslikecount() + 1);
        } else {
            routeData.setTotalCommentLikeCount(routeData.getTotalCommentLikeCount() + 1);
        }
        StringRequest sr = null;
        String uri;
        try {

            // Likes on comments on a ride go to the like endpoint; every other item goes to the
            // comment-like endpoint.
            if (routeData.getActivityId() == Common.ACTIVITY_USER_COMMENT_ON_MYRIDE)
                uri = Common.BASE_URL + "like/PostInsertLikes";
            else
                uri = Common.BASE_URL + "comment/PostCommentLike";
            sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // On success the updated item is handed to MainActivity, the next response is
                    // switched to the rebuild path, the like is marked for reporting, and the list
                    // is refetched to show the new like.
                    if (getView() != null) {
                        CommonApplication.getInstance().logDebug(response);
                        loadingView.hide();
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).setMyRouteData(routeData);
                        }
                        isFirstTime = false;
                        isLikeInserted = true;
                        getReactedUserList(routeData, hashMap);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CommonApplication.logErrorAPI(uri, error);
                    // The like flags, the counts changed on routeData and the menu are restored
                    // here.
                    routeData.setUserLikeIt(false);
                    routeData.setUserLikeAcitvity(false);
                    routeData.setEmotionsExpression(previousExpression);
                    // Uses the same condition as the increment branches in LikeComment, so the
                    // decrement hits the counter that was raised.
                    if (routeData.getActivityId() == Common.ACTIVITY_ADD_NEW_PHOTO || ((routeData.getActivityId() == Common.ACTIVITY_USER_FEEDBACK || routeData.getActivityId() == Common.ALBUM_PHOTO_UPLOAD) && routeData.getImages() != null)) {
                        routeData.setPhotoslikecount(routeData.getPhotoslikecount() - 1);
                    } else {
                        routeData.setTotalCommentLikeCount(routeData.getTotalCommentLikeCount() - 1);
                    }
                    isLiked = false;
                    isLikeInserted = false;
                    if (getActivity() != null) {
                        getActivity().invalidateOptionsMenu();
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("FromUserProfileId", String.valueOf(LoginManager.getInstance(getActivity()).getUserId()));
                    // For birthday items the like goes to the item's from-profile; for all others
                    // it goes to its to-profile.
                    if (routeData.getActivityId() == Common.ACTIVITY_BIRTHDAY)
                        params.put("ToUserProfileId", String.valueOf(routeData.getFromUserProfileId()));
                    else
                        params.put("ToUserProfileId", String.valueOf(routeData.getToUserProfileId()));
                    params.put("EmotionsTypeId", "1");
                    params.put("UserActivityId", String.valueOf(routeData.getUserActivityId()));
                    params.put("ParentActivityTypeId", String.valueOf(routeData.getActivityId()));
                    // ActivityId is a fixed value chosen by the item's activity type. For photo,
                    // feedback, album-upload and birthday items, the liker's name and picture URL
                    // are sent as well.
                    if ((routeData.getActivityId() == Common.ACTIVITY_ADD_NEW_PHOTO) || (routeData.getActivityId() == Common.ACTIVITY_USER_FEEDBACK) || (routeData.getActivityId() == Common.ALBUM_PHOTO_UPLOAD) || (routeData.getActivityId() == Common.ACTIVITY_BIRTHDAY)) {
                        params.put("ActivityId", "46");
                        params.put("UserName", LoginManager.getInstance(getActivity()).getUserData().getUserName());
                        params.put("UserProfilePictureUrl", LoginManager.getInstance(getActivity()).getUserData().getUserProfileCoverPictureURL());
                    } else if (routeData.getActivityId() == Common.ACTIVITY_ANNOUNCEMENT) {
                        params.put("ActivityId", String.valueOf(49));
                        params.put("LikeCommentTypeId", String.valueOf(12));
                    } else if (routeData.getActivityId() == Common.ACTIVITY_USER_COMMENT_ON_MYRIDE) {
                        params.put("ActivityId", "44");
                    } else {
                        params.put("ActivityId", "31");
                    }
                    // Comment-on-ride likes identify their target as ContentId with its
                    // like/comment type; all others send CommentId.
                    if (routeData.getActivityId() == Common.ACTIVITY_USER_COMMENT_ON_MYRIDE) {
                        params.put("ContentId", String.valueOf(routeData.getCommentId()));
                        params.put("LikeCommentTypeId", String.valueOf(routeData.getLikeCommentTypeId()));
                    } else {
                        params.put("CommentId", String.valueOf(routeData.getCommentId()));
                    }
                    // This runs after the branches above, so for video-status items these puts
                    // replace any ActivityId set earlier, because Map.put overwrites an existing
                    // key.
                    if (routeData.getActivityId() == Common.ACTIVITY_UPLOAD_VIDEO_STATUS) {
                        params.put("ActivityId", "46");
                        params.put("UserName", LoginManager.getInstance(getActivity()).getUserData().getUserName());
                        params.put("UserProfilePictureUrl", LoginManager.getInstance(getActivity()).getUserData().getUserProfileCoverPictureURL());
                        params.put("LikeCommentTypeId", String.valueOf(routeData.getLikeCommentTypeId()));
                    }
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        // The network is checked again just before queueing, and the loading view is shown only
        // when the request is actually queued.
        if (commonObj.isNetworkAvailable()) {
            loadingView.showWithText("Loading...");
            requestQueue.add(sr);
        }
    }
}
