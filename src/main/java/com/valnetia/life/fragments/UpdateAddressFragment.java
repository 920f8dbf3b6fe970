/*
 * Lets the user view and change their city, state, country and zip code, and posts the result to
 * the backend along with the profile fields received in the arguments. onCreateView reads the
 * arguments, seeds the selected country and state IDs and requests the state list, and onStart
 * then requests the country list; both responses refill shared parallel lists and show the names
 * whose IDs match the current selection. Tapping the country or state field opens a single-choice
 * dialog over those lists, and pressing Done on the zip field runs a geocode lookup that fills the
 * city and state. Submit validates the four fields, builds addressString and calls UpdateAddress,
 * which on success notifies the receiver given to initData and pops the fragment. A blocking
 * autocomplete helper and a Filterable adapter that calls it from its filter are also included.
 */
package com.valnetia.life.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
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
import com.valnetia.life.common.VolleySingleton;
import com.valnetia.life.datamodel.CountryData;
import com.valnetia.life.datamodel.GeneralSettingData;
import com.valnetia.life.datamodel.GooglePlaceNearByData;
import com.valnetia.life.datamodel.StateData;
import com.valnetia.life.receivers.UpdateAddressReceiver;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that taps on both selector fields (country and state) are
 * routed to the single onClick method below.
 */
public class UpdateAddressFragment extends BaseFragment implements View.OnClickListener {

    /**
     * autocomplete joins this base with TYPE_AUTOCOMPLETE and OUT_JSON into
     * ".../maps/api/place/queryautocomplete/json?", so each query parameter it appends starts with
     * "&".
     */
    private final String PLACES_API_BASE = Common.GOOGLE_API_URL + "maps/api/place";
    private static final String OUT_JSON = "/json?";
    private static final String TYPE_AUTOCOMPLETE = "/queryautocomplete";
    private ActionBar actionBar;


    /**
     * Country and state are plain TextViews rather than EditTexts; their text changes only through
     * the picker dialogs, the list responses or the geocode lookup.
     */
    private TextView meditCountryName, meditStateName;
    private EditText meditCityName, meditZip;
    private TextView cityTextView, stateTextView, countryTextView, zipTextView;
    private MessageView mMessageView;
    private LoadingView mLoadingView;

    private UpdateAddressReceiver mReceiver;

    private GeneralSettingData generalSettingData;


    /**
     * The data lists and name lists are kept parallel: each response clears and refills both in
     * the same order, so the index a dialog reports for a name also selects the matching data
     * entry.
     */
    private ArrayList<CountryData> mCountryDataList = new ArrayList<>();
    private ArrayList<StateData> mStateDataList = new ArrayList<>();
    private ArrayList<String> mCountryNameList = new ArrayList<>();
    private ArrayList<String> mStateNameList = new ArrayList<>();
    /**
     * Assigned when Submit passes validation and read later inside getParams, when Volley builds
     * the POST body.
     */
    private String addressString;

    /**
     * newCountryId and newStateId are the IDs sent on submit. oldCountryId remembers the last
     * country chosen in the picker so that re-choosing the same country skips the state reload; it
     * starts at 0, so the first pick of any non-zero ID always reloads states.
     */
    private int newStateId, newCountryId, oldCountryId = 0;

    /**
     * Argument keys read in onCreateView; the caller must put the city, state, country, zip and
     * JSON settings into the Bundle under exactly these names.
     */
    private String KEY_CITY = "city";
    private String KEY_ZIP = "zip";
    private String KEY_COUNTRY = "country";
    private String KEY_STATE = "state";
    private String KEY_GENERAL_SETTING_DATA = "generalsettingdata";

    /**
     * city and state hold the values parsed from the latest geocode response and are reset to ""
     * each time one arrives. countryCode is filled from the country list or the picker and stays
     * "" until one of them sets it.
     */
    private String city = "";
    private String state = "";
    private String country = "";
    private String countryName;
    private String countryCode = "";
    private String zipCode = "";
    double lat, lng;
    /**
     * Index into the state lists found by the last geocode lookup.
     */
    private int statePos = 0;

