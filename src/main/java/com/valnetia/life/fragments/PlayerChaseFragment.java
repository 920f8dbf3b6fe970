/*
 * Fetches one user's positions and stat values in a single request, then narrows them in two steps
 * for display. Group names are derived from the positions; choosing a group filters mAllPositions
 * into mGroupPositions, and choosing a position filters mAllStats into text lines in mShownStats.
 * Each adapter wraps one of these lists directly, so the lists are cleared and refilled in place
 * and then notified, never replaced. Both spinners share one selection listener, told apart by
 * view id.
 */
package com.valnetia.life.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.adapters.PlayerChaseDropDownPrimaryAdapter;
import com.valnetia.life.adapters.PlayerChasePositionsAdpater;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.PlayerChaseStatsPositionData;
import com.valnetia.life.datamodel.StatPositionDataModel;
import com.valnetia.life.listener.VolleyStringResponseListener;
import com.valnetia.life.utils.VolleyStringGetRequest;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's PlayerChase (sports) stats. The first spinner picks a stat group, the second a position
 * of that group, and the list shows the user's stats for that position. On one's own PlayerChase
 * profile the menu opens the PlayerChase settings.
 */
public class PlayerChaseFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {

    /**
     * Id of the settings item, checked in both menu callbacks.
     */
    private static final int MENU_SETTINGS = 0;

    private LoadingView loadingView;
    private MessageView messageView;
    private Spinner groupSpinner, positionSpinner;
    private TextView emptyTextView;
    /**
     * Distinct stat group names in order of first appearance; the group spinner shows this list.
     */
    private ArrayList<String> mGroupList = new ArrayList<String>();
    /**
     * Every position from the response, across all groups.
     */
    private ArrayList<PlayerChaseStatsPositionData> mAllPositions = new ArrayList<PlayerChaseStatsPositionData>();
    /**
     * Positions of the selected group; the position spinner shows this list, so its indexes match
     * the spinner's.
     */
    private ArrayList<PlayerChaseStatsPositionData> mGroupPositions = new ArrayList<PlayerChaseStatsPositionData>();
    /**
     * Every stat value from the response, for all positions.
     */
    private ArrayList<StatPositionDataModel> mAllStats = new ArrayList<StatPositionDataModel>();
    /**
     * Formatted lines for the selected position; the list view shows these.
     */
    private ArrayList<String> mShownStats = new ArrayList<String>();
    private PlayerChaseDropDownPrimaryAdapter mGroupAdapter;
    private PlayerChasePositionsAdpater mPositionAdapter;
    private ArrayAdapter<String> mStatsAdapter;
    /**
     * Stays "0" when no arguments are given, and that value then goes into the request URL.
     */
    private String playerChaseUserId = "0";

