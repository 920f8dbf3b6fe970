/*
 * First step of password reset: takes an email, checks it locally and asks the server whether an
 * account exists for it. On a Status of 1 it pushes ForgotPasswordSelectMode with the account's
 * mobile number, email and profile id in its arguments; otherwise it shows the server's message.
 * Only onClick starts the lookup, and the callbacks of searchEmail act only while the fragment's
 * view exists.
 */
package com.valnetia.life.fragments;

import android.net.Uri;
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
import com.valnetia.life.common.Common;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.listener.VolleyStringResponseListener;
import com.valnetia.life.utils.VolleyStringGetRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordFragmentEnterMail extends BaseFragment implements View.OnClickListener{
    private View rootView=null;
    private EditText emailEditText;
    private TextView searchButton;
    private LoadingView mLoadingView;
    private MessageView mMessageView;
    ActionBar actionBar;
    public static ForgotPasswordFragmentEnterMail getInstance()
    {

        return new ForgotPasswordFragmentEnterMail();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Reset Password");
        // Inflated once; later calls return the kept view, typed email included.
        if (rootView==null) {
            rootView = inflater.inflate(R.layout.forgot_pass_enter_mail_fragment, container, false);
            emailEditText = (EditText) rootView.findViewById(R.id.enter_email_edit_text);
            searchButton = (TextView) rootView.findViewById(R.id.search_button);
            mLoadingView=(LoadingView)rootView.findViewById(R.id.loadingView);
            mMessageView=(MessageView)rootView.findViewById(R.id.messageView);
            searchButton.setOnClickListener(this);
        }

        return rootView;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home pops this fragment from the host's stack.
                activityCallback.popFragments();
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
            case R.id.search_button:
                // Input is trimmed before every check and before sending, so surrounding spaces
                // never reach the server. Blank is tested first, then the format through
                // Common.validateEmail.
                if (emailEditText.getText().toString().trim().equals(""))
                    commonObj.showAlertDialog("Email can't be blank.");
                else if (!Common.validateEmail(emailEditText.getText().toString().trim()))
                    commonObj.showAlertDialog("Please enter valid Email address.");
                else
                    searchEmail(emailEditText.getText().toString().trim());
                break;

        }
    }
    public void searchEmail(String emailId)
    {

        if (!commonObj.isNetworkAvailable()) {
            mMessageView.show();
        } else {
            mLoadingView.show();
            String url=Common.BASE_URL+"account/VerifyRoamUser?email="+Uri.encode(emailId);
            VolleyStringGetRequest stringRequest = new VolleyStringGetRequest(getActivity(), url,LoginManager.getInstance(getActivity()).getDefaultHeadersWithKeyOnly(), new VolleyStringResponseListener() {
                @Override
                public void onResponse(String response) {
                    if (getView() != null) {
                        mLoadingView.hide();
                        // A body that is not valid JSON only hides the loading view; no message is
                        // shown.
                        if (getView() != null && JSONUtils.isJSONValid(response)) {
                         try {
                             JSONObject jsonObject=new JSONObject(response);
                             if (jsonObject.getString("Status").equals("1"))
                             {
                                 // getString throws when any of these three keys is missing, and
                                 // the catch below only logs it, so no screen opens.
                                 String mobile=jsonObject.getString("UserProfilePrimaryMobile");
                                 String email=jsonObject.getString("UserEmail");
                                 String profileId=jsonObject.getString("UserProfileId");
                                 ForgotPasswordSelectMode fragment = ForgotPasswordSelectMode.getInstance();
                                 Bundle bundle = new Bundle();
                                 bundle.putString("usermobilenumber", mobile);
                                 bundle.putString("useremail", email);
                                 bundle.putString("profileassociatedtoprofile",profileId);
                                 fragment.setArguments(bundle);
                                 activityCallback.pushFragments("", fragment, true, true);

                             }
                             else
                                 commonObj.showAlertDialog(jsonObject.getString("Message"));
                         }catch(JSONException e)
                         {e.printStackTrace();}


                        }


                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A network error only hides the loading view; the user gets no message and
                    // can tap search again.
                    if (getView() != null) {
                        mLoadingView.hide();

                    }
                }
            });
            requestQueue.add(stringRequest);
        }
    }

}
