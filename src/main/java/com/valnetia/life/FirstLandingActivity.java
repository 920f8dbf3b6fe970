/*
 * Validates the e-mail and password fields, then runs two Volley requests in sequence.
 * requestToken posts the credentials as a password grant and stores the returned keys in
 * LoginManager. Only its success starts login, whose headers are built from those keys. login
 * reads the profile and picks the next screen: PostImageFromGalleryCamera for a pending shared
 * image, phone verification in ForgotPasswordActivity, or MainActivity. Each is started as a fresh
 * task. The loading overlay shown by requestToken stays up across both requests and is hidden by
 * whichever callback ends the chain. Registration waits for a location, either the last known fix
 * or a single requested update.
 */
package com.valnetia.life;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageValidationView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.common.VolleySingleton;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Landing screen for logged-out users. Register opens RegistrationActivity. Log in runs the same
 * chain RegistrationActivity runs after sign-up: the password-grant token request, then
 * account/userdetail, whose profile is stored before MainActivity opens. Forgot password opens
 * ForgotPasswordActivity for a result. Register asks for the location permission first.
 */
public class FirstLandingActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText emailEditText, passwordEditText;
    /**
     * Banner shown instead of sending the token request when there is no network.
     */
    private MessageView mMessageView;
    private MessageValidationView validationView;
    private LoadingView mLoadingView;
    /**
     * Shared helper for alert dialogs, the network check, the device id and stored int flags.
     */
    private Common commonObj;
    /**
     * Sent by PostImageFromGalleryCamera when a share arrives while logged out; after log in the
     * shared image goes back to it.
     */
    private String KEYCOMINGFROMOUTSIDEGALLERY = "keycomingfromoutsidegallery";
    /**
     * Extra key for the shared image's path, forwarded unchanged to PostImageFromGalleryCamera
     * after log in.
     */
    private String KEYIMAGEPATH = "keyimagepath";
    /**
     * onActivityResult ignores results that come back under any other code.
     */
    private static final int FORGOT_PASSWORD_REQUEST = 1;
    /**
     * onRequestPermissionsResult acts only on this code; other permission results go only to
     * super.
     */
    private static final int REQUEST_LOCATION_ACCESS = 101;
    /**
     * Listener of the latest single location request. It is kept so that a newer request, or
     * onDestroy, can remove it.
     */
    private LocationListener locationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_landing);
        commonObj = Common.getNewInstance(this);
        mMessageView = (MessageView) findViewById(R.id.messageView);
        validationView = (MessageValidationView) findViewById(R.id.validation_messageView);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        emailEditText = (EditText) findViewById(R.id.first_landing_email_editText);
        passwordEditText = (EditText) findViewById(R.id.first_landing_password_editText);
        findViewById(R.id.first_landing_login_textView).setOnClickListener(this);
        findViewById(R.id.first_landing_register_textView).setOnClickListener(this);
        findViewById(R.id.first_landing_forgot_password_textView).setOnClickListener(this);
    }

    /** The forgot-password screens hand back the e-mail and the new password to log in with. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A back press out of the reset returns no OK result with data, and the fields stay as
        // they were.
        if (requestCode == FORGOT_PASSWORD_REQUEST && resultCode == RESULT_OK && data != null) {
            // The fields are only filled in; the user still has to tap Log in.
            emailEditText.setText(data.getStringExtra("email"));
            passwordEditText.setText(data.getStringExtra("password"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.first_landing_register_textView:
                // RegistrationActivity reads the device location from its extras.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // getLastLocation may return null, in which case openRegistration waits for a
                    // fresh fix instead.
                    openRegistration(getLastLocation());
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            REQUEST_LOCATION_ACCESS);
                }
                break;
            case R.id.first_landing_forgot_password_textView:
                startActivityForResult(new Intent(this, ForgotPasswordActivity.class), FORGOT_PASSWORD_REQUEST);
                break;
            case R.id.first_landing_login_textView:
                if (emailEditText.getText().toString().trim().equals("")) {
                    validationView.show("Email can't be blank.");
                } else if (Common.validateEmail(emailEditText.getText().toString().trim()) == false) {
                    validationView.show("Email is invalid.");
                } else if (passwordEditText.getText().toString().trim().equals("")) {
                    validationView.show("Password can't be blank.");
                } else {
                    Common.hideSoftKeyboard(this);
                    requestToken();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_ACCESS) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openRegistration(getLastLocation());
            } else {
                // Registration is not opened without the permission; the user only sees the
                // explanation.
                commonObj.showAlertDialog(getString(R.string.need_location_message));
            }
        }
    }

    /** Opens registration with the device's location; with none known yet, with its next fix. */
    private void openRegistration(Location location) {
        if (location == null) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // With empty Criteria and enabledOnly set to true, the result is null when no provider
            // is enabled, and the user is told location is needed.
            String provider = locationManager.getBestProvider(new Criteria(), true);
            if (provider == null) {
                commonObj.showAlertDialog(getString(R.string.need_location_message));
                return;
            }
            // Tapping Register twice before a fix arrives would otherwise leave two listeners,
            // each opening RegistrationActivity.
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Calls back into this method with the received fix, which now takes the
                    // branch that starts RegistrationActivity.
                    openRegistration(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // The update is delivered on the main looper, so startActivity in the callback runs on
            // the UI thread. This path is reached only after the fine-location permission was
            // granted.
            locationManager.requestSingleUpdate(provider, locationListener, getMainLooper());
            return;
        }
        Intent intent = new Intent(this, RegistrationActivity.class);
        // Location is Parcelable, so RegistrationActivity receives the whole fix, not just its
        // coordinates.
        intent.putExtra("Current_location", location);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Removing the listener stops a late fix from starting RegistrationActivity after this
        // activity is gone.
        if (locationListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
            locationListener = null;
        }
        super.onDestroy();
    }

    private Location getLastLocation() {
        Location location = null;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // The first non-null last-known fix wins, in the order getProviders lists the enabled
            // providers; later providers are not queried. This is not necessarily the newest fix.
            for (String provider : locationManager.getProviders(true)) {
                if (location == null) {
                    location = locationManager.getLastKnownLocation(provider);
                }
            }
        }
        return location;
    }

    private void requestToken() {
        StringRequest sr = new StringRequest(Request.Method.POST, Common.TOKEN_BASE_URL + "token",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A reply missing any of the three fields throws JSONException, which
                            // hides the overlay and shows a generic error. login starts only after
                            // the keys are stored, because its headers are read from LoginManager.
                            JSONObject jObject = new JSONObject(response);
                            LoginManager.getInstance(FirstLandingActivity.this).updateNewKeys(
                                    jObject.getString("access_token"),
                                    jObject.getString("token_type"),
                                    jObject.getString("refresh_token"));
                            login();
                        } catch (JSONException e) {
                            mLoadingView.hide();
                            commonObj.showAlertDialog("Login Error! Try again later.");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadingView.hide();
                        // A wrong e-mail or password comes back with the reason in "error".
                        try {
                            // networkResponse is null when no HTTP response arrived, for example
                            // on a timeout. The NullPointerException, or a body without "error",
                            // falls to the generic message.
                            String responseBody = new String(error.networkResponse.data, "utf-8");
                            commonObj.showAlertDialog(new JSONObject(responseBody).getString("error"));
                        } catch (Exception e) {
                            commonObj.showAlertDialog("Couldn't Login, Please try again later.");
                        }
                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // form-encode the credentials so characters like '&' or '+' survive
                String paramsString = "username="
                        + Uri.encode(emailEditText.getText().toString().trim())
                        + "&password="
                        + Uri.encode(passwordEditText.getText().toString().trim())
                        + "&grant_type=password";
                // getBodyContentType is not overridden, so Volley's default form-urlencoded
                // content type is sent with this body.
                return paramsString.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token call uses LoginManager's key-only header set; login uses
                // getDefaultHeaders once the new keys are stored.
                return LoginManager.getInstance(FirstLandingActivity.this).getDefaultHeadersWithKeyOnly();
            }
        };
        sr.setRetryPolicy(new HHRetryPolicy());
        // Offline, the request is never queued and the overlay never shows, so no callback has to
        // hide it.
        if (commonObj.isNetworkAvailable()) {
            mLoadingView.show();
            VolleySingleton.getInstance(this).getRequestQueue().add(sr);
        } else
            mMessageView.show();
    }

    /**
     * Loads and stores the profile, then opens MainActivity with "FromLogin", which shows the phone
     * reminder when no phone number is stored.
     */
    private void login() {
        // UniqueDeviceId comes from commonObj.getUniqueCode and is sent with every profile request
        // from this screen.
        StringRequest sr = new StringRequest(Request.Method.GET,
                Common.BASE_URL + "account/userdetail?DeviceType=Android&UniqueDeviceId=" + commonObj.getUniqueCode(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The chain ends here whether parsing succeeds or not, so the overlay is
                        // hidden first.
                        mLoadingView.hide();
                        try {
                            JSONObject jObject = new JSONObject(response);
                            CommonApplication.getInstance().logDebug(response);
                            // getInt throws when the field is missing, and the JSONException
                            // leaves the user on this screen with an alert. The id is also the
                            // suffix of the FirstTime flag below.
                            int proId = jObject.getInt("UserProfileId");
                            LoginManager loginManager = LoginManager.getInstance(FirstLandingActivity.this);
                            loginManager.setProfileId(String.valueOf(proId));
                            loginManager.saveUserData(jObject);
                            // Stores the trimmed e-mail as typed, not a value from the server's
                            // reply.
                            loginManager.setLastLoggedInUser(emailEditText.getText().toString().trim());
                            String mobile = loginManager.getUserData().getUserProfilePrimaryMobile();
                            Intent i;
                            // A pending shared image takes priority over both phone verification
                            // and the first-login flag.
                            if (getIntent().getBooleanExtra(KEYCOMINGFROMOUTSIDEGALLERY, false)) {
                                i = new Intent(FirstLandingActivity.this, PostImageFromGalleryCamera.class);
                                i.putExtra(KEYIMAGEPATH, getIntent().getStringExtra(KEYIMAGEPATH));
                            } else if (mobile != null && !mobile.contains("0000000000")
                                    && loginManager.getUserData().getVerificationStatus() != 1) {
                                // A phone number not verified yet is verified before the app opens
                                // (back from there logs out); without a number MainActivity reminds.
                                i = new Intent(FirstLandingActivity.this, ForgotPasswordActivity.class);
                                i.putExtra("ActivityType", "login");
                                i.putExtra(Common.U_MOBILE, mobile);
                            } else {
                                i = new Intent(FirstLandingActivity.this, MainActivity.class);
                                i.putExtra("FromLogin", "true");
                                // The per-profile "FirstTime" flag marks the first login from this device.
                                if (commonObj.getIntValue("FirstTime" + proId) != 1) {
                                    commonObj.setIntValue("FirstTime" + proId, 1);
                                    i.putExtra(MainActivity.KEY_FIRST_TIME_LOGIN, "true");
                                }
                            }
                            // CLEAR_TASK with NEW_TASK starts a task that holds only the target
                            // activity; finish removes this screen as well.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            finish();
                        } catch (JSONException e) {
                            // The overlay is already hidden here; the user stays on this screen
                            // with the alert.
                            commonObj.showAlertDialog("Login Error! Try again later.");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadingView.hide();
                        commonObj.showAlertDialog("Couldn't Login, Please try again later.");
                    }
                }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Volley calls this on its worker thread, so LoginManager sees the response
                // headers before onResponse runs on the main thread.
                LoginManager.getInstance(FirstLandingActivity.this).handleResponseHeader(response.headers);
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Full default headers, built from the keys requestToken has just stored.
                return LoginManager.getInstance(FirstLandingActivity.this).getDefaultHeaders();
            }
        };
        sr.setRetryPolicy(new HHRetryPolicy());
        VolleySingleton.getInstance(this).getRequestQueue().add(sr);
    }
}
