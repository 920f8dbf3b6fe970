/*
 * Lets the user pick a date of birth on a DatePicker, prefilled from a JSON GeneralSettingData
 * argument and mirrored into a text label in display format. The label's text is the state shared
 * between the picker and Submit: Submit parses it back, refuses dates less than 18 years before
 * now with an alert, and otherwise posts the label text as DOB. A non-empty server reply notifies
 * the receiver given to initData, if any, and pops the fragment. Network calls go through Volley
 * with LoginManager supplying headers and reading response headers.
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
import android.widget.DatePicker;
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
import com.valnetia.life.datamodel.GeneralSettingData;
import com.valnetia.life.receivers.UpdateAddressReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UpdateBirthdayFragment extends BaseFragment {

    /**
     * Server date format used to parse the profile DOB, e.g. "1990-03-05T00:00:00".
     */
    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    /**
     * Display format for the label; the server date above becomes "Mar 5,1990", and Submit parses
     * this same format back.
     */
    public static SimpleDateFormat DATE_FORMAT_TO_SHOW = new SimpleDateFormat("MMM d,yyyy", Locale.US);
    private ActionBar actionBar;
    /**
     * Zero-based Calendar month passed straight to DatePicker.init, e.g. March is 2.
     */
    private int Month;
    private DatePicker datePicker;
    private Calendar calendar;
    private TextView updatedob;
    private String date_of_birth;
    private LoadingView mLoadingView;
    private MessageView mMessageView;
    private UpdateAddressReceiver mReceiver;
    private TextView updatedobText;
    private String KEY_GENERAL_SETTING_DATA = "generalsettingdata";
    private GeneralSettingData generalSettingData;
    /**
     * Day and year are kept as strings and converted back with Integer.parseInt when the picker is
     * initialised.
     */
    private String day = "";
    private String month = "";
    private String year = "";
    /**
     * Most recently parsed birth date, set while loading the arguments and again on Submit.
     */
    Date dob;

    public static UpdateBirthdayFragment getInstance() {
        UpdateBirthdayFragment fragment = new UpdateBirthdayFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Update DOB");
        View rootView = inflater.inflate(R.layout.fragment_update_birthday, container, false);

        mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
        mLoadingView = (LoadingView) rootView.findViewById(R.id.loadingView);


        updatedob = (TextView) rootView.findViewById(R.id.updateDobTextView);

        updatedobText = (TextView) rootView.findViewById(R.id.updateDobStaticTextView);

        datePicker = (DatePicker) rootView.findViewById(R.id.updateDobDatePicker);


        setTextFont();

        // This Gson instance uses its own date pattern for any Date fields in GeneralSettingData.
        Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss").create();
        if (getArguments() != null && getArguments().containsKey(KEY_GENERAL_SETTING_DATA)) {
            generalSettingData = mGson.fromJson(getArguments().getString(KEY_GENERAL_SETTING_DATA), GeneralSettingData.class);
            // Any failure here, such as a null or differently formatted DOB, is caught and leaves
            // date_of_birth null, so the picker falls back to today.
            try {
                dob = DATE_FORMAT.parse(generalSettingData.getUserProfileDOB());
                date_of_birth = DATE_FORMAT_TO_SHOW.format(dob);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // date_of_birth is non-null only after dob was parsed, so setTime receives a valid date
        // here.
        if (date_of_birth != null) {
            calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTime(dob);
            day = String.valueOf(calendar.get(Calendar.DATE));
            Month = calendar.get(Calendar.MONTH);
            year = String.valueOf(calendar.get(Calendar.YEAR));
            updatedob.setText(date_of_birth);
        } else {
            // No stored DOB: the picker starts on today's date and the label keeps its layout
            // text.
            calendar = Calendar.getInstance(Locale.getDefault());
            day = String.valueOf(calendar.get(Calendar.DATE));
            Month = calendar.get(Calendar.MONTH);
            year = String.valueOf(calendar.get(Calendar.YEAR));
        }

        DatePicker.OnDateChangedListener onDateChangedListener = new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                // A fresh Calendar takes the current time of day, which the display format drops.
                calendar = Calendar.getInstance(Locale.getDefault());
                calendar.set(year, monthOfYear, dayOfMonth);

                // Writing the label is what makes the picked date visible to Submit, which reads
                // only the label.
                updatedob.setText(DATE_FORMAT_TO_SHOW.format(calendar.getTime()).toString());

            }
        };
        datePicker.init(Integer.parseInt(year), Month, Integer.parseInt(day), onDateChangedListener);
        // The picker cannot move past the current moment, so future dates cannot be chosen.
        datePicker.setMaxDate(Calendar.getInstance(Locale.getDefault()).getTimeInMillis());

        return rootView;

    }

    private void setTextFont() {
        updatedob.setTypeface(commonObj.getDefaultFontOne());
        updatedobText.setTypeface(commonObj.getDefaultFontOne());
    }

    /**
     * Receiver told of a successful update; without it the fragment still closes on success.
     */
    public void initData(UpdateAddressReceiver receiver) {
        mReceiver = receiver;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                activityCallback.popFragments();
                returnValue = true;
                break;
            default:
                returnValue = false;
        }
        return returnValue;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.hhmain, menu);
        menu.add("Submit")
                .setTitle("Submit")
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // An empty label means nothing is checked or sent, though the handler
                        // still consumes the click.
                        String dateofborth = updatedob.getText().toString();

                        if (!dateofborth.isEmpty()) {

                            try {
                                // The label's display text is turned back into a Date; on a
                                // ParseException dob keeps its earlier value.
                                dob = DATE_FORMAT_TO_SHOW.parse(dateofborth);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            calendar = Calendar.getInstance(Locale.getDefault());
                            calendar.setTime(dob);
                            day = String.valueOf(calendar.get(Calendar.DATE));
                            Month = calendar.get(Calendar.MONTH);
                            year = String.valueOf(calendar.get(Calendar.YEAR));
                            // The user must be at least 18 years old
                            Calendar userAge = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                            // minAdultAge is the current moment 18 years back; for a user born
                            // exactly 18 years ago today, userAge is midnight of that day and so
                            // not after minAdultAge, and the update proceeds.
                            Calendar minAdultAge = new GregorianCalendar();
                            minAdultAge.add(Calendar.YEAR, -18);
                            if (minAdultAge.before(userAge)) {
                                commonObj.showAlertDialog("You must be at least 18 years of age to continue.");
                            } else {
                                // The display-format string, e.g. "Mar 5,1990", is what gets
                                // posted.
                                UpdateBirthday(dateofborth);
                            }


                        }

                        return true;
                    }

                }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }


    private void UpdateBirthday(final String dob) {
        StringRequest sr = null;
        String uri;
        try {
            // This endpoint is built directly from BASE_URL.
            uri = Common.BASE_URL + "account/UpdateUserDOB";
            sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Skips all UI work if the reply arrives after the view is gone.
                    if (getView() != null) {
                        CommonApplication.getInstance().logDebug(response.toString());
                        mLoadingView.hide();
                        // An empty body hides the spinner but leaves the fragment open without
                        // notifying anyone.
                        if (response.length() > 0) {
                            if (mReceiver != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("keyageupdateddata", "OK");
                                mReceiver.send(147, bundle);

                            }
                            // The fragment closes on any non-empty reply, whether or not a
                            // receiver was registered.
                            activityCallback.popFragments();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() != null) {
                        // On error the failure is logged and the spinner hidden; the screen stays
                        // open for another attempt.
                        CommonApplication.logErrorAPI(uri, error);
                        mLoadingView.hide();
                    }
                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // Posting parameters for the date of birth update
                    Map<String, String> params = new HashMap<>();
                    // DOB is the only parameter, taken from the method argument rather than from
                    // the picker.
                    params.put("DOB", dob);

                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Response headers are handed to LoginManager before the body is parsed as a
                    // string.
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
        // The custom retry policy replaces Volley's default for this request.
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            // The spinner is shown only when the request is actually queued; offline, the message
            // view is shown instead.
            mLoadingView.show();
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }

    }


    /**
     * Whole years from the given date to today, with _month zero-based; e.g. today 10 June and a
     * birth date 20 June thirty years earlier: a starts at 30, months are equal (5) and 10 < 20,
     * so it returns 29.
     */
    public int getAge(int _year, int _month, int _day) {

        GregorianCalendar cal = new GregorianCalendar();
        int y, m, d, a;

        y = cal.get(Calendar.YEAR);
        m = cal.get(Calendar.MONTH);
        d = cal.get(Calendar.DAY_OF_MONTH);
        // set changes only year, month and day; a lenient Calendar rolls out-of-range values
        // forward, e.g. day 31 of February becomes a March date.
        cal.set(_year, _month, _day);
        a = y - cal.get(Calendar.YEAR);
        if ((m < cal.get(Calendar.MONTH))
                || ((m == cal.get(Calendar.MONTH)) && (d < cal.get(Calendar.DAY_OF_MONTH)))) {
            --a;
        }
        return a;
    }


}
