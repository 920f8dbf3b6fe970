/*
 * Shows the comment thread for a ride or route item: a list header with the item's title, details
 * and image, a paged list of comments below it, and a mention-aware editor for posting new
 * comments. onCreateView picks the source from its arguments. It uses a serialized MyRideData or
 * MyRouteData if one is present; otherwise getRideData fetches the viewed profile's first active
 * ride. Each path then calls getData for page 1. All Volley requests share mCommentDataList, the
 * index page counter and activityType, which decides whether ids come from data or routedata.
 * Posting reloads page 1, deleting removes the row locally, and both adjust the route's counters
 * through MainActivity.
 */
package com.valnetia.life.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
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
import com.taltatia.lib.CircularImageView;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.adapters.CustomSuggestionListBuilder;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.MyRideCommentData;
import com.valnetia.life.datamodel.MyRideData;
import com.valnetia.life.datamodel.MyRouteData;
import com.valnetia.life.datamodel.StatusMentionSearchData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides handling clicks on the post text and the header image, the fragment supplies mention
 * queries to the rich editor through QueryTokenReceiver.
 */
public class MyRideCommentsFragment extends BaseFragment implements OnClickListener, QueryTokenReceiver {

    /**
     * Holds the non-selectable header, the comment rows and, while a page is loading, possibly the
     * footer view.
     */
    private ListView swipeListView;
    private TextView titleTextView, informationYearTextView, carcolorTextView, CommentPost;
    private CircularImageView myRideCircularImageView;
    int mposition;
    private LoadingView loadingView;
    private MessageView mMessageView;
    private RichEditorView comment_discription;
    /**
     * Argument key for the id of the profile whose ride is shown; the same value is sent as
     * ToUserProfileId and used to look up the ride in getRideData.
     */
    public static String TAG_USER_PROFILE_ID = "UserProfileId";
    /**
     * Bundle key that DetailProfileFragment is given the user's unique name under.
     */
    private String KEY_USER_UNIQUE_NAME = "useruniquename";
    private ItemsAdapter mCommentItemsAdapter;
    /**
     * Owned by the fragment and handed by reference to ItemsAdapter, so the clear, addAll and
     * remove calls here reach the list after notifyDataSetChanged.
     */
    private ArrayList<MyRideCommentData> mCommentDataList = new ArrayList<MyRideCommentData>();
    /**
     * Set when the item is a ride, either from arguments or from getRideData; read only while
     * activityType is "MyRideData".
     */
    private MyRideData data;
    /**
     * Set only when a MyRouteData argument is given; a non-null value is what makes post and
     * delete adjust the route's comment counters.
     */
    private MyRouteData routedata;
    private ActionBar actionBar;
    /**
     * Next comment page to request, starting at 1. It is reset to 1 after posting, and it grows by
     * one after each loaded page whenever the list is non-empty.
     */
    private int index = 1;
    /**
     * Stays 0 when the argument is absent, and 0 is then sent as-is in URLs and form params.
     */
    private long userProfileId = 0;
    private View footerView;
    private float width;
    /**
     * True when the signed-in user's id equals the ride's owner id, or the route's
     * ToUserProfileId.
     */
    private boolean showOptionMenu = false;
    /**
     * Either "MyRideData" or "MyRouteData" once a source is known; getData, PostFeedback and
     * showMyRideAlbum branch on it to choose between data and routedata.
     */
    private String activityType;
    /**
     * Parsed from a string argument; Long.valueOf throws NumberFormatException if that string is
     * not a number.
     */
    private long albumID = 0;

    public static MyRideCommentsFragment getInstance() {
        return new MyRideCommentsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so the activity routes the home item to onOptionsItemSelected below.
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Comments");
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_myride_comments, container, false);

        width = (float) (metrics.widthPixels / 2.0);
        footerView = getActivity().getLayoutInflater().inflate(R.layout.list_footer, null);


