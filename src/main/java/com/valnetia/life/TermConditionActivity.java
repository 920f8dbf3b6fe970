/*
 * Shows the terms page at IMAGE_BASE_URL + "Home/Terms" in a WebView with JavaScript enabled. The
 * loading view is shown before the load starts and hidden once a page finishes. Links open inside
 * the same WebView, and the toolbar arrow closes the screen.
 */
package com.valnetia.life;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.common.Common;

/**
 * The Class TermConditionActivity. This activity gets the web view and loads
 * the terms and conditions url in it.
 */
public class TermConditionActivity extends AppCompatActivity {
    /**
     * The m message view.
     */
    private MessageView mMessageView;

    /**
     * The m loading view.
     */
    private LoadingView mLoadingView;

    /**
     * The help web view.
     */
    private WebView helpWebView;

    /**
     * The terms and conditions url.
     */
    private static String url_term_condition = Common.IMAGE_BASE_URL + "Home/Terms";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_help);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Terms & Conditions");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(com.valnetia.life.R.drawable.backbutton);
        actionBar.setHomeButtonEnabled(true);

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mMessageView = (MessageView) findViewById(R.id.messageView);
        helpWebView = (WebView) findViewById(R.id.helpWebView);
        WebSettings webSettings = helpWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        mLoadingView.show();
        helpWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        helpWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps every navigation inside this
                // WebView instead of passing it to another app.
                view.loadUrl(url);

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // This fires for each finished page, including links followed inside the view, so
                // repeated hide calls are expected.
                mLoadingView.hide();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

        });
        helpWebView.loadUrl(url_term_condition);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar arrow ends this activity directly; the method returns false for
                // every item.
                finish();
                break;
            default:
                break;
        }
        return false;
    }
}
