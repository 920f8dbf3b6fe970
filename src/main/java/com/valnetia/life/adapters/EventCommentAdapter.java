/*
 * Lists event comments in a RecyclerView, each row showing author, date, text with tappable tagged
 * names, like count and avatar, plus a popup menu for liking or deleting. One
 * EventCommentItemClickListener is shared by the adapter, its holders, the popup menu and the name
 * spans. Binding runs setItem, which stores the comment and then rebuilds the popup menu from it,
 * offering like or delete depending on whether the logged-in user wrote the comment. Tagged names
 * come from getSpannableString, which swaps numbered placeholders in the text for names and
 * attaches a colour and a click span to each. The caller's list is held directly, so the update
 * and remove methods change it in place.
 */
package com.valnetia.life.adapters;

import android.content.Context;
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
import com.valnetia.life.datamodel.EventCommentData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.List;

public class EventCommentAdapter extends
		LoadMoreBaseAdapter<EventCommentData, EventCommentAdapter.ItemViewHolder> {
	/**
	 * Captured from the parent when a holder is created; binding passes it to setItem for
	 * resources, the login check and image sizes.
	 */
	private Context mContext;
	private Typeface defaultFontOne;
	private EventCommentItemClickListener mEventCommentClickListener;

	public EventCommentAdapter(final List<EventCommentData> eventCommentList, EventCommentItemClickListener listener, Typeface defaultFontOne) {
		setList(eventCommentList);
		this.defaultFontOne = defaultFontOne;
		mEventCommentClickListener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateDataViewHolder(final ViewGroup parent,
														  final int viewType) {
		mContext = parent.getContext();
		final View postView = LayoutInflater.from(mContext).inflate(
				R.layout.fragment_my_route_comment_list_row, parent, false);
		return new ItemViewHolder(postView, mEventCommentClickListener, defaultFontOne);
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
	 * Keeps the caller's list itself rather than a copy.
	 */
	private void setList(List<EventCommentData> notificationList) {
		data = notificationList;
	}



	/**
	 * The previously held list is cleared in place before the new one is taken, so anyone still
	 * holding it sees it emptied.
	 */
	public void replaceData(List<EventCommentData> dataModelList) {
		data.clear();
		setList(dataModelList);
		notifyDataSetChanged();
	}

	public void removeData(int position) {
		data.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * List.set keeps the size unchanged; the position must lie within 0 to size-1 or the list
	 * throws IndexOutOfBoundsException.
	 */
	public void updateData(int position, EventCommentData upDatedData) {
		data.set(position,upDatedData);
		notifyDataSetChanged();
	}

	/**
	 * Works the same as removeData: the row is dropped and every row is rebound, so the
	 * alternating colours follow the new positions.
	 */
	public void updateDeletedData(int position) {
		data.remove(position);
		notifyDataSetChanged();
	}

	public static class ItemViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		private TextView senderUserNameTextView;
		private TextView createdDateTextView;
		private TextView commentDiscriptionTextView;
		private CircularImageView userImageview;
		private TextView likeTextView;
		private RelativeLayout backView;
		private EventCommentItemClickListener itemClickListener;
		private PopupMenu popupMenu;
		private ImageView settingImageView;
		private MenuPopupHelper menuHelper;
		private PopupMenu.OnMenuItemClickListener menuItemClickListener;
		private MenuItem deleteCommentMenuItem;
		private MenuItem likeCommentMenuItem;
		private MenuItem editCommentMenuItem;
		private EventCommentData eventCommentsData;


		public ItemViewHolder(View itemView, EventCommentItemClickListener listener, Typeface font) {
			super(itemView);
			senderUserNameTextView = (TextView) itemView
					.findViewById(R.id.textView_comment_my_route_title);
			createdDateTextView = (TextView) itemView
					.findViewById(R.id.my_route_list_created_date);
			commentDiscriptionTextView = (TextView) itemView
					.findViewById(R.id.textView_comment_my_route_list);
			// LinkMovementMethod is what routes taps inside the text to the ClickableSpans added
			// by getSpannableString; without it tagged names would not respond.
			commentDiscriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
			userImageview = (CircularImageView) itemView
					.findViewById(R.id.my_route_comment_list_image);
			likeTextView=(TextView)itemView
					.findViewById(R.id.textView_comment_likes_list);
			backView =(RelativeLayout)itemView.findViewById(R.id.front);
			settingImageView =(ImageView)itemView.findViewById(R.id.setting_menu_image_view);
			senderUserNameTextView.setTypeface(font);
			createdDateTextView.setTypeface(font);
			commentDiscriptionTextView.setTypeface(font);
			likeTextView.setTypeface(font);
			this.backView.setOnClickListener(this);
			userImageview.setOnClickListener(this);
			settingImageView.setOnClickListener(this);

			itemClickListener=listener;

			// Built once per holder, but it reads eventCommentsData when an item is tapped, so it
			// acts on whichever comment is bound at that moment; the null checks cover a tap
			// before any bind.
			menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					//Handle the click on the corresponding menu item here
					switch(item.getItemId()){
						case R.id.delete_comment_icon:
							if(eventCommentsData!=null){
								itemClickListener.onDeletecomment(eventCommentsData,getLayoutPosition());
							}
							break;
						case R.id.like_comment_icon:
							if(eventCommentsData!=null){
								itemClickListener.onLikeEventComment(eventCommentsData,getLayoutPosition());
							}
							break;

					}

					return false;
				}
			};


		}

		public void setItem(Context mContext, EventCommentData data,int position) {
			// Must be assigned before prepareDeleteMenu, which reads it to choose the visible menu
			// items.
			eventCommentsData = data;
			prepareDeleteMenu(mContext);
			if (position % 2 == 0) {
				backView.setBackgroundColor(mContext.getResources().getColor(R.color.list_color2));
			} else {
				backView.setBackgroundColor(mContext.getResources().getColor(R.color.list_color1));

			}
			senderUserNameTextView.setText(data.getFullName());
			// A null date leaves the TextView untouched, so a recycled row keeps the date text it
			// last showed.
			if(data.getCommentDate()!=null){
				createdDateTextView.setText(data.getCommentDate());
			}
			// Plain text is set first and overwritten with the styled version only when tagged
			// names are present.
			commentDiscriptionTextView.setText(data.getDescription());

			if (data.getTagProfileName() != null && data.getTagProfileName().length() > 0) {
				commentDiscriptionTextView.setText(getSpannableString(mContext, data.getDescription(), data.getTagProfileId(), data.getTagProfileName(),itemClickListener,data));
			}
			// Only counts above 1 take the plural: 0 gives "0 Like", 1 gives "1 Like", 2 gives "2
			// Likes".
			likeTextView.setText(String.valueOf(data.getCommentLikeCount() > 1 ? data.getCommentLikeCount() + " Likes" : data.getCommentLikeCount() + " Like"));
			// The same dimension is passed for both width and height, so a square image size is
			// requested.
			ImageLoader.getInstance().displayImage(
					Common.getImageUrl(data.getPhotoURL(),
							(int) mContext.getResources().getDimension(
									R.dimen.myride_comment_list_imageview_widht),
							(int) mContext.getResources().getDimension(
									R.dimen.myride_comment_list_imageview_widht)),
					userImageview, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);

		}


		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.front:
					itemClickListener.onclickFrontView(eventCommentsData);
					break;
				case R.id.my_route_comment_list_image:
					itemClickListener.onProfileImageClicked(eventCommentsData);
					break;
				case R.id.setting_menu_image_view:
					// menuHelper is created by prepareDeleteMenu during setItem, so the menu can
					// be shown only on a row that has been bound.
					menuHelper.show();
					break;
				default:
					break;

			}

		}

		private void prepareDeleteMenu(Context mContext) {
			// A new PopupMenu and helper replace the previous ones on every bind, so the menu
			// follows the current comment and login state.
			popupMenu = new PopupMenu(itemView.getContext(),settingImageView);
			popupMenu.getMenuInflater().inflate(R.menu.event_comment_menu, popupMenu.getMenu());
			// Now we need a MenuPopupHelper to help us launch the menu
			menuHelper = new MenuPopupHelper(itemView.getContext(), (MenuBuilder) popupMenu.getMenu(), settingImageView);

			// if the menu is built, we can force it to show icons in the popup
			menuHelper.setForceShowIcon(true);
			popupMenu.setOnMenuItemClickListener(menuItemClickListener);
			// Items are fetched by index, so event_comment_menu must keep the order like, delete,
			// edit; the edit item is hidden in every case.
			likeCommentMenuItem =popupMenu.getMenu().getItem(0);// like Menu item
			deleteCommentMenuItem =popupMenu.getMenu().getItem(1);// delete Menu item
			editCommentMenuItem =popupMenu.getMenu().getItem(2);// Edit Menu item
			editCommentMenuItem.setVisible(false);


			// The author's profile id is compared as a long with the logged-in user's id. On
			// someone else's comment only Like shows, disabled if the user already liked it; on
			// the user's own comment only Delete shows.
			if (eventCommentsData.getFromUserProfileId() != Long.valueOf(LoginManager.getInstance(mContext).getUserId()).longValue()) {
				deleteCommentMenuItem.setVisible(false);
				likeCommentMenuItem.setVisible(true);
				if(eventCommentsData.isUserLikeIt()){
					likeCommentMenuItem.setEnabled(false);

				}else{
					likeCommentMenuItem.setEnabled(true);
				}

			}else{
				likeCommentMenuItem.setVisible(false);
				deleteCommentMenuItem.setVisible(true);
			}



		}

	}

	public interface EventCommentItemClickListener {
		public void onDeletecomment(EventCommentData data,int position);
		public void onProfileImageClicked(EventCommentData data);
		public void onclickFrontView(EventCommentData data);
		public void onLikeEventComment(EventCommentData data,int position);
		public void onTaggedUserClick(long id);
	}

	/**
	 * Names and ids are split on commas and matched by index to placeholders numbered from 1. For
	 * text "Hi para:1", names "Ann" and ids "42": para:1 is found at 3, the text becomes "Hi Ann",
	 * and characters 3 to 6 are coloured and made clickable for id 42.
	 */
	private static SpannableString getSpannableString(Context context, String paraString, String profileIDs, String profileNames, EventCommentItemClickListener itemClickListener, EventCommentData data) {
		String finalString = paraString;
		int[] positions;
		String ids[] = profileIDs.split(",");
		String names[] = profileNames.split(",");
		positions = new int[names.length];

		// replacing string : para:1 with user names
		int i;
		for (i = 0; i < names.length; i++) {
			// Each index is taken from the string with earlier placeholders already replaced, and
			// replace swaps every occurrence of this placeholder; an absent placeholder records -1
			// and later gets no span.
			positions[i] = finalString.indexOf("para:" + (i + 1), 0);
			if (positions[i] >= 0)
				finalString = finalString.replace("para:" + (i + 1), names[i]);
		}
		SpannableString spannableString = new SpannableString(finalString);

		for (i = 0; i < names.length; i++) {
			if (positions[i] >= 0) {

				// color text of user name
				spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.my_route_fragment_sender_userText_color)), positions[i], (positions[i] + names[i].length()), -16777216);

				// The click span carries the id string at the same index as the name it covers.
				spannableString.setSpan(new UserNameClickableSpan(ids[i], itemClickListener, data), positions[i], (positions[i] + names[i].length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}

	private static class UserNameClickableSpan extends ClickableSpan {

		String uniqueValue;
		EventCommentItemClickListener itemClickListener;
		EventCommentData mData;

		public UserNameClickableSpan(String usValue,EventCommentItemClickListener listener, EventCommentData data) {
			uniqueValue = usValue;
			itemClickListener = listener;
			mData = data;
		}

		@Override
		public void onClick(View tv) {
			// The id string is parsed only when tapped, so a non-numeric id throws
			// NumberFormatException at that moment.
			itemClickListener.onTaggedUserClick(Long.valueOf(uniqueValue));
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Not calling super skips ClickableSpan's default link colour and underline, so the
			// ForegroundColorSpan colour shows without an underline.
			ds.setUnderlineText(false);
		}
	}
}
