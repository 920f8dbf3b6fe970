/*
 * Shows the attendees of an event, passed in as a JSON array in the fragment arguments, as one
 * list split into two headed sections: rows with isFriend 1 or 2 or the logged-in user's own id
 * come first, then all others. ItemsAdapter keeps headers and people in one flat list and records
 * the header positions so it can pick a row layout. Its TextFilter searches by name and rebuilds
 * the same two sections from the matches. Tapping the friend button on a not-friend row opens an
 * inline request panel whose spinner lists circle groups copied from MainActivity.CircleGroups.
 * Sending posts the request with Volley; when a response arrives, the panel is hidden and the
 * parent EventAttendeeFragment is asked to refresh.
 */
package com.valnetia.life.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.CircleGroupData;
import com.valnetia.life.datamodel.EventAttendeesDataModel;
import com.valnetia.life.sidebar.SideBar;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class EventAttendeeSubFragment extends BaseFragment implements
		View.OnClickListener,AdapterView.OnItemSelectedListener {

	/**
	 * Argument key whose value must be a JSON array of EventAttendeesDataModel; onCreateView
	 * decodes it with Gson.
	 */
	public static final String KEY_ATTENDEES_DATA = "eventattendeedata";
	/**
	 * Attendees decoded from the arguments. This stays null when the key is absent, and then the
	 * not-found text is shown instead of the list.
	 */
	private EventAttendeesDataModel[] mFilteredAttendees;
	private ListView attendeeListView;
	private TextView dataNotFoundText;
	private SideBar indexBar;
	/**
	 * Kept across view recreation: onCreateView builds the tree only while this is null and
	 * returns the same instance afterwards, so the list and adapter are built once.
	 */
	private View rootView,friendRequestView;
	private Spinner friendRequestGroupSpinner;
	private EditText friendRequestMessageEditText;
	private FriendsGroupAdapter mFriendsGroupAdapter;
	/**
	 * Shared by reference with FriendsGroupAdapter, so refilling it and calling
	 * notifyDataSetChanged updates the spinner; spinner positions index straight into it.
	 */
	private ArrayList<CircleGroupData> mCircleGroupDataList = new ArrayList<CircleGroupData>();
	private ActionBar actionBar;
	/**
	 * Row whose friend button was last tapped; setupFriendRequestView and the request parameters
	 * both read it, so it must be set before the panel opens.
	 */
	private EventAttendeesDataModel mAttendeeData;
	
	/**
	 * Circle group sent with a request; stays -1 until the spinner reports a selection.
	 */
	private long selectedGroupId = -1;
    private int friendRequestPosition;   
    private ArrayList<EventAttendeesDataModel> mAttendeesDataList = new ArrayList<EventAttendeesDataModel>();	
	ItemsAdapter adapter;

	/**
	 * Returns a fragment without arguments; the caller must attach a Bundle carrying
	 * KEY_ATTENDEES_DATA before it is shown, or only the not-found text appears.
	 */
	public static EventAttendeeSubFragment getInstance(){
		EventAttendeeSubFragment fragment = new EventAttendeeSubFragment();
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {

			// The title is set on every call, outside the rootView check, so it is restored when
			// the fragment comes back from the back stack.
			actionBar = ((AppCompatActivity) getActivity())
					.getSupportActionBar();
			actionBar.setTitle("Who's Going");
			if (rootView == null) {
				if (getArguments() != null
						&& getArguments().containsKey(KEY_ATTENDEES_DATA)) {
	                Gson gson = new Gson();
	                mFilteredAttendees = gson.fromJson(getArguments()
	                		                       .getString(KEY_ATTENDEES_DATA), EventAttendeesDataModel[].class);
				}
				rootView = inflater.inflate(
						R.layout.event_attendee_sub_fragment, container, false);
				attendeeListView = (ListView)rootView.findViewById(R.id.event_attendee_sub_List_View);
				dataNotFoundText = (TextView)rootView.findViewById(R.id.attendees_list_search_NoRecordText);
				friendRequestView = (View)rootView.findViewById(R.id.friend_requestView);
				indexBar = (SideBar) rootView.findViewById(R.id.sideBar);
				// The request panel starts hidden; animateFriendRequestView toggles it.
				friendRequestView.setVisibility(View.GONE);
				friendRequestGroupSpinner = (Spinner) friendRequestView
						.findViewById(R.id.friend_request_popup_groupSpinner);
				friendRequestGroupSpinner = (Spinner) friendRequestView
						.findViewById(R.id.friend_request_popup_groupSpinner);
				friendRequestGroupSpinner.setOnItemSelectedListener(this);
				friendRequestMessageEditText = (EditText) friendRequestView
						.findViewById(R.id.friend_request_popup_messageEditText);
				friendRequestView.findViewById(
						R.id.friend_request_popup_cancelTextView)
						.setOnClickListener(this);
				friendRequestView.findViewById(
						R.id.friend_request_popup_sendRequestTextView)
						.setOnClickListener(this);

				Spinner spinner = (Spinner) rootView
						.findViewById(R.id.friend_request_popup_groupSpinner);
				mFriendsGroupAdapter = new FriendsGroupAdapter(getActivity(),
						R.layout.friend_group_spinner_item,
						R.id.textView1, mCircleGroupDataList);

				spinner.setAdapter(mFriendsGroupAdapter);
				friendRequestGroupSpinner.setOnItemSelectedListener(this);
				
				// Rows are added below before the adapter is attached to the list at the end of
				// this block.
				adapter = new ItemsAdapter(getActivity());
				indexBar.setSize((int) getResources().getDimension(
						R.dimen.textview_size_s3),
						(int)getResources().getDimension(
						R.dimen.side_bar_letter_height));
				indexBar.setListView(attendeeListView);
				 // With no attendees, the list gets no adapter and only the not-found text is
				 // shown.
				 if (mFilteredAttendees!= null && mFilteredAttendees.length > 0){
					 indexBar.setVisibility(View.VISIBLE);				    
				    if (!mAttendeesDataList.isEmpty()) {
				    	mAttendeesDataList.clear();
				    }
				    
				    ArrayList<EventAttendeesDataModel> mTempFriendAttendeeList = new ArrayList<>();
				    ArrayList<EventAttendeesDataModel> mTempNonFriendAttendeeList = new ArrayList<>();
				    
				    int i;
				    // Each section keeps the argument order. Example: A (isFriend 0), B (isFriend
				    // 1) and C (the logged-in user) give known [B, C] and other [A].
				    for (i = 0; i < mFilteredAttendees.length; i++) {
						// friends, pending requests and the current user go into the "known" section
						if(mFilteredAttendees[i].getIsFriend()==1 ||
								mFilteredAttendees[i].getIsFriend()==2 ||
								Integer.valueOf(mFilteredAttendees[i].getUserProfileId()).intValue()==(LoginManager.getInstance(getActivity()).getUserData().getUserProfileId())){
							mTempFriendAttendeeList.add(mFilteredAttendees[i]);
						}else{
							mTempNonFriendAttendeeList.add(mFilteredAttendees[i]);
						}
					}	
				    // Layout with 3 known and 2 other attendees: header at 0, known rows 1-3,
				    // header at 4, other rows 5-6, and the adapter records header positions 0 and
				    // 4. A header is added only for a non-empty section.
				    if(mTempFriendAttendeeList.size()>0){
				    	EventAttendeesDataModel mTempEvent = new EventAttendeesDataModel();
				    	mTempEvent.setSeactionHeader("Roamers You Know");
				    	adapter.addSectionHeaderItem(mTempEvent);
					    for (i = 0; i < mTempFriendAttendeeList.size(); i++) {
						    adapter.addItem(mTempFriendAttendeeList.get(i));
					    }
				    int sec = mTempFriendAttendeeList.size()+2;
		
					if(mTempNonFriendAttendeeList.size()>0){
						EventAttendeesDataModel mTempEventFri = new EventAttendeesDataModel();
						mTempEventFri.setSeactionHeader("Roamers You May Not Know");
						adapter.addSectionHeaderItem(mTempEventFri);
						for ( int j = 0; j < mTempNonFriendAttendeeList.size(); j++) {
							adapter.addItem(mTempNonFriendAttendeeList.get(j));
						}
				    }
				}else{
					// With no known attendees, the list starts directly with the other-attendees
					// header at position 0.
					if(mTempNonFriendAttendeeList.size()>0){
					EventAttendeesDataModel mTempEventFri = new EventAttendeesDataModel();
					mTempEventFri.setSeactionHeader("Roamers You May Not Know");
					adapter.addSectionHeaderItem(mTempEventFri);
					for ( int j = 0; j < mTempNonFriendAttendeeList.size(); j++) {
						adapter.addItem(mTempNonFriendAttendeeList.get(j));
					}
			    }
				
				}
					 
				attendeeListView.setAdapter(adapter);			
			 } else {
				dataNotFoundText.setVisibility(View.VISIBLE);
			}
			// Groups already loaded by MainActivity are copied now; otherwise the activity is
			// asked to fetch them, and updateGroupData copies them in when it is invoked.
			if (MainActivity.CircleGroups != null) {
				mCircleGroupDataList.clear();
				mCircleGroupDataList.addAll(Arrays
						.asList(MainActivity.CircleGroups));
				mFriendsGroupAdapter.notifyDataSetChanged();
			} else
				((MainActivity) getActivity()).checkAndGetGroupData();
		}
		return rootView;
	}
	
	/**
	 * Runs the adapter's name filter. The null-view check skips calls while the fragment has no
	 * view. Filtering runs on a worker thread, and the list changes only when the results are
	 * published.
	 */
	public void doSearch(CharSequence query) {
		if (getView() == null)
			return;
		adapter.getFilter().filter(query);
	}

	/**
	 * Home pops this fragment through activityCallback; any other item returns false so it can be
	 * handled elsewhere.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			activityCallback.popFragments();
			return true;
		default:
			return false;

		}
	}
	
	/**
	 * Copies MainActivity.CircleGroups into the list shared with the spinner adapter, replacing
	 * earlier entries, then redraws the spinner.
	 */
	@Override
	public void updateGroupData() {
		
		mCircleGroupDataList.clear();
		mCircleGroupDataList.addAll(Arrays
				.asList(MainActivity.CircleGroups));
		mFriendsGroupAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Cancel toggles the panel, which is open at that point, so it closes; the message box is then
	 * cleared for the next request.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.friend_request_popup_cancelTextView) {
			animateFriendRequestView();
			commonObj
					.hideKeyboard(friendRequestMessageEditText);
			friendRequestMessageEditText.setText("");
		}
		// The popup stays open until the response handler closes it.
		if (v.getId() == R.id.friend_request_popup_sendRequestTextView) {
			commonObj
					.hideKeyboard(friendRequestMessageEditText);
			sendFriendRequest();
		}
	}
	
	/**
	 * Spinner positions map one to one onto mCircleGroupDataList because the adapter is built on
	 * that same list.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long l) {

		if (parent.getId() == R.id.friend_request_popup_groupSpinner) {
			selectedGroupId = mCircleGroupDataList.get(position)
					.getCircleGroupId();
		}

	}

   @Override
   public void onNothingSelected(AdapterView<?> adapterView) {
    // Ignore
   }
	
	/**
	 * Fills the panel for mAttendeeData with a photo sized to the popup dimensions, the name and a
	 * default group. With more than one group the entry at index 1 is preselected, otherwise the
	 * first; for example, groups [A, B, C] start on B.
	 */
	private void setupFriendRequestView() {

		mImageLoader
				.displayImage(
						Common
								.getImageUrl(
										mAttendeeData.getUserPhoto(),
										(int) getResources()
												.getDimension(
														R.dimen.popup_image_width),
										(int) getResources()
												.getDimension(
														R.dimen.popup_image_height)),
						((ImageView) friendRequestView
								.findViewById(R.id.friend_request_popup_ImageView)),
						ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);

		((TextView) friendRequestView
				.findViewById(R.id.friend_request_popup_titleTextView))
				.setText(mAttendeeData.getUserName());
		friendRequestGroupSpinner.setSelection(mCircleGroupDataList.size() > 1 ? 1 : 0);
	}
	
	/**
	 * A visible panel is hidden. A hidden one is refilled from mAttendeeData before it is shown,
	 * so it never shows the previous row's data.
	 */
	private void animateFriendRequestView() {

		if (friendRequestView.getVisibility() == View.VISIBLE)
			friendRequestView.setVisibility(View.GONE);
		else {
			setupFriendRequestView();
			friendRequestView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Posts a friend request from the logged-in user to mAttendeeData's user as form parameters,
	 * with the chosen group and typed message. The request is queued only when commonObj reports a
	 * network; otherwise nothing is sent and the panel stays open.
	 */
	private void sendFriendRequest() {

		StringRequest sr = null;
		try {
			final String uri = Common.BASE_URL + "Friend/PostInsertFriend";

			sr = new StringRequest(Request.Method.POST, uri,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							// The fragment's view may be gone by the time the response arrives;
							// its widgets would then be stale, so the handler stops.
							if (getView()== null)
								return;
							CommonApplication.getInstance().logDebug(response.toString());							
								JSONObject responseObject;
								try {
									responseObject = new JSONObject(response);
									// Only Status 1 shows the server message and clears the typed
									// text; other statuses and unparsable bodies go straight on to
									// closing the panel.
									if (responseObject
											.getInt("Status") == 1) {										
										commonObj.showAlertDialog(responseObject.getString("Message"));
										friendRequestMessageEditText.setText("");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Runs for every response that gets this far, so the panel closes
								// and the parent refreshes whatever the status. The cast expects
								// this fragment to be nested in an EventAttendeeFragment.
								friendRequestView.setVisibility(View.GONE);
								EventAttendeeFragment frag = (EventAttendeeFragment) getParentFragment();
								if(frag!=null){
									frag.doRefreshData();
								}
								
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (getView()== null)
								return;
							// Errors are only logged; the panel stays open with the message
							// intact, so the user can send again.
							CommonApplication.logErrorAPI(uri,error);
						}
					}) {

				// Volley calls this while sending, so it reads mAttendeeData, selectedGroupId and
				// the message text at that moment. FriendId, ReceiverCircleGroupID, StatusId and
				// ActivityId are fixed values.
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("SenderUserProfileID", LoginManager
							.getInstance(getActivity()).getUserId());
					params.put("ReceiverUserProfileID", String
							.valueOf(mAttendeeData.getUserProfileId()));
					params.put("SenderCircleGroupID", String.valueOf(selectedGroupId));
					params.put("SenderUserName",
							LoginManager.getInstance(getActivity())
									.getUserData().getUserName());
					params.put("Message", String.valueOf(friendRequestMessageEditText.getText().toString()));
					params.put("FriendId", "0");
					params.put("ReceiverCircleGroupID", "0");
					params.put("StatusId", "1");
					params.put("ActivityId", "9");
					return params;
				}

				// Hands the response headers to LoginManager before the body is decoded into a
				// String in the usual way.
				@Override
				protected Response<String> parseNetworkResponse(
						NetworkResponse response) {

					LoginManager.getInstance(getActivity())
							.handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {

					// Every request carries LoginManager's default headers.
					Map<String, String> headerMap = LoginManager.getInstance(
							getActivity()).getDefaultHeaders();
					return headerMap;
				}

			};
		} catch (Exception e) {
			e.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());
		
		if (commonObj.isNetworkAvailable())
			requestQueue.add(sr);
	}
	
	/**
	 * Spinner adapter for circle groups. It holds the same list as the fragment, so getView and
	 * getDropDownView read names from the live data.
	 */
	public class FriendsGroupAdapter extends ArrayAdapter<CircleGroupData> {

		ArrayList<CircleGroupData> mList;

		public FriendsGroupAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<CircleGroupData> objects) {

			super(context, resource, textViewResourceId, objects);
			mList = objects;
		}

		/**
		 * Closed spinner row: inflates friend_group_spinner_item when there is no view to reuse,
		 * then shows the group name.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.friend_group_spinner_item, null);
			}

			((TextView) view.findViewById(R.id.textView1)).setText(mList.get(
					position).getCircleGroupName());
			return view;
		}

		/**
		 * Drop-down rows use their own layout, inflated against the parent without attaching.
		 */
		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {

			View view = convertView;
			if (view == null)
				view = getActivity().getLayoutInflater().inflate(
						R.layout.friend_group_spinner_dropdown_item, parent,
						false);
			((TextView) view.findViewById(R.id.textView1)).setText(mList.get(
					position).getCircleGroupName());
			return view;
		}
	}
	
	/**
	 * Flat list adapter holding header placeholders and attendees together. sectionHeaderlist
	 * holds the positions of header entries and getItemViewType checks it, so it must stay in step
	 * with list; addSectionHeaderItem and publishResults keep them aligned.
	 */
	public class ItemsAdapter extends BaseAdapter implements Filterable,
			SectionIndexer {
		private ArrayList<EventAttendeesDataModel> list = new ArrayList<EventAttendeesDataModel>();
		private ArrayList<Integer> sectionHeaderlist = new ArrayList<Integer>();
		private TextFilter mFilter;
		private final static int TYPE_ITEM = 0;
		private final static int TYPE_SEPARATOR = 1;
		Context context;

		private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
		private LayoutInflater mInflater;

		public ItemsAdapter(Context context) {

			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public void addItem(final EventAttendeesDataModel item) {

			list.add(item);
			notifyDataSetChanged();
		}

		/**
		 * Records the new entry's index as a header position; for example, adding a header to a
		 * list of 4 entries stores 4.
		 */
		public void addSectionHeaderItem(final EventAttendeesDataModel item) {

			list.add(item);
			sectionHeaderlist.add(list.size() - 1);
			notifyDataSetChanged();
		}

		/**
		 * A position found in the header index list is a separator; the lookup is a linear scan,
		 * done once per row bind.
		 */
		@Override
		public int getItemViewType(int position) {

			return sectionHeaderlist.contains(position) ? TYPE_SEPARATOR
					: TYPE_ITEM;
		}

		/**
		 * Two types let the ListView recycle header and attendee views separately, so getView
		 * never receives a header view for an attendee row, or the reverse.
		 */
		@Override
		public int getViewTypeCount() {

			return 2;
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}


		/**
		 * Caches child views per row; attendee rows fill every field except sectionHeaderText, and
		 * header rows fill only that one.
		 */
		public class ViewHolder {

			public TextView titleTextView;
			public TextView locationTextView;
			public LinearLayout backView;
			TextView distanceTextView;
			public Button friendStatusButton;
			public ImageView userImageview;
			private Button messageButton;
			public TextView sectionHeaderText;
		}
		/**
		 * A recycled convertView already has the right layout because of the two view types, so
		 * its tagged holder is reused; new views are inflated for their type and tagged.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			final int rowType = getItemViewType(position);

			if (convertView == null) {
				holder = new ViewHolder();
				switch (rowType) {
				case TYPE_ITEM:
					LayoutInflater inflater = (LayoutInflater) this.context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.fragment_map_group_list_row,
							parent, false);
					
					holder.titleTextView = (TextView)convertView.findViewById(R.id.map_group_list_TitleTextView);
					holder.locationTextView = (TextView)convertView.findViewById(R.id.map_group_list_LocationTextView);
					holder.backView = (LinearLayout)convertView.findViewById(R.id.map_group_list_LinearLayout);
					holder.userImageview = (ImageView)convertView.findViewById(R.id.map_group_list_ImageView);
					holder.distanceTextView = (TextView)convertView.findViewById(R.id.map_group_list_distanceTextView);
					holder.friendStatusButton = (Button)convertView.findViewById(R.id.map_group_list_friendStatusButton);
					holder.messageButton = (Button)convertView.findViewById(R.id.map_group_list_message_Button);

					break;
				case TYPE_SEPARATOR:
					 inflater = (LayoutInflater) this.context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					convertView = inflater.inflate(
							R.layout.section_header_event,
							null);
					holder.sectionHeaderText = (TextView) convertView
							.findViewById(R.id.textSeparator);
					break;
				default:
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final EventAttendeesDataModel data = list.get(position);
            if(rowType== TYPE_ITEM){
            	// Stripes use the absolute position, headers included: position 2 gets list_color1
            	// and position 3 gets list_color2.
            	if (position % 2 == 0) {
    				holder.backView.setBackgroundColor(getResources().getColor(
    						R.color.list_color1));
    			} else {
    				holder.backView.setBackgroundColor(getResources().getColor(
    						R.color.list_color2));
    			}
    								
    			// Tags are reset on every bind, so a recycled row's buttons refer to the data now
    			// shown.
    			holder.messageButton.setTag(data);
    			holder.friendStatusButton.setTag(data);
    			if(data.getUserName()!=null){
    				holder.titleTextView.setText(data.getUserName());
    				
    			}else{
    				holder.titleTextView.setText("");
    			}
    			// Distances under 1 read Close By; otherwise the value is shown with distanceUnit
    			// appended, so 3 becomes 3 followed by that unit.
    			if (data.getDistance() < 1) {
    				holder.distanceTextView.setText("Close By");
    			} else {
    				holder.distanceTextView.setText(data.getDistance()
    						+ distanceUnit);
    			}
    			if(data.getUserLocation()!=null){
    				holder.locationTextView.setText(data.getUserLocation());
    			}else{
    				holder.locationTextView.setText(R.string.null_value);
    			}
    			
                mImageLoader.displayImage(Common.getImageUrl(data.getUserPhoto(),
    					(int) getResources().getDimension(
    							R.dimen.map_group_list_imageview_width),
    					(int) getResources()
    							.getDimension(
    									R.dimen.map_group_list_imageview_height)),
    					holder.userImageview,ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
    			// The profile id string must parse as an integer, or Integer.valueOf throws. The
    			// logged-in user's own row gets no friend or message button.
    			if (Integer.valueOf(data.getUserProfileId()).intValue() == LoginManager
    					.getInstance(getActivity()).getUserData()
    					.getUserProfileId()) {
    				holder.friendStatusButton
    						.setVisibility(View.GONE);
    				holder.messageButton.setVisibility(View.GONE);
    			} else {
    				holder.friendStatusButton
    						.setVisibility(View.VISIBLE);
    				holder.messageButton.setVisibility(View.VISIBLE);
    				// The button background reflects isFriend: friend, pending request, or, for
    				// any other value, send request.
    				if (data.getIsFriend() == MapFragment.USER_IS_FRIEND) {
    					holder.friendStatusButton
    					.setBackgroundResource(R.drawable.hh_usergroup_darkcell_already_friend);
    				} else if (data.getIsFriend() == MapFragment.USER_IS_REQUEST_PENDING) {
    					holder.friendStatusButton
    							.setBackgroundResource(R.drawable.hh_usergroup_darkcell_pendingrequest);
    				} else {
    					holder.friendStatusButton
    							.setBackgroundResource(R.drawable.hh_usergroup_darkcell_send_request);
    				}
    			}
    			
    			// Listeners are set on every bind and capture this row's data, so recycled rows
    			// open the right chat or profile. The chat gets the photo URL or an empty string,
    			// the id parsed as a long, and the name.
    			holder.messageButton.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					
    					Fragment fragment = MessageChatFragment.getInstance();
    					Bundle bundle = new Bundle();
    					if (data.getUserPhoto() != null) {
    						bundle.putString(Common.KEY_OTHER_USER_IMAGE_URL,
    								data.getUserPhoto());
    					} else {
    						bundle.putString(Common.KEY_OTHER_USER_IMAGE_URL, "");
    					}
    					bundle.putLong(Common.KEY_OTHER_USER_ID,
    							Long.valueOf(data.getUserProfileId()));
    					bundle.putString(Common.KEY_OTHER_USER_NAME,
    							data.getUserName());

    					fragment.setArguments(bundle);
    					activityCallback.pushFragments("", fragment, true, true);
    				}
    			});
    		
    			// Reads the row from the tag. Only a not-friend row reacts: with groups loaded it
    			// opens the request panel; otherwise it shows a toast and asks the activity to
    			// load groups, so a later tap can open the panel once they arrive.
    			holder.friendStatusButton
    					.setOnClickListener(new View.OnClickListener() {
    						@Override
    						public void onClick(View v) {
    							mAttendeeData = (EventAttendeesDataModel) v.getTag();
    							if (mAttendeeData.getIsFriend() == MapFragment.USER_IS_NOT_FRIEND) {
    								if (mCircleGroupDataList.size() > 0) {
    									animateFriendRequestView();
    									friendRequestPosition = position;
    								} else {
    									commonObj
    											.showShortToast("Getting groups");
    									((MainActivity) getActivity())
    											.checkAndGetGroupData();
    								}
    							}
    						}
    					});
                
                // Tapping the row body opens the profile, passing the profile id under
                // useruniquename.
                holder.backView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
						DetailProfileFragment fragmen_profile = DetailProfileFragment.getInstance();
						Bundle bundle = new Bundle();
						bundle.putString("useruniquename",data.getUserProfileId());
						fragmen_profile.setArguments(bundle);
						activityCallback.pushFragments("",fragmen_profile, true, true);
						
					}
				});
            	
            }else if(rowType== TYPE_SEPARATOR){
            	// Header rows show only their section title.
            	holder.sectionHeaderText.setText(data.getSeactionHeader());
            }
			

			return convertView;
		}

		/**
		 * The filter is created on the first call and copies the adapter's list at that moment, so
		 * rows added later are not searched. Because it works on a copy, publishResults can clear
		 * the adapter's list without losing the source.
		 */
		@Override
		public Filter getFilter() {

			if (mFilter == null) {
				mFilter = new TextFilter(this, list);
			}
			return mFilter;
		}
		
		 @Override
		 public Object[] getSections() {
		   return new Object[0];
		 }

		 @Override
		 public int getPositionForSection(int i) {
		  return 0;
		 }

		 @Override
		 public int getSectionForPosition(int i) {
		  return 0;
		 }


		/**
		 * Searches attendee names and rebuilds the adapter's sections from the matches.
		 * performFiltering runs on a worker thread and only reads originalList; publishResults
		 * runs on the UI thread and is the only part that changes the adapter.
		 */
		private class TextFilter extends Filter {
			private final List<EventAttendeesDataModel> originalList;
			private final List<EventAttendeesDataModel> filteredList;
			private final ItemsAdapter adapter;

			public TextFilter(final ItemsAdapter adapter,
					final List<EventAttendeesDataModel> parentList) {

				super();
				this.adapter = adapter;
				this.originalList = new LinkedList<EventAttendeesDataModel>(
						parentList);
				this.filteredList = new ArrayList<EventAttendeesDataModel>();
			}

			/**
			 * An empty query returns every original entry, headers included. Otherwise the match
			 * is a case-insensitive substring test on the user name that skips headers and
			 * nameless rows; for example, query An matches Joanna but not Bob.
			 */
			@Override
			protected FilterResults performFiltering(final CharSequence constraint) {

				final List<EventAttendeesDataModel> filteredList = new ArrayList<EventAttendeesDataModel>();
				final FilterResults results = new FilterResults();
				if (constraint.length() == 0) {
					filteredList.addAll(originalList);
				} else {

					final String filterPattern = constraint.toString()
							.toLowerCase();

					for (final EventAttendeesDataModel dataModel : originalList) {

						if (dataModel.getSeactionHeader() == null
								&& dataModel.getUserName() != null
								&& dataModel.getUserName().toLowerCase()
										.contains(filterPattern)) {
							filteredList.add(dataModel);
						}

					}
				}
				// results.values is a new list on every call, so a later pass never changes a
				// list that is being published.
				results.values = filteredList;
				results.count = filteredList.size();
				return results;
			}

			/**
			 * Clears list and header positions together, then regroups the results with the same
			 * known/other rule as onCreateView, adding a header only for a non-empty section.
			 */
			@Override
			protected void publishResults(final CharSequence constraint,
					final FilterResults results) {

				adapter.list.clear();
				adapter.sectionHeaderlist.clear();
				if (constraint.length() > 0) {
					
				    ArrayList<EventAttendeesDataModel> lisddd=(ArrayList<EventAttendeesDataModel>) results.values;
				    ArrayList<EventAttendeesDataModel> tempFriend = new ArrayList<>();
					ArrayList<EventAttendeesDataModel> tempNonFriend = new ArrayList<>();					    
				    
					 // These results hold no headers, because performFiltering left them out for a
					 // non-empty query.
					 for (int i = 0; i <lisddd.size() ; i++) {					
							if(lisddd.get(i).getIsFriend()==1 ||
									lisddd.get(i).getIsFriend()==2 ||
									Integer.valueOf(lisddd.get(i).getUserProfileId()).intValue()==(LoginManager.getInstance(getActivity()).getUserData().getUserProfileId())){
								tempFriend.add(lisddd.get(i));
							}else{
								tempNonFriend.add(lisddd.get(i));
							}

					 }
						if(tempFriend.size()>0){
							EventAttendeesDataModel mTempEvent = new EventAttendeesDataModel();
					         mTempEvent.setSeactionHeader("Roamers You Know");
					    	 adapter.addSectionHeaderItem(mTempEvent);
						    for (int i = 0; i < tempFriend.size(); i++) {
							   adapter.addItem(tempFriend.get(i));
						    }

							if(tempNonFriend.size()>0){
								EventAttendeesDataModel mTempEventFri = new EventAttendeesDataModel();
								mTempEventFri.setSeactionHeader("Roamers You May Not Know");
								adapter.addSectionHeaderItem(mTempEventFri);
								for ( int j = 0; j < tempNonFriend.size(); j++) {
									adapter.addItem(tempNonFriend.get(j));
								}
							}
						}else{
							if(tempNonFriend.size()>0){
								EventAttendeesDataModel mTempEventFri = new EventAttendeesDataModel();
								mTempEventFri.setSeactionHeader("Roamers You May Not Know");
								adapter.addSectionHeaderItem(mTempEventFri);
								for ( int j = 0; j < tempNonFriend.size(); j++) {
									adapter.addItem(tempNonFriend.get(j));
								}
							}
						}
					
					
				} else {
					
					  // An empty query returns the full original list with its old headers; they
					  // are dropped and rebuilt so header positions are recorded anew.
					  ArrayList<EventAttendeesDataModel> listDataAfterCancel=(ArrayList<EventAttendeesDataModel>) results.values;
					
					    ArrayList<EventAttendeesDataModel> tempFriendAfterCancel = new ArrayList<>();
						ArrayList<EventAttendeesDataModel> tempNonFriendAfterCancel = new ArrayList<>();						

						for (int i = 0; i <listDataAfterCancel.size() ; i++) {
							 // section headers are rebuilt below, so skip the old ones
							 if(listDataAfterCancel.get(i).getSeactionHeader()!=null){
								 
							 }
							 else{			
							 // The same split as the other branch in negated form: a row counts as
							 // other only when isFriend is neither 1 nor 2 and it is not the
							 // logged-in user.
							 if(listDataAfterCancel.get(i).getIsFriend()!=1 &&
									 listDataAfterCancel.get(i).getIsFriend()!=2 &&
										Integer.valueOf(listDataAfterCancel.get(i).getUserProfileId()).intValue()!=(LoginManager.getInstance(getActivity()).getUserData().getUserProfileId())){
							    tempNonFriendAfterCancel.add(listDataAfterCancel.get(i));
							 }else{
								 tempFriendAfterCancel.add(listDataAfterCancel.get(i));
								}					
							  }
						 }
						 						 
						 if(tempFriendAfterCancel.size()>0){
							EventAttendeesDataModel mTempEventCancel = new EventAttendeesDataModel();
					        mTempEventCancel.setSeactionHeader("Roamers You Know");
					    	adapter.addSectionHeaderItem(mTempEventCancel);
						    for(int i = 0; i < tempFriendAfterCancel.size(); i++) {
							   adapter.addItem(tempFriendAfterCancel.get(i));
						    }
							
							if(tempNonFriendAfterCancel.size()>0){
								EventAttendeesDataModel nonFriendsHeader = new EventAttendeesDataModel();
								nonFriendsHeader.setSeactionHeader("Roamers You May Not Know");
								adapter.addSectionHeaderItem(nonFriendsHeader);
								for ( int j = 0; j < tempNonFriendAfterCancel.size(); j++) {
									adapter.addItem(tempNonFriendAfterCancel.get(j));
								}
							}
						}else{
							if(tempNonFriendAfterCancel.size()>0){
								EventAttendeesDataModel nonFriendsHeader = new EventAttendeesDataModel();
								nonFriendsHeader.setSeactionHeader("Roamers You May Not Know");
								adapter.addSectionHeaderItem(nonFriendsHeader);
								for ( int j = 0; j < tempNonFriendAfterCancel.size(); j++) {
									adapter.addItem(tempNonFriendAfterCancel.get(j));
								}
							}
						}
					
				}

				// Needed when nothing matched: then no addItem ran, so this is the only call that
				// tells the ListView the list is now empty.
				adapter.notifyDataSetChanged();
			}
		}
		
	}
}
