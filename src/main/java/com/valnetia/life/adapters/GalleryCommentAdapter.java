/*
 * Shows the comments on a gallery photo as RecyclerView rows and sends every user action back
 * through a single listener interface. The adapter keeps the comment list in the inherited data
 * field, and the caller changes that list through the replace, update and remove methods, each of
 * which redraws the whole list. Each row's view holder rebuilds its popup menu on every bind so
 * that the menu fits the current comment and user: delete and edit for the author, like for anyone
 * else. The comment text turns numbered placeholders into coloured, tappable names that report the
 * tagged profile id.
 */
package com.valnetia.life.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltatia.lib.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnetia.life.R;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.GalleryPhotoCommentData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.List;

public class GalleryCommentAdapter extends LoadMoreBaseAdapter<GalleryPhotoCommentData, GalleryCommentAdapter.ItemViewHolder>
{
    /**
     * Receives every row tap, menu choice and tagged-name tap, and is handed to each view holder
     * and each name span.
     */
    private GalleryCommentItemClickListener mEventCommentClickListener;
    /**
     * Set from the parent in onCreateDataViewHolder and reused when binding, so rows are bound
     * only after at least one holder has been created.
     */
    private Context mContext;
    /**
     * Applied to the name, date, comment and like texts of every row.
     */
    private Typeface defaultFontOne;

    public GalleryCommentAdapter(List<GalleryPhotoCommentData> galleryCommentList, GalleryCommentItemClickListener listener, Typeface defaultFontOne)
    {
        setList(galleryCommentList);
        this.defaultFontOne = defaultFontOne;
        mEventCommentClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType)
    {
        mContext = parent.getContext();
        View postView = LayoutInflater
                .from(mContext)
                .inflate(R.layout.fragment_my_route_comment_list_row,
                        parent, false);
        return new ItemViewHolder(postView, mEventCommentClickListener, defaultFontOne);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Only view type 2 is bound here as a comment row, so rows of any other type get no
        // comment data from this adapter.
        if (getItemViewType(position) == 2)
        {
            bindCommentsViewHolder((ItemViewHolder) holder, position);
        }
    }

    private void bindCommentsViewHolder(ItemViewHolder itemViewHolder, int position)
    {
        itemViewHolder.setItem(mContext, data.get(position), position);
    }

    private void setList(List<GalleryPhotoCommentData> notificationList)
    {
        this.data = notificationList;
    }

    /**
     * When a different list is passed in, the list held before is emptied in place before the new
     * one is kept; passing the list already held just refreshes the rows.
     */
    public void replaceData(List<GalleryPhotoCommentData> dataModelList)
    {
        if (data != dataModelList) {
            data.clear();
        }
        setList(dataModelList);
        notifyDataSetChanged();
    }

    /**
     * Has the same effect as updateDeletedData: the row is dropped and the whole list is redrawn,
     * so later rows move up one position.
     */
    public void removeData(int position)
    {
        data.remove(position);
        notifyDataSetChanged();
    }

    public void updateData(int position, GalleryPhotoCommentData upDatedData)
    {
        data.set(position, upDatedData);
        notifyDataSetChanged();
    }

