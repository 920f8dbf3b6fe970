/*
 * Shows a three-row list of invitation channels and acts on a tap by its row position. Row 0
 * pushes the contact picker through the activity callback. Row 1 opens a chooser for an email that
 * carries the invitation text. Row 2 opens a messaging app prefilled with the same text. The
 * action bar's home button pops this fragment through the same callback, and reordering ITEM_NAME
 * changes which action each row starts.
 */
package com.valnetia.life.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valnetia.life.R;

/**
 * Invite friends to the app (Settings > Invite Friends): by email from the phone's contacts
 * (the server sends the invitations), or with the invitation text in an email or a message.
 */
public class SettingAppInvitationFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * onItemClick goes by these positions.
     */
    private static final String[] ITEM_NAME = {"Invite from Contacts", "Email", "Message"};

    public static SettingAppInvitationFragment getInstance() {
        return new SettingAppInvitationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so that onOptionsItemSelected receives the home (up) button.
        setHasOptionsMenu(true);
        // The host must be an AppCompatActivity that has a support action bar, or this cast and
        // the setTitle call cannot succeed.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Invite Friends");
        View rootView = inflater.inflate(R.layout.fragment_setting_app_invitation, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.app_invitation_listView);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, ITEM_NAME));
        listView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activityCallback.popFragments();
            return true;
        }
        // Returning false lets other handlers take any menu item other than home.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            activityCallback.pushFragments("", ContactPickerFragment.getInstance(), true, true);
        } else if (position == 1) {
            // ACTION_SENDTO with a mailto URI and an empty address limits the choice to email apps
            // and leaves the recipient to the user. Going through a chooser means the start is not
            // wrapped in a try block, unlike the message branch.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "RoamLife App");
            emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_invitation_string));
            startActivity(Intent.createChooser(emailIntent, "Send email..."));
        } else if (position == 2) {
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
            // smsto: with no number opens the messaging app's compose screen, and the text goes in
            // the sms_body extra.
            smsIntent.setData(Uri.parse("smsto:"));
            smsIntent.putExtra("sms_body", getString(R.string.app_invitation_string));
            // Without an app for messages the invitation is dropped, as in MainActivity.
            try {
                startActivity(smsIntent);
            } catch (ActivityNotFoundException ex) {
            }
        }
    }
}
