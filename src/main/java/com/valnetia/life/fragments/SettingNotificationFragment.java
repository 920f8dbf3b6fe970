/*
 * Shows the user's notification preferences as an eleven-row list in two groups, each led by a
 * header row (email first, then push), and keeps the list in step with the server. onCreateView
 * builds placeholder rows that are all unselected, binds them to the adapter and calls getData.
 * The GET response then refills the same rows with server values through updateValues. Tapping a
 * non-header row flips its flag in the shared mDataAdapter list. The Submit menu item posts every
 * non-header flag as 0 or 1 through updatePrivacySettings and stores a local hide-push flag taken
 * from the push rows. Both requests attach LoginManager's headers and hand response headers back
 * to it.
 */
package com.valnetia.life.fragments;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ListView;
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
import com.valnetia.life.datamodel.NotificationSettingsData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Row taps arrive through onItemClick via the list's item listener; the View.OnClickListener
 * method has no body.
 */
public class SettingNotificationFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ActionBar actionBar;

    /**
     * Shown instead of sending a request when commonObj reports no network.
     */
    private MessageView mMessageView;

    /**
     * Spinner shown while a request is queued and hidden by each listener once the view still
     * exists.
     */
    private LoadingView mLoadingView;
    private ListView settingNotificationList;

    private CheckedTextView checktext;

    private Dialog dialog;

    /**
     * Settings parsed from element 0 of the GET reply; null until then, and read only by
     * updateValues, which runs after it is assigned.
     */
    private NotificationSettingsData currentData;

    /**
     * Set to 1 or 0 by Submit from the list's checked state at row 0.
     */
    private int mailStatus = 0;

    private static String[] ITEM_NAME = {"Email Notifications", "Push Notifications"};

    /**
     * Row model shared by reference with the adapter, so edits here appear after
     * notifyDataSetChanged. Positions are fixed: 0 and 5 are headers, 1 to 4 are email rows, 6 to
     * 10 are push rows. Submit and getParams read by these indexes, so reordering rows needs
     * matching index changes there.
     */
    private ArrayList<SubDataHolder> mDataAdapter = new ArrayList<SubDataHolder>();

    private MyNotificationSettingsAdapter notificationSettingsAdapter;

    public static SettingNotificationFragment getInstance() {
        return new SettingNotificationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        // The host must be an AppCompatActivity with a support action bar, or the cast or setTitle
        // call fails.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Notification");
        View rootView = inflater.inflate(R.layout.fragment_settings_notification, container, false);
        // Inflated without attaching to the container, only so the CheckedTextView below can be
        // looked up.
        View rootViewList = inflater.inflate(R.layout.simple_list_item_single_choice, container, false);

        mMessageView = (MessageView) rootView.findViewById(R.id.messageView);
        mLoadingView = (LoadingView) rootView.findViewById(R.id.loadingView);

        checktext = (CheckedTextView) rootViewList.findViewById(R.id.checktextview);

        settingNotificationList = (ListView) rootView.findViewById(R.id.notification_setting_list);

        // Placeholder rows, all unselected, give the list its full shape before getData returns;
        // updateValues later rebuilds the same eleven rows in the same order.
        mDataAdapter.add(new SubDataHolder("EMAIL NOTIFICATIONS", false, true));
        mDataAdapter.add(new SubDataHolder("Like", false, false));
        mDataAdapter.add(new SubDataHolder("Comment", false, false));
        mDataAdapter.add(new SubDataHolder("Friend Request", false, false));
        mDataAdapter.add(new SubDataHolder("Birthday", false, false));
        mDataAdapter.add(new SubDataHolder("PUSH NOTIFICATIONS", false, true));
        mDataAdapter.add(new SubDataHolder("Like", false, false));
        mDataAdapter.add(new SubDataHolder("Comment", false, false));
        mDataAdapter.add(new SubDataHolder("Friend Request", false, false));
        mDataAdapter.add(new SubDataHolder("Messages", false, false));
        mDataAdapter.add(new SubDataHolder("Birthday", false, false));

        // The adapter keeps this same list object, so later clear and add calls on mDataAdapter
        // are what it displays.
        notificationSettingsAdapter = new MyNotificationSettingsAdapter(getActivity(), mDataAdapter);

        settingNotificationList.setAdapter(notificationSettingsAdapter);
        settingNotificationList.setDividerHeight(1);

        settingNotificationList.setOnItemClickListener(this);
        // The request is asynchronous; the placeholders stay on screen until onResponse calls
        // updateValues.
        getData();

        // The ListView's checked state at row 1 is the inverse of the stored hide-push flag.
        // Submit sets the flag from the push rows instead.
        settingNotificationList.setItemChecked(1, !commonObj.getHidePushNotifiction());
        return rootView;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflates the shared main menu, then appends Submit, which is always shown in the action
        // bar.
        getActivity().getMenuInflater().inflate(R.menu.hhmain, menu);

        menu.add("Submit").setTitle("Submit").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Both branches send the same POST, whose body getParams builds from the row
                // flags.
                if (settingNotificationList.isItemChecked(0)) {
                    mailStatus = 1;
                    updatePrivacySettings();
                } else {
                    mailStatus = 0;
                    updatePrivacySettings();
                }
                //push notifications
                boolean anyPushSelected = false;
                // ORs the five push rows, positions 6 to 10. For example, if only Messages at 9 is
                // selected the result is true and the hide flag becomes false; if none are
                // selected it becomes true. The flag is set right after the POST is queued, before
                // any reply.
                for (int i = 6; i <= 10; i++) {
                    anyPushSelected |= mDataAdapter.get(i).getIsSelected();
                }
                if (anyPushSelected) {
                    commonObj.setHidePushNotifiction(false);
                } else {
                    commonObj.setHidePushNotifiction(true);
                }
                return true;
            }
        }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up/home button is handled here, by popping this fragment through the host
        // callback; any other item returns false.
        boolean isProcessed = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                activityCallback.popFragments();
                isProcessed = true;
                break;
            default:
                isProcessed = false;
                break;
        }

        return isProcessed;
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Builds a GET for the logged-in user's settings and queues it only when the network is up;
     * otherwise the message view is shown and nothing is sent.
     */
    private void getData() {
        StringRequest sr = null;
        try {
            // uri is effectively final, so the error listener can pass it to the error log.
            String uri = Common.BASE_URL + "account/GetNotificationSettings?UserProfileId=" + LoginManager.getInstance(getActivity()).getUserId();
            sr = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // A null getView() means the view was destroyed before the reply arrived; then
                    // no view or list is touched.
                    if(getView() != null) {
                        mLoadingView.hide();
                        try {
                            // Expects a JSON array and uses only element 0. An empty array or bad
                            // JSON throws, is caught, and leaves the placeholder rows unchanged,
                            // with the spinner already hidden.
                            JSONArray array = new JSONArray(response);
                            currentData = new Gson().fromJson(array.get(0).toString(), NotificationSettingsData.class);
                            updateValues();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(getView() != null) {
                        // An alert appears only when Volley supplies a message; the error is
                        // logged with the URI either way.
                        if (error.getMessage() != null)
                            commonObj.showAlertDialog(error.getMessage());
                        CommonApplication.logErrorAPI(uri, error);
                        mLoadingView.hide();
                    }
                }
            }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) { //just to get header response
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
            // If building the request throws, the spinner is hidden and the method returns without
            // queuing anything.
            mLoadingView.hide();
            e.printStackTrace();
            return;
        }

        // Timeouts and retries come from HHRetryPolicy.
        sr.setRetryPolicy(new HHRetryPolicy());
        if (commonObj.isNetworkAvailable()) {
            mLoadingView.show();
            requestQueue.add(sr);
        } else {
            mMessageView.show();
        }

    }

    /**
     * Clears and refills the same list object the adapter holds, so no rebinding is needed. Each
     * server int becomes a flag where only 1 counts as selected: 1 ticks the row, while 0 or any
     * other value leaves it clear.
     */
    private void updateValues() {
        mDataAdapter.clear();
        mDataAdapter.add(new SubDataHolder("EMAIL NOTIFICATIONS", false, true));
        mDataAdapter.add(new SubDataHolder("Like", currentData.getLikeEmailNotification() == 1, false));
        mDataAdapter.add(new SubDataHolder("Comment", currentData.getCommentEmailNotification() == 1, false));
        mDataAdapter.add(new SubDataHolder("Friend Request", currentData.getFriendRequestEmailNotification() == 1, false));
        mDataAdapter.add(new SubDataHolder("Birthday", currentData.getBirthdayEmailNotification() == 1, false));
        mDataAdapter.add(new SubDataHolder("PUSH NOTIFICATIONS", false, true));
        mDataAdapter.add(new SubDataHolder("Like", currentData.getLikePushNotification() == 1, false));
        mDataAdapter.add(new SubDataHolder("Comment", currentData.getCommentPushNotification() == 1, false));
        mDataAdapter.add(new SubDataHolder("Friend Request", currentData.getFriendRequestPushNotification() == 1, false));
        mDataAdapter.add(new SubDataHolder("Messages", currentData.getMessagePushNotification() == 1, false));
        mDataAdapter.add(new SubDataHolder("Birthday", currentData.getBirthdayPushNotification() == 1, false));
        // Redraws the list so the checkboxes show the server values.
        notificationSettingsAdapter.notifyDataSetChanged();
    }

    /**
     * POSTs the nine row flags as form parameters and leaves the screen when a non-empty reply
     * arrives; it is sent only when the network is up.
     */
    private void updatePrivacySettings() {
        StringRequest sr = null;

        try {
            String uri = Common.BASE_URL + "account/SetNotificationSettings";

            sr = new StringRequest(Request.Method.POST, uri,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            if(getView() != null) {
                                // Only a non-empty body pops the fragment and hides the spinner;
                                // the body is logged in both cases.
                                if (response.length() > 0) {
                                    activityCallback.popFragments();
                                    mLoadingView.hide();
                                }
                                CommonApplication.getInstance().logDebug(response);
                            }

                        }

                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On error the screen stays open with the user's edits, so Submit can
                            // be pressed again.
                            if(getView() != null) {
                                CommonApplication.logErrorAPI(uri, error);
                                mLoadingView.hide();
                            }
                        }
                    })

            {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("LikeEmailNotification", String.valueOf(mDataAdapter.get(1).getIsSelected() ? 1 : 0));
                    params.put("CommentEmailNotification", String.valueOf(mDataAdapter.get(2).getIsSelected() ? 1 : 0));
                    params.put("FriendRequestEmailNotification", String.valueOf(mDataAdapter.get(3).getIsSelected() ? 1 : 0));
                    params.put("BirthdayEmailNotification", String.valueOf(mDataAdapter.get(4).getIsSelected() ? 1 : 0));
                    params.put("LikePushNotification", String.valueOf(mDataAdapter.get(6).getIsSelected() ? 1 : 0));
                    params.put("CommentPushNotification", String.valueOf(mDataAdapter.get(7).getIsSelected() ? 1 : 0));
                    params.put("FriendRequestPushNotification", String.valueOf(mDataAdapter.get(8).getIsSelected() ? 1 : 0));
                    params.put("MessagePushNotification", String.valueOf(mDataAdapter.get(9).getIsSelected() ? 1 : 0));
                    params.put("BirthdayPushNotification", String.valueOf(mDataAdapter.get(10).getIsSelected() ? 1 : 0));
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) { //just to get header response
                    LoginManager.getInstance(getActivity()).handleResponseHeader(response.headers);
                    // Header handling matches getData, so both calls keep LoginManager updated.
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

    /**
     * Header rows ignore taps. Any other row flips its flag and redraws; for example, tapping
     * position 7 (push Comment) while it is false makes it true, and getParams later sends 1.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        SubDataHolder mData = mDataAdapter.get(position);
        if (!mData.getIsHeader()) {
            mData.setIsSelected(!mData.getIsSelected());
            // Removing and re-inserting the same object at the same index leaves the order
            // unchanged.
            mDataAdapter.remove(position);
            mDataAdapter.add(position, mData);
            notificationSettingsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * One list row: its label, whether its checkbox is ticked, and whether it is a section header,
     * which shows no checkbox.
     */
    private class SubDataHolder {

        String name;
        boolean isSelected;
        boolean isHeader;

        public SubDataHolder(String name, boolean isSelected, boolean isHeader) {
            this.name = name;
            this.isSelected = isSelected;
            this.isHeader = isHeader;
        }

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean getIsSelected() {
            return this.isSelected;
        }

        public void setIsSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

        public boolean getIsHeader() {
            return this.isHeader;
        }

        public void setIsHeader(boolean isHeader) {
            this.isHeader = isHeader;
        }
    }

    /**
     * Reads the fragment's row list directly, so it sees every change made to that list.
     */
    private class MyNotificationSettingsAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<SubDataHolder> subDataItems;

        public MyNotificationSettingsAdapter(Context context, ArrayList<SubDataHolder> subDataItems) {
            this.context = context;
            this.subDataItems = subDataItems;
        }

        @Override
        public int getCount() {
            return subDataItems.size();
        }

        @Override
        public Object getItem(int position) {
            return subDataItems.get(position);
        }

        /**
         * Item ids are just positions, which stay stable because rows are never reordered.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.fragment_settings_notification_row, parent, false);

                holder = new ViewHolder();
                holder.contentTextView = (TextView) convertView.findViewById(R.id.settings_notification_row_contentTextView);
                holder.headerTextView = (TextView) convertView.findViewById(R.id.settings_notification_row_headerTextView);
                holder.contentCheckBox = (CheckBox) convertView.findViewById(R.id.settings_notification_row_checkBox);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            if (subDataItems.get(position).getIsHeader()) {
                holder.headerTextView.setVisibility(View.VISIBLE);
                holder.contentTextView.setVisibility(View.GONE);
                holder.contentCheckBox.setVisibility(View.GONE);
                holder.headerTextView.setText(subDataItems.get(position).getName());
            } else {
                holder.headerTextView.setVisibility(View.GONE);
                holder.contentTextView.setVisibility(View.VISIBLE);
                holder.contentCheckBox.setVisibility(View.VISIBLE);
                holder.contentTextView.setText(subDataItems.get(position).getName());
                // The checkbox is set from the model on every bind; taps change the model in
                // onItemClick.
                holder.contentCheckBox.setChecked(subDataItems.get(position).getIsSelected());
            }
            return convertView;

        }
    }

    /**
     * Holds the three row views, found once per inflated row and kept in its tag.
     */
    public static class ViewHolder {
        public TextView headerTextView;
        public TextView contentTextView;
        public CheckBox contentCheckBox;
    }
}
