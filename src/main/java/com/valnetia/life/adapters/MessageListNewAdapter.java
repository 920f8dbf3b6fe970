/*
 * Shows message conversations in a RecyclerView by implementing the data-row hooks
 * onCreateDataViewHolder and onBindDataViewHolder of LoadMoreBaseAdapter, working on the inherited
 * data list. That list is the caller's own object, so replaceData, removeData and changeGroupData
 * act on it directly. ItemViewHolder fills one row for a one-on-one or group chat. It turns taps
 * and popup-menu choices into MessageItemListener calls carrying the row's data and position.
 */
package com.valnetia.life.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltatia.lib.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.common.Common;
import com.valnetia.life.datamodel.MessageListData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.List;

public class MessageListNewAdapter extends LoadMoreBaseAdapter<MessageListData, MessageListNewAdapter.ItemViewHolder> {

    /**
     * Taken from the parent whenever a holder is created, and used at bind time for row colors.
     */
    private Context mContext;
    private MessageItemListener messageItemClickListener;
    private Typeface defaultFontOne;

    /**
     * Stores the given list as the inherited data without copying; the listener and font go to
     * every holder created later.
     */
    public MessageListNewAdapter(List<MessageListData> notificationList, MessageItemListener listener, Typeface fontOne) {
        setList(notificationList);
        defaultFontOne = fontOne;
        messageItemClickListener = listener;
    }

    /**
     * Emptying the old list before switching means anything else holding that list object sees it
     * cleared; passing the same list only refreshes the view.
     */
    public void replaceData(List<MessageListData> mData) {
        if (data != mData) {
            data.clear();
        }
        setList(mData);
        notifyDataSetChanged();
    }

    private void setList(List<MessageListData> mData) {
        data = mData;
    }

    /**
     * Removes by index in the current data and then redraws all rows, since every position after
     * it shifts down by one.
     */
    public void removeData(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Swaps the entry at that position for the updated one, for example after a group's details
     * change, and then redraws.
     */
    public void changeGroupData(int position, MessageListData messageUpdated) {
        data.set(position, messageUpdated);
        notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.fragment_message_list_row, parent, false);
        return new ItemViewHolder(itemView, messageItemClickListener, defaultFontOne);
    }

