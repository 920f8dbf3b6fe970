/*
 * Shows a paged list of friends in a RecyclerView, built on LoadMoreBaseAdapter, which holds the
 * data and decides view types. Each row's ItemViewHolder fills the name, location, last login,
 * distance and photo from a FriendListData and alternates its background by position. A settings
 * icon opens a popup menu that is rebuilt on every bind. Its choices, along with taps on the
 * photo, go out through FriendListItemClickListener together with the row's current position. The
 * public constants are key names and codes declared for callers, and nothing in this file reads
 * them.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnetia.life.R;
import com.valnetia.life.common.Common;
import com.valnetia.life.datamodel.FriendListData;
import com.valnetia.life.fragments.BaseFragment;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.List;

public class FriendListAdapter extends LoadMoreBaseAdapter<FriendListData, FriendListAdapter.ItemViewHolder> {

    /**
     * Has the same value as the literal 13 that prepareAnswerMenu checks.
     */
    public static final int SQUAD_CIRCLE_GROUP_ID = 13;
    public static String TAG_CIRCLE_GROUP_ID = "CircleGroupId";
    public static String TAG_USER_PROFILE_ID = "UserProfileId";
    public static String CALLING_FRAGMENT_NAME = "CallingFragmentName";
    public static String NEXT_FRAGMENT_TYPE = "NextFragmentType";
    public static String CIRCLE_GROUPS_DATA= "GroupsData";
    public static int NEXT_FRAGMENT_IS_CHAT = 101;
    public static int NEXT_FRAGMENT_IS_USER_DETAILS = 102;
    private String KEY_USER_UNIQUE_NAME = "useruniquename";


    private FriendListItemClickListener mFriendListItemClickListener;
    private Context mContext;
    private Typeface defaultFontOne;

    public static final int GROUP_MESSAGE_ID = 1000;

    /**
     * The caller's list is stored as given, not copied.
     */
    public FriendListAdapter(List<FriendListData> notificationList, FriendListItemClickListener listener) {
        setList(notificationList);
        this.defaultFontOne = defaultFontOne;
        mFriendListItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        // Captured here and passed into every bind for colors, dimensions and image sizing.
        mContext = parent.getContext();
        View postView = LayoutInflater.from(mContext).inflate(R.layout.fragment_friend_list_row, parent, false);
        return new ItemViewHolder(postView, mFriendListItemClickListener, defaultFontOne);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // view type 2 is a data row
        if (getItemViewType(position) == 2) {
            bindCommentsViewHolder((ItemViewHolder) holder, position);
        }
    }

    /**
     * Looks up the friend by adapter position and binds it with the context captured at creation
     * time.
     */
    private void bindCommentsViewHolder(final ItemViewHolder itemViewHolder, final int position) {
        final FriendListData friendListData = data.get(position);
        itemViewHolder.setItem(mContext, friendListData, position);
    }

    private void setList(List<FriendListData> friendList) {
        this.data = friendList;
    }

    /**
     * Empties the held list, switches to the new one and redraws all rows.
     */
    public void replaceData(List<FriendListData> dataModelList) {
        data.clear();
        setList(dataModelList);
        notifyDataSetChanged();
    }

    /**
     * A public wrapper so callers can ask for a full redraw after changing list items themselves.
     */
    public void notifyDataSetChanges(){
        notifyDataSetChanged();
    }

    /**
     * Removes by adapter position, then redraws the whole list.
     */
    public void removeData(int pos){
        this.data.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * Callbacks a row sends out. Except for the profile-image callback, each one gets the bound
     * friend and the row's layout position at the time of the click.
     */
    public interface FriendListItemClickListener {
        void onProfileImageClicked(String profileId);
        void messageTo(FriendListData friendListData,int pos);
        void moveFriend(FriendListData friendListData,int pos);
        void navigateTo(FriendListData friendListData,int pos);
        void unFriend(FriendListData friendListData,int pos);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView titleTextView;
        TextView locationTextView;
        LinearLayout backView;
        ImageView userImageview;
        TextView distanceTextView;
        TextView lastLoginDate;
        ImageView settingImageView;
        private PopupMenu popupMenu;
        private MenuPopupHelper menuHelper;
        private MenuItem unfriendMenuItem;
        private MenuItem moveFriendMenuItem;
        private MenuItem navigateToMenuItem;
        private MenuItem messageMenuItem;

        /**
         * Every holder from one adapter shares this same listener.
         */
        private FriendListItemClickListener itemClickListener;
        private PopupMenu.OnMenuItemClickListener menuItemClickListener;
        /**
         * Set in setItem before prepareAnswerMenu runs, because that method reads this friend's
         * circle group id. Menu choices and photo taps use the friend bound most recently.
         */
        private FriendListData friendListData;


        public ItemViewHolder(View itemView, FriendListItemClickListener listener, Typeface defaultFont)

        {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.friend_list_TitleTextView);
            locationTextView = (TextView) itemView.findViewById(R.id.friend_list_LocationTextView);
            backView = (LinearLayout) itemView.findViewById(R.id.friend_list_LinearLayout);
            userImageview = (ImageView) itemView.findViewById(R.id.friend_list_ImageView);
            distanceTextView = (TextView) itemView.findViewById(R.id.friend_list_distanceTextView);
            lastLoginDate = (TextView) itemView.findViewById(R.id.friend_list_lastLoginTextView);
            settingImageView = (ImageView) itemView.findViewById(R.id.setting_menu_image_view);

            // The photo and the settings icon are the only clickable views, and both route to
            // onClick.
            userImageview.setOnClickListener(this);
            itemClickListener=listener;
            // Each menu id calls its matching callback with getLayoutPosition at click time, and
            // the listener returns false.
            menuItemClickListener= new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.message_item:
                            itemClickListener.messageTo(friendListData,getLayoutPosition());
                            break;
                        case R.id.move_item:
                            itemClickListener.moveFriend(friendListData,getLayoutPosition());
                            break;
                        case R.id.navigate_item:
                            itemClickListener.navigateTo(friendListData,getLayoutPosition());
                            break;
                        case R.id.unfriend_item:
                            itemClickListener.unFriend(friendListData,getLayoutPosition());
                            break;
                    }
                    return false;
                }
            };

            settingImageView.setOnClickListener(this);


        }

        /**
         * The popup is rebuilt on every bind so the visibility of the navigate item matches the
         * newly bound friend.
         */
        public void setItem(Context mContext,FriendListData friend, int pos) {

            this.friendListData=friend;

            prepareAnswerMenu();
            // Rows alternate by position: positions 0, 2 and 4 get list_color1, and positions 1, 3
            // and 5 get list_color2.
            if(pos%2==0){backView.setBackgroundColor(mContext.getResources().getColor(R.color.list_color1));
            }else{backView.setBackgroundColor(mContext.getResources().getColor(R.color.list_color2));}

            ImageLoader.getInstance().displayImage(Common.getImageUrl(friendListData.getFriendImageUrl(),(int)mContext.getResources().getDimension(R.dimen.circles_request_list_imageview_width),(int)mContext.getResources().getDimension(R.dimen.circles_request_list_imageview_height)), userImageview, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
            // A null last login, user name or location shows the shared null_value string instead.
            if(friendListData.getLastLogin()!=null) {
                lastLoginDate.setText(friendListData.getLastLogin());
            }else{
                lastLoginDate.setText(R.string.null_value);
            }
            // A null user name shows the null_value string.
            if(friendListData.getFriendUserName()!=null) {
                titleTextView.setText(friendListData.getFriendUserName());
            }else{
                titleTextView.setText(R.string.null_value);
            }

            if(friendListData.getGeoLocation()!=null) {
                locationTextView.setText(friendListData.getGeoLocation());
            }else{
                locationTextView.setText(R.string.null_value);
            }

            // A distance below 1, such as 0.4, shows "Close By". A distance of 3 shows 3 followed
            // directly by BaseFragment.distanceUnit, with no space added here.
            if(friendListData.getDistance()<1){
                distanceTextView.setText("Close By");
            }else{
                distanceTextView.setText(friendListData.getDistance()+BaseFragment.distanceUnit);
            }
        }

        /**
         * Anchors the popup to the settings icon, and the helper that actually shows it leaves
         * icons unforced.
         */
        private void prepareAnswerMenu() {
            popupMenu = new PopupMenu(itemView.getContext(),settingImageView);
            popupMenu.getMenuInflater().inflate(R.menu.friend_list_menu, popupMenu.getMenu());
            menuHelper = new MenuPopupHelper(itemView.getContext(), (MenuBuilder) popupMenu.getMenu(), settingImageView);
            menuHelper.setForceShowIcon(false);
            popupMenu.setOnMenuItemClickListener(menuItemClickListener);
            // Items are fetched by index, so they depend on the order in friend_list_menu, while
            // click handling matches by id.
            unfriendMenuItem = popupMenu.getMenu().getItem(0);
            moveFriendMenuItem = popupMenu.getMenu().getItem(1);
            navigateToMenuItem = popupMenu.getMenu().getItem(2);
            messageMenuItem = popupMenu.getMenu().getItem(3);

            // The navigate item shows only for friends whose circle group id is 13, and it is
            // hidden for every other group.
            if(friendListData.getCircleGroupId()==13){
                navigateToMenuItem.setVisible(true);
            }else{
                navigateToMenuItem.setVisible(false);
            }
        }


        /**
         * The settings icon opens the menu, and the photo sends the friend's profile id as a
         * string. Any other view id is ignored.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.setting_menu_image_view:
                    menuHelper.show();
                    break;

                case R.id.friend_list_ImageView:
                    itemClickListener.onProfileImageClicked(String.valueOf(friendListData.getFriendProfileId()));
                    break;

                default:
                    break;
            }
        }

    }
}