        if (getArguments() != null) {
            if (getArguments().containsKey(TAG_USER_PROFILE_ID)) {
                userProfileId = getArguments().getLong(TAG_USER_PROFILE_ID);
            }
            if (getArguments().containsKey(MainActivity.TAG_ALBUM_ID)) {
                // activityType is cleared here but overwritten below whenever a MyRideData or
                // MyRouteData argument is also present.
                albumID = Long.valueOf(getArguments().getString(MainActivity.TAG_ALBUM_ID));
                activityType = "";
            }

        }


        loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        mMessageView = (MessageView) rootView.findViewById(R.id.messageView);

        CommentPost = (TextView) rootView.findViewById(R.id.commentPostText);
        CommentPost.setOnClickListener(this);
        comment_discription = (RichEditorView) rootView.findViewById(R.id.myride_discription_edittext);
        // The builder draws each suggested friend's avatar with the shared image loader.
        comment_discription.setSuggestionsListBuilder(new CustomSuggestionListBuilder(mImageLoader, ImageLoaderDisplayOption.mDisplayImageOptions));

        comment_discription.setEditTextBackground(R.drawable.rounded_edittext);
        comment_discription.setQueryTokenReceiver(this);
        comment_discription.displayTextCounter(false);
        comment_discription.setEditTextShouldWrapContent(true);
        // Suggestions appear in a separate ListView from the layout rather than in a popup.
        comment_discription.setListView((ListView) rootView.findViewById(R.id.suggestions_list1));


        swipeListView = (ListView) rootView.findViewById(R.id.contentListt);

