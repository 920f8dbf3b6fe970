/*
 * Shows a three-row map settings screen where the user picks how location is shared and sets a
 * default search radius, saving each change on the server and then in the locally stored user
 * data. onCreateView reads cached settings JSON to fill the list of share options and the last
 * known zip code, and reads the saved user data to choose the selected option and radius. Row 0
 * opens another fragment, row 1 toggles an overlay list of share options with radio buttons, and
 * row 2 opens a radius dialog. Both saves are Volley POSTs that, on success, update UserData
 * through LoginManager and refresh the main list. Location updates and a reverse geocoding call
 * fill the zip code shown in the overlay.
 */
package com.valnetia.life.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.MainActivity;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.MapSettingData;
import com.valnetia.life.datamodel.UserData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onItemClick handles the three rows of the main settings list, and onClick handles the apply and
 * cancel text views of the share option overlay.
 */
public class SettingMapFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Row labels, in the order the rows appear; onItemClick and ItemsAdapter.getView branch on
     * positions 0, 1 and 2, and the array length sets the row count.
     */
    private static String[] ITEM_NAME = {"Privacy Bubble", "Share location", "Search Radius"};
    /**
     * Radius choices held as text and matched to the stored radius by string value, so a stored
     * radius outside this list (say 75) gives position -1 and the dialog opens with nothing
     * preselected.
     */
    private static CharSequence[] ITEM_RADIUS = {"50", "100", "150", "200"};
    /**
     * Key under which onCreateView reads the cached settings JSON from commonObj.
     */
    public static String KEY_MAP_SETTING_DATA = "map_setting_data";

    /**
     * Share options in the order the overlay lists them; mapSettingPosition indexes into this
     * list, which is filled in onCreateView and stays empty when nothing is cached.
     */
    private ArrayList<MapSettingData> mapSettingDataArrayList = new ArrayList<MapSettingData>();
    private ItemsAdapter settingAdapter;

    private ListView mapRoamingListView;
    private View mapRoamingRequestView;
    private ShareLocationAdapter shareAdapter;
    private LoadingView loadingView;
    private MessageView messageView;
    private ActionBar actionBar;

    private Location mLastLocation;
    /**
     * Comes from the cached GPS info, from MainActivity.currentZipCode, or from geocoding, and may
     * be null or the text "null", both of which the overlay skips.
     */
    private String currentZipCode;
    private boolean isGpsFromResultEnabled;

    /**
     * Index of the selected share option in mapSettingDataArrayList, or -1 when the user's saved
     * setting id is not in the list; it is reset from saved data whenever the overlay opens,
     * changed by radio clicks, and read by apply.
     */
    private int mapSettingPosition = -1;
    /**
     * Index into ITEM_RADIUS of the current radius; it moves only after a successful server reply.
     */
    private int mapRadiusPosition = -1;

    /**
     * Returns a fresh fragment with no arguments on each call.
     */
    public static SettingMapFragment getInstance() {
        return new SettingMapFragment();
    }

    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needed so the home button reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
        // The cast requires the host to be an AppCompatActivity with a support action bar.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Map Settings");

        rootView = inflater.inflate(R.layout.fragment_setting_map, container, false);
        mapRoamingRequestView = rootView.findViewById(R.id.map_roaming_status_requestView);
        mapRoamingRequestView.findViewById(R.id.map_roaming_applyTextView).setOnClickListener(this);
        mapRoamingRequestView.findViewById(R.id.map_roaming_popup_cancelTextView).setOnClickListener(this);
        mapRoamingListView = (ListView) mapRoamingRequestView.findViewById(R.id.roamingStatusListView);
        // The overlay starts hidden; showRoamingStatusRequestView toggles it.
        mapRoamingRequestView.setVisibility(View.GONE);
        // An empty cached string skips parsing, so the share list stays empty and every position
        // lookup returns -1.
        String mapSettingData = commonObj.getStringValue(KEY_MAP_SETTING_DATA);
        if (mapSettingData.length() > 0) {

            JSONArray jsonArray = null;

            // The object form carries a UserMapSettingsInfo array plus a GpsEnabledInfo array
            // whose first element gives the zip code and GPS flag.
            try {
                JSONObject jsonObject = new JSONObject(mapSettingData);
                jsonArray = jsonObject.getJSONArray(
                        "UserMapSettingsInfo");
                JSONObject jsonObjectGps = jsonObject.getJSONArray(
                        "GpsEnabledInfo").getJSONObject(0);
                currentZipCode = jsonObjectGps.getString("CurrentZipCode");
                isGpsFromResultEnabled = jsonObjectGps.getBoolean("GpsEnabled");
            } catch (JSONException e) {

                e.printStackTrace();
            }

            MapSettingData[] tempdata;
            if (mapSettingData.contains("UserMapSettingsInfo")) { //full object with settings and GPS info
                tempdata = new Gson().fromJson(jsonArray.toString(), MapSettingData[].class);
            } else { //plain array of map settings
                tempdata = new Gson().fromJson(mapSettingData, MapSettingData[].class);
            }
            // Clearing first keeps the list an exact copy of the cache rather than appending
            // duplicates.
            mapSettingDataArrayList.clear();
            mapSettingDataArrayList.addAll(Arrays.asList(tempdata));
        }
        mapSettingPosition = getIndexByProperty(LoginManager.getInstance(getActivity()).getUserData().getMapSetting());

        // A stored radius of 0 is treated as 100, the same rule the radius row uses, so 0 becomes
        // 100 and indexOf("100") gives position 1.
        int defaultRadius = (LoginManager.getInstance(getActivity()).getUserData().getDefaultSearchRadius() == 0) ? 100 : LoginManager.getInstance(getActivity()).getUserData().getDefaultSearchRadius();
        mapRadiusPosition = Arrays.asList(ITEM_RADIUS).indexOf(String.valueOf(defaultRadius));
        loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        messageView = (MessageView) rootView.findViewById(R.id.messageView);
        ListView settingList = (ListView) rootView.findViewById(R.id.setting_list);
        settingAdapter = new ItemsAdapter(getActivity());
        settingList.setAdapter(settingAdapter);
        settingList.setOnItemClickListener(this);
        // The GPS prompt appears when the GPS provider is off and the stored trust flag is
        // anything but 1; the inner if belongs to the outer one.
        if (!isGPSEnabled(getActivity()))
            if (commonObj.getIntValue("userhavetrustinapp") != 1)
                enableDisableGps();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean res = false;
        // Home pops back to the previous fragment and consumes the event; other items return false
        // so other handlers can take them.
        switch (item.getItemId()) {
            case android.R.id.home:
                activityCallback.popFragments();
                res = true;
                break;
            default:
                res = false;
                break;
        }
        return res;
    }


    @Override
    public void onClick(View v) {

        // Both buttons call the toggle, which hides the overlay because it is visible when they
        // are tapped; apply then sends the chosen option's id, and sends nothing when no option is
        // selected (-1).
        if (v.getId() == R.id.map_roaming_popup_cancelTextView)
            showRoamingStatusRequestView();
        else if (v.getId() == R.id.map_roaming_applyTextView) {
            showRoamingStatusRequestView();
            if (mapSettingPosition != -1)
                updateMapSetting(mapSettingDataArrayList.get(mapSettingPosition).getSettingId());
        }

    }


    /**
     * Trust opens the system location settings with request code 103, whose result arrives in
     * onActivityResult; Don't just closes the dialog. Any exception while building or showing the
     * dialog is caught and ignored.
     */
    public void enableDisableGps() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder
                    .setMessage("This function requires ROAMLIFE to use your GPS")
                    .setPositiveButton(
                            "Trust",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {

                                    startActivityForResult(
                                            new Intent(
                                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                            103);
                                    dialog.cancel();
                                }
                            });
            builder.setNegativeButton("Don't",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            dialog.cancel();

                        }
                    });
            AlertDialog alert11 = builder.show();
            // The message view is looked up after show(), once the dialog's views exist, so its
            // text can be left-aligned.
            TextView tv = (TextView) alert11.findViewById(android.R.id.message);
            tv.setGravity(Gravity.LEFT);
        } catch (Exception e) {

        }
    }


    /**
     * Rebuilding before each show resets the radio state to the saved setting, so a pick that was
     * never applied is dropped when the overlay reopens.
     */
    private void showRoamingStatusRequestView() {
        if (mapRoamingRequestView.getVisibility() == View.VISIBLE)
            mapRoamingRequestView.setVisibility(View.GONE);
        else {
            setUpRoamingStatusRequestView();
            mapRoamingRequestView.setVisibility(View.VISIBLE);
        }
    }


    private void setUpRoamingStatusRequestView() {

        // Names are added in the order of mapSettingDataArrayList, so adapter positions match the
        // indexes that apply uses.
        ArrayList<String> list = new ArrayList<String>();

        for (MapSettingData data : mapSettingDataArrayList)
            list.add(data.getSettingName());

        // Recomputed from saved user data rather than kept from the last radio click, so a
        // cancelled choice does not carry over.
        mapSettingPosition = getIndexByProperty(LoginManager.getInstance(getActivity()).getUserData().getMapSetting());
        mapRoamingListView.setItemChecked(mapSettingPosition, true);
        mapRoamingListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Rows draw their radio state from the fragment's mapSettingPosition, which radio clicks
        // update.
        shareAdapter = new ShareLocationAdapter(getActivity(), list, mapSettingPosition);
        mapRoamingListView.setAdapter(shareAdapter);
        shareAdapter.notifyDataSetChanged();

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow ITEM_NAME: 0 opens the privacy bubble screen, 1 toggles the share
        // overlay, and 2 opens the radius dialog.
        if (position == 0) {

            SettingPrivacyBubbleFragment settingFragment = SettingPrivacyBubbleFragment.getInstance();
            activityCallback.pushFragments("", settingFragment, true, true);

        } else if (position == 1) {

            showRoamingStatusRequestView();

        } else if (position == 2)

            showRadiusAlert();
    }


    /**
     * Caches a row's views in its tag so a recycled row skips findViewById.
     */
    public class ViewHolder {

        TextView settingNameTextView;
        ImageView settingArrowImageView;
        TextView settingNameValueTextView;
    }


    /**
     * Serves the fixed rows named in ITEM_NAME; getItem returns null because each row is built
     * from its position alone.
     */
    public class ItemsAdapter extends BaseAdapter {
        Context context;

        public ItemsAdapter(FragmentActivity activity) {

            this.context = activity;
        }

        @Override
        public int getCount() {

            return ITEM_NAME.length;
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new row is inflated, given fonts and tagged with its holder once; recycled rows
            // reuse that holder.
            if (convertView == null) {

                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.fragment_settings_map_list_row, parent, false);
                holder = new ViewHolder();
                holder.settingNameTextView = (TextView) convertView.findViewById(R.id.settingMapTitleTextView);
                holder.settingNameValueTextView = (TextView) convertView.findViewById(R.id.textView_setting_value);
                holder.settingArrowImageView = (ImageView) convertView.findViewById(R.id.settingArrowImageView);
                holder.settingNameTextView.setTypeface(commonObj.getDefaultFontOne());
                holder.settingNameValueTextView.setTypeface(commonObj.getDefaultFontOne());
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.settingNameTextView.setText(ITEM_NAME[position]);
            // Each bind sets both the arrow visibility and the value text, because a recycled row
            // still shows the state of whatever row it last displayed.
            if (position == 0) {
                holder.settingArrowImageView.setVisibility(View.VISIBLE);
                holder.settingNameValueTextView.setText("");
            } else if (position == 1) {
                holder.settingArrowImageView.setVisibility(View.GONE);
                // no matching setting (e.g. no cached settings) leaves the value empty
                int savedSettingPosition = getIndexByProperty(LoginManager.getInstance(getActivity()).getUserData().getMapSetting());
                holder.settingNameValueTextView.setText(savedSettingPosition != -1
                        ? "(" + mapSettingDataArrayList.get(savedSettingPosition).getSettingName() + ")" : "");
            } else if (position == 2) {
                holder.settingArrowImageView.setVisibility(View.GONE);
                // Shows the radius in brackets, substituting 100 for 0, so an unset radius reads
                // "(100)".
                holder.settingNameValueTextView.setText("(" + (LoginManager.getInstance(getActivity()).getUserData().getDefaultSearchRadius() == 0 ? 100 : LoginManager.getInstance(getActivity()).getUserData().getDefaultSearchRadius()) + ")");
            }

            return convertView;
        }
    }


    /**
     * Linear search that returns the index of the first entry with this setting id, skips null
     * entries, and returns -1 when none match or the list is empty; with ids [3, 5, 7], id 5 gives
     * 1.
     */
    private int getIndexByProperty(int settingId) {

        for (int i = 0; i < mapSettingDataArrayList.size(); i++) {

            MapSettingData data = mapSettingDataArrayList.get(i);
            if (data != null && data.getSettingId() == settingId)
                return i;
        }
        return -1;
    }


    /**
     * Lists share option names, each row with a radio button; a row named "Roam Zone" also shows
     * the zip code and a GPS switch.
     */
    class ShareLocationAdapter extends BaseAdapter {

        Context context;
        ArrayList<String> list;
        ArrayList<Integer> checkGroupId = new ArrayList<Integer>();
        int commentId;
        int mapSettingPos;

        public ShareLocationAdapter(FragmentActivity activity, ArrayList<String> mList, int mapSettingPosition) {

            this.list = mList;
            this.context = activity;
            this.mapSettingPos = mapSettingPosition;
        }

        @Override
        public int getCount() {

            return list.size();
        }

        @Override
        public Object getItem(int position) {

            return list.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Holder holder;
            if (convertView == null) {
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.share_location_map_fragment, parent, false);
                holder = new Holder();

                holder.mCheckTextShareLocation = (TextView) convertView.findViewById(R.id.check_text_share_location);
                holder.mZipCodeShareLocation = (TextView) convertView.findViewById(R.id.zip_code_share_location);
                holder.mToggleGps = (Switch) convertView.findViewById(R.id.toggle_share_location);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.checkbox_item_share_location);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final String data = list.get(position);

            if (data != null) {

                holder.mCheckTextShareLocation.setText(data);
                // Both a null reference and the literal text "null", which org.json getString
                // gives for a JSON null, are left unshown.
                if (null != currentZipCode && !currentZipCode.equals("null")) {
                    holder.mZipCodeShareLocation.setText(currentZipCode);
                }
                // The name is compared exactly, and any other option hides the zip code and
                // switch.
                if (data.equals("Roam Zone")) {

                    holder.mZipCodeShareLocation.setVisibility(View.VISIBLE);
                    holder.mToggleGps.setVisibility(View.VISIBLE);
                } else {
                    holder.mZipCodeShareLocation.setVisibility(View.GONE);
                    holder.mToggleGps.setVisibility(View.GONE);
                }
                // The switch mirrors the GPS provider state at bind time; tapping it opens the
                // system settings instead of changing anything here, and onActivityResult redraws
                // the rows on return.
                if (isGPSEnabled(getActivity().getApplicationContext())) {
                    holder.mToggleGps.setChecked(true);
                } else {
                    holder.mToggleGps.setChecked(false);
                }
                holder.mToggleGps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityForResult(
                                new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                103);
                    }
                });

                // Single choice is kept by hand: the one row whose position equals the fragment's
                // mapSettingPosition is checked, and a click stores the new position and redraws
                // every row so the old one clears.
                if (position == mapSettingPosition)
                    holder.radioButton.setChecked(true);
                else
                    holder.radioButton.setChecked(false);

                holder.radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        mapSettingPosition = position;
                        notifyDataSetChanged();

                    }
                });

            }

            return convertView;
        }


        public class Holder {

            TextView mCheckTextShareLocation, mZipCodeShareLocation;
            Switch mToggleGps;
            RadioButton radioButton;
        }
    }


    /**
     * POSTs SettingId and a GpsEnabled flag of 1 or 0; on success it writes the id into UserData,
     * saves it and refreshes the main list so row 1 shows the new name. On error it only logs and
     * hides the spinner, leaving saved data unchanged.
     */
    private void updateMapSetting(final int settingId) {

        StringRequest sr = null;
        try {

            final String uri = Common.BASE_URL + "account/UpdateUserMapSettings";

            sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    // The reply can arrive after the fragment's view is gone; then nothing is
                    // touched.
                    if (getView() != null) {
                        loadingView.hide();
                        UserData data = LoginManager.getInstance(getActivity()).getUserData();
                        data.setMapSetting(settingId);
                        try {
                            // UserData is converted with Gson into a JSONObject, the form
                            // saveUserData takes.
                            LoginManager.getInstance(getActivity()).saveUserData(new JSONObject(new Gson().toJson(data)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        settingAdapter.notifyDataSetChanged();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    if (getView() != null) {
                        CommonApplication.logErrorAPI(uri, error);
                        loadingView.hide();
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("SettingId", String.valueOf(settingId));
                    // GPS state is read when the parameters are built, not when the option was
                    // picked.
                    if (isGPSEnabled(getActivity()))
                        params.put("GpsEnabled", "1");
                    else
                        params.put("GpsEnabled", "0");
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Response headers go to LoginManager before the body is parsed as usual.
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every request carries LoginManager's default headers.
                    return LoginManager.getInstance(getActivity()).getDefaultHeaders();
                }
            };
        } catch (Exception e) {

            e.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        // When offline, the message view is shown and the request is never queued, so the spinner
        // stays hidden.
        if (commonObj.isNetworkAvailable()) {
            loadingView.show();
            requestQueue.add(sr);
        } else
            messageView.show();
    }


    /**
     * Preselects mapRadiusPosition, so -1 leaves nothing checked; Cancel does nothing, and Update
     * reads the checked row from the dialog's own list.
     */
    public void showRadiusAlert() {

        new AlertDialog.Builder(getActivity()).setTitle("Select Radius")
                .setSingleChoiceItems(ITEM_RADIUS, mapRadiusPosition, null)
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        })
                .setPositiveButton("Update",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                dialog.dismiss();
                                // With a current radius of 100 (position 1), picking 150 gives
                                // position 2, which differs, so "150" is sent; re-picking 100
                                // sends nothing.
                                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                if (selectedPosition != -1 && mapRadiusPosition != selectedPosition) {
                                    // mapRadiusPosition moves only when the server replies,
                                    // together with the saved radius in onResponse.
                                    updateRadiusSetting(ITEM_RADIUS[selectedPosition].toString());
                                }
                            }
                        }).show();
    }

    /**
     * POSTs DefaultSearchRadius; on success it stores the number in UserData, moves
     * mapRadiusPosition to match, saves, and refreshes row 2.
     */
    private void updateRadiusSetting(final String radius) {

        StringRequest sr = null;
        try {

            final String uri = Common.BASE_URL + "Account/SetDefaultSearchRadius";

            sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    if (getView() != null) {
                        loadingView.hide();

                        UserData data = LoginManager.getInstance(getActivity()).getUserData();
                        // The radius text is always an ITEM_RADIUS entry, and every entry is
                        // numeric.
                        data.setDefaultSearchRadius(Integer.valueOf(radius));
                        // Recomputing the index from the same string keeps the dialog preselection
                        // in step with the saved radius, e.g. "150" gives 2.
                        mapRadiusPosition = Arrays.asList(ITEM_RADIUS).indexOf(radius);
                        try {
                            LoginManager.getInstance(getActivity()).saveUserData(new JSONObject(new Gson().toJson(data)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        settingAdapter.notifyDataSetChanged();


                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    if (getView() != null) {
                        CommonApplication.logErrorAPI(uri, error);
                        loadingView.hide();
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("DefaultSearchRadius", radius);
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

            e.printStackTrace();
        }
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            loadingView.show();
            requestQueue.add(sr);
        } else
            messageView.show();
    }


    /**
     * Checks only the GPS provider; network-based location is not considered.
     */
    public boolean isGPSEnabled(Context mContext) {

        LocationManager locationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After any returning activity, the overlay rows are redrawn so the GPS switch reflects
        // the current provider state.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 103) {
            if (resultCode == getActivity().RESULT_OK) {

                if (isGPSEnabled(getActivity())) {

                }
            }
        }

        if (shareAdapter != null)
            shareAdapter.notifyDataSetChanged();
    }

    /**
     * Uses MainActivity.currentZipCode when it is nonzero, otherwise resolves the zip code from
     * the coordinates by reverse geocoding; null locations are ignored.
     */
    @Override
    public void locationUpdated(Location location) {
        if (location != null) {
            mLastLocation = location;
            if (MainActivity.currentZipCode != 0) {
                if (mLastLocation != null) {
                    currentZipCode = String.valueOf(MainActivity.currentZipCode);
                    if (shareAdapter != null)
                        shareAdapter.notifyDataSetChanged();
                }
            } else {
                getCurrentLocation(location.getLatitude(), location.getLongitude());
            }
        }
    }


    /**
     * GETs a reverse geocode, scans the address components of the first result for one whose first
     * type is postal_code, and keeps its long_name as the zip code, then redraws the overlay. When
     * several components match, the last one wins.
     */
    public void getCurrentLocation(double lat, double longs) {
        try {
            // request URL without the API key, used for logging
            final String logUrl = Common.GOOGLE_API_URL + "maps/api/geocode/json?latlng=" + lat + "," + longs;
            final String urlString = Uri.parse(logUrl
                    + "&key=" + getResources().getString(R.string.place_key)).toString();
            CommonApplication.getInstance().logDebug(logUrl);
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, urlString, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    if (getView() != null) {

                        try {
                            JSONArray jsonArray = response.getJSONArray("results").getJSONObject(0).
                                    getJSONArray("address_components");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jobject = jsonArray.getJSONObject(i);
                                JSONArray jsonArr = jobject.getJSONArray("types");
                                String[] arr;
                                arr = new String[jsonArr.length()];
                                // Only the first type of each component is compared,
                                // case-insensitively.
                                arr[0] = jsonArr.getString(0);
                                if (arr[0].equalsIgnoreCase("postal_code")) {
                                    String zipcodeFromGeoCode = jobject.getString("long_name");
                                    if (null != zipcodeFromGeoCode && !zipcodeFromGeoCode.equals("null")) {
                                        currentZipCode = zipcodeFromGeoCode;

                                    }
                                }
                            }
                            if (shareAdapter != null)
                                shareAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }

                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    if (getView() != null) {

                        CommonApplication.logErrorAPI(logUrl, error);
                        loadingView.hide();
                    }
                }
            });
            // When offline, the message view is shown instead of queuing; any exception while
            // building the request is caught and printed.
            req.setRetryPolicy(new HHRetryPolicy());
            if (commonObj.isNetworkAvailable())
                requestQueue.add(req);
            else
                messageView.show();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
