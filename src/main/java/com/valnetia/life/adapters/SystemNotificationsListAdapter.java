/*
 * Shows system notifications in a RecyclerView with load-more support from LoadMoreBaseAdapter,
 * one SystemNotificationData per row. onCreateDataViewHolder inflates the row and stores the
 * parent Context and the avatar size in fields. onBindDataViewHolder passes data rows to
 * ItemViewHolder.setItem, which reads both of those fields. The holder builds a subject with a
 * highlighted, clickable sender name, an avatar strip, an optional photo thumbnail and the time.
 * Taps, profile taps and long presses go to the NotificationItemClickListener given at
 * construction, while replaceData and removeData change the shared list and redraw every row.
 */
package com.valnetia.life.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltatia.lib.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnetia.life.R;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.SystemNotificationData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.List;

public class SystemNotificationsListAdapter extends LoadMoreBaseAdapter<SystemNotificationData, SystemNotificationsListAdapter.ItemViewHolder> {

    private NotificationItemClickListener mNotificationItemClickListener;
    /**
     * Set from the parent in onCreateDataViewHolder and passed to setItem on each bind, so binding
     * depends on a holder having been created first.
     */
    private Context mContext;
    /**
     * Static, so one avatar size is shared by every adapter instance and by the static
     * ItemViewHolder. It stays 0 until onCreateDataViewHolder has run once, and it is used for the
     * avatar's layout width and height and the requested image size.
     */
    static int userImageWidth = 0;
    private Typeface defaultFontOne;

    /**
     * constructor to initialize the Member variable
     *
     */
    public SystemNotificationsListAdapter(List<SystemNotificationData> dataModelList, NotificationItemClickListener mItemClickListener, Typeface mFont) {
        // setList stores the caller's list reference, so later clear and remove calls act on that
        // same list object.
        setList(dataModelList);
        defaultFontOne =mFont;
        mNotificationItemClickListener = mItemClickListener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View postView = LayoutInflater.from(mContext).inflate(R.layout.fragment_system_notification_list_row, parent, false);
        // Read again on every view creation, so the shared static size always matches the latest
        // parent's resources.
        userImageWidth = (int) mContext.getResources().getDimension(R.dimen.system_notification_fragment_list_row_small_image_size);
        return new ItemViewHolder(postView, mNotificationItemClickListener, defaultFontOne);
    }


    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int itemType = getItemViewType(position);

