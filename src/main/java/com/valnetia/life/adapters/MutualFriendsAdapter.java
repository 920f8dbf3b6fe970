/*
 * Feeds a RecyclerView list of mutual friends through LoadMoreBaseAdapter, which holds the data
 * list and decides view types. Creating a row inflates one layout and builds an ItemViewHolder
 * that carries the caller's listener and font. Binding hands the row's MutualFriendData to that
 * holder, which fills the text, loads the picture and rebuilds its popup menu. Taps on the picture
 * and choices in the popup go back to the caller through MutualFriendItemClickListener, with the
 * data last bound to that holder. replaceData swaps the backing list and redraws every row.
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
import com.valnetia.life.datamodel.MutualFriendData;
import com.valnetia.life.fragments.BaseFragment;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.List;

public class MutualFriendsAdapter extends LoadMoreBaseAdapter<MutualFriendData, MutualFriendsAdapter.ItemViewHolder> {
	/**
	 * Captured from the parent in onCreateDataViewHolder and reused for every bind, so binding
	 * relies on a holder having been created first, which RecyclerView does before it binds.
	 */
	private Context mContext;
	private Typeface defaultFontOne;
	private MutualFriendItemClickListener mMutualItemClickListener;
	
	public MutualFriendsAdapter(List<MutualFriendData> notificationList, MutualFriendItemClickListener listener, Typeface defaultFontOne) {
		setList(notificationList);
		this.defaultFontOne = defaultFontOne;
		mMutualItemClickListener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
		mContext = parent.getContext();
		View postView = LayoutInflater.from(mContext).inflate(R.layout.fragment_mutual_friends_list_row, parent, false);
		return new ItemViewHolder(postView,mMutualItemClickListener,defaultFontOne);
	}

	@Override
	public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Only rows whose view type is 2 are filled here; rows of any other type from
		// LoadMoreBaseAdapter are left as they are.
		if (getItemViewType(position) == 2)
			bindCommentsViewHolder((ItemViewHolder) holder, position);
	}

	private void bindCommentsViewHolder(ItemViewHolder itemViewHolder, int position) {
		itemViewHolder.setItem(mContext, data.get(position), position);
	}

	private void setList(List<MutualFriendData> notificationList) {
		// Stores the caller's list reference rather than a copy, so later changes the caller makes
		// to it appear after the next notify.
		data = notificationList;
	}

	/**
	 * The current list is emptied before the new one takes its place, unless the same list is passed
	 * again. Any caller still holding a different old list sees it empty.
	 */
	public void replaceData(List<MutualFriendData> dataModelList) {
		if (data != dataModelList) {
			data.clear();
		}
		setList(dataModelList);
		// notifyDataSetChanged rebinds every visible row, because the new list may differ from the
		// old one in size and order.
		MutualFriendsAdapter.this.notifyDataSetChanged();
	}

	/**
	 * Holds one row's views and the data last bound to it; the click handlers read mMutualData, so
	 * they act on the row's current item after recycling.
	 */
	public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private MutualFriendData mMutualData;
		TextView titleTextView;
		TextView locationTextView;
		RelativeLayout backView;
		ImageView userImageview;
		TextView distanceTextView,lastLoginDaeTextView;
		ImageView settingMenuImageView;
		private MutualFriendItemClickListener itemClickListener;
		private MenuItem messageMenuItem;
		private MenuPopupHelper menuHelper;
		private PopupMenu popupMenu;
		private PopupMenu.OnMenuItemClickListener menuItemClickListener;

		public ItemViewHolder(View itemView, MutualFriendItemClickListener listener, Typeface font) {
			super(itemView);
			titleTextView = (TextView) itemView.findViewById(R.id.friend_list_TitleTextView);
			locationTextView = (TextView) itemView.findViewById(R.id.friend_list_LocationTextView);
			backView = (RelativeLayout) itemView.findViewById(R.id.friend_list_LinearLayout);
			userImageview = (ImageView) itemView.findViewById(R.id.friend_list_ImageView);
			distanceTextView = (TextView) itemView.findViewById(R.id.friend_list_distanceTextView);
			lastLoginDaeTextView = (TextView) itemView.findViewById(R.id.friend_list_lastLoginTextView);
			settingMenuImageView = (ImageView) itemView.findViewById(R.id.setting_menu_image_view);
			titleTextView.setTypeface(font);
			locationTextView.setTypeface(font);
			distanceTextView.setTypeface(font);
			lastLoginDaeTextView.setTypeface(font);
			userImageview.setOnClickListener(this);
			settingMenuImageView.setOnClickListener(this);
			itemClickListener = listener;
			// Created once per holder and attached to every popup that prepareDeleteMenu builds;
			// it reads mMutualData at click time rather than at creation, so it follows rebinding.
			menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
					case R.id.message_icon:
						if(mMutualData != null){
							itemClickListener.onMessageButtonClicked(mMutualData);
						}
						break;
					default:
						break;
					}
					return false;
				}
			};

		}
		public void setItem(Context mContext, MutualFriendData data, int position) {
			mMutualData = data;
			// The popup is rebuilt on every bind, replacing the previous PopupMenu and helper
			// anchored to the settings icon.
			prepareDeleteMenu();
			// Row colours alternate by adapter position: rows 0 and 2 get list_color1, rows 1 and
			// 3 get list_color2.
			if (position % 2 == 0) {
				backView.setBackgroundColor(mContext.getResources().getColor(R.color.list_color1));
			} else {
				backView.setBackgroundColor(mContext.getResources().getColor(R.color.list_color2));
			}
			// A missing name leaves the title blank, while a missing location or last login shows
			// the null_value string instead.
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
			// Distances below 1 read "Close by"; otherwise the text is built from the distance and
			// BaseFragment.distanceUnit.
			if(data.getDistance() < 1){
				distanceTextView.setText("Close by");
			}else{
				distanceTextView.setText(String.valueOf(data.getDistance() + BaseFragment.distanceUnit));
			}
			if (data.getLastLogin() != null) {
				lastLoginDaeTextView.setText(data.getLastLogin());
			} else {
				lastLoginDaeTextView.setText(R.string.null_value);
			}
			// Both dimension resources are cast to int, dropping any fraction, before
			// Common.getImageUrl builds the sized image address.
			ImageLoader.getInstance().displayImage(Common.getImageUrl(data.getFriendImageUrl(), (int) mContext.getResources().getDimension(R.dimen.map_group_list_imageview_width), (int) mContext.getResources().getDimension(R.dimen.map_group_list_imageview_height)),
					userImageview, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.friend_list_ImageView:
					itemClickListener.onProfileImageClicked(mMutualData);
					break;
			
				case R.id.setting_menu_image_view:
					// Shows the popup through the helper built by the latest setItem rather than
					// popupMenu.show(), so the forced menu icons are displayed.
					menuHelper.show();
					break;
	
				default:
					break;
			}
			
		}
		private void prepareDeleteMenu() {
			popupMenu = new PopupMenu(itemView.getContext(), settingMenuImageView);
			popupMenu.getMenuInflater().inflate(R.menu.mutual_friend_menu, popupMenu.getMenu());
			// The helper wraps the same MenuBuilder as popupMenu, so a choice made in the helper's
			// popup still reaches the listener set on popupMenu.
			menuHelper = new MenuPopupHelper(itemView.getContext(), (MenuBuilder) popupMenu.getMenu(), settingMenuImageView);
			menuHelper.setForceShowIcon(true);
			popupMenu.setOnMenuItemClickListener(menuItemClickListener);
			messageMenuItem = popupMenu.getMenu().getItem(0);
	
		}


	}

	/**
	 * Implemented by the screen that owns the list; each call receives the MutualFriendData bound
	 * to the tapped row.
	 */
	public interface MutualFriendItemClickListener {
		void onProfileImageClicked(MutualFriendData data);

		void onMessageButtonClicked(MutualFriendData data);
	}
}
