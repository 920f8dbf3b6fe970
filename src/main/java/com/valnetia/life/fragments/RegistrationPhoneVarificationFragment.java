/*
 * Drives a phone-number verification screen: the user picks a country, enters a ten-digit number,
 * asks for a code by voice call or SMS, then submits the code they received. A background task
 * fills the country spinner, and each selection writes the dial-code field and the shared
 * CountryID, which decides whether the SMS button is offered. Requesting a code runs a number
 * check and then a send request, while a three-minute RetryCountDownTimer hides both request
 * buttons; when the timer ends or the check fails, timerFinished restores them from CountryID.
 * Submitting first checks the code with the server and, only on a match, posts the verified
 * status, which either sends the user on to MainActivity or sets a preference flag. Every network
 * call is a Volley StringRequest that takes its headers from LoginManager and passes response
 * headers back to it.
 */
package com.valnetia.life.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.welvevik.countryflags.Country;
import com.welvevik.countryflags.CountryAdapter;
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
import com.valnetia.life.FirstLandingActivity;
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.common.VolleySingleton;
import com.valnetia.life.datamodel.RegistrationVarificationData;
import com.valnetia.life.datamodel.UserData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so the call, SMS and submit buttons share onClick, which
 * tells them apart by view id.
 */
public class RegistrationPhoneVarificationFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Tick interval of the retry countdown in milliseconds, so onTick refreshes the label about
     * once a second.
     */
    public static final long COUNTDOWN_TYME = 1000;
    private LoadingView mLoadingView;
    private MessageView mMessageView;
    private Button phonecallButton, smsButton, submitButton,countButton;
    private EditText mobileEditText, varificationEditText, mobileCountryCodeEditText;
    private RegistrationVarificationData registerationVarificationData;
    private ActionBar actionBar;
    /**
     * Length of the retry window: 3 * 60 * 1000 = 180000 ms, so the request buttons stay hidden
     * for three minutes after a code is requested unless the timer is cancelled.
     */
    public static final long RETRYING_TYME = 3 * 60 * 1000;
    /**
     * Null until the first call or SMS request creates it; onDestroyView and an accepted code
     * cancel it.
     */
    RetryCountDownTimer counter;
    /**
     * Holds either "IN" or an empty string. The spinner listener and the mobile argument set it,
     * and timerFinished and setVarificationStatus read it. With "IN" only the call button is
     * offered; otherwise both call and SMS are offered.
     */
    String CountryID;
    private String KEY_TIMER = "TimerWait";
    /**
     * Groups countries by numeric dial code, so countries sharing one code end up in one list;
     * AsyncPhoneInitTask fills it on its background thread.
     */
    protected SparseArray<ArrayList<Country>> mCountriesMap = new SparseArray<ArrayList<Country>>();
    /**
     * Reacts to a country choice, whether the user makes it or the setSelection in
     * AsyncPhoneInitTask.onPostExecute does.
     */
    protected AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        public void onNothingSelected(AdapterView<?> parent) {
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            final Country c = (Country) mSpinner.getItemAtPosition(position);
            // The field is cleared first, so the length check in the ternary on the next line sees
            // zero and inserts at offset 0. The result is "+" followed by the dial code, for
            // example "+44" for code 44.
            mobileCountryCodeEditText.getText().clear();
            mobileCountryCodeEditText.getText().insert(mobileCountryCodeEditText.getText().length()>0? 1:0, String.valueOf("+"+c.getCountryCode()));

            // Uses the same button layout as timerFinished: for ISO "IN" the SMS button is hidden
            // and only calling is offered, while any other country shows both; the countdown
            // button is hidden in either case.
            if(c.getCountryISO().equalsIgnoreCase("IN")){
                CountryID = "IN";
                smsButton.setVisibility(View.GONE);
                phonecallButton.setVisibility(View.VISIBLE);
                countButton.setVisibility(View.GONE);
            }else {
                CountryID = "";
                smsButton.setVisibility(View.VISIBLE);
                phonecallButton.setVisibility(View.VISIBLE);
                countButton.setVisibility(View.GONE);
            }
        }
    };
    protected CountryAdapter mAdapter;
    protected Spinner mSpinner;

    /**
     * The arguments read later, Common.U_MOBILE and "ActivityType", have to be set on the returned
     * instance before it is shown.
     */
    public static RegistrationPhoneVarificationFragment getInstance() {
        return new RegistrationPhoneVarificationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Needed so that onOptionsItemSelected receives the home/up press configured on the action
        // bar below.
        setHasOptionsMenu(true);

        // Casts the host to AppCompatActivity, so the fragment needs a host that provides a
        // support action bar.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Verification");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.backbutton);

        View rootView = inflater.inflate(R.layout.fragment_registration_phone_varification, container, false);

        Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();

        mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
        mLoadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        phonecallButton = (Button) rootView.findViewById(R.id.button_call);
        smsButton = (Button) rootView.findViewById(R.id.button_sms);
        submitButton = (Button) rootView.findViewById(R.id.button_submit);
        countButton = (Button) rootView.findViewById(R.id.tryingButton);
        varificationEditText = (EditText) rootView.findViewById(R.id.editText_varification_code);
        mobileEditText = (EditText) rootView.findViewById(R.id.registerationPhoneNumberEditText);
        mobileCountryCodeEditText = (EditText) rootView.findViewById(R.id.registerationPhoneNumberCountryCodeEditText);
        mSpinner = (Spinner) rootView.findViewById(R.id.spinner);
        // The listener is attached before the adapter is filled, so it catches the selection made
        // once AsyncPhoneInitTask finishes.
        mSpinner.setOnItemSelectedListener(mOnItemSelectedListener);

        mAdapter = new CountryAdapter(getActivity());

        mSpinner.setAdapter(mAdapter);
        // Loads the country list off the main thread; the spinner stays empty until onPostExecute
        // adds the data.
        new AsyncPhoneInitTask(getActivity()).execute();


        phonecallButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Reset before the arguments are read, so without a stored mobile number the screen
        // behaves as for a non-"IN" country until a spinner selection changes it.
        CountryID="";
        if (getArguments() != null && getArguments().containsKey(Common.U_MOBILE)) {
            String mobile = getArguments().getString(Common.U_MOBILE);
            if (mobile != null && mobile.length() > 0) {
                // Splits the stored number on "-", matching the "code-number" form this class
                // sends to the server; for example "+91-1234567890" gives mm[0] "+91" and mm[1]
                // "1234567890". A value without "-" yields a single part, which is used only as
                // the code.
                String mm[] = mobile.split("-");
                    // A "+91" prefix is handled like an "IN" selection in the spinner listener, so
                    // only the call button is shown.
                    if (mm[0].startsWith("+91")) {
                        CountryID = "IN";
                        smsButton.setVisibility(View.GONE);
                        phonecallButton.setVisibility(View.VISIBLE);
                        countButton.setVisibility(View.GONE);

                    } else {
                        CountryID = "";
                        smsButton.setVisibility(View.VISIBLE);
                        phonecallButton.setVisibility(View.VISIBLE);
                        countButton.setVisibility(View.GONE);
                    }
                mobileCountryCodeEditText.setText(mm[0]);
                    // Prefills the local part only when it is present and differs from the
                    // ten-zero literal; otherwise the number field stays empty.
                    if (mm.length > 1 && !mm[1].equals("0000000000")) {
                        mobileEditText.setText(mm[1]);
                    }
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Cancels the countdown before the view goes away, so onTick and onFinish stop touching
     * buttons of a destroyed layout.
     */
    @Override
    public void onDestroyView() {
        if (counter != null) {
            counter.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Handles only the up/home item; returning false for other items leaves them to the host.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // When the "ActivityType" argument is present, backing out logs the user out
                // locally and on the server, removes the stored profile id and restarts at
                // FirstLandingActivity. Without that argument, up simply finishes the host
                // activity.
                if (getArguments() != null && getArguments().containsKey("ActivityType")) {
                    LoginManager.getInstance(getActivity()).logout();
                    logoutUser();
                    Common.callFacebookLogout();
                    if (commonObj.containKey(Common.USER_PROFILE_ID)) {
                        commonObj.removeKey(Common.USER_PROFILE_ID);
                    }
                    startActivity(new Intent(getActivity(), FirstLandingActivity.class));
                    getActivity().finish();

                } else {
                    getActivity().finish();
                }
                result = true;
                break;
            default:
                break;
        }
        return result;

    }

    /**
     * First step of a code request: posts the entered number to the existence check and, on any
     * successful response, moves on to VarificationByCall with the same callType. The response
     * body is only logged, not inspected.
     */
    private void checkNumberExistance(final String callType) {
        StringRequest sr = null;
        try {
            final String uri = Common.BASE_URL + "account/CheckMobileNumberExistence";
            sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // Drops the response if the fragment's view is gone, because the handlers
                    // below touch views that would no longer exist.
                    if (!(RegistrationPhoneVarificationFragment.this.getView() != null)) {
                        return;
                    }
                    CommonApplication.getInstance().logDebug(response);
                    VarificationByCall(callType);
                    mLoadingView.hide();
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!(RegistrationPhoneVarificationFragment.this.getView() != null)) {
                        return;
                    }
                    try {
                        // The server's JSON error body supplies the "Message" shown to the user. A
                        // missing network response, an encoding failure or a non-JSON body all
                        // fall through to the generic alert.
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        JSONObject jsonObject = new JSONObject(responseBody);
                        commonObj.showAlertDialog(jsonObject.getString("Message"));
                    } catch (Exception e) {
                        commonObj.showAlertDialog("Some error occured!");
                    }


                    // A failed check cancels the countdown and restores the request buttons at
                    // once through timerCancelled, instead of leaving them hidden for the full
                    // window.
                    counter.cancel();
                    counter.timerCancelled();
                    CommonApplication.logErrorAPI(uri, error);
                    mLoadingView.hide();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Sent as code, "-" and the trimmed number; for example "+91" and "1234567890"
                    // become "+91-1234567890", the same form onCreateView splits.
                    params.put("UserProfilePrimaryMobile", mobileCountryCodeEditText.getText().toString() + "-" + mobileEditText.getText().toString().trim());

                    return params;
                }


                // Lets LoginManager read the response headers before Volley's default string
                // parsing; every request in this class does the same.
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
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // HHRetryPolicy governs timeouts and retries. The request is queued only when a network is
        // available; otherwise the message view is shown and no loader appears.
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            mLoadingView.showWithText(" Checking number... ");
            requestQueue.add(sr);

        } else {
            mMessageView.show();
        }
    }

    /**
     * Second step, reached only from a successful existence check: asks the server to deliver a
     * code by the given callType. Success only hides the loader, and failure is only logged.
     */
    private void VarificationByCall(final String callType) {
        StringRequest sr = null;
        try {
            final String uri = Common.BASE_URL + "phone/call";
            sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    if (!(RegistrationPhoneVarificationFragment.this.getView() != null)) {
                        return;
                    }
                    CommonApplication.getInstance().logDebug(response.toString());


                    mLoadingView.hide();

                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!(RegistrationPhoneVarificationFragment.this.getView() != null)) {
                        return;
                    }
                    CommonApplication.logErrorAPI(uri, error);
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // callType comes from onClick: "0" from the call button and "1" from the SMS
                    // button.
                    params.put("CallType", callType);// sms or voice(Phone call)
                    params.put("VerificationCode", "12345");
                    params.put("UserMobileNumber", mobileCountryCodeEditText.getText().toString() + "-" + mobileEditText.getText().toString().trim());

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
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            mLoadingView.showWithText("Loading...");
            requestQueue.add(sr);

        } else {
            mMessageView.show();
        }
    }

    /**
     * Final step, run after getVerificationCode confirms a match: posts status 1 with the entered
     * code and reads back a RegistrationVarificationData. Nothing more happens unless its
     * VerificationStatus is 1.
     */
    private void setVarificationStatus() {
        StringRequest sr = null;
        try {
            final String uri = Common.BASE_URL + "phone/UpdateVerificationStatus";
            sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    if (!(RegistrationPhoneVarificationFragment.this.getView() != null)) {
                        return;
                    }
                    CommonApplication.getInstance().logDebug(response.toString());
                    Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        // Gson maps the JSON onto the data model with the same date pattern used
                        // elsewhere, where "kk" is hour-of-day from 1 to 24. A body that is not a
                        // JSON object throws JSONException, which is only printed.
                        registerationVarificationData = mGson.fromJson(jsonObject.toString(), RegistrationVarificationData.class);
                        if (registerationVarificationData.getVerificationStatus() == 1) {
                            // With "ActivityType", the stored user is marked verified locally by
                            // re-serialising UserData through Gson into the JSONObject that
                            // saveUserData takes. The user then goes to MainActivity and this
                            // activity finishes.
                            if (getArguments() != null && getArguments().containsKey("ActivityType")) {
                                UserData userData = LoginManager.getInstance(getActivity()).getUserData();
                                userData.setVerificationStatus(1);
                                LoginManager.getInstance(getActivity()).saveUserData(new JSONObject(new Gson().toJson(userData)));
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                if (CountryID != null && CountryID.equalsIgnoreCase("IN")) {
                                    String strDate = "2015-08-03 12:00:00";
                                    SimpleDateFormat dateFormat = new SimpleDateFormat(Common.DATE_FORMAT1);
                                    try {
                                        Date alertTime = dateFormat.parse(strDate);
                                        Date c = Calendar.getInstance().getTime();
                                        c.before(alertTime);
                                    } catch (ParseException exception) {
                                        exception.printStackTrace();
                                    }

                                }
                                // Outside the "ActivityType" case, the lasting effect is this
                                // preference flag; the screen is not closed here.
                                commonObj.setBooleanValue("ShowSuggestedFriend",true);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!(RegistrationPhoneVarificationFragment.this.getView() != null)) {
                        return;
                    }
                    CommonApplication.logErrorAPI(uri, error);
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The status is always sent as "1", together with the code from the entry
                    // field.
                    params.put("VerificationStatus", "1");
                    params.put("VerificationCode", varificationEditText.getText().toString().trim());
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
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            requestQueue.add(sr);

        } else {
            mMessageView.show();
        }
    }


    /**
     * Checks the entered code with a GET request. Uri.encode keeps characters such as spaces or
     * "&" from breaking the query string. Only a response whose Status is 1 leads on to
     * setVarificationStatus.
     */
    private void getVerificationCode() {
        StringRequest sr = null;
        try {
            final String uri = Common.BASE_URL + "phone/GetVerificationCode?VerificationCode=" + Uri.encode(varificationEditText.getText().toString().trim());
            sr = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    if (!(RegistrationPhoneVarificationFragment.this.getView() != null)) {
                        return;
                    }
                    CommonApplication.getInstance().logDebug(response.toString());
                    // Hidden before parsing, so the loader also goes away when parsing fails.
                    mLoadingView.hide();
                    Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        registerationVarificationData = mGson.fromJson(jsonObject.toString(), RegistrationVarificationData.class);
                        // The server answers whether the entered code is the one it sent
                        if ((!(registerationVarificationData == null)) && registerationVarificationData.getStatus() == 1) {
                            // Stops the countdown once the code is accepted. counter is null if no
                            // call or SMS request was made while this fragment instance existed.
                            if (counter != null) {

                                counter.cancel();
                            }
                            setVarificationStatus();

                        } else {
                            commonObj.showAlertDialog("Invalid Verification Code!");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!(RegistrationPhoneVarificationFragment.this.getView() != null)) {
                        return;
                    }
                    // Any failure of the check ends with the generic alert rather than a message
                    // from the server.
                    CommonApplication.logErrorAPI(uri, error);
                    mLoadingView.hide();
                    commonObj.showAlertDialog("Some error occured!");
                }
            }) {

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
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            mLoadingView.showWithText("Verifying...");
            requestQueue.add(sr);

        } else {
            mMessageView.show();
        }
    }

    /**
     * Call and SMS apply the same checks: the number must be non-empty and exactly 10 characters,
     * whatever country is chosen. Submit also requires a non-blank code, and checks it first.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.button_call:
                if (mobileEditText.getText().toString().equals("")) {
                    commonObj.showAlertDialog("Mobile Number can't be blank");
                } else if (mobileEditText.getText().toString().length() != 10) {
                    commonObj.showAlertDialog("Mobile Number invalid");
                } else {
                    // The timer starts as soon as the request is queued, not when the server
                    // answers, so the 180-second window includes the network round trip.
                    checkNumberExistance("0");
                    smsButton.setVisibility(View.GONE);
                    phonecallButton.setVisibility(View.GONE);
                    countButton.setVisibility(View.VISIBLE);
                    counter = new RetryCountDownTimer(RETRYING_TYME, COUNTDOWN_TYME);
                    counter.start();
                }

                break;
            case R.id.button_sms:
                if (mobileEditText.getText().toString().equals("")) {
                    commonObj.showAlertDialog("Mobile Number can't be blank");
                } else if (mobileEditText.getText().toString().length() != 10) {
                    commonObj.showAlertDialog("Mobile Number invalid");
                } else {
                    // "1" marks an SMS request, as opposed to "0" from the call button above.
                    checkNumberExistance("1");
                    smsButton.setVisibility(View.GONE);
                    phonecallButton.setVisibility(View.GONE);
                    countButton.setVisibility(View.VISIBLE);
                    counter =new RetryCountDownTimer(RETRYING_TYME, COUNTDOWN_TYME);
                    counter.start();


                }
                break;
            case R.id.button_submit:
                // Checks the code before the number, so when both fields are empty the user sees
                // the code error.
                if (varificationEditText.getText().toString().trim().equals("")) {
                    commonObj.showAlertDialog("Please Enter Valid Verification Code");
                } else if (mobileEditText.getText().toString().equals("")) {
                    commonObj.showAlertDialog("Mobile Number can't be blank");
                } else if (mobileEditText.getText().toString().length() != 10) {
                    commonObj.showAlertDialog("Mobile Number invalid");
                } else {
                    getVerificationCode();
                }
                break;
        }
    }


    /**
     * Tells the server to end this device's session, sending the user id from LoginManager and the
     * device id stored under MainActivity.KEY_USER_DEVICE_ID. It queues on the VolleySingleton
     * queue and, unlike the other requests, shows nothing when offline.
     */
    private void logoutUser() {
        StringRequest sr = null;
        try {

            final String uri = Common.BASE_URL + "account/logoutdevice";
            sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    if (!(RegistrationPhoneVarificationFragment.this.getView() != null)) {
                        return;
                    }
                    CommonApplication.getInstance().logDebug(response);
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!(RegistrationPhoneVarificationFragment.this.getView() != null)) {
                        return;
                    }
                    CommonApplication.logErrorAPI(uri, error);
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("UserProfileId", LoginManager.getInstance(getActivity()).getUserId());
                    params.put("DeviceId", commonObj.getStringValue(MainActivity.KEY_USER_DEVICE_ID));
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
            VolleySingleton.getInstance(getActivity()).getRequestQueue().add(sr);

        }
    }

    /**
     * Restores the request buttons after the countdown ends or is cancelled, using the spinner
     * listener's rule: "IN" shows only the call button, anything else shows both. CountryID is
     * non-null here because onCreateView sets it to an empty string before any timer can start.
     */
    private void timerFinished() {
        if(CountryID.equalsIgnoreCase("IN")){
            smsButton.setVisibility(View.GONE);
            phonecallButton.setVisibility(View.VISIBLE);
            countButton.setVisibility(View.GONE);
        }else{
            smsButton.setVisibility(View.VISIBLE);
            phonecallButton.setVisibility(View.VISIBLE);
            countButton.setVisibility(View.GONE);
        }
    }

    /**
     * Declared as an inner class so its callbacks can reach the fragment's buttons and
     * timerFinished.
     */
    public class RetryCountDownTimer extends CountDownTimer {


        public RetryCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            timerFinished();
        }

        /**
         * Lets the fragment restore the buttons immediately after cancelling, because
         * CountDownTimer.cancel() does not call onFinish.
         */
        private void timerCancelled() {
            timerFinished();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds through integer division; for example, 179400 ms remaining
            // displays "Retry in 179 seconds".
            countButton.setText("Retry in " + millisUntilFinished / 1000 + " seconds");
        }
    }

    /**
     * Builds Country objects from the countries_list resource in the background and picks the
     * entry whose ISO matches the SIM's country. It then hands the list to the adapter on the main
     * thread.
     */
    protected class AsyncPhoneInitTask extends AsyncTask<Void, Void, ArrayList<Country>> {
        private int mSpinnerPosition = 0;
        private Context mContext;

        public AsyncPhoneInitTask(Context context) {
            mContext = context;
        }

        @Override
        protected ArrayList<Country> doInBackground(Void... params) {
            ArrayList<Country> data = new ArrayList<Country>();
            Country c;
            String[] countries = mContext.getResources().getStringArray(R.array.countries_list);
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // This local variable shadows the field, so the field does not change here; only the
            // selection listener updates it. The comparison below ignores case anyway.
            String CountryID = tm.getSimCountryIso().toUpperCase();

            for (int i = 0; i < countries.length; i++) {
                // Each Country gets its index in the resource, so list positions match the spinner
                // positions stored in mSpinnerPosition.
                c = new Country(mContext, countries[i], i);
                data.add(c);

                // If several entries share the SIM's ISO, the last one wins; if none matches,
                // mSpinnerPosition stays 0 and the first entry is selected.
                if (c.getCountryISO().equalsIgnoreCase(CountryID)) {
                    mSpinnerPosition = i;
                }

                // The first country with a given dial code creates its list, and later countries
                // with that code are appended to it.
                ArrayList<Country> list = mCountriesMap.get(c.getCountryCode());
                if (list == null) {
                    list = new ArrayList<Country>();
                    mCountriesMap.put(c.getCountryCode(), list);
                }
                list.add(c);
            }

            return data;
        }

        @Override
        protected void onPostExecute(ArrayList<Country> data) {
            // Runs on the main thread. The selection set here reaches mOnItemSelectedListener,
            // which fills the dial-code field and sets CountryID.
            mAdapter.addAll(data);
            mSpinner.setSelection(mSpinnerPosition);
        }
    }
}
