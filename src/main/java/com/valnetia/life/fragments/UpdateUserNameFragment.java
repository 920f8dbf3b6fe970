/*
 * Lets the user change their first and last name. The screen is prefilled from general-setting
 * data that the caller passes as JSON in the arguments. A Submit action in the options menu checks
 * both fields, then a POST sends the new names together with the other profile fields of the
 * request. On a reply, the names are written into the stored user data, an optional receiver
 * handed in through initData is notified, and the fragment pops itself. The request reads its
 * other profile fields from the parsed general-setting data, so submitting depends on the
 * arguments having carried it.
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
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
import com.valnetia.life.datamodel.UserData;
import com.valnetia.life.receivers.UpdateAddressReceiver;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserNameFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Optional listener told about a finished update; it stays null unless initData is called.
     */
    private UpdateAddressReceiver mReceiver;
    private ActionBar actionBar;
    private EditText firstNameEditText, lastNameEditText;
    private LoadingView mLoadingView;
    private MessageView mMessageView;
    /**
     * Argument key under which the caller passes GeneralSettingData serialized as JSON.
     */
    private String KEY_GENERAL_SETTING_DATA = "generalsettingdata";
    /**
     * Parsed from the arguments in onCreateView. UpdateUserName reads the user id and the
     * unchanged profile values from it, so it must be set before Submit is used.
     */
    private GeneralSettingData generalSettingData;

    public static UpdateUserNameFragment getInstance() {
        UpdateUserNameFragment fragment = new UpdateUserNameFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu is called and the Submit action appears.
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Update UserName");
        View rootView = inflater.inflate(R.layout.fragment_update_name, container, false);
        firstNameEditText = (EditText) rootView.findViewById(R.id.updateFirstNameEditText);
        lastNameEditText = (EditText) rootView.findViewById(R.id.updateLastNameEditText);
        mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
        mLoadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        setTextFont();
        // The pattern decides how date strings in the JSON are parsed; kk is the 1-24 hour field.
        final Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();
        // The fields start blank when no setting data was passed.
        if (getArguments() != null && getArguments().containsKey(KEY_GENERAL_SETTING_DATA)) {
            generalSettingData = mGson.fromJson(getArguments().getString(KEY_GENERAL_SETTING_DATA), GeneralSettingData.class);
            firstNameEditText.setText(generalSettingData.getUserProfileFirstName());
            lastNameEditText.setText(generalSettingData.getUserProfileLastName());
        }
        return rootView;
    }

    /**
     * Call this before the fragment is shown if the caller needs to learn of a completed update.
     */
    public void initData(UpdateAddressReceiver receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void setTextFont() {
        firstNameEditText.setTypeface(commonObj.getDefaultFontOne());
        lastNameEditText.setTypeface(commonObj.getDefaultFontOne());

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The shared main menu is inflated first, then Submit is added after it and always shown
        // in the action bar.
        getActivity().getMenuInflater().inflate(R.menu.hhmain, menu);

        menu.add("Submit")
                .setTitle("Submit")
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Trimming first means whitespace-only input counts as empty, e.g. "  "
                        // becomes "" and triggers the first-name alert.
                        final String firstName = firstNameEditText.getText().toString().trim();
                        final String lastName = lastNameEditText.getText().toString().trim();
                        commonObj.hideKeyboard(firstNameEditText);
                        // First name is checked before last name, so only one alert shows when
                        // both are blank.
                        if (TextUtils.isEmpty(firstName)) {
                            commonObj.showAlertDialog("First name can't be empty.");
                        } else if (TextUtils.isEmpty(lastName)) {
                            commonObj.showAlertDialog("Last name can't be empty.");
                        } else {
                            UpdateUserName();
                        }
                        // Returning true marks the click as consumed whether or not validation
                        // passed.
                        return true;
                    }
                })
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    }

    /**
     * Builds the full edit request, not only the names. Fields that are not being edited are
     * copied from generalSettingData, and the rest are fixed values.
     */
    private void UpdateUserName() {

        // Read again here and kept final so the response listener writes exactly the submitted
        // values into the stored user data.
        final String firstName = firstNameEditText.getText().toString().trim();
        final String lastName = lastNameEditText.getText().toString().trim();
        String uri = Common.BASE_URL + "account/editStep1";

        JSONObject obj = new JSONObject();

        try {
            obj.put("UserId", generalSettingData.getUserId());
            obj.put("ActivityId", String.valueOf(24));
            obj.put("DOB", generalSettingData.getUserProfileDOB());
            obj.put("Email", String.valueOf(generalSettingData.getUserProfilePrimaryEmail()));
            obj.put("FirstName", firstName);
            obj.put("IntrestedIn", String.valueOf(generalSettingData.getInterestedIn()));
            obj.put("LastName", lastName);
            obj.put("Latitude", "0");
            obj.put("LicencePlate", generalSettingData.getUserProfileLicensePlateNumber());
            obj.put("LicenceState", generalSettingData.getUserProfileLicenseState());
            obj.put("Longitude", "0");
            obj.put("NickName", generalSettingData.getUserProfileUniqueName());
            obj.put("ProfileType", "true");
            obj.put("Sex", generalSettingData.getUserProfileSex());
            obj.put("StateId", "0");
            obj.put("States", "null");
        } catch (JSONException e) {
            // A failed put is only logged; the request still goes out with whatever fields were
            // added.
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.POST, uri, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply can arrive after the view is destroyed; then nothing is saved,
                        // no receiver is notified and no pop happens.
                        if (getView() != null) {
                            CommonApplication.getInstance().logDebug(response.toString());
                            // Only the name fields of the stored user data change. The object is
                            // turned into JSON through Gson and saved back through LoginManager.
                            UserData mUserProfileData = LoginManager.getInstance(getActivity()).getUserData();
                            mUserProfileData.setUserProfileFirstName(firstName);
                            mUserProfileData.setUserProfileLastName(lastName);
                            try {
                                JSONObject obj1 = new JSONObject(new Gson().toJson(mUserProfileData));
                                LoginManager.getInstance(getActivity()).saveUserData(obj1);
                                // Without a receiver from initData the update is still saved; it
                                // is only the notification, code 147 with keyageupdateddata set to
                                // OK, that is skipped.
                                if (mReceiver != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("keyageupdateddata", "OK");
                                    mReceiver.send(147, bundle);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Pops even if saving threw a JSONException, since the catch only
                            // logs.
                            activityCallback.popFragments();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getView() != null) {
                            // Errors are only logged; the fragment stays open with the typed
                            // names, so Submit can be pressed again.
                            CommonApplication.logErrorAPI(uri, error);
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers come from LoginManager each time Volley asks for them.
                return LoginManager.getInstance(getActivity()).getDefaultHeaders();
            }
        };

        // Volley retries this request according to HHRetryPolicy.
        jsonObjReq.setRetryPolicy(new HHRetryPolicy());
        // The request is built first but only queued when online; offline, the message view is
        // shown and the request is dropped.
        if (commonObj.isNetworkAvailable()) {
            requestQueue.add(jsonObjReq);
        } else {
            mMessageView.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button is handled; any other item returns false, so it is reported as not
        // consumed.
        boolean retVal = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                activityCallback.popFragments();
                retVal = true;
                break;
        }
        return retVal;
    }

}