    public void updateDeletedData(int position)
    {
        data.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Changes only the description of the stored item, so placeholder spans for that row are built
     * again from the new text on the next bind.
     */
    public void updateEditData(int position, String editedText)
    {
        data.get(position).setDescription(editedText);
        notifyDataSetChanged();
    }

    /**
     * Callbacks for row actions; each position argument is the holder's layout position at the
     * moment of the tap.
     */
    public interface GalleryCommentItemClickListener {
        void onclickFrontView(GalleryPhotoCommentData galleryPhotoCommentData);

        void onDeletecomment(GalleryPhotoCommentData galleryPhotoCommentData, int adapterPosition);

        void onLikeComment(GalleryPhotoCommentData galleryPhotoCommentData, int adapterPosition);

        void onProfileImageClicked(GalleryPhotoCommentData galleryPhotoCommentData);

        void onLikeListCliked(GalleryPhotoCommentData galleryPhotoCommentData);

        void onEditComment(GalleryPhotoCommentData galleryPhotoCommentData, int adapterPosition, String trim);

        /**
         * Called with a tagged profile id, parsed from the comma-separated id list of the comment.
         */
        void onTaggedUserClick(long valueOf);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView senderUserNameTextView;
        private TextView createdDateTextView;
        private TextView commentDiscriptionTextView;
        private CircularImageView userImageview;
        private TextView likeTextView;
        private RelativeLayout backView;
        private ImageView settingImageView;
        /**
         * Shows the popup menu with its icons forced visible; it is replaced on every bind by
         * prepareDeleteMenu.
         */
        private MenuPopupHelper menuHelper;
        private PopupMenu popupMenu;
        private PopupMenu.OnMenuItemClickListener menuItemClickListener;
        private GalleryCommentItemClickListener itemClickListener;
        private GalleryPhotoCommentData galleryCommentsData;
        private MenuItem deleteCommentMenuItem;
        private MenuItem editCommentMenuItem;
        private MenuItem likeCommentMenuItem;

        public ItemViewHolder(View itemView, GalleryCommentItemClickListener listener, Typeface font) {
            super(itemView);

            senderUserNameTextView = (TextView) itemView.findViewById(R.id.textView_comment_my_route_title);
            createdDateTextView = (TextView) itemView.findViewById(R.id.my_route_list_created_date);
            commentDiscriptionTextView = (TextView) itemView.findViewById(R.id.textView_comment_my_route_list);
            // Without this movement method the TextView would not pass taps to the ClickableSpan
            // names set in setItem.
            commentDiscriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
            userImageview = (CircularImageView) itemView.findViewById(R.id.my_route_comment_list_image);
            likeTextView = (TextView) itemView.findViewById(R.id.textView_comment_likes_list);
            backView = (RelativeLayout) itemView.findViewById(R.id.front);
            settingImageView = (ImageView) itemView.findViewById(R.id.setting_menu_image_view);

            senderUserNameTextView.setTypeface(font);
            createdDateTextView.setTypeface(font);
            commentDiscriptionTextView.setTypeface(font);
            likeTextView.setTypeface(font);

            likeTextView.setOnClickListener(this);
            backView.setOnClickListener(this);
            userImageview.setOnClickListener(this);
            settingImageView.setOnClickListener(this);

            itemClickListener = listener;

            menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Each branch checks that a comment has been bound, because the menu can be
                    // built before setItem has run.
                    switch (item.getItemId()) {
                        case R.id.delete_comment_icon:
                            if (galleryCommentsData != null) {
                                itemClickListener.onDeletecomment(galleryCommentsData, getLayoutPosition());
                            }
                            break;
                        case R.id.edit_comment_icon:
                            if (galleryCommentsData != null) {
                                itemClickListener.onEditComment(galleryCommentsData, getLayoutPosition(), commentDiscriptionTextView.getText().toString().trim());
                            }
                            break;
                        case R.id.like_comment_icon:
                            if (galleryCommentsData != null) {
                                itemClickListener.onLikeComment(galleryCommentsData, getLayoutPosition());
                            }
                            break;
                    }
                    // Returning false reports the click as not consumed by this listener.
                    return false;
                }
            };

        }

        public void setItem(Context mContext, GalleryPhotoCommentData data, int position) {

            galleryCommentsData = data;
            // The menu is built before the texts are set because it reads the comment just stored
            // to decide which actions to show.
            prepareDeleteMenu(mContext);
            // Rows alternate colours: even positions such as 0 and 2 use list_color2, odd
            // positions use list_color1.
            if (position % 2 == 0) {
                backView.setBackgroundColor(mContext.getResources().getColor(R.color.list_color2));
            } else {
                backView.setBackgroundColor(mContext.getResources().getColor(R.color.list_color1));
            }

            senderUserNameTextView.setText(data.getFullName());
            if (data.getCommentDate() != null) {
                createdDateTextView.setText(data.getCommentDate());
            }
            commentDiscriptionTextView.setText(data.getDescription());
            // The plain description set just before is replaced by the span version only when the
            // comment has a non-empty list of tagged names.
            if (data.getTagProfileName() != null && data.getTagProfileName().length() > 0) {
                commentDiscriptionTextView.setText(getSpannableString(mContext, data.getDescription(), data.getTagProfileId(), data.getTagProfileName(), itemClickListener, data));
            }
            // A count above one gets the plural, so 3 gives "3 Likes", while 1 gives "1 Like" and
            // 0 gives "0 Like".
            likeTextView.setText(String.valueOf(data.getCommentLikeCount() > 1 ? data.getCommentLikeCount() + " Likes" : data.getCommentLikeCount() + " Like"));
            // The same dimension is used for both width and height, so the image URL asks for a
            // square image that fits the round avatar.
            ImageLoader.getInstance().displayImage(Common.getImageUrl(data.getPhotoURL(), (int) mContext.getResources().getDimension(R.dimen.myride_comment_list_imageview_widht),
                    (int) mContext.getResources().getDimension(R.dimen.myride_comment_list_imageview_widht)), userImageview, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
        }

        /**
         * Taps on the row, avatar and like count go straight to the listener; a tap on the
         * settings icon only opens the menu built in prepareDeleteMenu.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.front:
                    itemClickListener.onclickFrontView(galleryCommentsData);
                    break;
                case R.id.my_route_comment_list_image:
                    itemClickListener.onProfileImageClicked(galleryCommentsData);
                    break;
                case R.id.setting_menu_image_view:
                    menuHelper.show();
                    break;
                case R.id.textView_comment_likes_list:
                    itemClickListener.onLikeListCliked(galleryCommentsData);
                    break;
            }
        }

        /**
         * Builds a new PopupMenu and MenuPopupHelper for each bind, because a recycled holder may
         * now show a comment by a different author or with a different like state.
         */
        private void prepareDeleteMenu(Context mContext) {

            popupMenu = new PopupMenu(itemView.getContext(), settingImageView);
            popupMenu.getMenuInflater().inflate(R.menu.event_comment_menu, popupMenu.getMenu());
            menuHelper = new MenuPopupHelper(itemView.getContext(), (MenuBuilder) popupMenu.getMenu(), settingImageView);
            menuHelper.setForceShowIcon(true);
            popupMenu.setOnMenuItemClickListener(menuItemClickListener);
            // The like, delete and edit items are taken by position 0, 1 and 2, so this relies on
            // the item order in the menu resource.
            likeCommentMenuItem = popupMenu.getMenu().getItem(0);
            deleteCommentMenuItem = popupMenu.getMenu().getItem(1);
            editCommentMenuItem = popupMenu.getMenu().getItem(2);

            // If the comment's author is not the logged-in user, only liking is offered, and it is
            // greyed out once the user has already liked the comment; the author instead gets
            // delete and edit.
            if (galleryCommentsData.getFromUserProfileId() != Long.valueOf(LoginManager.getInstance(mContext).getUserId())) {
                deleteCommentMenuItem.setVisible(false);
                editCommentMenuItem.setVisible(false);
                likeCommentMenuItem.setVisible(true);
                if (galleryCommentsData.isIsUserLikeIt()) {
                    likeCommentMenuItem.setEnabled(false);
                } else {
                    likeCommentMenuItem.setEnabled(true);
                }
            } else {
                likeCommentMenuItem.setVisible(false);
                deleteCommentMenuItem.setVisible(true);
                editCommentMenuItem.setVisible(true);
            }
        }
    }

