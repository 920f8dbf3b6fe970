/*
 * Provides a settings screen whose switch turns the relationship status on or off on the server.
 * The starting state comes from a boolean argument and is applied to the switch before its
 * listener is attached, so opening the screen sends no request. Each toggle updates
 * relationshipStatus and posts it with Volley; getParams reads the field when the body is built.
 * If the request fails, the field and the switch are flipped back with the listener detached, so
 * the revert does not post again. Tapping the status row pushes SettingRelationshipTabFragment.
 */
package com.valnetia.life.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;

import java.util.HashMap;
import java.util.Map;

public class RelationshipSettingsFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    public static final String KEY_RELATIONSHIP_DATA = "KeyRelationsipdata";
    public static final String KEY_UPDATED_RELATIONSHIP_STATUS = "KeySaveRelationsipstatus";
    ActionBar actionBar;
    private RelativeLayout relationshipStatusLayout;
    private RelativeLayout showRelationshipProfileLayout;
    private SwitchCompat showRelationsSwitch;
    /**
     * Mirrors the switch and is the only source for the posted value. It must already be updated
     * before the request is built, since getParams reads it then.
     */
    private boolean relationshipStatus = false;
    private LoadingView loadingView;
    private MessageView messageView;

    public RelationshipSettingsFragment() {

    }

    public static RelationshipSettingsFragment getInstance() {
        RelationshipSettingsFragment mFragment = new RelationshipSettingsFragment();
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        // The cast assumes the host is an AppCompatActivity; any other activity type throws
        // ClassCastException here.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Relationship Settings");

        // If the argument is missing, the field keeps its default of false and the switch starts
        // unchecked.
        if (getArguments() != null && getArguments().containsKey(KEY_RELATIONSHIP_DATA)) {
            relationshipStatus = getArguments().getBoolean(KEY_RELATIONSHIP_DATA);
        }

        View rootView = inflater.inflate(R.layout.relationship_settings_fragment, container, false);
        relationshipStatusLayout = (RelativeLayout) rootView.findViewById(R.id.relationship_Layout);
        showRelationshipProfileLayout = (RelativeLayout) rootView.findViewById(R.id.show_relationship_profile);
        showRelationsSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_compat);
        loadingView = (LoadingView)rootView.findViewById(R.id.loadingView);
        messageView = (MessageView)rootView.findViewById(R.id.messageView);

        if(relationshipStatus)
        {
            showRelationsSwitch.setChecked(true);
        }else
        {
            showRelationsSwitch.setChecked(false);
        }
        // The listeners are attached only after setChecked above, so setting the initial state
        // does not call onCheckedChanged and post to the server.
        relationshipStatusLayout.setOnClickListener(this);
        showRelationsSwitch.setOnCheckedChangeListener(this);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean onOptionsItemSelected = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                activityCallback.popFragments();

                onOptionsItemSelected = true;
                break;

        }
        return onOptionsItemSelected;
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Only the switch is handled here, so any other button routed to this listener is ignored.
        switch (compoundButton.getId()) {
            case R.id.switch_compat:
                // Each change of state sends its own request, so toggling the switch quickly sends
                // several POSTs, one per change.
                if (checked) {
                    relationshipStatus = true;
                    updateRelationshipSettings();
                } else {
                    relationshipStatus = false;
                    updateRelationshipSettings();
                }

                break;
        }

    }

    private void updateRelationshipSettings() {
        String uri = Common.BASE_URL + "account/SetRelationshipStatus";
        StringRequest request = null;

        try {
            request = new StringRequest(Request.Method.POST,
                    uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // The response can arrive after the view has been destroyed, so logging only
                    // happens while the view still exists.
                    if (getView() != null) {
                        CommonApplication.getInstance().logDebug(response);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if (getView() != null) {
                        CommonApplication.logErrorAPI(uri, error);
                        // Undoes the failed change. The listener is detached while setChecked
                        // runs, because otherwise the revert would call onCheckedChanged and send
                        // another request, which could fail and revert again.
                        relationshipStatus = !relationshipStatus;
                        showRelationsSwitch.setOnCheckedChangeListener(null);
                        showRelationsSwitch.setChecked(relationshipStatus);
                        showRelationsSwitch.setOnCheckedChangeListener(RelationshipSettingsFragment.this);
                    }

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The status is sent as the form field RelationshipStatus, with the value "1"
                    // for on and "0" for off.
                    if (relationshipStatus) {
                        params.put("RelationshipStatus", 1 + "");
                    } else {
                        params.put("RelationshipStatus", 0 + "");
                    }
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // The response headers go to LoginManager first, and then the body is parsed
                    // as a normal string response.
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }


                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every request carries the default headers from LoginManager.
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        request.setRetryPolicy(new HHRetryPolicy());
        // When there is no network the request is not queued and messageView is shown. The switch
        // and the field keep the new value, because the error listener never runs.
        if (commonObj.isNetworkAvailable()) {
            requestQueue.add(request);

        } else {
            messageView.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the status row opens the relationship tab settings as a new fragment, and
            // the switch is left unchanged.
            case R.id.relationship_Layout:
                SettingRelationshipTabFragment settingFragment = SettingRelationshipTabFragment.getInstance();
                activityCallback.pushFragments("",settingFragment,true,true);
                break;
        }

    }
}
