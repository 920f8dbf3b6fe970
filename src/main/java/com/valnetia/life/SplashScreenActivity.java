/*
 * Shows the splash layout for _splashTime ms, then opens MainActivity for a signed-in user or
 * FirstLandingActivity otherwise. onCreate sets up the API and display through Common and stores a
 * fallback registrationToken when none is saved. It also schedules UpdateTimer on a Timer. Because
 * the Timer fires on its own thread, it only sends a message, and the main-thread handler does the
 * navigation. onDestroy cancels the Timer. checkUserInstall sends install details as query
 * parameters in a POST and ignores the reply.
 */
package com.valnetia.life;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.common.VolleySingleton;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The Class SplashScreen Activity. This Activity shows the splash screen for a
 * fixed time and then opens the main or the landing screen, depending on
 * whether the user is logged in.
 */
public class SplashScreenActivity extends AppCompatActivity {

    Common commonObj;
    /**
     * Time the splash screen is shown, in milliseconds.
     */
    protected int _splashTime = 2000;
    Timer updates = new Timer();
    private String mapResourcesDirPath = "";
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // finish() is called before startActivity; the splash leaves the back stack whichever
            // screen opens next.
            finish();

            if (LoginManager.getInstance(SplashScreenActivity.this).isUserLoggedIn()) {

                intent = new Intent(SplashScreenActivity.this, MainActivity.class);
            } else {

                intent = new Intent(SplashScreenActivity.this, FirstLandingActivity.class);
            }
            startActivity(intent);
        }
    };
    /**
     * The intent.
     */
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Common.apiInitialization(Common.isLocal);
        commonObj = Common.getNewInstance(this);
        Common.initDisplay(this);

        // The fallback id joins "noDeviceId_", an integer resource and a generated code with
        // underscores, and is written only when the stored value is empty, so an existing token is
        // kept.
        if (commonObj.getStringValue("registrationToken").isEmpty()) {
            String default_device_id = "noDeviceId_" + getResources().getInteger(R.integer.google_play_services_version) + "_" + commonObj.generateUniqueCode();
            commonObj.setStringValue("registrationToken", default_device_id);
        }

        setContentView(R.layout.splashscreenactivity);

        // A single run after _splashTime (2000 ms); nothing repeats.
        updates.schedule(new UpdateTimer(), _splashTime);
    }

    /**
     * No menu items are added.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    // Test Api
    private void checkUserInstall() {

        String baseCall = "http://installcheck.example/test/test_api.php?";
        String appVersionName = "";
        String appCodeName = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionName = pInfo.versionName;
            appCodeName = String.valueOf(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Each value goes through appendQueryParameter, so the version strings and device model
        // are URL-encoded into the query.
        Uri uri = Uri.parse(baseCall)
                .buildUpon()
                .appendQueryParameter("device_version", Build.VERSION.RELEASE)
                .appendQueryParameter("device_type", "Android")
                .appendQueryParameter("api_version", Common.API)
                .appendQueryParameter("app_version", appVersionName)
                .appendQueryParameter("app_version_code", appCodeName)
                .appendQueryParameter("device_random_id", commonObj.generateUniqueCode())
                .appendQueryParameter("device_model", Build.MODEL)
                .build();

        CommonApplication.getInstance().logDebug(uri.toString());

        try {

            // Both listeners are empty, and any exception while queueing is swallowed, so the
            // request's result never affects the splash flow.
            StringRequest sr = new StringRequest(Request.Method.POST, uri.toString(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
            VolleySingleton.getInstance(SplashScreenActivity.this).getRequestQueue().add(sr);

        } catch (Exception e) {
        }

    }

    @Override
    protected void onDestroy() {
        if (updates != null) {
            // Cancelling drops the pending UpdateTimer, so a splash closed before 2000 ms does not
            // open another screen afterwards.
            updates.cancel();//used timer cancel timer object
        }

        updates = null;
        super.onDestroy();

    }

    private class UpdateTimer extends TimerTask {


        @Override
        public void run() {
            // Runs on the Timer thread; it only posts message 0, which the handler turns into
            // navigation.
            handler.sendEmptyMessage(0);

        }
    }
}
