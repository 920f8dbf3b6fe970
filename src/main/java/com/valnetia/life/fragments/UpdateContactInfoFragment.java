/*
 * Edits the user's primary mobile number and, once submitted, sends it through a chain of three
 * POST requests before handing off to the code entry screen. Profile data arrives as a Gson JSON
 * string in the fragment arguments. Its mobile is split at the first hyphen, so only the part
 * after it is edited, and the part up to the hyphen is put back in front whenever the number is
 * sent. Typing re-runs onPrepareOptionsMenu, which shows Submit only for non-blank input. Submit
 * runs checkNumberExistance; its success starts updateContactInfo, whose success starts
 * updateAndVerifyExistanceMobile, and a Status of "1" there opens an alert whose OK pushes
 * UpdateMobileWithVerification with the rebuilt number.
 */
package com.valnetia.life.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welvevik.countryflags.Country;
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
import com.valnetia.life.listener.VolleyStringResponseListener;
import com.valnetia.life.receivers.UpdateMobileReceiver;
import com.valnetia.life.utils.VolleyStringPostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateContactInfoFragment extends BaseFragment implements UpdateMobileReceiver.Receiver {

    /**
     * Item id for the Submit action, added in onPrepareOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    private static final int MENU_ADD_SUBMIT_BUTTON=10;
    private ActionBar actionBar;
    private GeneralSettingData generalSettingData;
    private TextView emailTextView;
    private TextView meditEmail;
    private EditText meditMobile;
    private LoadingView mLoadingView;
    private MessageView mMessageView;
    private SparseArray<ArrayList<Country>> mCountriesMap = new SparseArray<>();
    /**
     * Arguments key whose value is a JSON string of GeneralSettingData; without it
     * generalSettingData stays null and both fields start empty.
     */
    private String KEY_GENERAL_SETTING_DATA="generalsettingdata";


    public static UpdateContactInfoFragment getInstance() {
        UpdateContactInfoFragment fragment = new UpdateContactInfoFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so the menu callbacks run and the Submit item gets built in onPrepareOptionsMenu.
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Update Contact Info");

        final View view = inflater.inflate(R.layout.fragment_updatecontactinfo, container, false);
        meditEmail = (TextView) view.findViewById(R.id.updateEmailEditText);
        meditMobile = (EditText) view.findViewById(R.id.updateMobileEditText);
        emailTextView=(TextView) view.findViewById(R.id.updateEmailTextView);
        mMessageView = (MessageView) view.findViewById(R.id.messageView);
        mLoadingView = (LoadingView) view.findViewById(R.id.loadingView);

        setTextFont();

        // Date fields in the argument JSON are parsed with this pattern, where kk is the hour of
        // day from 1 to 24.
        final Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();

        if (getArguments().containsKey(KEY_GENERAL_SETTING_DATA)){
            generalSettingData=mGson.fromJson(getArguments().getString(KEY_GENERAL_SETTING_DATA), GeneralSettingData.class);
        }
        if (generalSettingData != null) {
            meditEmail.setText(generalSettingData.getUserProfilePrimaryEmail() != null ? generalSettingData.getUserProfilePrimaryEmail() : "");
        }
        // Show only the part of the stored number after the country-code prefix
        if (generalSettingData != null && generalSettingData.getUserProfilePrimaryMobile() != null) {
            // For a stored "91-9876543210", indexOf gives 2 and the field shows "9876543210"; a
            // value with no hyphen gives -1, so substring(0) shows the whole string.
            meditMobile.setText(generalSettingData.getUserProfilePrimaryMobile().substring(generalSettingData.getUserProfilePrimaryMobile().indexOf("-") + 1));
        }
        meditMobile.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length()>=0) {
                    // Each edit invalidates the menu so onPrepareOptionsMenu recomputes whether
                    // Submit is visible for the new text.
                    getActivity().invalidateOptionsMenu();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        return view;
    }

    private void setTextFont() {
        meditEmail.setTypeface(commonObj.getDefaultFontOne());
        meditMobile.setTypeface(commonObj.getDefaultFontOne());
        emailTextView.setTypeface(commonObj.getDefaultFontOne());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ADD_SUBMIT_BUTTON:
                // Text shorter than 10 characters is stopped with an alert; any other length goes
                // on to checkNumberExistance, which begins the request chain.
                if (meditMobile.getText().toString().length()<10)
                    commonObj.showAlertDialog("Mobile number must be 10 digits");
                else {
                    checkNumberExistance();
                }
                return true;
            case android.R.id.home:
                // The back arrow pops this fragment through the host activity's callback.
                activityCallback.popFragments();
                return true;
        }
        // Returning false lets the activity or other fragments handle items this one doesn't own.
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on every invalidate, so the previous Submit item is removed first to
        // avoid stacking several items with the same id.
        menu.removeItem(MENU_ADD_SUBMIT_BUTTON);
        MenuItem addSubmitButton = menu.add(Menu.NONE, MENU_ADD_SUBMIT_BUTTON, Menu.NONE, "");
        addSubmitButton.setTitle("Submit");
        addSubmitButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Trimmed, so a field holding only spaces keeps Submit hidden.
        if (meditMobile.getText().toString().trim().length()>0){
            addSubmitButton.setVisible(true);
        }else {
            addSubmitButton.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Sends a code to the saved number; its alert leads to UpdateMobileWithVerification, which
     * leaves this screen too once the number is verified.
     */
    private void updateAndVerifyExistanceMobile() {
        Map<String, String> params = new HashMap<>();
        params.put("UserMobileNumber", fullMobile());
        // The loading view that checkNumberExistance hid on success is shown again for this last
        // request.
        mLoadingView.show();
        requestQueue.add(new VolleyStringPostRequest(getActivity(), Common.BASE_URL + "Account/VerifyUserMobile",
                new VolleyStringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // The reply may arrive after the view is destroyed; UI work is then
                        // skipped.
                        if (getView() != null) {
                            mLoadingView.hide();
                            try {
                                JSONObject jObject = new JSONObject(response);
                                // Status "1" shows the server message in the alert that leads to
                                // the code entry screen; any other status shows the message, or a
                                // generic one when the field is absent.
                                if (jObject.getString("Status").equals("1"))
                                    showAlertDialogs(jObject.getString("Message"), Gravity.CENTER);
                                else
                                    commonObj.showAlertDialog(jObject.optString("Message", "Some error occured!"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                commonObj.showAlertDialog("Some error occured!");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request only hides the loading view; no alert is shown, so the
                        // user stays on this screen.
                        if (getView() != null)
                            mLoadingView.hide();
                    }
                }, LoginManager.getInstance(getActivity()).getDefaultHeaders(), params));
    }

    /**
     * Rebuilds the number the server receives: the stored value up to and including the first
     * hyphen, followed by the edited text. With stored "91-9876543210" and edited "9123456789" it
     * returns "91-9123456789"; with no hyphen the prefix is empty and only the edited text is
     * returned.
     */
    private String fullMobile() {
        if (generalSettingData.getUserProfilePrimaryMobile() != null)
            return generalSettingData.getUserProfilePrimaryMobile().substring(0, generalSettingData.getUserProfilePrimaryMobile().indexOf("-") + 1) + meditMobile.getText().toString();
        return meditMobile.getText().toString();
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

    }

    /**
     * The alert can't be cancelled, so it closes only through OK, which pushes the verification
     * fragment carrying fullMobile() under KEY_MOBILE_NO_UPDATED.
     */
    public void showAlertDialogs(String message,int gravity) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        UpdateMobileWithVerification fragment = UpdateMobileWithVerification.getInstance();
                        Bundle data = new Bundle();
                        data.putString(UpdateMobileWithVerification.KEY_MOBILE_NO_UPDATED, fullMobile());
                        fragment.setArguments(data);
                        activityCallback.pushFragments("", fragment, true, true);
                    }
                }).show();
        ((TextView) dialog.findViewById(android.R.id.message)).setGravity(gravity);
    }
    /**
     * Posts the whole contact profile, reusing the stored values from generalSettingData and
     * taking only the mobile and email from the fields. Its success moves on to
     * updateAndVerifyExistanceMobile, while a failure is only logged: the loading view stays
     * hidden and no alert appears.
     */
    private void updateContactInfo() {
        StringRequest sr = null;
        try {
            final String uri = Common.getCall(Common.UPDATE_ADDRESS_CONTACT_INFO_CALL);
            sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    updateAndVerifyExistanceMobile();
                    CommonApplication.getInstance().logDebug(response.toString());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CommonApplication.logErrorAPI(uri, error);
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("UserProfileId", String.valueOf(LoginManager.getInstance(getActivity()).getUserId()));
                    params.put("ActivityId", String.valueOf(Integer.valueOf(24)));

                    params.put("Address", generalSettingData.getCityName());
                    params.put("CountryId", String.valueOf(generalSettingData.getCountryId()));
                    params.put("StateId", String.valueOf(generalSettingData.getStateId()));
                    params.put("CityName", generalSettingData.getCityName());
                    params.put("ZipCode", generalSettingData.getZipCode());
                    params.put("EducationId", String.valueOf(generalSettingData.getUserProfileEducationId()));
                    params.put("CollegeName", Common.orEmpty(generalSettingData.getUserProfileCollegeName()));
                    params.put("CampusName", Common.orEmpty(generalSettingData.getUserProfileCampusName()));
                    params.put("SororityFraternity", Common.orEmpty(generalSettingData.getUserProfileSorority()));
                    params.put("AboutMe", Common.orEmpty(generalSettingData.getUserProfileAboutMe()));
                    // Office phone and fax are sent as empty strings.
                    params.put("UserProfileOfficePhone","");
                    // Keep the stored country-code prefix and append the edited number
                    if (generalSettingData.getUserProfilePrimaryMobile()!=null)
                        params.put("UserProfilePrimaryMobile", generalSettingData.getUserProfilePrimaryMobile().substring(0, generalSettingData.getUserProfilePrimaryMobile().indexOf("-") + 1) + meditMobile.getText().toString());
                    else
                        params.put("UserProfilePrimaryMobile", String.valueOf(meditMobile.getText().toString()));
                    params.put("UserProfilePrimaryFax","");
                    params.put("Email",String.valueOf(meditEmail.getText().toString()));
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Response headers go to LoginManager before the body is parsed; Volley calls
                    // this on its worker thread, not the UI thread.
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Session headers from LoginManager are attached to the request.
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }

            };

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Timeouts and retries follow HHRetryPolicy instead of Volley's default.
        sr.setRetryPolicy(new HHRetryPolicy());

        // Without network the offline message view is shown and the chain stops here.
        if (commonObj.isNetworkAvailable()) {
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * First step of the Submit chain. It posts the rebuilt mobile, and any successful reply
     * continues with updateContactInfo without its body being read; a reply with an error status
     * goes to the error listener instead.
     */
    private void checkNumberExistance() {
        StringRequest sr = null;
        try {
            final String uri = Common.BASE_URL+"account/CheckMobileNumberExistence";
            sr = new StringRequest(Request.Method.POST,uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (getView()!=null) {
                                CommonApplication.getInstance().logDebug(response);
                                mLoadingView.hide();
                                updateContactInfo();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView()!=null) {
                        try {
                            // networkResponse is null when no reply arrived, such as on a timeout,
                            // and the body may not be JSON; both cases land in the catch and show
                            // the generic message.
                            String responseBody = new String(error.networkResponse.data, "utf-8");
                            JSONObject jsonObject = new JSONObject(responseBody);
                            commonObj.showAlertDialog(jsonObject.getString("Message"));
                        } catch (Exception e) {
                            commonObj.showAlertDialog("Some error occured!");
                        }
                        CommonApplication.logErrorAPI(uri, error);

                        mLoadingView.hide();

                    }

                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    if (generalSettingData.getUserProfilePrimaryMobile()!=null)
                        params.put("UserProfilePrimaryMobile", generalSettingData.getUserProfilePrimaryMobile().substring(0, generalSettingData.getUserProfilePrimaryMobile().indexOf("-") + 1) + meditMobile.getText().toString());
                    else
                        params.put("UserProfilePrimaryMobile", String.valueOf(meditMobile.getText().toString()));
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {

                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }
            };

        } catch (Exception e) {
            e.printStackTrace();

        }
        sr.setRetryPolicy(new HHRetryPolicy());

        if (commonObj.isNetworkAvailable()) {
            // The loading view is shown only when the request is actually queued; the success
            // listener hides it before updateContactInfo runs.
            mLoadingView.showWithText(" Checking number... ");
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

}
