/*
 * Checks a verification code sent during password recovery. The caller passes a profile id and the
 * account emails as arguments, the user types the code, and a button click posts it to the server.
 * When the server reports Status 1, the emails are forwarded to ForgotEnterPasswordFragment, which
 * is pushed next; any other status shows a mismatch alert. The loading view is shown while the
 * request runs and hidden on both reply and error while the view exists.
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

public class VerifyOtpForgotPasswordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Public argument keys; the emails key is also reused when forwarding to
     * ForgotEnterPasswordFragment.
     */
    public static final String KEY_USER_PROFILE_IDS = "profileassociatedtoprofile";
    public static final String KEY_USER_PROFILE_EMAILS = "profileassociatedtomail";
    private ActionBar actionBar;
    private LoadingView loadingView;
    private EditText mEnterOtpEditText;
    private TextView mSubmitButton;
    private MessageView messageView;
    /**
     * Copied from the arguments; profileId is sent as UserProfileId, and emails is only passed on.
     */
    private String profileId, emails;
    private View rootView;

    public static VerifyOtpForgotPasswordFragment getInstance() {
        VerifyOtpForgotPasswordFragment fragment = new VerifyOtpForgotPasswordFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Verification");

        // Arguments are read on every view creation; a missing key leaves the previous value, or
        // null the first time.
        if (getArguments() != null) {
            if (getArguments().containsKey(KEY_USER_PROFILE_IDS)) {
                this.profileId = getArguments().getString(KEY_USER_PROFILE_IDS);
            }

            if (getArguments().containsKey(KEY_USER_PROFILE_EMAILS)) {
                this.emails = getArguments().getString(KEY_USER_PROFILE_EMAILS);

            }

        }

        // The view is inflated once and kept, so returning to this fragment shows the same widgets
        // with the code still typed in.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.verification_otp_fragment, container, false);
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
        boolean retval = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                activityCallback.popFragments();
                retval = true;
                break;

            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }
        return retval;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit_otp_button) {
            // Whitespace-only input is treated as blank after trimming.
            if (mEnterOtpEditText.getText().toString().trim().equals("")) {
                commonObj.showAlertDialog("Your code can't be blank.");
            } else {
                verifiyOTP();
            }
        }
    }

    private void verifiyOTP() {

        // Offline, nothing is sent and no loading view is shown.
        if (!commonObj.isNetworkAvailable()) {
            messageView.show();
        } else {
            loadingView.show();
            Map<String, String> params = new HashMap<>();
            params.put("UserProfileId", profileId);
            // VerificationStatus is always sent as 1, and the code is trimmed the same way as in
            // the blank check.
            params.put("VerificationStatus", "1");
            params.put("VerificationCode", mEnterOtpEditText.getText().toString().trim());

            String uri = Common.BASE_URL + "Account/UpdateVerificationCode";
            VolleyStringPostRequest stringRequest = new VolleyStringPostRequest(getActivity(), uri, new VolleyStringResponseListener() {

                @Override
                public void onResponse(String response) {
                    if (getView() != null) {
                        loadingView.hide();

                        try {
                            // A non-JSON body or a missing Status throws JSONException, which is
                            // only logged, so the user sees neither an alert nor navigation.
                            JSONObject obj = new JSONObject(response);
                            // Status is compared as text, so only the string "1" counts as a
                            // match.
                            if (obj.getString("Status").equals("1")) {

                                ForgotEnterPasswordFragment forgFrag = ForgotEnterPasswordFragment.getInstance();
                                Bundle args = new Bundle();
                                args.putString(KEY_USER_PROFILE_EMAILS, emails);
                                forgFrag.setArguments(args);
                                // emails goes on under the same key; profileId is not passed to
                                // the next fragment.
                                activityCallback.pushFragments("", forgFrag, true,true);
                            } else {
                                commonObj.showAlertDialog("The number that you've entered doesn't match with your code. Please try again.");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        CommonApplication.getInstance().logDebug(response.toString());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors only hide the loading view; no message is shown, and the user
                    // can press submit again.
                    if (getView() != null) {
                        loadingView.hide();
                    }
                }
            }, LoginManager.getInstance(getActivity()).getDefaultHeadersWithKeyOnly(), params);
            requestQueue.add(stringRequest);
        }
    }

}