        // Inflated against the list for its layout params but not attached; addHeaderView attaches
        // it.
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.fragment_myride_comment_list_header, swipeListView, false);

        titleTextView = (TextView) header.findViewById(R.id.textView_my_ride_Title);
        informationYearTextView = (TextView) header.findViewById(R.id.textView_car_informationyear_bodyType);
        carcolorTextView = (TextView) header.findViewById(R.id.textView_car_color);
        myRideCircularImageView = (CircularImageView) header.findViewById(R.id.fragment_ride_imageview);
        myRideCircularImageView.setOnClickListener(this);

        setTextFont();
        mposition = -1;

        mCommentItemsAdapter = new ItemsAdapter(getActivity(), mCommentDataList);

        // Added before setAdapter, as older Android versions require. Passing false makes the
        // header unselectable, and it takes list position 0 ahead of the comments.
        swipeListView.addHeaderView(header, null, false);


        swipeListView.setAdapter(mCommentItemsAdapter);

        // "kk" is the hour from 1 to 24, so the server's date strings must use that form to parse
        // into MyRideData's date fields.
        Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();

        if (getArguments().containsKey("MyRideData")) {
            data = mGson.fromJson(getArguments().getString("MyRideData"), MyRideData.class);

            if (data.getTitle() != null) {
                titleTextView.setText(data.getTitle());
            }

            if (data.getCarInformationYear() != null) {
                informationYearTextView.setText(data.getCarInformationYear());
            }
            if (data.getBodyType() != null) {
                // Year and body type are joined with a space: "2015" and "Sedan" give "2015
                // Sedan", while a null year leaves just "Sedan".
                informationYearTextView.setText(data.getCarInformationYear() != null ? data.getCarInformationYear() + " " + data.getBodyType() : data.getBodyType());
            }
            if (data.getColor() != null) {
                carcolorTextView.setText(data.getColor());
            }

            // The image URL is built for the header image's dimension sizes, and the no-cache
            // options make the image reload each time the header opens.
            mImageLoader.displayImage(Common.getImageUrl(data.getCarImagePath(), (int) getResources().getDimension(R.dimen.myRide_image_width), (int) getResources().getDimension(R.dimen.myRide_image_hieght)), myRideCircularImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithNoCacheEmpty);
            activityType = "MyRideData";
            // The signed-in user id is stored as a string, so it is parsed before comparing.
            if (data.getUserProfileId() == Long.valueOf(LoginManager.getInstance(getActivity()).getUserId())) {
                showOptionMenu = true;
            } else {
                showOptionMenu = false;
            }

            // index is still 1 here, so the first page is requested and replaces any list
            // contents.
            getData(index);


        } else if (getArguments().containsKey("MyRouteData")) {
            routedata = mGson.fromJson(getArguments().getString("MyRouteData"), MyRouteData.class);

            if (routedata.getRideMakeModel() != null) {
                titleTextView.setText(routedata.getRideMakeModel());
            }


            mImageLoader.displayImage(Common.getImageUrl(routedata.getRideImage(), (int) getResources().getDimension(R.dimen.myRide_image_width), (int) getResources().getDimension(R.dimen.myRide_image_hieght)), myRideCircularImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithNoCacheEmpty);
            activityType = "MyRouteData";
            // For routes, ownership is decided by the route's ToUserProfileId rather than by a
            // sender field.
            if (routedata.getToUserProfileId() == Long.valueOf(LoginManager.getInstance(getActivity()).getUserId())) {
                showOptionMenu = true;
            } else {
                showOptionMenu = false;
            }

            getData(index);
        } else {
            // With neither argument present, the header stays empty until getRideData returns a
            // ride, and that response starts the comment load.
            getRideData();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).hideTabs();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) getActivity()).showTabs();
    }

    /**
     * Must run after the header views and post text are found, since it dereferences each of them.
     */
    private void setTextFont() {
        titleTextView.setTypeface(commonObj.getDefaultFontOne());
        informationYearTextView.setTypeface(commonObj.getDefaultFontOne());
        carcolorTextView.setTypeface(commonObj.getDefaultFontOne());
        CommentPost.setTypeface(commonObj.getDefaultFontOne());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                activityCallback.popFragments();
                result = true;
                break;

        }
        return result;

    }


    /**
     * Loads one page of 10 comments with a GET request. The id sent as rideId comes from the
     * ride's album id or the route's comment id, depending on activityType. A response for page 1
     * replaces the list; any other page is appended.
     */
    public void getData(final int indexValue) {

        StringRequest sr = null;
        try {
            String uri;
            // activityType must already be set, which is why every caller runs after the header
            // source is chosen.
            if (activityType.equals("MyRideData")) {
                uri = Common.BASE_URL + "ride/GetRideComment?rideId=" + String.valueOf(data.getAlbumId()) + "&pageNumber=" + String.valueOf(indexValue) + "&pageSize=10" + "&ToUserProfileId=" + String.valueOf(userProfileId);
            } else {
                uri = Common.BASE_URL + "ride/GetRideComment?rideId=" + String.valueOf(routedata.getCommentId()) + "&pageNumber=" + String.valueOf(indexValue) + "&pageSize=10" + "&ToUserProfileId=" + String.valueOf(userProfileId);
            }

            final String url = uri;
            sr = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Responses that arrive after the view is destroyed are dropped, so no
                    // detached views are touched.
                    if (getView() == null) {
                        return;
                    }
                    CommonApplication.getInstance().logDebug(response);
                    loadingView.hide();
                    // Clearing only for page 1 lets a reload after posting show the fresh first
                    // page instead of duplicating rows.
                    if (indexValue == 1) {
                        mCommentDataList.clear();
                    }
                    MyRideCommentData[] myridedata = new Gson().fromJson(response, MyRideCommentData[].class);

                    // Any footer shown for paging is taken off and hidden once a page arrives.
                    if (swipeListView.getFooterViewsCount() > 0) {
                        swipeListView.removeFooterView(footerView);
                        footerView.setVisibility(View.GONE);
                    }

                    if (myridedata.length > 0) {
                        mCommentDataList.addAll(Arrays.asList(myridedata));
                        mCommentItemsAdapter.notifyDataSetChanged();
                    }

                    // The field, not indexValue, is advanced. For example, a first load of 10
                    // comments moves index from 1 to 2. It also advances when this page was empty
                    // but earlier rows exist.
                    if (mCommentDataList.size() > 0) {
                        index = index + 1;
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() == null) {
                        return;
                    }
                    loadingView.hide();
                    CommonApplication.logErrorAPI(url, error);


                }
            }) {

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Runs on Volley's network thread before the body is decoded, passing response
                    // headers to LoginManager.
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Each request carries LoginManager's default headers, which the server needs
                    // for the signed-in session.
                    Map<String, String> params = LoginManager.getInstance(getActivity()).getDefaultHeaders();
                    return params;
                }

            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());

        // Offline, no request is made and the message view is shown instead. The loading overlay
        // appears only for an empty list, so paging does not hide existing rows.
        if (commonObj.isNetworkAvailable()) {
            if (mCommentDataList.size() == 0) {
                loadingView.showWithText("Loading...");
            }
            requestQueue.add(sr);
        } else {
           mMessageView.show();
        }


    }

    @NonNull
    @Override
    public List<String> onQueryReceived(@NonNull QueryToken queryToken) {

        List<String> buckets = Collections.singletonList("cities-memory");

        getSearchData(queryToken);
        // don't have to immediately return suggestions
        // if your data source is slow, you could return suggestions at some later point
        // using onReceiveSuggestionsResult();
        return buckets;


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.commentPostText:
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before validation, so it closes even when the alert for
                // an empty comment follows.
                imm.hideSoftInputFromWindow(comment_discription.getWindowToken(), 0);

                // Whitespace-only input counts as empty and shows an alert instead of posting.
                if (!comment_discription.getText().toString().trim().isEmpty()) {
                    MentionsEditable text = comment_discription.getText();
                    List<MentionSpan> list = comment_discription.getMentionSpans();

                    int i = 1;
                    String postMessageString = text.toString();
                    StringBuilder tagProfileId = new StringBuilder();

                    // Each mentioned name is swapped, in span-list order, for the placeholder
                    // "para:N", and its profile id is collected. For example, "hi Ann and Bob"
                    // with spans Ann(5) and Bob(9) becomes "hi para:1 and para:2" with ids "5,9".
                    // getSpannableString reverses this when comments are shown.
                    for (MentionSpan span : list) {
                        int id = ((StatusMentionSearchData) span.getMention()).getFriendProfileId();
                        String name = ((StatusMentionSearchData) span.getMention()).getFriendUserName();
                        // Pattern.quote makes the name match literally, and replaceFirst swaps
                        // only its first occurrence, so a name typed twice gets one placeholder
                        // per span.
                        postMessageString = postMessageString.replaceFirst(Pattern.quote(name), "para:" + i);
                        tagProfileId.append(String.valueOf(id));
                        tagProfileId.append(",");

                        i++;
                    }

                    String tagProfileIdString = "";

                    if (tagProfileId.length() > 0) {
                        // Drops the trailing comma; with no mentions the id string stays empty.
                        tagProfileIdString = tagProfileId.substring(0, tagProfileId.length() - 1);

                    }
                    PostFeedback(postMessageString, tagProfileIdString);
                } else {
                    commonObj.showAlertDialog("Please Enter Comment");
                }

                break;
            case R.id.fragment_ride_imageview:
                showMyRideAlbum();
                break;
            default:
                break;
        }
    }

    /**
     * Posts a new comment as form params. On success it clears the editor, updates the route
     * counter when the item is a route, then reloads page 1 and scrolls to the top so the new
     * comment shows.
     */
    private void PostFeedback(final String discription, final String tagProfileIdString) {

        StringRequest sr = null;
        try {
            final String uri = Common.BASE_URL + "ride/CommentOnRide";
            sr = new StringRequest(Request.Method.POST, uri,

                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (getView() == null) {
                                return;
                            }
                            CommonApplication.getInstance().logDebug(response);
                            loadingView.hide();
                            comment_discription.setText("");
                            if (routedata != null) {
                                // Photo activities keep their own comment count, and other route
                                // activities count in the total reply count. The updated object is
                                // handed back to MainActivity so other screens see the new number.
                                if(routedata.getActivityId()== Common.ACTIVITY_ADD_NEW_PHOTO){
                                    routedata.setPhotoscommentcount(routedata.getPhotoscommentcount() + 1);
                                }
                                else{
                                    routedata.setTotalCommentReplyCount(routedata.getTotalCommentReplyCount() + 1);
                                }
                                ((MainActivity) getActivity()).setMyRouteData(routedata);
                            }
                            // Resetting to 1 makes getData clear the list and refetch from the
                            // first page.
                            index = 1;
                            getData(index);
                            swipeListView.smoothScrollToPosition(0);


                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (getView() == null) {
                                return;
                            }
                            CommonApplication.logErrorAPI(uri, error);
                            loadingView.hide();

                        }
                    }) {

                // Volley calls this when building the POST body, so activityType and the ids are
                // read at send time, not when the request was created.
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<String, String>();

                    if (activityType.equals("MyRideData")) {
                        // The parent id uses the same choice as getData: the ride's album id, or
                        // the route's comment id.
                        params.put("ParentCommentId", String.valueOf(data.getAlbumId()));
                    } else {
                        params.put("ParentCommentId", String.valueOf(routedata.getCommentId()));
                    }

                    params.put("LikeCommentTypeId", "8");
                    params.put("ToUserProfileId", String.valueOf(userProfileId));
                    // The placeholder text from onClick is trimmed only here, after the mention
                    // swap.
                    params.put("Description", discription.trim());
                    params.put("TagProfileId", tagProfileIdString);
                    params.put("ActivityId", "40");

                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = LoginManager.getInstance(getActivity()).getDefaultHeaders();
                    return params;
                }

            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        // A plain spinner is shown over an existing list; the text variant is used only when the
        // list is empty.
        if (commonObj.isNetworkAvailable()) {
            if (mCommentDataList.size() == 0) {
                loadingView.showWithText("Loading...");
            } else {
                loadingView.show();
            }
            requestQueue.add(sr);
        } else {
           mMessageView.show();
        }


    }

    /**
     * Row view cache stored in each row's tag so recycled rows skip findViewById.
     */
    public class ViewHolder {


        TextView senderUserNameTextView, createdDateTextView, commentDiscriptionTextView;
        CircularImageView userImageview;
        ImageButton deleteImageButton;

    }

    /**
     * Renders rows straight from the fragment's shared comment list, so it shows any change once
     * the fragment calls notifyDataSetChanged. Item ids are simply list positions.
     */
    public class ItemsAdapter extends BaseAdapter {
        Context context;
        ArrayList<MyRideCommentData> list;
        int commentId;


        public ItemsAdapter(FragmentActivity activity, ArrayList<MyRideCommentData> mCommentDataList) {
            list = mCommentDataList;
            context = activity;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated and configured once; recycled rows reuse the cached holder and
            // only rebind data.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.fragment_myride_comment_row, parent, false);
                holder = new ViewHolder();
                holder.senderUserNameTextView = (TextView) convertView.findViewById(R.id.comment_sender_user_name);
                holder.createdDateTextView = (TextView) convertView.findViewById(R.id.myride_createddate);
                holder.commentDiscriptionTextView = (TextView) convertView.findViewById(R.id.textView_commentdiscription);
                // LinkMovementMethod is needed for the name spans in comment text to receive taps.
                holder.commentDiscriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
                holder.userImageview = (CircularImageView) convertView.findViewById(R.id.myride_comment_list_image);
                holder.deleteImageButton = (ImageButton) convertView.findViewById(R.id.imageButtonDeleteComment);

                holder.senderUserNameTextView.setTypeface(commonObj.getDefaultFontOne());
                holder.createdDateTextView.setTypeface(commonObj.getDefaultFontOne());
                holder.commentDiscriptionTextView.setTypeface(commonObj.getDefaultFontOne());

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final MyRideCommentData data = list.get(position);

            if (data != null) {
                holder.senderUserNameTextView.setText(data.getSenderUserName());
                // Plain text is set first and then replaced by the span version when tagged names
                // exist. Rows with no tags therefore never go through the placeholder parsing.
                holder.commentDiscriptionTextView.setText(data.getCommentDescription());

                if (data.getTagProfileName() != null) {
                    if (data.getTagProfileName().length() > 0) {
                        holder.commentDiscriptionTextView.setText(getSpannableString(data.getCommentDescription(), data.getTagProfileId(), data.getTagProfileName()));
                    }
                }

                if (data.getCommentDate() != null) {
                    holder.createdDateTextView.setText(data.getCommentDate());
                    holder.createdDateTextView.setCompoundDrawables(commonObj.gettimeDrawable(), null, null, null);
                }
            }


            // Visibility is set both ways on every bind because recycled rows keep the previous
            // row's state. Only comments sent by the signed-in user get a delete button.
            if (data.getFromUserProfileId() != Long.valueOf(LoginManager.getInstance(getActivity()).getUserId())) {
                holder.deleteImageButton.setVisibility(View.GONE);
            } else {
                holder.deleteImageButton.setVisibility(View.VISIBLE);
            }

            mImageLoader.displayImage(Common.getImageUrl(data.getSenderUserImageUrl(), (int) getResources().getDimension(R.dimen.myride_comment_list_imageview_widht), (int) getResources().getDimension(R.dimen.myride_comment_list_imageview_widht)), holder.userImageview, ImageLoaderDisplayOption.mDisplayImageOptions);

            // Listeners are reassigned on each bind so a recycled row opens the profile at its
            // current position.
            holder.userImageview.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    DetailProfileFragment fragmen_profile = DetailProfileFragment.getInstance();
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_USER_UNIQUE_NAME, list.get(position).getSenderUserUniqueName());
                    fragmen_profile.setArguments(bundle);
                    activityCallback.pushFragments("", fragmen_profile, true, true);
                }
            });
            holder.senderUserNameTextView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    DetailProfileFragment fragmen_profile = DetailProfileFragment.getInstance();
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_USER_UNIQUE_NAME, list.get(position).getSenderUserUniqueName());
                    fragmen_profile.setArguments(bundle);
                    activityCallback.pushFragments("", fragmen_profile, true, true);
                }
            });
            holder.deleteImageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured row object is what DeleteComment later removes from the list,
                    // using object equality.
                    DeleteComment(data);
                }
            });

            return convertView;
        }
    }


    /**
     * Sends a delete request for one comment. On success it removes that object from the shared
     * list, refreshes the adapter and lowers the route counter that PostFeedback raised.
     */
    private void DeleteComment(final MyRideCommentData commentdata) {

        StringRequest sr = null;

        try {
            final String uri = Common.BASE_URL + "ride/DeleteComment";
            sr = new StringRequest(Request.Method.POST, uri,

                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (getView() == null) {
                                return;
                            }
                            CommonApplication.getInstance().logDebug(response);
                            loadingView.hide();
                            // List.remove(Object) matches with equals and removes only the first
                            // match, so the row goes away without reloading.
                            mCommentDataList.remove(commentdata);
                            mCommentItemsAdapter.notifyDataSetChanged();
                            if (routedata != null) {
                                if(routedata.getActivityId()== Common.ACTIVITY_ADD_NEW_PHOTO){
                                    routedata.setPhotoscommentcount(routedata.getPhotoscommentcount() - 1);
                                }
                                else{
                                    routedata.setTotalCommentReplyCount(routedata.getTotalCommentReplyCount() - 1);
                                }
                                ((MainActivity) getActivity()).setMyRouteData(routedata);
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (getView() == null) {
                                return;
                            }
                            CommonApplication.logErrorAPI(uri, error);
                            loadingView.hide();
                        }
                    }) {

                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<String, String>();

                    params.put("UserActivityId", String.valueOf(commentdata.getUserActivityId()));
                    params.put("CommentId", String.valueOf(commentdata.getCommentId()));
                    // IsParent is added only when the comment's author differs from the profile id
                    // this screen was opened with; otherwise the key is left out.
                    if (commentdata.getFromUserProfileId() != userProfileId) {
                        params.put("IsParent", "true");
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
                    Map<String, String> params = LoginManager.getInstance(getActivity()).getDefaultHeaders();
                    return params;
                }

            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            // No overlay is shown over a non-empty list, so the rows stay visible during the
            // delete.
            if (mCommentDataList.size() == 0) {
                loadingView.showWithText("Loading...");
            }
            requestQueue.add(sr);
        } else {
           mMessageView.show();
        }


    }


    /**
     * Opens the gallery screen for the current item. The album id comes from the ride's album id
     * or the route's comment id, matching getData, and neither delete nor move is restricted.
     */
    private void showMyRideAlbum() {
        GalleriesDetailFragment fragment = GalleriesDetailFragment.getInstance();
        Bundle arguments = new Bundle();
        arguments.putString(GalleriesDetailFragment.KEY_ALBUM_TITLE, "My Ride");
        if (activityType.equals("MyRideData")) {
            arguments.putString(GalleriesDetailFragment.KEY_ALBUM_ID, String.valueOf(data.getAlbumId()));
        } else {
            arguments.putString(GalleriesDetailFragment.KEY_ALBUM_ID, String.valueOf(routedata.getCommentId()));
        }
        arguments.putString(GalleriesDetailFragment.KEY_PROFILE_ID, String.valueOf(userProfileId));
        arguments.putBoolean(GalleriesDetailFragment.KEY_IS_DELETE_RESTRICTED, false);
        arguments.putBoolean(GalleriesDetailFragment.KEY_IS_MOVE_RESTRICTED, false);
        fragment.setArguments(arguments);
        activityCallback.pushFragments("", fragment, true, true);
    }

    /**
     * Makes a tagged name in comment text open that user's profile. updateDrawState only turns off
     * the underline, so the color comes from the ForegroundColorSpan set alongside it.
     */
    private class UserNameClickableSpan extends ClickableSpan {
        String uniqueValue;

        public UserNameClickableSpan(String uniqueValue) {
            this.uniqueValue = uniqueValue;
        }

        public void onClick(View tv) {
            startProfileActivity(uniqueValue);
        }

        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

    }

    /**
     * Rebuilds a displayable comment from server text that holds "para:N" placeholders. ids and
     * names are comma-separated lists matched by index, and each placeholder N maps to entry N-1
     * of both.
     */
    private SpannableString getSpannableString(String paraString, String profileIDs, String profileNames) {
        String finalString = paraString;
        // ids must have at least as many entries as names, since ids[i] is read for every name
        // that is found. A name containing a comma would split into two entries.
        String[] ids = profileIDs.split(",");
        String[] names = profileNames.split(",");
        int[] positions = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            // Each position is measured after the earlier placeholders have already been swapped
            // for names, so it indexes into the string the span is applied to. For example, "hi
            // para:1" with name "Ann" gives "hi Ann" and a span from 3 to 6. Earlier positions are
            // moved past any later replacement that lands before them.
            positions[i] = finalString.indexOf("para:" + (i + 1), 0);
            // A placeholder missing from the text keeps position -1 and gets no span.
            if (positions[i] >= 0) {
                for (int j = 0; j < i; j++) {
                    if (positions[j] >= 0)
                        positions[j] = finalString.substring(0, positions[j]).replace("para:" + (i + 1), names[i]).length();
                }
                // String.replace swaps every occurrence of this placeholder, not just the first.
                finalString = finalString.replace("para:" + (i + 1), names[i]);
            }
        }
        SpannableString spannableString = new SpannableString(finalString);
        // Each found name gets two spans over the same range, one for color and one for the click.
        for (int i = 0; i < names.length; i++) {
            if (positions[i] >= 0) {
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_route_fragment_sender_userText_color)),
                        positions[i], positions[i] + names[i].length(), -16777216);
                spannableString.setSpan(new UserNameClickableSpan(ids[i]), positions[i], positions[i] +
                        names[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Opens DetailProfileFragment for the given value, passed under the unique-name key. Clickable
     * name spans and row taps go through this same path.
     */
    public void startProfileActivity(String value) {
        DetailProfileFragment fragmen_profile = DetailProfileFragment.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_USER_UNIQUE_NAME, value);
        fragmen_profile.setArguments(bundle);
        activityCallback.pushFragments("", fragmen_profile, true, true);
    }

    /**
     * Posts a JSON search for friends matching the mention keywords, always asking for page 1 and
     * circle group 0. No loading overlay is shown, so typing is not interrupted.
     */
    public void getSearchData(final QueryToken queryToken) {

        StringRequest sr = null;
        try {
            final String uri = Common.BASE_URL + "friend/myfriendsfortag";
            sr = new StringRequest(Request.Method.POST, uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (getView() == null) {
                                return;
                            }
                            CommonApplication.getInstance().logDebug(response);

                            parseResponse(response, queryToken);

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (getView() == null) {
                                return;
                            }
                            CommonApplication.logErrorAPI(uri, error);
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
                        // JSONObject.put with a string key and value can throw JSONException only
                        // in odd cases; if it does, the body is sent with whatever fields were
                        // added.
                        params.put("FriendSearchText", queryToken.getKeywords());
                        params.put("PageNumber", String.valueOf(1));
                        params.put("CircleGroupId", String.valueOf(0));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    byte[] bytes;
                    try {
                        // UTF-8 is always present on Android; the fallback uses the platform
                        // default charset.
                        bytes = params.toString().getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        bytes = params.toString().getBytes();
                    }
                    return bytes;

                }

                @Override
                public String getBodyContentType() {
                    // Overriding the content type makes the server read the body as JSON rather
                    // than form data.
                    return "application/json; charset=utf-8";
                }

            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            requestQueue.add(sr);
        } else {
          mMessageView.show();
        }

    }
    /**
     * Turns the search response into editor suggestions, leaving out friends already mentioned. An
     * empty array sends nothing to the editor, and any parse error is swallowed, so no suggestions
     * appear.
     */
    private void parseResponse(String response, QueryToken queryToken){
        try {
            StatusMentionSearchData[] searchData = new Gson().fromJson(response, StatusMentionSearchData[].class);

            if (searchData.length > 0) {

                List<StatusMentionSearchData> suggestions = new ArrayList<>();

                // Copied into an ArrayList because Arrays.asList is fixed-size and the loop below
                // removes entries.
                suggestions.addAll(Arrays.asList(searchData));

                // Drop friends that are already mentioned in the comment
                List<MentionSpan> mentionData = comment_discription.getMentionSpans();
                for (MentionSpan data : mentionData) {
                    int profileId = ((StatusMentionSearchData) data.getMention()).getFriendProfileId();
                    // This local index hides the page-counter field and does not change it. A
                    // value of -1 means the friend is not among the suggestions, and only the
                    // first match is removed.
                    int index = commonObj.indexOfSearchData(suggestions, String.valueOf(profileId));
                    if (index != -1) {
                        suggestions.remove(index);
                    }
                }

                SuggestionsResult result = new SuggestionsResult(queryToken, suggestions);
                comment_discription.onReceiveSuggestionsResult(result, "cities-memory");

            }


        } catch (Exception e) {
        }
    }
    /**
     * Loads the active rides for userProfileId and shows the first one, then starts the comment
     * load. Nothing is loaded when the array is empty.
     */
    private void getRideData() {
        StringRequest sr = null;
        try {

            final String uri = Common.BASE_URL + "ride/activeridesbyprofileid?id=" + userProfileId + "&FromUserProfileId=" + LoginManager.getInstance(getActivity()).getUserId();

            sr = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getView() == null) {
                        return;
                    }
                    CommonApplication.getInstance().logDebug(response);
                    loadingView.hide();

                    MyRideData[] myridedata = new Gson().fromJson(response, MyRideData[].class);

                    if (myridedata.length > 0) {
                        // activityType and data are set before getData so it builds the ride URL
                        // from this ride's album id.
                        activityType = "MyRideData";
                        data = myridedata[0];
                        if (data.getTitle() != null) {
                            titleTextView.setText(data.getTitle());
                        }
                        mImageLoader.displayImage(Common.getImageUrl(data.getCarImagePath(), (int) getResources().getDimension(R.dimen.myRide_image_width), (int) getResources().getDimension(R.dimen.myRide_image_hieght)), myRideCircularImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithNoCacheEmpty);
                        getData(index);

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() == null) {
                        return;
                    }
                    CommonApplication.logErrorAPI(uri, error);
                    loadingView.hide();
                }
            }) {

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = LoginManager.getInstance(getActivity()).getDefaultHeaders();
                    return params;
                }

            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());

        if (commonObj.isNetworkAvailable()) {
            // Unlike the comment load, the overlay is shown unconditionally here because the list
            // is always empty at this point.
            loadingView.show();
            requestQueue.add(sr);
        } else {
           mMessageView.show();
        }

    }


}
