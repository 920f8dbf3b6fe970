/*
 * Shows the settings menu: a fixed list of twelve entries whose labels and icons come from two
 * parallel static arrays and are drawn by ItemsAdapter. onItemClick turns the tapped row's
 * position into an action. Most rows push another fragment through activityCallback, row 9 opens
 * the app's store page and row 11 asks for confirmation before logging out. Logout clears login
 * state through LoginManager and sends a server logout request. It also wipes local chat tables,
 * removes some stored keys, cancels notifications and restarts at FirstLandingActivity.
 */
package com.valnetia.life.fragments;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valnetia.life.FirstLandingActivity;
import com.valnetia.life.R;
import com.valnetia.life.applications.CommonApplication;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.HHRetryPolicy;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.common.VolleySingleton;
import com.valnetia.life.sqlhelperclass.ChatDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings screen listing the setting entries.
 */
public class SettingFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ItemsAdapter settingAdapter;
    private ActionBar actionBar;
    /**
     * Creates a new instance of {@link SettingFragment}
     *
     */
    public static SettingFragment getInstance() {

        SettingFragment instance = new SettingFragment();
        return instance;
    }

    /**
     * The order of the entries fixes the position numbers tested in onItemClick, so inserting an
     * entry shifts every later case. The row count comes from this array, and getView indexes
     * ITEM_DRAWABLES with the same position, so both arrays must keep the same length and order.
     */
    private static String[]ITEM_NAME = {"Profile Settings", "Notifications", "My Route Settings", "Social Sharing", "Map Settings", "Blocked Users", "Upcoming Birthdays", "Help", "Feedback", "Rate This App", "Invite Friends", "Sign Out"};
    /**
     * Icons are matched to ITEM_NAME by index. Entry 4, Map Settings, reuses the general settings
     * icon.
     */
    private static final int[] ITEM_DRAWABLES = {R.drawable.hh_setting_screen_general, R.drawable.hh_setting_screen_notification,
            R.drawable.hh_myroute_setting, R.drawable.hh_myroute_share, R.drawable.hh_setting_screen_general,
            R.drawable.ic_block_user_icon,
            R.drawable.roamlife_setting_birthday,
            R.drawable.hh_myaccount_help_orange, R.drawable.hh_feedback, R.drawable.hh_myaccount_rating_orange,
            R.drawable.roamlife_setting_app_invitation,R.drawable.hh_myaccount_signout_orange};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("My Settings");
        View mView = inflater.inflate(R.layout.fragment_settings_new, container, false);
        final ListView settingList = (ListView) mView.findViewById(R.id.setting_list);
        settingAdapter = new ItemsAdapter(getActivity());
        settingList.setAdapter(settingAdapter);
        settingList.setOnItemClickListener(this);
        return mView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                activityCallback.popFragments();
                return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is tested in its own if, apart from the else-if chain. Because the positions
        // are distinct values, only one branch still runs per tap.
        if (position == 0) {
            SettingGeneralFragment settingGeneralFragment = SettingGeneralFragment.getInstance();
            activityCallback.pushFragments("", settingGeneralFragment, true, true);

        }
        if (position == 1) {
            SettingNotificationFragment settingNotificationFragment = SettingNotificationFragment.getInstance();
            activityCallback.pushFragments("", settingNotificationFragment, true, true);
        } else if (position == 2) {
            SettingMyRouteFragment settingMyRouteFragment = SettingMyRouteFragment.getInstance();
            activityCallback.pushFragments("", settingMyRouteFragment, true, true);
        } else if (position == 3) {
            SettingSocialSharingFragment settingSocialSharingFragment = SettingSocialSharingFragment.getInstance();
            activityCallback.pushFragments("", settingSocialSharingFragment, true, true);
        }
        else if (position == 4) {
            SettingMapFragment settingMapFragment = SettingMapFragment.getInstance();
            activityCallback.pushFragments("", settingMapFragment, true, true);
        }
        else if (position == 5) {
            BlockedUserListFragment blockFragment = BlockedUserListFragment.getInstance();
            activityCallback.pushFragments("", blockFragment, true, true);
        }
        else if (position == 6) {
            UpComingBirthdayFragment birthdayFragment = UpComingBirthdayFragment.getInstance();
            activityCallback.pushFragments("", birthdayFragment, true, true);
        }
        else if (position == 7) {
            CommonWebviewFragment commonWebViewFragment = CommonWebviewFragment.getInstance();
            activityCallback.pushFragments("", commonWebViewFragment, true, true);

        } else if (position == 8) {
            FeedbackFragment feedbackFragment = FeedbackFragment.getInstance();
            activityCallback.pushFragments("", feedbackFragment, true, true);
        } else if (position == 9) {
            // The market: URI is tried first. If no installed app handles it, startActivity throws
            // ActivityNotFoundException and the same page is opened as a web URL.
            final String appPackageName = getActivity().getPackageName(); // getPackageName() from Context or Activity object
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        } else if (position == 10) {
            SettingAppInvitationFragment appInvitationFragment = SettingAppInvitationFragment.getInstance();
            activityCallback.pushFragments("", appInvitationFragment, true, true);
        } else if (position == 11) {
            showLogoutDialog();
        }
    }

    /**
     * Holds a row's child views in the row's tag so that recycled rows skip findViewById.
     */
    public class ViewHolder {
        TextView settingNameTextView;
        ImageView settingImageView;
    }

    public class ItemsAdapter extends BaseAdapter {
        Context context;

        public ItemsAdapter(FragmentActivity activity) {
            this.context = activity;
        }

        @Override
        public int getCount() {
            // Twelve rows, one per ITEM_NAME entry.
            return ITEM_NAME.length;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Returns null because rows are built from the static arrays by position, with no item
            // objects. getItemAtPosition on the list therefore yields null.
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The typeface is set only when a row is first inflated. Recycled rows keep it, and
            // only the icon and label are rebound below.
            if (convertView==null) {
                LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView=inflater.inflate (R.layout.fragment_setting_row, parent, false);
                holder = new ViewHolder();
                holder.settingNameTextView = (TextView) convertView.findViewById(R.id.settingTextView);
                holder.settingImageView = (ImageView) convertView.findViewById(R.id.settingImageView);
                holder.settingNameTextView.setTypeface(commonObj.getDefaultFontOne());
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // The icon is set as the view's background, not as its image source.
            holder.settingImageView.setBackgroundResource(ITEM_DRAWABLES[position]);
            holder.settingNameTextView.setText(ITEM_NAME[position]);
            return convertView;
        }
    }

    void showLogoutDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Logout");
        alertDialogBuilder.setMessage("Are you sure you want to logout?");

        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // LoginManager.logout runs before logoutUser queues its request. The request's
                // headers are built when Volley sends it, so they come from LoginManager's state
                // after logout.
                LoginManager.getInstance(getActivity()).logout();
                dialog.cancel();
                logoutUser();
                removeChat();
                Common.callFacebookLogout();
                // Removes the stored profile id and group data so that the next user who signs in
                // does not inherit them.
                if(commonObj.containKey(Common.USER_PROFILE_ID)){
                    commonObj.removeKey(Common.USER_PROFILE_ID);
                }
                if(commonObj.containKey("GroupData")){
                    commonObj.removeKey("GroupData");
                }
                commonObj.setHidePushNotifiction(false);
                // cancelAll removes every notification this app has posted.
                NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                nMgr.cancelAll();
                // The landing activity is started and the current one finished, so Back cannot
                // return into the logged-out screens.
                startActivity(new Intent(getActivity(), FirstLandingActivity.class));
                getActivity().finish();

            }
        });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();


    }
    /**
     * Passing a null where-clause to delete removes every row of the named table. The helper's two
     * clear methods then empty its message and route data.
     */
    public void removeChat(){
        ChatDatabaseHelper helper = new ChatDatabaseHelper(getActivity());
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("chatTable", null, null);
        db.delete("messageListTable", null, null);

        helper.clearTableMessage();
        helper.clearTableRoute();
    }
    /**
     * Sends the logout to the server without waiting for it. The local logout in showLogoutDialog
     * goes ahead whatever the reply.
     */
    private void logoutUser() {
        StringRequest sr = null;
        try {
            // The device code is sent twice, in the query string and again as a form parameter
            // from getParams.
            final String uri = Common.BASE_URL + "account/UserLogOut?DeviceId=" + commonObj.getUniqueCode();
            sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The activity is usually finished by the time a reply arrives, so this check
                    // turns most replies into no-ops.
                    if (getView() == null) {
                        return;
                    }
                    CommonApplication.getInstance().logDebug(response);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getView() == null) {
                        return;
                    }
                    CommonApplication.logErrorAPI(uri, error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("DeviceId", commonObj.getUniqueCode());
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
        // The request uses the VolleySingleton queue rather than the fragment's requestQueue, and
        // no loading view is shown. Offline, the request is silently skipped.
        if(commonObj.isNetworkAvailable()) {
            VolleySingleton.getInstance(getActivity()).getRequestQueue().add(sr);
        }
    }

}
