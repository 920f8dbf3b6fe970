/*
 * Lets a signed-in user pick a relationship type, optionally a partner from a live server search,
 * and an optional year, month and day, then posts the choice to the server. When the view is
 * created it loads the type list over Volley. The reply adds two local entries in front and, if a
 * saved status came in the arguments as JSON, fills the form through setData. The pickers and the
 * search box write into shared fields (selectedRequestType, selectedSearchdata, selectedYear,
 * selectedMonth, selectedDay); the update click checks them and updateRealtionship's getParams
 * reads them when Volley builds the body. Every request hands its response headers to LoginManager
 * and takes its request headers from it.
 */
package com.valnetia.life.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.valnetia.life.datamodel.RelationshipData;
import com.valnetia.life.datamodel.RelationshipTypeData;
import com.valnetia.life.datamodel.SearchFriendData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One click listener serves the type, update, year, month and day views; onClick dispatches on the
 * view id.
 */
public class SettingUpdateRelationshipFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Argument key whose value is a RelationshipData serialized as JSON; when present,
     * onCreateView parses it into currentStatusData so the form opens prefilled.
     */
    private static String KEY_RELATIONSHIP_DATA = "relation_data";
    private TextView relationTypeTextView, updateRelationshipTextView, anniversaryTextView, yearTextView, monthTextView, dayTextView, relationshipTextView;
    private ActionBar actionBar;
    private LoadingView mLoadingView;
    private MessageView mMessageView;
    private AutoCompleteAdapter searchadapter;
    private AutoCompleteTextView searchFriendAutoCompleteTextView;
    private LinearLayout anniversaryLayout;

    /**
     * Index 0 is a placeholder, so a real month's index equals its calendar number: "March" sits
     * at 3. The month dialog stores that index as selectedMonth, and setData recovers it with
     * indexOf on the full name.
     */
    public static final CharSequence[] Months = {"Month", "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    /**
     * Same order and placeholder as Months, with abbreviated names.
     */
    public static final CharSequence[] Months_Short = {"Month", "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec"};

    /**
     * Sent as AcceptRejectCancelType; onClick uses it only when the "No Status" entry at position
     * 1 is chosen.
     */
    private int RELATIONSHIP_CANCEL_ID = 3;
    /**
     * Sent as AcceptRejectCancelType for every other type that passes the update checks.
     */
    private int RELATIONSHIP_SEND_ID = 0;
    /**
     * Position 0 is a prompt, 1 is "No Status", and the server's types follow from 2; dialog
     * indexes point straight into this list.
     */
    private ArrayList<RelationshipTypeData> mTypeList = new ArrayList<RelationshipTypeData>();
    private ArrayList<SearchFriendData> mSearchFriendList = new ArrayList<SearchFriendData>();
    /**
     * years is rebuilt in onCreateView and days on each showDayDialog call; both start with a
     * placeholder at index 0.
     */
    ArrayList<String> years = new ArrayList<String>(), days = new ArrayList<String>();
    /**
     * selectedRequestType is a position in mTypeList, with 0 meaning nothing chosen; the date
     * fields hold 0 for "not set", and updateRealtionship sends an empty string for any value not
     * above 0.
     */
    int selectedYear = 0, selectedMonth = 0, selectedDay = 0, selectedRequestType = 0;
    /**
     * Friend picked from the search dropdown or built from currentStatusData; cleared when a type
     * that takes no friend is chosen.
     */
    private SearchFriendData selectedSearchdata;

    /**
     * Milliseconds the search waits after the last qualifying keystroke before querying the
     * server.
     */
    private final long DELAY = 500;
    /**
     * Replaced on each qualifying keystroke and cancelled on every text change, so only the last
     * scheduled search runs.
     */
    private Timer timer = new Timer();

    /**
     * Saved status parsed from the arguments; non-null means setData fills the form once the types
     * arrive.
     */
    private RelationshipData currentStatusData = null;
    /**
     * Lower bound of the year picker; replaced by the first part of the profile DOB when one
     * exists.
     */
    private String dobYear = "1960";


    public SettingUpdateRelationshipFragment() {

    }

    /**
     * Returns a fragment with no arguments, so currentStatusData stays null and the form starts
     * empty.
     */
    public static SettingUpdateRelationshipFragment getInstance() {
        return new SettingUpdateRelationshipFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Needed for onOptionsItemSelected to receive the home button, even though
        // onCreateOptionsMenu adds no items.
        setHasOptionsMenu(true);

        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Update Relationship Status");

        View rootView = inflater.inflate(
                R.layout.fragment_settings_update_relationship, container,
                false);

        // The profile DOB is split on "-" and its first part becomes the year bound; an absent or
        // empty DOB keeps the default.
        if (LoginManager.getInstance(getActivity()).getUserData().getUserProfileDOB() != null && LoginManager.getInstance(getActivity()).getUserData().getUserProfileDOB().length() > 0) {
            String[] dob = LoginManager.getInstance(getActivity()).getUserData().getUserProfileDOB().split("-");
            if (dob.length > 0) {
                dobYear = dob[0];
            }
        }

        // Without this key currentStatusData stays null and setData is never called.
        if (getArguments() != null && getArguments().containsKey(KEY_RELATIONSHIP_DATA)) {
            currentStatusData = new Gson().fromJson(getArguments().getString(KEY_RELATIONSHIP_DATA), RelationshipData.class);
        }

        mMessageView = (MessageView) rootView
                .findViewById(R.id.messageView);
        mLoadingView = (LoadingView) rootView
                .findViewById(R.id.loadingView);

        anniversaryLayout = (LinearLayout) rootView.findViewById(R.id.anniversary_linear_layout);

        relationTypeTextView = (TextView) rootView.findViewById(R.id.textview_relationship_type);
        updateRelationshipTextView = (TextView) rootView.findViewById(R.id.textview_update_relationship);
        anniversaryTextView = (TextView) rootView.findViewById(R.id.textView_anniversary);
        yearTextView = (TextView) rootView.findViewById(R.id.textview_year);
        monthTextView = (TextView) rootView.findViewById(R.id.textview_month);
        dayTextView = (TextView) rootView.findViewById(R.id.textview_day);
        relationshipTextView = (TextView) rootView.findViewById(R.id.textView_relation_ship);
        searchFriendAutoCompleteTextView = (AutoCompleteTextView) rootView.findViewById(R.id.search_autocomplete);

        relationTypeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.triangle_down, 0);
        yearTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.triangle_down, 0);
        monthTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.triangle_down, 0);
        dayTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.triangle_down, 0);

        relationTypeTextView.setOnClickListener(this);
        updateRelationshipTextView.setOnClickListener(this);
        yearTextView.setOnClickListener(this);
        monthTextView.setOnClickListener(this);
        dayTextView.setOnClickListener(this);

        searchadapter = new AutoCompleteAdapter(getActivity());
        searchFriendAutoCompleteTextView.setAdapter(searchadapter);

        // Debounces the friend search: every text change cancels the pending timer, and
        // afterTextChanged schedules a new one only for 3 or more characters. Typing "jo" queries
        // nothing; typing "joh" quickly queries once, 500 ms after the last key.
        searchFriendAutoCompleteTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(final Editable editable) {
                // Skips text changes made by the dropdown's own completion.
                if (!searchFriendAutoCompleteTextView.isPerformingCompletion()) {
                    if (editable.length() >= 3) {      //after 3 typed char call API
                        // A cancelled Timer cannot schedule again, so each qualifying keystroke
                        // needs a fresh one.
                        timer = new Timer();

                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // The task runs on the timer's thread. The fragment may be
                                // detached by then, and the request must be started on the UI
                                // thread, where the views it updates live.
                                final Activity activity = getActivity();
                                if (activity == null)
                                    return;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // editable is read when the task runs, so the query uses
                                        // the text as it is 500 ms later.
                                        getFriendnData(editable.toString());
                                    }
                                });
                            }
                        }, DELAY);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // onTextChanged runs before afterTextChanged, which is what lets a new keystroke
                // stop the search scheduled by the previous one.
                if (timer != null)
                    timer.cancel();
            }
        });
        // Picking a suggestion stores it, writes its name into the box and moves the cursor to the
        // end.
        searchFriendAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept so the update click can check that the typed name still matches a picked
                // user.
                selectedSearchdata = (SearchFriendData) parent.getItemAtPosition(position);
                searchFriendAutoCompleteTextView.setText(selectedSearchdata.getFriendUserName());
                searchFriendAutoCompleteTextView.setSelection(searchFriendAutoCompleteTextView.getText().length());
                commonObj.hideKeyboard(searchFriendAutoCompleteTextView);
            }
        });


        // The year list runs newest first, from the current year down to the DOB year, after a
        // "Year" placeholder.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);

        if (!years.isEmpty())
            years.clear();
        years.add("Year");
        // If dobYear does not parse as an integer, the caught exception leaves y at 1900.
        int y = 1900;
        try {
            if (dobYear != null)
                y = Integer.valueOf(dobYear.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the bound is above the current year, the loop adds nothing and only the placeholder
        // remains.
        for (int i = thisYear; i >= y; i--) {
            years.add(Integer.toString(i));
        }
        setFont();
        // The types are loaded last, after the views exist, because the reply may call setData,
        // which writes to them.
        getAllRelationData();
        return rootView;
    }

    private void setFont() {
        relationTypeTextView.setTypeface(commonObj.getDefaultFontOne());
        updateRelationshipTextView.setTypeface(commonObj.getDefaultFontOne());
        yearTextView.setTypeface(commonObj.getDefaultFontOne());
        monthTextView.setTypeface(commonObj.getDefaultFontOne());
        dayTextView.setTypeface(commonObj.getDefaultFontOne());
        searchFriendAutoCompleteTextView.setTypeface(commonObj.getDefaultFontOne());
        relationshipTextView.setTypeface(commonObj.getDefaultFontOne());
    }

    /**
     * Copies the saved status into the form. The friend becomes selectedSearchdata, so the update
     * check passes without a new search. The type id is shifted up by one into a list position
     * because positions 0 and 1 are the local entries: type id 3 becomes position 4. Type ids 1
     * and 8 only hide the date row and leave the other views as they are.
     */
    private void setData() {
        if (currentStatusData != null) {
            SearchFriendData data = new SearchFriendData();
            data.setId(0);
            data.setFriendProfileId(currentStatusData.getFriendProfileId());
            data.setFriendUserName(currentStatusData.getFriendUserName());
            selectedSearchdata = data;
            selectedRequestType = currentStatusData.getRelationshipTypeId() + 1;
            if (currentStatusData.getRelationshipTypeId() == 1 || currentStatusData.getRelationshipTypeId() == 8)
                anniversaryLayout.setVisibility(View.GONE);
            else {
                anniversaryLayout.setVisibility(View.VISIBLE);
                if (currentStatusData.getRelationshipTypeId() == 2 || currentStatusData.getRelationshipTypeId() == 6 || currentStatusData.getRelationshipTypeId() == 7) {
                    anniversaryTextView.setText("Anniversary:");
                } else if (currentStatusData.getRelationshipTypeId() == 3 || currentStatusData.getRelationshipTypeId() == 4 || currentStatusData.getRelationshipTypeId() == 5) {
                    anniversaryTextView.setText("Since:");
                }
                // The name, the type label and the date fill in only when the date row is shown.
                searchFriendAutoCompleteTextView.setText(currentStatusData.getFriendUserName());
                relationTypeTextView.setText(currentStatusData.getRelationshipName());

                if (currentStatusData.getRelationshipYear() != null && currentStatusData.getRelationshipYear().length() > 0) {
                    yearTextView.setText(currentStatusData.getRelationshipYear());
                    // Integer.valueOf throws on a year string that is not numeric.
                    selectedYear = Integer.valueOf(currentStatusData.getRelationshipYear());
                }
                if (currentStatusData.getRelationshipMonth() != null && currentStatusData.getRelationshipMonth().length() > 0) {
                    monthTextView.setVisibility(View.VISIBLE);
                    monthTextView.setText(currentStatusData.getRelationshipMonth());
                    // indexOf needs the full month name; a name not in Months gives -1, which
                    // updateRealtionship treats as unset because it is not above 0.
                    selectedMonth = Arrays.asList(Months).indexOf(currentStatusData.getRelationshipMonth());
                } else
                    monthTextView.setVisibility(View.GONE);
                if (currentStatusData.getRelationshipDay() != null && currentStatusData.getRelationshipDay().length() > 0) {
                    dayTextView.setVisibility(View.VISIBLE);
                    dayTextView.setText(currentStatusData.getRelationshipDay());
                    selectedDay = Integer.valueOf(currentStatusData.getRelationshipDay());
                } else {
                    dayTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void locationUpdated(Location location) {
        super.locationUpdated(location);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a pending search so it cannot fire after the views are gone.
        if (timer != null)
            timer.cancel();
    }

    /**
     * Left empty, so the fragment adds no menu items of its own.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //No Menu Add
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true only for the home button, leaving any other item to the activity or to
        // other fragments.
        boolean status = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                activityCallback.popFragments();
                status = true;
                break;
        }
        return status;
    }


    @Override
    public void onClick(View v) {
        // The update branch checks the shared selection before anything is sent; the other
        // branches open pickers.
        switch (v.getId()) {
            case R.id.textview_relationship_type:
                showRelationTypeDialog();
                break;
            case R.id.textview_update_relationship:
                // Position 0 is the prompt entry and also the starting value, so the update is
                // refused until a type is chosen.
                if (selectedRequestType == 0) {
                    commonObj.showAlertDialog("Select relationship to update");
                } else if ((selectedRequestType == 3 || selectedRequestType == 4 || selectedRequestType == 5 || selectedRequestType == 6 || selectedRequestType == 7 || selectedRequestType == 8)
                        && (selectedSearchdata == null
                        || !selectedSearchdata.getFriendUserName().equals(searchFriendAutoCompleteTextView.getText().toString().trim()))) {
                    // Positions 3 to 8 need a picked friend whose name equals the box text after
                    // trimming, so editing the name after picking forces a new pick.
                    commonObj.showAlertDialog("Please select roamlife user.");
                } else {
                    // The server's RequestType is the list position minus one: "No Status" at 1
                    // goes as 0 with the cancel code, and position 4 goes as 3 with the send code.
                    int requestType = selectedRequestType;
                    if (selectedRequestType != 1) {
                        updateRealtionship(RELATIONSHIP_SEND_ID, requestType - 1);
                    } else {
                        updateRealtionship(RELATIONSHIP_CANCEL_ID, requestType - 1);
                    }
                }
                break;
            case R.id.textview_year:
                showYearDialog();
                break;
            case R.id.textview_month:
                showMonthDialog();
                break;
            case R.id.textview_day:
                showDayDialog();
                break;
        }
    }

    /**
     * Builds the dialog labels from mTypeList in order, so the tapped index is also the list
     * position. Until the type reply arrives the list is empty and the dialog has no items.
     */
    private void showRelationTypeDialog() {
        ArrayList<String> strs = new ArrayList<String>();
        for (RelationshipTypeData data : mTypeList) {
            strs.add(data.getName());
        }
        CharSequence[] items = strs.toArray(new CharSequence[strs.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which != -1) {
                    RelationshipTypeData data = mTypeList.get(which);
                    relationTypeTextView.setText(data.getName());
                    // The position is stored, not the type's id, so the numeric checks in onClick
                    // and here refer to positions.
                    selectedRequestType = which;

                    // These positions take no friend or date. The friend box, the date labels, the
                    // chosen date and the chosen friend are cleared, and the month and day pickers
                    // are hidden.
                    if (which == 0 || which == 1 || which == 2 || which == 9) {
                        // These positions are sent with user 0 and no date, so the friend and date
                        // left over from an earlier choice are wiped from the form.
                        searchFriendAutoCompleteTextView.setText("");
                        yearTextView.setText("Year");
                        monthTextView.setText("Month");
                        dayTextView.setText("Day");
                        selectedYear = 0;
                        selectedMonth = 0;
                        selectedDay = 0;

                        monthTextView.setVisibility(View.GONE);
                        dayTextView.setVisibility(View.GONE);

                        selectedSearchdata = null;
                    }
                    // Both local entries have status 0 and so hide the date row; server entries
                    // show or hide it by their own status.
                    if (data.getStatus() == 0)
                        anniversaryLayout.setVisibility(View.GONE);
                    else {
                        anniversaryLayout.setVisibility(View.VISIBLE);
                        // The label follows the position: 2, 6 and 7 read "Anniversary:", 3 to 5
                        // read "Since:", and any other position keeps the previous label.
                        if (which == 2 || which == 6 || which == 7) {
                            anniversaryTextView.setText("Anniversary:");
                        } else if (which == 3 || which == 4 || which == 5) {
                            anniversaryTextView.setText("Since:");
                        }
                    }
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Lists the years built in onCreateView. Picking a year shows the month picker. Picking the
     * placeholder zeros all three date fields and hides month and day, though their labels keep
     * their old text.
     */
    private void showYearDialog() {
        CharSequence[] items = years.toArray(new CharSequence[years.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which != -1) {
                    yearTextView.setText(years.get(which));
                    if (years.get(which).equals("Year")) {
                        selectedYear = 0;
                        selectedMonth = 0;
                        selectedDay = 0;
                        monthTextView.setVisibility(View.GONE);
                        dayTextView.setVisibility(View.GONE);
                    } else {
                        // Every entry other than the placeholder came from Integer.toString, so it
                        // parses back to the same year.
                        selectedYear = Integer.valueOf(years.get(which));
                        if (monthTextView.getVisibility() == View.GONE)
                            monthTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Choosing the placeholder hides the day picker and zeros month and day. A real month stores
     * its index, 1 to 12, and shows the day picker. The year is not changed.
     */
    private void showMonthDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(Months, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which != -1) {
                    monthTextView.setText(Months[which]);
                    if (Months[which].equals("Month")) {
                        dayTextView.setVisibility(View.GONE);
                        selectedMonth = 0;
                        selectedDay = 0;
                    } else {
                        // which equals the month number because the placeholder takes index 0.
                        selectedMonth = which;
                        if (dayTextView.getVisibility() == View.GONE)
                            dayTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Builds the day list for the chosen month, so month 2 of a leap year offers 1 to 29. Calendar
     * months count from 0, hence selectedMonth - 1: March, stored as 3, becomes 2.
     */
    private void showDayDialog() {
        // GregorianCalendar is lenient by default, so a month of -1, from selectedMonth 0, rolls
        // back to December of the year before and gives 31 days.
        Calendar mycal = new GregorianCalendar(selectedYear, selectedMonth - 1, 1);

        // Get the number of days in that month
        int daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Rebuilt on every open so the list follows the year and month currently chosen.
        if (!days.isEmpty())
            days.clear();
        days.add("Day");
        for (int i = 1; i <= daysInMonth; i++) {
            days.add(Integer.toString(i));
        }
        CharSequence[] items = days.toArray(new CharSequence[days.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which != -1) {
                    // Choosing the placeholder zeros selectedDay but leaves the label showing the
                    // previous day.
                    if (days.get(which).equals("Day")) {
                        selectedDay = 0;
                    } else {
                        dayTextView.setText(days.get(which));
                        selectedDay = Integer.valueOf(days.get(which));
                    }
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fetches the relationship types with GET and shows the loading view while the request runs;
     * with no network it shows the message view and sends nothing.
     */
    private void getAllRelationData() {
        StringRequest sr = null;
        try {
            final String uri = Common.BASE_URL + "friend/GetAllRelationshipType";
            sr = new StringRequest(Request.Method.GET, uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // getView() is null once the view is destroyed, so a late reply
                            // touches no views.
                            if (getView() != null) {
                                mLoadingView.hide();
                                if (!mTypeList.isEmpty())
                                    mTypeList.clear();
                                // kk is the 1 to 24 hour field; the format applies only to Date
                                // fields of the parsed type.
                                Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();
                                RelationshipTypeData[] data = mGson.fromJson(response, RelationshipTypeData[].class);

                                // An empty array leaves mTypeList empty, so the type dialog shows
                                // nothing and setData is not called.
                                if (data.length > 0) {
                                    RelationshipTypeData promptType = new RelationshipTypeData();
                                    promptType.setStatus(0);
                                    promptType.setId(0);
                                    promptType.setName("What is your relationship status?");

                                    RelationshipTypeData noStatusType = new RelationshipTypeData();
                                    noStatusType.setStatus(0);
                                    noStatusType.setId(0);
                                    noStatusType.setName("No Status");

                                    // The insertion order fixes positions 0 and 1, which onClick
                                    // and the type dialog rely on.
                                    mTypeList.add(promptType);
                                    mTypeList.add(noStatusType);

                                    mTypeList.addAll(Arrays.asList(data));
                                    // setData runs only after the list is filled, so the prefilled
                                    // position points at a real entry.
                                    if (currentStatusData != null) {
                                        setData();
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() != null) {
                        // The alert is shown only when Volley supplied a message; the error is
                        // logged either way.
                        if (error.getMessage() != null)
                            commonObj.showAlertDialog(error.getMessage());
                        CommonApplication.logErrorAPI(uri, error);
                        mLoadingView.hide();
                    }
                }
            }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Volley calls this on its network thread before the listener runs; it passes
                    // the response headers to LoginManager.
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }
            };
        } catch (Exception e1) {
            mLoadingView.hide();
            e1.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            mLoadingView.show();
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * Asks for page 1 with up to 10 friends matching searchText and gives them to the dropdown
     * adapter; an empty reply clears the dropdown. This request shows no loading view.
     */
    private void getFriendnData(final String searchText) {
        StringRequest sr = null;
        try {
            // appendQueryParameter percent-encodes the search text, so spaces and symbols reach
            // the server as typed.
            Uri uri = Uri.parse(Common.BASE_URL + "friend/GetAllFriendsForRelationship").buildUpon()
                    .appendQueryParameter("PageNumber", "1")
                    .appendQueryParameter("PageSize", "10")
                    .appendQueryParameter("searchText", searchText).build();
            final String url = uri.toString();

            sr = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (getView() != null) {
                                // Cleared first so each reply replaces the previous results
                                // instead of adding to them.
                                if (!mSearchFriendList.isEmpty())
                                    mSearchFriendList.clear();
                                Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();
                                SearchFriendData[] data = mGson.fromJson(response, SearchFriendData[].class);

                                if (data.length > 0) {
                                    mSearchFriendList.addAll(Arrays.asList(data));
                                    // The adapter copies the entries into its own list, so
                                    // clearing mSearchFriendList on the next reply does not empty
                                    // the dropdown.
                                    searchadapter.add(mSearchFriendList);
                                } else {
                                    searchadapter.clear();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() != null) {
                        if (error.getMessage() != null)
                            commonObj.showAlertDialog(error.getMessage());
                        CommonApplication.logErrorAPI(url, error);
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
            mLoadingView.hide();
            e1.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        // Without a network connection the search is dropped and the message view is shown.
        if (commonObj.isNetworkAvailable()) {
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * Dropdown adapter that shows whatever list the last search reply gave it. Its filter does no
     * matching of its own, since the server already matched the typed text.
     */
    public class AutoCompleteAdapter extends BaseAdapter implements Filterable {

        ArrayList<SearchFriendData> resultList = new ArrayList<SearchFriendData>();
        Context mContext;

        AutoCompleteAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions map straight into resultList, which onItemClick reads through
            // getItemAtPosition.
            return resultList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses rows through a ViewHolder kept in each row's tag; a row shows the friend's name
         * and an image at 40 by 40 from Common.getImageUrl.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                holder = new ViewHolder();
                convertView = vi.inflate(R.layout.list_mention_item, null);
                holder.NameTextView = (TextView) convertView.findViewById(R.id.textView_user_name);
                holder.userImageView = (ImageView) convertView.findViewById(R.id.imageView_user_Image);
                holder.NameTextView.setTypeface(commonObj.getDefaultFontOne());
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SearchFriendData data = (SearchFriendData) getItem(position);

            holder.NameTextView.setText(data.getFriendUserName());
            mImageLoader.displayImage(Common.getImageUrl(data.getFriendImageUrl(), 40, 40), holder.userImageView, ImageLoaderDisplayOption.mDisplayImageOptions);
            // Set after every bind, so a newly inflated row also carries its holder for later
            // reuse.
            convertView.setTag(holder);
            return convertView;
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        private Filter filter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    filterResults.count = getCount();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // Refreshes only for a count above zero; an empty result is handled by clear(),
                // which notifies on its own.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                }
            }
        };

        /**
         * Replaces the results and notifies the list so the dropdown redraws.
         */
        public void add(ArrayList<SearchFriendData> searchList) {
            try {
                resultList.clear();
                resultList.addAll(searchList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyDataSetChanged();
        }

        public void clear() {
            try {
                resultList.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView NameTextView;
            ImageView userImageView;
        }
    }


    /**
     * Posts the chosen status: acceptRejectCancelTypeId is 0 to send or 3 to cancel, and
     * requestType is the list position minus one. A non-empty reply pops this fragment; an error
     * is only logged and the loading view hidden.
     */
    private void updateRealtionship(final int acceptRejectCancelTypeId, final int requestType) {
        StringRequest sr = null;
        try {
            final String uri = Common.BASE_URL + "friend/AddUpdateRelationshipRequest";
            sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getView() != null) {
                        mLoadingView.hide();
                        // An empty body does not count as success and leaves the form open.
                        if (response.length() > 0) {
                            if (getView() != null) {
                                activityCallback.popFragments();
                            }
                        }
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
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Id", "0");
                    // Request types 0, 1 and 8 (positions 1, 2 and 9) go with user 0 and no date
                    // keys. The rest read selectedSearchdata, which onClick has checked for
                    // positions 3 to 8.
                    if (requestType == 0 || requestType == 1 || requestType == 8) {
                        params.put("ToUserProfileId", "0");
                    } else {
                        params.put("ToUserProfileId", String.valueOf(selectedSearchdata.getFriendProfileId()));
                        if (selectedDay > 0)
                            params.put("RelationshipDay", String.valueOf(selectedDay));
                        else
                            params.put("RelationshipDay", "");
                        // The month goes as the label text, a full name such as "March", not as
                        // its number; setData reads it back by name.
                        if (selectedMonth > 0)
                            params.put("RelationshipMonth", monthTextView.getText().toString().trim());
                        else
                            params.put("RelationshipMonth", "");
                        if (selectedYear > 0)
                            params.put("RelationshipYear", String.valueOf(selectedYear));
                        else
                            params.put("RelationshipYear", "");
                    }
                    // Both of these keys are sent in every case.
                    params.put("RequestType", String.valueOf(requestType));
                    params.put("AcceptRejectCancelType", String.valueOf(acceptRejectCancelTypeId));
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
            mLoadingView.show();
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }
}
