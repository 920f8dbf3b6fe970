/*
 * Lets a user choose whether a password-reset code goes to their email or to their phone, then
 * asks the server to send it. onCreateView reads the mobile number, email and profile id from the
 * fragment arguments, shows a masked form of each on its radio button and hides any option whose
 * value is missing. Radio clicks set selectedItemForOtp, and the next button reads it to call
 * sendOTPForEmail or sendOTPForMobile. Both post to the account API through requestQueue, and on a
 * status of "1" showAlertDialog shows the server's message, whose OK button opens
 * VerifyOtpForgotPasswordFragment with the profile id and email.
 */
package com.valnetia.life.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.listener.VolleyStringResponseListener;
import com.valnetia.life.utils.VolleyStringPostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordSelectMode extends BaseFragment implements View.OnClickListener {
    /**
     * Kept across onCreateView calls, so a second call returns the same view without re-reading
     * arguments or binding listeners again.
     */
    private View rootView = null;
    private ActionBar actionBar;
    private LoadingView loadingView;
    private MessageView messageView;
    private TextView nextButton;
    private RadioGroup mRadiogroup;
    private RadioButton mRadioViaEmail;
    private RadioButton mRadioViaMessage;
    /**
     * mobile holds the number without anything before the first "-", while fullMobile keeps the
     * argument as given and is the value sent to the server.
     */
    private String mobile;
    private String fullMobile;
    private String email;
    private String profileId;
    /**
     * Holds either "fromemail" or "fromsms"; it starts as "fromemail" to match the email radio
     * that onCreateView checks by default.
     */
    String selectedItemForOtp = "fromemail";

    public static final String KEY_USER_EMAIL = "useremail";
    public static final String KEY_MOBILE_NUMBER = "usermobilenumber";

    /**
     * Returns an instance with no arguments; the caller must set arguments under the keys above
     * before it is shown, or both options end up hidden.
     */
    public static ForgotPasswordSelectMode getInstance() {
        ForgotPasswordSelectMode forgotPassword = new ForgotPasswordSelectMode();
        return forgotPassword;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needed so onOptionsItemSelected receives the Up item from the action bar.
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Reset Password");
        if (rootView == null) {
            if (getArguments() != null) {

                if (getArguments().containsKey(KEY_MOBILE_NUMBER)) {
                    fullMobile = getArguments().getString(KEY_MOBILE_NUMBER);
                    // A value with a dash is split and its second part kept, e.g. "91-9876543210"
                    // gives mobile "9876543210"; without a dash the whole value is used.
                    if (!TextUtils.isEmpty(fullMobile) && fullMobile.contains("-")) {

                        String arrNum[] = fullMobile.split("-");
                        String strCountryCode = arrNum[0];
                        mobile = arrNum[1];
                    } else {
                        mobile = fullMobile;
                    }
                }

                if (getArguments().containsKey(KEY_USER_EMAIL)) {
                    email = getArguments().getString(KEY_USER_EMAIL);

                }
                // The profile id is read under this literal key and passed on under the same key
                // to the verification screen.
                if (getArguments().containsKey("profileassociatedtoprofile")) {
                    profileId = getArguments().getString("profileassociatedtoprofile");
                }
            }
            rootView = inflater.inflate(R.layout.forgot_pass_selection_mode_layout, container, false);
            loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
            messageView = (MessageView) rootView.findViewById(R.id.messageView);
            mRadiogroup = (RadioGroup) rootView.findViewById(R.id.select_all_rows_otp);
            mRadioViaMessage = (RadioButton) rootView.findViewById(R.id.otp_via_phone_message_radio_button);
            mRadioViaEmail = (RadioButton) rootView.findViewById(R.id.otp_via_email_radio_button);
            mRadioViaEmail.setChecked(true);
            nextButton = (TextView) rootView.findViewById(R.id.next_button);

            // The SMS option is shown only when a number was supplied and it is not the literal
            // ten-zero string.
            if (mobile != null && !mobile.equals("0000000000")) {
                mRadioViaMessage.setVisibility(View.VISIBLE);

                // Mask all but the last two digits of the number
                String mobileEndDigit = mobile.substring(mobile.length() - 2, mobile.length());
                // Everything but the last two digits becomes stars, e.g. "9876543210" has an
                // 8-character first part and shows as "********10".
                String firstPart = mobile.substring(0, mobile.length() - 2);
                StringBuilder repeat = new StringBuilder(firstPart.length());
                for (int _repeat = 0; _repeat < firstPart.length(); _repeat++) {
                    repeat.append("*");
                }
                StringBuilder fulladdress = repeat.append(mobileEndDigit);

                String finalphonw = fulladdress.toString();
                // The trailing space separates label and number; the span starts at des.length()
                // so only the masked number is coloured black.
                String des = getResources().getString(R.string.otp_text_forgot_password_via_message) + " ";
                String completePhone = des + finalphonw;
                final SpannableString sstr = new SpannableString(completePhone);
                sstr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Black)), des.length(), completePhone.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mRadioViaMessage.setText(sstr);
            } else {
                mRadioViaMessage.setVisibility(View.GONE);
            }
            if (email != null) {
                mRadioViaEmail.setVisibility(View.VISIBLE);
                String mailString = email;
                // Mask the local part after its first two characters
                String[] mailId = mailString.split("@");
                String first = mailId[0];
                // Up to two leading characters stay visible and the rest of the local part becomes
                // stars, e.g. "user" shows as "us**", while a one-character local part shows
                // unmasked.
                int visibleLength = Math.min(2, first.length());
                String firstString = first.substring(visibleLength, first.length());
                String secondString = first.substring(0, visibleLength);
                StringBuilder repeatEmail = new StringBuilder(secondString.length());
                for (int _repeat = 0; _repeat < firstString.length(); _repeat++) {
                    repeatEmail.append("*");
                }
                String fulladdressEmail = secondString + repeatEmail.toString();
                // The masked local part is re-joined with the text after the "@" from the split.
                String finalEmail = fulladdressEmail + "@" + mailId[1];
                String completeEnailId = finalEmail;
                String desc = getResources().getString(R.string.otp_text_forgot_password_via_email) + " ";
                String complete = desc + completeEnailId;
                final SpannableString sstr = new SpannableString(complete);
                sstr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Black)), desc.length(), complete.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mRadioViaEmail.setText(sstr);

            } else {
                mRadioViaEmail.setVisibility(View.GONE);
            }
            // Listeners are bound only inside the rootView == null branch, so returning to this
            // fragment does not bind them twice.
            nextButton.setOnClickListener(this);
            mRadioViaEmail.setOnClickListener(this);
            mRadioViaMessage.setOnClickListener(this);


        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow hands control to activityCallback.popFragments(); all other items fall
            // through to the superclass.
            case android.R.id.home:
                activityCallback.popFragments();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_button:
                // The email path runs whenever the email option is recorded; the SMS path does
                // nothing when no mobile argument was given.
                if (selectedItemForOtp.equals("fromemail")) {
                    sendOTPForEmail(email);

                } else {
                    if (fullMobile != null) {
                        // Sends fullMobile, including any prefix before the dash, not the stripped
                        // mobile shown on screen.
                        sendOTPForMobile(fullMobile);
                    }
                }
                break;
            // Radio clicks only record the choice; no request is made until the next button is
            // tapped.
            case R.id.otp_via_phone_message_radio_button:
                selectedItemForOtp = "fromsms";

                break;
            case R.id.otp_via_email_radio_button:


                selectedItemForOtp = "fromemail";

                break;
        }

    }


    private void sendOTPForEmail(String email) {


        // With no network the message view is shown and no request is queued, so the loading view
        // appears only when a request is actually sent.
        if (!commonObj.isNetworkAvailable()) {
            messageView.show();
        } else {
            loadingView.show();
            final String VerifyUserEmailUrl = "ForgotPasswordUsingMail";
            Map<String, String> params = new HashMap<>();
            params.put("UserEmail", email);
            String uri = Common.BASE_URL + "account/" + VerifyUserEmailUrl;
            VolleyStringPostRequest stringRequest = new VolleyStringPostRequest(getActivity(), uri, new VolleyStringResponseListener() {
                @Override
                public void onResponse(String response) {
                    // The response can arrive after the fragment's view is gone; the getView()
                    // check skips all UI work in that case.
                    if (getView() != null) {
                        loadingView.hide();
                        try {
                            JSONObject jObject = new JSONObject(response);
                            String statusCode = jObject.getString("Status");
                            // Only status "1" moves on to the dialog; any other status leaves the
                            // screen as it was with the loader hidden, and malformed JSON or a
                            // missing field is only printed.
                            if (statusCode.equals("1")) {
                                String message = jObject.getString("Message");
                                // 17 is Gravity.CENTER (CENTER_HORIZONTAL 1 combined with
                                // CENTER_VERTICAL 16), so the dialog message is centred.
                                showAlertDialog(message, 17);


                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // handle errors
                    if (getView() != null) {
                        // Request failures only hide the loader; no message is shown to the user.
                        loadingView.hide();
                    }
                }
            }, LoginManager.getInstance(getActivity()).getDefaultHeadersWithKeyOnly(), params);
            requestQueue.add(stringRequest);
        }
    }

    private void sendOTPForMobile(String mobile) {


        if (!commonObj.isNetworkAvailable()) {
            messageView.show();
        } else {
            loadingView.show();
            final String VerifyUserEmailUrl = "VerifyUserMobile";
            // Follows the same flow as sendOTPForEmail, but posts the number and a
            // VerificationCode field to the VerifyUserMobile endpoint.
            Map<String, String> params = new HashMap<>();
            params.put("UserMobileNumber", mobile);
            params.put("VerificationCode", "123456");
            String uri = Common.BASE_URL + "Account/" + VerifyUserEmailUrl;
            VolleyStringPostRequest stringRequest = new VolleyStringPostRequest(getActivity(), uri, new VolleyStringResponseListener() {
                @Override
                public void onResponse(String response) {
                    if (getView() != null) {
                        loadingView.hide();
                        try {
                            JSONObject jObject = new JSONObject(response);
                            String statusCode = jObject.getString("Status");
                            // Handled the same way as the email response: only status "1" opens
                            // the dialog that leads to the verification screen.
                            if (statusCode.equals("1")) {
                                String message = jObject.getString("Message");
                                showAlertDialog(message, 17);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // handle errors
                    if (getView() != null) {
                        loadingView.hide();
                    }
                }
            }, LoginManager.getInstance(getActivity()).getDefaultHeadersWithKeyOnly(), params);
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Shows the server message and, once OK is pressed, moves to the code-verification screen;
     * gravity is applied to the message text after the dialog is shown.
     */
    public void showAlertDialog(String message, int gravity) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Not cancelable, so back or outside taps cannot dismiss it, and the only way out is
            // OK, which always navigates on.
            builder.setCancelable(false);
            builder.setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    VerifyOtpForgotPasswordFragment verifyOtpForgotPasswordFragment = VerifyOtpForgotPasswordFragment.getInstance();
                    Bundle data = new Bundle();
                    // profileId and email are forwarded whichever channel was used, and either may
                    // be null if its argument was absent.
                    data.putString("profileassociatedtoprofile", profileId);
                    data.putString("profileassociatedtomail", email);
                    verifyOtpForgotPasswordFragment.setArguments(data);
                    activityCallback.pushFragments("",
                            verifyOtpForgotPasswordFragment, true, true);
                    // The dialog is cancelled only after the next fragment has been pushed.
                    dialog.cancel();

                }
            });
            AlertDialog dialog = builder.show();
            // The message TextView is looked up after builder.show(), once the dialog's views have
            // been created.
            TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
            messageText.setGravity(gravity);
        } catch (Exception e) {

        }
    }


}
