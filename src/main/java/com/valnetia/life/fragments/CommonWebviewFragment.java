/*
 * Shows a web page in a WebView and picks the page from the arguments. A terms page is loaded when
 * its path and title are passed in, the win terms page when a "home" key is present, and the help
 * page when there are no arguments. The loading view is shown before loading and is hidden by the
 * WebView client once a page finishes. The home button pops this fragment in every mode.
 */
package com.valnetia.life.fragments;

import android.os.AsyncTask;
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

import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.common.Common;

public class CommonWebviewFragment extends BaseFragment {
    private static String url = Common.IMAGE_BASE_URL + "Home/Help";
    private static String winTermurl = Common.IMAGE_BASE_URL + "home/WinTermsCondition";
    private WebView helpWebView;
    private LoadingView mLoadingView;
    private MessageView mMessageView;
    private ActionBar actionBar;
    private String activityType;
    /**
     * Argument keys: the first holds a path appended to Common.IMAGE_BASE_URL, the second holds
     * the action bar title.
     */
    private String KEY_TERM_CONDITION_URLString = "termandconditionurl";
    private String KEY_TERM_CONDITION_TitleString = "condition_title";

    public static CommonWebviewFragment getInstance() {
        return new CommonWebviewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        View rootView = inflater.inflate(R.layout.fragment_help, container, false);
        mLoadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
        helpWebView = (WebView) rootView.findViewById(R.id.helpWebView);
        WebSettings webSettings = helpWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        mLoadingView.show();
        helpWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        helpWebView.setWebViewClient(new WebViewClient() {

            // Loading links here keeps navigation inside this WebView; each finished page,
            // including followed links, hides the loading view.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                mLoadingView.hide();

            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });


        // The two key checks are independent. With both keys present, the terms URL is loaded
        // first and then replaced by the win terms page, whose "Win" title also replaces the
        // passed title. With arguments but neither key, nothing is loaded.
        if (getArguments() != null) {
            if (getArguments().containsKey(KEY_TERM_CONDITION_URLString)) {
                actionBar.setTitle(getArguments().getString(KEY_TERM_CONDITION_TitleString));
                actionBar.setHomeAsUpIndicator(R.drawable.backbutton);
                activityType = "registration";
                helpWebView.getSettings().setLoadsImagesAutomatically(true);
                helpWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                helpWebView.loadUrl(Common.IMAGE_BASE_URL + getArguments().getString(KEY_TERM_CONDITION_URLString));

            }

            if (getArguments().containsKey("home")) {
                helpWebView.loadUrl(winTermurl);
                actionBar.setTitle("Win");
                activityType = "home";
            }
        } else {
            helpWebView.loadUrl(url);
            actionBar.setTitle("Help");
            actionBar.setHomeAsUpIndicator(R.drawable.backbutton);
            activityType = "help";
        }

        return rootView;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = false;
        switch (item.getItemId()) {
            case android.R.id.home:

                if ("registration".equals(activityType)) {
                    activityCallback.popFragments();
                } else {
                    activityCallback.popFragments();
                }

                success = true;
                break;
        }
        return success;
    }

    /**
     * Shows the loading view before, and hides it after, loading the terms path from the arguments
     * in the background step.
     */
    private class LoadUrl extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            mLoadingView.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            helpWebView.getSettings().setLoadsImagesAutomatically(true);
            helpWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            helpWebView.loadUrl(Common.IMAGE_BASE_URL + getArguments().getString(KEY_TERM_CONDITION_URLString));

            return null;
        }


        @Override
        protected void onPostExecute(Void svoids) {

            mLoadingView.hide();
        }
    }

}
