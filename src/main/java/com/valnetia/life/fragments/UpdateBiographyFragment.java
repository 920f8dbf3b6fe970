/*
 * Shows an editable biography prefilled from the fragment arguments and, when the Submit menu item
 * is tapped, posts the text to the server with Volley. A non-empty reply tells whichever receiver
 * was registered, first the one from init and otherwise the one from initData, and then pops the
 * fragment. A GeneralSettingData parsed from the arguments, if present, supplies the posted
 * RoleId; otherwise the logged-in user's role is used. Receivers must be registered before the
 * reply arrives to be told of it.
 */
package com.valnetia.life.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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
import com.valnetia.life.datamodel.GeneralSettingData;
import com.valnetia.life.receivers.UpdateAddressReceiver;
import com.valnetia.life.receivers.UpdateBioProfileReceiver;

import java.util.HashMap;
import java.util.Map;

public class UpdateBiographyFragment extends BaseFragment {

    /**
     * Bundle key under which the trimmed biography text is sent to mReceiver after a successful
     * update.
     */
    public static final String KEY_BIO_UPDATED_DATA = "updatedbiodata";
    public static final int UPDATE_BIO_RESULT_CODE_SUCESS = 165;
    /**
     * Argument key whose string value prefills the biography field.
     */
    public static String KEY_BIOGRAPHY = "biography";
    private ActionBar actionBar;
    private MessageView mMessageView;
    private LoadingView mLoadingView;
    private EditText meditBiography;
    /**
     * Argument key holding GeneralSettingData as a JSON string; when present its role id is posted
     * instead of the logged-in user's.
     */
    private String KEY_GENERAL_SETTING_DATA = "generalsettingdata";
    private GeneralSettingData generalSettingData;
    private UpdateAddressReceiver mBioReceiver;

    public static UpdateBiographyFragment getInstance() {
        UpdateBiographyFragment fragment = new UpdateBiographyFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called, which is where the Submit item is added.
        setHasOptionsMenu(true);
        // The cast requires the host activity to be an AppCompatActivity.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Update Biography");
        View rootView = inflater.inflate(R.layout.fragment_update_biography, container, false);
        ((TextView) rootView.findViewById(R.id.updateBiographyTextView)).setTypeface(commonObj.getDefaultFontOne());
        meditBiography = (EditText) rootView.findViewById(R.id.updateBiographyEditText);
        mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
        mLoadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        setTextFont();

        if (getArguments() != null) {
            String biography = getArguments().getString(KEY_BIOGRAPHY);
            meditBiography.setText(biography);
        }

        // Parsed once per view creation; getParams reads the result later to choose the RoleId
        // source.
        if (getArguments() != null && getArguments().containsKey(KEY_GENERAL_SETTING_DATA)) {
            generalSettingData = new Gson().fromJson(getArguments().getString(KEY_GENERAL_SETTING_DATA), GeneralSettingData.class);
        }

        return rootView;
    }

    /**
     * Receiver set through init; it takes priority over mBioReceiver when the update succeeds.
     */
    UpdateBioProfileReceiver mReceiver;

    public void init(UpdateBioProfileReceiver receiver) {
        mReceiver = receiver;
    }

    private void setTextFont() {
        meditBiography.setTypeface(commonObj.getDefaultFontOne());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            // The Up button pops this fragment; any other item returns false so other handlers can
            // process it.
            case android.R.id.home:
                activityCallback.popFragments();
                returnValue = true;
                break;
            default:
                returnValue = false;
        }
        return returnValue;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The shared menu is inflated first, then a Submit action is appended and always shown in
        // the action bar.
        getActivity().getMenuInflater().inflate(R.menu.hhmain, menu);
        menu.add("Submit")
                .setTitle("Submit")
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // The keyboard is hidden before the request is started.
                        commonObj.hideKeyboard(meditBiography);

                        UpdateBiography();
                        return true;
                    }
                }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Builds the POST request; the body is produced by getParams at send time, so it carries the
     * field's text as it is then.
     */
    private void UpdateBiography() {
        StringRequest sr = null;
        String uri;
        try {
            uri = Common.getCall(Common.UPDATE_BIOGRAPHY_CALL);
            sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The reply may arrive after the view is destroyed, so all UI work and
                    // notification is skipped in that case.
                    if (getView() != null) {
                        // An empty body is not treated as success: no receiver is told and the
                        // fragment stays open.
                        if (response.length() > 0) {
                            // Exactly one path runs: mReceiver, else mBioReceiver, else just
                            // closing the screen; each path ends by popping the fragment.
                            if (mReceiver != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString(KEY_BIO_UPDATED_DATA, meditBiography.getText().toString().trim());
                                mReceiver.send(UPDATE_BIO_RESULT_CODE_SUCESS, bundle);
                                activityCallback.popFragments();
                            } else if (mBioReceiver != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("keyageupdateddata", "OK");
                                mBioReceiver.send(147, bundle);
                                activityCallback.popFragments();
                            } else {
                                activityCallback.popFragments();
                            }
                        }
                        CommonApplication.getInstance().logDebug(response.toString());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are only logged and only while the view exists; the screen stays
                    // open.
                    if (getView() != null) {
                        CommonApplication.logErrorAPI(uri, error);
                    }
                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // Posting parameters for the biography update
                    Map<String, String> params = new HashMap<>();
                    params.put("UserProfileId", String.valueOf(LoginManager.getInstance(getActivity()).getUserId()));
                    params.put("AboutMe", meditBiography.getText().toString());
                    // RoleId comes from the settings passed in arguments when they were parsed,
                    // otherwise from the logged-in user's data.
                    if (generalSettingData != null) {
                        params.put("RoleId", String.valueOf(generalSettingData.getRoleId()));
                    } else {
                        params.put("RoleId", LoginManager.getInstance(getActivity()).getUserData().getRoleId());
                    }

                    params.put("ActivityId", String.valueOf(25));
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Every successful response's headers are handed to LoginManager before the
                    // body is parsed as a string.
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Request headers come from LoginManager.
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }
            };
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The custom retry policy replaces Volley's default for this request.
        sr.setRetryPolicy(new HHRetryPolicy());
        // When offline the request is never queued and the message view is shown instead.
        if (commonObj.isNetworkAvailable()) {
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }

    }

    /**
     * Receiver used only when no receiver was set through init.
     */
    public void initData(UpdateAddressReceiver nameUpdateReceiver) {
        mBioReceiver = nameUpdateReceiver;
    }


}
