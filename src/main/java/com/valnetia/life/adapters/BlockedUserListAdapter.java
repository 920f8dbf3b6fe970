/*
 * Shows blocked users in a RecyclerView list built on LoadMoreBaseAdapter, one row per
 * BlockedUserData with name, picture and an unblock control, and passes row taps on to a
 * BlockedUserClickListener. The adapter captures the parent's Context when it creates a row holder
 * and hands it to ItemViewHolder.setItem at bind time, so binding relies on a holder having been
 * created first. The caller's list is held directly as the inherited data field, so replaceData
 * and removeData change that same list object.
 */
package com.valnetia.life.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnetia.life.R;
import com.valnetia.life.common.Common;
import com.valnetia.life.datamodel.BlockedUserData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.List;

public class BlockedUserListAdapter extends
		LoadMoreBaseAdapter<BlockedUserData, BlockedUserListAdapter.ItemViewHolder> {
	/**
	 * Taken from the parent in onCreateDataViewHolder and stays null until the first holder is
	 * created; setItem needs it for colours and image sizes.
	 */
	private Context mContext;
	private Typeface defaultFontOne;
	private BlockedUserClickListener blockedUserClickListener;

	public BlockedUserListAdapter(final List<BlockedUserData> blockedUSerList, BlockedUserClickListener listener, Typeface defaultFontOne) {
		setList(blockedUSerList);
		this.defaultFontOne = defaultFontOne;
		blockedUserClickListener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateDataViewHolder(final ViewGroup parent,
														  final int viewType) {
		mContext = parent.getContext();
		final View postView = LayoutInflater.from(mContext).inflate(
				R.layout.blocked_user_list_row, parent, false);
		return new ItemViewHolder(postView, blockedUserClickListener, defaultFontOne);
	}

	@Override
	public void onBindDataViewHolder(RecyclerView.ViewHolder holder,
									 final int position) {
		// view type 2 is a data row
		if (getItemViewType(position) == 2) {
			bindCommentsViewHolder((ItemViewHolder) holder, position);
		}
	}

	private void bindCommentsViewHolder(ItemViewHolder itemViewHolder,
										final int position) {
		itemViewHolder.setItem(mContext, data.get(position), position);
	}

	/**
	 * Assigns the caller's list itself, without copying, so later removals act on that same list
	 * object.
	 */
	private void setList(List<BlockedUserData> notificationList) {
		data = notificationList;
	}



	/**
	 * The list held before is emptied in place before the new one is taken, so a caller still
	 * holding the old list sees it cleared.
	 */
	public void replaceData(List<BlockedUserData> dataModelList) {
		data.clear();
		setList(dataModelList);
		notifyDataSetChanged();
	}

	public void removeData(int position) {
		data.remove(position);
		// A full refresh also rebinds every later row, which recomputes the alternating
		// backgrounds whose parity shifted by one after the removal.
		notifyDataSetChanged();
	}

	public static class ItemViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		private TextView blockUserName;
		private ImageView userImageview;
		private TextView unBlock;
		private RelativeLayout backView;
		private BlockedUserData mdata;
		private BlockedUserClickListener itemClickListener;

		public ItemViewHolder(View itemView, BlockedUserClickListener listener, Typeface font) {
			super(itemView);
			blockUserName = (TextView) itemView
					.findViewById(R.id.blocked_user_name);
			userImageview = (ImageView) itemView
					.findViewById(R.id.blocked_user_list_image);
			unBlock=(TextView)itemView
					.findViewById(R.id.Unblock_user);
			backView =(RelativeLayout)itemView.findViewById(R.id.front);
			this.backView.setOnClickListener(this);
			blockUserName.setTypeface(font);
			unBlock.setTypeface(font);

			unBlock.setOnClickListener(this);
			userImageview.setOnClickListener(this);
			itemClickListener=listener;


		}

		public void setItem(Context mContext, BlockedUserData data,int position) {
			mdata=data;
			// Rows alternate by adapter position: positions 0, 2, 4 get list_color2 and 1, 3, 5
			// get list_color1.
			if (position % 2 == 0) {
				backView.setBackgroundColor(mContext.getResources().getColor(R.color.list_color2));
			} else {
				backView.setBackgroundColor(mContext.getResources().getColor(R.color.list_color1));

			}
			blockUserName.setText(data.getUserName());
			// getDimension returns pixels as a float; the int casts truncate them before they go
			// to Common.getImageUrl with the cover picture URL.
			ImageLoader.getInstance().displayImage(
					Common.getImageUrl(data.getUserProfileCoverPictureURL(),
							(int) mContext.getResources().getDimension(
									R.dimen.image_size_rect_width_small),
							(int) mContext.getResources().getDimension(
									R.dimen.image_size_rect_height_small)),
					userImageview, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);

		}


		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.Unblock_user:
					// getLayoutPosition is read at click time, so the callback gets the row's
					// current position rather than the one it was bound at.
					itemClickListener.unBlockUser(mdata,getLayoutPosition());
					break;
				case R.id.front:
					itemClickListener.onListClicked(mdata,getLayoutPosition());
					break;
				default:
					break;

			}

		}
	}
	public interface BlockedUserClickListener {
		public void unBlockUser(BlockedUserData data, int position);
		public void onListClicked(BlockedUserData data,int position);
	}
}