    /**
     * Only rows whose type is 2 are cast and bound here; rows of any other type are skipped by
     * this method.
     */
    @Override
    protected void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // view type 2 is a data row
        if (getItemViewType(position) == 2) {
            bindDataViewHolder((ItemViewHolder) holder, position);
        }
    }

    private void bindDataViewHolder(ItemViewHolder itemViewHolder, int position) {

        itemViewHolder.setItem(mContext, data.get(position), position);

    }

    /**
     * Binds one conversation row. The row body opens the conversation, the avatar reports a
     * profile tap, and the settings icon opens a popup menu that is rebuilt on every bind.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private PopupMenu popupMenu;
        private MenuPopupHelper menuHelper;
        private MessageItemListener itemClickListener;
        private MenuItem deleteMenuItem;
        private MessageListData messageData;
        private MenuItem groupInformation;
        private MenuItem leaveGroup;
        View backView;
        TextView commentNameTextView;
        TextView commentDescriptionTextView;
        CircularImageView commentImageview;
        TextView commentTimeTextView;
        ImageView messageCircleImageView;
        ImageView settingMenuImageView;
        /**
         * One character from a code point above the basic plane, so the string holds two UTF-16
         * chars; it is put in front of the text of location messages.
         */
        private static String locationStr = new String(Character.toChars(0x1F4CD));

        /**
         * Shared by every rebuilt menu; it passes the row's getLayoutPosition at click time and
         * returns false, leaving the click unconsumed.
         */
        private PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_delete: {
                        if (messageData != null)
                            itemClickListener.onDeleteNotification(messageData, getLayoutPosition());
                        break;
                    }
                    case R.id.group_info:
                        if (messageData != null)
                            itemClickListener.onGroupInfoClicked(messageData, getLayoutPosition());
                        break;
                    case R.id.leave_group:
                        if (messageData != null)
                            itemClickListener.onLeaveGroupClicked(messageData, getLayoutPosition());
                        break;
                }
                return false;
            }
        };

        /**
         * The unread dot gets this listener too, but onClick has no case for its id, so tapping it
         * has no effect.
         */
        public ItemViewHolder(View itemView, MessageItemListener listener, Typeface fontone) {
            super(itemView);
            backView = (RelativeLayout) itemView.findViewById(R.id.front);
            commentNameTextView = (TextView) itemView.findViewById(R.id.leftCommentNameTextView);
            commentDescriptionTextView = (TextView) itemView.findViewById(R.id.leftCommentDescriptionTextView);
            commentImageview = (CircularImageView) itemView.findViewById(R.id.leftCommentImageView);
            commentTimeTextView = (TextView) itemView.findViewById(R.id.rightTimeTextView);
            messageCircleImageView = (ImageView) itemView.findViewById(R.id.imageView_messagelist_circle);
            settingMenuImageView = (ImageView) itemView.findViewById(R.id.setting_menu_image_view);

            commentNameTextView.setTypeface(fontone);
            commentDescriptionTextView.setTypeface(fontone);
            commentTimeTextView.setTypeface(fontone);

            backView.setOnClickListener(this);
            commentImageview.setOnClickListener(this);
            messageCircleImageView.setOnClickListener(this);
            settingMenuImageView.setOnClickListener(this);

            itemClickListener = listener;
        }

        /**
         * A null entry leaves the holder untouched; otherwise the menu is rebuilt before the row's
         * content is filled.
         */
        public void setItem(Context mContext, MessageListData data, int position) {
            messageData = data;
            if (messageData != null) {
                prepareDeleteMenu();
                // Even positions such as 0 and 2 get list_color1, and odd positions such as 3 get
                // list_color2.
                if (position % 2 == 0) {
                    backView.setBackgroundColor(mContext.getResources().getColor(R.color.list_color1));
                } else {
                    backView.setBackgroundColor(mContext.getResources().getColor(R.color.list_color2));
                }
                // A group id of 0 means a one-on-one chat; any other id is shown as a group.
                if (data.getGroupId() == 0) {
                    // single chat
                    ImageLoader.getInstance().displayImage(Common.getImageUrl(data.getCoverPictureURL(), MainActivity.ImageSizeRoundL, MainActivity.ImageSizeRoundL), commentImageview, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
                    commentNameTextView.setText(data.getFromUserName());
                    if (data.getMessageDescription() != null) {
                        String desc = data.getMessageDescription();
                        if (data.getMediaType() != null && data.getMediaType().equalsIgnoreCase("Location"))
                            desc = locationStr + desc;
                        commentDescriptionTextView.setText(desc);
                    } else {
                        commentDescriptionTextView.setText("There is no activity description");
                    }
                } else {
                    // group chat
                    ImageLoader.getInstance().displayImage(Common.getImageUrl(data.getGroupImageUrl(), MainActivity.ImageSizeRoundL, MainActivity.ImageSizeRoundL), commentImageview, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
                    commentNameTextView.setText(data.getGroupName());
                    String discription;
                    // Default-message id 8 puts the sender in front with a spaced colon: sender
                    // "A" and text "hi" give "A : hi".
                    if (data.getDefaultGroupMessageId() == 8) {
                        discription = data.getFromUserName() + " " + ":" + " " + data.getMsgDesc();
                    } else {
                        discription = data.getMsgDesc();
                    }

                    if (data.getMediaType() != null && data.getMediaType().equalsIgnoreCase("Location"))
                        discription = locationStr + discription;

                    commentDescriptionTextView.setText(discription);
                }
                // A null date clears the text, so a recycled view does not show the time from the
                // row it held before.
                if (data.getCreatedDate() != null) {
                    commentTimeTextView.setText(data.getCreatedDate());
                } else {
                    commentTimeTextView.setText("");
                }
                // INVISIBLE keeps the dot's space, so read and unread rows line up the same way.
                if (data.isRead()) {
                    messageCircleImageView.setVisibility(View.INVISIBLE);
                } else {
                    messageCircleImageView.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * menuHelper is only set once setItem has bound a non-null entry.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setting_menu_image_view:
                    menuHelper.show();
                    break;
                case R.id.leftCommentImageView:
                    itemClickListener.onProfileImageClicked(messageData);
                    break;
                case R.id.front:
                    itemClickListener.onNotificationClicked(messageData);
                    break;
            }
        }

        /**
         * Rebuilt on each bind so the actions fit the item, relying on menu indexes 0, 1 and 2
         * being delete, group info and leave group. A one-on-one chat shows only delete. A group
         * with isRemoved "no" shows info and leave, and otherwise shows delete and info.
         */
        private void prepareDeleteMenu() {

            popupMenu = new PopupMenu(itemView.getContext(), settingMenuImageView);
            popupMenu.getMenuInflater().inflate(R.menu.message_list_menu, popupMenu.getMenu());
            menuHelper = new MenuPopupHelper(itemView.getContext(), (MenuBuilder)popupMenu.getMenu(), settingMenuImageView);
            menuHelper.setForceShowIcon(true);
            popupMenu.setOnMenuItemClickListener(menuItemClickListener);
            deleteMenuItem=     popupMenu.getMenu().getItem(0);
            groupInformation = popupMenu.getMenu().getItem(1);
            leaveGroup = popupMenu.getMenu().getItem(2);
            if (messageData.getGroupId() == 0) {
                deleteMenuItem.setVisible(true);
                groupInformation.setVisible(false);
                leaveGroup.setVisible(false);
            } else {
                // Group rows need a non-null isRemoved value, since equalsIgnoreCase is called on
                // it directly.
                if (messageData.getIsRemoved().equalsIgnoreCase("no")) {
                    deleteMenuItem.setVisible(false);
                    groupInformation.setVisible(true);
                    leaveGroup.setVisible(true);
                } else {
                    deleteMenuItem.setVisible(true);
                    groupInformation.setVisible(true);
                    leaveGroup.setVisible(false);
                }
            }
        }

    }

    /**
     * Row callbacks; the methods that take a position get the row's layout position at the time of
     * the menu choice.
     */
    public interface MessageItemListener {

        void onNotificationClicked(MessageListData messageData);

        void onDeleteNotification(MessageListData messageData, int position);

        void onLeaveGroupClicked(MessageListData messageData, int position);

        void onGroupInfoClicked(MessageListData messageData, int position);

        void onProfileImageClicked(MessageListData messageData);
    }

}
