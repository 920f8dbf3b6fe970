/*
 * Loads the list of users tied to one ride and shows them in a ListView with profile and
 * navigation shortcuts. onCreateView reads the fragment arguments first, because getData builds
 * its request URL from the parsed MyRideData. The Volley response replaces the contents of
 * mMyRideViewDataList, and ItemsAdapter holds that same list instance, so notifyDataSetChanged
 * redraws what was fetched. locationUpdated keeps the newest location in mLastLocation, which each
 * row's navigation button reads when it is clicked.
 */
package com.valnetia.life.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.MyRideData;
import com.valnetia.life.datamodel.MyRideViewData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class MyRideViewFragment extends BaseFragment implements AbsListView.OnScrollListener{

    /**
     * Argument key whose long value is copied into userProfileId; if the key is absent the field
     * keeps its default of 0.
     */
    public static String TAG_USER_PROFILE_ID = "UserProfileId";
    private ItemsAdapter mLikeListItemsAdapter;
    /**
     * This same list object is handed to ItemsAdapter, so it must be cleared and filled in place
     * rather than reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<MyRideViewData> mMyRideViewDataList = new ArrayList<>();
    private MessageView mMessageView;
    private LoadingView loadingView;
    private ListView swipeListView;
    /**
     * Bundle key under which a row's unique profile name is passed to DetailProfileFragment.
     */
    private String KEY_USER_UNIQUE_NAME = "useruniquename";
    private MyRideData data;
    /**
     * Cleared by the first request that is actually queued, so the loading view is shown at most
     * once for this fragment instance.
     */
    private  boolean isFirstCall = true;
    /**
     * Stays null until the base class reports a location; until then the navigation button does
     * nothing.
     */
    private Location mLastLocation;
    private long userProfileId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this the fragment would not receive the home button in onOptionsItemSelected.
        setHasOptionsMenu(true);

        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle("Views");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.backbutton);

        View rootView = inflater.inflate(R.layout.fragment_my_ride_view, container, false);

        // Arguments must be parsed before getData runs, because the request URL reads
        // data.getCarInformationId().
        if(getArguments()!=null){
            if(getArguments().containsKey(TAG_USER_PROFILE_ID)){
                userProfileId = getArguments().getLong(TAG_USER_PROFILE_ID);
            }

            if(getArguments().containsKey("MyRideData")){
                // The pattern uses kk, which is hour of day 1 to 24, so date fields in the JSON
                // must follow that form to parse.
                Gson mGson  = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();
                data  = mGson.fromJson(getArguments().getString("MyRideData"), MyRideData.class);
            }
        }

        mLikeListItemsAdapter = new ItemsAdapter(getActivity(),mMyRideViewDataList);
        swipeListView = (ListView)rootView.findViewById(R.id.contentList);
        loadingView = (LoadingView)rootView.findViewById(R.id.loadingView);
        mMessageView = (MessageView)rootView.findViewById(R.id.messageView);
        swipeListView.setAdapter(mLikeListItemsAdapter);

        // Runs every time the view is created, so returning to this fragment fetches the list
        // again.
        getData();
        return  rootView;
    }

    @Override
    public void locationUpdated(Location currentLocation) {
        super.locationUpdated(currentLocation);
        // Stored only for later use by the row navigation buttons.
        mLastLocation = currentLocation;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                activityCallback.popFragments();
                return true;
            default:
                // Returning false lets other handlers process menu items this fragment does not
                // own.
                return false;
        }
    }

    /**
     * Builds an authenticated GET for this ride's users and queues it when the network is
     * available; otherwise it shows the message view instead.
     */
    private void getData(){

        StringRequest sr = null;
        try{
            // If data was never set, this line throws a NullPointerException, which the catch
            // below absorbs, so sr stays null and nothing is sent.
            String uri = Common.BASE_URL + "ride/GetRideViewUsers?ContentId=" + data.getCarInformationId() + "&LikeCommentTypeId=8";
            sr = new StringRequest(Request.Method.GET,uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The response can arrive after the view is destroyed; the null check stops it
                    // from touching detached widgets.
                    if (getView() != null) {
                        CommonApplication.getInstance().logDebug(response);
                        loadingView.hide();
                        // The old rows are dropped before parsing, so a response of [] leaves the
                        // list empty instead of keeping stale entries.
                        mMyRideViewDataList.clear();
                        mLikeListItemsAdapter.notifyDataSetChanged();
                        // The body must be a JSON array of MyRideViewData objects.
                        MyRideViewData[] myridedata = new Gson().fromJson(response, MyRideViewData[].class);

                        if(myridedata.length > 0){
                            mMyRideViewDataList.addAll(Arrays.asList(myridedata));
                            mLikeListItemsAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() != null) {
                        // On error only the loader is hidden, so any rows already shown stay on
                        // screen.
                        CommonApplication.logErrorAPI(uri, error);
                        loadingView.hide();
                    }

                }
            }){
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response){
                    // Response headers go to LoginManager before the body is parsed, for every
                    // response this request gets.
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Each attempt, including retries, takes its headers from LoginManager.
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }

            };
        }
        catch(Exception e){
            e.printStackTrace();
        }
        // The request could not be built, nothing to send
        if (sr == null) {
            return;
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        // When offline the request is never queued and the loading view is not shown.
        if (commonObj.isNetworkAvailable()) {
            if(isFirstCall){
                loadingView.show();
                isFirstCall = false;
            }
            requestQueue.add(sr);
        }else {
            mMessageView.show();
        }

    }

	
	/**
	 * Adapter over the fragment's own list; as an inner class it also uses the fragment's
	 * commonObj, distanceUnit, mImageLoader and activityCallback.
	 */
	public class ItemsAdapter extends BaseAdapter{

	    int commentId;
	    Context context;
	    ArrayList<MyRideViewData> list;
	
	    public ItemsAdapter(FragmentActivity activity,ArrayList<MyRideViewData> mMyRideViewDataList) {
	        list = mMyRideViewDataList;
	        context = activity;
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
	        // The position is used as the id, so ids are not stable across a refill of the list.
	        return position;
	    }
	
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	
	        ViewHolder holder = null;
	
	        // A new row is inflated only when no recycled view is offered; otherwise the
	        // ViewHolder is taken from the view's tag.
	        if (convertView == null) {
	
	            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// Get the layout inflater
	            convertView = inflater.inflate(R.layout.fragment_myride_like_row, parent, false);
	
	            holder = new ViewHolder();
	
	            holder.userNameTextView = (TextView) convertView.findViewById(R.id.myride_list_TitleTextView);
	            holder.distanceTextView = (TextView) convertView.findViewById(R.id.myride_list_distanceTextView);
	            holder.locationTextView = (TextView) convertView.findViewById(R.id.myride_list_LocationTextView);
	            holder.lastLogindateTextView = (TextView) convertView.findViewById(R.id.myride_list_lastLoginTextView);
	            holder.userImageView = (ImageView) convertView.findViewById(R.id.myrideLike_list_ImageView);
	            holder.myrideNavigation = (Button) convertView.findViewById(R.id.myride_list_navigationButton);
	            holder.backView = (LinearLayout) convertView.findViewById(R.id.front);
	
	            // Fonts are set once per inflated row, since recycled rows keep them.
	            holder.userNameTextView.setTypeface(commonObj.getDefaultFontOne());
	            holder.locationTextView.setTypeface(commonObj.getDefaultFontOne());
	            holder.distanceTextView.setTypeface(commonObj.getDefaultFontOne());
	            holder.lastLogindateTextView.setTypeface(commonObj.getDefaultFontOne());
	
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        // Rows alternate background colours: positions 0, 2, 4 use list_color1 and 1, 3, 5 use
	        // list_color2.
	        if(position%2==0){
	            holder.backView.setBackgroundColor(getResources().getColor(R.color.list_color1));
	        }else{
	            holder.backView.setBackgroundColor(getResources().getColor(R.color.list_color2));
	        }
	        final MyRideViewData data = list.get(position);
	        if (data != null) {
	            holder.userNameTextView.setText(data.getUserName());


	            if(data.getGeoLocation()!=null){
                    holder.locationTextView.setText(data.getGeoLocation());
                }else{
                    holder.locationTextView.setText(R.string.null_value);
                }

	            // A distance of 0 shows the text "Closed by"; for example 2.5 is shown as 2.5
	            // followed by distanceUnit.
	            if(data.getDistance()!=0) {
	                holder.distanceTextView.setText(data.getDistance() + distanceUnit);
	            }else{
                    holder.distanceTextView.setText("Closed by");
                }
	            
	            // A missing last login falls back to the null_value string resource, the same as a
	            // missing location.
	            if(data.getLastLogin()!=null) {
	                holder.lastLogindateTextView.setText(data.getLastLogin());
	            }else{
                    holder.lastLogindateTextView.setText(R.string.null_value);
                }
	        }

            // The photo URL is requested at the row's image width and height taken from the
            // dimension resources.
            mImageLoader.displayImage(Common.getImageUrl(data.getUserPhoto(), (int) getResources().getDimension(R.dimen.friend_list_imageview_widht), (int) getResources().getDimension(R.dimen.friend_list_imageview_height)), holder.userImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);

	        // Listeners are set again on every bind, so a recycled row always refers to its
	        // current position.
	        holder.userImageView.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {

	                DetailProfileFragment fragmen_profile = new DetailProfileFragment();
	                Bundle bundle = new Bundle();
	                // The entry is read from the list at click time, using the position captured
	                // when the row was bound.
	                bundle.putString(KEY_USER_UNIQUE_NAME, list.get(position).getUserProfileUniqueName());
	                fragmen_profile.setArguments(bundle);
	                activityCallback.pushFragments("", fragmen_profile, true, true);
	            }
	        });
	
	        holder.userNameTextView.setOnClickListener(new View.OnClickListener() {
	
	            @Override
	            public void onClick(View v) {
	                DetailProfileFragment fragmen_profile = new DetailProfileFragment();
	                Bundle bundle = new Bundle();
	                bundle.putString(KEY_USER_UNIQUE_NAME, list.get(position).getUserProfileUniqueName());
	                fragmen_profile.setArguments(bundle);
	                activityCallback.pushFragments("", fragmen_profile, true, true);
	            }
	        });
	
	        holder.myrideNavigation.setOnClickListener(new View.OnClickListener() {
	
	            @Override
	            public void onClick(View v) {

                    // Navigation runs from the last known location to the row's latitude and
                    // longitude, labelled with that user's name.
                    if (mLastLocation != null) {
                        commonObj.startNavigation(mLastLocation.getLatitude(), mLastLocation.getLongitude(), "Current Location", data.getLatitude(), data.getLongitude(), data.getUserName());
                    }

	            }
	        });
	
	        return convertView;
	    }
	}

	/**
	 * Holds the widgets of one row so recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder{
        LinearLayout backView;
        TextView userNameTextView;
        TextView distanceTextView;
        TextView locationTextView;
        TextView lastLogindateTextView;
        ImageView userImageView;
        Button myrideNavigation;

    }


}