    public static PlayerChaseFragment getInstance() {
        return new PlayerChaseFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("PlayerChase");
        if (getArguments() != null)
            playerChaseUserId = getArguments().getString(DetailProfileFragment.KEY_PROFILE_ID, "0");
        View rootView = inflater.inflate(R.layout.fragment_player_chase, container, false);
        loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        messageView = (MessageView) rootView.findViewById(R.id.messageView);
        emptyTextView = (TextView) rootView.findViewById(R.id.player_chase_emptyTextView);
        groupSpinner = (Spinner) rootView.findViewById(R.id.player_chase_groupSpinner);
        positionSpinner = (Spinner) rootView.findViewById(R.id.player_chase_positionSpinner);
        mGroupAdapter = new PlayerChaseDropDownPrimaryAdapter(getActivity(), R.layout.player_chase_stat_pos_lay, R.id.stat_pos_name, mGroupList);
        mPositionAdapter = new PlayerChasePositionsAdpater(getActivity(), R.layout.player_chase_stat_pos_lay, R.id.stat_pos_name, mGroupPositions);
        mStatsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, mShownStats);
        groupSpinner.setAdapter(mGroupAdapter);
        positionSpinner.setAdapter(mPositionAdapter);
        ((ListView) rootView.findViewById(R.id.player_chase_statsListView)).setAdapter(mStatsAdapter);
        groupSpinner.setOnItemSelectedListener(this);
        positionSpinner.setOnItemSelectedListener(this);
        // The data is fetched on every view creation; the response clears each list first, so
        // entries are not duplicated.
        getData();
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Settings is offered only when the shown id equals the signed-in user's PlayerChase id as
        // text, e.g. 42 compared as "42"; the findItem check keeps it from being added twice.
        if (playerChaseUserId.equals(String.valueOf(LoginManager.getInstance(getActivity()).getUserData().getPlayerChaseUserId()))
                && menu.findItem(MENU_SETTINGS) == null) {
            menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, "Settings").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SETTINGS:
                activityCallback.pushFragments("", SettingPlayerChaseFragment.getInstance(), true, true);
                return true;
            case android.R.id.home:
                activityCallback.popFragments();
                return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.player_chase_groupSpinner) {
            // A group change rebuilds the positions and shows the first position's stats.
            showGroup(mGroupList.get(position));
        } else if (parent.getId() == R.id.player_chase_positionSpinner) {
            // The index is valid for mGroupPositions because the position spinner's adapter wraps
            // that same list.
            showStats(mGroupPositions.get(position));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * The response holds the positions ("Positions") and the user's stat values ("Stats").
     */
    private void getData() {
        if (!commonObj.isNetworkAvailable()) {
            messageView.show();
            return;
        }
        loadingView.show();
        String url = Common.BASE_URL + "PlayerChase/GetPlayerChaseStats?PlayerChaseUserId=" + playerChaseUserId;
        VolleyStringGetRequest stringRequest = new VolleyStringGetRequest(getActivity(), url, LoginManager.getInstance(getActivity()).getDefaultHeadersForPlayerChase(), new VolleyStringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (getView() != null) {
                    loadingView.hide();
                    if (JSONUtils.isJSONValid(response)) {
                        // If an array is missing, the lists keep whatever was set before the
                        // exception, and the groups are still rebuilt from mAllPositions.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Gson gson = new Gson();
                            mAllPositions.clear();
                            mAllPositions.addAll(Arrays.asList(gson.fromJson(jsonObject.getJSONArray("Positions").toString(), PlayerChaseStatsPositionData[].class)));
                            mAllStats.clear();
                            mAllStats.addAll(Arrays.asList(gson.fromJson(jsonObject.getJSONArray("Stats").toString(), StatPositionDataModel[].class)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mGroupList.clear();
                        // Keeps first occurrences only; positions in groups A, B, A give the list
                        // [A, B].
                        for (PlayerChaseStatsPositionData data : mAllPositions) {
                            if (!mGroupList.contains(data.getPC_StatGroup()))
                                mGroupList.add(data.getPC_StatGroup());
                        }
                        mGroupAdapter.notifyDataSetChanged();
                        emptyTextView.setVisibility(mGroupList.size() > 0 ? View.GONE : View.VISIBLE);
                        if (mGroupList.size() > 0) {
                            // showGroup is called directly rather than waiting for the spinner's
                            // callback, so positions fill even when the selection was already 0.
                            groupSpinner.setSelection(0);
                            showGroup(mGroupList.get(0));
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error only the loader is hidden; no message or empty text is shown.
                if (getView() != null)
                    loadingView.hide();
            }
        });
        requestQueue.add(stringRequest);
    }

    private void showGroup(String group) {
        // Every group name comes from a position, so a group taken from mGroupList always matches
        // at least one entry here.
        mGroupPositions.clear();
        for (PlayerChaseStatsPositionData data : mAllPositions) {
            if (group.equals(data.getPC_StatGroup()))
                mGroupPositions.add(data);
        }
        mPositionAdapter.notifyDataSetChanged();
        // A new group always starts at its first position.
        positionSpinner.setSelection(0);
        showStats(mGroupPositions.get(0));
    }

    /**
     * Lists the stats recorded for the position, one line each: description, abbreviation and
     * value.
     */
    private void showStats(PlayerChaseStatsPositionData position) {
        mShownStats.clear();
        for (StatPositionDataModel stat : mAllStats) {
            if (stat.getPositionId() == position.getId())
                mShownStats.add(stat.getDescription() + " (" + stat.getStatAbbreviation() + "): " + stat.getStatsValue());
        }
        mStatsAdapter.notifyDataSetChanged();
    }
}