        // 2 is the view type of a data row
        if (itemType == 2) {
            bindCommentsViewHolder((ItemViewHolder) holder, position);
        }
    }


    private void bindCommentsViewHolder(final ItemViewHolder itemViewHolder, int position) {

        // setItem receives the adapter position, which decides the row's alternating background
        // color.
        itemViewHolder.setItem(mContext, data.get(position), position);

    }

    private void setList(List<SystemNotificationData> dataModelList) {
        data = dataModelList;
    }

    /**
     * replaces all the data with the given list
     *
     * @param dataModelList
     */
    public void replaceData(List<SystemNotificationData> dataModelList) {
        // When a different list is passed, the old list is emptied before the reference is
        // swapped, so anyone still holding it sees it empty. Passing the same list skips clear,
        // which would otherwise wipe the new data as well.
        if (data != dataModelList) {
            data.clear();
        }
        setList(dataModelList);
        notifyDataSetChanged();
    }

    /**
     * removes the item at the given position
     *
     * @param position
     */
    public void removeData(int position) {
        data.remove(position);
        // A full redraw rebinds every row, which also recomputes the alternating colors, since
        // every row after the removed one shifts by one position.
        notifyDataSetChanged();
    }

    /**
     * interface to handle click event for UI view.
     */
    public interface NotificationItemClickListener {

        void onNotificationClicked(SystemNotificationData item);

        void onProfileImageClicked(String profileId);

        void onDeleteNotification(long notificationId, int position);

    }


    /**
     * UI view holder
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView subjectTextView;
        TextView timeTextView;
        RelativeLayout backView;
        LinearLayout imageProfileLayout;
        ImageView notificationImage;
        private NotificationItemClickListener itemClickListener;
        /**
         * The row's current item, replaced on each setItem; click handlers read it at click time,
         * so they act on whatever item is bound at that moment.
         */
        private SystemNotificationData mNotification;

        public ItemViewHolder(View itemView, NotificationItemClickListener mItemClickListener, Typeface mFont) {
            super(itemView);
            backView = (RelativeLayout) itemView.findViewById(R.id.front);
            imageProfileLayout = (LinearLayout) itemView.findViewById(R.id.image_layout);
            subjectTextView = (TextView) itemView.findViewById(R.id.subjectTextView);
            // Without LinkMovementMethod, taps on the ClickableSpan in the subject would not reach
            // UserNameClickableSpan.onClick.
            subjectTextView.setMovementMethod(LinkMovementMethod.getInstance());
            timeTextView = (TextView) itemView.findViewById(R.id.rightTimeTextView);
            notificationImage = (ImageView) itemView.findViewById(R.id.notification_image);
            subjectTextView.setTypeface(mFont);
            timeTextView.setTypeface(mFont);
            // Only backView gets click and long-click listeners; its id is R.id.front, the single
            // case onClick handles.
            backView.setOnClickListener(this);
            backView.setOnLongClickListener(this);

            itemClickListener = mItemClickListener;
        }

        /**
         * on click listener
         *
         * @param v
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.front:
                    itemClickListener.onNotificationClicked(mNotification);
                    break;
            }
        }

        /**
         * setting the data to the UI view
         *
         * @param systemNotificationData
         */
        public void setItem(Context mContext, SystemNotificationData systemNotificationData, int position) {
            mNotification = systemNotificationData;

            // Alternates background by position: for example, position 0 gets list_color1, 1 gets
            // list_color2, 2 gets list_color1 again.
            if (position % 2 == 0) {
                backView.setBackgroundColor(mContext.getResources().getColor(R.color.list_color1));
            } else {
                backView.setBackgroundColor(mContext.getResources().getColor(R.color.list_color2));
            }

            // The sender's numeric profile id is turned into a String so the name span can report
            // it to onProfileImageClicked.
            subjectTextView.setText(this.getSpannableString(mNotification.getSubject(), String
                            .valueOf(mNotification.getFromUserProfileId()),
                    mNotification.getFromUserName()));

            // The holder is recycled, so avatars added for a previous item must be removed before
            // new ones are added.
            imageProfileLayout.removeAllViews();

            // Every activity type other than these five shows a single avatar of the sender that
            // opens the sender's profile.
            if (mNotification.getActivityId() != Common.ACTIVITY_USER_FEEDBACK_LIKE &&
                    mNotification.getActivityId() != Common.ACTIVITY_PROFILE_COMMENT_REPLY &&
                    mNotification.getActivityId() != Common.ACTIVITY_COMMENT_LIKED &&
                    mNotification.getActivityId() != Common.ACTIVITY_PHOTO_COMMENT &&
                    mNotification.getActivityId() != Common.ACTIVITY_PHOTO_LIKE) {

                CircularImageView circularImageView = new CircularImageView(mContext);
                LinearLayout.LayoutParams layoutPar = new LinearLayout.LayoutParams(userImageWidth,
                        userImageWidth);
                layoutPar.setMargins(5, 5, 5, 5);
                circularImageView.setLayoutParams(layoutPar);
                circularImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                String linkUrl = Common.getImageUrl(mNotification.getFromUserImageUrl(), userImageWidth, userImageWidth);

                ImageLoader.getInstance().displayImage(linkUrl, circularImageView,
                        ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
                circularImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onProfileImageClicked(String
                                .valueOf(mNotification.getFromUserProfileId()));
                    }
                });

                imageProfileLayout.addView(circularImageView);
            } else if (mNotification.isTagNotificationFlag()) {

                CircularImageView circularImageView = new CircularImageView(mContext);
                LinearLayout.LayoutParams layoutPar = new LinearLayout.LayoutParams(userImageWidth,
                        userImageWidth);
                layoutPar.setMargins(5, 5, 5, 5);
                circularImageView.setLayoutParams(layoutPar);
                circularImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                String linkUrl = Common.getImageUrl(mNotification.getFromUserImageUrl(), userImageWidth, userImageWidth);

                ImageLoader.getInstance().displayImage(linkUrl, circularImageView,
                        ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
                circularImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onProfileImageClicked(String
                                .valueOf(mNotification.getFromUserProfileId()));
                    }
                });

                imageProfileLayout.addView(circularImageView);
            } else if (mNotification.getUserProfilePictureUrl() != null) {
                String[] urls = mNotification.getUserProfilePictureUrl().split(",");
                // The limit of -1 keeps trailing empty entries, so "12,,": gives three ids, not
                // one, and ids stay aligned with urls by index; ids must have at least as many
                // entries as avatars drawn.
                String[] ids = mNotification.getUserIds().split(",", -1);
                if (urls.length > 0) {

                    // Caps the strip at five avatars: eight URLs draw five, three URLs draw three.
                    int count = urls.length > 5 ? 5 : urls.length;
                    for (int i = 0; i < count; i++) {
                        CircularImageView circularImageView = new CircularImageView(mContext);
                        LinearLayout.LayoutParams layoutPar = new LinearLayout.LayoutParams(userImageWidth,
                                userImageWidth);
                        layoutPar.setMargins(5, 5, 5, 5);
                        circularImageView.setLayoutParams(layoutPar);
                        circularImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        //set user profile id and making them links
                        circularImageView.setTag(ids[i]);
                        circularImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String profileId = (String) circularImageView.getTag();
                                // Empty ids and the literal text "null" are ignored, so such
                                // avatars do nothing when tapped.
                                if (profileId != null && !profileId.equals("") && !profileId.equals("null")) {
                                    itemClickListener.onProfileImageClicked(profileId);
                                }
                            }
                        });

                        ImageLoader.getInstance().displayImage(Common.getImageUrl(urls[i],userImageWidth, userImageWidth), circularImageView,
                                ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);

                        imageProfileLayout.addView(circularImageView);
                    }
                    // The extra "add" icon depends on the total emotions count, not on the number
                    // of URLs. A count of 6 shows it even when only two URLs were given.
                    if (mNotification.getTotalEmotionsCount() > 5) {
                        CircularImageView circularImageView = new CircularImageView(mContext);
                        LinearLayout.LayoutParams layoutPar = new LinearLayout.LayoutParams(userImageWidth,
                                userImageWidth);
                        layoutPar.setMargins(5, 5, 5, 5);
                        circularImageView.setLayoutParams(layoutPar);
                        circularImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        circularImageView.setImageResource(R.drawable.notification_add_icon);

                        imageProfileLayout.addView(circularImageView);
                    }
                }

            }

            // The photo thumbnail appears only for user feedback likes that carry a photo URL,
            // requested at the right_notification_image_height_width size; every other row hides
            // it so a recycled row doesn't keep an old thumbnail.
            if (mNotification.getActivityId() == Common.ACTIVITY_USER_FEEDBACK_LIKE && mNotification.getPhotoUrl() != null) {
                notificationImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(Common.getImageUrl(mNotification.getPhotoUrl(), (int)
                                mContext.getResources().getDimension(R.dimen.right_notification_image_height_width),
                        (int) mContext.getResources().getDimension(R.dimen.right_notification_image_height_width)),
                        notificationImage, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
            } else {
                notificationImage.setVisibility(View.GONE);
            }

            if (mNotification.getCreatedDate() != null) {
                timeTextView.setText(mNotification.getCreatedDate());
            } else {
                // Set to empty rather than left alone, because a recycled row would otherwise keep
                // the previous item's time.
                timeTextView.setText("");
            }

        }

        @Override
        public boolean onLongClick(View v) {

            // getLayoutPosition() is the row's position as currently drawn, so the listener can
            // remove that row. Returning true consumes the long press.
            itemClickListener.onDeleteNotification(mNotification.getNotificationId(), getLayoutPosition());

            return true;
        }

        /***
         * Generate Spannable String
         *
         * @param paraString
         * @param uniqueValue::Profile ID
         * @param firstLevelCommentUserName
         * @return
         */
        private SpannableString getSpannableString(String paraString, String uniqueValue, String firstLevelCommentUserName) {

            // A null subject yields an empty, unstyled string.
            SpannableString ss;
            if (paraString == null) {
                ss = new SpannableString("");
            } else {

                String replyOrCommentNamePrefix = firstLevelCommentUserName;

                // Only the first occurrence of the name is styled. For example, "Ann liked your
                // photo" with name "Ann" gives index 0 and spans over characters 0 to 3.
                int indexOfUserName = paraString.indexOf(firstLevelCommentUserName, 0);

                ss = new SpannableString(paraString);
                // If the name is not found in the subject, the text is shown plain and nothing in
                // it is clickable.
                if (indexOfUserName >= 0) {
                    // color the user name
                    ss.setSpan(new ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color.Black)),
                            indexOfUserName,
                            indexOfUserName + replyOrCommentNamePrefix.length(),
                            Spanned.SPAN_USER);

                    // enlarge the user name slightly
                    ss.setSpan(new RelativeSizeSpan(1.1f),
                            indexOfUserName,
                            indexOfUserName + replyOrCommentNamePrefix.length(),
                            Spanned.SPAN_USER);

                    // The clickable span covers the same range as the color and size spans, so
                    // tapping the highlighted name opens the sender's profile.
                    ss.setSpan(new UserNameClickableSpan(uniqueValue),
                            indexOfUserName,
                            indexOfUserName + replyOrCommentNamePrefix.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return ss;
        }

        /**
         * Each span carries its own profile id, fixed when the subject is built, and reports it
         * through the holder's listener.
         */
        private class UserNameClickableSpan extends ClickableSpan {
            String uniqueValue;

            public UserNameClickableSpan(String uniqueValue) {
                this.uniqueValue = uniqueValue;
            }

            @Override
            public void onClick(View tv) {
                itemClickListener.onProfileImageClicked(uniqueValue);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                //showing text without underlined
                ds.setUnderlineText(false);
            }
        }
    }
}
