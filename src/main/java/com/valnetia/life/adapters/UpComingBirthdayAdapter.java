/*
 * Lists friends' upcoming birthdays in a load-more RecyclerView, one UpcomingBirthdayData per row.
 * onBindDataViewHolder passes data rows to ItemViewHolder.setItem along with the Context saved in
 * onCreateDataViewHolder. Each bind rebuilds the row's popup menu, enabling or disabling its wish
 * entry from the item's wished flag. Menu choices and profile taps go to the
 * UpcommingBirthdayItemClickListener, along with the row's layout position. updateData marks an
 * item as wished and redraws, so the next bind disables wishing for it.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnetia.life.R;
import com.valnetia.life.common.Common;
import com.valnetia.life.datamodel.UpcomingBirthdayData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.List;

public class UpComingBirthdayAdapter extends LoadMoreBaseAdapter<UpcomingBirthdayData, UpComingBirthdayAdapter
        .ItemViewHolder> {

    private UpcommingBirthdayItemClickListener mBirthdayItemClickListener;
    /**
     * Taken from the parent in onCreateDataViewHolder and used by setItem for resources and image
     * sizes.
     */
    private Context mContext;
    private Typeface defaultFontOne;

    /**
     * Constructor to initialize the Member variable
     */
    public UpComingBirthdayAdapter(List<UpcomingBirthdayData> dataModelList, UpcommingBirthdayItemClickListener
            mItemClickListener, Typeface mFont) {
        // Keeps the caller's list reference, so replaceData, removeData and updateData change that
        // list directly.
        setList(dataModelList);
        defaultFontOne = mFont;
        mBirthdayItemClickListener = mItemClickListener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View postView = LayoutInflater.from(mContext).inflate(R.layout.fragment_upcoming_birthday_list, parent, false);
        return new ItemViewHolder(postView, mBirthdayItemClickListener, defaultFontOne);
    }


    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int itemType = getItemViewType(position);

        // 2 is the view type of a data row
        if (itemType == 2) {
            bindCommentsViewHolder((ItemViewHolder) holder, position);
        }
    }

    /**
     * bind data
     * @param itemViewHolder
     * @param position
     */
    private void bindCommentsViewHolder(final ItemViewHolder itemViewHolder, int position) {

        itemViewHolder.setItem(mContext, data.get(position), position);
    }


    private void setList(List<UpcomingBirthdayData> dataModelList) {
        data = dataModelList;
    }

    /**
     * replace all the data with the given list
     *
     * @param dataModelList
     */
    public void replaceData(List<UpcomingBirthdayData> dataModelList) {
        // A different list empties the old one before the swap; passing the same list skips clear
        // so its contents survive.
        if (data != dataModelList) {
            data.clear();
        }
        setList(dataModelList);
        notifyDataSetChanged();
    }

    /**
     * remove data
     *
     * @param position
     */
    public void removeData(int position) {
        // The full redraw rebinds every row, so the alternating colors of the rows after the
        // removed one are recomputed.
        data.remove(position);
        notifyDataSetChanged();
    }

    /**
     * mark the birthday at the given position as wished
     *
     * @param position
     */
    public void updateData(int position) {
        // Setting the flag to 1 and redrawing makes prepareDeleteMenu disable the wish entry for
        // this row on its next bind.
        data.get(position).setIsWished(1);
        notifyDataSetChanged();
    }

    /**
     * Listener interface
     */
    public interface UpcommingBirthdayItemClickListener {
        void onWishBirthday(UpcomingBirthdayData data, int position);

        void onSendMessage(UpcomingBirthdayData data, int position);

        void onNavigateButton(UpcomingBirthdayData data, int position);

        void onProfileImageClicked(String profileId);
    }


    /**
     * UI view holder
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleTextView;
        TextView locationTextView;
        RelativeLayout backView;
        ImageView userImageview;
        TextView lastLoginDaeTextView;
        ImageView settingMenuImageView;
        private UpComingBirthdayAdapter.UpcommingBirthdayItemClickListener itemClickListener;
        /**
         * The bound item, null until the first setItem; the menu listener checks for null before
         * using it.
         */
        private UpcomingBirthdayData mData;

        /**
         * popup menu of the row
         */
        private MenuPopupHelper menuHelper;
        /**
         * The popup menu, its helper and its three items are rebuilt on every bind, so they always
         * reflect the item bound last.
         */
        private PopupMenu popupMenu;
        private MenuItem messageIcon;
        private MenuItem wishBirthday;
        private MenuItem navigateIcon;

        /**
         * menu item click listener
         */
        private PopupMenu.OnMenuItemClickListener menuItemClickListener;


        public ItemViewHolder(View itemView, UpcommingBirthdayItemClickListener mItemClickListener,
                              Typeface mFont) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.friend_list_TitleTextView);
            locationTextView = (TextView) itemView.findViewById(R.id.friend_list_LocationTextView);
            backView = (RelativeLayout) itemView.findViewById(R.id.friend_list_LinearLayout);
            userImageview = (ImageView) itemView.findViewById(R.id.friend_list_ImageView);
            lastLoginDaeTextView = (TextView) itemView.findViewById(R.id.friend_list_lastLoginTextView);
            settingMenuImageView = (ImageView) itemView.findViewById(R.id.setting_menu_image_view);
            backView.setOnClickListener(this);
            userImageview.setOnClickListener(this);
            settingMenuImageView.setOnClickListener(this);

            itemClickListener = mItemClickListener;

            // Created once per holder and attached to each rebuilt menu. It reads mData and
            // getLayoutPosition at click time, so it reports the item and position shown at that
            // moment, which updateData or removeData can then use.
            menuItemClickListener=new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.birthday_icon_wish:
                            if (mData != null) {
                                /**
                                 * wish birthday
                                 */
                                itemClickListener.onWishBirthday(mData, getLayoutPosition());
                            }

                            break;

                        case R.id.message_icon_birthday:
                            if (mData != null) {
                                itemClickListener.onSendMessage(mData, getLayoutPosition());
                            }
                            break;
                        case R.id.navigation_button_icon:

                            if (mData != null) {
                                itemClickListener.onNavigateButton(mData, getLayoutPosition());
                            }
                            break;

                    }
                    // Returns false for every item, so none of the menu clicks is reported as
                    // handled.
                    return false;
                }
            };

        }

        /**
         * setting the data to the UI view
         *
         * @param data
         */
        public void setItem(Context mContext, UpcomingBirthdayData data, int position) {
            mData = data;
            // Must follow the mData assignment, because prepareDeleteMenu reads the wished flag
            // from mData.
            prepareDeleteMenu();
            // Even positions get list_color1 and odd ones list_color2; for example, row 3 gets
            // list_color2.
            if (position % 2 == 0) {
                backView.setBackgroundColor(mContext.getResources().getColor(R.color.list_color1));
            } else {
                backView.setBackgroundColor(mContext.getResources().getColor(R.color.list_color2));
            }
            if (data.getFriendUserName() != null) {
                titleTextView.setText(data.getFriendUserName());
            } else {
                titleTextView.setText("");

            }
            if (data.getGeoLocation() != null) {
                locationTextView.setText(data.getGeoLocation());
            } else {
                locationTextView.setText(R.string.null_value);

            }

            // The date text is shown only when the date of birth is present, but the text shown
            // comes from getBirthDate; otherwise the null_value string is shown.
            if (data.getUserProfileDOB() != null) {
                lastLoginDaeTextView.setText(data.getBirthDate());
            } else {
                lastLoginDaeTextView.setText(R.string.null_value);

            }

            // The image request is sized from the map_group_list_imageview width and height
            // dimensions, converted to whole pixels.
            ImageLoader.getInstance().displayImage(Common.getImageUrl(data.getFriendImageUrl(), (int)
                                    mContext.getResources().getDimension(R.dimen.map_group_list_imageview_width),
                            (int) mContext.getResources().getDimension(R.dimen.map_group_list_imageview_height)),
                    userImageview, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Tapping the photo and tapping the row both open the friend's profile, using its
                // id converted to a String.
                case R.id.friend_list_ImageView:
                    itemClickListener.onProfileImageClicked(String.valueOf(mData.getFriendProfileId()));
                    break;

                case R.id.friend_list_LinearLayout:
                    itemClickListener.onProfileImageClicked(String.valueOf(mData.getFriendProfileId()));
                    break;

                case R.id.setting_menu_image_view:
                    // Shows the helper built in the most recent setItem, which displays
                    // popupMenu's menu and its click listener.
                    menuHelper.show();
                    break;

            }
        }


        /**
         * prepare the popup menu of the row; wishing is disabled once the birthday has been wished
         */
        private void prepareDeleteMenu() {

            // Anchored to the settings icon so the menu opens next to it.
            popupMenu = new PopupMenu(itemView.getContext(), settingMenuImageView);
            popupMenu.getMenuInflater().inflate(R.menu.upcoming_birthday_menu, popupMenu.getMenu());
            menuHelper = new MenuPopupHelper(itemView.getContext(), (MenuBuilder) popupMenu.getMenu(), settingMenuImageView);
            // The helper is used instead of popupMenu.show so that icons are forced to show in the
            // menu.
            menuHelper.setForceShowIcon(true);
            popupMenu.setOnMenuItemClickListener(menuItemClickListener);
            // Items are taken by index, so the menu resource must list message, wish and navigate
            // in that order; reordering it would toggle the wrong entry.
            messageIcon = popupMenu.getMenu().getItem(0);
            wishBirthday = popupMenu.getMenu().getItem(1);
            navigateIcon = popupMenu.getMenu().getItem(2);
            // Only a flag of exactly 1 disables wishing; any other value leaves the entry enabled.
            if (mData.getIsWished() == 1) {
                wishBirthday.setEnabled(false);
            } else {
                wishBirthday.setEnabled(true);
            }


        }


    }

}
