/*
 * Feeds a RecyclerView of search results through LoadMoreBaseAdapter, which holds the data list
 * and decides view types. Each row's holder shows name, location, distance, last login and
 * picture, and builds a popup whose visible item depends on the result's friend flag. A tap on the
 * row or a popup choice goes back to the caller through SearchItemClickListener. The
 * friend-request call also carries the row's layout position, which the caller can pass to
 * addAtPositionData to put updated data in that slot. replaceData and addAtPositionData both
 * redraw every row.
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
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.SearchData;
import com.valnetia.life.fragments.BaseFragment;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.List;

public class SearchListAdapter extends LoadMoreBaseAdapter<SearchData,SearchListAdapter.ItemViewHolder>{
	private Context mContext;
	private Typeface defaultFontOne;
	private SearchItemClickListener mNotificationItemClickListener;
	
	public SearchListAdapter(List<SearchData> notificationList,SearchItemClickListener listener, Typeface defaultFontOne) {
		setList(notificationList);
		this.defaultFontOne = defaultFontOne;
		mNotificationItemClickListener = listener;
	}	
	
	@Override
	public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
		// Kept for every later bind, so binding relies on a holder having been created first.
		mContext = parent.getContext();
		View postView = LayoutInflater.from(mContext).inflate(R.layout.fragment_list_search_row, parent, false);
		return new ItemViewHolder(postView,mNotificationItemClickListener,defaultFontOne);
	}

	@Override
	public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Only view type 2 is bound with search data; rows of other types are left untouched here.
		int type = getItemViewType(position);
		if (type == 2)	{
			bindCommentsViewHolder((ItemViewHolder) holder, position);			
		}
	}

	private void bindCommentsViewHolder(ItemViewHolder itemViewHolder, int position) {
		itemViewHolder.setItem(mContext, data.get(position), position);
	}

	private void setList(List<SearchData> mList) {
		data = mList;
	}

	public void replaceData(List<SearchData> dataModelList) {
		// The current list is emptied before the reference is swapped, so any caller still holding
		// it sees it empty, including when the same list is passed back in.
		data.clear();
		setList(dataModelList);		
		SearchListAdapter.this.notifyDataSetChanged();
	}
	public void addAtPositionData(int friendPositionInList, SearchData searchData){
		// Replaces rather than inserts the element at that index; an index outside 0 to size minus
		// 1, such as 5 on a five-item list, makes List.set throw IndexOutOfBoundsException.
		data.set(friendPositionInList, searchData);	
		SearchListAdapter.this.notifyDataSetChanged();
	}
	
	public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		private SearchData mSearchData;
		private SearchItemClickListener itemClickListener;
		private MenuItem sendFriendRequestMenuItem,sendMessageMenuItem;
		private MenuPopupHelper menuHelper;
		private PopupMenu.OnMenuItemClickListener menuItemClickListener;
		private PopupMenu popupMenu;
		LinearLayout backView;
		ImageView settingMenuImageView;
		TextView titleTextView,locationTextView,distanceTextView,lastLoginDaeTextView;
		ImageView userImageview;
		public ItemViewHolder(View itemView, SearchItemClickListener listener, Typeface mDefaultFontOne) {
			super(itemView);
			itemClickListener = listener;
			backView = (LinearLayout) itemView.findViewById(R.id.front);
			settingMenuImageView = (ImageView) itemView.findViewById(R.id.setting_menu_image_view);
			titleTextView = (TextView) itemView.findViewById(R.id.friend_list_TitleTextView);
			locationTextView = (TextView) itemView.findViewById(R.id.friend_list_LocationTextView);
			userImageview = (ImageView) itemView.findViewById(R.id.friend_list_ImageView);
			distanceTextView = (TextView) itemView.findViewById(R.id.friend_list_distanceTextView);
			lastLoginDaeTextView = (TextView) itemView.findViewById(R.id.friend_list_lastLoginTextView);
			titleTextView.setTypeface(mDefaultFontOne);
			locationTextView.setTypeface(mDefaultFontOne);
			distanceTextView.setTypeface(mDefaultFontOne);
			lastLoginDaeTextView.setTypeface(mDefaultFontOne);
			// The whole row (R.id.front) is the tap target for opening the profile, not only the
			// picture.
			backView.setOnClickListener(this);
			settingMenuImageView.setOnClickListener(this);
			// Built once per holder and reused by every popup that prepareAnswerMenu creates; it
			// reads mSearchData at click time, so it follows rebinding.
			menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
					case R.id.menu_send_message:
						if(mSearchData != null){
							itemClickListener.onSendMessage(mSearchData);
						}
						break;
					case R.id.menu_add_to_circle:						
						if(mSearchData != null) {
							// getLayoutPosition is read at click time, so it gives the row's place
							// in the list as currently laid out.
							itemClickListener.onSendFriendRequest(mSearchData, getLayoutPosition());						
						}
						break;
					default:
						break;
					}
					return false;
				}

			};
		}
		public void setItem(Context mContext, SearchData searchData, int position) {
			mSearchData = searchData;	
			// The profile id is turned into a string to compare with the logged-in user id; on a
			// match the menu icon becomes INVISIBLE, which keeps its space so the row layout stays
			// the same.
			if(String.valueOf(mSearchData.getFriendProfileId()).equals(LoginManager.getInstance(mContext).getUserId())){
				settingMenuImageView.setVisibility(View.INVISIBLE);
			}else{
				settingMenuImageView.setVisibility(View.VISIBLE);
			}
			// Has to run after mSearchData is assigned, because the menu setup reads its friend
			// flag.
			prepareAnswerMenu();
			// Rows alternate colours by position: even rows get list_color1, odd rows list_color2.
			if (position % 2 == 0) {
				backView.setBackgroundColor(mContext.getResources().getColor(R.color.list_color1));
			} else {
				backView.setBackgroundColor(mContext.getResources().getColor(R.color.list_color2));
			}
			if (mSearchData.getFriendUserName() != null) {
				titleTextView.setText(mSearchData.getFriendUserName());
			} else {
				titleTextView.setText("");
			}
			if (mSearchData.getGeoLocation() != null) {
				locationTextView.setText(mSearchData.getGeoLocation());
			} else {
				locationTextView.setText(R.string.null_value);
			}
			// Distances below 1 read "Close by"; otherwise the text is built from the distance and
			// BaseFragment.distanceUnit.
			if(mSearchData.getDistance() < 1){
				distanceTextView.setText("Close by");
			}else{
				distanceTextView.setText(String.valueOf(mSearchData.getDistance() + BaseFragment.distanceUnit));
			}
			if (mSearchData.getLastLogin() != null) {
				lastLoginDaeTextView.setText(mSearchData.getLastLogin());
			} else {
				lastLoginDaeTextView.setText(R.string.null_value);
			}
			ImageLoader.getInstance().displayImage(Common.getImageUrl(mSearchData.getFriendImageUrl(), (int) mContext.getResources().getDimension(R.dimen.map_group_list_imageview_width), (int) mContext.getResources().getDimension(R.dimen.map_group_list_imageview_height)),
					userImageview, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
			
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.front:
					itemClickListener.onProfileImageClicked(mSearchData);
					break;
				case R.id.setting_menu_image_view:
					// Uses the helper from the latest setItem so the forced menu icons are shown;
					// choices still reach the listener set on popupMenu, because both share one
					// MenuBuilder.
					menuHelper.show();
					break;

				default:
					break;
			}			
		}
		private void prepareAnswerMenu() {
			popupMenu = new PopupMenu(itemView.getContext(), settingMenuImageView);
			popupMenu.getMenuInflater().inflate(R.menu.search_list_menu, popupMenu.getMenu());
			menuHelper = new MenuPopupHelper(itemView.getContext(), (MenuBuilder) popupMenu.getMenu(), settingMenuImageView);
			menuHelper.setForceShowIcon(true);
			popupMenu.setOnMenuItemClickListener(menuItemClickListener);
			// Items are taken by index, so search_list_menu has to keep the friend-request item
			// first and the message item second.
			sendFriendRequestMenuItem = popupMenu.getMenu().getItem(0);
			sendMessageMenuItem = popupMenu.getMenu().getItem(1);
			// Only an isFriend value of "0" offers the friend request; null or any other value,
			// for example "1", offers the message item instead, so exactly one of the two is
			// visible.
			if(mSearchData.getIsFriend() != null && mSearchData.getIsFriend().equals("0")){
				sendFriendRequestMenuItem.setVisible(true);
				sendMessageMenuItem.setVisible(false);
			}else{
				sendFriendRequestMenuItem.setVisible(false);
				sendMessageMenuItem.setVisible(true);
			}

		}
		
	}
	
	/**
	 * Implemented by the screen that owns the results; onSendFriendRequest also receives the
	 * tapped row's layout position.
	 */
	public interface SearchItemClickListener {
		void onSendMessage(SearchData contactClicked);
		void onSendFriendRequest(SearchData contactClicked, int friendPositionInList);
		void onProfileImageClicked(SearchData contactClicked);
	}


}
