/*
 * Collects the verification code sent to a new mobile number and posts the number and code
 * together so the server can make it the user's primary number. The number arrives in the
 * arguments under KEY_MOBILE_NO_UPDATED, put there by UpdateContactInfoFragment's alert. Tapping
 * the submit view checks that the code isn't blank, then calls verifiyOTP. A Status of "1" pops
 * this screen and the contact info screen beneath it; any other reply keeps the user here with an
 * alert.
 */
package com.valnetia.life.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.listener.VolleyStringResponseListener;
import com.valnetia.life.utils.VolleyStringPostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMobileWithVerification extends BaseFragment implements View.OnClickListener {

    /**
     * Arguments key for the full number, prefix included, as built by
     * UpdateContactInfoFragment.fullMobile().
     */
    public static final String KEY_MOBILE_NO_UPDATED = "updatedmobilenumber";
    private View rootView;
    private String mobileNumber;
    private LoadingView loadingView;
    private MessageView messageView;
    private EditText mEnterOtpEditText;
    private TextView mSubmitButton;
    private ActionBar actionBar;

    public static UpdateMobileWithVerification getInstance() {
        UpdateMobileWithVerification fragment = new UpdateMobileWithVerification();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Verification");
        if (getArguments() != null) {
            if (getArguments().containsKey(KEY_MOBILE_NO_UPDATED)) {
                // Read on every view creation, so the number stays in step with the current
                // arguments.
                mobileNumber = getArguments().getString(KEY_MOBILE_NO_UPDATED);
            }
        }

        // The inflated view is kept in rootView and reused when the fragment's view is created
        // again, such as on return from the back stack, so the same EditText and its typed code
        // come back.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_update_mobile_with_verification, container, false);
            loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
            messageView = (MessageView) rootView.findViewById(R.id.messageView);
            mEnterOtpEditText = (EditText) rootView.findViewById(R.id.enter_otp_editText);
            mSubmitButton = (TextView) rootView.findViewById(R.id.submit_otp_button);
            mSubmitButton.setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activityCallback.popFragments();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submit_otp_button) {
            // Trimmed, so a code of only spaces counts as blank and nothing is sent.
            if (mEnterOtpEditText.getText().toString().trim().equals(""))
                commonObj.showAlertDialog("Your code can't be blank.");
            else
                verifiyOTP();
        }
    }

    private void verifiyOTP() {
        // Without network only the offline message view is shown and no request is made.
        if (!commonObj.isNetworkAvailable())
            messageView.show();
        else {
            loadingView.show();
            Map<String, String> params = new HashMap<>();
            params.put("UserMobileNumber", mobileNumber);
            // The code is trimmed the same way as in the blank check in onClick.
            params.put("VerificationCode", mEnterOtpEditText.getText().toString().trim());
            String URL = Common.BASE_URL + "phone/UpdateUserMobileNumber";
            VolleyStringPostRequest stringRequest = new VolleyStringPostRequest(getActivity(), URL,
                    new VolleyStringResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            // The reply may come after the view is gone; nothing is touched then.
                            if (getView() != null) {
                                loadingView.hide();
                                try {
                                    // On success leave both the verification and the contact info screens
                                    if (new JSONObject(response).getString("Status").equals("1")) {
                                        activityCallback.popFragments();
                                        activityCallback.popFragments();
                                    } else
                                        commonObj.showAlertDialog("The number that you've entered doesn't match with your code. Please try again.");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A reply that isn't JSON or lacks Status is treated as a
                                    // failed update.
                                    commonObj.showAlertDialog("Unable to update your mobile number. Please try again.");
                                }
                                CommonApplication.getInstance().logDebug(response.toString());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (getView() != null) {
                                loadingView.hide();
                                // Transport or HTTP errors show the same message as an unreadable
                                // reply and leave the user on this screen to try again.
                                commonObj.showAlertDialog("Unable to update your mobile number. Please try again.");
                            }
                        }
                    }, LoginManager.getInstance(getActivity()).getDefaultHeaders(), params);
            requestQueue.add(stringRequest);
        }
    }
}
