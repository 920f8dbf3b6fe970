/*
 * Lets the signed-in user change their password: a Submit action item checks three text fields in
 * a fixed order, and only when every check passes does it send a form POST through the shared
 * request queue. The field texts are read twice, once for validation in the click listener and
 * again in getParams when Volley builds the request body. The fields therefore must not change
 * between submit and sending. A reply whose Status is "1" clears all three fields, and any other
 * status shows the server's Message. Each request carries LoginManager's default headers, and each
 * response's headers are handed back to LoginManager.
 */
package com.valnetia.life.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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
import com.valnetia.life.datamodel.GeneralSettingData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Password update fragment class*/
public class UpdatePasswordFragment extends BaseFragment {

	private EditText meditCurrentPassword;
	private EditText meditNewPassword;
	private EditText meditConfirmPassword;
	private ActionBar actionBar;

	// loadingView
	private LoadingView mLoadingView;
	private MessageView mMessageView;
	private GeneralSettingData generalSettingData;
	private String KEY_GENERAL_SETTING_DATA = "generalsettingdata";

	public static UpdatePasswordFragment getInstance() {
		UpdatePasswordFragment fragment = new UpdatePasswordFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without this flag onCreateOptionsMenu is never called, so the Submit item would not
		// appear.
		setHasOptionsMenu(true);
		//set title
		actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		actionBar.setTitle("Update Password");
		View mView = inflater.inflate(R.layout.fragment_update_password, container, false);
		mMessageView = (MessageView)mView.findViewById(R.id.messageView);
		meditCurrentPassword = (EditText)mView.findViewById(R.id.updateCurrentPasswordEditText);
		meditNewPassword = (EditText)mView.findViewById(R.id.updateNewPasswordEditText);
		meditConfirmPassword = (EditText)mView.findViewById(R.id.updateConfirmPasswordEditText);
		mLoadingView = (LoadingView) mView.findViewById(R.id.loadingView);
		// Must run after the findViewById calls above, because it dereferences all three EditText
		// fields.
		setTextFont();
		return mView;
	}

	private void setTextFont() {
		meditCurrentPassword.setTypeface(commonObj.getDefaultFontOne());
		meditNewPassword.setTypeface(commonObj.getDefaultFontOne());
		meditConfirmPassword.setTypeface(commonObj.getDefaultFontOne());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The home (up) item pops this fragment through the activity callback. Any other item
		// returns false so other handlers can take it.
		case android.R.id.home:
			activityCallback.popFragments();
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		MenuItem doneMenu = null;
		getActivity().getMenuInflater().inflate(R.menu.hhmain, menu);
		// Submit is added after the hhmain items, so it sits beside whatever that menu defines.
		doneMenu = menu.add("Submit");
		doneMenu.setTitle("Submit") .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {  
			@Override  
			public boolean onMenuItemClick(MenuItem item) {  
				String mCurrentPassword = meditCurrentPassword.getText().toString();
				String mNewPassword = meditNewPassword.getText().toString();
				String mConfirmPassword = meditConfirmPassword.getText().toString();

				// Only the first failing check shows an alert. For example, a 5-character current
				// password is rejected for length even if the new password is empty. The check
				// that current and new differ runs before the confirm field is looked at.
				if (TextUtils.isEmpty(mCurrentPassword)) {
					commonObj.showAlertDialog("Current Password can't be empty.");
				}else if(mCurrentPassword.length() < 6){
					commonObj.showAlertDialog("Current Password must be a minimum of 6 characters.");
				}else if(TextUtils.isEmpty(mNewPassword)){
					commonObj.showAlertDialog("New Password can't be empty.");
				}else if(mNewPassword.length() < 6){
					commonObj.showAlertDialog("New Password must be a minimum of 6 characters.");
				}else if(mCurrentPassword.equals(mNewPassword)){
					commonObj.showAlertDialog("Current Password and New Password can't be same.");
				}else if(TextUtils.isEmpty(mConfirmPassword)){
					commonObj.showAlertDialog("Confirm Password can't be empty.");
				}else if(!mNewPassword.equals(mConfirmPassword)){
					commonObj.showAlertDialog("New Password and Confirm Password does not match.");
				}else { 
					// The keyboard is hidden before the call so it does not cover the loading
					// view.
					commonObj.hideKeyboard(getActivity()); // hide keypad
					UpdatePassword(); // call API
				}
				// The click is consumed whether or not validation passed.
				return true; 
			}  
		}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

	}



	/** method for making network call for updating details*/
	private void UpdatePassword(){

		StringRequest sr = null;
		try {
			final String uri = Common.getCall(Common.UPDATE_PASSWORD_CALL);
			sr = new StringRequest(Request.Method.POST,uri, new Response.Listener<String>() { 
				@Override 
				public void onResponse(String response) { 
					// The reply can arrive after the fragment's view is gone; without this guard
					// the view calls below would act on a destroyed layout.
					if(getView() == null) return;
					mLoadingView.hide();
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss")
							.create();	
					try {
						JSONObject jObject = new JSONObject(response);
						// getString throws if Status or Message is missing. The catch below only
						// prints the trace, so the user sees nothing beyond the loading view
						// closing.
						String status = jObject.getString("Status");
						String message = jObject.getString("Message");
						// Status is compared as the string "1", not as a number.
						if(status.equals("1")){
							meditCurrentPassword.getText().clear();
							meditNewPassword.getText().clear();
							meditConfirmPassword.getText().clear();
							commonObj.showAlertDialog("Password changed Successfully.");
						}else{
							commonObj.showAlertDialog(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} 
			}, 
			new Response.ErrorListener() { 
				@Override 
				public void onErrorResponse(VolleyError error) { 
					if(getView() == null) return;
					mLoadingView.hide();
					// On a network or server error the loading view closes and the error is logged
					// against the URL; no alert is shown.
					CommonApplication.logErrorAPI(uri, error);
				} 
			}) { 
				@Override
				protected Map<String, String> getParams() 
				{  
					Map<String, String> params = new HashMap<String, String>();
					// These values are taken from the fields when Volley builds the body, not when
					// Submit was pressed.
					params.put("OldPassword", meditCurrentPassword.getText().toString());
					params.put("NewPassword", meditNewPassword.getText().toString());
					params.put("ConfirmPassword", meditConfirmPassword.getText().toString());
					return params;  
				}; 

				@Override
				protected Response<String> parseNetworkResponse(NetworkResponse response) {
					// Headers are passed to LoginManager before the default string parsing runs.
					LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
					return super.parseNetworkResponse(response);
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headerMap = LoginManager.getInstance(getActivity()).getDefaultHeaders();
					return headerMap;
				}
			}; 

		} catch (Exception e) {
			e.printStackTrace();
		}
		sr.setRetryPolicy(new HHRetryPolicy());
		// When offline, the built request is dropped and the message view is shown instead. The
		// loading view is only shown when a request is actually queued, which matches the hide
		// calls in both callbacks.
		if(commonObj.isNetworkAvailable()){
			mLoadingView.show();
			requestQueue.add(sr);
		}else{
			mMessageView.show();
		}
	}

}
