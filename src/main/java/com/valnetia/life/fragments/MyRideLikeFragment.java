/*
 * Shows the users who liked a ride album, an album, a feed post or a reply comment. It fetches
 * them from the server's like-user endpoint and renders them row by row through an inner adapter.
 * onCreateView reads the fragment arguments to decide which content the likes belong to, storing
 * that choice in activityType, albumID or the parsed ride, route or comment object, then calls
 * getData, which builds the request URL from that same state. Each response replaces the contents
 * of mMyRideLikeDataList, the list the adapter holds by reference, so a notify is enough to
 * refresh the rows. A second path fetches a feed activity by id; parseGetCommentHandleData stores
 * it as routedata and calls setData to lay out the post's header card before getData, so the
 * request can use the stored post. Clickable spans, avatar taps and photo taps push profile, album
 * or photo fragments through the inherited activity callback.
 */
package com.valnetia.life.fragments;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.taltatia.lib.CircularImageView;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.GalleryDataManager;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.common.VolleySingleton;
import com.valnetia.life.datamodel.MyRideData;
import com.valnetia.life.datamodel.MyRideViewData;
import com.valnetia.life.datamodel.MyRouteCommentData;
import com.valnetia.life.datamodel.MyRouteData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Extends BaseFragment, from which it uses metrics, commonObj, mImageLoader, requestQueue,
 * activityCallback and distanceUnit, none of which are declared here.
 */
public class MyRideLikeFragment extends BaseFragment implements ListView.OnScrollListener {

    /**
     * Argument key whose value is the JSON of a reply comment; when it is present, likes are
     * fetched for that comment with like type 2.
     */
    public static final String KEY_CHILD_COMMENT_LIKE = "childcommentlikedata";
    /**
     * Argument key for the profile id sent as UserProfileId in the like request and compared with
     * a post's owner to restrict photo actions; it is read with getLong, so the caller must store
     * a long.
     */
    public static String TAG_USER_PROFILE_ID = "UserProfileId";
    /**
     * Argument key read as a string and parsed with Long.valueOf; together with a positive album
     * id it triggers an album likes request, otherwise it only sets activityType.
     */
    public static String TAG_USER_ACTIVITY_ID = "userActivityId";
    private CircularImageView myRouteCircularImageView;
    private ImageView likeCountImageView, commentCountImageView;
    private TextView titleTextView, createdDateTextView, commentDiscriptionTextView, likeTextView, commentTextView, CommentPost, announcementTitleTextView;
    private RelativeLayout frontRelativeLayout, profileLinearLayout;
    private LinearLayout bottomLinearLayout;
    private ListView swipeListView;
    private int temp;
    private ItemsAdapter mLikeListItemsAdapter;
    private LoadingView loadingView;
    private MessageView mMessageView;
    /**
     * Backing list shared by reference with mLikeListItemsAdapter; getData clears and refills it
     * in place, so the list object must not be replaced or the adapter would keep showing the old
     * one.
     */
    private ArrayList<MyRideViewData> mMyRideLikeDataList = new ArrayList<MyRideViewData>();
    private float width;
    /**
     * Bundle key under which profile fragments receive the user's unique name.
     */
    private String KEY_USER_UNIQUE_NAME = "useruniquename";
    /**
     * Makes the loading view appear only for the first request issued through getData; later
     * fetches refresh without it.
     */
    private boolean isFirstCall = true;
    /**
     * albumID stays 0 unless an album id argument is given; a positive value sends getData to the
     * album likes query.
     */
    private long userProfileId = 0, albumID = 0;
    private int pageSize = 10;
    /**
     * Static, so every instance shares it; onCreateView overwrites it with the screen width, and
     * it is both the width of each single-image cell and the reference for scaling photos.
     */
    private static float MAX_WIDTH = 1080;
    /**
     * Set to half of MAX_WIDTH in onCreateView and used as the default height of a single photo or
     * map cell; a 1080 px wide screen gives 1080 and 540.
     */
    private static float MIN_HEIGHT = 1080;
    private Boolean topRefresh;
    private GridLayout gridLayout;
    private int mposition, index;
    /**
     * The post whose header setData draws; it is filled from the MyRouteData argument or by
     * parseGetCommentHandleData, and getData's last branch reads it.
     */
    private MyRouteData routedata = null;
    private Long UserActivityId;
    /**
     * Selects the getData branch: "MyRideData", "MyRouteData", "ChildCommentData", or the empty
     * string for album likes; it stays null when no recognised argument is present.
     */
    private String activityType = null;
    private MyRouteCommentData childCommentData;
    private MyRideData data;
    private MyRideViewData myridelikeListData;

