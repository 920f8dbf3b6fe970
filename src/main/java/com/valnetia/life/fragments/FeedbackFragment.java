/*
 * Takes the user's written feedback and posts it with the signed-in user's profile id. onClick
 * checks the text, sendFeedback makes the request, and the server's reply decides whether the
 * screen closes.
 */
package com.valnetia.life.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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

/**
 * Sends the user's feedback about the app (Settings > Feedback) to the server.
 */
public class FeedbackFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shown during the request and hidden in both listeners.
     */
    private LoadingView loadingView;
    /**
     * Shown when sending is tried with no network.
     */
    private MessageView messageView;
    private EditText feedbackEditText;

    public static FeedbackFragment getInstance() {
        return new FeedbackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets this fragment receive the home button in onOptionsItemSelected.
        setHasOptionsMenu(true);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Feedback");
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        messageView = (MessageView) rootView.findViewById(R.id.messageView);
        feedbackEditText = (EditText) rootView.findViewById(R.id.feedback_messageEditText);
        rootView.findViewById(R.id.feedback_sendButton).setOnClickListener(this);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activityCallback.popFragments();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.feedback_sendButton) {
            // Leading and trailing spaces are dropped, so whitespace-only text counts as empty and
            // the trimmed text is what gets sent.
            String feedback = feedbackEditText.getText().toString().trim();
            if (feedback.length() == 0) {
                commonObj.showShortToast("Please write your feedback");
            } else {
                commonObj.hideKeyboard(feedbackEditText);
                sendFeedback(feedback);
            }
        }
    }

    /**
     * Status 1 closes the screen; the server's Message is shown either way.
     */
    private void sendFeedback(String feedback) {
        // Without a network nothing is sent and the typed text stays in the field.
        if (!commonObj.isNetworkAvailable()) {
            messageView.show();
            return;
        }
        loadingView.show();
        Map<String, String> params = new HashMap<String, String>();
        // The id comes from the signed-in session, not from anything on this screen.
        params.put("UserProfileId", LoginManager.getInstance(getActivity()).getUserId());
        params.put("FeedbackText", feedback);
        String uri = Common.BASE_URL + "account/SendFeedback";
        VolleyStringPostRequest stringRequest = new VolleyStringPostRequest(getActivity(), uri, new VolleyStringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (getView() != null) {
                    loadingView.hide();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Message is read before Status, so a reply without Message throws here
                        // and the screen stays open even when Status is 1.
                        commonObj.showAlertDialog(jsonObject.getString("Message"));
                        if (jsonObject.getInt("Status") == 1)
                            activityCallback.popFragments();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only hides the spinner; the text stays for another try and no
                // message is shown.
                if (getView() != null)
                    loadingView.hide();
            }
        }, LoginManager.getInstance(getActivity()).getDefaultHeaders(), params);
        requestQueue.add(stringRequest);
    }
}
