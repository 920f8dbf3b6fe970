/*
 * Shows one announcement, chosen by the "content_id" argument, as HTML in a WebView and puts its
 * title in the action bar. onCreateView sets up the views and, when that argument is present,
 * calls getData. getData builds a Volley GET request for the announcement, attaches the login
 * headers and queues it if the network is available. The response handler parses a JSON array and
 * renders only its first element. Response headers go to LoginManager before the body is parsed,
 * and the home button pops this fragment through the activity callback.
 */
package com.valnetia.life.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.AnnouncementData;

import java.util.Map;

public class AnnouncementFragment extends BaseFragment{

    private static String url = Common.IMAGE_BASE_URL + "Home/Help";
    private WebView helpWebView;
    private LoadingView mLoadingView;
    private MessageView mMessageView;
    private ActionBar actionBar;
    private String ContentID=null;

    public static AnnouncementFragment getInstance() {
        return new AnnouncementFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        actionBar =( (AppCompatActivity)getActivity()).getSupportActionBar();
        // Cleared at once so no earlier title shows while the request runs; the announcement title
        // replaces it on success.
        actionBar.setTitle("");

        View rootView = inflater.inflate(R.layout.fragment_announcement, container, false);

        mLoadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
        helpWebView = (WebView) rootView.findViewById(R.id.announcementWebView);
        WebSettings webSettings = helpWebView.getSettings();
        // JavaScript is enabled so scripts inside the announcement HTML can run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);


        helpWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        helpWebView.setWebViewClient(new WebViewClient() {
            public  void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
            // Returning true after loading the URL here keeps followed links inside this WebView
            // instead of handing them to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
            }
        });
        // Without this argument no request is made and the WebView stays empty.
        if(getArguments().containsKey("content_id") )
        {
            ContentID=getArguments().getString("content_id");
            getData();
        }


        return rootView;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                activityCallback.popFragments();
                success = true;
                break;
        }
        return success;
    }

    private void getData(){
        StringRequest  sr = null;
        try {
            String serverURL = Common.BASE_URL + "Admin/GetAnnouncementDetailByContentId/?contentId="+ContentID;
            final String uri = serverURL;
            CommonApplication.getInstance().logDebug("uri: " + uri);
            sr = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // getView() is null once the fragment's view is gone, so a late response
                    // touches no views.
                    if (getView() != null) {
                        mLoadingView.hide();
                        CommonApplication.getInstance().logDebug(response);
                        // The body is expected to be a JSON array; for an empty array nothing is
                        // rendered and the title stays blank.
                        AnnouncementData[]  data = new Gson().fromJson(response, AnnouncementData[].class);

                        if(data!=null && data.length>0) {
                            // A null base URL renders the description as HTML text in UTF-8; only
                            // element 0 is shown even if more elements arrive.
                            helpWebView.loadDataWithBaseURL(null, data[0].getDescription(), "text/html", "UTF-8", null);
                            actionBar.setTitle(data[0].getTitle());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the error is logged against the URL and the spinner is hidden; no
                    // message view is shown.
                    CommonApplication.logErrorAPI(uri, error);
                    mLoadingView.hide();
                }
            }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Volley calls this on its network thread before delivery, so the login
                    // manager sees the headers of every response before the default string
                    // decoding runs.
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }
            };
        }
        catch (Exception e1){
            e1.printStackTrace();
        }

        sr.setRetryPolicy(new HHRetryPolicy());
        // With no network the request is built but never queued, and the message view is shown
        // instead of the spinner.
        if (commonObj.isNetworkAvailable()) {
            mLoadingView.show();
            requestQueue.add(sr);

        } else {
            mMessageView.show();
        }
    }


}