    /**
     * Last fix received by locationUpdated, used as the start point of each row's navigation
     * button; null until the first update.
     */
    private Location mLastLocation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Needed so onOptionsItemSelected receives the home-as-up press.
        setHasOptionsMenu(true);
        // Casts the host to AppCompatActivity; any other host type throws ClassCastException here.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Likes");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.backbutton);
        View rootView = inflater.inflate(R.layout.fragment_myride_like, container, false);
        // Derives the image sizes from the inherited display metrics before any layout runs;
        // setData depends on MAX_WIDTH and MIN_HEIGHT having been set here.
        width = (float) (metrics.widthPixels / 2.0);
        MAX_WIDTH = metrics.widthPixels;
        MIN_HEIGHT = (float) (MAX_WIDTH * .5);
        // The adapter is created over the shared list before any fetch, so a response that arrives
        // later only has to notify it.
        mLikeListItemsAdapter = new ItemsAdapter(getActivity(), mMyRideLikeDataList);
        swipeListView = (ListView) rootView.findViewById(R.id.contentList);
        mposition = -1;
        index = 0;
        loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
        // Order matters here: the user activity id branch may already request album likes, and the
        // content-type branch below can then override activityType and issue a second request;
        // with both an album id and MyRideData, the second request uses the ride's album id.
        if (getArguments() != null) {
            if (getArguments().containsKey(TAG_USER_PROFILE_ID)) {
                userProfileId = getArguments().getLong(TAG_USER_PROFILE_ID);
            }
            // The album id arrives as a string, and a non-numeric value makes Long.valueOf throw
            // NumberFormatException.
            if (getArguments().containsKey(MainActivity.TAG_ALBUM_ID)) {
                albumID = Long.valueOf(getArguments().getString(MainActivity.TAG_ALBUM_ID));
            }
            if (getArguments().containsKey(TAG_USER_ACTIVITY_ID)) {
                UserActivityId = Long.valueOf(getArguments().getString(TAG_USER_ACTIVITY_ID));
                // Relies on the album id having been read just above; with albumID still 0, this
                // branch sets the type but makes no request.
                if (albumID > 0) {
                    // The empty string sends getData past the ride branch to the albumID > 0
                    // branch.
                    activityType = "";
                    swipeListView.setAdapter(mLikeListItemsAdapter);
                    getData();
                } else {
                    swipeListView.setAdapter(mLikeListItemsAdapter);
                    activityType = "MyRouteData";
                }
            }

            // At most one of these three content types is used, checked in this order; each one
            // parses its JSON argument, records the type and fetches.
            if (getArguments().containsKey("MyRideData")) {
                // kk parses hours in the 1 to 24 range, as defined by SimpleDateFormat.
                Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();
                data = mGson.fromJson(getArguments().getString("MyRideData"), MyRideData.class);
                activityType = "MyRideData";
                swipeListView.setAdapter(mLikeListItemsAdapter);
                getData();
            } else if (getArguments().containsKey("MyRouteData")) {
                Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();
                routedata = mGson.fromJson(getArguments().getString("MyRouteData"), MyRouteData.class);
                activityType = "MyRouteData";
                swipeListView.setAdapter(mLikeListItemsAdapter);
                getData();
            } else if (getArguments().containsKey(KEY_CHILD_COMMENT_LIKE)) {
                activityType = "ChildCommentData";
                // Parsed with a default Gson, so no custom date format applies to the comment.
                childCommentData = new Gson().fromJson(getArguments().getString(KEY_CHILD_COMMENT_LIKE), MyRouteCommentData.class);
                swipeListView.setAdapter(mLikeListItemsAdapter);
                getData();
            }
        }
        return rootView;
    }

    /**
     * Applies the inherited default font to each text view of the post header card.
     */
    private void setTextFont() {
        titleTextView.setTypeface(commonObj.getDefaultFontOne());
        announcementTitleTextView.setTypeface(commonObj.getDefaultFontOne());
        createdDateTextView.setTypeface(commonObj.getDefaultFontOne());
        commentDiscriptionTextView.setTypeface(commonObj.getDefaultFontOne());
        likeTextView.setTypeface(commonObj.getDefaultFontOne());
        commentTextView.setTypeface(commonObj.getDefaultFontOne());
    }

    /**
     * Fills the post header card from routedata: a linked title line, the date, a description and
     * the like and comment counts chosen by activity id, announcement styling, and an image area
     * showing one photo, a map or up to three photos. routedata must be non-null and the header
     * views bound before this is called.
     */
    private void setData() {
        // LinkMovementMethod is what lets the ClickableSpans set below respond to taps.
        titleTextView.setMovementMethod(LinkMovementMethod.getInstance());
        commentDiscriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Birthday posts link both sender and receiver around a symbol, check-ins append the
        // place, and every other post shows only the linked sender name.
        if (routedata.getActivityId() == Common.ACTIVITY_BIRTHDAY) {
            // This supplementary code point becomes two UTF-16 chars, which is why the span
            // offsets use signEmojiString.length() rather than 1.
            int unicode = 0x1F382;
            String paraString = routedata.getSenderUserName() + " ";
            String signEmojiString = new String(Character.toChars(unicode));
            String paraString2 = " " + routedata.getReceiverUserName();
            String finalString = paraString + signEmojiString + paraString2;

            Spannable spannableString = new SpannableString(finalString);
            // For a sender "abc", paraString is "abc " of length 4; the symbol occupies 4 to 6 at
            // 70% size, the sender link covers 0 to 4 including the trailing space, and the
            // receiver link covers 6 to the end including its leading space.
            spannableString.setSpan(new RelativeSizeSpan(0.7f), paraString.length(), paraString.length() + signEmojiString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new UserNameClickableSpan(routedata.getSenderUserUniqueName()), 0, paraString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new UserNameClickableSpan(routedata.getRecieverUserUniqueName()), paraString.length() + signEmojiString.length(), finalString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleTextView.setText(spannableString);
        } else if (routedata.getCheckinLocation() != null) {

            // The title reads "sender in place"; only the sender name is a link, and everything
            // after it is shrunk to 70%.
            String paraString = routedata.getSenderUserName();
            String paraString2 = " in ";
            String paraString3 = routedata.getCheckinLocation();
            String finalString = paraString + paraString2 + paraString3;
            Spannable spannableString = new SpannableString(finalString);
            // For a sender "abcde" of length 5, " in " spans 5 to 9 in black and the place runs
            // from 9 to the end in the description color; the size span then covers 5 to the end.
            spannableString.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.Black)), paraString.length(), paraString.length() + paraString2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_route_discription_text_color)), paraString.length() + paraString2.length(), finalString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(0.7f), paraString.length(), finalString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new UserNameClickableSpan(routedata.getSenderUserUniqueName()), 0, paraString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleTextView.setText(spannableString);

        } else {
            Spannable spannableString = new SpannableString(routedata.getSenderUserName());
            spannableString.setSpan(new UserNameClickableSpan(routedata.getSenderUserUniqueName()), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleTextView.setText(spannableString);
        }

        // When there is no date, the date text and clock icon are left untouched rather than
        // cleared.
        if (routedata.getCreatedDate() != null) {
            createdDateTextView.setText(routedata.getCreatedDate());
            createdDateTextView.setCompoundDrawables(commonObj.gettimeDrawable(), null, null, null);
        }
        // Each branch picks the description and which pair of counters to show; a like count of
        // zero disables the like text, and in some branches the like icon as well.
        if (routedata.getActivityId() == Common.ACTIVITY_USER_COMMENT_ON_MYRIDE) {
            // The Html.fromHtml source colors the "Ride :" label and the ride's make and model
            // differently.
            commentDiscriptionTextView.setText(Html.fromHtml("<font color=\"#787878\">Ride : </font>"
                    + "<font color=\"#a4dece\"; font-size=\"16px\" >"
                    + routedata.getRideMakeModel() + "</font>"));
            commentTextView.setText(String.valueOf(routedata.getTotalCommentReplyCount()));
            likeTextView.setText(String.valueOf(routedata.getTotalCommentLikeCount()));
            if (routedata.getTotalCommentLikeCount() == 0) {
                likeTextView.setEnabled(false);
                likeCountImageView.setEnabled(false);
            } else {
                likeTextView.setEnabled(true);
                likeCountImageView.setEnabled(true);
            }
        } else if (routedata.getActivityId() == Common.ACTIVITY_ADD_NEW_PHOTO) {
            commentDiscriptionTextView.setText(routedata.getPhotostitle());
            // When tagged names exist, the plain title is replaced by getSpannableString's
            // version, which turns para:N placeholders into linked names.
            if (routedata.getTagProfileName() != null && routedata.getTagProfileName().length() > 0) {
                commentDiscriptionTextView.setText(getSpannableString(routedata.getPhotostitle(), routedata.getTagProfileId(), routedata.getTagProfileName()));
            }
            commentTextView.setText(String.valueOf(routedata.getPhotoscommentcount()));
            likeTextView.setText(String.valueOf(routedata.getPhotoslikecount()));
            if (routedata.getPhotoslikecount() == 0) {
                likeTextView.setEnabled(false);
            } else {
                likeTextView.setEnabled(true);
            }
        } else if (routedata.getActivityId() == Common.ACTIVITY_ANNOUNCEMENT) {
            announcementTitleTextView.setText(routedata.getAnnouncementTitle());
            commentTextView.setText(String.valueOf(routedata.getTotalCommentReplyCount()));
            likeTextView.setText(String.valueOf(routedata.getTotalCommentLikeCount()));
            if (routedata.getTotalCommentLikeCount() == 0) {
                likeTextView.setEnabled(false);
            } else {
                likeTextView.setEnabled(true);
            }
        } else if (routedata.getActivityId() == Common.ALBUM_PHOTO_UPLOAD) {
            commentDiscriptionTextView.setVisibility(View.VISIBLE);
            if (routedata.getPhotostitle() != null) {
                // Only the album title is colored and linked to the album; spanIndex is the prefix
                // length, so the span runs from there to the end of the string.
                String paraString1 = "Added new photos to ";
                String finalString = paraString1 + routedata.getPhotostitle();
                int spanIndex = paraString1.length();
                Spannable wordtoSpan = new SpannableString(finalString);
                wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_route_fragment_sender_userText_color)), spanIndex, routedata.getPhotostitle().length() + spanIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                wordtoSpan.setSpan(new AlbumNameClickableSpan(routedata.getFromUserProfileId(), routedata.getAlbumId(), routedata.getPhotostitle()), spanIndex, routedata.getPhotostitle().length() + spanIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                commentDiscriptionTextView.setText(wordtoSpan);

                // When tags exist, this replaces the whole text, prefix and album link included,
                // with the tagged title.
                if (routedata.getTagProfileName() != null && routedata.getTagProfileName().length() > 0)
                    commentDiscriptionTextView.setText(getSpannableString(routedata.getPhotostitle(), routedata.getTagProfileId(), routedata.getTagProfileName()));

            } else
                commentDiscriptionTextView.setText("");

            commentTextView.setText(String.valueOf(routedata.getPhotoscommentcount()));
            likeTextView.setText(String.valueOf(routedata.getPhotoslikecount()));
            if (routedata.getPhotoslikecount() == 0) {
                likeTextView.setEnabled(false);
                likeCountImageView.setEnabled(false);
            } else {
                likeTextView.setEnabled(true);
                likeCountImageView.setEnabled(true);
            }
        } else if (routedata.getActivityId() == Common.ACTIVITY_USER_FEEDBACK && routedata.getFilepath() != null) {
            commentDiscriptionTextView.setVisibility(View.VISIBLE);
            if (routedata.getPhotostitle() != null) {
                commentDiscriptionTextView.setText(routedata.getPhotostitle());
                if (routedata.getTagProfileName() != null && routedata.getTagProfileName().length() > 0)
                    commentDiscriptionTextView.setText(getSpannableString(routedata.getPhotostitle(), routedata.getTagProfileId(), routedata.getTagProfileName()));

            } else
                commentDiscriptionTextView.setText("");

            commentTextView.setText(String.valueOf(routedata.getPhotoscommentcount()));
            likeTextView.setText(String.valueOf(routedata.getPhotoslikecount()));
            if (routedata.getPhotoslikecount() == 0) {
                likeTextView.setEnabled(false);
                likeCountImageView.setEnabled(false);
            } else {
                likeTextView.setEnabled(true);
                likeCountImageView.setEnabled(true);
            }
        } else {
            // Default branch for every other activity id, including feedback posts without a file
            // path.
            commentDiscriptionTextView.setText(routedata.getCommentDescription());
            if (routedata.getTagProfileName() != null && routedata.getTagProfileName().length() > 0)
                commentDiscriptionTextView.setText(getSpannableString(routedata.getCommentDescription(), routedata.getTagProfileId(), routedata.getTagProfileName()));
            commentTextView.setText(String.valueOf(routedata.getTotalCommentReplyCount()));
            likeTextView.setText(String.valueOf(routedata.getTotalCommentLikeCount()));
            if (routedata.getTotalCommentLikeCount() == 0) {
                likeTextView.setEnabled(false);
            } else {
                likeTextView.setEnabled(true);
            }
        }
        // Announcement cards hide the profile row and use the comment-row color with white icons;
        // the date is set to INVISIBLE, which, unlike GONE, keeps its space in the layout.
        if (routedata.getActivityId() == Common.ACTIVITY_ANNOUNCEMENT) {
            profileLinearLayout.setVisibility(View.GONE);
            announcementTitleTextView.setVisibility(View.VISIBLE);
            frontRelativeLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.MyRouteView_comment_row));
            bottomLinearLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.MyRouteView_comment_row));
            commentTextView.setTextColor(getActivity().getResources().getColor(R.color.White));
            likeTextView.setTextColor(getActivity().getResources().getColor(R.color.White));
            likeCountImageView.setBackgroundResource(R.drawable.profile_myroute_like_white);
            commentCountImageView.setBackgroundResource(R.drawable.profile_myroute_comment_white);
            createdDateTextView.setVisibility(View.INVISIBLE);
        } else {
            profileLinearLayout.setVisibility(View.VISIBLE);
            announcementTitleTextView.setVisibility(View.GONE);
            frontRelativeLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.White));
            bottomLinearLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.my_route_fragment_bottom_cell_background));
            commentTextView.setTextColor(getActivity().getResources().getColor(R.color.myroute_list_item_like_count_TextColor));
            likeTextView.setTextColor(getActivity().getResources().getColor(R.color.myroute_list_item_like_count_TextColor));
            // The like icon is blue when the current user has liked this activity and gray
            // otherwise.
            if (routedata.isUserLikeAcitvity()) {
                likeCountImageView.setBackgroundResource(R.drawable.profile_myroute_likeblue);
            } else
                likeCountImageView.setBackgroundResource(R.drawable.profile_myroute_like_gray);

            commentCountImageView.setBackgroundResource(R.drawable.profile_myroute_comment_gray);
            createdDateTextView.setVisibility(View.VISIBLE);
        }

        mImageLoader.displayImage(Common.getImageUrl(routedata.getSenderUserImageUrl(), (int) getResources().getDimension(R.dimen.my_route_comment_list_imageview_widht), (int) getResources().getDimension(R.dimen.my_route_comment_list_imageview_height)), myRouteCircularImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithNoCacheEmpty);
        // Three image layouts are tried in order: a single scaled photo for new-photo posts, a
        // static map for check-ins, and a grid of up to three photos for feedback or album
        // uploads; if none applies, the area is hidden.
        if (routedata.getFilepath() != null && routedata.getActivityId() == Common.ACTIVITY_ADD_NEW_PHOTO && routedata.getImages() != null) {
            gridLayout.setVisibility(View.VISIBLE);
            gridLayout.removeAllViews();
            gridLayout.setColumnCount(1);
            gridLayout.setRowCount(1);
            final ImageView oImageView = new ImageView(getActivity());
            // The cell starts at full width and MIN_HEIGHT; only its height changes below, so the
            // photo keeps its aspect ratio at full width.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) MAX_WIDTH, (int) MIN_HEIGHT);
            // On a 1080 px screen (MAX_WIDTH 1080, MIN_HEIGHT 540), a 2160x1620 photo gives scale
            // 2 and height 810. An 800x600 photo is wider than 540, so its scale is about 0.74 and
            // its height is again 810. A 400x300 photo keeps the 1080x540 cell and is fitted
            // inside it.
            if (routedata.getImages()[0].getImageWidth() > MAX_WIDTH && routedata.getImages()[0].getImageHeight() > MIN_HEIGHT) {
                float scale = routedata.getImages()[0].getImageWidth() / (MAX_WIDTH);
                params.height = (int) (routedata.getImages()[0].getImageHeight() / scale);
                oImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else if (routedata.getImages()[0].getImageWidth() > MAX_WIDTH * .5) {
                float scale = routedata.getImages()[0].getImageWidth() / (MAX_WIDTH);
                params.height = (int) (routedata.getImages()[0].getImageHeight() / scale);
                oImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                oImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            oImageView.setLayoutParams(params);
            // Only the first image of the array is shown for a new-photo post.
            mImageLoader.displayImage(Common.IMAGE_BASE_URL + routedata.getImages()[0].getFilePath(), oImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithOutCacheForRoute);
            gridLayout.addView(oImageView);
        } else if (routedata.getCheckinLocation() != null && routedata.getActivityId() != Common.ACTIVITY_ADD_NEW_PHOTO && (routedata.getActivityId() != Common.ACTIVITY_USER_FEEDBACK || routedata.getImages() == null)) {
            gridLayout.setVisibility(View.VISIBLE);
            gridLayout.removeAllViews();
            gridLayout.setColumnCount(1);
            gridLayout.setRowCount(1);
            final ImageView oImageView = new ImageView(getActivity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) MAX_WIDTH, (int) MIN_HEIGHT);
            oImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            oImageView.setLayoutParams(params);
            StringBuilder stringBuilder = new StringBuilder();
            // Static map image URL with a marker at the check-in coordinates, zoom 15 and a
            // 600x200 image, stretched to fill the cell by FIT_XY.
            stringBuilder.append("http://maps.google.com/maps/api/staticmap?markers=");
            stringBuilder.append(routedata.getCheckinLatitude());
            stringBuilder.append(",");
            stringBuilder.append(routedata.getCheckinLongitude());
            stringBuilder.append("&zoom=15&size=600x200&sensor=false");
            final String[] stringURL = {stringBuilder.toString()};
            mImageLoader.displayImage(stringURL[0], oImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithOutCacheForRoute);
            gridLayout.addView(oImageView);
        } else if ((routedata.getActivityId() == Common.ACTIVITY_USER_FEEDBACK || routedata.getActivityId() == Common.ALBUM_PHOTO_UPLOAD) && routedata.getImages() != null && routedata.getImages().length > 0) {
            gridLayout.setVisibility(View.VISIBLE);

            gridLayout.removeAllViews();
            // At most three photos are laid out; getTotalCount supplies the "+N" label for the
            // rest.
            int totalImages = routedata.getImages().length > 3 ? 3 : routedata.getImages().length;
            // A single photo is sized exactly as in the new-photo branch above.
            if (totalImages == 1) {
                gridLayout.setVisibility(View.VISIBLE);
                gridLayout.removeAllViews();
                gridLayout.setColumnCount(1);
                gridLayout.setRowCount(1);
                final ImageView oImageView = new ImageView(getActivity());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) MAX_WIDTH, (int) MIN_HEIGHT);
                if (routedata.getImages()[0].getImageWidth() > MAX_WIDTH && routedata.getImages()[0].getImageHeight() > MIN_HEIGHT) {
                    float scale = routedata.getImages()[0].getImageWidth() / (MAX_WIDTH);
                    params.height = (int) (routedata.getImages()[0].getImageHeight() / scale);
                    oImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                } else if (routedata.getImages()[0].getImageWidth() > MAX_WIDTH * .5) {
                    float scale = routedata.getImages()[0].getImageWidth() / (MAX_WIDTH);
                    params.height = (int) (routedata.getImages()[0].getImageHeight() / scale);
                    oImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    oImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                oImageView.setLayoutParams(params);
                mImageLoader.displayImage(Common.IMAGE_BASE_URL + routedata.getImages()[0].getFilePath(), oImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithOutCacheForRoute);
                gridLayout.addView(oImageView);
            } else {
                // The first photo's shape sets the grid. A landscape photo gives full-width cells
                // whose height is half the larger of its height and MAX_WIDTH; a portrait photo
                // gives half-width cells with that larger value in full. On a 1080 px screen,
                // 1600x900 gives 1080x540 and 900x1600 gives 540x1600.
                int screenHeight = routedata.getImages()[0].getImageHeight() < (int) MAX_WIDTH ? (int) MAX_WIDTH : routedata.getImages()[0].getImageHeight();
                int screenWidth = routedata.getImages()[0].getImageWidth() > routedata.getImages()[0].getImageHeight() ? (int) MAX_WIDTH : (int) MAX_WIDTH / 2;
                if (routedata.getImages()[0].getImageWidth() > routedata.getImages()[0].getImageHeight()) {
                    screenHeight = screenHeight / 2;
                }
                // totalImages is 2 or 3 here, so the grid always has two columns and two rows.
                int maxColumn = (totalImages == 2 || totalImages == 3) ? 2 : 1;
                int maxRow = totalImages / maxColumn;
                int row = 0, column = 0;
                gridLayout.setColumnCount(maxColumn);
                gridLayout.setRowCount(maxRow + 1);
                for (int i = 0; i < totalImages; i++) {
                    if (column == maxColumn) {
                        column = 0;
                        row++;
                    }
                    // Each cell comes from the grid row layout, whose count label stays hidden
                    // unless it is filled in for the third cell below.
                    View converView = getActivity().getLayoutInflater().inflate(R.layout.myroute_list_row_grid_image, null);
                    final ImageView oImageView = (ImageView) converView.findViewById(R.id.gridimage);
                    TextView countTextView = (TextView) converView.findViewById(R.id.count_textView);
                    countTextView.setVisibility(View.GONE);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.width = screenWidth;
                    params.height = screenHeight;
                    params.setGravity(Gravity.CENTER);
                    int actualWidthSize = screenWidth, actualHeightSize = screenHeight;
                    // In a landscape layout, the first photo spans both columns across the top;
                    // with only two photos, a 10 px bottom margin separates it from the second.
                    if ((totalImages == 3 || totalImages == 2) && screenWidth == (int) MAX_WIDTH && i == 0) {
                        params.columnSpec = GridLayout.spec(0, 2);
                        if (totalImages == 2 && i == 0) {
                            params.bottomMargin = 10;
                        }
                    } else if ((totalImages == 3 || totalImages == 2) && screenWidth < ((int) MAX_WIDTH) && i == 0) {
                        params.rowSpec = GridLayout.spec(0, 2);
                        if (totalImages == 2 && i == 0) {
                            params.rightMargin = 10;
                        }
                    }
                    // Landscape with three photos: the second and third share the lower row at
                    // half width each, with 10 px right and top margins.
                    if (totalImages == 3 && screenWidth == (int) MAX_WIDTH && (i == 1 || i == 2)) {
                        actualWidthSize = screenWidth / 2;
                        params.width = screenWidth / 2;
                        params.rightMargin = 10;
                        params.topMargin = 10;
                    } else if (totalImages == 3 && screenWidth < ((int) MAX_WIDTH) && (i == 1 || i == 2)) {
                        actualHeightSize = screenHeight / 2;
                        params.height = (screenHeight / 2);
                        params.leftMargin = 10;
                        if (i == 2) {
                            params.topMargin = 10;
                            actualHeightSize = (screenHeight / 2) - 10;
                            params.height = (screenHeight / 2) - 10;
                        }
                    }
                    // The third cell shows how many more photos exist; a total count of 7 gives
                    // "+4".
                    if (i == 2 && routedata.getTotalCount() > 3) {
                        countTextView.setTypeface(commonObj.getDefaultFontNumber());
                        countTextView.setVisibility(View.VISIBLE);
                        countTextView.setText("+" + (routedata.getTotalCount() - 3));
                    }
                    converView.setLayoutParams(params);
                    oImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // Each photo is requested at its actual cell size, with a crop mode appended
                    // to the sized URL.
                    mImageLoader.displayImage(Common.getImageUrl(routedata.getImages()[i].getFilePath(), actualWidthSize, actualHeightSize) + "&mode=crop", oImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithOutCacheForRoute);
                    // The tag carries the group photo id to the click handler below, which reads
                    // it back as a String.
                    oImageView.setTag(routedata.getImages()[i].getGroupPhotosId());
                    gridLayout.addView(converView);
                    oImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String tag = (String) oImageView.getTag();
                            // Empty ids and the literal text "null" are ignored, so tapping such a
                            // cell does nothing.
                            if (tag != null && !tag.equals("") && !tag.equals("null")) {
                                // Resets the gallery manager's category data for the logged-in
                                // user before the photo pager opens.
                                GalleryDataManager.getInstance().setCategoryData(Long.valueOf(LoginManager.getInstance(getActivity()).getUserId()), null);
                                GalleryDetailImagePagerFragment folderContentFragment = new GalleryDetailImagePagerFragment();
                                Bundle args = new Bundle();
                                args.putString(GalleryDetailImagePagerFragment.KEY_PROFILE_ID, String.valueOf(routedata.getFromUserProfileId()));
                                args.putLong(GalleryDetailImagePagerFragment.KEY_ALBUM_ID, routedata.getAlbumId());
                                args.putLong(GalleryDetailImagePagerFragment.KEY_PHOTO_ID, Long.valueOf(tag));
                                // Delete and move are restricted whenever the post's owner differs
                                // from the profile this fragment was opened for.
                                if (routedata.getFromUserProfileId() != userProfileId) {
                                    args.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_DELETE_RESTRICTED, true);
                                    args.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_MOVE_RESTRICTED, true);
                                } else {
                                    args.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_DELETE_RESTRICTED, false);
                                    args.putBoolean(GalleryDetailImagePagerFragment.KEY_IS_MOVE_RESTRICTED, false);
                                }
                                folderContentFragment.setArguments(args);
                                activityCallback.pushFragments("", folderContentFragment, true, true);
                            }
                        }
                    });
                    column++;
                }
            }
        } else {
            gridLayout.setVisibility(View.GONE);
        }

        // Tapping the avatar opens the sender's profile by unique name.
        myRouteCircularImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProfileActivity(routedata.getSenderUserUniqueName());
            }
        });

    }

    @Override
    public void locationUpdated(Location location) {
        super.locationUpdated(location);
        mLastLocation = location;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isDone = false;
        switch (item.getItemId()) {

            case android.R.id.home:
                activityCallback.popFragments();
                isDone = true;
                break;
            default:
                break;
        }
        return isDone;
    }

    /**
     * Builds the like-list URL from the state set in onCreateView and queues a GET whose response
     * replaces the whole list. Ride likes use the ride's album id with type 8, a positive albumID
     * also uses type 8, reply comments use the comment id with type 2 and the logged-in profile
     * id, and anything else uses routedata's comment id and like type.
     */
    private void getData() {
        try {
            final String uri;
            // activityType must be non-null here; otherwise equals throws, and the catch at the
            // end only prints the stack trace.
            if (activityType.equals("MyRideData")) {
                uri = Common.BASE_URL + "like/LikeUserList?ContentId=" + data.getAlbumId() + "&LikeCommentTypeId="
                        + 8 + "&UserProfileId=" + userProfileId;
            } else if(albumID > 0) {
                uri = Common.BASE_URL + "like/LikeUserList?ContentId=" + albumID + "&LikeCommentTypeId="
                        + 8 + "&UserProfileId=" + userProfileId;
            } else if(activityType.equals("ChildCommentData")) {
                uri = Common.BASE_URL + "like/LikeUserList?ContentId=" + childCommentData.getCommentId() + "&LikeCommentTypeId="
                        + 2 + "&UserProfileId=" + LoginManager.getInstance(getActivity()).getProfileId();
            } else {
                 uri = Common.BASE_URL + "like/LikeUserList?ContentId=" + routedata.getCommentId() + "&LikeCommentTypeId="
                        + routedata.getLikeCommentTypeId() + "&UserProfileId=" + userProfileId;
            }

            // StringRequest is subclassed inline so that response headers reach LoginManager and
            // its default headers are sent.
            StringRequest sr = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The callback may arrive after the view is gone, and this check keeps the
                    // hide and notify from touching a detached layout.
                    if (getView() != null) {
                        CommonApplication.getInstance().logDebug(response);
                        loadingView.hide();
                        // Clearing before parsing makes each response replace the rows instead of
                        // appending to them; an empty array leaves the list empty, and the notify
                        // still clears the screen.
                        mMyRideLikeDataList.clear();
                        MyRideViewData[] myridedata = new Gson().fromJson(response, MyRideViewData[].class);
                        if (myridedata.length > 0 && getView() != null) {
                            mMyRideLikeDataList.addAll(Arrays.asList(myridedata));
                        }
                        mLikeListItemsAdapter.notifyDataSetChanged();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On error the rows are left as they were; only the loading view is hidden and
                    // the failure is logged with its URL.
                    if (getView() != null) {
                        CommonApplication.logErrorAPI(uri, error);
                        loadingView.hide();
                    }
                }
            }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Volley runs this on its worker thread before delivery, so session headers
                    // are handled even if the view is already gone.
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }
            };
            // Replaces Volley's default retry and timeout settings for this request.
            sr.setRetryPolicy(new HHRetryPolicy());
            // When offline, the request is never queued and the message view is shown instead; the
            // loading view appears only on the first online call.
            if (commonObj.isNetworkAvailable()) {
                if (isFirstCall) {
                    loadingView.show();
                    isFirstCall = false;
                }
                requestQueue.add(sr);
            } else {
                mMessageView.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Fetches one user activity by id, with the same header handling as getData. Either outcome
     * hides the loading view, and an error that has a message also shows it in an alert. Unlike
     * getData, it shows the loading view on every call and uses the shared Volley singleton queue,
     * and nothing visible happens when offline.
     */
    public void getCommentHandleData(Long ActivityId) {

        StringRequest sr = null;
        try {

            final String uri = Common.BASE_URL + "activities/GetUserActivityByUserActivityId?UserActivityId="
                    + ActivityId;

            sr = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getView() != null) {
                        loadingView.hide();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() != null) {
                        loadingView.hide();
                        if (error.getMessage() != null) {
                            commonObj.showAlertDialog(error.getMessage());
                        }
                        CommonApplication.logErrorAPI(uri, error);
                    }
                }
            })

            {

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

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            loadingView.show();
            VolleySingleton.getInstance(getActivity()).getRequestQueue().add(sr);
        }
    }


    /**
     * Stores the first activity in the JSON array as routedata, then draws it and fetches its
     * likes; the order matters because getData's last branch reads routedata's comment id and like
     * type. Invalid JSON or an empty array changes nothing, and without a view neither call is
     * made.
     */
    public void parseGetCommentHandleData(String response) {
        if (JSONUtils.isJSONValid(response)) {

            MyRouteData[] mRouteData = new Gson().fromJson(response, MyRouteData[].class);
            if (mRouteData.length > 0) {
                routedata = mRouteData[0];
                if (getView() != null) {
                    setData();
                    getData();
                }
            }
        }
    }

    /**
     * Replaces each para:N placeholder in paraString with the Nth comma-separated name, then
     * colors each first replacement and links it to the Nth id. profileIDs must hold at least as
     * many entries as profileNames, since an id is read for every placeholder found; a null
     * paraString yields an empty string.
     */
    private SpannableString getSpannableString(String paraString, String profileIDs, String profileNames) {

        SpannableString spannableString;
        String finalString = paraString;
        if (finalString == null) {
            spannableString = new SpannableString("");
        } else {

            String[] tempPofileId = profileIDs.split(",");
            String[] tempProfileName = profileNames.split(",");

            int[] spanIndex = new int[tempProfileName.length];
            int i;
            for (i = 0; i < tempProfileName.length; i++) {
                // Each index is searched after the earlier placeholders have already been
                // replaced, so it is measured in the string as it stands at that point. Earlier
                // indexes are moved past any later replacement that lands before them.
                // String.replace swaps every occurrence, but only the first occurrence gets spans.
                spanIndex[i] = finalString.indexOf("para:" + (i + 1), 0);
                // For "para:2 x para:1" with names "aa,bb", pass one finds para:1 at 9 and gives
                // "para:2 x aa". Pass two finds para:2 at 0 and re-measures the first index as the
                // length of "bb x ", which is 5, giving "bb x aa" with spans at 5 and 0.
                if (spanIndex[i] >= 0) {
                    for (int j = 0; j < i; j++) {
                        if (spanIndex[j] >= 0)
                            spanIndex[j] = finalString.substring(0, spanIndex[j]).replace("para:" + (i + 1), tempProfileName[i]).length();
                    }
                    finalString = finalString.replace("para:" + (i + 1), tempProfileName[i]);
                }
            }
            // Spans are set only after every replacement is done, so each stored index refers to
            // the final string.
            spannableString = new SpannableString(finalString);
            for (i = 0; i < tempProfileName.length; i++) {
                if (spanIndex[i] >= 0) {
                    // The color comes from this span, while the clickable span supplies the tap
                    // and, through its updateDrawState, removes the underline.
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_route_fragment_sender_userText_color)), spanIndex[i], spanIndex[i] + tempProfileName[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new UserNameClickableSpan(tempPofileId[i]), spanIndex[i], spanIndex[i] + tempProfileName[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannableString;
    }

    /**
     * Pushes a profile fragment for the user with the given unique name onto the fragment stack.
     */
    public void startProfileActivity(String value) {
        DetailProfileFragment fragmen_profile = new DetailProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_USER_UNIQUE_NAME, value);
        fragmen_profile.setArguments(bundle);
        activityCallback.pushFragments("", fragmen_profile, true, true);
    }

    /**
     * Opens an album's detail view, passing the album title and the ids as strings under
     * GalleriesDetailFragment's keys.
     */
    private void startGalleryFragment(long profileId, long AlbumId, String photoTitle) {
        GalleriesDetailFragment galleryContentFragment = new GalleriesDetailFragment();
        Bundle args = new Bundle();
        args.putString(GalleriesDetailFragment.KEY_ALBUM_TITLE, photoTitle);
        args.putString(GalleriesDetailFragment.KEY_ALBUM_ID, String.valueOf(AlbumId));
        args.putString(GalleriesDetailFragment.KEY_PROFILE_ID, String.valueOf(profileId));
        galleryContentFragment.setArguments(args);
        activityCallback.pushFragments("", galleryContentFragment, true, true);
    }

    /**
     * Link span that opens a profile by unique name. updateDrawState does not call the base
     * version, so neither the link color nor the underline is applied; the color comes from
     * separate spans.
     */
    private class UserNameClickableSpan extends ClickableSpan {
        String uniqueValue;

        public UserNameClickableSpan(String uniqueValue) {
            this.uniqueValue = uniqueValue;
        }

        @Override
        public void onClick(View tv) {
            startProfileActivity(uniqueValue);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * Link span on an album title that opens the album detail fragment; it is drawn the same way
     * as UserNameClickableSpan.
     */
    private class AlbumNameClickableSpan extends ClickableSpan {
        String photoTitle;
        long ProfileId;
        long AlbumId;

        public AlbumNameClickableSpan(long fromUserProfileId, long AlbumId, String photostitle) {
            this.ProfileId = fromUserProfileId;
            this.AlbumId = AlbumId;
            this.photoTitle = photostitle;
        }

        @Override
        public void onClick(View tv) {
            startGalleryFragment(ProfileId, AlbumId, photoTitle);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * Adapter over the fragment's like list, held by reference rather than copied, so changes made
     * by getData appear after notifyDataSetChanged; item ids are simply positions.
     */
    public class ItemsAdapter extends BaseAdapter {
        Context context;
        ArrayList<MyRideViewData> list;
        int commentId;

        public ItemsAdapter(FragmentActivity activity,
                            ArrayList<MyRideViewData> mMyRideLikeDataList) {
            this.list = mMyRideLikeDataList;
            this.context = activity;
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
            // Views and fonts are set up once per inflated row and cached as a ViewHolder tag,
            // which recycled rows reuse.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.fragment_myride_like_row, parent, false);
                holder = new ViewHolder();
                holder.userNameTextView = (TextView) convertView
                        .findViewById(R.id.myride_list_TitleTextView);
                holder.distanceTextView = (TextView) convertView
                        .findViewById(R.id.myride_list_distanceTextView);
                holder.locationTextView = (TextView) convertView
                        .findViewById(R.id.myride_list_LocationTextView);
                holder.lastLogindateTextView = (TextView) convertView
                        .findViewById(R.id.myride_list_lastLoginTextView);
                holder.userImageView = (ImageView) convertView
                        .findViewById(R.id.myrideLike_list_ImageView);
                holder.myrideNavigation = (Button) convertView
                        .findViewById(R.id.myride_list_navigationButton);
                holder.backView = (LinearLayout) convertView
                        .findViewById(R.id.front);
                holder.userNameTextView.setTypeface(commonObj.getDefaultFontOne());
                holder.locationTextView.setTypeface(commonObj.getDefaultFontOne());
                holder.distanceTextView.setTypeface(commonObj.getDefaultFontOne());
                holder.lastLogindateTextView.setTypeface(commonObj.getDefaultFontOne());
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows alternate between two background colors by even and odd position.
            if (position % 2 == 0) {
                holder.backView.setBackgroundColor((getResources().getColor(R.color.list_color1)));
            } else {
                holder.backView.setBackgroundColor((getResources().getColor(R.color.list_color2)));
            }
            final MyRideViewData data = list.get(position);
            if (data != null) {
                holder.userNameTextView.setText(data.getUserName());
                if (data.getGeoLocation() != null) {
                    holder.locationTextView.setText(data.getGeoLocation());
                } else
                    holder.locationTextView.setText(R.string.null_value);
                // A distance of 0 is shown as "Close by"; any other value has the inherited
                // distance unit appended.
                if (data.getDistance() != 0)
                    holder.distanceTextView.setText(data.getDistance() + distanceUnit);
                else
                    holder.distanceTextView.setText("Close by");
                if (data.getLastLogin() != null) {
                    holder.lastLogindateTextView.setText(data.getLastLogin());
                } else
                    holder.lastLogindateTextView.setText(R.string.null_value);
            }
            mImageLoader.displayImage(Common.getImageUrl(data.getUserPhoto(), (int) getResources().getDimension(R.dimen.friend_list_imageview_widht), (int) getResources().getDimension(R.dimen.friend_list_imageview_height)), holder.userImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);

            // Listeners are set again on every bind, so a recycled row always acts on its current
            // position.
            holder.userImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailProfileFragment fragmen_profile = new DetailProfileFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_USER_UNIQUE_NAME, list.get(position).getUserProfileUniqueName());
                    fragmen_profile.setArguments(bundle);
                    activityCallback.pushFragments("", fragmen_profile, true, true);
                }
            });

            holder.userNameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailProfileFragment fragmen_profile = new DetailProfileFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_USER_UNIQUE_NAME, list.get(position).getUserProfileUniqueName());
                    fragmen_profile.setArguments(bundle);
                    activityCallback.pushFragments("", fragmen_profile, true, true);
                }
            });

            holder.myrideNavigation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does nothing until a location has arrived; after that, it starts navigation
                    // from the current location to the liking user's coordinates.
                    if (mLastLocation != null)
                        commonObj.startNavigation(mLastLocation.getLatitude(), mLastLocation.getLongitude(), "Current Location", data.getLatitude(), data.getLongitude(), data.getUserName());
                }
            });

            return convertView;
        }
    }


    /**
     * Caches a row's views so getView does not look them up again on each bind.
     */
    public class ViewHolder {
        TextView userNameTextView, distanceTextView, locationTextView,
                lastLogindateTextView;
        ImageView userImageView;
        Button myrideNavigation;
        LinearLayout backView;

    }

}
