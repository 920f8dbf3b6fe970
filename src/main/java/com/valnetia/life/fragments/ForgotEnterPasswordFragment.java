/*
 * Lets a user set a new password during the forgot-password flow, for the email passed in the
 * profileassociatedtomail argument. A tap on the submit button runs local checks on both fields,
 * and only when all of them pass does verifyPasswords post the email and passwords to the reset
 * endpoint. A Status of 1 in the reply opens a dialog whose OK button returns the email and new
 * password to the hosting activity as its result and finishes it. Any other reply or failure shows
 * an error message and leaves the screen open.
 */
package com.valnetia.life.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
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

public class ForgotEnterPasswordFragment extends BaseFragment implements View.OnClickListener{

    private View rootView;
    private EditText enterNewPasswordText,enterConfirmPasswordText;
    private TextView submitButton;
    private ActionBar actionBar;
    /**
     * Null when the argument is missing; an empty Email is then sent.
     */
    private String emails;
    private MessageView messageView;
    private LoadingView loadingView;

    public static ForgotEnterPasswordFragment getInstance()
    {
        return new ForgotEnterPasswordFragment();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Verification");
        if (getArguments()!=null && getArguments().containsKey("profileassociatedtomail"))
        {
            emails=getArguments().getString("profileassociatedtomail");
        }
        // The view and its listeners are built once and reused on later onCreateView calls.
        if (rootView==null) {
            rootView = inflater.inflate(R.layout.forgot_enter_password_fragment,container,false);
            loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
            messageView = (MessageView) rootView.findViewById(R.id.messageView);
            enterNewPasswordText=(EditText)rootView.findViewById(R.id.enter_new_password);
            enterConfirmPasswordText=(EditText)rootView.findViewById(R.id.enter_confirm_password);
            submitButton=(TextView)rootView.findViewById(R.id.submit_password);
            submitButton.setOnClickListener(this);

        }
        return rootView;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes the whole hosting activity without setting a result, so the caller
                // gets no OK result.
                getActivity().finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId())
        {
          // The checks run in order and only the first failure is shown. Example: a new password
          // of abc12 (5 characters) stops at the length rule; abcdef and abcdeg both pass the
          // length rules and fail the match rule; abcdef in both fields reaches verifyPasswords.
          // Blank is tested with equals("") and no trimming, so spaces count as characters.
          case R.id.submit_password:
              if (enterNewPasswordText.getText().toString().equals(""))
                  commonObj.showAlertDialog("New password can't be blank.");
              else if (enterNewPasswordText.getText().toString().length()<6)
                  commonObj.showAlertDialog("New password must al least six character long.");
              else if (enterConfirmPasswordText.getText().toString().equals(""))
                  commonObj.showAlertDialog("Confirm password can't be blank.");
              else if (enterConfirmPasswordText.getText().toString().length()<6)
                  commonObj.showAlertDialog("Confirm password must al least six character long.");
              else if (!enterNewPasswordText.getText().toString().equals(enterConfirmPasswordText.getText().toString()))
                  commonObj.showAlertDialog("New password and confirm password do not match.");
              else verifyPasswords();

            break;
        }
    }
    /**
     * Only shows the message view when offline. Otherwise it posts the form fields with headers
     * that carry only the key, and the loading view stays up until a callback runs while the view
     * is still attached.
     */
    private void verifyPasswords()
    {
        if (!commonObj.isNetworkAvailable()) {
            messageView.show();
        } else {
            loadingView.show();
            Map<String, String> params = new HashMap<String, String>();
            params.put("Email", (emails!=null)?emails:"");
            params.put("OldPassword", "OLD_PASSWORD_PLACEHOLDER");
            params.put("NewPassword", enterNewPasswordText.getText().toString());
            params.put("ConfirmPassword", enterConfirmPasswordText.getText().toString());

            String uri = Common.BASE_URL + "Account/ResetUserPassword";

            VolleyStringPostRequest stringRequest = new VolleyStringPostRequest(getActivity(), uri, new VolleyStringResponseListener() {
                @Override
                public void onResponse(String response) {
                    if (getView() != null) {
                        loadingView.hide();
                        JSONObject jObject;
                        try {
                            jObject = new JSONObject(response);
                            // Only the string 1 counts as success; a missing Status throws
                            // JSONException and falls through to the generic error.
                            if (jObject.getString("Status").equals("1"))
                            {
                                String message=jObject.getString("Message");
                                showAlertDialog(message, Gravity.CENTER);
                            }
                            else
                            {
                                // Uses the server's Message when it is present, otherwise the
                                // generic text.
                                commonObj.showAlertDialog(jObject.optString("Message", "Password could not be reset. Please try again."));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            commonObj.showAlertDialog("Password could not be reset. Please try again.");
                        }
                        // Logged after the dialog is shown, for success and failure alike.
                        CommonApplication.getInstance().logDebug(response.toString());


                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (getView() != null) {
                        loadingView.hide();
                        commonObj.showAlertDialog("Password could not be reset. Please try again.");
                    }
                }
            },LoginManager.getInstance(getActivity()).getDefaultHeadersWithKeyOnly(),params);
            requestQueue.add(stringRequest);
        }
    }
    /**
     * The success dialog is not cancelable, so OK is the only way out and it always delivers the
     * result. The message text is aligned with the given gravity after show(), because the message
     * TextView exists only then. Any exception while building or showing the dialog is caught, and
     * in that case no dialog appears.
     */
    public void showAlertDialog(String msg,int gravity) {
        try{
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(false);
        alertDialog.setMessage(msg).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    // Hands the email and new password back to the calling activity
                    public void onClick(DialogInterface dialog, int id) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("email", emails);
                        // Reads the confirm field, which equals the new password because onClick
                        // checked the match before sending.
                        returnIntent.putExtra("password", enterConfirmPasswordText.getText().toString());
                        getActivity().setResult(Activity.RESULT_OK, returnIntent);
                        getActivity().finish();
                        dialog.cancel();
                    }
                });
        AlertDialog a = alertDialog.show();
        TextView messageText = (TextView) a.findViewById(android.R.id.message);
        messageText.setGravity(gravity);}

    catch (Exception e){} }
}
