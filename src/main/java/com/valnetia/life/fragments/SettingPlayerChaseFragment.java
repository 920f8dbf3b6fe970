/*
 * Shows a fixed PlayerChase settings layout under an action-bar title and handles only the Up
 * button, which pops the fragment through the host callback. onCreateView turns on options-menu
 * callbacks so that Up reaches onOptionsItemSelected.
 */
package com.valnetia.life.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.valnetia.life.R;

public class SettingPlayerChaseFragment extends BaseFragment {
    private ActionBar actionBar;

    /**
     * Returns a new instance with no arguments each time.
     */
    public static SettingPlayerChaseFragment getInstance() {
        return new SettingPlayerChaseFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        // The host must be an AppCompatActivity with a support action bar, or the cast or setTitle
        // call fails.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("PlayerChase Settings");
        View rootView = inflater.inflate(R.layout.fragment_setting_playerchase, container, false);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than Up returns false.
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
}
