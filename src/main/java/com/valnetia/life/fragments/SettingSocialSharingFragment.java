/*
 * Lets the user link or unlink Facebook and Twitter accounts with the app's server, and shows
 * which ones are linked. On creation it wires both SDK login buttons and fetches the link state
 * with getSocialConnectionData, which decides for each network whether the connect button or the
 * linked name is visible. A Facebook login runs a Graph "me" request and passes profile fields to
 * postFacebookData. A Twitter login looks up the user through MyTwitterApiClient and passes the
 * session token and secret to postTwitterData. Tapping a linked name asks for confirmation and
 * posts a disconnect, and every successful post re-fetches the state into data.
 */
package com.valnetia.life.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.Gson;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.common.TwitterCustomLoginButton;
import com.valnetia.life.datamodel.SocialConnectionData;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.http.GET;
import retrofit.http.Query;

public class SettingSocialSharingFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = SettingSocialSharingFragment.class.getSimpleName();
    private MessageView mMessageView;
    private LoadingView mLoadingView;
    private ActionBar actionBar;
    /**
     * Created on each view creation; onActivityResult forwards login results to it, and it
     * delivers them to mcallback.
     */
    private CallbackManager callbackManager;
    private LoginButton facebookConnectButton;
    private TwitterCustomLoginButton twiterConnectButton;
    /**
     * Last server state parsed from GetSocialConnectionList; it stays null until the first fetch
     * succeeds, and showLogoutDialog reads the Facebook fields from it.
     */
    private SocialConnectionData data;
    /**
     * checktext_fecbook and facebook_connectTextView are found by the same id, so they refer to
     * the same view, and the Twitter pair likewise; these views show the linked user name and open
     * the disconnect dialog when tapped.
     */
    private TextView checktext_fecbook, checktext_twiter, facebook_connectTextView, twitter_connectTextView;

    /**
     * Puts nothing in the fragment's arguments.
     */
    public static SettingSocialSharingFragment getInstance() {
        return new SettingSocialSharingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        callbackManager = CallbackManager.Factory.create();
        setHasOptionsMenu(true);
        // The host must be an AppCompatActivity with a support action bar set, because the title
        // is set without a null check.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Social Sharing");
        View rootView = inflater.inflate(R.layout.fragment_settings_social_sharing, container, false);
        mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
        mLoadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        checktext_fecbook = (TextView) rootView.findViewById(R.id.checktextview_facebook);
        checktext_twiter = (TextView) rootView.findViewById(R.id.checktextview_twiter);
        // FACEBOOK LOGIN BUTTON
        facebookConnectButton = (LoginButton) rootView.findViewById(R.id.button_facebook_connect);
        // setFragment makes the button start the Facebook login from this fragment, so the result
        // returns through this fragment's onActivityResult.
        facebookConnectButton.setFragment(this);
        String permission[] = new String[]{"email", "user_birthday", "public_profile"};
        // Read permissions requested at login; the Graph request in mcallback asks for email,
        // gender and birthday, which depend on these grants.
        facebookConnectButton.setReadPermissions(Arrays.asList(permission));
        facebookConnectButton.registerCallback(callbackManager, mcallback);

        // TWITER LOGIN BUTTON
        twiterConnectButton = (TwitterCustomLoginButton) rootView.findViewById(R.id.button_twiter_connect);
        facebook_connectTextView = (TextView) rootView.findViewById(R.id.checktextview_facebook);
        twitter_connectTextView = (TextView) rootView.findViewById(R.id.checktextview_twiter);
        facebook_connectTextView.setOnClickListener(this);
        twitter_connectTextView.setOnClickListener(this);
        // On success the result object is ignored, and the session is read back from the session
        // manager, which holds the session the login just created.
        twiterConnectButton.setCallback(new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession session = Twitter.getSessionManager().getActiveSession();
                getTwitterData(session);
            }

            @Override
            public void failure(TwitterException exception) {

            }
        });

        // Both login buttons also report clicks to onClick, but only the Facebook button's id is
        // matched there, where it sets facebookButtonPressed.
        facebookConnectButton.setOnClickListener(this);
        twiterConnectButton.setOnClickListener(this);

        // Runs on every view creation, so the button or name visibility matches the server each
        // time the screen is shown.
        getSocialConnectionData();
        return rootView;
    }

    /**
     * Looks up the Twitter profile of the session's user and then posts the token and secret with
     * the profile name; nothing is posted if the lookup fails.
     */
    public void getTwitterData(TwitterSession session) {
        MyTwitterApiClient tapiclient = new MyTwitterApiClient(session);
        tapiclient.getCustomService().show(session.getUserId(), new com.twitter.sdk.android.core.Callback<User>() {
            @Override
            public void success(final Result<User> result) {
                // The token and secret come from the session passed in, not from the lookup
                // result; the secret travels as the OauthVerifier parameter of postTwitterData.
                TwitterAuthToken authToken = (TwitterAuthToken) session.getAuthToken();
                String token = authToken.token;
                String secret = authToken.secret;
                postTwitterData(token, secret, result.data.name, true);
            }

            public void failure(TwitterException exception) {

            }
        });
    }

    /**
     * Retrofit service for GET /1.1/users/show.json?user_id=...; the callback form makes the call
     * asynchronous, with the User delivered to the Callback passed beside the id.
     */
    interface CustomService {
        @GET("/1.1/users/show.json")
        void show(@Query("user_id") long id, com.twitter.sdk.android.core.Callback<User> cb);
    }

    /**
     * Binds CustomService to the session's credentials through TwitterApiClient, so the users/show
     * call is made on behalf of that user.
     */
    class MyTwitterApiClient extends TwitterApiClient {
        public MyTwitterApiClient(TwitterSession session) {
            super(session);
        }

        public CustomService getCustomService() {
            return getService(CustomService.class);
        }
    }

    /**
     * FACEBOOK LOGIN FROM SDK
     */
    private FacebookCallback<LoginResult> mcallback = new FacebookCallback<LoginResult>() {
        // Runs after a Facebook login succeeds; the Graph "me" request executes asynchronously,
        // and its callback posts the profile with isConnect true.
        public void onSuccess(LoginResult loginResult) {
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            try {
                                String firstname = null, lastname = null;
                                // Each getString throws JSONException when its key is absent, so a
                                // profile lacking id or name is never posted. Email, gender and
                                // birthday may be withheld by the user and are read as optional.
                                String id = object.getString("id");
                                String email = object.optString("email");
                                String name = object.getString("name");
                                String arr[] = name.split(" ");
                                // The name is split on single spaces: "A B C" gives three parts,
                                // so firstname is "A" and lastname "B C"; "A B" gives "A" and "B";
                                // any other count leaves both null.
                                if (arr.length == 3) {
                                    firstname = arr[0];
                                    lastname = arr[1] + " " + arr[2];
                                } else if (arr.length == 2) {
                                    firstname = arr[0];
                                    lastname = arr[1];
                                }
                                String gender = object.optString("gender");
                                // The value is discarded, and a missing birthday does not stop the
                                // post.
                                object.optString("birthday");
                                if (email != null) {
                                    // The full name goes as FacebookUserName and the Graph id as
                                    // SocialUserId.
                                    postFacebookData(firstname, lastname, name, gender, id, true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            // The fields parameter selects which keys the Graph response holds; keys the user did
            // not grant are absent from the object.
            parameters.putString("fields", "id,name,email,gender, birthday");
            request.setParameters(parameters);
            request.executeAsync();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException e) {
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // activateApp and deactivateApp are paired with resume and pause, so app-event sessions
        // follow the time this screen is shown.
        AppEventsLogger.activateApp(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) item is handled, by popping this fragment through the host callback;
        // returning false leaves other items to other handlers.
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                activityCallback.popFragments();
                handled = true;
                break;
        }
        return handled;
    }

    boolean facebookButtonPressed = false;

    @Override
    public void onClick(View v) {
        // The login buttons run their own login; this only records a Facebook button press, or
        // opens the confirmation for a tapped linked name, passing the view id so the dialog knows
        // which network to disconnect.
        switch (v.getId()) {
            case R.id.button_facebook_connect:
                facebookButtonPressed = true;
                break;

            case R.id.checktextview_facebook:
                showLogoutDialog(v.getId());
                break;

            case R.id.checktextview_twiter:
                showLogoutDialog(v.getId());
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with request code 64206 go to the Facebook callback manager; every other code is
        // handed to the Twitter button, which delivers its result to the callback set in
        // onCreateView.
        if (requestCode == 64206)
            callbackManager.onActivityResult(requestCode, resultCode, data);
        else
            twiterConnectButton.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * API FOR SOCIAL CONNECTION
     */
    private void getSocialConnectionData() {
        // Fetches the link state and applies it to both rows; it is called at creation and after
        // each successful connect or disconnect post.
        StringRequest sr = null;
        final String uri;
        try {
            uri = Common.BASE_URL + "SocialSite/GetSocialConnectionList";
            sr = new StringRequest(Request.Method.GET, uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The response can arrive after the view is destroyed; the check then
                            // skips all UI work and leaves data unchanged.
                            if (getView() != null) {
                                mLoadingView.hide();
                                CommonApplication.getInstance().logDebug(response);
                                data = new Gson().fromJson(response, SocialConnectionData.class);
                                // For each network, linked shows the user name and hides the
                                // connect button, and unlinked does the reverse, so one of each
                                // pair is visible.
                                if (data.isIsFacebookConnect()) {
                                    facebookConnectButton.setVisibility(View.GONE);
                                    checktext_fecbook.setVisibility(View.VISIBLE);
                                    checktext_fecbook.setText(data.getFacebookUserName());
                                } else {
                                    facebookConnectButton.setVisibility(View.VISIBLE);
                                    checktext_fecbook.setVisibility(View.GONE);
                                }
                                if (data.isIsTwitterConnect()) {
                                    twiterConnectButton.setVisibility(View.GONE);
                                    checktext_twiter.setVisibility(View.VISIBLE);
                                    checktext_twiter.setText(data.getTwitterUserName());
                                } else {
                                    twiterConnectButton.setVisibility(View.VISIBLE);
                                    checktext_twiter.setVisibility(View.GONE);
                                }
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() != null) {
                        // A server error message is shown only when Volley supplies one; the error
                        // is logged either way.
                        if (error.getMessage() != null) {
                            commonObj.showAlertDialog(error.getMessage());
                        }
                        CommonApplication.logErrorAPI(uri,error);
                        mLoadingView.hide();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // All three requests in this class send LoginManager's default headers.
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }
            };
        } catch (Exception e1) {
            mLoadingView.hide();
            e1.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        // With no network the request is built but never queued, and the message view is shown
        // instead of the loader.
        if (commonObj.isNetworkAvailable()) {
            mLoadingView.show();
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }
    }

    /**
     * FACEBOOK REGISTRATION API
     */
    public void postFacebookData(final String FirstName, final String LastName, final String FacebookUserName, final String Sex,
                                 final String SocialUserId, final boolean isConnect) {
        // Registers or removes the Facebook link for the app account; on success it re-fetches the
        // state, so the row flips between the button and the name.
        StringRequest sr = null;
        final String uri;
        try {
            uri = Common.BASE_URL + "SocialSite/SocialRegistration";
            CommonApplication.getInstance().logDebug(uri);
            sr = new StringRequest(Request.Method.POST, uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (getView() != null) {
                                mLoadingView.hide();
                                getSocialConnectionData();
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
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // Email is the last logged-in app user, not the Facebook email; with isConnect
                    // false it and IsFacebookConnect are the only params, so the name arguments
                    // are ignored.
                    params.put("Email", LoginManager.getInstance(getActivity()).getLastLoggedInUser());
                    if (isConnect) {
                        params.put("FirstName", FirstName);
                        params.put("LastName", LastName);
                        params.put("FacebookUserName", FacebookUserName);
                        // Flags are sent as "true"/"false" here but as "1"/"0" by postTwitterData.
                        params.put("IsFacebookConnect", "true");
                        params.put("Sex", Sex);
                        params.put("SocialUserId", SocialUserId);
                    } else {
                        params.put("IsFacebookConnect", "false");
                    }

                    return params;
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

    public void postTwitterData(final String oauthToken, final String oauthVerifier, final String UserName, final boolean isConnect) {
        // Same flow as postFacebookData for Twitter; with isConnect false only IsTwitterConnect=0
        // is sent, which is why the disconnect path can pass empty strings.
        StringRequest sr = null;
        final String uri;
        try {
            uri = Common.BASE_URL + "socialsite/UpdateSecurityAccess";
            CommonApplication.getInstance().logDebug(uri);
            sr = new StringRequest(Request.Method.POST, uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (getView() != null) {
                                CommonApplication.getInstance().logDebug(response);
                                mLoadingView.hide();
                                getSocialConnectionData();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() != null) {
                        CommonApplication.logErrorAPI(uri,error);
                        mLoadingView.hide();
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    if (isConnect) {
                        params.put("OauthToken", oauthToken);
                        params.put("OauthVerifier", oauthVerifier);
                        params.put("IsTwitterConnect", "1");
                        params.put("UserName", UserName);
                    } else {
                        params.put("IsTwitterConnect", "0");
                    }

                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    final Map<String, String> header = LoginManager
                            .getInstance(getActivity()).getDefaultHeaders();
                    return header;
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

    /**
     * id is the tapped view's id and picks the network on Yes; No only closes the dialog.
     */
    void showLogoutDialog(final int id) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(Common.ALERT_HEADING);
        alertDialogBuilder.setMessage(getString(R.string.disconnect_message));
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                switch (id) {
                    case R.id.checktextview_facebook:
                        // Facebook is signed out in the SDK before the server is told; the profile
                        // arguments come from data but are not sent when isConnect is false.
                        Common.callFacebookLogout();
                        postFacebookData(data.getFirstName(), data.getLastName(), data.getFacebookUserName(), data.getSex(), data.getSocialUserId(), false);
                        break;

                    case R.id.checktextview_twiter:
                        postTwitterData("", "", "", false);
                        break;

                    default:
                        break;
                }
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

}
