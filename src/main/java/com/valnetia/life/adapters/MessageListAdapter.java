/*
 * Feeds a RecyclerView with message conversations, one row per one-on-one or group chat, plus an
 * optional spinner row at the end. The adapter keeps the caller's list by reference, and a null
 * entry in it marks the loading footer. getItemViewType maps non-null entries to data rows and
 * null to the spinner, and onCreateViewHolder and onBindViewHolder follow that choice.
 * ItemViewHolder fills a row and turns taps and popup-menu choices into MessageItemListener calls
 * carrying the row's data and position. getFilter narrows the shown rows by sender name, writing
 * the matches back into that same list.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltatia.lib.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.common.Common;
import com.valnetia.life.datamodel.MessageListData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * View-type codes returned by getItemViewType; a row is a loading row exactly when its list
     * entry is null.
     */
    private static final int VIEW_TYPE_DATA = 2;
    private static final int VIEW_TYPE_LOAD = 3;
    /**
     * Set from the parent each time a holder is created; binding uses it to resolve the
     * alternating row colors.
     */
    private Context mContext;
    /**
     * The caller's own list, not a copy; setLoading, the filter, removeData and changeGroupData
     * all change it in place, so the caller sees those changes too.
     */
    private List<MessageListData> parrentList;
    /**
     * Records whether setLoading last turned the footer on; isLoading reports it, but which rows
     * appear depends only on the null entry in the list.
     */
    private boolean hasLoadingFooter = false;

    private MessageItemListener messageItemClickListener;
    private Typeface defaultFontOne;

    /**
     * Stores the given list without copying; the listener and font are handed to every data-row
     * holder created later.
     */
    public MessageListAdapter(List<MessageListData> notificationList, MessageItemListener listener, Typeface fontOne) {
        setList(notificationList);
        defaultFontOne = fontOne;
        messageItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View itemView;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        RecyclerView.ViewHolder viewHolder = null;

        // Any other view type leaves viewHolder null; getItemViewType only ever produces the two
        // codes above.
        if (viewType == VIEW_TYPE_DATA) {
            itemView = inflater.inflate(R.layout.fragment_message_list_row, parent, false);
            viewHolder = new ItemViewHolder(itemView, messageItemClickListener, defaultFontOne);

        }
        else if (viewType == VIEW_TYPE_LOAD){
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
            viewHolder = new ProgressViewHolder(itemView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The same null test as getItemViewType decides the cast, so a null entry is always bound
        // as a progress row.
        if (getItemViewType(position) == VIEW_TYPE_DATA) {
            bindDataViewHolder((ItemViewHolder) holder, position);
        }
        else{
                onBindProgressView(holder);
        }
    }

    private void onBindProgressView(RecyclerView.ViewHolder holder) {

        ProgressViewHolder progressViewHolder = (ProgressViewHolder)holder;
        // Indeterminate mode gives a continuous spinner, since the footer has no progress value to
        // show.
        progressViewHolder.progressBar.setIndeterminate(true);
    }

    private void bindDataViewHolder(ItemViewHolder itemViewHolder, int position) {

        itemViewHolder.setItem(mContext, parrentList.get(position), position);

    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the footer added by setLoading; for example, the list [msg, msg, null]
        // gives types 2, 2, 3.
        return (parrentList.get(position) != null) ? VIEW_TYPE_DATA : VIEW_TYPE_LOAD;
    }

    @Override
    public int getItemCount() {
        return parrentList.size();
    }

    public MessageListData getItem(int index) {
        return parrentList.get(index);
    }

    /**
     * Filters by sender name against a snapshot taken when getFilter builds it. Because getFilter
     * passes the adapter's current list, the snapshot holds whatever is shown at that moment,
     * including a footer or an earlier filter result.
     */
    private static class CategoryFilter extends Filter {

        private final MessageListAdapter adapter;

        private final List<MessageListData> originalList;

        private final List<MessageListData> filteredList;
        private MessageItemListener mItemListener;

        private CategoryFilter(MessageListAdapter adapter, List<MessageListData> originalList, MessageItemListener listener) {
            super();
            this.adapter = adapter;
            // Copying here keeps the snapshot intact when publishResults later clears and refills
            // the adapter's list.
            this.originalList = new LinkedList<MessageListData>(originalList);
            this.filteredList = new ArrayList<MessageListData>();
            this.mItemListener = listener;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The same filteredList object is reused and returned on every run, so it is cleared
            // first to drop the previous matches.
            filteredList.clear();
            final FilterResults results = new FilterResults();

            // An empty constraint restores every snapshot row, including any null footer entries.
            if (constraint.length() == 0) {
                filteredList.addAll(originalList);
            } else {
                // Both sides are lowercased before contains, so the pattern "AN" matches a sender
                // "dana".
                final String filterPattern = constraint.toString().toLowerCase();
                for (MessageListData dataModel : originalList) {
                    // Null footer entries are skipped, so a non-empty filter never shows the
                    // spinner row.
                    if (dataModel != null && dataModel.getFromUserName().toLowerCase().contains(filterPattern)) {
                        filteredList.add(dataModel);
                    }
                }
            }
            results.values = filteredList;
            results.count = filteredList.size();
            return results;

        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The adapter's list is refilled in place rather than replaced, so the caller's list
            // object ends up holding only the matches.
            adapter.parrentList.clear();
            adapter.parrentList.addAll((ArrayList<MessageListData>) results.values);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds one conversation row and routes its clicks. The whole row opens the conversation, the
     * avatar reports a profile tap, and the settings icon shows a popup menu whose choices are
     * rebuilt for each bound item.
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
         * Shared by every menu built in prepareDeleteMenu. It forwards the chosen action with the
         * row's position from getLayoutPosition at the moment of the click. Returning false
         * reports the click as not consumed.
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
         * Looks up each view once and applies the given font to the three text views. The unread
         * dot also gets this click listener, but onClick has no case for its id, so tapping it
         * does nothing.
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
         * A null entry changes nothing, so the holder keeps its previous views and menu. Otherwise
         * it rebuilds the popup menu, shades the row, and then picks the avatar, title and text by
         * chat kind.
         */
        public void setItem(Context mContext, MessageListData data, int position) {
            messageData = data;
            if (messageData != null) {
                prepareDeleteMenu();
                // Colors alternate by adapter position: positions 0 and 2 get list_color1, and
                // position 3 gets list_color2.
                if (position % 2 == 0) {
                    backView.setBackgroundColor(mContext.getResources().getColor(R.color.list_color1));
                } else {
                    backView.setBackgroundColor(mContext.getResources().getColor(R.color.list_color2));
                }
                // A group id of 0 marks a one-on-one chat; any other value is treated as a group.
                if (data.getGroupId() == 0) {
                    // single chat
                    ImageLoader.getInstance().displayImage(Common.getImageUrl(data.getCoverPictureURL(), MainActivity.ImageSizeRoundL, MainActivity.ImageSizeRoundL), commentImageview, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
                    commentNameTextView.setText(data.getFromUserName());
                    if (data.getMessageDescription() != null) {
                        String desc = data.getMessageDescription();
                        // The media-type check ignores case, so "location" and "LOCATION" both add
                        // the marker character.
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
                    // For default-message id 8 the sender's name is put in front with a spaced
                    // colon: sender "A" and text "hi" give "A : hi".
                    if (data.getDefaultGroupMessageId() == 8) {
                        discription = data.getFromUserName() + " " + ":" + " " + data.getMsgDesc();
                    } else {
                        discription = data.getMsgDesc();
                    }

                    if (data.getMediaType() != null && data.getMediaType().equalsIgnoreCase("Location"))
                        discription = locationStr + discription;

                    commentDescriptionTextView.setText(discription);
                }
                if (data.getCreatedDate() != null) {
                    commentTimeTextView.setText(data.getCreatedDate());
                }
                // INVISIBLE rather than GONE keeps the dot's space, so the layout does not shift
                // between read and unread rows.
                if (data.isRead()) {
                    messageCircleImageView.setVisibility(View.INVISIBLE);
                } else {
                    messageCircleImageView.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * menuHelper only exists once setItem has bound a non-null entry, because
         * prepareDeleteMenu is the only place that creates it.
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
         * Builds a fresh popup on each bind so the visible actions match the bound item. It relies
         * on message_list_menu listing delete, group info and leave group at indexes 0, 1 and 2. A
         * one-on-one chat shows only delete. A group with isRemoved "no" shows info and leave, and
         * a group with any other value shows delete and info.
         */
        private void prepareDeleteMenu() {

            popupMenu = new PopupMenu(itemView.getContext(), settingMenuImageView);
            popupMenu.getMenuInflater().inflate(R.menu.message_list_menu, popupMenu.getMenu());
            menuHelper = new MenuPopupHelper(itemView.getContext(), (MenuBuilder)popupMenu.getMenu(), settingMenuImageView);
            // MenuPopupHelper is used so setForceShowIcon can show the menu icons; onClick
            // therefore shows this helper rather than popupMenu.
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
                // For group rows getIsRemoved must not be null, because equalsIgnoreCase is called
                // on it directly.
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

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }


    /**
     * Callbacks from data rows; the methods that take a position receive getLayoutPosition as it
     * stands when the menu item is chosen.
     */
    public interface MessageItemListener {

        void onNotificationClicked(MessageListData messageData);

        void onDeleteNotification(MessageListData messageData, int position);

        void onLeaveGroupClicked(MessageListData messageData, int position);

        void onGroupInfoClicked(MessageListData messageData, int position);

        void onProfileImageClicked(MessageListData messageData);
    }

    public boolean isLoading() {
        return hasLoadingFooter;
    }

    /**
     * Turning loading on appends a null footer only if the list has none, so repeated calls do not
     * stack spinners. Turning it off removes the first null entry. The final notifyDataSetChanged
     * redraws everything after the item-level notifications.
     */
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            hasLoadingFooter = true;
            if (!parrentList.contains(null)) {
                parrentList.add(null);
                notifyItemInserted(parrentList.size() - 1);
            }

        } else {
            hasLoadingFooter = false;
            parrentList.remove(null);
            notifyItemRemoved(parrentList.size() - 1);
        }
        notifyDataSetChanged();
    }

    /**
     * When a different list is passed, the old list is emptied before the adapter switches, so
     * anything else holding that old list sees it cleared. Passing the same list only refreshes
     * the view.
     */
    public void replaceData(List<MessageListData> mData) {
        if (parrentList != mData)
            parrentList.clear();
        setList(mData);
        notifyDataSetChanged();
    }

    private void setList(List<MessageListData> mData) {
        parrentList = mData;
    }

    /**
     * The position indexes the current list, including any footer or filtered state, such as the
     * index given to onDeleteNotification.
     */
    public void removeData(int position) {
        parrentList.remove(position);
        notifyDataSetChanged();
    }

    public void changeGroupData(int position, MessageListData messageUpdated) {
        parrentList.set(position, messageUpdated);
        notifyDataSetChanged();
    }


    /**
     * Each call makes a new filter that snapshots the list as it is now.
     */
    @Override
    public Filter getFilter() {
        return new MessageListAdapter.CategoryFilter(MessageListAdapter.this, parrentList, messageItemClickListener);
    }
}
