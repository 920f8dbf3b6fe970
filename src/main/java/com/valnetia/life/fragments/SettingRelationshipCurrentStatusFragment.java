/*
 * Shows the current relationship status returned by a Volley GET whose RequestType is 1.
 * onCreateView binds the widgets and calls getData. Gson parses the response into RelationshipData
 * entries held in mDataList, and setData renders only the first one, remembering it in
 * currentStatusData. A null or empty array switches the screen to the no-status text instead.
 * Tapping the update link pushes the edit screen with currentStatusData serialized to JSON, and
 * tapping the photo pushes the profile screen for the first entry's friend profile id.
 */
package com.valnetia.life.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.taltatia.lib.CircularImageView;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.RelationshipData;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Handles its own clicks through onClick, for the update link and the photo registered in
 * onCreateView.
 */
public class SettingRelationshipCurrentStatusFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key for the profile id handed to DetailProfileFragment; its value matches the literal
     * key SettingRelationshipReceivedFragment uses for the same purpose.
     */
    public static String KEY_USER_UNIQUE_NAME = "useruniquename";
    /**
     * Bundle key under which the JSON of currentStatusData goes to
     * SettingUpdateRelationshipFragment; when no status was loaded the field is null and Gson
     * writes the text null.
     */
    private static String KEY_RELATIONSHIP_DATA = "relation_data";

    private View rootView;
    private LoadingView mLoadingView;
    private MessageView mMessageView;

    /**
     * Parsed server entries; cleared before each refill so repeated loads do not pile up, and only
     * index 0 is read by setData and onClick.
     */
    private ArrayList<RelationshipData> mDataList = new ArrayList<RelationshipData>();

    private CircularImageView userImageView;
    private TextView userNameTextView, relationshipTypeTextView, noStatusTextView,
            updateRelationshipTextView;
    private ImageView relationshipImageView;
    /**
     * Stays true until the first successful response, and getData shows the loading view only
     * while it is true, so a later reload on the same instance refreshes without the spinner.
     */
    private boolean isFirst = true;
    /**
     * The entry on screen, set by setData and reset to null on an empty response or an error;
     * onClick serializes whatever it holds.
     */
    private RelationshipData currentStatusData=null;

    public SettingRelationshipCurrentStatusFragment() {
    }

    public static SettingRelationshipCurrentStatusFragment getInstance() {
        return new SettingRelationshipCurrentStatusFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_setting_relationship_current_status,
                container, false);

        mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
        mLoadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        userImageView = (CircularImageView) rootView.findViewById(R.id.user_imageview);
        relationshipImageView = (ImageView) rootView.findViewById(R.id.relationship_imageview);

        userNameTextView = (TextView) rootView.findViewById(R.id.textView_user_name);
        relationshipTypeTextView = (TextView) rootView
                .findViewById(R.id.textView_relation_type);
        noStatusTextView = (TextView) rootView.findViewById(R.id.textView_no_status);
        updateRelationshipTextView = (TextView) rootView
                .findViewById(R.id.textview_update_relationship);
        // Both listeners point at this fragment, so onClick tells them apart by view id.
        updateRelationshipTextView.setOnClickListener(this);
        userImageView.setOnClickListener(this);

        setFont();
        // Runs after every widget is bound, because its callbacks and its offline branch use the
        // loading view, the message view and the text views.
        getData();
        return rootView;
    }

    private void setFont() {
        relationshipTypeTextView.setTypeface(commonObj.getDefaultFontOne());
        userNameTextView.setTypeface(commonObj.getDefaultFontOne());
        updateRelationshipTextView.setTypeface(commonObj.getDefaultFontOne());
        noStatusTextView.setTypeface(commonObj.getDefaultFontOne());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textview_update_relationship:
                SettingUpdateRelationshipFragment fragment_edit = SettingUpdateRelationshipFragment
                        .getInstance();
                Bundle mbundle = new Bundle();
                // Serialized with its declared class so the edit screen can rebuild the entry from
                // the string argument.
                mbundle.putString(KEY_RELATIONSHIP_DATA,
                        new Gson().toJson(currentStatusData, RelationshipData.class).toString());
                fragment_edit.setArguments(mbundle);
                activityCallback.pushFragments("", fragment_edit, true, true);

                break;
            case R.id.user_imageview:
                // Only a friend profile id above zero opens a profile; zero or below makes the tap
                // do nothing.
                if (mDataList.get(0).getFriendProfileId() > 0) {
                    DetailProfileFragment fragmen_profile = DetailProfileFragment.getInstance();
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_USER_UNIQUE_NAME,
                            String.valueOf(mDataList.get(0).getFriendProfileId()));
                    fragmen_profile.setArguments(bundle);
                    activityCallback.pushFragments("", fragmen_profile, true, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds and queues the GET for the current status. Success fills mDataList and calls setData
     * or shows the no-status text; failure shows the error message if there is one, logs the URL
     * and hides the loading view.
     */
    private void getData() {
        StringRequest sr = null;
        try {
            String uri = Common.BASE_URL
                    + "friend/GetAllReceivedSentRequestForRelationship?RequestType=1";

            sr = new StringRequest(Request.Method.GET, uri,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // The response can arrive after the view is destroyed, so every UI
                            // step is skipped when getView is null.
                            if (getView() != null) {
                                mLoadingView.hide();
                                isFirst = false;
                                if (!mDataList.isEmpty()) {
                                    mDataList.clear();
                                }
                                // kk reads hours in the range 1 to 24 for any date fields of
                                // RelationshipData.
                                Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd kk:mm:ss")
                                        .create();

                                RelationshipData[] data = mGson.fromJson(
                                        response, RelationshipData[].class);

                                // Gson returns null for an empty body, so a null result and an
                                // empty array both lead to the no-status layout.
                                if (data != null && data.length > 0) {
                                    mDataList.addAll(Arrays
                                            .asList(data));
                                    if (getView() != null) {
                                        setData();
                                    }

                                } else {
                                    if (getView() != null) {
                                        // Cleared so a later tap on the update link sends null,
                                        // not an entry from an earlier load.
                                        currentStatusData=null;
                                        userImageView.setVisibility(View.INVISIBLE);
                                        relationshipTypeTextView.setVisibility(View.INVISIBLE);
                                        userNameTextView.setVisibility(View.INVISIBLE);
                                        relationshipImageView.setVisibility(View.GONE);

                                        noStatusTextView.setVisibility(View.VISIBLE);
                                    }
                                }

                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() != null) {
                        if (error.getMessage() != null) {
                            commonObj.showAlertDialog(error.getMessage());
                        }
                        // A failure also forgets the previous entry, so the update screen then
                        // opens without one.
                        currentStatusData=null;
                        CommonApplication.logErrorAPI(uri, error);

                        mLoadingView.hide();
                    }
                }
            }) {
                // Volley calls this on its network thread before delivery; LoginManager sees the
                // response headers first, then the default string decoding produces the body.
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(
                            response.headers);
                    return super.parseNetworkResponse(response);
                }

                // Every request carries LoginManager's default headers.
                public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }
            };
        }
        catch (Exception e1) {
            mLoadingView.hide();
            e1.printStackTrace();
        }
        // The custom retry policy sets the timeout and retry behaviour for this request.
        sr.setRetryPolicy(new HHRetryPolicy());
        // When offline the request is never queued and mMessageView is shown instead.
        if (commonObj.isNetworkAvailable()) {
            if (isFirst)
                mLoadingView.show();
            requestQueue.add(sr);

        } else {
            mMessageView.show();
        }

    }

    /**
     * Renders the first entry of mDataList and records it as currentStatusData; it is called only
     * after the list has been filled with at least one entry.
     */
    private void setData() {
        currentStatusData = mDataList.get(0);
        userImageView.setVisibility(View.VISIBLE);
        relationshipTypeTextView.setVisibility(View.VISIBLE);
        userNameTextView.setVisibility(View.VISIBLE);
        noStatusTextView.setVisibility(View.INVISIBLE);

        // Type ids 1 and 8 show the static drawable and put the relationship name in the name
        // field, hiding the photo and the type line; every other type shows the partner's photo,
        // name and a descriptive line.
        if (currentStatusData.getRelationshipTypeId() == 1
                || currentStatusData.getRelationshipTypeId() == 8) {
            relationshipImageView.setVisibility(View.VISIBLE);
            relationshipImageView.setImageResource(R.drawable.relationship_single);
            userNameTextView.setText(currentStatusData.getRelationshipName());
            userImageView.setVisibility(View.INVISIBLE);
            relationshipTypeTextView.setVisibility(View.GONE);
        } else {
            relationshipImageView.setVisibility(View.GONE);
            userImageView.setVisibility(View.VISIBLE);
            relationshipTypeTextView.setVisibility(View.VISIBLE);
            // The image URL is requested at the list-image width and height, converted from float
            // dimensions to int pixels.
            mImageLoader.displayImage(Common.getImageUrl(currentStatusData
                    .getFriendImageUrl(),
                    (int) getResources().getDimension(
                            R.dimen.circles_request_list_imageview_width),
                    (int) getResources().getDimension(
                            R.dimen.circles_request_list_imageview_height)), userImageView,
                    ImageLoaderDisplayOption.mDisplayImageOptionsWithCache);
            userNameTextView.setText(currentStatusData.getFriendUserName());
            // The date is built from the back: year first, then the day and a comma in front, then
            // the short month and a space in front. With year Y, day D and month M this gives
            // Months_Short[i] D, Y, where i is M's index in Months.
            String date = "";
            if (currentStatusData.getRelationshipYear() != null
                    && currentStatusData.getRelationshipYear().length() > 0) {
                date += currentStatusData.getRelationshipYear();
            }
            if (currentStatusData.getRelationshipDay() != null
                    && currentStatusData.getRelationshipDay().length() > 0) {
                date = currentStatusData.getRelationshipDay() + ", " + date;
            }

            if (currentStatusData.getRelationshipMonth() != null
                    && currentStatusData.getRelationshipMonth().length() > 0) {
                date = SettingUpdateRelationshipFragment.Months_Short[Arrays.asList(
                        SettingUpdateRelationshipFragment.Months).indexOf(
                        currentStatusData.getRelationshipMonth())]
                        + " "
                        + date;
            }

            // Any status other than 1 adds the pending suffix, and comparing through
            // String.valueOf does not depend on the getter's type. For example, name N with only
            // year Y and status 0 gives "N since Y (pending)".
            relationshipTypeTextView.setText(currentStatusData.getRelationshipName()
                    + (date.length() > 0 ? " since " + date : "")
                    + (String.valueOf(currentStatusData.getStatus()).equals("1") ? "" : " (pending)"));
        }
    }
}
