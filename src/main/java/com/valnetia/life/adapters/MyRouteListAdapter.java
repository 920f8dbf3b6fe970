/*
 * Feeds a RecyclerView with a header row holding a check-in button and a sort spinner, then one
 * row per MyRouteData activity, and a progress row for each null entry used as a loading footer.
 * The header takes adapter position 0, so list index = adapter position - 1 in every lookup and in
 * most MyRouteItemClickListener callbacks. ItemViewHolder.setItem picks a layout per activity
 * type: announcement, birthday or check-in headers, text with tagged names, a grid of up to three
 * photos, a static map, a ride photo or an inline video. User actions go back to the listener. The
 * adapter-wide sortByType, isUpdate and isToPlaySoundInitially flags, and the static MAX_WIDTH and
 * MIN_HEIGHT sizes, are shared by every holder.
 */
package com.valnetia.life.adapters;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltatia.lib.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnetia.life.R;
import com.valnetia.life.autovideoplay.CustomVideoPlayer;
import com.valnetia.life.autovideoplay.VideoPlayListener;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.MyRouteData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.HashMap;
import java.util.List;

/**
 * Holds a single list shared with the caller: list index 0 appears at adapter position 1, and a
 * null entry marks the loading footer. The view holders are inner classes, so they read the
 * adapter's context, sort type and flags directly instead of receiving them as parameters.
 */