    /**
     * Replaces the placeholders "para:1", "para:2" and so on with the matching comma-separated
     * names, then colours each inserted name and makes it tappable with the id at the same index.
     * For example, with "hi para:1 and para:2" and names "Ann,Bob", "para:1" is found at 3 and
     * replaced, giving "hi Ann and para:2"; "para:2" is then found at 11 in that new text, so the
     * spans cover 3 to 6 and 11 to 14.
     */
    private static SpannableString getSpannableString(Context context, String paraString, String profileIDs,
                                                      String profileNames,
                                                      final GalleryCommentItemClickListener itemClickListener,
                                                      final GalleryPhotoCommentData data
    ) {
        String finalString = paraString;
        String[] IDs = profileIDs.split(",");
        String[] Names = profileNames.split(",");
        int[] index = new int[Names.length];
        int i;
        for (i = 0; i < Names.length; i++) {
            // The search runs on the text with the earlier names already put in, so each stored
            // offset matches the final string in which the spans are placed.
            index[i] = finalString.indexOf("para:" + (i + 1), 0);
            // A placeholder that is not found keeps index -1, and the second loop then skips that
            // name so no span gets a negative range.
            if (index[i] >= 0) {
                finalString = finalString.replace("para:" + (i + 1), Names[i]);
            }
        }

        SpannableString spannableString = new SpannableString(finalString);
        for (i = 0; i < Names.length; i++) {
            if (index[i] >= 0) {
                // Two spans cover the same range, one for the colour and one for the tap; the
                // colour comes from the ForegroundColorSpan because the clickable span does not
                // set one.
                spannableString.setSpan(new ForegroundColorSpan(context
                                .getResources().getColor(
                                        R.color.my_route_fragment_sender_userText_color)), index[i],
                        index[i] + (Names[i]).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new UserNameClickableSpan(
                                IDs[i], itemClickListener, data),
                        index[i], index[i] + (Names[i]).length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    private static class UserNameClickableSpan extends ClickableSpan {
        String uniqueValue;
        GalleryCommentItemClickListener itemClickListener;
        GalleryPhotoCommentData mData;

        public UserNameClickableSpan(String uniqueValue, GalleryCommentItemClickListener itemClickListener, GalleryPhotoCommentData data) {
            this.uniqueValue = uniqueValue;
            this.itemClickListener = itemClickListener;
            mData = data;
        }

        public void onClick(View tv) {
            // The stored id string is parsed to a Long here, on each tap, rather than when the
            // span is created.
            itemClickListener.onTaggedUserClick(Long.valueOf(uniqueValue));
        }

        /**
         * Does not call the ClickableSpan default, so the name gets neither the link colour nor an
         * underline and keeps the colour of the ForegroundColorSpan.
         */
        public void updateDrawState(TextPaint ds) {// override updateDrawState
            ds.setUnderlineText(false); // set to false to remove underline
        }
    }
}
