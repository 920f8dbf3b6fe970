/*
 * Renders a user's profile screen as one RecyclerView list. Adapter position 0 is a header bound
 * from a ProfileCompleteData, and each later position p shows entry p − 1 of a MyRouteData list,
 * where a null entry stands for the loading footer. The header holder builds a ViewPager of
 * gallery category images and a horizontal RecyclerView of albums, and stores their adapters in
 * outer fields so replaceData and onRefreshHorizontalRecyclerView can push new lists into them
 * later. ItemViewHolder.setItem binds each route row, choosing its text, counters and a photo, map
 * or video area from the entry's activity id. Taps, long presses, double taps and menu choices go
 * to one UserProfileRouteItemClickListener, except sharing and video controls, which the row
 * handles itself; video rows share one mute flag held by the adapter.
 */
package com.valnetia.life.adapters;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltatia.lib.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valnetia.life.R;
import com.valnetia.life.autovideoplay.CustomVideoPlayer;
import com.valnetia.life.autovideoplay.VideoPlayListener;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.GalleryDataManager;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.GalleryCategoryData;
import com.valnetia.life.datamodel.GalleryData;
import com.valnetia.life.datamodel.MyRouteData;
import com.valnetia.life.datamodel.ProfileCompleteData;
import com.valnetia.life.fragments.SettingUpdateRelationshipFragment;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Item count is the list size plus one for the header, so list index i is drawn at adapter
 * position i + 1. getItemViewType, bindCommentsViewHolder, playVideoAtPos, pauseVideoAtPos and the
 * row callbacks undo that shift by subtracting one, while addAtPositionData and remove take a list
 * index from the host and use it directly.
 */