public class MyRouteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes. getItemViewType returns them, and onCreateViewHolder and onBindViewHolder
     * branch on them. Position 0 is always the header, a non-null entry is a data row, and a null
     * entry is the progress footer.
     */
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_DATA = 2;
    private static final int VIEW_TYPE_LOAD = 3;
    /**
     * Passed to every header and data holder as it is created; all row actions are reported
     * through it.
     */
    private MyRouteItemClickListener mNotificationItemClickListener;
    /**
     * The backing list, held by reference and not copied. Null entries in it are loading
     * placeholders, so any code that walks it must allow for a null element.
     */
    private List<MyRouteData> parrentList;
    /**
     * Mirrors whether setLoading last switched the footer on; it does not count the null entries
     * in the list.
     */
    private boolean hasLoadingFooter = false;
    /**
     * Taken from the parent in onCreateViewHolder. ItemViewHeader's constructor reads it, so a
     * holder can only be built after onCreateViewHolder has set it.
     */
    private Context mContext;
    /**
     * Static, so the width passed to the most recent constructor applies to every adapter
     * instance. It is the full width of image cells, the height floor for grid images, and a
     * threshold for capping video height.
     */
    private static float MAX_WIDTH = 1080;
    /**
     * Static like MAX_WIDTH. It is the default height of single-image cells and, added to
     * screenHeight, the smallest height a video row gets.
     */
    private static float MIN_HEIGHT = 1080;
    private Typeface defaultFontOne;
    /**
     * Read as spinner index 0, 1 or 2; any other value leaves the spinner on the entry it already
     * shows.
     */
    int sortByType;
    /**
     * Set by updateSpinner so that the next header bind moves the spinner to sortByType.
     * onItemSelected or setItem clears it, and the selection made in the meantime is not reported
     * to the listener.
     */
    private boolean isUpdate = false;
    /**
     * Adapter-wide sound choice. The volume button on any row flips it, and every video applies it
     * when playback starts, so the choice carries over to videos bound later.
     */
    private boolean isToPlaySoundInitially = false;
    /**
     * Added to MIN_HEIGHT to give the minimum height of a video row.
     */
    private int screenHeight;


    /**
     * Keeps the caller's list by reference and overwrites the static sizes before any row is
     * bound. The sort type is stored here so that a header created later starts on the right
     * spinner entry.
     */
    public MyRouteListAdapter(List<MyRouteData> feedData,
                              MyRouteItemClickListener itemClickListener, Typeface typeface,
                              float width, float height, int SortByType, int screenHeight) {
        setList(feedData);
        MAX_WIDTH = width;
        MIN_HEIGHT = height;
        this.defaultFontOne = typeface;
        mNotificationItemClickListener = itemClickListener;
        setSortByType(SortByType);
        this.screenHeight = screenHeight;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Captured here because both inner holders and the bind code use this context. The header
        // constructor depends on it being set before it runs.
        this.mContext = parent.getContext();
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater mInflider = LayoutInflater.from(mContext);

        // getItemViewType only returns these three codes, so one branch always matches. Every
        // branch inflates with attachToRoot false, because RecyclerView attaches the row itself.
        if (viewType == VIEW_TYPE_HEADER) {
            View headerView = mInflider.inflate(R.layout.route_list_header, parent, false);
            viewHolder = new ItemViewHeader(headerView, mNotificationItemClickListener);
        } else if (viewType == VIEW_TYPE_DATA) {
            View postView = mInflider.inflate(R.layout.fragment_my_route_list_row, parent, false);
            viewHolder = new ItemViewHolder(postView, mNotificationItemClickListener, defaultFontOne, mContext);
        } else if (viewType == VIEW_TYPE_LOAD) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
            viewHolder = new ProgressViewHolder(v);
        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is looked up again for the position so that each cast matches the holder built
        // for that type. Anything that is neither header nor data is treated as the footer.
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
        // Example: position 0 is the header and never touches the list. Position 3 reads list
        // index 2, which is a data row if that entry is non-null and the footer if setLoading
        // placed a null there.
        int tempPosition = position - 1;

        if (position == 0) {
            return VIEW_TYPE_HEADER;
        } else if (parrentList.get(tempPosition) != null) {
            return VIEW_TYPE_DATA;
        } else {
            return VIEW_TYPE_LOAD;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header. The null footer entry, when present, is already counted by
        // size(). Example: 10 items plus a footer give 12 rows.
        return parrentList.size() + 1;
    }

    /**
     * Only footer positions reach this method, so the cast holds. The bar stays indeterminate
     * until the null entry is removed.
     */
    private void onBindProgressView(RecyclerView.ViewHolder holder) {
        ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
    }


    // Get Model Data.
    public MyRouteData getItem(int position) {
        // Takes a list index, not an adapter position. Callers holding an adapter position
        // subtract one first, and the index of the footer returns null.
        return parrentList.get(position);
    }


    private void bindHeaderViewHolder(ItemViewHeader viewHolder, int position) {
        // The header content does not depend on the position; binding only syncs the spinner after
        // updateSpinner.
        viewHolder.setItem();
    }

    /**
     * Passes the context captured in onCreateViewHolder together with the list item, so the holder
     * can resolve resources and the logged-in user.
     */
    private void bindCommentsViewHolder(ItemViewHolder viewHolder, int position) {
        // list index = adapter position - 1 (header row).
        viewHolder.setItem(mContext, parrentList.get(position - 1), position - 1);
    }

    private void setList(List<MyRouteData> mList) {
        // Stores the reference without copying, so later changes the caller makes to the list
        // appear after the next notify.
        parrentList = mList;
    }

    public boolean isLoading() {
        return hasLoadingFooter;
    }

    /**
     * Switching on appends a single null at the end, unless the list already contains one, so
     * repeated calls never add a second footer. Switching off removes the first null. Example: 10
     * items and setLoading(true) give 11 entries and 12 rows, with the footer at adapter position
     * 11. Both paths end with notifyDataSetChanged, which rebinds every row anyway.
     */
    public void setLoading(boolean hasLoadingFooter) {
        if (hasLoadingFooter) {
            this.hasLoadingFooter = true;
            if (!parrentList.contains(null)) {
                parrentList.add((MyRouteData) null);
                notifyItemInserted(parrentList.size() - 1);
            }
        } else {
            this.hasLoadingFooter = false;
            parrentList.remove(null);
            notifyItemRemoved(parrentList.size() - 1);
        }
        notifyDataSetChanged();
    }


    /**
     * The old list object is emptied before the reference is replaced, so anyone else still
     * holding that list sees it cleared. The new list is then shared by reference, as the
     * constructor's list was.
     */
    public void replaceData(List<MyRouteData> dataModelList) {
        parrentList.clear();
        setList(dataModelList);
        notifyDataSetChanged();
    }


    /**
     * Replaces the entry at the given list index (adapter position minus one); it does not insert.
     * An index outside the list makes List.set throw.
     */
    public void addAtPositionData(int friendPositionInList,
                                  MyRouteData data) {
        parrentList.set(friendPositionInList, data);
        notifyDataSetChanged();
    }

    /**
     * Removes by list index. Because the argument is an int, this resolves to List.remove(int) and
     * not remove(Object). The full rebind then renumbers every following row.
     */
    public void remove(int position) {
        parrentList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Only stores the value. The spinner follows it when a header is next created or, after
     * updateSpinner, when the header is next bound.
     */
    public void setSortByType(int item) {
        sortByType = item;
    }

    /**
     * Takes an adapter position, so the list lookup subtracts one for the header. It starts only
     * video-upload rows whose video has not yet finished. onComplete marks the item completed, and
     * the restart button clears that mark.
     */
    public void playVideoAtPos(int pos, RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() == VIEW_TYPE_DATA
                && parrentList.get(pos - 1).getActivityId() == Common.ACTIVITY_UPLOAD_VIDEO_STATUS
                && !parrentList.get(pos - 1).isVideoCompleted()) {
            ((ItemViewHolder) holder).mVideoView.startVideo();
        }
    }

    /**
     * Pauses any video-upload row whatever its completion state. It also hides the buffering
     * spinner and the playback controls, so a paused row shows neither.
     */
    public void pauseVideoAtPos(int pos, RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() == VIEW_TYPE_DATA
                && parrentList.get(pos - 1).getActivityId() == Common.ACTIVITY_UPLOAD_VIDEO_STATUS) {
            ((ItemViewHolder) holder).mVideoView.pauseVideo();
            ((ItemViewHolder) holder).mProgressBar.setVisibility(View.GONE);
            ((ItemViewHolder) holder).controlLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Call this before the header is rebound with a changed sort type. While the flag is set, the
     * next spinner change counts as programmatic and is not reported as a user choice.
     */
    public void updateSpinner() {
        isUpdate = true;
    }

    /**
     * Callbacks for every user action in the list. Most position arguments are list indices,
     * computed as the holder's layout position minus one. onRetryUploadsClicked and
     * onDeleteUploadsClicked receive the layout position itself, header row included.
     */
    public interface MyRouteItemClickListener {
        /**
         * emoticonsId is the reaction code, 1 to 5, in the order like, love, cool, funny, sad. The
         * like button and double taps always send 1.
         */
        void onLikeComment(int position, MyRouteData myroutemodel, int emoticonsId);

        void onCheckInClick();

        void onProfileClicked(String profileID);

        void onPhotoGridClicked(int position, MyRouteData myRouteData);

        void onSinglePhotoGridClicked(MyRouteData myRouteData, String groupPhotosId);

        void onCommentLayoutClicked(int position, MyRouteData myroutemodel);

        void onAnnounceTitleClicked(int position, MyRouteData myroutemodel);

        void onLikeCountClicked(int position, MyRouteData myroutemodel);

        /**
         * Receives the spinner index chosen by the user; programmatic selections are filtered out
         * before this is called.
         */
        void onSortByTypeSelected(int position);

        void onRetryUploadsClicked(int position);

        void onDeleteUploadsClicked(int position);

        void onHideActivityClicked(int position, MyRouteData myroutemodel);

        void onFlagActivityClicked(int position, MyRouteData myroutemodel);

        void onBlockUserClicked(int position, MyRouteData myroutemodel);

        void onEditActivityClicked(int position, MyRouteData myroutemodel);

        void onDeleteActivityClicked(int position, MyRouteData myroutemodel);

        /**
         * Sent from the reaction popup instead of onLikeComment when the user has already reacted
         * with a non-zero emotion.
         */
        void onChangeUserEmotion(int position, MyRouteData myroutemodel, int emoticonsId);

        /**
         * Receives the author's profile id, the album id and the title shown in the album link.
         */
        void onAlbumNameClick(long profileId, long albumId, String photoTitle);
    }

    /**
     * Header row with a check-in text that carries an icon, and a sort spinner. It reads and
     * clears the adapter's isUpdate flag and reads sortByType, so its behaviour depends on adapter
     * state set from outside.
     */
    class ItemViewHeader extends RecyclerView.ViewHolder implements AdapterView.OnItemSelectedListener, View.OnClickListener {

        private TextView mcheckinTextView;
        private Spinner spinnerSort;
        private MyRouteItemClickListener itemClickListener;
        /**
         * Starts true so that the first onItemSelected is dropped instead of being reported as a
         * user choice. A Spinner fires that first event when it lays out its initial selection.
         */
        protected boolean inhibit_spinner = true;

        public ItemViewHeader(View itemView, MyRouteItemClickListener itemClickListener) {
            super(itemView);

            mcheckinTextView = (TextView) itemView.findViewById(R.id.check_in_textView);
            spinnerSort = (Spinner) itemView.findViewById(R.id.postingDate_textView);

            // Spinner entries come from the string array resource. Their order defines the indices
            // 0 to 2 that sortByType and onSortByTypeSelected use.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    mContext, R.layout.spinner_item,
                    mContext.getResources().getStringArray(R.array.my_route_sortactivity));

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerSort.setAdapter(adapter);
            spinnerSort.setOnItemSelectedListener(this);

            // setCompoundDrawables draws nothing for a drawable without bounds, so the icon first
            // gets its size from getimageDrawable.
            Drawable statusimg = mContext.getResources().getDrawable(R.drawable.status_gray);
            mcheckinTextView.
                    setCompoundDrawables((getimageDrawable(statusimg)), null, null, null);
            mcheckinTextView.
                    setCompoundDrawablePadding(
                            mContext.getResources().getDimensionPixelSize(R.dimen.my_route_header_layout_image_text_padding));

            mcheckinTextView.setOnClickListener(this);
            this.itemClickListener = itemClickListener;

            // Maps sortByType directly to the spinner index. Values outside 0 to 2 keep the
            // default first entry.
            if (sortByType == 0) {
                spinnerSort.setSelection(0);
            } else if (sortByType == 1) {
                spinnerSort.setSelection(1);
            } else if (sortByType == 2) {
                spinnerSort.setSelection(2);
            }
        }


        /**
         * Runs on every header bind but only acts after updateSpinner. If the spinner already
         * shows sortByType, no selection event will follow, so the flag is cleared here. Otherwise
         * setSelection triggers onItemSelected, which clears it. Example: the spinner shows 0 and
         * sortByType is 2, so setSelection(2) runs and the resulting event is dropped.
         */
        public void setItem() {
            if (isUpdate) {
                if (spinnerSort.getSelectedItemPosition() == sortByType) {
                    isUpdate = false;
                } else if (sortByType == 0) {
                    spinnerSort.setSelection(0);
                } else if (sortByType == 1) {
                    spinnerSort.setSelection(1);
                } else if (sortByType == 2) {
                    spinnerSort.setSelection(2);
                }
            }
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            if (inhibit_spinner) {
                inhibit_spinner = false;
            } else if (isUpdate) {
                inhibit_spinner = false;
                isUpdate = false;
            } else {
                itemClickListener.onSortByTypeSelected(i);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }

        /**
         * Sets the bounds in pixels from the two dimension resources and returns the same drawable
         * object, now changed, not a copy.
         */
        public Drawable getimageDrawable(Drawable image) {
            image.setBounds(0, 0,
                    mContext.getResources().getDimensionPixelSize(R.dimen.my_route_layout_small_icon_size_width),
                    mContext.getResources().getDimensionPixelSize(R.dimen.my_route_layout_small_icon_size_height));
            return image;
        }

        @Override
        public void onClick(View view) {
            // Only the check-in text registers this listener, so only its id is handled.
            switch (view.getId()) {

                case R.id.check_in_textView: {
                    itemClickListener.onCheckInClick();
                    break;
                }

                default:
                    break;
            }
        }
    }


    /**
     * Data row. Its views are looked up once here and reset on every bind by setItem, because a
     * recycled row keeps whatever visibility, colour, text and grid children an earlier item left.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {

        private MyRouteItemClickListener itemClickListener;
        private Context mContext;
        private RelativeLayout backView;
        private RelativeLayout profileLayout;

        private CircularImageView userImageview;
        private ImageView settingMenuImageView;
        private TextView userNameTextView;
        private TextView createdDateTextView;
        private TextView commentDiscriptionTextView;
        private GridLayout user_sub_ImageGridLayout; // Hold all the images
        private ImageView starAnimImageView;

        private LinearLayout mReactionsLayout;
        private ImageView likeImageView;
        private ImageView loveImageView;
        private ImageView coolImageView;
        private ImageView funnyImageView;
        private ImageView sadImageView;
        private TextView likeCountTextView;
        private TextView commentCountTextView;

        private LinearLayout bottomLinearLayout;
        private LinearLayout likeLayout;
        private LinearLayout commentLayout;
        private LinearLayout shareLayout;

        private ImageView bottomLikeImageView;
        private ImageView bottomCommentImageView;
        private ImageView bottomShareImageView;

        private TextView bottomLikeTextView;
        private TextView bottomCommentTextView;
        private TextView bottomShareTextView;

        /**
         * The item last bound. Click handlers and gesture callbacks read this field when the event
         * happens, so they always act on the item the row currently shows.
         */
        private MyRouteData data;

        private TextView announcementTitleTextView;

        /**
         * Used only by video-upload rows. The adapter's playVideoAtPos and pauseVideoAtPos reach
         * it from outside through the holder.
         */
        private CustomVideoPlayer mVideoView;
        private FrameLayout videoViewLayout;
        private ImageView volumeKey;
        private ImageView restartVideoPlayback;
        private ImageView restartButtonVideo;
        private ImageView videoThumbnailImageView;
        private ProgressBar mProgressBar;
        private RelativeLayout controlLayout;
        /**
         * Shown only for a pending upload whose upload failed.
         */
        private RelativeLayout mUploadProgress;
        /**
         * Overlay shown only while the item is a pending upload; every other branch of setItem
         * hides it.
         */
        private View fullViewWhite;
        private ImageView retryUploadButton;
        private ImageView deleteUploadButton;

        public ItemViewHolder(View itemView, MyRouteItemClickListener itemClickListener, Typeface font, Context context) {
            super(itemView);
            mContext = context;
            this.itemClickListener = itemClickListener;
            backView = (RelativeLayout) itemView.findViewById(R.id.front);

            profileLayout = (RelativeLayout) itemView.findViewById(R.id.profile_linearlayout);
            settingMenuImageView = (ImageView) itemView.findViewById(R.id.setting_menu_image_view);
            userImageview = (CircularImageView) itemView.findViewById(R.id.my_route_comment_list_image);
            userNameTextView = (TextView) itemView.findViewById(R.id.comment_sender_user_name);
            // ClickableSpans draw without a movement method but do not react to taps. The name and
            // description text both carry profile links, so both need LinkMovementMethod.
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
            shareLayout = (LinearLayout) itemView.
                    findViewById(R.id.share_button_layout);

            bottomLikeImageView = (ImageView) itemView.findViewById(R.id.like_image_view);
            bottomCommentImageView = (ImageView) itemView.findViewById(R.id.comment_image_view);
            bottomShareImageView = (ImageView) itemView.findViewById(R.id.share_image_view);

            bottomLikeTextView = (TextView) itemView.findViewById(R.id.like_text_button);
            bottomCommentTextView = (TextView) itemView.findViewById(R.id.comment_text_button);
            bottomShareTextView = (TextView) itemView.findViewById(R.id.share_text_button);

            announcementTitleTextView = (TextView) itemView.findViewById(R.id.textView_announcement_title);

            mVideoView = (CustomVideoPlayer) itemView.findViewById(R.id.videoView);
            videoViewLayout = (FrameLayout) itemView.findViewById(R.id.video_view_layout);
            volumeKey = (ImageView) itemView.findViewById(R.id.volume_button);
            restartVideoPlayback = (ImageView) itemView.findViewById(R.id.restart_video_button);
            restartButtonVideo = (ImageView) itemView.findViewById(R.id.restart_button);
            videoThumbnailImageView = (ImageView) itemView.findViewById(R.id.video_thumbnail);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            controlLayout = (RelativeLayout) itemView.findViewById(R.id.relative_controls);
            mUploadProgress = (RelativeLayout) itemView.findViewById(R.id.progress_bar_lay);
            fullViewWhite = itemView.findViewById(R.id.view_full);
            retryUploadButton = (ImageView) itemView.findViewById(R.id.retry_option);
            deleteUploadButton = (ImageView) itemView.findViewById(R.id.delete_uploads_data);

            userNameTextView.setTypeface(font);
            createdDateTextView.setTypeface(font);
            commentDiscriptionTextView.setTypeface(font);
            likeCountTextView.setTypeface(font);
            commentCountTextView.setTypeface(font);
            bottomLikeTextView.setTypeface(font);
            bottomCommentTextView.setTypeface(font);
            bottomShareTextView.setTypeface(font);
            announcementTitleTextView.setTypeface(font);

            // Every tap is routed to the single onClick switch, keyed by view id. The like button
            // also takes long presses, which open the reaction picker.
            backView.setOnClickListener(this);
            settingMenuImageView.setOnClickListener(this);
            userImageview.setOnClickListener(this);
            announcementTitleTextView.setOnClickListener(this);
            announcementTitleTextView.setOnClickListener(this);
            likeCountTextView.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            likeLayout.setOnClickListener(this);
            likeLayout.setOnLongClickListener(this);

            mReactionsLayout.setOnClickListener(this);

            videoViewLayout.setOnClickListener(this);
            volumeKey.setOnClickListener(this);
            restartVideoPlayback.setOnClickListener(this);
            restartButtonVideo.setOnClickListener(this);
            retryUploadButton.setOnClickListener(this);
            deleteUploadButton.setOnClickListener(this);
        }

        /**
         * Resets and fills the row from routeData in four stages: reaction icons, the viewer's own
         * reaction on the like button, header text, description and counters by activity type, and
         * finally the media area. The media area is a pending-upload grid, ride photo, map, server
         * photos, video, or nothing. A null routeData skips every stage and leaves the earlier
         * item's views in place. The grid touch listener is replaced on every call.
         */
        public void setItem(final Context mContext, MyRouteData routeData, int position) {
            data = routeData;
            if (data != null) {
                data.getFilepath();
                bottomLinearLayout.setVisibility(View.VISIBLE);

                // Expects five comma-separated counts in the order like, love, cool, funny, sad;
                // an icon shows only when its count is positive. Example: "3,0,1,0,0" shows the
                // like and cool icons. Fewer than five fields, or a field that is not a number,
                // throws here. When the string is null, the icons keep their visibility from an
                // earlier bind.
                if (data.getEmotionsExpression() != null) {
                    String[] expression = data.getEmotionsExpression().split(",");
                    int likeReaction = Integer.valueOf(expression[0]);
                    int loveReaction = Integer.valueOf(expression[1]);
                    int coolReaction = Integer.valueOf(expression[2]);
                    int funnyReaction = Integer.valueOf(expression[3]);
                    int sadReaction = Integer.valueOf(expression[4]);

                    if (likeReaction > 0) {
                        likeImageView.setVisibility(View.VISIBLE);
                        // Announcement rows use the white like icon so that it matches the
                        // announcement colours set further down.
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

                // Codes 1 to 5 match the reaction tags in showReactionPopup. If the user has
                // reacted but the code is outside 1 to 5, the text and icon from the previous bind
                // stay.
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
                    // A row the user has not reacted to always shows the neutral "Like" label and
                    // icon, in the variant that matches announcement or normal colours.
                    bottomLikeTextView.setText("Like");
                    if (data.getActivityId() == Common.ACTIVITY_ANNOUNCEMENT) {
                        bottomLikeImageView.setImageResource(R.drawable.profile_myroute_like_white);
                    } else {
                        bottomLikeImageView.setImageResource(R.drawable.profile_myroute_like_gray);
                    }
                }

                // The like button is enabled at full opacity only when the activity's author is
                // not the logged-in user; on the user's own posts it is disabled and half
                // transparent. onLongClick and both double-tap handlers check isEnabled, so this
                // also blocks reactions and double-tap likes on the user's own posts.
                if (data.getFromUserProfileId() != Long.valueOf(LoginManager.getInstance(mContext).getUserId())) {
                    likeLayout.setEnabled(true);
                    likeLayout.setAlpha(1);
                } else {
                    likeLayout.setEnabled(false);
                    likeLayout.setAlpha((float) 0.5);
                }

                // Announcements use light text and icons on the row colour and show the title in
                // place of the profile header and the description, which a recycled row may still
                // show. Every colour set here is set back in the else branch for recycled rows.
                if (data.getActivityId() == Common.ACTIVITY_ANNOUNCEMENT) {
                    commentDiscriptionTextView.setVisibility(View.GONE);
                    mUploadProgress.setVisibility(View.GONE);
                    fullViewWhite.setVisibility(View.GONE);
                    videoThumbnailImageView.setBackgroundResource(0);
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
                    // Every branch uses the same counter rule: the text is always set, and a zero
                    // count hides it. Announcements use the comment-reply and comment-like totals.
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


                } else {
                    mUploadProgress.setVisibility(View.GONE);
                    fullViewWhite.setVisibility(View.GONE);
                    videoThumbnailImageView.setBackgroundResource(0);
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
                    // The creation date is only set for non-announcement rows; announcements hide
                    // the profile block that contains it.
                    createdDateTextView.setText(data.getCreatedDate());


                    // Example: sender "Ann" and receiver "Bob" give "Ann 🎂 Bob". "Ann " covers
                    // indices 0 to 4 and is a link to the sender. The cake is a surrogate pair, so
                    // it has length 2 and covers indices 4 to 6, drawn at 70% size. " Bob" covers
                    // indices 6 to 10 and links to the receiver.
                    if (data.getActivityId() == Common.ACTIVITY_BIRTHDAY) {
                        int unicode = 0x1F382;// birthday cake emoji
                        String senderUserName = data.getSenderUserName() + " ";
                        String happyBirthday = new String(Character.toChars(unicode));
                        String reciverUserName = " " + data.getReceiverUserName();

                        String userNameString = senderUserName + happyBirthday + reciverUserName;
                        Spannable oSpannableString = new SpannableString(userNameString);

                        oSpannableString.setSpan(new RelativeSizeSpan(0.7f), senderUserName.length(), senderUserName.length() + happyBirthday.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        oSpannableString.setSpan(new UserNameClickableSpan(data.getSenderUserUniqueName()), 0, senderUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        oSpannableString.setSpan(new UserNameClickableSpan(data.getRecieverUserUniqueName()), senderUserName.length() + happyBirthday.length(), userNameString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        userNameTextView.setText(oSpannableString);
                    } else if (data.getCheckinLocation() != null) {
                        String senderUserName = data.getSenderUserName();
                        String connectorChar = " is at ";
                        String checkInLocation = data.getCheckinLocation();

                        String userNameString = senderUserName + connectorChar + checkInLocation;
                        Spannable userNameSpannable = new SpannableString(userNameString);

                        final ForegroundColorSpan fcs = new ForegroundColorSpan(mContext.getResources().getColor(R.color.Black));
                        userNameSpannable.setSpan(fcs, senderUserName.length(),
                                senderUserName.length() + connectorChar.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        userNameSpannable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.my_route_discription_text_color)),
                                senderUserName.length() + connectorChar.length(), userNameString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        userNameSpannable.setSpan(new RelativeSizeSpan(0.7f), senderUserName.length(), userNameString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        userNameSpannable.setSpan(new UserNameClickableSpan(data.getSenderUserUniqueName()), 0, senderUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        userNameTextView.setText(userNameSpannable);

                    } else {
                        // Any other activity shows just the sender's name as a profile link.
                        Spannable userNameSpannable = new SpannableString(data.getSenderUserName());
                        userNameSpannable.setSpan(new UserNameClickableSpan(data.getSenderUserUniqueName()), 0, userNameSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        userNameTextView.setText(userNameSpannable);
                    }

                    // The rules for description and counters depend on the activity type. Ride
                    // comments show the ride model as HTML text. Photo activities use the photo
                    // title and the photo counters. Video uploads and the default case use the
                    // comment description and the comment counters. Each branch also hides the
                    // overlay, upload bar, video and thumbnail that an earlier item may have
                    // shown.
                    if (data.getActivityId() == Common.ACTIVITY_USER_COMMENT_ON_MYRIDE) {
                        fullViewWhite.setVisibility(View.GONE);
                        mUploadProgress.setVisibility(View.GONE);
                        videoViewLayout.setVisibility(View.GONE);
                        videoThumbnailImageView.setBackgroundResource(0);
                        videoThumbnailImageView.setVisibility(View.GONE);

                        commentDiscriptionTextView.setVisibility(View.VISIBLE);
                        // Two font-tagged parts, a coloured label and the ride's make and model,
                        // are turned into styled text by Html.fromHtml.
                        commentDiscriptionTextView.setText(
                                Html.fromHtml("<font color=\"#787878\">Ride : </font>" + "<font color=\"#a4dece\"; font-size=\"16px\" >" + data.getRideMakeModel() + "</font>"));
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

                        fullViewWhite.setVisibility(View.GONE);
                        mUploadProgress.setVisibility(View.GONE);
                        videoViewLayout.setVisibility(View.GONE);
                        videoThumbnailImageView.setBackgroundResource(0);
                        videoThumbnailImageView.setVisibility(View.GONE);

                        // The description shows only when the title is non-empty. When the item
                        // has tagged profiles, the plain text is replaced by a version in which
                        // placeholders become linked names.
                        commentDiscriptionTextView.setVisibility((data.getPhotostitle() != null && data.getPhotostitle().length() > 0) ? View.VISIBLE : View.GONE);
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

                        fullViewWhite.setVisibility(View.GONE);
                        mUploadProgress.setVisibility(View.GONE);
                        videoViewLayout.setVisibility(View.GONE);
                        videoThumbnailImageView.setBackgroundResource(0);
                        videoThumbnailImageView.setVisibility(View.GONE);

                        commentDiscriptionTextView.setVisibility((data.getCommentDescription() != null && data.getCommentDescription().length() > 0) ? View.VISIBLE : View.GONE);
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
                        fullViewWhite.setVisibility(View.GONE);
                        mUploadProgress.setVisibility(View.GONE);
                        videoThumbnailImageView.setBackgroundResource(0);
                        videoThumbnailImageView.setVisibility(View.GONE);
                        videoViewLayout.setVisibility(View.GONE);

                        commentDiscriptionTextView.setVisibility(View.VISIBLE);

                        if (data.getPhotostitle() != null) {
                            String photostitleStrings = "Added new photos to ";
                            String stringData = photostitleStrings + data.getPhotostitle();

                            int index = photostitleStrings.length();
                            Spannable wordtoSpan = new SpannableString(stringData);

                            wordtoSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.my_route_fragment_sender_userText_color)), index, data.getPhotostitle().length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            wordtoSpan.setSpan(new AlbumNameClickableSpan(data.getFromUserProfileId(), data.getAlbumId(), data.getPhotostitle()), index, data.getPhotostitle().length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            commentDiscriptionTextView.setText(wordtoSpan);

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

                        fullViewWhite.setVisibility(View.GONE);
                        mUploadProgress.setVisibility(View.GONE);
                        videoViewLayout.setVisibility(View.GONE);
                        videoThumbnailImageView.setBackgroundResource(0);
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

                        fullViewWhite.setVisibility(View.GONE);
                        mUploadProgress.setVisibility(View.GONE);
                        videoViewLayout.setVisibility(View.GONE);
                        videoThumbnailImageView.setBackgroundResource(0);
                        videoThumbnailImageView.setVisibility(View.GONE);
                        commentDiscriptionTextView.setVisibility((data.getCommentDescription() != null && data.getCommentDescription().length() > 0) ? View.VISIBLE : View.GONE);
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
                // The avatar is requested at the list image size through Common.getImageUrl and is
                // cached. It loads for announcements as well, although their profile block is
                // hidden.
                ImageLoader.getInstance().displayImage(Common.getImageUrl(data.getSenderUserImageUrl(), (int) mContext.
                        getResources().getDimension(R.dimen.map_group_list_imageview_width), (int) mContext.
                        getResources().getDimension(R.dimen.map_group_list_imageview_height)), userImageview, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);

                if (data.isPending()) {

                    fullViewWhite.setVisibility(View.VISIBLE);

                    if (data.isErrorOccuredUpload()) {
                        mUploadProgress.setVisibility(View.VISIBLE);
                    } else {
                        mUploadProgress.setVisibility(View.GONE);
                    }
                    videoThumbnailImageView.setBackgroundResource(0);
                    videoThumbnailImageView.setVisibility(View.GONE);
                    videoViewLayout.setVisibility(View.GONE);
                    user_sub_ImageGridLayout.setVisibility(View.VISIBLE);
                    // Clears cells from the previous bind. Without this, a recycled row would keep
                    // adding image views.
                    user_sub_ImageGridLayout.removeAllViews();

                    int totalImageSize;

                    // At most three cells are shown. getTotalCount drives the "+N" badge on the
                    // third cell. At least one image is expected, because every grid path reads
                    // the first entry.
                    if (data.getImages().length > 3) {
                        totalImageSize = 3;
                    } else {
                        totalImageSize = data.getImages().length;
                    }

                    if (totalImageSize == 1) {

                        user_sub_ImageGridLayout.setVisibility(View.VISIBLE);
                        user_sub_ImageGridLayout.removeAllViews();
                        user_sub_ImageGridLayout.setColumnCount(1);
                        user_sub_ImageGridLayout.setRowCount(1);

                        View gridImage = LayoutInflater.from(mContext).inflate(R.layout.myroute_list_row_grid_image, null);
                        ImageView oImageView = (ImageView) gridImage.findViewById(R.id.gridimage);
                        oImageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.my_route_fragment_bottom_cell_background));
                        TextView countTextView = (TextView) gridImage.findViewById(R.id.count_textView);
                        countTextView.setVisibility(View.GONE);

                        // The cell starts at MAX_WIDTH by MIN_HEIGHT; the branches below may only
                        // change its height.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) MAX_WIDTH, (int) MIN_HEIGHT);

                        // The height is rescaled so the image fills MAX_WIDTH. Example with
                        // MAX_WIDTH and MIN_HEIGHT at 1080: a 2160x1440 image gives scale 2 and
                        // height 720. A 700x900 image fails the first test, but 700 > 540, so
                        // scale ≈ 0.648 and height ≈ 1388. A 400-wide image keeps the default
                        // 1080x1080 cell and is fit-centred.
                        if (data.getImages()[0].getImageWidth() > MAX_WIDTH && data.getImages()[0].getImageHeight() > MIN_HEIGHT) {
                            float scale = data.getImages()[0].getImageWidth() / MAX_WIDTH;
                            params.height = (int) ((data.getImages()[0].getImageHeight() / scale));
                            oImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        } else if (data.getImages()[0].getImageWidth() > MAX_WIDTH * 0.5) {
                            float scale = data.getImages()[0].getImageWidth() / MAX_WIDTH;
                            params.height = (int) ((data.getImages()[0].getImageHeight() / scale));
                            oImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        } else {
                            oImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                        oImageView.setAdjustViewBounds(true);
                        gridImage.setLayoutParams(params);
                        // A pending video upload previews its local thumbnail; other pending items
                        // show their first local image.
                        if (data.getVideoThumbnailUrl() != null) {
                            ImageLoader.getInstance().displayImage("file://" + data.getVideoThumbnailUrl(), oImageView, ImageLoaderDisplayOption.mDisplayImageOptions);
                        } else {
                            ImageLoader.getInstance().displayImage("file://" + data.getImages()[0].getFilePath(), oImageView, ImageLoaderDisplayOption.mDisplayImageOptions);
                        }

                        user_sub_ImageGridLayout.addView(gridImage);
                    } else {
                        int imageHeight;

                        // The grid height starts at least at MAX_WIDTH, or at the first image's
                        // own height if that is larger. A landscape first image halves it and
                        // takes the full width; a portrait one keeps it and takes half the width.
                        if (data.getImages()[0].getImageHeight() < (int) MAX_WIDTH) {
                            imageHeight = (int) MAX_WIDTH;
                        } else {
                            imageHeight = data.getImages()[0].getImageHeight();
                        }

                        int imageWidth;
                        if (data.getImages()[0].getImageWidth() > data.getImages()[0].getImageHeight()) {
                            imageWidth = (int) MAX_WIDTH;
                            imageHeight = imageHeight / 2;
                        } else {
                            imageWidth = (int) MAX_WIDTH / 2;
                        }

                        // Two or three images use two columns. With row = 1, the row count is set
                        // to 2, so the first cell can span two rows or the two smaller cells can
                        // sit in the second row.
                        int col;
                        if (totalImageSize == 2 || totalImageSize == 3) {
                            col = 2;
                        } else {
                            col = 1;
                        }

                        int row = totalImageSize / col;

                        user_sub_ImageGridLayout.setColumnCount(col);
                        user_sub_ImageGridLayout.setRowCount(row + 1);
                        int r = 0;
                        int c = 0;
                        for (int i = 0; i < totalImageSize; i++) {
                            if (c == col) {
                                c = 0;
                                r++;
                            }

                            View gridImage = LayoutInflater.from(mContext).inflate(R.layout.myroute_list_row_grid_image, null);
                            ImageView oImageView = (ImageView) gridImage.findViewById(R.id.gridimage);
                            oImageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.my_route_fragment_bottom_cell_background));
                            TextView countTextView = (TextView) gridImage.findViewById(R.id.count_textView);
                            countTextView.setVisibility(View.GONE);

                            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                            params.width = imageWidth;
                            params.height = imageHeight;
                            params.setGravity(Gravity.CENTER);

                            // Landscape example, first image 1200x800 with MAX_WIDTH 1080: the
                            // height floor gives 1080, then the height is halved to 540 and the
                            // width is 1080. The first cell spans both columns, with a 10-pixel
                            // bottom margin when there are two images. Portrait example, 800x1200:
                            // height 1200 and width 540, and the first cell spans both rows.
                            if ((totalImageSize == 3 || totalImageSize == 2) && imageWidth == (int) MAX_WIDTH && i == 0) {
                                params.columnSpec = GridLayout.spec(0, 2);
                                if (totalImageSize == 2 && i == 0) {
                                    params.bottomMargin = 10;
                                }
                            } else if ((totalImageSize == 3 || totalImageSize == 2) && imageWidth < (int) MAX_WIDTH && i == 0) {
                                params.rowSpec = GridLayout.spec(0, 2);
                                if (totalImageSize == 2 && i == 0) {
                                    params.rightMargin = 10;
                                }

                            }
                            // With three images, cells two and three are the smaller ones. In the
                            // landscape layout they are half width, 540 in the example, with
                            // margins. In the portrait layout they are half height, 600 and 590,
                            // the third losing 10 pixels to its top margin so the pair matches the
                            // tall first cell.
                            if (totalImageSize == 3 && imageWidth == (int) MAX_WIDTH && (i == 1 || i == 2)) {
                                params.width = (imageWidth / 2);
                                params.rightMargin = 10;
                                params.topMargin = 10;
                            } else if (totalImageSize == 3 && imageWidth < (int) MAX_WIDTH && (i == 1 || i == 2)) {
                                params.height = (imageHeight / 2);
                                params.leftMargin = 10;
                                if (i == 2) {
                                    params.topMargin = 10;
                                    params.height = ((imageHeight / 2) - 10);
                                }
                            }

                            // The badge counts images beyond the three shown. Example: 7 images in
                            // total give "+4" on the third cell.
                            if (i == 2 && data.getTotalCount() > 3) {
                                countTextView.setVisibility(View.VISIBLE);
                                countTextView.setText("+" + (data.getTotalCount() - 3));
                            }

                            gridImage.setLayoutParams(params);

                            oImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            oImageView.setAdjustViewBounds(true);
                            ImageLoader.getInstance().displayImage("file://" + data.getImages()[i].getFilePath(), oImageView, ImageLoaderDisplayOption.mDisplayImageOptions);
                            // The group photo id is stored on the image view, where the single-tap
                            // handler of the server-photo branch looks for it.
                            oImageView.setTag(data.getImages()[i].getGroupPhotosId());

                            user_sub_ImageGridLayout.addView(gridImage);

                            c++;
                        }
                    }
                } else if (data.getRideImage() != null && data.getActivityId() == Common.ACTIVITY_USER_COMMENT_ON_MYRIDE) {

                    fullViewWhite.setVisibility(View.GONE);
                    mUploadProgress.setVisibility(View.GONE);
                    videoViewLayout.setVisibility(View.GONE);
                    videoThumbnailImageView.setBackgroundResource(0);
                    videoThumbnailImageView.setVisibility(View.GONE);

                    user_sub_ImageGridLayout.setVisibility(View.VISIBLE);
                    user_sub_ImageGridLayout.removeAllViews();
                    user_sub_ImageGridLayout.setColumnCount(1);
                    user_sub_ImageGridLayout.setRowCount(1);

                    View gridImage = LayoutInflater.from(mContext).inflate(R.layout.myroute_list_row_grid_image, null);
                    ImageView oImageView = (ImageView) gridImage.findViewById(R.id.gridimage);
                    oImageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.my_route_fragment_bottom_cell_background));
                    TextView countTextView = (TextView) gridImage.findViewById(R.id.count_textView);
                    countTextView.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) MAX_WIDTH, (int) MIN_HEIGHT);
                    oImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    oImageView.setAdjustViewBounds(true);
                    gridImage.setLayoutParams(params);
                    ImageLoader.getInstance().displayImage(Common.IMAGE_BASE_URL + data.getRideImage(), oImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithCacheForRoute);

                    user_sub_ImageGridLayout.addView(gridImage);

                } else if (data.getCheckinLocation() != null && data.getActivityId() == Common.ACTIVITY_USER_FEEDBACK && data.getFilepath() == null) {
                    fullViewWhite.setVisibility(View.GONE);
                    mUploadProgress.setVisibility(View.GONE);
                    videoViewLayout.setVisibility(View.GONE);
                    videoThumbnailImageView.setBackgroundResource(0);
                    videoThumbnailImageView.setVisibility(View.GONE);

                    user_sub_ImageGridLayout.setVisibility(View.VISIBLE);
                    user_sub_ImageGridLayout.removeAllViews();
                    user_sub_ImageGridLayout.setColumnCount(1);
                    user_sub_ImageGridLayout.setRowCount(1);

                    View gridImage = LayoutInflater.from(mContext).inflate(R.layout.myroute_list_row_grid_image, null);
                    ImageView oImageView = (ImageView) gridImage.findViewById(R.id.gridimage);
                    oImageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.my_route_fragment_bottom_cell_background));
                    TextView countTextView = (TextView) gridImage.findViewById(R.id.count_textView);
                    countTextView.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) MAX_WIDTH, (int) MIN_HEIGHT);
                    oImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    gridImage.setLayoutParams(params);

                    // The map is requested 600 pixels wide, with its height scaled by the same
                    // factor as the cell width. Example: map width dimension 300 px and photo
                    // height 200 px give ratio 2 and a 600x400 request.
                    float ratio = 600 / mContext.getResources().getDimension(R.dimen.my_route_sub_photo_size_map_width);
                    int mapheight = (int) ((int) mContext.getResources().getDimension(R.dimen.my_route_sub_photo_size_height) * ratio);

                    // The request URL combines the marker's latitude and longitude, a fixed zoom,
                    // the computed size and a key read from string resources.
                    String url = String.format("%s%s,%s%s%s",
                            "http://maps.google.com/maps/api/staticmap?markers=",
                            data.getCheckinLatitude(), data.getCheckinLongitude(),
                            "&zoom=15&size=600x" + mapheight + "&sensor=false",
                            "&key=" + mContext.getResources().getString(R.string.place_key));

                    ImageLoader.getInstance().displayImage(url, oImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithCacheForRoute);
                    user_sub_ImageGridLayout.addView(gridImage);
                } else if ((data.getActivityId() == Common.ACTIVITY_USER_FEEDBACK
                        || data.getActivityId() == Common.ALBUM_PHOTO_UPLOAD
                        || data.getActivityId() == Common.ACTIVITY_ADD_NEW_PHOTO)
                        && data.getFilepath() != null) {

                    fullViewWhite.setVisibility(View.GONE);
                    mUploadProgress.setVisibility(View.GONE);
                    videoThumbnailImageView.setBackgroundResource(0);
                    videoThumbnailImageView.setVisibility(View.GONE);
                    videoViewLayout.setVisibility(View.GONE);

                    user_sub_ImageGridLayout.setVisibility(View.VISIBLE);
                    user_sub_ImageGridLayout.removeAllViews();

                    int totalImageSize;

                    if (data.getImages().length > 3) {
                        totalImageSize = 3;
                    } else {
                        totalImageSize = data.getImages().length;
                    }

                    // A single server photo loads the item's file path, not the first image entry,
                    // with the cell sized as in the pending case.
                    if (totalImageSize == 1) {

                        user_sub_ImageGridLayout.setVisibility(View.VISIBLE);
                        user_sub_ImageGridLayout.removeAllViews();
                        user_sub_ImageGridLayout.setColumnCount(1);
                        user_sub_ImageGridLayout.setRowCount(1);

                        View gridImage = LayoutInflater.from(mContext).inflate(R.layout.myroute_list_row_grid_image, null);
                        ImageView oImageView = (ImageView) gridImage.findViewById(R.id.gridimage);
                        oImageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.my_route_fragment_bottom_cell_background));
                        TextView countTextView = (TextView) gridImage.findViewById(R.id.count_textView);
                        countTextView.setVisibility(View.GONE);

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) MAX_WIDTH, (int) MIN_HEIGHT);

                        if (data.getImages()[0].getImageWidth() > MAX_WIDTH && data.getImages()[0].getImageHeight() > MIN_HEIGHT) {
                            float scale = data.getImages()[0].getImageWidth() / MAX_WIDTH;
                            params.height = (int) ((data.getImages()[0].getImageHeight() / scale));
                            oImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        } else if (data.getImages()[0].getImageWidth() > MAX_WIDTH * 0.5) {
                            float scale = data.getImages()[0].getImageWidth() / MAX_WIDTH;
                            params.height = (int) ((data.getImages()[0].getImageHeight() / scale));
                            oImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        } else {
                            oImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                        oImageView.setAdjustViewBounds(true);
                        gridImage.setLayoutParams(params);
                        ImageLoader.getInstance().displayImage(Common.IMAGE_BASE_URL + data.getFilepath(), oImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithCacheForRoute);

                        user_sub_ImageGridLayout.addView(gridImage);
                    } else {
                        int imageHeight;

                        if (data.getImages()[0].getImageHeight() < (int) MAX_WIDTH) {
                            imageHeight = (int) MAX_WIDTH;
                        } else {
                            imageHeight = data.getImages()[0].getImageHeight();
                        }

                        int imageWidth;
                        if (data.getImages()[0].getImageWidth() > data.getImages()[0].getImageHeight()) {
                            imageWidth = (int) MAX_WIDTH;
                            imageHeight = imageHeight / 2;
                        } else {
                            imageWidth = (int) MAX_WIDTH / 2;
                        }

                        int col;
                        if (totalImageSize == 2 || totalImageSize == 3) {
                            col = 2;
                        } else {
                            col = 1;
                        }

                        int row = totalImageSize / col;

                        user_sub_ImageGridLayout.setColumnCount(col);
                        user_sub_ImageGridLayout.setRowCount(row + 1);
                        int r = 0;
                        int c = 0;
                        for (int i = 0; i < totalImageSize; i++) {
                            if (c == col) {
                                c = 0;
                                r++;
                            }

                            View gridImage = LayoutInflater.from(mContext).inflate(R.layout.myroute_list_row_grid_image, null);
                            ImageView oImageView = (ImageView) gridImage.findViewById(R.id.gridimage);
                            oImageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.my_route_fragment_bottom_cell_background));
                            TextView countTextView = (TextView) gridImage.findViewById(R.id.count_textView);
                            countTextView.setVisibility(View.GONE);

                            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                            params.width = imageWidth;
                            params.height = imageHeight;
                            params.setGravity(Gravity.CENTER);

                            // width and height follow the final cell size so that the remote image
                            // is requested at exactly that size. In the landscape example the
                            // cells request 1080x540, then 540x540 twice.
                            int width = imageWidth;
                            int height = imageHeight;
                            if ((totalImageSize == 3 || totalImageSize == 2) && imageWidth == (int) MAX_WIDTH && i == 0) {
                                params.columnSpec = GridLayout.spec(0, 2);
                                if (totalImageSize == 2 && i == 0) {
                                    params.bottomMargin = 10;
                                }
                            } else if ((totalImageSize == 3 || totalImageSize == 2) && imageWidth < (int) MAX_WIDTH && i == 0) {
                                params.rowSpec = GridLayout.spec(0, 2);
                                if (totalImageSize == 2 && i == 0) {
                                    params.rightMargin = 10;
                                }

                            }
                            if (totalImageSize == 3 && imageWidth == (int) MAX_WIDTH && (i == 1 || i == 2)) {
                                width = imageWidth / 2;
                                params.width = (imageWidth / 2);
                                params.rightMargin = 10;
                                params.topMargin = 10;
                            } else if (totalImageSize == 3 && imageWidth < (int) MAX_WIDTH && (i == 1 || i == 2)) {
                                height = imageHeight / 2;
                                params.height = (imageHeight / 2);
                                params.leftMargin = 10;
                                if (i == 2) {
                                    params.topMargin = 10;
                                    height = (imageHeight / 2) - 10;
                                    params.height = ((imageHeight / 2) - 10);
                                }
                            }

                            if (i == 2 && data.getTotalCount() > 3) {
                                countTextView.setVisibility(View.VISIBLE);
                                countTextView.setText("+" + (data.getTotalCount() - 3));
                            }

                            gridImage.setLayoutParams(params);

                            oImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            oImageView.setAdjustViewBounds(true);
                            // The URL asks Common.getImageUrl for the cell's size and has a crop
                            // mode parameter appended.
                            ImageLoader.getInstance().displayImage(Common.getImageUrl(data.getImages()[i].getFilePath(), width, height) + "&mode=crop", oImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithCacheForRoute);
                            oImageView.setTag(data.getImages()[i].getGroupPhotosId());

                            user_sub_ImageGridLayout.addView(gridImage);

                            // Each photo gets its own detector. Because onTouch returns true, the
                            // touch is consumed by the photo and does not reach the grid's
                            // listener set at the end of setItem.
                            oImageView.setOnTouchListener(new View.OnTouchListener() {

                                private GestureDetector gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {

                                    @Override
                                    public boolean onDoubleTap(MotionEvent e) {

                                        // A double tap likes with code 1 only if liking is allowed
                                        // and the current reaction is not already a like. Example:
                                        // a user whose reaction is love (2) sends onLikeComment
                                        // with 1, and the star animation plays.
                                        if (likeLayout.isEnabled() && data.getLoginUserEmotion() != 1) {

                                            likeAndAnimateStar(starAnimImageView);
                                            itemClickListener.onLikeComment(getLayoutPosition() - 1, data, 1);
                                        }
                                        return true;
                                    }

                                    @Override
                                    public boolean onSingleTapConfirmed(MotionEvent e) {

                                        // onSingleTapConfirmed waits until no second tap follows,
                                        // so a double tap never also opens the photo. Tags that
                                        // are null, empty or the text "null" open nothing.
                                        String tag = (String) oImageView.getTag();
                                        if (tag != null && !tag.equals("") && !tag.equals("null")) {
                                            itemClickListener.onSinglePhotoGridClicked(data, tag);
                                        }
                                        return true;
                                    }
                                });

                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    gestureDetector.onTouchEvent(event);
                                    return true;
                                }
                            });

                            c++;
                        }
                    }
                } else if (data.getActivityId() == Common.ACTIVITY_UPLOAD_VIDEO_STATUS) {

                    fullViewWhite.setVisibility(View.GONE);
                    mUploadProgress.setVisibility(View.GONE);
                    videoViewLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    restartVideoPlayback.setVisibility(View.VISIBLE);

                    user_sub_ImageGridLayout.setVisibility(View.GONE);

                    // The stored height must parse as an integer; a null or non-numeric value
                    // throws here.
                    int videoHeight = Integer.parseInt(data.getImageHeight());

                    // Example with MIN_HEIGHT 300, screenHeight 400 and MAX_WIDTH 1080: the floor
                    // is 700. A 500-pixel video becomes 700, a 900-pixel video stays 900, and a
                    // 1200-pixel video falls back to 700.
                    int height = (int) (MIN_HEIGHT + screenHeight);

                    if (videoHeight < height) {
                        videoHeight = height;
                    } else if (videoHeight > MAX_WIDTH) {
                        videoHeight = height;
                    }

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, videoHeight);
                    videoThumbnailImageView.setLayoutParams(params);

                    RelativeLayout.LayoutParams paramss = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
                    videoViewLayout.setLayoutParams(paramss);

                    videoThumbnailImageView.setImageBitmap(null);
                    // The old bitmap is cleared first, so a recycled row does not show another
                    // item's thumbnail while the new one loads.
                    ImageLoader.getInstance().displayImage(Common.IMAGE_BASE_URL + data.getVideoThumbnailUrl(), videoThumbnailImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithCacheForVideoThumbnail);
                    videoThumbnailImageView.setVisibility(View.VISIBLE);
                    try {
                        String videoUrl = Common.IMAGE_BASE_URL + data.getFilepath();
                        // The player reports back through this listener. videoStarted applies the
                        // adapter-wide sound choice and hides the thumbnail and spinner.
                        // showProgres shows the spinner. onComplete shows the restart button and
                        // thumbnail and marks the item completed, so playVideoAtPos will not start
                        // it again. Errors show an alert.
                        mVideoView.setVideo(videoUrl, new VideoPlayListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer player) {
                                    }

                                    @Override
                                    public void onComplete() {
                                        controlLayout.setVisibility(View.GONE);
                                        restartVideoPlayback.setVisibility(View.VISIBLE);
                                        data.setVideoCompleted(true);
                                        videoThumbnailImageView.setVisibility(View.VISIBLE);

                                    }

                                    @Override
                                    public void onErrorOccured() {
                                        mProgressBar.setVisibility(View.GONE);
                                        Common.getInstance(mContext).showAlertDialog("Can't play video.");
                                    }

                                    @Override
                                    public void onBuffering(MediaPlayer player, int bufferingProgress) {
                                        // Shown on every buffering callback from the player.
                                        Common.getInstance(mContext).showShortToast("Buffering.");
                                    }

                                    @Override
                                    public void videoStarted() {

                                        if (isToPlaySoundInitially) {
                                            mVideoView.unMuteVideo();
                                        } else {
                                            mVideoView.muteVideo();
                                        }
                                        showMuteUnmuteButton(volumeKey, isToPlaySoundInitially);
                                        restartVideoPlayback.setVisibility(View.GONE);
                                        videoThumbnailImageView.setBackgroundResource(0);
                                        videoThumbnailImageView.setVisibility(View.GONE);
                                        mProgressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void showProgres() {
                                        restartVideoPlayback.setVisibility(View.GONE);
                                        mProgressBar.setVisibility(View.VISIBLE);
                                    }
                                }
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Items with no media hide the grid and the thumbnail. The video frame was
                    // already hidden by the text stage above.
                    user_sub_ImageGridLayout.setVisibility(View.GONE);
                    videoThumbnailImageView.setBackgroundResource(0);
                    videoThumbnailImageView.setVisibility(View.GONE);
                }
            }


            // Set on every bind, replacing the earlier listener, and reading the data field when
            // the event arrives. A double tap likes under the same conditions as on a single
            // photo. A confirmed single tap opens the whole item through onPhotoGridClicked.
            // Returning true means the grid itself never receives click events.
            user_sub_ImageGridLayout.setOnTouchListener(new View.OnTouchListener() {

                private GestureDetector gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {

                        if (likeLayout.isEnabled() && data.getLoginUserEmotion() != 1) {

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

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.video_view_layout: {
                    // Taps only act while the video is playing: the controls are shown and hidden
                    // again after 3000 ms. Every tap posts its own hide, and earlier hides still
                    // run.
                    if (mVideoView.isPlaying()) {
                        controlLayout.setVisibility(View.VISIBLE);
                        controlLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                controlLayout.setVisibility(View.GONE);
                            }
                        }, 3000);
                    }
                    break;
                }
                case R.id.like_button_layout: {
                    // Always sends code 1, for a plain like. The button is disabled on the user's
                    // own posts, and a disabled view receives no clicks.
                    itemClickListener.onLikeComment(getLayoutPosition() - 1, data, 1);
                    break;
                }
                case R.id.comment_button_layout: {
                    itemClickListener.onCommentLayoutClicked(getLayoutPosition() - 1, data);
                    break;
                }
                // The share source is chosen in order: the bitmap of the first grid cell, then the
                // video thumbnail, then the description text. Image shares go ahead only when
                // Common.getLocalBitmapUri returns a URI.
                case R.id.share_button_layout: {
                    if (user_sub_ImageGridLayout.getVisibility() == View.VISIBLE) {
                        View gridImage = user_sub_ImageGridLayout.getChildAt(0);
                        ImageView oImageView = (ImageView) gridImage.findViewById(R.id.gridimage);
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
                        shareIntent.putExtra(Intent.EXTRA_TEXT, commentDiscriptionTextView.getText().toString());
                        shareIntent.setType("text/plain");
                        v.getContext().startActivity(Intent.createChooser(shareIntent, "Share Image"));
                    }
                    break;
                }
                // Opens the sender's profile using the unique name, the same value the name link
                // uses.
                case R.id.my_route_comment_list_image: {
                    itemClickListener.onProfileClicked(data.getSenderUserUniqueName());
                    break;
                }
                case R.id.reactions_layout: {
                    itemClickListener.onLikeCountClicked(getLayoutPosition() - 1, data);
                    break;
                }
                case R.id.textView_my_route_like_count: {
                    itemClickListener.onLikeCountClicked(getLayoutPosition() - 1, data);
                    break;
                }
                // Flips the adapter-wide flag, so the choice also applies to videos that start
                // later on other rows.
                case R.id.volume_button: {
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
                case R.id.textView_announcement_title: {
                    itemClickListener.onAnnounceTitleClicked(getLayoutPosition() - 1, data);
                    break;
                }
                case R.id.setting_menu_image_view: {

                    // getItem indices assume the menu resource lists edit, delete, hide, flag and
                    // block in that order. Reordering the resource would change which item each
                    // index controls.
                    PopupMenu popup = new PopupMenu(mContext, settingMenuImageView);
                    popup.inflate(R.menu.menu_my_route_list_row);
                    // The helper wraps the popup's menu so that icons can be forced on. The helper
                    // is what gets shown, not the PopupMenu itself.
                    MenuPopupHelper menuHelper = new MenuPopupHelper(itemView.getContext(), (MenuBuilder) popup.getMenu(), settingMenuImageView);
                    menuHelper.setForceShowIcon(true);

                    MenuItem editMenuItem = popup.getMenu().getItem(0);
                    MenuItem deleteMenuItem = popup.getMenu().getItem(1);
                    MenuItem hideMenuItem = popup.getMenu().getItem(2);
                    MenuItem flagMenuItem = popup.getMenu().getItem(3);
                    MenuItem blockMenuItem = popup.getMenu().getItem(4);

                    // Posts by others offer hide, flag and block. The user's own posts offer
                    // delete and hide, plus edit except on album uploads.
                    if (data.getFromUserProfileId() != Long.valueOf(LoginManager.getInstance(mContext).getUserId())) {
                        editMenuItem.setVisible(false);
                        deleteMenuItem.setVisible(false);
                        hideMenuItem.setVisible(true);
                        flagMenuItem.setVisible(true);
                        blockMenuItem.setVisible(true);
                    } else {
                        deleteMenuItem.setVisible(true);
                        hideMenuItem.setVisible(true);
                        if (data.getActivityId() == Common.ALBUM_PHOTO_UPLOAD) {
                            editMenuItem.setVisible(false);
                        } else {
                            editMenuItem.setVisible(true);
                        }
                        flagMenuItem.setVisible(false);
                        blockMenuItem.setVisible(false);
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {

                                case R.id.menu_delete_activity: {

                                    if (data != null) {
                                        itemClickListener.onDeleteActivityClicked(getLayoutPosition() - 1, data);
                                    }
                                    break;
                                }
                                case R.id.menu_edit_activity: {

                                    if (data != null) {
                                        itemClickListener.onEditActivityClicked(getLayoutPosition() - 1, data);
                                    }
                                    break;
                                }
                                case R.id.menu_hide_activity: {

                                    if (data != null) {
                                        itemClickListener.onHideActivityClicked(getLayoutPosition() - 1, data);
                                    }
                                    break;
                                }
                                case R.id.menu_flag_activity: {

                                    if (data != null) {
                                        itemClickListener.onFlagActivityClicked(getLayoutPosition() - 1, data);
                                    }
                                    break;
                                }
                                case R.id.menu_block_user: {

                                    if (data != null) {
                                        itemClickListener.onBlockUserClicked(getLayoutPosition() - 1, data);
                                    }
                                    break;
                                }
                            }
                            // Returning false leaves the item's own handling to the menu system
                            // once the listener has been told.
                            return false;
                        }
                    });

                    menuHelper.show();
                    break;
                }

                case R.id.retry_option: {
                    // Here the raw layout position is passed, including the header row, while most
                    // other callbacks subtract one.
                    itemClickListener.onRetryUploadsClicked(getLayoutPosition());
                    break;
                }

                case R.id.delete_uploads_data: {
                    itemClickListener.onDeleteUploadsClicked(getLayoutPosition());
                    break;
                }

                case R.id.restart_video_button: {
                    // Clears the completed mark before restarting, so playVideoAtPos can start
                    // this video again later.
                    videoThumbnailImageView.setVisibility(View.GONE);
                    data.setVideoCompleted(false);
                    mVideoView.restart();
                    restartVideoPlayback.setVisibility(View.GONE);
                    showMuteUnmuteButton(volumeKey, isToPlaySoundInitially);
                    break;
                }

                case R.id.restart_button: {
                    // Restarts without touching the completed mark or the thumbnail.
                    mVideoView.restart();
                    restartVideoPlayback.setVisibility(View.GONE);
                    break;
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {

            // The reaction picker opens only when liking is allowed. Returning true consumes the
            // long press so the click does not also fire.
            if (likeLayout.isEnabled()) {
                showReactionPopup(mContext, v, data, getLayoutPosition() - 1);
            }

            return true;
        }

        /**
         * Example: 0 gives "0 Comment ", 1 gives "1 Comment " and 5 gives "5 Comments ", each with
         * a trailing space.
         */
        private String getCommentCountString(long commentsCount) {
            StringBuilder wordtoSpan = new StringBuilder();
            if (commentsCount == 0 || commentsCount == 1) {
                wordtoSpan.append(commentsCount + " Comment ");
            } else {
                wordtoSpan.append(commentsCount + " Comments ");

            }
            return wordtoSpan.toString();
        }

        /**
         * Replaces the placeholders para:1, para:2 and so on with the tagged names, in order, then
         * colours and links each name. The comma lists of ids and names must line up, and there
         * must be at least as many ids as names. A null description gives empty text.
         */
        private SpannableString getSpannableString(String paraString, String profileIDs, String profileNames) {

            String commentDescription = paraString;
            SpannableString finalSpannedString;
            if (commentDescription == null) {
                finalSpannedString = new SpannableString("");
            } else {
                String[] splitIDs = profileIDs.split(",");
                String[] splitNames = profileNames.split(",");
                int positions[] = new int[splitNames.length];
                for (int i = 0; i < splitNames.length; i++) {
                    // Each placeholder is searched for after the earlier names have been
                    // substituted, so the stored offsets already include them. Example: "Hi para:1
                    // and para:2" with names "Ann,Bob" gives spans at 3 to 6 and 11 to 14 in "Hi
                    // Ann and Bob".
                    positions[i] = commentDescription.indexOf("para:" + (i + 1), 0);
                    if (positions[i] >= 0) {
                        // String.replace swaps every occurrence of the placeholder, but only the
                        // first occurrence's offset gets the spans.
                        commentDescription = commentDescription.replace("para:" + (i + 1), splitNames[i]);
                    }
                }

                finalSpannedString = new SpannableString(commentDescription);

                for (int i = 0; i < splitNames.length; i++) {
                    if (positions[i] >= 0) {
                        ForegroundColorSpan fcs = new ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color.my_route_fragment_sender_userText_color));
                        finalSpannedString.setSpan(fcs, positions[i], positions[i] + splitNames[i].length(), Spannable.SPAN_USER);
                        finalSpannedString.setSpan(new UserNameClickableSpan(splitIDs[i]), positions[i], positions[i] + splitNames[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            return finalSpannedString;
        }

        /**
         * Profile link span. A tap reports the stored value, which is the sender's or receiver's
         * unique name or a tagged profile id, and the text is drawn without an underline.
         */
        private class UserNameClickableSpan extends ClickableSpan {

            String uniqueValue;

            public UserNameClickableSpan(String uniqueValue) {
                this.uniqueValue = uniqueValue;
            }

            @Override
            public void onClick(View tv) {
                itemClickListener.onProfileClicked(uniqueValue);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }

        /**
         * Album link span. It stores the author, album and title at bind time, reports them on
         * tap, and draws without an underline.
         */
        private class AlbumNameClickableSpan extends ClickableSpan {

            long ProfileId;
            long AlbumId;
            String photoTitle;


            public AlbumNameClickableSpan(long fromUserProfileId, long AlbumId, String photostitle) {
                this.ProfileId = fromUserProfileId;
                this.AlbumId = AlbumId;
                this.photoTitle = photostitle;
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

        /**
         * Plays the star overlay for 1000 ms in total: 400 ms growing from half size and 70%
         * opacity with an overshoot, a 400 ms hold, then 200 ms shrinking to 30% size while fading
         * out.
         */
        private void likeAndAnimateStar(ImageView imageview) {

            AnimatorSet animatorSet1 = new AnimatorSet();
            animatorSet1.playTogether(
                    ObjectAnimator.ofFloat(imageview, View.SCALE_X, 0.5f, 1f),
                    ObjectAnimator.ofFloat(imageview, View.SCALE_Y, 0.5f, 1f),
                    ObjectAnimator.ofFloat(imageview, View.ALPHA, 0.7f, 1f)
            );
            animatorSet1.setDuration(400);
            animatorSet1.setInterpolator(new OvershootInterpolator());


            AnimatorSet animatorSet2 = new AnimatorSet();
            // Animates SCALE_X from 1 to 1, so this step only holds the star at full size.
            animatorSet2.playTogether(
                    ObjectAnimator.ofFloat(imageview, View.SCALE_X, 1f, 1f)
            );
            animatorSet2.setDuration(400);

            AnimatorSet restoreAnimatorSet = new AnimatorSet();
            restoreAnimatorSet.playTogether(
                    ObjectAnimator.ofFloat(imageview, View.SCALE_X, 1f, 0.3f),
                    ObjectAnimator.ofFloat(imageview, View.SCALE_Y, 1f, 0.3f),
                    ObjectAnimator.ofFloat(imageview, View.ALPHA, 1f, 0f)
            );
            restoreAnimatorSet.setDuration(200);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playSequentially(animatorSet1, animatorSet2, restoreAnimatorSet);
            // The star becomes visible when the sequence starts and is hidden when it ends, so it
            // stays hidden between likes.
            animatorSet.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animator) {
                    imageview.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    imageview.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animatorSet.start();
        }


        /**
         * Shows the five-reaction picker near the like button and sends the chosen code to the
         * listener.
         */
        private void showReactionPopup(Context ctx, View anchor, final MyRouteData myRouteData, final int position) {

            View popUpView = LayoutInflater.from(ctx).inflate
                    (R.layout.popup_elements_layout, null);
            // A focusable popup with an empty background that accepts outside touches, so a tap
            // elsewhere closes it.
            final PopupWindow mpopup = new PopupWindow(popUpView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
            mpopup.setBackgroundDrawable(new BitmapDrawable());
            mpopup.setOutsideTouchable(true);

            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            Point p = new Point();
            p.x = location[0];
            p.y = location[1];


            // Placed up and to the left of the anchor by its height plus 10 pixels. Example: an
            // anchor at (200, 900) that is 50 pixels tall puts the popup at (140, 840).
            mpopup.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, p.x - (anchor.getHeight() + 10), p.y - (anchor.getHeight() + 10));


            ImageView likeImageView = (ImageView) popUpView.findViewById(R.id.like_image_view);
            // Tags 1 to 5 are the reaction codes: like, love, cool, funny (laugh), sad. They match
            // the codes setItem reads.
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

                    // Each of the five handlers follows the same rule. A user who has reacted with
                    // a non-zero emotion switches to this one through onChangeUserEmotion. A user
                    // who has reacted with emotion 0 triggers nothing. A user who has not reacted
                    // likes with this code. The popup closes in every case.
                    int emoticonsId = (int) view.getTag();
                    if (myRouteData.isUserLikeAcitvity()) {
                        if (myRouteData.getLoginUserEmotion() != 0) {
                            itemClickListener.onChangeUserEmotion(getLayoutPosition() - 1, myRouteData, emoticonsId);
                        }
                    } else {
                        itemClickListener.onLikeComment(getLayoutPosition() - 1, myRouteData, emoticonsId);
                    }
                    mpopup.dismiss();
                }
            });
            loveImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int emoticonsId = (int) view.getTag();
                    if (myRouteData.isUserLikeAcitvity()) {
                        if (myRouteData.getLoginUserEmotion() != 0) {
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
                        if (myRouteData.getLoginUserEmotion() != 0) {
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
                        if (myRouteData.getLoginUserEmotion() != 0) {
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
                        if (myRouteData.getLoginUserEmotion() != 0) {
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
    }


    /**
     * Footer holder whose only content is an indeterminate progress bar.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    /**
     * Reads one frame from a video path or URL with MediaMetadataRetriever. Any failure is printed
     * and rethrown as a Throwable carrying the original message. The retriever is released in
     * every case.
     */
    public static Bitmap retriveVideoFrameFromVideo(String videoPath) throws Throwable {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            if (Build.VERSION.SDK_INT >= 14) {
                // From API 14 the overload that takes a header map is used; here the map is empty.
                mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            } else {
                mediaMetadataRetriever.setDataSource(videoPath);
            }
            // The time is in microseconds, so 100000 means 0.1 s. CLOSEST_SYNC returns the nearest
            // key frame, not an exact frame.
            bitmap = mediaMetadataRetriever.getFrameAtTime(100000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)" + e.getMessage());
        } finally {
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
            }
        }
        return bitmap;
    }

    /**
     * true selects the unmute_video drawable and false selects mute_video. Callers pass
     * isToPlaySoundInitially, so the icon follows the adapter-wide sound flag.
     */
    private void showMuteUnmuteButton(ImageView volumeKey, boolean option) {
        if (option) {
            volumeKey.setImageResource(R.drawable.unmute_video);
        } else {
            volumeKey.setImageResource(R.drawable.mute_video);
        }
    }


}
