/*
 * Lets the user choose km or Miles as the distance unit, starting from the unit passed in the
 * fragment's arguments. A single-choice list shows the two units, and the Submit menu item turns
 * the checked row into UnitStatus and calls updateDistanceSettings. That method POSTs the unit to
 * the server and, on success, stores it through LoginManager and pops the fragment, so the local
 * setting changes only after the server accepts it.
 */
package com.valnetia.life.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;

import java.util.HashMap;
import java.util.Map;

public class SettingUpdateDistanceUnitFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener {

	private MessageView mMessageView;
	private LoadingView mLoadingView;
	private ActionBar actionBar;
    /**
     * Row order matters: index 0 is km and index 1 is Miles, matching UnitStatus values 0 and 1
     * and the row checks in onCreateView.
     */
    private static String[] ITEM_NAME={"km","Miles"};
	private ListView distanceUnitListView;
	private ArrayAdapter adapter;
	/**
	 * Set by the Submit handler and read later by getParams and onResponse, so both use the choice
	 * from the last Submit.
	 */
	private int UnitStatus=0;
	/**
	 * These equal the strings sent as DistanceUnit and the values matched against the arguments.
	 */
	public static String KEY_DISTANCE_KMS="km";
	public static String KEY_DISTANCE_MILES="Miles";
    private CheckedTextView checktext;

	
	public static SettingUpdateDistanceUnitFragment getInstance(){
		return new SettingUpdateDistanceUnitFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle("Update Distance Unit");
        View rootView = inflater.inflate(R.layout.fragment_settings_update_distance_unit,
                container, false);
        View rootViewList = inflater.inflate(R.layout.simple_list_item_single_choice,
                container, false);
        mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
        mLoadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        checktext=(CheckedTextView)rootViewList.findViewById(R.id.checktextview);     
        distanceUnitListView=(ListView)rootView.findViewById(R.id.update_distance_unit_setting_list);
        // Each unit uses the single-choice row layout; CHOICE_MODE_SINGLE lets only one row be
        // checked at a time.
        adapter=new ArrayAdapter(getActivity(), R.layout.simple_list_item_single_choice, ITEM_NAME);
        distanceUnitListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        distanceUnitListView.setAdapter(adapter);     
        // The fragment must be given an arguments Bundle, since getArguments() is used without a
        // null check; "km" checks row 0, "Miles" checks row 1, and any other value or null leaves
        // no row checked.
        if(getArguments().containsKey(LoginManager.KEY_DISTANCE_UNIT)){
        	if(getArguments().getString(LoginManager.KEY_DISTANCE_UNIT)!=null && getArguments().getString(LoginManager.KEY_DISTANCE_UNIT).equals("km")){
        		distanceUnitListView.setItemChecked(0,true);  
            }else if(getArguments().getString(LoginManager.KEY_DISTANCE_UNIT)!=null && getArguments().getString(LoginManager.KEY_DISTANCE_UNIT).equals("Miles"))
           {
            	 distanceUnitListView.setItemChecked(1,true);
            }
        }
		return rootView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflates the shared main menu and then adds Submit, which is always shown in the action
		// bar.
		getActivity().getMenuInflater().inflate(R.menu.hhmain, menu);
		MenuItem item = menu.add("Submit").setTitle("Submit")
		.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem clickedItem) {
                // Row 0 checked means km; otherwise Miles is chosen, including when no row is
                // checked.
                if(distanceUnitListView.isItemChecked(0)){
                    UnitStatus=0;
                    updateDistanceSettings();
                }else{
                    UnitStatus=1;
                    updateDistanceSettings();
                }
                return true;
            }
        	
        });
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); 
	}
	
	@Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		// Only the up item is handled, by popping this fragment; other items return false.
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			activityCallback.popFragments ();
			handled = true;
			break;
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
	}
	
	private void updateDistanceSettings() {
        // Sends the unit chosen by UnitStatus; the local save and the pop happen only in
        // onResponse, so a failed request leaves the stored unit as it was.
        StringRequest sr = null;
        final String uri;
        try {
            uri = Common.BASE_URL
                    + "account/UpdateDistanceUnit";

            sr = new StringRequest(Request.Method.POST, uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (getView()!=null) {
                                CommonApplication.getInstance().logDebug(response);
                                // Same mapping as getParams: 0 stores km and any other value
                                // stores Miles.
                                if (UnitStatus == 0) {
                                    LoginManager.getInstance(getActivity()).saveDistanceUnit(
                                            KEY_DISTANCE_KMS);
                                } else {
                                    LoginManager.getInstance(getActivity()).saveDistanceUnit(
                                            KEY_DISTANCE_MILES);
                                }
                                activityCallback.popFragments();
                                mLoadingView.hide();
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView()!=null) {
                        CommonApplication.logErrorAPI(uri,error);
                        mLoadingView.hide();
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();

                    if(UnitStatus==0){
                        params.put("DistanceUnit","km");
                    }else{
                        params.put("DistanceUnit","Miles");
                    }
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Runs before onResponse and passes the response headers to LoginManager, then
                    // falls back to the default string parsing.
                    LoginManager.getInstance(getActivity()).handleResponseHeader(
                            response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    final Map<String, String> header = LoginManager
                            .getInstance(getActivity()).getDefaultHeaders();
                    return header;
                }
            };
        } catch (Exception e1) {
            mLoadingView.hide();
            e1.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        // With no network the request is never queued; the message view shows and the fragment
        // stays open.
        if (commonObj.isNetworkAvailable()) {
            mLoadingView.show();
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
}
