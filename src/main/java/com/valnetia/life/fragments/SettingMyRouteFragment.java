/*
 * Shows a single-choice list of three sort orders for route activity and saves the user's choice
 * to the server. The row is first checked from the locally stored code, then rechecked from the
 * server profile fetched by getData, which also stores that value locally. The Submit menu item
 * turns the checked row into the code "0", "1" or "2" in myRouteSettingStatus and posts it. After
 * a non-empty reply the code is stored and the fragment is popped. Both requests take their
 * headers from LoginManager and hand the response headers back to it.
 */
package com.valnetia.life.fragments;

import android.app.Dialog;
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
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.UserData;

import java.util.HashMap;
import java.util.Map;

public class SettingMyRouteFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ActionBar actionBar;
	private LoadingView mLoadingView;
	private MessageView mMessageView;
	private ListView settingNotificationList;
	private CheckedTextView checktext;
	private ArrayAdapter settingNotificationAdapter;
	/**
	 * Holds the selected code as the row index in string form. It is overwritten from stored
	 * preferences in onCreateView, set by the Submit click, and read later by getParams and the
	 * success callback.
	 */
	private String myRouteSettingStatus = "0";
	private Dialog dialog;
	/**
	 * Row order defines the codes: position 0 is "0", 1 is "1" and 2 is "2", so reordering entries
	 * changes what gets saved.
	 */
	private static String[] ITEM_NAME = new String[] { "Most Recent", "Most Popular", "Posting Date" };

	public static SettingMyRouteFragment getInstance() {
		SettingMyRouteFragment fragment = new SettingMyRouteFragment();
		
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.setHasOptionsMenu(true);
		actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle("My Route Settings");

		View rootView = inflater.inflate(R.layout.fragment_setting_my_route, container, false);
		View rootViewList = inflater.inflate(R.layout.simple_list_item_single_choice, container, false);

		mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
		mLoadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
		checktext = (CheckedTextView) rootViewList.findViewById(R.id.checktextview);
		settingNotificationList = (ListView) rootView.findViewById(R.id.notification_setting_list);
		settingNotificationAdapter = new ArrayAdapter(getActivity(), R.layout.simple_list_item_single_choice, ITEM_NAME);

		settingNotificationList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		settingNotificationList.setAdapter(settingNotificationAdapter);
		settingNotificationList.setOnItemClickListener(this);
		// Any stored value other than "0", "1" or "2" leaves no row checked until the server reply
		// arrives.
		myRouteSettingStatus = commonObj.getStringValue(LoginManager.KEY_USER_ACTIVITY_TYPE);
		if (myRouteSettingStatus.equals("0")) {
			settingNotificationList.setItemChecked(0, true);
		} else if (myRouteSettingStatus.equals("1")) {
			settingNotificationList.setItemChecked(1, true);
		} else if (myRouteSettingStatus.equals("2")) {
			settingNotificationList.setItemChecked(2, true);
		}
		// Runs after the local preselection, so the server's value replaces it when the response
		// comes in.
		getData();

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		getActivity().getMenuInflater().inflate(com.valnetia.life.R.menu.hhmain, menu);
		MenuItem submit = menu.add("Submit").setTitle("Submit");
		
		submit.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
            	// Single-choice mode allows at most one checked row, so these branches are
            	// exclusive. With nothing checked, no request is sent, but the click is still
            	// consumed.
            	if (settingNotificationList.isItemChecked(0)) {
            		myRouteSettingStatus = "0";
					updateRouteSettings();
				} else if (settingNotificationList.isItemChecked(1)) {
					myRouteSettingStatus = "1";
					updateRouteSettings();
				} else if (settingNotificationList.isItemChecked(2)) {
					myRouteSettingStatus = "2";
					updateRouteSettings();
				}
                return true;
            }
        }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isDone = false;
		
		// Only the home button is handled here. Every other item returns false, so normal menu
		// handling continues.
		switch (item.getItemId()) {

		case android.R.id.home:
			// Pops latest fragment from stack/queue and shows previous
			activityCallback.popFragments();
			isDone = true;
			break;

	     default:
		}
		
		return isDone;
	}
	
	@Override
	public void onClick(View v) {
	}

	private void getData() {
		StringRequest sr = null;
		try {
			final String uri = Common.BASE_URL + "profile/GetUserProfileByUniqueName?id=" + LoginManager.getInstance(getActivity()).getUserData().getUserProfileUniqueName();
			sr = new StringRequest(Method.GET, uri, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// A response can arrive after the fragment's view is destroyed; the null check
					// skips updating the detached widgets in that case.
					if (getView() != null) {
						mLoadingView.hide();
						CommonApplication.getInstance().logDebug(response);

						Gson gson = new Gson();
						UserData myroutesettingdata = gson.fromJson(response, UserData.class);
						// The server value is stored before the list is updated, so later openings
						// preselect it. For example, a sortActivity of 1 stores "1" and checks
						// "Most Popular".
						LoginManager.getInstance(getActivity()).saveMyRouteActivityType(String.valueOf(myroutesettingdata.getSortActivity()));
						
						if (myroutesettingdata.getSortActivity()==0) {
							settingNotificationList.setItemChecked(0, true);
						} else if (myroutesettingdata.getSortActivity()==1) {
							settingNotificationList.setItemChecked(1, true);
						} else if (myroutesettingdata.getSortActivity()==2) {
							settingNotificationList.setItemChecked(2, true);
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (getView() != null) {
						// The alert appears only when Volley supplies a message, but the error is
						// logged and the spinner is hidden either way.
						if (error.getMessage() != null) {
							commonObj.showAlertDialog(error.getMessage());
						}
						CommonApplication.logErrorAPI(uri, error);
						mLoadingView.hide();
					}
				}
			}) {
				@Override
				protected Response<String> parseNetworkResponse(NetworkResponse response) {
					// Runs on Volley's worker thread before the body is parsed, so LoginManager
					// sees every response's headers, including ones from failed parses.
					LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return LoginManager.getInstance(getActivity()).getDefaultHeaders();
				}
			};
		} catch (Exception e) {
			mLoadingView.hide();
			e.printStackTrace();
			return;
		}
		// When the network is unavailable, the request is never queued, and the message view is
		// shown instead of the loading view.
		sr.setRetryPolicy(new HHRetryPolicy());
		if (commonObj.isNetworkAvailable()) {
			mLoadingView.show();
			requestQueue.add(sr);
		} else {
			mMessageView.show();
		}
	}

	private void updateRouteSettings() {
		StringRequest sr = null;
		try {
			// Posts to a fixed endpoint; the chosen value travels only in the form parameters
			// built by getParams.
			final String uri = Common.BASE_URL + "profile/UpdateActivitySortBy";
			sr = new StringRequest(Method.POST, uri, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					if (getView() != null) {
						// Only a non-empty body counts as success. An empty body leaves the
						// loading view visible and the fragment open.
						if (response.length() > 0) {
							mLoadingView.hide();
							// Stores the code that was sent so the next onCreateView preselects it
							// without waiting for the server, then returns to the previous
							// fragment.
							LoginManager.getInstance(getActivity()).saveMyRouteActivityType(myRouteSettingStatus);
							activityCallback.popFragments(); 
						}
						CommonApplication.getInstance().logDebug(response);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (getView() != null) {
						// On failure, the local setting is left unchanged and the fragment stays
						// open, so the user can submit again.
						CommonApplication.logErrorAPI(uri, error);
						mLoadingView.hide();
					}
				}
			}) {
				@Override
				protected  Map<String,String> getParams(){  
					Map<String,String> params = new HashMap<String, String>();  
					params.put("SortActivity",myRouteSettingStatus);
					return params;  
				}  
				@Override
				protected Response<String> parseNetworkResponse(NetworkResponse response) {
					// Mirrors the header handling in getData so both requests update LoginManager
					// the same way.
					LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					// Same default headers as the profile fetch.
					return LoginManager.getInstance(getActivity()).getDefaultHeaders();
				}
			};
		} catch (Exception e) {
			mLoadingView.hide();
			e.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());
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
