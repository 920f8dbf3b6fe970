/*
 * Lets the user choose one album from a list fetched from the server and submit it as the default
 * cover album. onCreateView copies any album id passed in the arguments into the commonObj store
 * under KEY_SELECTED_ALBUM_ID. It then builds a single-choice list and calls getAllAlbumName. When
 * the albums arrive, the stored id is matched to a row, which is checked. Row clicks update both
 * albumId and the store, and the Submit menu item posts albumId through updateAlbumType. Both
 * requests take their headers from LoginManager and hand the response headers back to it.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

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
import com.valnetia.life.datamodel.CoverAlbumData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SelectCoverAlbumProfileSettings extends BaseFragment {
    private ListView listView;
    public static final String KEY_ALBUM_ID_FROM_GENERAL_DATA = "keygeneralalbumid";
    public static final String KEY_SELECTED_ALBUM_ID = "keyselectedalbumid";
    /**
     * mDataList and mDataListTemp are index-aligned: entry i of mDataListTemp is the name of
     * mDataList entry i, so a list position maps straight to an album.
     */
    ArrayList<CoverAlbumData> mDataList = new ArrayList<>();
    ArrayList<String> mDataListTemp = new ArrayList<>();
    private ArrayAdapter adapter;
    private LoadingView mLoadingView;
    private MessageView mMessageView;
    private ActionBar actionBar;
    /**
     * The id that Submit sends. It is set from the arguments, from a row click, or from the row
     * checked after loading.
     */
    private long albumId = 0;
    private CheckedTextView checktext;
    /**
     * Index of the row checked after loading. The click listener's own position parameter hides
     * this field inside onItemClick.
     */
    private int position = 0;

    public static SelectCoverAlbumProfileSettings getInstance() {

        SelectCoverAlbumProfileSettings instance = new SelectCoverAlbumProfileSettings();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Cover Album");
        // Without arguments, albumId stays 0 and the store keeps whatever id it already held,
        // which getAllAlbumName later uses to pick the checked row.
        if (getArguments() != null) {
            albumId = getArguments().getLong(KEY_ALBUM_ID_FROM_GENERAL_DATA);
            commonObj.setLongValue(KEY_SELECTED_ALBUM_ID, albumId);
        }


        View rootView = inflater.inflate(R.layout.fragment_settings_update_distance_unit, container, false);
        View rootViewList = inflater.inflate(R.layout.simple_list_item_single_choice, container, false);

        mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
        mLoadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        checktext = (CheckedTextView) rootViewList.findViewById(R.id.checktextview);


        listView = (ListView) rootView.findViewById(R.id.update_distance_unit_setting_list);
        // The adapter wraps mDataListTemp itself, so clearing and refilling that list and then
        // calling notifyDataSetChanged refreshes the rows without a new adapter.
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item_single_choice, mDataListTemp);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position indexes mDataList directly because the adapter's names were copied
                // from it in the same order.
                albumId = mDataList.get(position).getAlbumId();
                commonObj.setLongValue(KEY_SELECTED_ALBUM_ID, albumId);
            }
        });
        getAllAlbumName();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.hhmain, menu);
        // Submit is added in code and always shown in the action bar. Returning true marks the
        // click as handled.
        menu.add("Submit").setTitle("Submit").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                updateAlbumType();
                return true;
            }
        }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Home/up pops this screen. Any other item returns false so that other handlers may
            // take it.
            case android.R.id.home:
                activityCallback.popFragments();
                return true;
        }
        return false;
    }

/*
* Fetches all album names of the user, fills the list
* and checks the stored selected album
* */

    public void getAllAlbumName() {
        StringRequest sr = null;
        try {
            final String urlString = Common.BASE_URL + "Profile/GetUserAllAlbumsList";
            sr = new StringRequest(Request.Method.GET, urlString, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The reply can arrive after the fragment's view is gone, and touching
                    // mLoadingView or listView then would act on a dead layout.
                    if (getView() == null) {
                        return;
                    }
                    mLoadingView.hide();
                    mDataList.clear();
                    mDataListTemp.clear();
                    // Gson reads the body as a JSON array of albums. An empty array leaves both
                    // lists empty, so no row is checked below.
                    CoverAlbumData mTemp[] = new Gson().fromJson(response, CoverAlbumData[].class);
                    if (mTemp.length > 0) {
                        mDataList.addAll((Arrays.asList(mTemp)));
                    }
                    for (int i = 0; i < mDataList.size(); i++) {
                        mDataListTemp.add(mDataList.get(i).getAlbumName());
                    }
                    adapter.notifyDataSetChanged();

                    // Example: if the stored id is 42 and it belongs to row 2, row 2 is checked
                    // and albumId becomes 42. With no match, row 0 is checked and albumId becomes
                    // row 0's id.
                    if (!mDataList.isEmpty() && mDataList.size() > 0) {
                        position = getPositionSelectedAlbum(commonObj.getLonValue(KEY_SELECTED_ALBUM_ID));
                        listView.setItemChecked(position, true);
                        albumId = mDataList.get(position).getAlbumId();
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() == null) {
                        return;
                    }
                    CommonApplication.logErrorAPI(urlString, error);
                    mLoadingView.hide();

                }
            }){
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Response headers go to LoginManager before Volley's default string parsing
                    // produces the body.
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
            mLoadingView.hide();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        // Without a network the request is never queued, the loading view stays hidden and the
        // message view is shown instead.
        if (commonObj.isNetworkAvailable()) {
            mLoadingView.show();
            requestQueue.add(sr);
        } else {
            mMessageView.show();

        }

    }

    /*
    * Returns the list position of the given album id,
    * or 0 when it is not in the list
    * */
    private int getPositionSelectedAlbum(Long albumId) {
        // Returns the index of the last row whose id matches, because the loop does not stop at
        // the first match. It returns 0 when nothing matches or the list is empty.
        int position = 0;
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).getAlbumId() == albumId) {
                position = i;
            }
        }
        return position;
    }

    /*
    * Sends the selected album id as the user's default cover album;
    * on a response the id is stored and the screen is closed
    * */
    private void updateAlbumType() {
        StringRequest sr = null;
        try {
            final String uri = Common.BASE_URL + "Account/SetUserDefaultCoverAlbum";
            sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getView() == null) {
                        return;
                    }
                    CommonApplication.getInstance().logDebug(response);
                    mLoadingView.hide();
                    // Any non-null reply writes the id to the store again and closes the screen.
                    // On error the screen stays open so Submit can be pressed again.
                    if (response != null) {
                        commonObj.setLongValue(KEY_SELECTED_ALBUM_ID, albumId);
                        activityCallback.popFragments();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() == null) {
                        return;
                    }
                    CommonApplication.logErrorAPI(uri, error);
                    mLoadingView.hide();

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Sent as form parameters in the POST body.
                    Map<String, String> params = new HashMap<String, String>();
                    // The albumId read here is its value when the body is built. It is still 0 if
                    // no argument was given, no row was clicked and the list has not loaded.
                    params.put("AlbumId", String.valueOf(albumId));
                    return params;
                }
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }
            };

        } catch (Exception e) {
            mLoadingView.hide();
            e.printStackTrace();
        }

        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            mLoadingView.show();
            requestQueue.add(sr);
        } else {
            mMessageView.show();

        }

    }
}