    public UpdateAddressFragment() {
    }

    /**
     * Returns a fragment with no arguments, so the caller must call setArguments before it is
     * shown, because onCreateView reads the argument Bundle.
     */
    public static UpdateAddressFragment getInstance() {
        return new UpdateAddressFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        // The cast requires the host activity to be an AppCompatActivity with a support action
        // bar.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Location");
        View rootView = inflater.inflate(R.layout.fragment_update_address, container, false);

        meditCityName = (EditText) rootView.findViewById(R.id.updateCityNameEditText);
        meditStateName = (TextView) rootView.findViewById(R.id.updateStateNameEditText);
        meditCountryName = (TextView) rootView.findViewById(R.id.updateCountryNameEditText);
        meditCountryName.setOnClickListener(this);
        meditStateName.setOnClickListener(this);
        meditZip = (EditText) rootView.findViewById(R.id.updateZipNameEditText);

        cityTextView = (TextView) rootView.findViewById(R.id.updateCityNameTextView);
        stateTextView = (TextView) rootView.findViewById(R.id.updateStateNameTextView);
        countryTextView = (TextView) rootView.findViewById(R.id.updateCountryNameTextView);
        zipTextView = (TextView) rootView.findViewById(R.id.updateZipNameTextView);

        mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
        mLoadingView = (LoadingView) rootView.findViewById(R.id.loadingView);

        if (getArguments() != null) {
            if (getArguments().containsKey(KEY_GENERAL_SETTING_DATA)) {
                // The settings arrive as a JSON string. Their country and state IDs become the
                // initial selection that the country and state responses match against, and
                // getParams later resends the profile fields they carry.
                generalSettingData = new Gson().fromJson(getArguments().getString(KEY_GENERAL_SETTING_DATA), GeneralSettingData.class);
                newCountryId = generalSettingData.getCountryId();
                newStateId = generalSettingData.getStateId();
                // Passing false makes the response show the state whose ID equals newStateId
                // instead of selecting the first state in the list.
                getStateData(generalSettingData.getCountryId(), "0", false);
            }
        }
        setTextFont();

        // These argument values are shown first; the country and state text may be replaced once
        // the list responses find entries matching the seeded IDs.
        String cityName = getArguments().getString(KEY_CITY);
        String stateName = getArguments().getString(KEY_STATE);
        countryName = getArguments().getString(KEY_COUNTRY);
        // This local zipCode shadows the field of the same name; only the text view receives it.
        String zipCode = getArguments().getString(KEY_ZIP);

        meditCityName.setText(cityName);
        meditStateName.setText(stateName);
        meditCountryName.setText(countryName);
        meditZip.setText(zipCode);

        // Pressing the keyboard's Done action on the zip field triggers the geocode lookup with
        // the current countryCode. Returning false leaves the action unconsumed, so the system's
        // default handling still runs.
        meditZip.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The check is made on the country text shown on screen, not on countryCode
                    // itself.
                    if (meditCountryName.getText().toString().trim().length() > 0) {
                        getAddressDetail(meditZip.getText().toString().trim(), countryCode);
                    } else {
                        commonObj.showAlertDialog("Please select country first.");
                    }

                }
                return false;
            }
        });

        return rootView;

    }

    /**
     * Runs on every start, so returning to this fragment reloads the country list and reapplies
     * the newCountryId match.
     */
    @Override
    public void onStart() {
        super.onStart();
        getCountryData();
    }

    /**
     * Applies the same default typeface to the four input fields and their four labels.
     */
    private void setTextFont() {
        meditCityName.setTypeface(commonObj.getDefaultFontOne());
        meditStateName.setTypeface(commonObj.getDefaultFontOne());
        meditCountryName.setTypeface(commonObj.getDefaultFontOne());
        meditZip.setTypeface(commonObj.getDefaultFontOne());

        cityTextView.setTypeface(commonObj.getDefaultFontOne());
        stateTextView.setTypeface(commonObj.getDefaultFontOne());
        countryTextView.setTypeface(commonObj.getDefaultFontOne());
        zipTextView.setTypeface(commonObj.getDefaultFontOne());

    }

    /**
     * Inflates the shared hhmain menu through the activity's inflater and then adds a Submit item
     * that is always shown in the action bar. Its own click listener returns true, so the tap is
     * handled there and never reaches onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        getActivity().getMenuInflater().inflate(R.menu.hhmain, menu);

        menu.add("Submit").setTitle("Submit")
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        commonObj.hideKeyboard(meditCityName);
                        // Each field is compared with "" exactly, so text made only of spaces
                        // passes this check. The zip length check follows: "1234" is rejected and
                        // "12345" is accepted.
                        if (!meditCityName.getText().toString().equals("") && !meditCountryName.getText().toString().equals("") && !meditStateName.getText().toString().equals("") && !meditZip.getText().toString().equals("")) {
                            if (meditZip.getText().toString().length() < 5) {
                                commonObj.showAlertDialog("Please enter valid zip code");
                            } else {
                                // Uses the countryName field, which comes from the arguments or
                                // the last picker choice, rather than the country text view. For
                                // example, the fields Austin, Texas, United States and 78701 give
                                // "Austin,Texas,United States,78701".
                                addressString = meditCityName.getText().toString() + "," + meditStateName.getText().toString()
                                        + "," + countryName + "," + meditZip.getText().toString();

                                UpdateAddress();
                            }

                        } else {
                            commonObj.showAlertDialog("Please fill all field first");
                        }
                        return true;
                    }
                })
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    }

    /**
     * Sends a GET for the country list with the loading view shown. On success it rebuilds both
     * country lists in server order and, for the entry whose ID equals newCountryId, shows its
     * name and stores its country code; both listeners hide the loading view.
     */
    private void getCountryData() {
        StringRequest sr = null;
        final String uri;

        try {

            uri = Common.getCall(Common.COUNTRY_CALL);
            sr = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Responses that arrive after the view is destroyed are ignored, so no
                    // detached view is touched.
                    if (getView() != null) {
                        Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();
                        // An empty body leaves the previous lists untouched.
                        if (response.length() > 0) {
                            mCountryDataList.clear();
                            mCountryNameList.clear();
                            try {
                                JSONArray jArray = new JSONArray(response);

                                for (int i = 0; i < jArray.length(); i++) {

                                    CountryData countryData = mGson.fromJson(jArray.getJSONObject(i).toString(), CountryData.class);
                                    mCountryDataList.add(countryData);
                                    mCountryNameList.add(countryData.getCountryName());
                                    // The match is on ID, not name. If no entry matches, the text
                                    // from the arguments and the current countryCode stay as they
                                    // were.
                                    if (countryData.getCountryId() == newCountryId) {
                                        meditCountryName.setText(countryData.getCountryName());
                                        countryCode = countryData.getCountryCode();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        mLoadingView.hide();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() != null) {
                        CommonApplication.logErrorAPI(uri, error);
                        mLoadingView.hide();
                    }
                }
            }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Response headers are handed to LoginManager before the default string
                    // parsing. This runs on Volley's worker thread, not the main thread.
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    // Every request carries the default headers supplied by LoginManager.
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();

                }
            };

        } catch (Exception e1) {
            mLoadingView.hide();
            e1.printStackTrace();
        }
        // The custom retry policy replaces Volley's default one for this request.
        sr.setRetryPolicy(new HHRetryPolicy());

        // When offline the request is not queued; the message view is shown and the loading view
        // is never shown.
        if (commonObj.isNetworkAvailable()) {
            mLoadingView.show();
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }


    /**
     * Loads the state list for the query values given. When check is false (the initial load),
     * only the state whose ID equals newStateId is shown. When check is true (a new country was
     * picked), the first state is shown: for ["Alpha","Beta"] the field reads "Alpha". An empty
     * list clears the field in either case.
     */
    private void getStateData(int CountryId, String countryIsoCode, final boolean check) {
        StringRequest sr = null;
        final String uri;

        try {

            // The ID and country code are appended straight into the query string.
            uri = Common.BASE_URL + "State/Get?id=" + CountryId + "&countryCode=" + countryIsoCode;
            sr = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getView() != null) {
                        Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();
                        if (response.length() > 0) {
                            mStateDataList.clear();
                            mStateNameList.clear();
                            try {
                                JSONArray jArray = new JSONArray(response);

                                for (int i = 0; i < jArray.length(); i++) {

                                    StateData stateData = mGson.fromJson(jArray.getJSONObject(i).toString(), StateData.class);
                                    mStateDataList.add(stateData);
                                    mStateNameList.add(stateData.getStateName());
                                    // The ID match applies only when check is false, so after a
                                    // country change no earlier state ID can pick the displayed
                                    // name.
                                    if (stateData.getStateId() == newStateId && !check) {
                                        meditStateName.setText(stateData.getStateName());

                                    }
                                }
                                // This runs after the loop, so with check true the first entry
                                // overrides anything shown; with check false and a non-empty list,
                                // the text set by the ID match, or the earlier text, stays.
                                if (check && mStateNameList.size() > 0) {
                                    meditStateName.setText(mStateNameList.get(0));
                                } else if (mStateNameList.size() == 0) {
                                    meditStateName.setText("");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }

                        // Logs the raw body for debugging whether or not it parsed.
                        CommonApplication.getInstance().logDebug(response.toString());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() != null) {
                        CommonApplication.logErrorAPI(uri, error);
                    }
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

            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }


    /**
     * Posts the address form. On success it notifies the receiver with a bundle and pops this
     * fragment. On error the failure is only logged and the fragment stays open, so the user can
     * submit again.
     */
    private void UpdateAddress() {
        StringRequest sr = null;
        final String uri;

        try {

            uri = Common.getCall(Common.UPDATE_ADDRESS_CONTACT_INFO_CALL);
            sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getView() != null) {
                        Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();
                        // mReceiver is set only through initData; without it the fragment still
                        // pops but sends no notification.
                        if (mReceiver != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("keyageupdateddata", "OK");
                            // The result code 147 and the key "keyageupdateddata" with value "OK"
                            // must match what the receiving side checks for.
                            mReceiver.send(147, bundle);
                        }
                        activityCallback.popFragments();
                        CommonApplication.getInstance().logDebug(response.toString());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() != null) {
                        CommonApplication.logErrorAPI(uri, error);
                    }
                }
            }) {


                // Volley calls this when it builds the body, so the city and zip are read from the
                // text fields at send time. The address fields are followed by profile fields
                // copied unchanged from generalSettingData as received in the arguments.
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();
                    // The user ID comes from LoginManager; ActivityId is always the fixed value
                    // 24.
                    params.put("UserProfileId", String.valueOf(LoginManager.getInstance(getActivity()).getUserId()));
                    params.put("ActivityId", String.valueOf(24));
                    params.put("Address", addressString);


                    // These are the current selection IDs, set by the arguments, the list match,
                    // the pickers or the geocode lookup, whichever changed them last.
                    params.put("CountryId", String.valueOf(newCountryId));
                    params.put("StateId", String.valueOf(newStateId));
                    params.put("CityName", String.valueOf(meditCityName.getText().toString()));
                    params.put("ZipCode", String.valueOf(meditZip.getText().toString()));


                    params.put("EducationId", String.valueOf(generalSettingData.getUserProfileEducationId()));
                    // Common.orEmpty is applied to these text fields, while the numeric and
                    // contact fields below go through String.valueOf.
                    params.put("CollegeName", Common.orEmpty(generalSettingData.getUserProfileCollegeName()));
                    params.put("CampusName", Common.orEmpty(generalSettingData.getUserProfileCampusName()));
                    params.put("SororityFraternity", Common.orEmpty(generalSettingData.getUserProfileSorority()));
                    params.put("AboutMe", Common.orEmpty(generalSettingData.getUserProfileAboutMe()));
                    params.put("RoleId", String.valueOf(generalSettingData.getRoleId()));
                    params.put("UserProfileOfficePhone", String.valueOf(generalSettingData.getUserProfileOfficePhone()));
                    params.put("UserProfilePrimaryMobile", String.valueOf(generalSettingData.getUserProfilePrimaryMobile()));
                    params.put("UserProfilePrimaryFax", String.valueOf(generalSettingData.getUserProfilePrimaryFax()));
                    params.put("Email", String.valueOf(generalSettingData.getUserProfilePrimaryEmail()));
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
     * The Up (home) button pops this fragment; any other item returns false so other handlers can
     * process it.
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
     * Handles both selector fields; each branch shows a single-choice dialog built from the
     * current name list.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.updateCountryNameEditText) {
            // The name list is copied into an array for the dialog, and the entry matching the
            // current text is preselected, or the first entry when none matches.
            String[] countryCodeArray = new String[mCountryNameList.size()];
            countryCodeArray = mCountryNameList.toArray(countryCodeArray);
            new android.app.AlertDialog.Builder(getActivity()).setSingleChoiceItems(countryCodeArray, getIndexInArray(countryCodeArray, meditCountryName.getText().toString()), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is closed before the choice is applied.
                    dialog.cancel();
                    CountryData data = mCountryDataList.get(which);
                    meditCountryName.setText(data.getCountryName());
                    countryCode = data.getCountryCode();
                    newCountryId = data.getCountryId();
                    // States are reloaded only when the picked ID differs from the last picked
                    // one. The state text and name list are cleared at once, so a state tap shows
                    // the "Getting data...." toast until the new list arrives.
                    if (newCountryId != oldCountryId) {
                        // Requests states with the fixed id 1 and the picked country's code, and
                        // passes true so the first returned state is selected.
                        getStateData(1, data.getCountryCode(), true);
                        oldCountryId = newCountryId;
                        countryName = data.getCountryName();
                        meditStateName.setText("");
                        mStateNameList.clear();
                    }

                }
            }).show();

        }

        if (v.getId() == R.id.updateStateNameEditText) {
            // An empty list means the states have not arrived yet or were just cleared by a
            // country change, so a toast is shown instead of an empty dialog.
            if (mStateNameList.size() == 0) {
                commonObj.showShortToast("Getting data....");
            } else {
                String[] stateNameArray = new String[mStateNameList.size()];
                stateNameArray = mStateNameList.toArray(stateNameArray);
                new android.app.AlertDialog.Builder(getActivity()).setSingleChoiceItems(stateNameArray, getIndexInArray(stateNameArray, meditStateName.getText().toString()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // The dialog index is used directly on mStateDataList, which relies on the
                        // two state lists staying parallel.
                        StateData data = mStateDataList.get(which);
                        meditStateName.setText(data.getStateName());
                        newStateId = data.getStateId();
                    }
                }).show();

            }

        }

    }

    /**
     * Case-insensitive linear search that returns the first match, or 0 when there is none. For
     * example, ["Canada","India"] with "india" gives 1, and with "Peru" gives 0, which preselects
     * the first item.
     */
    private int getIndexInArray(String[] array, String value) {
        int result = 0;
        for (int i = 0; i < array.length; i++) {
            if (array[i].equalsIgnoreCase(value)) {
                return i;
            }
        }
        return result;
    }

    /**
     * Builds a geocode URL whose components parameter combines the zip and the country code.
     * appendQueryParameter percent-encodes the value, so zip 78701 with code US is sent as an
     * encoded "postal_code:78701|country:US".
     */
    public static String getPlaceDetailByZipUrl(String zipCode, String countryCode) {
        Uri uri = Uri.parse(Common.GOOGLE_API_URL + "maps/api/geocode/json?").buildUpon()
                .appendQueryParameter("components", "postal_code:" + zipCode + "|country:" + countryCode)
                .build();
        return uri.toString();
    }

    /**
     * Looks up the zip code through the geocode endpoint and fills the city, state and state ID
     * from the first result. The request goes through the VolleySingleton queue rather than the
     * fragment's requestQueue.
     */
    public void getAddressDetail(String zipcode, String countryCode) {
        final String urlString;
        try {
            urlString = getPlaceDetailByZipUrl(zipcode, countryCode);
            CommonApplication.getInstance().logDebug(urlString);
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, urlString, (JSONObject) null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (getView() != null) {
                        try {
                            // Reset so that values from an earlier lookup do not carry over into
                            // this one.
                            city = "";
                            state = "";
                            // Only the first result is read. An empty results array makes
                            // getJSONObject(0) throw a JSONException, which is caught, so the
                            // fields keep their previous values.
                            JSONArray jsonArray = response.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jobject = jsonArray.getJSONObject(i);

                                JSONArray jsonArr = jobject.getJSONArray("types");
                                // Only the first type of each component is checked.
                                // administrative_area_level_1 gives the state, and both
                                // administrative_area_level_2 and locality give the city, so
                                // whichever of those two comes later in the array wins: a locality
                                // followed by a level-2 area leaves the level-2 name as the city.
                                String[] arr = new String[jsonArr.length()];
                                arr[0] = jsonArr.getString(0);
                                if (arr[0].equals("administrative_area_level_1")) {
                                    state = jobject.getString("long_name");

                                } else if (arr[0].equals("administrative_area_level_2")) {
                                    city = jobject.getString("long_name");

                                } else if (arr[0].equalsIgnoreCase("locality")) {
                                    city = jobject.getString("long_name");
                                }
                            }
                            // The state text is set even when no state component was found, which
                            // clears the field.
                            meditStateName.setText(state);
                            // getSelectedStatePosition returns 0 when no loaded name matches, and
                            // in that case the first loaded state's ID is taken below.
                            statePos = getSelectedStatePosition();

                            // States may not be loaded yet
                            if (statePos < mStateDataList.size()) {
                                newStateId = mStateDataList.get(statePos).getStateId();
                            }
                            meditCityName.setText(city);

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() != null) {
                        CommonApplication.logErrorAPI(urlString, error);

                    }
                }
            });
            req.setRetryPolicy(new HHRetryPolicy());
            // With no network the request is simply not queued, and no message is shown.
            if (commonObj.isNetworkAvailable())
                VolleySingleton.getInstance(getActivity()).getRequestQueue().add(req);

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Compares the geocoded state with each loaded name using an exact, case-sensitive match. The
     * loop does not stop early, so the last matching index wins; the result is 0 when the list is
     * empty or nothing matches.
     */
    public int getSelectedStatePosition() {
        int pos = 0;
        if (mStateNameList.size() <= 0) {
            return pos;
        } else {
            for (int i = 0; i < mStateNameList.size(); i++) {
                if (state.equals(mStateNameList.get(i)))
                    pos = i;
            }
        }

        return pos;
    }

    /**
     * Stores the receiver that UpdateAddress notifies on success; it has to be set before Submit
     * for that notification to happen.
     */
    public void initData(UpdateAddressReceiver nameUpdateReceiver) {
        mReceiver = nameUpdateReceiver;
    }

    /**
     * Fetches place suggestions over a blocking HttpURLConnection, so it must run off the main
     * thread; the adapter's performFiltering calls it from a filter worker thread. It returns null
     * when the connection or read fails, and returns the list built so far, or null, when the JSON
     * cannot be parsed.
     */
    public ArrayList<GooglePlaceNearByData> autocomplete(String input) {
        ArrayList<GooglePlaceNearByData> resultList = null;

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            StringBuilder sb = new StringBuilder(PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON);
            // Only the user's input is URL-encoded as UTF-8; the type and language are fixed, and
            // the key is read from a string resource.
            sb.append("&input=" + URLEncoder.encode(input, "utf8"));
            sb.append("&types=geocode");
            sb.append("&language=en_us");
            sb.append("&key=" + getResources().getString(R.string.place_key));

            URL url = new URL(sb.toString());
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            // Reads the body in chunks of up to 1024 characters until the end of the stream.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            // Both catch blocks return null, and the finally block also runs, calling disconnect
            // again.
            if (conn != null) {
                conn.disconnect();
            }
            return resultList;
        } catch (IOException e) {
            if (conn != null) {
                conn.disconnect();
            }
            return resultList;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            // Extract the Place descriptions from the results
            resultList = new ArrayList<GooglePlaceNearByData>(predsJsonArray.length());
            for (int i = 0; i < predsJsonArray.length(); i++) {
                JSONObject obj = predsJsonArray.getJSONObject(i);
                GooglePlaceNearByData data = new GooglePlaceNearByData();
                data.setPlace_id(obj.getString("place_id"));
                String descriptionData = obj.getString("description");
                // The description is split on commas only, so each part keeps its leading space.
                // Parts are chosen by count: 1 gives the whole text, 2 gives the second part, 3 or
                // 4 give none, and 5 or more give the third from last. For example, "A, B, C, D,
                // E" gives " C" and then ", C".
                String[] description = descriptionData.split(",");
                String descriptionText = "";
                if (description.length == 1) {
                    descriptionText = description[0];
                } else if (description.length == 2) {
                    descriptionText = description[1];
                } else if (description.length > 4) {
                    descriptionText = description[description.length - 3];
                }

                if (descriptionText != "") {
                    descriptionText = ", " + descriptionText;
                }
                JSONArray arr = obj.getJSONArray("terms");

                // The display name is the first term plus the chosen suffix, and the full
                // description becomes the sub-name. Predictions with no terms are left out.
                if (arr.length() > 0) {
                    data.setName(arr.getJSONObject(0).getString("value") + descriptionText);
                    data.setSubName(descriptionData);
                    resultList.add(data);
                }

            }
        } catch (JSONException e) {
        }

        return resultList;
    }

    /**
     * A list adapter whose rows come from autocomplete, run through its Filter; each completed
     * filter pass replaces the shown list.
     */
    class GooglePlacesAutocompleteAdapter extends BaseAdapter implements Filterable {
        private ArrayList<GooglePlaceNearByData> resultList;
        Context context;

        public GooglePlacesAutocompleteAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Counts the list set by the last publishResults call.
            return resultList.size();
        }

        @Override
        public GooglePlaceNearByData getItem(int index) {
            return resultList.get(index);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Uses the ViewHolder pattern: a new row is inflated only when no view is being recycled,
         * and its two TextViews are cached in the view's tag for reuse.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.google_autocomplete_layout_event, viewGroup, false);
                holder.titleTextView = (TextView) view.findViewById(R.id.venue_name_text);
                holder.locationTextView = (TextView) view.findViewById(R.id.location_name_sub_text);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            GooglePlaceNearByData data = resultList.get(i);
            holder.titleTextView.setText(data.getName());
            holder.locationTextView.setText(data.getSubName());
            return view;
        }

        @Override
        public Filter getFilter() {
            // A new Filter is created on every call. performFiltering runs on a worker thread,
            // which is what lets it call the blocking autocomplete; a null query returns empty
            // results with a count of 0.
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    FilterResults filterResults = new FilterResults();
                    if (charSequence != null) {
                        ArrayList<GooglePlaceNearByData> list = autocomplete(charSequence.toString());
                        filterResults.values = list;
                        filterResults.count = list.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    if (filterResults != null && filterResults.values != null) {
                        resultList = (ArrayList<GooglePlaceNearByData>) filterResults.values;
                    }
                    if (filterResults != null && filterResults.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }

        /**
         * Holds the row's views so that getView does not look them up again on every bind.
         */
        public class ViewHolder {
            TextView titleTextView;
            TextView locationTextView;
            LinearLayout backView;

        }

    }
}
