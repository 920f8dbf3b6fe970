/*
 * Shows the users who liked an event in a RecyclerView, each row with name, last login, location,
 * distance, avatar and a navigation button. Holders are created with the shared
 * EventLikeItemClickListener and font, bound through setItem with the Context captured when a
 * holder was made, and report taps with the bound item but no position. Missing values get fixed
 * texts: a zero distance reads "Close by" and a null location reads "N/A". The caller's list is
 * held directly as the inherited data field rather than copied.
 */
package com.valnetia.life.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnetia.life.R;
import com.valnetia.life.common.Common;
import com.valnetia.life.datamodel.EventLikeUserListData;
import com.valnetia.life.fragments.BaseFragment;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.List;

public class EventLikedUserListAdapter extends
        LoadMoreBaseAdapter<EventLikeUserListData, EventLikedUserListAdapter.ItemViewHolder> {
    /**
     * Set from the parent in onCreateDataViewHolder and passed to setItem on every bind for
     * colours, image sizes and the image URL.
     */
    private Context mContext;
    private Typeface defaultFontOne;
    private EventLikeItemClickListener eventLikeItemClickListener;

    public EventLikedUserListAdapter(final List<EventLikeUserListData> eventlikedList, EventLikeItemClickListener listener, Typeface defaultFontOne) {
        setList(eventlikedList);
        this.defaultFontOne = defaultFontOne;
        eventLikeItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(final ViewGroup parent,
                                                          final int viewType) {
        mContext = parent.getContext();
        final View postView = LayoutInflater.from(mContext).inflate(
                R.layout.fragment_event_liked_list_row, parent, false);
        return new ItemViewHolder(postView, eventLikeItemClickListener, defaultFontOne);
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
     * Keeps the caller's list itself, with no copy.
     */
    private void setList(List<EventLikeUserListData> notificationList) {
        data = notificationList;
    }


    /**
     * The held list is cleared before the new one is assigned, unless the caller passes the list
     * already held.
     */
    public void replaceData(List<EventLikeUserListData> dataModelList) {
        // Clearing the very list being passed in would empty it before it is taken back, leaving
        // the adapter with no rows.
        if (data != dataModelList) {
            data.clear();
        }
        setList(dataModelList);
        notifyDataSetChanged();
    }


    /**
     * Holds one row's views and its bound item; all three tappable views share this holder's
     * onClick, which tells them apart by view id.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        private TextView likedUserNameTextView;
        private TextView eventListLastLoginTextView;
        private TextView eventListLocationTextView;
        private TextView eventListDistanceTextView;
        private Button navigationButton;
        private ImageView userImageview;
        private RelativeLayout backView;
        private EventLikeUserListData mEventLikeData;
        private EventLikeItemClickListener itemClickListener;


        public ItemViewHolder(View itemView, EventLikeItemClickListener listener, Typeface font) {
            super(itemView);
            likedUserNameTextView = (TextView) itemView
                    .findViewById(R.id.event_liked_list_title);
            eventListLastLoginTextView = (TextView) itemView
                    .findViewById(R.id.event_list_lastLoginTextView);
            eventListLocationTextView = (TextView) itemView
                    .findViewById(R.id.event_list_LocationTextView);
            eventListDistanceTextView = (TextView) itemView
                    .findViewById(R.id.event_list_distanceTextView);
            navigationButton=(Button)itemView
                    .findViewById(R.id.event_list_navigationButton);
            userImageview = (ImageView) itemView
                    .findViewById(R.id.event_liked_list_image);
            backView =(RelativeLayout)itemView.findViewById(R.id.front);

            likedUserNameTextView.setTypeface(font);
            eventListDistanceTextView.setTypeface(font);
            eventListLastLoginTextView.setTypeface(font);
            eventListLocationTextView.setTypeface(font);
            eventListLastLoginTextView.setTypeface(font);



            userImageview.setOnClickListener(this);
            navigationButton.setOnClickListener(this);
            backView.setOnClickListener(this);


            itemClickListener=listener;


        }

        public void setItem(Context mContext, EventLikeUserListData data,int position) {
            // Stored before the views are filled so any later tap reports the item this row
            // currently shows.
            mEventLikeData=data;
            // Even positions get list_color2 and odd ones list_color1, so neighbouring rows always
            // differ.
            if (position % 2 == 0) {
                backView.setBackgroundColor(mContext.getResources().getColor(R.color.list_color2));
            } else {
                backView.setBackgroundColor(mContext.getResources().getColor(R.color.list_color1));

            }

            likedUserNameTextView.setText(data.getUserName());
            eventListLastLoginTextView.setText(data.getLastLogin());
            // Any non-zero distance is shown as its String.valueOf form followed by
            // BaseFragment.distanceUnit; only exactly 0 shows "Close by".
            if(data.getDistance() != 0){
                eventListDistanceTextView.setText(String.valueOf(data.getDistance()) + BaseFragment.distanceUnit);
            }else{
                eventListDistanceTextView.setText("Close by");
            }
            // Only null falls back to "N/A"; an empty string is set as it is.
            if(data.getGeoLocation() !=null){
                eventListLocationTextView.setText(data.getGeoLocation());
            }else{
                eventListLocationTextView.setText("N/A");
            }
            // Pixel sizes from getDimension are truncated to int before the image URL is built
            // from the user photo.
            ImageLoader.getInstance().displayImage(
                    Common.getImageUrl(data.getUserPhoto(),
                            (int) mContext.getResources().getDimension(
                                    R.dimen.image_size_rect_width_small),
                            (int) mContext.getResources().getDimension(
                                    R.dimen.image_size_rect_height_small)),
                    userImageview, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
        }


        @Override
        public void onClick(View v) {
            // The clicked view's id picks the callback, and each one passes the item stored by the
            // last setItem.
            switch (v.getId()) {
                case R.id.front:
                    itemClickListener.onListClicked(mEventLikeData);
                    break;
                case R.id.event_liked_list_image:
                    itemClickListener.onProfileImageClicked(mEventLikeData);
                    break;
                case R.id.event_list_navigationButton:
                    itemClickListener.onNavigationButtonClicked(mEventLikeData);
                    break;
                default:
                    break;

            }

        }
    }

    public interface EventLikeItemClickListener {
        public void onProfileImageClicked(EventLikeUserListData data);
        public void onListClicked(EventLikeUserListData data);
        public void onNavigationButtonClicked(EventLikeUserListData data);
    }
}