public class UserProfileRouteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids produced by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; the video methods compare a holder's type with VIEW_TYPE_DATA before
     * casting it to ItemViewHolder.
     */
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_DATA = 2;
    private static final int VIEW_TYPE_LOAD = 3;
    /**
     * Label shown on an album cell whose album id is 0, the entry that the horizontal adapter
     * draws as a create-album tile instead of a cover.
     */
    private static final String CREATE_ALBUMS = "Create album";
    /**
     * Static, so the value belongs to the class rather than the instance, and each constructor
     * overwrites both sizes for every live adapter. Route rows use MAX_WIDTH as the full width of
     * the photo grid and as the threshold for a single photo's width, and MIN_HEIGHT as the
     * default cell height.
     */
    private static float MAX_WIDTH = 1080;
    /**
     * Also added to the screen height in the video branch of setItem to give the smallest height
     * the video area may take; the worked numbers are given there.
     */
    private static float MIN_HEIGHT = 1080;
    /*friend status values*/
    private final int REQUEST_NOT_ACCEPTED = 1, REQUEST_REJECTED = 3, USER_IS_FRIEND = 2, USER_NON_FRIEND = 0;
    /**
     * Set in onCreateViewHolder from the parent, so it stays null until the first holder is
     * created. The header constructor passes it to the pager and album adapters, and the outer
     * getSpannableString reads colours from it; both run only after it has been set.
     */
    private Context mContext;
    /**
     * Held by reference, not copied: setLoading adds and removes a null footer in this same list,
     * and replaceData clears it before swapping in the new list. Entry i is drawn at adapter
     * position i + 1.
     */
    private List<MyRouteData> parrentList;
    private Typeface defaultFontOne;
    /*loading*/
    private boolean hasLoadingFooter = false;
    /*clickListener*/
    private UserProfileRouteItemClickListener mMyRouteListItemClickListener;
    /*profileData*/
    private ProfileCompleteData mData;
    /**
     * Created by the header holder's constructor and null until a header has been built once,
     * which is why replaceData checks it before forwarding the new category list.
     */
    private CustomPagerAdapter mCustomPagerAdapter;
    /**
     * Category images for the header ViewPager; replaced by replaceData and read whenever a header
     * holder is built.
     */
    private ArrayList<GalleryCategoryData> mGalleryDetailDataList;
    /**
     * Album list for the header's horizontal strip; replaced by both replaceData and
     * onRefreshHorizontalRecyclerView, so a header built later starts from the newest list.
     */
    private ArrayList<GalleryData> mGalleryDataList;
    /**
     * Four stacked-album backgrounds chosen by HorizontalAdapter.backPosition, which goes back to
     * 0 after index 3.
     */
    private int[] galleryGridBackground = new int[]{R.drawable.albumstack1, R.drawable.albumstack2,
            R.drawable.albumstack3, R.drawable.albumstack4};
    /**
     * Same lifecycle as mCustomPagerAdapter: assigned when the header holder is built and checked
     * for null by both refresh methods.
     */
    private HorizontalAdapter horizontalAdapter;
    /**
     * Screen height in pixels as passed to the constructor; only the video height calculation in
     * setItem reads it.
     */
    private int mScreenHeight;
    /**
     * One flag shared by every video row: false starts each video muted, and the volume button
     * flips it for all rows, so a video started later in another row picks up the last choice.
     */
    private boolean isToPlaySoundInitially = false;

    /**
     * instantiates UserProfileRouteListAdapter.
     *
     * @param mGalleryDataList   albums List.
     * @param mGalleryDetailList galleryList.
     * @param data               profile Data.
     * @param myRouteDataList    route List.
     * @param listener           clickListener.
     * @param defaultFontOne     typeface.
     * @param max_width          resize image
     * @param min_height         resize image
     * @param screenHeight       screen height.
     */
    public UserProfileRouteListAdapter(ArrayList<GalleryData> mGalleryDataList, ArrayList<GalleryCategoryData> mGalleryDetailList, ProfileCompleteData data, List<MyRouteData> myRouteDataList, UserProfileRouteItemClickListener listener, Typeface defaultFontOne, float max_width, float min_height, int screenHeight) {
        // Keeps references to the given lists rather than copies; the static size updates below
        // also change the sizes used by any other instance of this adapter.
        this.mGalleryDetailDataList = mGalleryDetailList;
        this.mGalleryDataList = mGalleryDataList;
        setList(myRouteDataList);
        MAX_WIDTH = max_width;
        MIN_HEIGHT = min_height;
        this.defaultFontOne = defaultFontOne;
        this.mMyRouteListItemClickListener = listener;
        this.mData = data;
        this.mScreenHeight = screenHeight;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Caches the parent's context in the outer field before any holder is built, because
        // ItemViewHeader's constructor reads mContext to build its two child adapters. A view type
        // other than the three known ones leaves the holder null.
        mContext = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_HEADER) {
            View headerView = inflater.inflate(R.layout.detail_profile_header_view_layout, parent, false);
            holder = new ItemViewHeader(mContext, headerView, mMyRouteListItemClickListener);
        } else if (viewType == VIEW_TYPE_DATA) {
            View postView = inflater.inflate(R.layout.fragment_my_route_list_row, parent, false);
            holder = new ItemViewHolder(postView, mMyRouteListItemClickListener, defaultFontOne, mContext);
        } else if (viewType == VIEW_TYPE_LOAD) {
            View progressView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
            holder = new ProgressViewHolder(progressView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The final else catches VIEW_TYPE_LOAD, which getItemViewType returns for a null list
        // entry, so the holder cast in onBindProgressView is a ProgressViewHolder.
        if (getItemViewType(position) == VIEW_TYPE_HEADER) {
            bindHeaderViewHolder((ItemViewHeader) holder, position);
        } else if (getItemViewType(position) == VIEW_TYPE_DATA) {
            bindCommentsViewHolder((ItemViewHolder) holder, position);
        } else {
            onBindProgressView(holder);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 never touches the list; for any other position the entry at position − 1
        // decides the type. With the list [a, b, null], position 2 reads b and gives
        // VIEW_TYPE_DATA, and position 3 reads the null footer and gives VIEW_TYPE_LOAD.
        int tempPosition = position - 1;
        return position == 0 ? VIEW_TYPE_HEADER : parrentList.get(tempPosition) != null ? VIEW_TYPE_DATA : VIEW_TYPE_LOAD;
    }

    private void bindHeaderViewHolder(ItemViewHeader header, int position) {
        // The header shows only profile data, so the position argument plays no part here.
        header.setItems(mData);
    }

    private void bindCommentsViewHolder(ItemViewHolder itemViewHolder, int position) {
        // Shifts the adapter position back by one: position 1 binds list entry 0 and passes 0 as
        // its index.
        itemViewHolder.setItem(mContext, parrentList.get(position - 1), position - 1);
    }

    /**
     * Only the footer's spinner needs setting up; the footer has no data to bind.
     */
    private void onBindProgressView(RecyclerView.ViewHolder holder) {
        ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
    }

    /**
     * Stores the list first so that a header built after this call still receives it, then pushes
     * it into the album strip if one already exists. The pager is left untouched.
     */
    public void onRefreshHorizontalRecyclerView(ArrayList<GalleryData> mGalleryDataList) {
        this.mGalleryDataList = mGalleryDataList;
        if (horizontalAdapter != null) {
            horizontalAdapter.replaceData(mGalleryDataList);
        }
    }

    /**
     * Swaps the reference only and does not notify; callers notify themselves.
     */
    private void setList(List<MyRouteData> mList) {
        this.parrentList = mList;
    }

    /**
     * Reports the footer flag kept by setLoading.
     */
    public boolean isLoading() {
        return hasLoadingFooter;
    }

    /**
     * Turning loading on appends a null entry at the end, the marker getItemViewType reads as the
     * footer, and the contains check keeps a repeated call from adding a second null. Turning it
     * off removes the first null found. Both paths redraw the whole list with
     * notifyDataSetChanged.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            hasLoadingFooter = true;
            if (!parrentList.contains(null)) {
                parrentList.add(null);
            }
        } else {
            hasLoadingFooter = false;
            parrentList.remove(null);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Header plus every list entry. A loading footer is itself a null list entry, so it is
        // counted without a separate term: three routes with loading on make four entries and a
        // count of 5.
        return parrentList.size() + 1;
    }

    /**
     * Empties the current list object, then adopts the given one, so the list handed in earlier
     * ends up empty. The pager and album adapters receive their new lists only if a header has
     * been built; otherwise a header built later reads them from the fields.
     */
    public void replaceData(List<MyRouteData> dataModelList, ProfileCompleteData data, ArrayList<GalleryData> galleryDataList, ArrayList<GalleryCategoryData> galleryCategoryDataList) {
        parrentList.clear();
        mGalleryDetailDataList = galleryCategoryDataList;
        mGalleryDataList = galleryDataList;
        mData = data;
        setList(dataModelList);
        if (mCustomPagerAdapter != null) {
            mCustomPagerAdapter.replaceData(mGalleryDetailDataList);
        }
        if (horizontalAdapter != null) {
            horizontalAdapter.replaceData(mGalleryDataList);
        }
        notifyDataSetChanged();
    }

    /**
     * to play the autoplay video.
     *
     * @param pos  position to play the video.
     * @param item viewholder.
     */
    public void playVideoAtPos(int pos, RecyclerView.ViewHolder item) {
        // pos is the adapter position, so the entry is read at pos − 1. Only route rows are
        // considered, and only entries whose activity id is the video status get startVideo; the
        // header, footer and other rows are ignored.
        if (item.getItemViewType() == VIEW_TYPE_DATA)
            if (parrentList.get(pos - 1).getActivityId() == Common.ACTIVITY_UPLOAD_VIDEO_STATUS) {
                ((ItemViewHolder) item).mVideoView.startVideo();
            }
    }

    /**
     * Mirror of playVideoAtPos with the same position shift and the same filters, calling
     * pauseVideo instead.
     */
    public void pauseVideoAtPos(int pos, RecyclerView.ViewHolder item) {
        if (item.getItemViewType() == VIEW_TYPE_DATA)
            if (parrentList.get(pos - 1).getActivityId() == Common.ACTIVITY_UPLOAD_VIDEO_STATUS) {
                ((ItemViewHolder) item).mVideoView.pauseVideo();
            }
    }


    /**
     * Replaces the header's profile data and redraws everything, which reruns setItems with its
     * friend-status branches.
     */
    public void refreshFriendRequestSendView(ProfileCompleteData data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * friendPositionInList is a list index, not an adapter position, so index 0 updates the row
     * drawn at position 1. The entry is replaced in place, not inserted.
     */
    public void addAtPositionData(int friendPositionInList, MyRouteData myRouteData) {
        parrentList.set(friendPositionInList, myRouteData);
        notifyDataSetChanged();
    }

    /**
     * Calls the int overload of List.remove, so it removes by index; the row at adapter position
     * index + 1 disappears and the rows after it move up.
     */
    public void remove(int position) {
        parrentList.remove(position);
        notifyDataSetChanged();
    }

    /*replaces "para:N" placeholders with names and makes each name clickable*/
    private SpannableString getSpannableString(String paraString, String profileIDs, String profileNames) {
        // Fills numbered placeholders with names and turns each name into a coloured, tappable
        // span carrying the matching id. Example: text "Out with para:1", ids "42", names "userA":
        // the placeholder is found at 9, the text becomes "Out with userA", and characters 9 to 14
        // get both spans. Null text yields an empty string with no spans.
        String finalString = paraString;
        SpannableString spannableString;
        if (finalString == null) {
            spannableString = new SpannableString("");
        } else {
            // Both strings are comma-separated lists in the same order, so the i-th id is paired
            // with the i-th name; the number of names sets how many placeholders are looked for.
            String[] ids = profileIDs.split(",");
            String[] names = profileNames.split(",");

            int[] positions = new int[names.length];

            for (int i = 0; i < names.length; i++) {
                // Placeholders are numbered from 1 while the arrays count from 0, hence i + 1.
                // Each offset is taken just before that placeholder is replaced, and a placeholder
                // absent from the text leaves -1, which the second loop skips.
                positions[i] = finalString.indexOf("para:" + (i + 1), 0);
                if (positions[i] >= 0) {
                    finalString = finalString.replace("para:" + (i + 1), names[i]);
                }
            }

            // Spans can only be attached once the final text exists, so the names are swapped in
            // first and the spans added in a second pass from the stored start offsets and each
            // name's length.
            spannableString = new SpannableString(finalString);
            for (int i = 0; i < names.length; i++) {
                if (positions[i] >= 0) {
                    spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.my_route_fragment_sender_userText_color)), positions[i], positions[i] + names[i].length(), -16777216);
                    // Covers the same range as the colour span; a tap reaches onProfileClicked
                    // with the id string taken from profileIDs.
                    spannableString.setSpan(new UserNameClickableSpan(ids[i]), positions[i], positions[i] + names[i].length(), 33);
                }
            }
        }
        return spannableString;
    }

    /**
     * true means sound is on and shows the unmute_video image; false shows mute_video. It is
     * called after each start, restart and volume toggle so the icon follows the shared flag.
     */
    private void showMuteUnmuteButton(ImageView volumeImageView, boolean isToPlaySoundInitially) {
        if (isToPlaySoundInitially) {
            volumeImageView.setImageResource(R.drawable.unmute_video);
        } else {
            volumeImageView.setImageResource(R.drawable.mute_video);
        }
    }

    /**
     * Callbacks that take a position from a route row receive the list index, the layout position
     * minus one; header callbacks receive the header's own layout position.
     */
    public interface UserProfileRouteItemClickListener {

        //Single photo in the grid clicked
        void onSinglePhotoGridClicked(MyRouteData data, String tagValue);

        //For Multiple Grid Image Click
        void onPhotoGridClicked(int position, MyRouteData data);

        //For Grid Image Long Click
        void OnGridImageLongClick(GalleryData data, int position);

        //For grid Click
        void onGridImageClicked(GalleryData data, int position);

        //User Profile Image Clicked
        void onCenterImageView(int position, ProfileCompleteData data);

        //Add friend Button Clicked
        void onAddToCircleImageButton(int position, ProfileCompleteData data);

        //Reject Friend Request Clicked
        void onRejectFriendRequestButton(int position, ProfileCompleteData data);

        //Give or request location clicked
        void onGiveLocation(ProfileCompleteData data);

        //To Send Message To User
        void onMessageUser(int position, ProfileCompleteData data);

        //User for More Options
        void onMoreIconClicked(int position, ProfileCompleteData data, View popupView);

        //MutualFriend Layout
        void onMutualFriendsLinearLayout(int position, ProfileCompleteData data);

        //User roaming here status
        void onRoamingHereStatus(int position, ProfileCompleteData data);

        //Main spots text clicked
        void onMyHangoutsTextView(int position, ProfileCompleteData data, String mensJobText);

        //For Adding Bio to Current User Data
        void onAddBioText(int position, ProfileCompleteData data);

        //Album name clicked
        void onAlbumNameClick(long profileId, long galleryId, String albumName);

        //For Comment Layout
        void onCommentLayoutClicked(int position, MyRouteData data);

        //For Change User Emotion
        void onChangeUserEmotion(int position, MyRouteData data, int emotionId);

        //For Like Comment
        void onLikeComment(int position, MyRouteData data, int emotionId);

        //For Like counts
        void onLikeCountClicked(int position, MyRouteData data);

        //For Announcement Title
        void onAnnounceTitleClicked(int position, MyRouteData data);

        //User profile clicked by unique name
        void onProfileClicked(String uniqueName);

        //PlayerChase Data Check
        void onPlayerChaseItemClicked(ProfileCompleteData data);

        //Popup menu item clicks
        void onEditActivityClicked(int pos, MyRouteData data);

        /**
         * Like the other four menu callbacks, this fires only while the row has an entry bound,
         * and it receives that row's list index.
         */
        void onDeleteActivityClicked(int pos, MyRouteData data);

        void onHideActivityClicked(int pos, MyRouteData data);

        void onFlagActivityClicked(int pos, MyRouteData data);

        void onBlockUserClicked(int pos, MyRouteData data);

    }

    /*ProfileHeaderView*/
    class ItemViewHeader extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Set by setItems and read by onClick, so each button reports the profile most recently
         * bound to this holder.
         */
        private ProfileCompleteData mProfileData;
        private Context ctx;
        private UserProfileRouteItemClickListener itemClickListener;
        /*header style*/
        private View lineTopView, lineBottomView;
        /**
         * Album strip; its adapter is built once in the constructor and refreshed later through
         * the outer horizontalAdapter field.
         */
        private RecyclerView horizontalRecyclerView;
        private LinearLayout giveRequestLocationLay;
        private ImageView give_request_location_image;
        private ImageView messageUser;
        private ImageView moreIcon;
        private TextView nonFriendText;
        /*galleryDataManager*/
        private GalleryDataManager mGalleryDataManager;
        /*headerView Layout*/
        private CircularImageView centerImageView;
        private ImageView addToCircleImageButton, rejectFriendRequestButton, isVerifyImageView;
        private TextView nameTextView, addressTextView,
                discriptionTextView, addBioText, dobTextView;
        private LinearLayout visitorLinearLayout, mutualFriendsLinearLayout, playerChaseLayout;
        private ImageView playerChaseImage;
        private TextView visitorCountTextView, myHangoutsTextView, relationshipTextview, roamingHereStatus;
        private ViewPager profileViewPager;
        private TextView mutualFriendsCountTextView;
        private TextView albumNameTextView;

        /**
         * Building a header also builds fresh pager and album adapters and stores them in the
         * outer fields, so those fields point at the adapters of the most recently created header.
         */
        public ItemViewHeader(Context context, View itemView, UserProfileRouteItemClickListener listener) {
            super(itemView);
            ctx = context;
            itemClickListener = listener;
            /*Header*/
            lineTopView = itemView.findViewById(R.id.topViewLine);
            lineBottomView = itemView.findViewById(R.id.bottom_view_line);
            horizontalRecyclerView = itemView.findViewById(R.id.horizontal_recycler_view);
            giveRequestLocationLay = itemView.findViewById(R.id.give_location);
            give_request_location_image = itemView.findViewById(R.id.give_location_image);
            messageUser = itemView.findViewById(R.id.message_user);
            moreIcon = itemView.findViewById(R.id.more_icon);
            nonFriendText = itemView.findViewById(R.id.textView_nonfriend_case);
            mGalleryDataManager = GalleryDataManager.getInstance();
            centerImageView = itemView.findViewById(R.id.profile_centerImageView1);
            addToCircleImageButton = itemView.findViewById(R.id.imageView_add_to_circle);
            rejectFriendRequestButton = itemView.findViewById(R.id.imageView_reject_request);
            isVerifyImageView = itemView.findViewById(R.id.imageView_is_verified);
            nameTextView = itemView.findViewById(R.id.profile_segment_one_nameTextView);
            addressTextView = itemView.findViewById(R.id.profile_segment_one_addressTextView);
            discriptionTextView = itemView.findViewById(R.id.textView_discription);
            // Lets a long bio scroll inside its own box instead of growing the header.
            discriptionTextView.setMovementMethod(new ScrollingMovementMethod());
            addBioText = itemView.findViewById(R.id.textView_discription_add_bio);
            dobTextView = itemView.findViewById(R.id.profile_segment_one_dobTextView);
            visitorLinearLayout = itemView.findViewById(R.id.visitor_layout);
            mutualFriendsLinearLayout = itemView.findViewById(R.id.mutual_friends_layout);
            playerChaseLayout = itemView.findViewById(R.id.player_chase_layout);
            playerChaseImage = itemView.findViewById(R.id.player_chase_imageView);
            visitorCountTextView = itemView.findViewById(R.id.textView_visitor_count);
            myHangoutsTextView = itemView.findViewById(R.id.textView_profile_hangouts);
            relationshipTextview = itemView.findViewById(R.id.textView_profile_relationship);
            roamingHereStatus = itemView.findViewById(R.id.roaming_here_textview);
            // LinkMovementMethod is what lets the ClickableSpan from getSpannableString receive
            // taps; without it the friend's name would be coloured but not tappable.
            relationshipTextview.setMovementMethod(LinkMovementMethod.getInstance());
            profileViewPager = itemView.findViewById(R.id.profile_view_pager);
            mutualFriendsCountTextView = itemView.findViewById(R.id.extView_profile_mutual_friend_count);
            albumNameTextView = itemView.findViewById(R.id.album_text_view);
            LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            horizontalRecyclerView.setLayoutManager(horizontalLayoutManagaer);
            // Reads the outer mContext, which onCreateViewHolder set just before calling this
            // constructor, and the latest category list from the outer field.
            mCustomPagerAdapter = new CustomPagerAdapter(mContext, mGalleryDetailDataList);
            profileViewPager.setAdapter(mCustomPagerAdapter);
            horizontalAdapter = new HorizontalAdapter(mContext, mGalleryDataList, itemClickListener);
            horizontalRecyclerView.setAdapter(horizontalAdapter);
            // Each of these views is routed to onClick below, which dispatches on the view id.
            moreIcon.setOnClickListener(this);
            mutualFriendsLinearLayout.setOnClickListener(this);
            myHangoutsTextView.setOnClickListener(this);
            centerImageView.setOnClickListener(this);
            addToCircleImageButton.setOnClickListener(this);
            rejectFriendRequestButton.setOnClickListener(this);
            roamingHereStatus.setOnClickListener(this);
            messageUser.setOnClickListener(this);
            addBioText.setOnClickListener(this);
            playerChaseImage.setOnClickListener(this);
            give_request_location_image.setOnClickListener(this);
        }

        /**
         * Binds the header in layers: album title and counts, cover photo, address, name,
         * birthday, relationship date, then bio and buttons by friend status, the relationship
         * line, and last a pass that hides most details from a viewer who is not a friend. That
         * last pass runs after the others, so its GONE settings override earlier VISIBLE ones.
         */
        public void setItems(ProfileCompleteData data) {
            mProfileData = data;
            // Own-profile check by comparing numeric profile ids with the logged-in user's data;
            // further down the same question is asked by comparing the id's string form with
            // getUserId().
            if (data.getUserProfileId() == LoginManager.getInstance(ctx).getUserData().getUserProfileId()) {
                albumNameTextView.setText("My Albums");
            } else {
                albumNameTextView.setText(data.getUserProfileFirstName() + "'s Albums");
            }
            visitorLinearLayout.setVisibility(View.VISIBLE);
            roamingHereStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_user_roaming_here, 0, 0, 0);
            mutualFriendsCountTextView.setText(String.valueOf(data.getMutualFriendCount()));
            // The verified badge appears only on the viewer's own profile and only when isVerify
            // is 1.
            if (data.getIsVerify() == 1 && LoginManager.getInstance(ctx).getUserData().getUserProfileId() == data.getUserProfileId())
                isVerifyImageView.setVisibility(View.VISIBLE);
            else
                isVerifyImageView.setVisibility(View.GONE);

            // While GalleryDataManager.getSelectedImages() returns non-null, this block is skipped
            // and the cover view keeps whatever it already shows.
            if (GalleryDataManager.getInstance().getSelectedImages() == null) {
                // The tag holds the unsized cover URL from the previous load; when it matches, the
                // image is not requested again, which avoids a new request on every
                // notifyDataSetChanged.
                if (centerImageView.getTag() == null || !centerImageView.getTag().equals(Common.getImageUrl(data.getUserProfileCoverPictureURL()))) {
                    // The request asks for a square image at the slidingmenu_topImageSize
                    // dimension, while the tag set below records the unsized URL used for the
                    // comparison above.
                    ImageLoader.getInstance().displayImage(Common.getImageUrl(data.getUserProfileCoverPictureURL(), (int) ctx.getResources().getDimension(R.dimen.slidingmenu_topImageSize),
                            (int) ctx.getResources().getDimension(R.dimen.slidingmenu_topImageSize)), centerImageView,
                            ImageLoaderDisplayOption.mDisplayImageOptions);
                    centerImageView.setTag(Common.getImageUrl(data.getUserProfileCoverPictureURL()));
                }
            }
            if (data.getLocation() != null && data.getLocation().length() > 0) {
                addressTextView.setVisibility(View.VISIBLE);
                // Rebuilds the same text from its first character and the rest. An empty
                // location is hidden like a null one.
                addressTextView.setText(data.getLocation().substring(0, 1) + (data.getLocation().substring(1)));
            } else
                addressTextView.setVisibility(View.GONE);
            addressTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_location_profile, 0, 0, 0);
            visitorCountTextView.setText(String.valueOf(data.getUserProfileViewCount()));
            // With no last name only the first name is shown; with no first name the view is made
            // INVISIBLE, which keeps its space in the layout.
            if (data.getUserProfileFirstName() != null) {
                if (data.getUserProfileLastName() != null) {
                    nameTextView.setText(data.getUserProfileFirstName() + " " + data.getUserProfileLastName());
                } else {
                    nameTextView.setText(data.getUserProfileFirstName());
                }
            } else {
                nameTextView.setVisibility(View.INVISIBLE);
            }
            // The birthday row is hidden for null or empty text, and for non-friends the final
            // pass hides it again.
            if (data.getUserProfileDOB() != null && data.getUserProfileDOB().length() > 0) {
                dobTextView.setVisibility(View.VISIBLE);
                dobTextView.setText(data.getUserProfileDOB());
                dobTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_birthday_profile, 0, 0, 0);
            } else {
                dobTextView.setVisibility(View.GONE);
            }
            myHangoutsTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_profile_hangouts_icon,0,0,0);

            // Builds the relationship date from year, day and month, skipping any that is null or
            // empty. Year "2015", day "3" and a month found at index k of Months give
            // Months_Short[k] + " 3, 2015"; with only a year it stays "2015".
            String date = "";
            if (data.getRelationshipYear() != null && data.getRelationshipYear().length() > 0) {
                date = date + data.getRelationshipYear();
            }
            if (data.getRelationshipDay() != null && data.getRelationshipDay().length() > 0) {
                date = data.getRelationshipDay() + ", " + date;
            }
            if (data.getRelationshipMonth() != null && data.getRelationshipMonth().length() > 0) {
                // The full month name is looked up in Months and the short name at the same index
                // is used, so the two arrays must stay in the same order.
                date = SettingUpdateRelationshipFragment.Months_Short[Arrays.asList(SettingUpdateRelationshipFragment.Months).indexOf(data.getRelationshipMonth())] + " " + date;
            }
            // Compares the profile id as text with the logged-in id string. On the own profile the
            // bio or an add-bio prompt is shown, mutual friends are hidden, and the player-chase
            // row appears when a player-chase id is set.
            if (String.valueOf(data.getUserProfileId()).equals(LoginManager.getInstance(ctx).getUserId())) {
                addToCircleImageButton.setVisibility(View.INVISIBLE);
                // The literal text "null" is treated like a missing bio, so either case shows the
                // add-bio prompt.
                if (data.getUserProfileAboutMe() != null && !data.getUserProfileAboutMe().equals("null")) {
                    discriptionTextView.setText(data.getUserProfileAboutMe());
                    discriptionTextView.setVisibility(View.VISIBLE);
                    addBioText.setVisibility(View.GONE);
                    lineTopView.setVisibility(View.VISIBLE);
                    lineBottomView.setVisibility(View.VISIBLE);
                } else {
                    discriptionTextView.setVisibility(View.GONE);
                    lineTopView.setVisibility(View.GONE);
                    lineBottomView.setVisibility(View.GONE);
                    addBioText.setVisibility(View.VISIBLE);
                }
                mutualFriendsLinearLayout.setVisibility(View.GONE);
                if (data.getPlayerChaseUserId() != 0) {
                    playerChaseLayout.setVisibility(View.VISIBLE);
                } else {
                    playerChaseLayout.setVisibility(View.GONE);
                }
                nonFriendText.setVisibility(View.GONE);
            } else {
                // Someone else's profile: no add-bio prompt and no player-chase row, and the
                // remaining buttons depend on getIsFriend().
                addBioText.setVisibility(View.GONE);
                mutualFriendsLinearLayout.setVisibility(View.VISIBLE);
                playerChaseLayout.setVisibility(View.GONE);
                // Friends see the bio and no friend-request buttons.
                if (data.getIsFriend() == /*user is friend*/2) {
                    nonFriendText.setVisibility(View.GONE);
                    addToCircleImageButton.setVisibility(View.INVISIBLE);
                    rejectFriendRequestButton.setVisibility(View.INVISIBLE);

                    if (data.getUserProfileAboutMe() != null && !data.getUserProfileAboutMe().equals("null")) {
                        discriptionTextView.setVisibility(View.VISIBLE);
                        discriptionTextView.setText(data.getUserProfileAboutMe());
                        lineTopView.setVisibility(View.VISIBLE);
                        lineBottomView.setVisibility(View.VISIBLE);
                    } else {
                        discriptionTextView.setVisibility(View.GONE);
                        lineTopView.setVisibility(View.GONE);
                        lineBottomView.setVisibility(View.GONE);
                    }
                } else if (data.getIsFriend() == /*request not accepted*/1) {
                    // Status 1: only the reject button is shown, with the reject image, and the
                    // bio is hidden.
                    addToCircleImageButton.setVisibility(View.INVISIBLE);
                    rejectFriendRequestButton.setVisibility(View.VISIBLE);
                    rejectFriendRequestButton.setImageResource(R.drawable.hh_friendrequest_reject_btn);
                    discriptionTextView.setVisibility(View.INVISIBLE);
                    lineTopView.setVisibility(View.GONE);
                    lineBottomView.setVisibility(View.GONE);
                    nonFriendText.setVisibility(View.GONE);
                } else if (data.getIsFriend() == /*request rejected*/3) {
                    // Status 3: both the accept and reject images are shown and the bio is hidden.
                    addToCircleImageButton.setVisibility(View.VISIBLE);
                    rejectFriendRequestButton.setVisibility(View.VISIBLE);
                    addToCircleImageButton.setImageResource(R.drawable.hh_friendrequest_aceept_btn);
                    rejectFriendRequestButton.setImageResource(R.drawable.hh_friendrequest_reject_btn);
                    discriptionTextView.setVisibility(View.INVISIBLE);
                    lineTopView.setVisibility(View.GONE);
                    lineBottomView.setVisibility(View.GONE);
                    nonFriendText.setVisibility(View.GONE);
                } else if (data.getIsFriend() == /*non friend*/0) {
                    // Status 0: the add button plus a note asking the viewer to send a friend
                    // request.
                    nonFriendText.setVisibility(View.VISIBLE);
                    addToCircleImageButton.setVisibility(View.VISIBLE);
                    rejectFriendRequestButton.setVisibility(View.INVISIBLE);
                    addToCircleImageButton.setImageResource(R.drawable.mycircle_add_circle);
                    discriptionTextView.setVisibility(View.INVISIBLE);
                    lineTopView.setVisibility(View.GONE);
                    lineBottomView.setVisibility(View.GONE);
                    nonFriendText.setText("Send Friend Request to View User Activity.");
                }
            }
            // The relationship line appears when status is 1 or this is the viewer's own profile,
            // and a relationship type is set (non-zero). Its text may hold the para:1 placeholder,
            // which getSpannableString replaces with the friend's user name linked to the friend's
            // profile id.
            if ((data.getStatus() == 1 || LoginManager.getInstance(ctx).getUserData().getUserProfileId() == data.getUserProfileId()) && data.getRelationshipTypeId() != 0) {
                relationshipTextview.setVisibility(View.VISIBLE);
                String string;
                // Types 1 and 8 show the bare relationship name; 2, 3 and 5 use "to"; any other
                // non-zero type uses "with".
                if (data.getRelationshipTypeId() == 1 || data.getRelationshipTypeId() == 8) {
                    string = data.getRelationshipName();
                } else if (data.getRelationshipTypeId() == 2 || data.getRelationshipTypeId() == 3 || data.getRelationshipTypeId() == 5) {
                    // Example: name N, type 2 and date "D 3, 2015" give "N to para:1 since D 3,
                    // 2015"; with no date the " since" part is left out.
                    string = data.getRelationshipName() + " to para:1" + (date.length() > 0 ? " since " + date : "");
                } else {
                    string = data.getRelationshipName() + " with para:1" + (date.length() > 0 ? " since " + date : "");
                }
                // Only reachable with status 0 on the viewer's own profile, since other status-0
                // profiles go to the else-if branch below.
                string += data.getStatus() == 0 ? " (pending)" : "";
                relationshipTextview.setText(UserProfileRouteListAdapter.this.getSpannableString(string, String.valueOf(data.getFriendProfileId()), data.getFriendUserName()));
                // Compares the whole built string, so only a bare "Single" (type 1 or 8 and not
                // pending) gets the single icon.
                if (string.equals("Single")) {
                    relationshipTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_relationship_flame_single, 0, 0, 0);
                } else {
                    relationshipTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_relationsip_icon_new, 0, 0, 0);
                }
            } else if (data.getStatus() == 0 && data.getRelationshipTypeId() != 0) {
                // Someone else's profile with status 0: the plain relationship name, with no
                // friend link and no date.
                relationshipTextview.setVisibility(View.VISIBLE);
                String string = data.getRelationshipName();
                relationshipTextview.setText(string);
                if (string.equals("Single")) {
                    relationshipTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_relationship_flame_single, 0, 0, 0);
                } else {
                    relationshipTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_relationsip_icon_new, 0, 0, 0);
                }
            } else {
                relationshipTextview.setVisibility(View.GONE);
            }

            if (data.isLocationShared() == 1) {
                roamingHereStatus.setVisibility(View.VISIBLE);
            } else {
                roamingHereStatus.setVisibility(View.GONE);
            }
            // Final visibility pass. The own profile gets the meet-me image, "My Main Spots" and
            // no message button; a friend gets the meet-up image and "<first name> Main Spots".
            if (data.getUserProfileId() == LoginManager.getInstance(ctx).getUserData().getUserProfileId()) {
                albumNameTextView.setVisibility(View.VISIBLE);
                give_request_location_image.setImageResource(R.drawable.profile_meet_me);
                give_request_location_image.setVisibility(View.VISIBLE);
                myHangoutsTextView.setVisibility(View.VISIBLE);
                myHangoutsTextView.setText("My Main Spots");
                messageUser.setVisibility(View.GONE);
            } else {
                messageUser.setVisibility(View.VISIBLE);
                if (data.getIsFriend() == USER_IS_FRIEND) {
                    albumNameTextView.setVisibility(View.VISIBLE);
                    give_request_location_image.setImageResource(R.drawable.profile_meet_up);
                    give_request_location_image.setVisibility(View.VISIBLE);
                    myHangoutsTextView.setVisibility(View.VISIBLE);
                    myHangoutsTextView.setText(data.getUserProfileFirstName() + " Main Spots");
                } else {
                    // Non-friends lose albums, spots, relationship, birthday, roaming status and
                    // the location button here, overriding what the branches above set.
                    albumNameTextView.setVisibility(View.GONE);
                    myHangoutsTextView.setVisibility(View.GONE);
                    relationshipTextview.setVisibility(View.GONE);
                    dobTextView.setVisibility(View.GONE);
                    roamingHereStatus.setVisibility(View.GONE);
                    give_request_location_image.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View view) {
            // Each case forwards the profile last bound by setItems; the hangouts case also passes
            // the current label text, which setItems set to "My Main Spots" or to the friend's
            // "<first name> Main Spots".
            switch (view.getId()) {
                case R.id.give_location_image:
                    itemClickListener.onGiveLocation(mProfileData);
                    break;
                case R.id.imageView_add_to_circle:
                    itemClickListener.onAddToCircleImageButton(getLayoutPosition(), mProfileData);
                    break;
                case R.id.profile_centerImageView1:
                    itemClickListener.onCenterImageView(getLayoutPosition(), mProfileData);
                    break;
                case R.id.imageView_reject_request:
                    itemClickListener.onRejectFriendRequestButton(getLayoutPosition(), mProfileData);
                    break;
                case R.id.roaming_here_textview:
                    itemClickListener.onRoamingHereStatus(getLayoutPosition(), mProfileData);
                    break;
                case R.id.message_user:
                    itemClickListener.onMessageUser(getLayoutPosition(), mProfileData);
                    break;
                case R.id.textView_discription_add_bio:
                    itemClickListener.onAddBioText(getLayoutPosition(), mProfileData);
                    break;
                case R.id.textView_profile_hangouts:
                    itemClickListener.onMyHangoutsTextView(getLayoutPosition(), mProfileData, myHangoutsTextView.getText().toString());
                    break;
                case R.id.player_chase_imageView:
                    itemClickListener.onPlayerChaseItemClicked(mProfileData);
                    break;
                case R.id.mutual_friends_layout:
                    itemClickListener.onMutualFriendsLinearLayout(getLayoutPosition(), mProfileData);
                    break;
                case R.id.more_icon:
                    itemClickListener.onMoreIconClicked(getLayoutPosition(), mProfileData, view);
                    break;
            }
        }
    }

    /**
     * Binds the album strip inside the header. Cell sizes are computed once from the display width
     * so that three cells fill the row.
     */
    public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder> {
        UserProfileRouteItemClickListener listener;
        /**
         * Index into galleryGridBackground; it advances on every bind and is reset to 0 when it
         * reaches 4, so its value depends on the order of bind calls rather than on the position
         * being bound.
         */
        int backPosition = 0;
        private Context mContext;
        private ArrayList<GalleryData> list;
        private int layoutSize;
        private int imageSize;

        /**
         * The context must be an Activity, since the window manager is reached through a cast.
         * Worked example: a 1080-pixel-wide display with a 20-pixel side padding gives (1080 − 2 ×
         * 20) / 3 = 346 for the cell, and an 8-pixel grid padding then gives 346 − 2 × 8 = 330 for
         * the image.
         */
        public HorizontalAdapter(Context context, ArrayList<GalleryData> horizontalList, UserProfileRouteItemClickListener itemClickListener) {
            this.listener = itemClickListener;
            this.mContext = context;
            this.list = horizontalList;
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int value = metrics.widthPixels;
            int difference = (int) mContext.getResources().getDimension(R.dimen.profile_address_layout_padding_left_right);
            difference = value - difference * 2;
            // Integer division drops any remainder, so three cells can leave up to two spare
            // pixels.
            layoutSize = difference / 3;
            difference = (int) mContext.getResources().getDimension(R.dimen.galley_grid_padding_left_right);
            difference = layoutSize - difference * 2;
            imageSize = difference;
        }

        /**
         * Swaps the list reference and redraws; the list is not copied.
         */
        public void replaceData(ArrayList<GalleryData> horizontalList) {
            this.list = horizontalList;
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.profile_albums_layout, parent, false);
            return new MyViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Wraps the index before it is used, so galleryGridBackground is never read past index
            // 3.
            if (backPosition == 4) {
                backPosition = 0;
            }
            // Album id 0 marks the create-album entry: it gets its own background, its image is
            // made fully transparent, and its label is CREATE_ALBUMS.
            if (list.get(position).getAlbumId() == 0) {
                holder.gridBackground.setBackgroundResource(R.drawable.create_new_albums);
                holder.gridImageView.setAlpha(0);
                holder.gridCategroyTextView.setText(CREATE_ALBUMS);
            } else {
                holder.gridBackground.setBackgroundResource(galleryGridBackground[backPosition]);
                // The cover is requested at the galley_grid_width by galley_grid_height pixel
                // size, using the cached display options.
                ImageLoader.getInstance().displayImage(Common.getImageUrl(list.get(position).getAlbumImageURL(),
                        mContext.getResources().getDimensionPixelOffset(R.dimen.galley_grid_width),
                        mContext.getResources().getDimensionPixelOffset(R.dimen.galley_grid_height)),
                        holder.gridImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
                // The label is the title followed by the photo count in brackets, e.g. "Trips
                // (12)".
                holder.gridCategroyTextView.setText(list.get(position).getAlbumTitle() + " (" + list.get(position).getPhotosCount() + ")");
            }
            backPosition++;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Sizes are applied once here from the outer adapter's layoutSize and imageSize, since
         * every cell in the strip uses the same square size.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            public ImageView gridImageView;
            public RelativeLayout gridBackground;
            public TextView gridCategroyTextView;

            public MyViewHolder(View itemView) {
                super(itemView);
                gridImageView = itemView.findViewById(R.id.gallerygridImageView);
                gridBackground = itemView.findViewById(R.id.galleryGridBackground);
                gridCategroyTextView = itemView.findViewById(R.id.galleryGridCategoryTextView);
                gridCategroyTextView.setTypeface(defaultFontOne);
                RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(imageSize, imageSize);
                gridImageView.setLayoutParams(imageParam);
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(layoutSize, layoutSize);
                gridBackground.setLayoutParams(layoutParam);
                // Only the image takes clicks and long presses; the label and background do not.
                gridImageView.setOnClickListener(this);
                gridImageView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.gallerygridImageView:
                        // getLayoutPosition indexes the album list directly, because this strip
                        // has no header offset.
                        listener.onGridImageClicked(list.get(getLayoutPosition()), getLayoutPosition());
                        break;
                }
            }

            @Override
            public boolean onLongClick(View v) {
                listener.OnGridImageLongClick(list.get(getLayoutPosition()), getLayoutPosition());
                // Returning true consumes the long press, so onGridImageClicked does not fire on
                // release.
                return true;
            }
        }
    }

    /**
     * Span used by the outer getSpannableString for the header's relationship line; a tap sends
     * the stored string to onProfileClicked.
     */
    private class UserNameClickableSpan extends ClickableSpan {

        String uniqueValue;

        public UserNameClickableSpan(String uniqueValue) {
            this.uniqueValue = uniqueValue;
        }

        @Override
        public void onClick(View tv) {
            // Receives whatever string the span was built with; coming from getSpannableString,
            // that is an id taken from the profileIDs list.
            mMyRouteListItemClickListener.onProfileClicked(uniqueValue);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Drops the underline a ClickableSpan draws by default; the colour comes from a
            // separate ForegroundColorSpan.
            ds.setUnderlineText(false);
        }
    }

    /*pager Adapter*/
    class CustomPagerAdapter extends PagerAdapter {

        Context context;
        LayoutInflater mLayoutInflater;
        ArrayList<GalleryCategoryData> mTopProfilePicsList;

        /**
         * Receives the outer mContext and the current category list, both fixed when the header
         * holder is built.
         */
        public CustomPagerAdapter(Context context, ArrayList<GalleryCategoryData> mGalleryDetailDataList) {
            this.context = context;
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mTopProfilePicsList = mGalleryDetailDataList;
        }

        /**
         * Swaps the list and notifies, after which getCount reports the new size.
         */
        public void replaceData(ArrayList<GalleryCategoryData> mGalleryDetailDataList) {
            this.mTopProfilePicsList = mGalleryDetailDataList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mTopProfilePicsList.size();
        }

        public void onRefreshPagerImages() {

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The cast requires the root of R.layout.pager_item to be a LinearLayout, because
            // instantiateItem returns that root as the page key and destroyItem casts it the same
            // way.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without attaching so that it can be added explicitly below and returned as
            // the page key.
            View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);
            final ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
            // A default cover is set first so the page shows something until the remote image
            // arrives.
            imageView.setImageResource(R.drawable.roamife_myprofile_cover);
            // The page image is fetched with the no-cache display options.
            ImageLoader.getInstance().displayImage(Common.getImageUrl(mTopProfilePicsList.get(position).getFilePath()), imageView,
                    ImageLoaderDisplayOption.mDisplayImageOptionsWithNoCacheEmpty, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same root view that instantiateItem added for this position.
            container.removeView((LinearLayout) object);
        }
    }

    /*ProgressView*/
    class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    /*route item view*/
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Rebuilt on every bind by prepareAnswerMenu so that its items match the entry now shown;
         * the click listener below is made once in the constructor and reused.
         */
        private PopupMenu popupMenu;
        private MenuPopupHelper menuHelper;
        private PopupMenu.OnMenuItemClickListener menuItemClickListener;
        private MenuItem editMenuItem, deleteMenuItem, hideMenuItem, flagMenuItem, blockMenuItem;
        private Context mContext;
        private UserProfileRouteItemClickListener itemClickListener;
        /**
         * Entry last bound by setItem; click, gesture and menu handlers read it when they fire,
         * not when they were set up.
         */
        private MyRouteData data;
        private ImageView videoThumbnailImageView;
        private RelativeLayout backView;
        private RelativeLayout profileLayout;
        private ImageView settingMenuImageView;
        private CircularImageView userImageview;
        private TextView userNameTextView, createdDateTextView, commentDiscriptionTextView;
        private GridLayout user_sub_ImageGridLayout;
        private ImageView starAnimImageView;
        private LinearLayout mReactionsLayout;
        private ImageView likeImageView, loveImageView, coolImageView, funnyImageView, sadImageView;
        private TextView likeCountTextView, commentCountTextView;
        private LinearLayout bottomLinearLayout, likeLayout, commentLayout, shareLayout;
        private ImageView bottomLikeImageView, bottomCommentImageView, bottomShareImageView;
        private TextView bottomLikeTextView, bottomCommentTextView, bottomShareTextView;
        private TextView announcementTitleTextView;
        /**
         * Reachable from the outer adapter, which calls startVideo and pauseVideo on it from
         * playVideoAtPos and pauseVideoAtPos.
         */
        private CustomVideoPlayer mVideoView;
        private FrameLayout videoViewLayout;
        private ImageView volumeKey, restartVideoPlayback, restartButtonVideo;
        private RelativeLayout controlLayout;
        private ProgressBar mProgressBar;

        /**
         * Looks up the views once and sets the font on the text views; binding happens later in
         * setItem, which the outer adapter calls for each entry.
         */
        public ItemViewHolder(View itemView, UserProfileRouteItemClickListener listener, Typeface defaultFontOne, Context mContext) {
            super(itemView);
            this.mContext = mContext;
            this.itemClickListener = listener;

            videoThumbnailImageView = (ImageView) itemView.findViewById(R.id.video_thumbnail);

            backView = (RelativeLayout) itemView.findViewById(R.id.front);
            profileLayout = (RelativeLayout) itemView.findViewById(R.id.profile_linearlayout);
            settingMenuImageView = (ImageView) itemView.findViewById(R.id.setting_menu_image_view);
            userImageview = (CircularImageView) itemView.findViewById(R.id.my_route_comment_list_image);
            userNameTextView = (TextView) itemView.findViewById(R.id.comment_sender_user_name);
            userNameTextView.setMovementMethod(LinkMovementMethod.getInstance());
            createdDateTextView = (TextView) itemView.findViewById(R.id.my_route_created_date);
            commentDiscriptionTextView = (TextView) itemView.findViewById(R.id.textView_comment_my_route);
            commentDiscriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
            user_sub_ImageGridLayout = (GridLayout) itemView.findViewById(R.id.my_route_sub_image_grid_layout);
            starAnimImageView = (ImageView) itemView.findViewById(R.id.my_route_anim_like_star_imageView);
            mReactionsLayout = (LinearLayout) itemView.findViewById(R.id.reactions_layout);
            likeImageView = (ImageView) itemView.findViewById(R.id.imageView_my_route_like);
            loveImageView = (ImageView) itemView.findViewById(R.id.imageView_my_route_love);
            coolImageView = (ImageView) itemView.findViewById(R.id.imageView_my_route_cool);
            funnyImageView = (ImageView) itemView.findViewById(R.id.imageView_my_route_funny);
            sadImageView = (ImageView) itemView.findViewById(R.id.imageView_my_route_sad);
            likeCountTextView = (TextView) itemView.findViewById(R.id.textView_my_route_like_count);
            commentCountTextView = (TextView) itemView.findViewById(R.id.textView_my_route_comment_count);
            bottomLinearLayout = (LinearLayout) itemView.findViewById(R.id.bottomLayout);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.like_button_layout);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.comment_button_layout);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.share_button_layout);
            bottomLikeImageView = (ImageView) itemView.findViewById(R.id.like_image_view);
            bottomCommentImageView = (ImageView) itemView.findViewById(R.id.comment_image_view);
            bottomShareImageView = (ImageView) itemView.findViewById(R.id.share_image_view);
            bottomLikeTextView = (TextView) itemView.findViewById(R.id.like_text_button);
            bottomCommentTextView = (TextView) itemView.findViewById(R.id.comment_text_button);
            bottomShareTextView = (TextView) itemView.findViewById(R.id.share_text_button);
            announcementTitleTextView = (TextView) itemView.findViewById(R.id.textView_announcement_title);

            mVideoView = itemView.findViewById(R.id.videoView);
            videoViewLayout = itemView.findViewById(R.id.video_view_layout);
            volumeKey = itemView.findViewById(R.id.volume_button);
            restartVideoPlayback = itemView.findViewById(R.id.restart_video_button);
            restartButtonVideo = itemView.findViewById(R.id.restart_button);
            controlLayout = itemView.findViewById(R.id.relative_controls);

            userNameTextView.setTypeface(defaultFontOne);
            createdDateTextView.setTypeface(defaultFontOne);
            commentDiscriptionTextView.setTypeface(defaultFontOne);
            likeCountTextView.setTypeface(defaultFontOne);
            commentCountTextView.setTypeface(defaultFontOne);
            bottomLikeTextView.setTypeface(defaultFontOne);
            bottomCommentTextView.setTypeface(defaultFontOne);
            bottomShareTextView.setTypeface(defaultFontOne);
            announcementTitleTextView.setTypeface(defaultFontOne);

            mProgressBar = itemView.findViewById(R.id.progress_bar);
            videoThumbnailImageView = itemView.findViewById(R.id.video_thumbnail);
            backView.setOnClickListener(this);
            settingMenuImageView.setOnClickListener(this);
            userImageview.setOnClickListener(this);
            announcementTitleTextView.setOnClickListener(this);
            announcementTitleTextView.setOnClickListener(this);
            likeCountTextView.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            likeLayout.setOnClickListener(this);
            // A long press on the like button opens the reaction popup, while a plain click gives
            // a like with emotion 1.
            likeLayout.setOnLongClickListener(this);
            mReactionsLayout.setOnClickListener(this);
            restartButtonVideo.setOnClickListener(this);
            videoViewLayout.setOnClickListener(this);
            restartVideoPlayback.setOnClickListener(this);
            volumeKey.setOnClickListener(this);


            // Each menu action passes the list index, the layout position minus one, together with
            // the bound entry. The listener returns false, reporting the event as not consumed.
            menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menu_edit_activity:
                            if (data != null) {
                                itemClickListener.onEditActivityClicked(getLayoutPosition() - 1, data);
                            }
                            break;
                        case R.id.menu_delete_activity:
                            if (data != null) {
                                itemClickListener.onDeleteActivityClicked(getLayoutPosition() - 1, data);
                            }
                            break;
                        case R.id.menu_hide_activity:
                            if (data != null) {
                                itemClickListener.onHideActivityClicked(getLayoutPosition() - 1, data);
                            }
                            break;
                        case R.id.menu_block_user:
                            if (data != null) {
                                itemClickListener.onBlockUserClicked(getLayoutPosition() - 1, data);
                            }
                            break;
                        case R.id.menu_flag_activity:
                            if (data != null) {
                                itemClickListener.onFlagActivityClicked(getLayoutPosition() - 1, data);
                            }
                            break;
                    }
                    return false;
                }
            };
        }

        /**
         * Binds in three stages: shared state (menu, reaction icons, the viewer's own reaction,
         * like enablement), then the header line, text and counters chosen by activity id, then
         * the media area chosen again by activity id.
         */
        public void setItem(Context mContext, MyRouteData routeData, int position) {
            data = routeData;
            if (data != null) {
                data.getFilepath();
                // Rebuilt here rather than in the constructor because which menu items show
                // depends on who posted this entry.
                prepareAnswerMenu(mContext);
                bottomLinearLayout.setVisibility(View.VISIBLE);
                videoThumbnailImageView.setVisibility(View.GONE);
                if (data.getEmotionsExpression() != null) {
                    // Expects at least five comma-separated counts in the order like, love, cool,
                    // funny, sad. For "3,0,1,0,0" the like and cool icons show and the other three
                    // are hidden.
                    String[] expression = data.getEmotionsExpression().split(",");
                    int likeReaction = Integer.valueOf(expression[0]);
                    int loveReaction = Integer.valueOf(expression[1]);
                    int coolReaction = Integer.valueOf(expression[2]);
                    int funnyReaction = Integer.valueOf(expression[3]);
                    int sadReaction = Integer.valueOf(expression[4]);
                    // Announcements use the white like icon because their rows get the
                    // MyRouteView_comment_row background and white text further down.
                    if (likeReaction > 0) {
                        likeImageView.setVisibility(View.VISIBLE);
                        if (data.getActivityId() == Common.ACTIVITY_ANNOUNCEMENT) {
                            likeImageView.setImageResource(R.drawable.ic_like_roam_white);
                        } else {
                            likeImageView.setImageResource(R.drawable.ic_like_roam);
                        }
                    } else {
                        likeImageView.setVisibility(View.GONE);
                    }
                    if (loveReaction > 0) {
                        loveImageView.setVisibility(View.VISIBLE);
                        loveImageView.setImageResource(R.drawable.ic_love);
                    } else {
                        loveImageView.setVisibility(View.GONE);
                    }
                    if (coolReaction > 0) {
                        coolImageView.setVisibility(View.VISIBLE);
                        coolImageView.setImageResource(R.drawable.ic_cool);
                    } else {
                        coolImageView.setVisibility(View.GONE);
                    }
                    if (funnyReaction > 0) {
                        funnyImageView.setVisibility(View.VISIBLE);
                        funnyImageView.setImageResource(R.drawable.ic_funny);
                    } else {
                        funnyImageView.setVisibility(View.GONE);
                    }
                    if (sadReaction > 0) {
                        sadImageView.setVisibility(View.VISIBLE);
                        sadImageView.setImageResource(R.drawable.ic_sad);
                    } else {
                        sadImageView.setVisibility(View.GONE);
                    }
                }
                // When the viewer has reacted, the button shows that reaction: 1 Like, 2 Love, 3
                // Cool, 4 Funny, 5 Sad.
                if (data.isUserLikeAcitvity()) {
                    if (data.getLoginUserEmotion() == 1) {
                        bottomLikeTextView.setText("Like");
                        if (data.getActivityId() == Common.ACTIVITY_ANNOUNCEMENT) {
                            bottomLikeImageView.setImageResource(R.drawable.ic_like_roam_white);
                        } else {
                            bottomLikeImageView.setImageResource(R.drawable.ic_like_roam);
                        }
                    } else if (data.getLoginUserEmotion() == 2) {
                        bottomLikeTextView.setText("Love");
                        bottomLikeImageView.setImageResource(R.drawable.ic_love);
                    } else if (data.getLoginUserEmotion() == 3) {
                        bottomLikeTextView.setText("Cool");
                        bottomLikeImageView.setImageResource(R.drawable.ic_cool);
                    } else if (data.getLoginUserEmotion() == 4) {
                        bottomLikeTextView.setText("Funny");
                        bottomLikeImageView.setImageResource(R.drawable.ic_funny);
                    } else if (data.getLoginUserEmotion() == 5) {
                        bottomLikeTextView.setText("Sad");
                        bottomLikeImageView.setImageResource(R.drawable.ic_sad);
                    }
                } else {
                    // Without a reaction the button reads "Like" with a white or gray outline
                    // icon, depending on whether the row is an announcement.
                    bottomLikeTextView.setText("Like");
                    if (data.getActivityId() == Common.ACTIVITY_ANNOUNCEMENT) {
                        bottomLikeImageView.setImageResource(R.drawable.profile_myroute_like_white);
                    } else {
                        bottomLikeImageView.setImageResource(R.drawable.profile_myroute_like_gray);
                    }
                }

                // The viewer cannot react to their own entries: the like button is disabled and
                // drawn half transparent. The long-press popup and the double-tap like both check
                // isEnabled, so they are blocked too.
                if (data.getFromUserProfileId() != Long.valueOf(LoginManager.getInstance(mContext).getUserId())) {
                    likeLayout.setEnabled(true);
                    likeLayout.setAlpha(1f);
                } else {
                    likeLayout.setEnabled(false);
                    likeLayout.setAlpha(0.5f);
                }
                // Announcements hide the poster header and show a title instead, with the
                // comment_row background and white text and icons; their counters come from the
                // comment totals.
                if (data.getActivityId() == Common.ACTIVITY_ANNOUNCEMENT) {
                    videoThumbnailImageView.setVisibility(View.GONE);
                    videoViewLayout.setVisibility(View.GONE);
                    profileLayout.setVisibility(View.GONE);
                    announcementTitleTextView.setVisibility(View.VISIBLE);
                    backView.setBackgroundColor(mContext.getResources().getColor(R.color.MyRouteView_comment_row));
                    bottomLinearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.MyRouteView_comment_row));
                    likeCountTextView.setTextColor(mContext.getResources().getColor(R.color.White));
                    commentCountTextView.setTextColor(mContext.getResources().getColor(R.color.White));
                    bottomLikeTextView.setTextColor(mContext.getResources().getColor(R.color.White));
                    bottomCommentTextView.setTextColor(mContext.getResources().getColor(R.color.White));
                    bottomShareTextView.setTextColor(mContext.getResources().getColor(R.color.White));
                    bottomCommentImageView.setImageResource(R.drawable.profile_myroute_comment_white);
                    bottomShareImageView.setImageResource(R.drawable.ic_share);
                    announcementTitleTextView.setText(data.getAnnouncementTitle());
                    commentCountTextView.setText(getCommentCountString(data.getTotalCommentReplyCount()));
                    likeCountTextView.setText(String.valueOf(data.getTotalCommentLikeCount()));
                    // A zero count hides its counter view instead of showing "0".
                    if (data.getTotalCommentLikeCount() == 0) {
                        likeCountTextView.setVisibility(View.GONE);
                    } else {
                        likeCountTextView.setVisibility(View.VISIBLE);
                    }
                    if (data.getTotalCommentReplyCount() == 0) {
                        commentCountTextView.setVisibility(View.GONE);
                    } else {
                        commentCountTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Every other activity gets the white row, dark gray text and the poster
                    // header; the header line is chosen next, then the description and counters.
                    videoThumbnailImageView.setVisibility(View.GONE);
                    videoViewLayout.setVisibility(View.GONE);
                    profileLayout.setVisibility(View.VISIBLE);
                    announcementTitleTextView.setVisibility(View.GONE);
                    backView.setBackgroundColor(mContext.getResources().getColor(R.color.White));
                    bottomLinearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.my_route_fragment_bottom_cell_background));
                    likeCountTextView.setTextColor(mContext.getResources().getColor(R.color.DarkGray));
                    commentCountTextView.setTextColor(mContext.getResources().getColor(R.color.DarkGray));
                    bottomLikeTextView.setTextColor(mContext.getResources().getColor(R.color.DarkGray));
                    bottomCommentTextView.setTextColor(mContext.getResources().getColor(R.color.DarkGray));
                    bottomShareTextView.setTextColor(mContext.getResources().getColor(R.color.DarkGray));
                    bottomCommentImageView.setImageResource(R.drawable.profile_myroute_comment_gray);
                    bottomShareImageView.setImageResource(R.drawable.ic_my_route_share);
                    createdDateTextView.setText(data.getCreatedDate());
                    // Birthday line: sender, a single code point, then receiver. The code point
                    // lies above 0xFFFF, so Character.toChars returns two chars, which is why the
                    // offsets use second.length() rather than 1.
                    if (data.getActivityId() == Common.ACTIVITY_BIRTHDAY) {
                        final int unicode = 0x1F382;
                        final String first = data.getSenderUserName() + " ";
                        final String second = new String(Character.toChars(unicode));
                        final String third = " " + data.getReceiverUserName();
                        final String finalString = first + second + third;
                        Spannable sb = new SpannableString(finalString);
                        // Shrinks only the symbol to 70 percent; each name gets its own click span
                        // that opens that user's profile.
                        sb.setSpan(new RelativeSizeSpan(0.7f), first.length(), first.length() + second.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sb.setSpan(new UserNameClickableSpan(data.getSenderUserUniqueName()), 0, first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sb.setSpan(new UserNameClickableSpan(data.getRecieverUserUniqueName()), first.length() + second.length(), finalString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        userNameTextView.setText(sb);
                    } else if (data.getCheckinLocation() != null) {
                        // Check-in line "<sender> is at <place>": the joining words are black, the
                        // place takes the description colour, both are drawn at 70 percent, and
                        // only the sender's name is tappable.
                        final String first = data.getSenderUserName();
                        final String second = " is at ";
                        final String third = data.getCheckinLocation();
                        String finalString = first + second + third;
                        Spannable sb = new SpannableString(finalString);
                        sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.Black)), first.length(), first.length() + second.length(), 33);
                        sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.my_route_discription_text_color)), first.length() + second.length(), finalString.length(), 33);
                        sb.setSpan(new RelativeSizeSpan(0.7f), first.length(), finalString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sb.setSpan(new UserNameClickableSpan(data.getSenderUserUniqueName()), 0, first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        userNameTextView.setText(sb);
                    } else {
                        Spannable sb = new SpannableString(data.getSenderUserName());
                        // Plain case: the whole sender name is one click span for the sender's
                        // profile.
                        sb.setSpan(new UserNameClickableSpan(data.getSenderUserUniqueName()), 0, sb.length(), 33);
                        userNameTextView.setText(sb);
                    }
                    // Ride comments show "Ride : " followed by the make and model; htmlEncode
                    // escapes any markup characters in the make and model so that Html.fromHtml
                    // shows them as text.
                    if (data.getActivityId() == Common.ACTIVITY_USER_COMMENT_ON_MYRIDE) {
                        videoViewLayout.setVisibility(View.GONE);
                        videoThumbnailImageView.setVisibility(View.GONE);
                        commentDiscriptionTextView.setVisibility(View.VISIBLE);
                        commentDiscriptionTextView.setText(Html.fromHtml("<font color=\"#787878\">" + "Ride : " + "</font>"
                                + "<font color=\"#a4dece\"; font-size=\"16px\" >" + TextUtils.htmlEncode(String.valueOf(data.getRideMakeModel())) + "</font>"));
                        commentCountTextView.setText(getCommentCountString(data.getTotalCommentReplyCount()));
                        likeCountTextView.setText(String.valueOf(data.getTotalCommentLikeCount()));
                        if (data.getTotalCommentLikeCount() == 0) {
                            likeCountTextView.setVisibility(View.GONE);
                        } else {
                            likeCountTextView.setVisibility(View.VISIBLE);
                        }
                        if (data.getTotalCommentReplyCount() == 0) {
                            commentCountTextView.setVisibility(View.GONE);
                        } else {
                            commentCountTextView.setVisibility(View.VISIBLE);
                        }
                    } else if (data.getActivityId() == Common.ACTIVITY_ADD_NEW_PHOTO) {
                        // New photos use the photo's own title and the photo like and comment
                        // counters, not the comment totals used by most other kinds.
                        videoViewLayout.setVisibility(View.GONE);
                        videoThumbnailImageView.setVisibility(View.GONE);
                        // Visibility follows the raw title; when tags exist the plain text is then
                        // replaced by the spannable version with linked names.
                        commentDiscriptionTextView.setVisibility(data.getPhotostitle() != null && data.getPhotostitle().length() > 0 ? View.VISIBLE : View.GONE);
                        commentDiscriptionTextView.setText(data.getPhotostitle());
                        if (data.getTagProfileName() != null && data.getTagProfileName().length() > 0) {
                            commentDiscriptionTextView.setText(getSpannableString(data.getPhotostitle(), data.getTagProfileId(), data.getTagProfileName()));
                        }
                        commentCountTextView.setText(getCommentCountString(data.getPhotoscommentcount()));
                        likeCountTextView.setText(String.valueOf(data.getPhotoslikecount()));
                        if (data.getPhotoslikecount() == 0) {
                            likeCountTextView.setVisibility(View.GONE);
                        } else {
                            likeCountTextView.setVisibility(View.VISIBLE);
                        }
                        if (data.getPhotoscommentcount() == 0) {
                            commentCountTextView.setVisibility(View.GONE);
                        } else {
                            commentCountTextView.setVisibility(View.VISIBLE);
                        }
                    } else if (data.getActivityId() == Common.ACTIVITY_UPLOAD_VIDEO_STATUS) {
                        // Video status posts show the description and comment totals; the player
                        // itself is set up in the media section below.
                        videoViewLayout.setVisibility(View.GONE);
                        videoThumbnailImageView.setVisibility(View.GONE);
                        commentDiscriptionTextView.setVisibility(data.getCommentDescription() != null && data.getCommentDescription().length() > 0 ? View.VISIBLE : View.GONE);
                        commentDiscriptionTextView.setText(data.getCommentDescription());
                        if (data.getTagProfileName() != null && data.getTagProfileName().length() > 0) {
                            commentDiscriptionTextView.setText(getSpannableString(data.getCommentDescription(), data.getTagProfileId(), data.getTagProfileName()));
                        }
                        commentCountTextView.setText(getCommentCountString(data.getTotalCommentReplyCount()));
                        likeCountTextView.setText(String.valueOf(data.getTotalCommentLikeCount()));
                        if (data.getTotalCommentLikeCount() == 0) {
                            likeCountTextView.setVisibility(View.GONE);
                        } else {
                            likeCountTextView.setVisibility(View.VISIBLE);
                        }
                        if (data.getTotalCommentReplyCount() == 0) {
                            commentCountTextView.setVisibility(View.GONE);
                        } else {
                            commentCountTextView.setVisibility(View.VISIBLE);
                        }
                    } else if (data.getActivityId() == Common.ALBUM_PHOTO_UPLOAD) {
                        // Album uploads read "Added new photos to <album>". The title starts at
                        // the prefix length, 20, so for album "Trips" the span covers characters
                        // 20 to 25 and a tap opens that album through onAlbumNameClick.
                        videoViewLayout.setVisibility(View.GONE);
                        videoThumbnailImageView.setVisibility(View.GONE);
                        commentDiscriptionTextView.setVisibility(View.VISIBLE);
                        if (data.getPhotostitle() != null) {
                            final String prefixString = "Added new photos to ";
                            String finalString = prefixString + data.getPhotostitle();
                            final int index = prefixString.length();
                            Spannable wordtoSpan = new SpannableString(finalString);
                            wordtoSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.my_route_fragment_sender_userText_color)), index, index + data.getPhotostitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            wordtoSpan.setSpan(new AlbumNameClickableSpan(data.getFromUserProfileId(), data.getAlbumId(), data.getPhotostitle()), index, index + data.getPhotostitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            commentDiscriptionTextView.setText(wordtoSpan);

                            // With tagged names, the prefixed sentence is replaced by the tagged
                            // title from getSpannableString, which carries no album link.
                            if (data.getTagProfileName() != null && data.getTagProfileName().length() > 0) {
                                commentDiscriptionTextView.setText(getSpannableString(data.getPhotostitle(), data.getTagProfileId(), data.getTagProfileName()));
                            }
                        } else {
                            commentDiscriptionTextView.setText("");
                        }
                        commentCountTextView.setText(getCommentCountString(data.getPhotoscommentcount()));
                        likeCountTextView.setText(String.valueOf(data.getPhotoslikecount()));
                        if (data.getPhotoslikecount() == 0) {
                            likeCountTextView.setVisibility(View.GONE);
                        } else {
                            likeCountTextView.setVisibility(View.VISIBLE);
                        }
                        if (data.getPhotoscommentcount() == 0) {
                            commentCountTextView.setVisibility(View.GONE);
                        } else {
                            commentCountTextView.setVisibility(View.VISIBLE);
                        }
                    } else if (data.getActivityId() == Common.ACTIVITY_USER_FEEDBACK && data.getFilepath() != null) {
                        // Feedback entries with an attached file show the photo title and photo
                        // counters; feedback without a file falls to the last branch, and its
                        // check-in map is drawn in the media section.
                        videoViewLayout.setVisibility(View.GONE);
                        videoThumbnailImageView.setVisibility(View.GONE);
                        commentDiscriptionTextView.setVisibility(View.VISIBLE);
                        if (data.getPhotostitle() != null) {
                            commentDiscriptionTextView.setText(data.getPhotostitle());
                            if (data.getTagProfileName() != null && data.getTagProfileName().length() > 0) {
                                commentDiscriptionTextView.setText(getSpannableString(data.getPhotostitle(), data.getTagProfileId(), data.getTagProfileName()));
                            }
                        } else {
                            commentDiscriptionTextView.setText("");
                        }
                        commentCountTextView.setText(getCommentCountString(data.getPhotoscommentcount()));
                        likeCountTextView.setText(String.valueOf(data.getPhotoslikecount()));
                        if (data.getPhotoslikecount() == 0) {
                            likeCountTextView.setVisibility(View.GONE);
                        } else {
                            likeCountTextView.setVisibility(View.VISIBLE);
                        }
                        if (data.getPhotoscommentcount() == 0) {
                            commentCountTextView.setVisibility(View.GONE);
                        } else {
                            commentCountTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Any other activity shows the comment description, tagged names if any,
                        // and the comment totals.
                        videoViewLayout.setVisibility(View.GONE);
                        videoThumbnailImageView.setVisibility(View.GONE);
                        commentDiscriptionTextView.setVisibility(data.getCommentDescription() != null && data.getCommentDescription().length() > 0 ? View.VISIBLE : View.GONE);
                        commentDiscriptionTextView.setText(data.getCommentDescription());
                        if (data.getTagProfileName() != null && data.getTagProfileName().length() > 0) {
                            commentDiscriptionTextView.setText(getSpannableString(data.getCommentDescription(), data.getTagProfileId(), data.getTagProfileName()));
                        }
                        commentCountTextView.setText(getCommentCountString(data.getTotalCommentReplyCount()));
                        likeCountTextView.setText(String.valueOf(data.getTotalCommentLikeCount()));
                        if (data.getTotalCommentLikeCount() == 0) {
                            likeCountTextView.setVisibility(View.GONE);
                        } else {
                            likeCountTextView.setVisibility(View.VISIBLE);
                        }
                        if (data.getTotalCommentReplyCount() == 0) {
                            commentCountTextView.setVisibility(View.GONE);
                        } else {
                            commentCountTextView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // The sender's avatar is loaded for every activity, including announcements whose
                // poster header is hidden.
                ImageLoader.getInstance().displayImage(Common.getImageUrl(data.getSenderUserImageUrl(), (int) mContext.getResources().getDimension(R.dimen.map_group_list_imageview_width),
                        (int) mContext.getResources().getDimension(R.dimen.map_group_list_imageview_height)), userImageview
                        , ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
                // Media section, chosen again by activity id: ride image, check-in map, photo
                // grid, video, or nothing. Each branch sets the grid and video views itself, since
                // a recycled holder may still show the previous entry's media.
                if (data.getRideImage() != null && data.getActivityId() == Common.ACTIVITY_USER_COMMENT_ON_MYRIDE) {
                    videoViewLayout.setVisibility(View.GONE);
                    videoThumbnailImageView.setVisibility(View.GONE);
                    user_sub_ImageGridLayout.setVisibility(View.VISIBLE);
                    // removeAllViews clears cells left from an earlier bind before the single cell
                    // is added.
                    user_sub_ImageGridLayout.removeAllViews();
                    user_sub_ImageGridLayout.setColumnCount(1);
                    user_sub_ImageGridLayout.setRowCount(1);
                    final View gridImage = LayoutInflater.from(mContext).inflate(R.layout.myroute_list_row_grid_image, null);
                    ImageView oImageView = (ImageView) gridImage.findViewById(R.id.gridimage);
                    oImageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.my_route_fragment_bottom_cell_background));
                    TextView countTextView = (TextView) gridImage.findViewById(R.id.count_textView);
                    countTextView.setVisibility(View.GONE);
                    // The cell is MAX_WIDTH by MIN_HEIGHT; FIT_CENTER with adjusted bounds keeps
                    // the ride photo's proportions inside that box.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) MAX_WIDTH, (int) MIN_HEIGHT);
                    oImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    oImageView.setAdjustViewBounds(true);
                    gridImage.setLayoutParams(params);
                    ImageLoader.getInstance().displayImage(Common.IMAGE_BASE_URL + data.getRideImage(), oImageView,
                            ImageLoaderDisplayOption.mDisplayImageOptionsWithCacheForRoute);
                    user_sub_ImageGridLayout.addView(gridImage);
                } else if (data.getCheckinLocation() != null && data.getActivityId() == Common.ACTIVITY_USER_FEEDBACK && data.getFilepath() == null) {
                    // Feedback without a file but with a check-in location shows a static map
                    // image with a marker at that point.
                    videoViewLayout.setVisibility(View.GONE);
                    videoThumbnailImageView.setVisibility(View.GONE);
                    user_sub_ImageGridLayout.setVisibility(View.VISIBLE);
                    user_sub_ImageGridLayout.removeAllViews();
                    user_sub_ImageGridLayout.setColumnCount(1);
                    user_sub_ImageGridLayout.setRowCount(1);
                    final View gridImage = LayoutInflater.from(mContext).inflate(R.layout.myroute_list_row_grid_image, null);
                    ImageView oImageView = (ImageView) gridImage.findViewById(R.id.gridimage);
                    oImageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.my_route_fragment_bottom_cell_background));
                    TextView countTextView = (TextView) gridImage.findViewById(R.id.count_textView);
                    countTextView.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) MAX_WIDTH, (int) MIN_HEIGHT);
                    oImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    gridImage.setLayoutParams(params);
                    // The map is requested 600 pixels wide, so its height is scaled by the same
                    // factor: with a map width dimension of 300 pixels and a photo height of 200
                    // pixels the ratio is 2 and the request asks for 600x400.
                    float ratio = 600f / mContext.getResources().getDimension(R.dimen.my_route_sub_photo_size_map_width);
                    int mapheight = (int) (((int) mContext.getResources().getDimension(R.dimen.my_route_sub_photo_size_height)) * ratio);
                    // The query carries the marker coordinates, zoom 15, the computed size and an
                    // API key read from the place_key string resource.
                    String url = String.format("%s%s,%s%s%s", "http://maps.google.com/maps/api/staticmap?markers=",
                            data.getCheckinLatitude(), data.getCheckinLongitude(), "&zoom=15&size=600x" + mapheight + "&sensor=false", "&key=" + mContext.getResources().getString(R.string.place_key));
                    ImageLoader.getInstance().displayImage(url, oImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithCacheForRoute);
                    user_sub_ImageGridLayout.addView(gridImage);
                } else if (data.getActivityId() == Common.ACTIVITY_USER_FEEDBACK || data.getActivityId() == Common.ALBUM_PHOTO_UPLOAD || data.getActivityId() == Common.ACTIVITY_ADD_NEW_PHOTO) {
                    // Photo kinds without a file path get no media area at all.
                    if (data.getFilepath() != null) {
                        videoViewLayout.setVisibility(View.GONE);
                        videoThumbnailImageView.setVisibility(View.GONE);
                        user_sub_ImageGridLayout.setVisibility(View.VISIBLE);
                        user_sub_ImageGridLayout.removeAllViews();
                        // At most three cells are drawn; a getTotalCount above three is shown as a
                        // "+N" badge on the third cell.
                        int totalImages = data.getImages().length > 3 ? 3 : data.getImages().length;

                        // A single photo gets one MAX_WIDTH-wide cell whose height follows the
                        // photo's proportions when it is wide enough.
                        if (totalImages == 1) {
                            user_sub_ImageGridLayout.setVisibility(View.VISIBLE);
                            user_sub_ImageGridLayout.removeAllViews();
                            user_sub_ImageGridLayout.setColumnCount(1);
                            user_sub_ImageGridLayout.setRowCount(1);
                            final View gridImage = LayoutInflater.from(mContext).inflate(R.layout.myroute_list_row_grid_image, null);
                            ImageView oImageView = (ImageView) gridImage.findViewById(R.id.gridimage);
                            oImageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.my_route_fragment_bottom_cell_background));
                            TextView countTextView = (TextView) gridImage.findViewById(R.id.count_textView);
                            countTextView.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) MAX_WIDTH, (int) MIN_HEIGHT);
                            // Large photo case. With MAX_WIDTH 1080, a 2000 by 1500 photo gives
                            // scale 2000 / 1080 ≈ 1.85 and a cell height of 1500 / 1.85 = 810.
                            if ((data.getImages()[0].getImageWidth() > MAX_WIDTH) && (data.getImages()[0].getImageHeight() > MIN_HEIGHT)) {
                                float scale = data.getImages()[0].getImageWidth() / MAX_WIDTH;
                                params.height = (int) (data.getImages()[0].getImageHeight() / scale);
                                oImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            } else if ((data.getImages()[0].getImageWidth() > (MAX_WIDTH * 0.5))) {
                                // Photos wider than half of MAX_WIDTH are scaled the same way, up
                                // or down: with MAX_WIDTH 1080, an 800 by 600 photo gives scale ≈
                                // 0.74 and a height of 810.
                                float scale = data.getImages()[0].getImageWidth() / MAX_WIDTH;
                                params.height = (int) (data.getImages()[0].getImageHeight() / scale);
                                oImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            } else {
                                // Narrow photos keep the MIN_HEIGHT box and are fitted inside it
                                // without stretching.
                                oImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            oImageView.setAdjustViewBounds(true);
                            gridImage.setLayoutParams(params);
                            ImageLoader.getInstance().displayImage(Common.IMAGE_BASE_URL + data.getFilepath(), oImageView,
                                    ImageLoaderDisplayOption.mDisplayImageOptionsWithCacheForRoute);
                            user_sub_ImageGridLayout.addView(gridImage);
                        } else {
                            // Two or three photos: the first photo's shape sets the grid. Its
                            // height is raised to at least MAX_WIDTH; a landscape first photo
                            // gives a full-width first cell at half that height, a portrait one a
                            // half-width column.
                            int imageHeight = data.getImages()[0].getImageHeight() < (int) MAX_WIDTH ? (int) MAX_WIDTH : data.getImages()[0].getImageHeight();
                            int imageWidth;
                            if (data.getImages()[0].getImageWidth() > data.getImages()[0].getImageHeight()) {
                                imageWidth = (int) MAX_WIDTH;
                                imageHeight = imageHeight / 2;
                            } else {
                                imageWidth = ((int) MAX_WIDTH) / 2;
                            }
                            // Two and three photos both use two columns; row comes out as 1 in
                            // both cases, so the grid gets two rows.
                            int column = (totalImages == 2 || totalImages == 3) ? 2 : 1;
                            int row = totalImages / column;
                            user_sub_ImageGridLayout.setColumnCount(column);
                            user_sub_ImageGridLayout.setRowCount(row + 1);
                            int c = 0, r = 0;
                            for (int i = 0; i < totalImages; i++, c++) {
                                if (c == column) {
                                    c = 0;
                                    r++;
                                }
                                final View gridImage = LayoutInflater.from(mContext).inflate(R.layout.myroute_list_row_grid_image, null);
                                ImageView oImageView = (ImageView) gridImage.findViewById(R.id.gridimage);
                                oImageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.my_route_fragment_bottom_cell_background));
                                TextView countTextView = (TextView) gridImage.findViewById(R.id.count_textView);
                                countTextView.setVisibility(View.GONE);
                                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                                params.width = imageWidth;
                                params.height = imageHeight;
                                params.setGravity(Gravity.CENTER);
                                int actualWidth = imageWidth, actualHeight = imageHeight;
                                // The first cell spans both columns when the first photo is
                                // landscape, or both rows when it is portrait; with only two
                                // photos a 10-pixel gap separates it from the second.
                                if (((totalImages == 3) || (totalImages == 2)) && (imageWidth == ((int) MAX_WIDTH)) && i == 0) {
                                    params.columnSpec = GridLayout.spec(0, 2);
                                    if (totalImages == 2 && i == 0) {
                                        params.bottomMargin = 10;
                                    }
                                } else if (((totalImages == 3) || (totalImages == 2)) && (imageWidth < ((int) MAX_WIDTH)) && i == 0) {
                                    params.rowSpec = GridLayout.spec(0, 2);
                                    if (totalImages == 2 && i == 0) {
                                        params.rightMargin = 10;
                                    }
                                }
                                // Landscape layout with three photos: cells 1 and 2 share the
                                // second row at half width. With MAX_WIDTH 1080 and a 1600 by 900
                                // first photo the height becomes 1080 / 2 = 540, so the top cell
                                // is 1080 by 540 and the others 540 by 540 with 10-pixel margins.
                                if ((totalImages == 3) && (imageWidth == ((int) MAX_WIDTH)) && (i == 1 || i == 2)) {
                                    params.width = imageWidth / 2;
                                    params.rightMargin = 10;
                                    params.topMargin = 10;
                                    actualWidth = imageWidth / 2;
                                } else if ((totalImages == 3) && (imageWidth < ((int) MAX_WIDTH)) && (i == 1 || i == 2)) {
                                    // Portrait layout with three photos: cells 1 and 2 stack in
                                    // the right column at half height. A 900 by 1350 first photo
                                    // gives a 540 by 1350 left cell, a 675-high cell 1 and a
                                    // 665-high cell 2, which loses 10 pixels to its top margin.
                                    params.height = imageHeight / 2;
                                    params.leftMargin = 10;
                                    actualHeight = imageHeight / 2;
                                    if (i == 2) {
                                        params.topMargin = 10;
                                        params.height = ((imageHeight / 2) - 10);
                                        actualHeight = ((imageHeight / 2) - 10);
                                    }
                                }
                                // With seven photos in all, the third cell shows "+4".
                                if ((i == 2) && data.getTotalCount() > 3) {
                                    countTextView.setVisibility(View.VISIBLE);
                                    countTextView.setText("+" + (data.getTotalCount() - 3));
                                }

                                oImageView.setAdjustViewBounds(true);
                                gridImage.setLayoutParams(params);
                                oImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                // actualWidth and actualHeight carry the halved sizes set above,
                                // so each photo is requested at its own cell's size through
                                // Common.getImageUrl, with the crop mode parameter appended.
                                ImageLoader.getInstance().displayImage(Common.getImageUrl(data.getImages()[i].getFilePath(), actualWidth, actualHeight) + "&mode=crop", oImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithCacheForRoute);
                                // The group photo id stored here is read back in
                                // onSingleTapConfirmed as a String and passed to
                                // onSinglePhotoGridClicked.
                                oImageView.setTag(data.getImages()[i].getGroupPhotosId());
                                user_sub_ImageGridLayout.addView(gridImage);
                                // Each cell consumes its own touches, so taps on cells of a two-
                                // or three-photo grid report that photo by id, while the grid's
                                // listener set at the end of setItem handles taps on single-photo,
                                // ride and map cells, which have no listener of their own.
                                oImageView.setOnTouchListener(new View.OnTouchListener() {
                                    private GestureDetector gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
                                        @Override
                                        public boolean onDoubleTap(MotionEvent e) {
                                            // A double tap likes with emotion 1 and plays the star
                                            // animation, but only while the like button is
                                            // enabled, that is, not on the viewer's own entry.
                                            if (likeLayout.isEnabled()) {
                                                likeAndAnimateStar(starAnimImageView);
                                                itemClickListener.onLikeComment(getLayoutPosition() - 1, data, 1);
                                            }
                                            return true;
                                        }

                                        @Override
                                        public boolean onSingleTapConfirmed(MotionEvent e) {
                                            String tag = (String) oImageView.getTag();
                                            // An empty tag or the literal "null" is treated like a
                                            // missing id, and the tap is ignored.
                                            if ((tag != null) && !tag.equals("") && !tag.equals("null")) {
                                                itemClickListener.onSinglePhotoGridClicked(data, tag);
                                            }
                                            return true;
                                        }
                                    });

                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        // Returning true keeps the whole event stream for the
                                        // gesture detector, which needs the full down-up sequence
                                        // to tell single taps from double taps.
                                        gestureDetector.onTouchEvent(event);
                                        return true;
                                    }
                                });
                            }
                        }
                    } else {
                        user_sub_ImageGridLayout.setVisibility(View.GONE);
                        videoThumbnailImageView.setVisibility(View.GONE);
                    }
                } else if (data.getActivityId() == Common.ACTIVITY_UPLOAD_VIDEO_STATUS) {
                    // Video status: the grid is hidden and the thumbnail is shown over the player
                    // area until playback starts.
                    videoViewLayout.setVisibility(View.VISIBLE);
                    videoThumbnailImageView.setVisibility(View.VISIBLE);
                    restartVideoPlayback.setVisibility(View.VISIBLE);
                    user_sub_ImageGridLayout.setVisibility(View.GONE);
                    // Height from the entry's image height string; the video area uses it only
                    // when it lies between MIN_HEIGHT plus the screen height and MAX_WIDTH.
                    int originalHeight = Integer.parseInt(data.getImageHeight());
                    int minHeight = (int) (MIN_HEIGHT + mScreenHeight);
                    int videoHeight;
                    // Example with MIN_HEIGHT 300, screen height 500 and MAX_WIDTH 1080: minHeight
                    // is 800, so a 900-pixel video keeps 900, while 600 or 1200 both become 800.
                    if (originalHeight < minHeight || originalHeight > MAX_WIDTH) {
                        videoHeight = minHeight;
                    } else {
                        videoHeight = originalHeight;
                    }
                    videoThumbnailImageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight));
                    // Clears the previous bitmap first so a recycled row does not show the last
                    // video's thumbnail while the new one loads.
                    videoThumbnailImageView.setImageBitmap(null);
                    ImageLoader.getInstance().displayImage(Common.IMAGE_BASE_URL + data.getVideoThumbnailUrl(), videoThumbnailImageView,
                            ImageLoaderDisplayOption.mDisplayImageOptionsWithCacheForVideoThumbnail);
                    videoThumbnailImageView.setVisibility(View.VISIBLE);
                    videoViewLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight));


                    // Any exception from setting up the player is printed, and the row stays on
                    // the thumbnail made visible above.
                    try {
                        String url = Common.IMAGE_BASE_URL + data.getFilepath();
                        // Playback is started by playVideoAtPos or by a tap on the video area,
                        // both of which call startVideo on this player.
                        mVideoView.setVideo(url, new VideoPlayListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                            }

                            @Override
                            public void onComplete() {
                                // On completion the controls are hidden, the entry is marked
                                // completed, and the thumbnail returns with the replay button.
                                controlLayout.setVisibility(View.GONE);
                                data.setVideoCompleted(true);
                                videoThumbnailImageView.setVisibility(View.VISIBLE);
                                restartVideoPlayback.setVisibility(View.VISIBLE);
                                restartButtonVideo.setVisibility(View.GONE);
                            }

                            @Override
                            public void onErrorOccured() {
                                mProgressBar.setVisibility(View.GONE);
                                Common.getInstance(mContext).showAlertDialog("Can't play video.");
                            }

                            @Override
                            public void onBuffering(MediaPlayer mp, int percent) {
                                Common.getInstance(mContext).showShortToast("Buffering.");
                            }

                            @Override
                            public void videoStarted() {
                                // Applies the shared mute flag each time a video starts, so every
                                // row follows the last volume choice.
                                if (isToPlaySoundInitially) {
                                    mVideoView.unMuteVideo();
                                } else {
                                    mVideoView.muteVideo();
                                }
                                showMuteUnmuteButton(volumeKey, isToPlaySoundInitially);
                                mProgressBar.setVisibility(View.GONE);
                                videoThumbnailImageView.setVisibility(View.GONE);
                                mProgressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void showProgres() {
                                // Progress replaces the replay button while the player is loading
                                // or buffering.
                                restartVideoPlayback.setVisibility(View.GONE);
                                mProgressBar.setVisibility(View.VISIBLE);
                            }
                        });
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                } else {
                    user_sub_ImageGridLayout.setVisibility(View.GONE);
                    videoThumbnailImageView.setVisibility(View.GONE);
                }
            }
            // Set on every bind, replacing the previous listener. A double tap likes with emotion
            // 1 when allowed, and a single tap opens the whole photo area through
            // onPhotoGridClicked with the list index; cells that have their own listener take
            // their touches first.
            user_sub_ImageGridLayout.setOnTouchListener(new View.OnTouchListener() {
                private GestureDetector gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        if (likeLayout.isEnabled()) {
                            likeAndAnimateStar(starAnimImageView);
                            itemClickListener.onLikeComment(getLayoutPosition() - 1, data, 1);
                        }
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        itemClickListener.onPhotoGridClicked(getLayoutPosition() - 1, data);
                        return true;
                    }
                });

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });
        }

        /**
         * Click handler for the row's buttons and video controls; route positions are reduced by
         * one to list indexes.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.my_route_comment_list_image:
                    itemClickListener.onProfileClicked(data.getSenderUserUniqueName());
                    break;
                // A plain click likes with emotion 1; other reactions come from the long-press
                // popup. The button is disabled on the viewer's own entries, so no click arrives
                // here for them.
                case R.id.like_button_layout:
                    itemClickListener.onLikeComment(getLayoutPosition() - 1, data, 1);
                    break;
                case R.id.comment_button_layout:
                    itemClickListener.onCommentLayoutClicked(getLayoutPosition() - 1, data);
                    break;
                case R.id.share_button_layout:
                    // Share picks the first visible source: the first grid cell's image, then the
                    // video thumbnail, then the description text. An image is shared only when
                    // Common.getLocalBitmapUri returns a URI; when it returns null nothing
                    // happens.
                    if (user_sub_ImageGridLayout.getVisibility() == View.VISIBLE) {
                        final View gridImage = user_sub_ImageGridLayout.getChildAt(0);
                        final ImageView oImageView = (ImageView) gridImage.findViewById(R.id.gridimage);
                        Uri bmpUri = Common.getLocalBitmapUri(oImageView);
                        if (bmpUri != null) {
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                            shareIntent.setType("image/*");
                            v.getContext().startActivity(Intent.createChooser(shareIntent, "Share Image"));
                        }
                    } else if (videoThumbnailImageView.getVisibility() == View.VISIBLE) {
                        Uri bmpUri = Common.getLocalBitmapUri(videoThumbnailImageView);
                        if (bmpUri != null) {
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                            shareIntent.setType("image/*");
                            v.getContext().startActivity(Intent.createChooser(shareIntent, "Share Image"));
                        }
                    } else {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        // Text sharing sends the visible description, including any names inserted
                        // by spans, as plain text.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, commentDiscriptionTextView.getText().toString());
                        shareIntent.setType("text/plain");
                        v.getContext().startActivity(Intent.createChooser(shareIntent, "Share Image"));
                    }
                    break;
                case R.id.reactions_layout:
                    // Tapping the reaction icons and tapping the like count both go to the same
                    // onLikeCountClicked callback.
                    itemClickListener.onLikeCountClicked(getLayoutPosition() - 1, data);
                    break;
                case R.id.textView_my_route_like_count:
                    itemClickListener.onLikeCountClicked(getLayoutPosition() - 1, data);
                    break;
                case R.id.textView_announcement_title:
                    itemClickListener.onAnnounceTitleClicked(getLayoutPosition() - 1, data);
                    break;
                case R.id.restart_button:
                    // Restarts from the pause controls and re-applies the mute icon from the
                    // shared flag.
                    mVideoView.restart();
                    restartVideoPlayback.setVisibility(View.GONE);
                    showMuteUnmuteButton(volumeKey, isToPlaySoundInitially);
                    break;
                case R.id.setting_menu_image_view:
                    // Shows the menu that prepareAnswerMenu built for the current entry, with
                    // icons forced on.
                    menuHelper.show();
                    break;
                case R.id.video_view_layout:
                    // Tapping the video toggles playback, and the control layout is shown only
                    // while paused.
                    if (mVideoView.isPlaying()) {
                        controlLayout.setVisibility(View.VISIBLE);
                        mVideoView.pauseVideo();
                    } else {
                        controlLayout.setVisibility(View.GONE);
                        mVideoView.startVideo();
                    }
                    break;
                case R.id.restart_video_button:
                    // Replay after completion: the completed mark is cleared, the thumbnail hidden
                    // and the video restarted.
                    videoThumbnailImageView.setVisibility(View.GONE);
                    data.setVideoCompleted(false);
                    mVideoView.restart();
                    restartVideoPlayback.setVisibility(View.GONE);
                    showMuteUnmuteButton(volumeKey, isToPlaySoundInitially);
                    break;
                case R.id.volume_button:
                    // Flips the adapter-wide flag, so the choice carries over to videos in other
                    // rows when they next start.
                    if (isToPlaySoundInitially) {
                        isToPlaySoundInitially = false;
                        mVideoView.muteVideo();
                    } else {
                        isToPlaySoundInitially = true;
                        mVideoView.unMuteVideo();
                    }
                    showMuteUnmuteButton(volumeKey, isToPlaySoundInitially);
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so the click listener on likeLayout does
            // not fire on release.
            if (likeLayout.isEnabled()) {
                // Passes the list index; the popup then decides between a first reaction and a
                // change of reaction.
                showReactionPopup(mContext, v, data, getLayoutPosition() - 1);
            }
            return true;
        }

        /**
         * Builds the row's overflow menu for the current entry. Items are taken by index, so
         * menu_my_route_list_row must list edit, delete, hide, flag, block in that order. Flag and
         * block are hidden; on someone else's entry only hide shows; on the viewer's own entry
         * delete and hide show, and edit shows except for album uploads.
         */
        private void prepareAnswerMenu(Context mContext) {
            popupMenu = new PopupMenu(itemView.getContext(), settingMenuImageView);
            popupMenu.getMenuInflater().inflate(R.menu.menu_my_route_list_row, popupMenu.getMenu());
            // MenuPopupHelper wraps the same menu and anchor so setForceShowIcon can apply; item
            // clicks still go through the listener set on popupMenu.
            menuHelper = new MenuPopupHelper(itemView.getContext(), (MenuBuilder) popupMenu.getMenu(), settingMenuImageView);
            menuHelper.setForceShowIcon(true);
            popupMenu.setOnMenuItemClickListener(menuItemClickListener);
            editMenuItem = popupMenu.getMenu().getItem(0); //edit item
            deleteMenuItem = popupMenu.getMenu().getItem(1); //delete item
            hideMenuItem = popupMenu.getMenu().getItem(2);
            flagMenuItem = popupMenu.getMenu().getItem(3);  //flag activity item
            blockMenuItem = popupMenu.getMenu().getItem(4); //block user item
            flagMenuItem.setVisible(false);
            blockMenuItem.setVisible(false);

            // The owner check compares the poster's id with the logged-in id parsed from its
            // string form.
            if (data.getFromUserProfileId() != Long.valueOf(LoginManager.getInstance(mContext).getUserId())) {
                editMenuItem.setVisible(false);
                deleteMenuItem.setVisible(false);
                hideMenuItem.setVisible(true);
            } else {
                deleteMenuItem.setVisible(true);
                hideMenuItem.setVisible(true);
                if (data.getActivityId() == Common.ALBUM_PHOTO_UPLOAD) {
                    editMenuItem.setVisible(false);
                } else {
                    editMenuItem.setVisible(true);
                }
            }
        }

        /**
         * 0 and 1 both use the singular: 0 gives "0 Comment ", 1 gives "1 Comment ", 5 gives "5
         * Comments "; each result ends with a space.
         */
        private String getCommentCountString(long commentsCount) {
            StringBuilder builder = new StringBuilder();
            if (commentsCount == 0 || commentsCount == 1) {
                builder.append(commentsCount + " Comment ");
            } else {
                builder.append(commentsCount + " Comments ");
            }
            return builder.toString();
        }

        /**
         * Same placeholder logic as the outer method, but colours come from the row's own context
         * and the names use this holder's UserNameClickableSpan, which reports through
         * itemClickListener.
         */
        private SpannableString getSpannableString(String paraString, String profileIDs, String profileNames) {
            String finalString = paraString;
            SpannableString spannableString;
            if (finalString == null) {
                spannableString = new SpannableString("");
            } else {
                String[] ids = profileIDs.split(",");
                String[] names = profileNames.split(",");

                int[] positions = new int[names.length];

                for (int i = 0; i < names.length; i++) {
                    positions[i] = finalString.indexOf("para:" + (i + 1), 0);
                    if (positions[i] >= 0) {
                        finalString = finalString.replace("para:" + (i + 1), names[i]);
                    }
                }

                spannableString = new SpannableString(finalString);
                for (int i = 0; i < names.length; i++) {
                    if (positions[i] >= 0) {
                        spannableString.setSpan(new ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color.my_route_fragment_sender_userText_color)), positions[i], positions[i] + names[i].length(), -16777216);
                        spannableString.setSpan(new UserNameClickableSpan(ids[i]), positions[i], positions[i] + names[i].length(), 33);
                    }
                }
            }
            return spannableString;
        }

        /**
         * Star pop after a double-tap like: it grows from half size for 400 ms with overshoot,
         * holds for 400 ms, then shrinks to 30 percent and fades out in 200 ms, about one second
         * in all. The view is visible only while the sequence runs.
         */
        private void likeAndAnimateStar(ImageView imageview) {
            AnimatorSet growSet = new AnimatorSet();
            growSet.playTogether(
                    ObjectAnimator.ofFloat(imageview, View.SCALE_X, 0.5f, 1f),
                    ObjectAnimator.ofFloat(imageview, View.SCALE_Y, 0.5f, 1f),
                    ObjectAnimator.ofFloat(imageview, View.ALPHA, 0.7f, 1f));
            growSet.setDuration(400);
            growSet.setInterpolator(new OvershootInterpolator());

            // The hold step animates scale from 1 to 1, which only fills time between growing and
            // shrinking.
            AnimatorSet holdSet = new AnimatorSet();
            holdSet.playTogether(
                    ObjectAnimator.ofFloat(imageview, View.SCALE_X, 1f, 1f));
            holdSet.setDuration(400);

            AnimatorSet shrinkAndFadeSet = new AnimatorSet();
            shrinkAndFadeSet.playTogether(
                    ObjectAnimator.ofFloat(imageview, View.SCALE_X, 1.0f, 0.3f),
                    ObjectAnimator.ofFloat(imageview, View.SCALE_Y, 1.0f, 0.3f),
                    ObjectAnimator.ofFloat(imageview, View.ALPHA, 1.0f, 0.0f));
            shrinkAndFadeSet.setDuration(200);
            AnimatorSet setAll = new AnimatorSet();
            // playSequentially runs the three sets one after another in the order given.
            setAll.playSequentially(growSet, holdSet, shrinkAndFadeSet);
            setAll.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    imageview.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hidden again at the end so the star does not stay over the photo between
                    // likes.
                    imageview.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            setAll.start();
        }

        /**
         * Shows the five-reaction picker near the long-pressed button. Each icon carries its
         * emotion id as a tag, 1 to 5, matching the ids read in setItem.
         */
        private void showReactionPopup(Context ctx, View anchor, final MyRouteData myRouteData, final int position) {
            View popUpView = LayoutInflater.from(ctx).inflate(R.layout.popup_elements_layout, null);

            // Focusable popup sized to its content.
            final PopupWindow mpopup = new PopupWindow(popUpView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
            // An empty background drawable together with setOutsideTouchable lets a touch outside
            // the popup close it.
            mpopup.setBackgroundDrawable(new BitmapDrawable());
            mpopup.setOutsideTouchable(true);

            int[] location = new int[2];
            anchor.getLocationOnScreen(location);

            Point p = new Point();
            p.x = location[0];
            p.y = location[1];

            // Placed up and to the left of the anchor by the anchor's height plus 10: an anchor at
            // (100, 800) that is 60 pixels high puts the popup at (30, 730).
            mpopup.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, p.x - (anchor.getHeight() + 10), p.y - (anchor.getHeight() + 10));

            ImageView likeImageView = (ImageView) popUpView.findViewById(R.id.like_image_view);
            likeImageView.setTag(1);
            ImageView loveImageView = (ImageView) popUpView.findViewById(R.id.love_image_view);
            loveImageView.setTag(2);
            ImageView coolImageView = (ImageView) popUpView.findViewById(R.id.cool_image_view);
            coolImageView.setTag(3);
            ImageView laughImageView = (ImageView) popUpView.findViewById(R.id.laugh_image_view);
            laughImageView.setTag(4);
            ImageView sadImageView = (ImageView) popUpView.findViewById(R.id.sad_image_view);
            sadImageView.setTag(5);

            likeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If the viewer already reacted with a non-zero emotion, the choice goes to
                    // onChangeUserEmotion; if the viewer has not reacted, it goes to onLikeComment
                    // with the chosen id. A reacted entry whose stored emotion is 0 sends nothing,
                    // and the popup closes in each case.
                    int emoticonsId = (int) view.getTag();
                    if (myRouteData.isUserLikeAcitvity()) {
                        int previousSelectedEmoticon = myRouteData.getLoginUserEmotion();
                        if (previousSelectedEmoticon != 0) {
                            itemClickListener.onChangeUserEmotion(getLayoutPosition() - 1, myRouteData, emoticonsId);
                        }
                    } else {
                        itemClickListener.onLikeComment(getLayoutPosition() - 1, myRouteData, emoticonsId);
                    }
                    mpopup.dismiss();

                }
            });
            // The love, cool, laugh and sad icons repeat the like icon's handling, each sending
            // its own tag, 2 to 5.
            loveImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int emoticonsId = (int) view.getTag();
                    if (myRouteData.isUserLikeAcitvity()) {
                        int previousSelectedEmoticon = myRouteData.getLoginUserEmotion();
                        if (previousSelectedEmoticon != 0) {
                            itemClickListener.onChangeUserEmotion(getLayoutPosition() - 1, myRouteData, emoticonsId);
                        }
                    } else {
                        itemClickListener.onLikeComment(getLayoutPosition() - 1, myRouteData, emoticonsId);
                    }
                    mpopup.dismiss();
                }
            });
            coolImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int emoticonsId = (int) view.getTag();
                    if (myRouteData.isUserLikeAcitvity()) {
                        int previousSelectedEmoticon = myRouteData.getLoginUserEmotion();
                        if (previousSelectedEmoticon != 0) {
                            itemClickListener.onChangeUserEmotion(getLayoutPosition() - 1, myRouteData, emoticonsId);
                        }
                    } else {
                        itemClickListener.onLikeComment(getLayoutPosition() - 1, myRouteData, emoticonsId);
                    }
                    mpopup.dismiss();
                }
            });
            laughImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int emoticonsId = (int) view.getTag();
                    if (myRouteData.isUserLikeAcitvity()) {
                        int previousSelectedEmoticon = myRouteData.getLoginUserEmotion();
                        if (previousSelectedEmoticon != 0) {
                            itemClickListener.onChangeUserEmotion(getLayoutPosition() - 1, myRouteData, emoticonsId);
                        }
                    } else {
                        itemClickListener.onLikeComment(getLayoutPosition() - 1, myRouteData, emoticonsId);
                    }
                    mpopup.dismiss();
                }
            });
            sadImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int emoticonsId = (int) view.getTag();
                    if (myRouteData.isUserLikeAcitvity()) {
                        int previousSelectedEmoticon = myRouteData.getLoginUserEmotion();
                        if (previousSelectedEmoticon != 0) {
                            itemClickListener.onChangeUserEmotion(getLayoutPosition() - 1, myRouteData, emoticonsId);
                        }
                    } else {
                        itemClickListener.onLikeComment(getLayoutPosition() - 1, myRouteData, emoticonsId);
                    }
                    mpopup.dismiss();
                }
            });
            mpopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mpopup.dismiss();
                }
            });
        }

        /**
         * Inner variant of the outer span that reports to this holder's itemClickListener; route
         * rows use it for names.
         */
        private class UserNameClickableSpan extends ClickableSpan {

            String uniqueValue;

            public UserNameClickableSpan(String uniqueValue) {
                this.uniqueValue = uniqueValue;
            }

            @Override
            public void onClick(View tv) {
                // For birthday and check-in lines the string is a unique user name, while from
                // getSpannableString it is a profile id; both arrive at onProfileClicked.
                itemClickListener.onProfileClicked(uniqueValue);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }

        /**
         * Makes the album name in an album-upload line tappable; a tap reports the poster's
         * profile id, the album id and the title.
         */
        private class AlbumNameClickableSpan extends ClickableSpan {
            long ProfileId, AlbumId;
            String photoTitle;

            /**
             * Album Name Span.
             *
             * @param fromUserProfileId profileID.
             * @param AlbumId           Id.
             * @param photostitle       title.
             */
            public AlbumNameClickableSpan(long fromUserProfileId, long AlbumId, String photostitle) {
                this.ProfileId = fromUserProfileId;
                this.AlbumId = AlbumId;
                photoTitle = photostitle;
            }

            @Override
            public void onClick(View tv) {
                itemClickListener.onAlbumNameClick(ProfileId, AlbumId, photoTitle);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }
    }
}
