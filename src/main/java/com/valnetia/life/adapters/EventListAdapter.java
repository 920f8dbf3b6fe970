/*
 * Feeds event and restaurant rows into a paged RecyclerView list, built on LoadMoreBaseAdapter,
 * which holds the data list and decides view types. The adapter keeps the EventData list and
 * creates an ItemViewHolder for each inflated row. On bind it hands that row's EventData to the
 * holder, which fills the texts, image and type icon, and builds a long-press popup menu for
 * non-restaurant rows. Row clicks and the menu's attend choice go out through
 * EventItemClickListener, while updateData and removeData change the list and redraw it. The
 * context captured when a row is created is reused by every later bind.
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

import com.taltatia.lib.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnetia.life.R;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.EventData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EventListAdapter extends LoadMoreBaseAdapter<EventData, EventListAdapter.ItemViewHolder> {

    /**
     * Handed to every holder this adapter creates, so all rows report to the same listener.
     */
    private EventItemClickListener mEventItemClickListener;
    /**
     * Taken from the parent in onCreateDataViewHolder. Binds use it for resources and for
     * LoginManager, and RecyclerView creates a holder before it binds one, so it is set by the
     * time it is read.
     */
    private Context mContext;
    private Typeface defaultFontOne;
    /**
     * Static and shared by all instances. It parses start dates in "MM/dd/yyyy HH:mm" form with
     * 24-hour time, and the US locale keeps the pattern's parsing fixed.
     */
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
    /**
     * Prints a parsed start in 12-hour time, so 18:30 becomes "06:30 PM".
     */
    private static SimpleDateFormat DATE_FORMAT_TO_TIME = new SimpleDateFormat("hh:mm a", Locale.US);
    /**
     * Prints the abbreviated month name followed by a two-digit day, such as a month name then
     * "05".
     */
    private static SimpleDateFormat DATE_FORMAT_TO_DATE = new SimpleDateFormat("MMM dd", Locale.US);

    /**
     * The caller's list is stored as given rather than copied, so later changes the caller makes
     * to it show up after the next notify.
     */
    public EventListAdapter(List<EventData> eventList,
                            EventItemClickListener listener, Typeface defaultFont) {
        setList(eventList);
        defaultFontOne = defaultFont;
        mEventItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View postView = LayoutInflater.from(mContext).inflate(R.layout.fragment_event_list_map_row, parent, false);
        return new ItemViewHolder(postView, mEventItemClickListener, defaultFontOne);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // view type 2 is a data row
        if (getItemViewType(position) == 2) {
            bindCommentsViewHolder((ItemViewHolder) holder, position);
        }
    }

    /**
     * Looks up the row's EventData by adapter position and passes it on with the context captured
     * at creation time.
     */
    private void bindCommentsViewHolder(final ItemViewHolder itemViewHolder,final int position) {
        final EventData eventData = data.get(position);
        itemViewHolder.setItem(mContext, eventData,position);
    }

    private void setList(List<EventData> eventList) {
        this.data = eventList;
    }

    /**
     * Empties the currently held list, points the adapter at the new one and redraws every row.
     */
    public void replaceData(List<EventData> dataModelList) {
        data.clear();
        setList(dataModelList);
        notifyDataSetChanged();
    }

    /**
     * Removes the item at this adapter position, then redraws the whole list rather than just one
     * item.
     */
    public void removeData(int position){
        this.data.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Maps the chosen menu text to an attended code: "Going" gives 1, "Might Go" gives 2, and any
     * other text gives 3. Because prepareEventMenu treats 1 to 3 as attending, the row shows the
     * already-attending icon after it is rebound.
     */
    public void updateData(int position, CharSequence item){

        if(item.equals("Going")){
            this.data.get(position).setAttended(1);
        }else if(item.equals("Might Go")){
            this.data.get(position).setAttended(2);
        }else{
            this.data.get(position).setAttended(3);
        }
        notifyDataSetChanged();
    }

    /**
     * Callbacks a row sends out. Each one receives the EventData bound to that row, and the attend
     * callback also gets the row's current layout position.
     */
    public interface EventItemClickListener {
        void onNavigateTo(EventData jobData);
        void onAttendEvent(EventData jobData,int pos);
        void onNotificationClicked(EventData jobData);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener{
        TextView eventTitleTextView;
        TextView eventsubTitleTextView;
        TextView StartDateTextView;
        CircularImageView eventImageView;
        TextView venueTextView;
        TextView distanceTextView;
        TextView eventTimeTextView;
        private LinearLayout date_time_layout;
        private ImageView filterTypeImage;
        private ImageView navigateIcon;
        /**
         * Replaced on each bind, so clicks and menu choices always act on the event bound most
         * recently.
         */
        private EventData mEventData;
        private LinearLayout front;
        private EventItemClickListener itemClickListener;
        private PopupMenu popupMenu;
        private MenuPopupHelper menuHelper;
        private PopupMenu.OnMenuItemClickListener menuItemClickListener;
        private MenuItem attendMenuItem;

        /**
         * Looks up each view once, then wires clicks on the front area (click and long press) and
         * on the navigate icon. It applies the font to five text views, and the venue text keeps
         * its own font. It also creates the single menu listener that every popup built later
         * reuses.
         */
        public ItemViewHolder(View itemView, EventItemClickListener listener, Typeface defaultFont) {
            super(itemView);
            this.eventTitleTextView = (TextView) itemView.findViewById(R.id.textView_event_eventtitle);
            this.eventsubTitleTextView = (TextView) itemView.findViewById(R.id.textView_job_event_sub_title);
            this.StartDateTextView = (TextView) itemView.findViewById(R.id.textView_eventstart_date);
            this.venueTextView = (TextView) itemView.findViewById(R.id.textView_venue_add);
            this.distanceTextView=(TextView) itemView.findViewById(R.id.textView_event_distance_textview);
            this.eventTimeTextView=(TextView) itemView.findViewById(R.id.textView_time);
            this.eventImageView=(CircularImageView) itemView.findViewById(R.id.imageView_event_image);
            this.date_time_layout=(LinearLayout) itemView.findViewById(R.id.date_time_layout);
            this.filterTypeImage=(ImageView) itemView.findViewById(R.id.selected_filter_type_image);
            this.navigateIcon = (ImageView) itemView.findViewById(R.id.navigate_to_event);
            this.front = (LinearLayout) itemView.findViewById(R.id.front);
            this.front.setOnClickListener(this);
            this.front.setOnLongClickListener(this);
            this.navigateIcon.setOnClickListener(this);
            this.eventsubTitleTextView.setTypeface(defaultFont);
            this.distanceTextView.setTypeface(defaultFont);
            this.StartDateTextView.setTypeface(defaultFont);
            this.eventTitleTextView.setTypeface(defaultFont);
            this.eventTimeTextView.setTypeface(defaultFont);
            itemClickListener = listener;
            // Only menu_attend does anything. It reports getLayoutPosition at the moment of the
            // click, not the position from bind time, and it returns false.
            menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    switch (item.getItemId()) {

                        case R.id.menu_attend:
                            if (mEventData != null) {
                                itemClickListener.onAttendEvent(mEventData,getLayoutPosition());
                            }
                            break;
                    }
                    return false;
                }
            };
        }


        /**
         * Restaurant rows (isRestaurant 1) hide the date and time block and get no menu. Every
         * other row rebuilds its menu on each bind, so the attend icon follows the current
         * attended value.
         */
        public void setItem(Context mContext, EventData data, int pos) {
            mEventData=data;

            if(data.getIsRestaurant()==1){
                date_time_layout.setVisibility(View.GONE);
            }else{
                prepareEventMenu(mContext, mEventData);
                date_time_layout.setVisibility(View.VISIBLE);
            }

            // The distance text always says miles, whatever unit the venue text uses for
            // restaurants below.
            distanceTextView.setText(String.valueOf(data.getDistance())+" miles");
            eventTitleTextView.setText(data.getEventTitle());
            eventsubTitleTextView.setText(data.getDetailsDescription());
            // When parsing fails the error is only printed, and the date and time views keep
            // whatever text they already had.
            if(data.getStartDate()!=null) {
                Date date = null;
                try {
                    date = DATE_FORMAT.parse(data.getStartDate());
                    StartDateTextView.setText(DATE_FORMAT_TO_DATE.format(date));
                    eventTimeTextView.setText(DATE_FORMAT_TO_TIME.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Restaurants show their logo URL directly and put the distance plus the logged-in
            // user's distance unit in the venue text. Events show the creator's profile picture,
            // sized by the event image dimensions, and show the venue name, or the city when there
            // is no venue name.
            if(data.getIsRestaurant()==1) {
                ImageLoader.getInstance().displayImage(data.getEventLogo(), eventImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
                venueTextView.setText(String.valueOf(data.getDistance()) + " " + LoginManager.getInstance(mContext).getUserData().getDistanceUnit());
            }else{
                ImageLoader.getInstance().displayImage(Common.getImageUrl(data.getCreatedUserProfilePic(),(int)mContext.getResources().getDimension(R.dimen.image_size_rect_width_event),(int)mContext.getResources().getDimension(R.dimen.image_size_rect_height_event)), eventImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
                if(data.getVenueName()!=null) {
                    venueTextView.setText(data.getVenueName());
                }else{
                    venueTextView.setText(data.getCity());
                }
            }
            // Hangout type ids 1 to 6 each pick their own icon: eat, do, drink, sleep, go and
            // sites.
            if(data.getHangoutTypeId()==1){
                filterTypeImage.setImageResource(R.drawable.eat_image);
            }else if(data.getHangoutTypeId()==2){
                filterTypeImage.setImageResource(R.drawable.do_image);
            }else if(data.getHangoutTypeId()==3){
                filterTypeImage.setImageResource(R.drawable.drink_image);
            }else if(data.getHangoutTypeId()==4){
                filterTypeImage.setImageResource(R.drawable.sleep_image);
            }else if(data.getHangoutTypeId()==5){
                filterTypeImage.setImageResource(R.drawable.go_image);
            }else if(data.getHangoutTypeId()==6){
                filterTypeImage.setImageResource(R.drawable.sites_image);
            }
        }

        /**
         * A tap on the front area goes to onNotificationClicked, and a tap on the navigate icon
         * goes to onNavigateTo. Both pass the last bound event.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.front:
                    itemClickListener.onNotificationClicked(mEventData);
                    break;

                case R.id.navigate_to_event:
                    itemClickListener.onNavigateTo(mEventData);
                    break;

            }
        }

        @Override
        public boolean onLongClick(View v) {
            // menuHelper is created only in prepareEventMenu, which runs only for non-restaurant
            // rows, so the same check guards show(). This always returns true, which consumes the
            // long press so no click follows it.
            if(mEventData.getIsRestaurant()!=1){
                menuHelper.show();
            }
            return true;
        }

        /**
         * Builds a new popup anchored to the front area on each bind. The MenuPopupHelper wraps
         * the same menu with icons forced visible, and that helper is what a long press shows. The
         * first item of event_list_menu is taken as the attend item.
         */
        private void prepareEventMenu(Context mContext, EventData mEventData) {
            popupMenu = new PopupMenu(itemView.getContext(),front);
            popupMenu.getMenuInflater().inflate(R.menu.event_list_menu, popupMenu.getMenu());
            menuHelper = new MenuPopupHelper(itemView.getContext(), (MenuBuilder) popupMenu.getMenu(), front);
            menuHelper.setForceShowIcon(true);
            popupMenu.setOnMenuItemClickListener(menuItemClickListener);
            attendMenuItem = popupMenu.getMenu().getItem(0);
            // Codes 1, 2 and 3, the values updateData sets, get the already-attending icon, and
            // any other value gets the plain attending icon. The item is enabled in both cases.
            if(mEventData.isAttended()==1 || mEventData.isAttended()==2 || mEventData.isAttended()==3){
                attendMenuItem.setIcon(R.drawable.menu_ic_already_attending);
                attendMenuItem.setEnabled(true);
            }else{
                attendMenuItem.setIcon(R.drawable.menu_ic_attending);
                attendMenuItem.setEnabled(true);
            }
        }
    }
}
