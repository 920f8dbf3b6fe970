/*
 * Builds a two-page ViewPager of relationship screens, with a TabLayout whose tab titles come from
 * the adapter. Page 0 is the current status and page 1 the received requests. The TAB_ constants
 * tie together the positions used in getItem, getPageTitle and the notification check. The home
 * button pops the fragment through the activity callback.
 */
package com.valnetia.life.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.valnetia.life.MainActivity;
import com.valnetia.life.R;

/**
 * Relationship status in two tabs: the current status (from which it is updated) and the
 * relationship requests received. A relationship request notification opens the received tab.
 */
public class SettingRelationshipTabFragment extends BaseFragment {

    private static final int TAB_CURRENT_STATUS = 0;
    private static final int TAB_RECEIVED = 1;

    public static SettingRelationshipTabFragment getInstance() {
        return new SettingRelationshipTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Relationship Status");
        View rootView = inflater.inflate(R.layout.fragment_setting_relationship_tab, container, false);
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.relationship_viewpager);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // The child fragment manager owns the page fragments, because they are nested inside this
        // fragment and are kept and restored with it.
        viewPager.setAdapter(new TabsPagerAdapter(getChildFragmentManager()));
        // Creates one tab per page, titled from getPageTitle, and keeps tab and page selection in
        // step.
        tabLayout.setupWithViewPager(viewPager);

        // Either argument selects the received tab: the notification type equal to the
        // sent-request type, or "relationshiprequest" equal to "FromNotification". A missing key
        // gives null, and equals returns false for null, so the pager stays on the first tab.
        Bundle args = getArguments();
        if (args != null && (MainActivity.NOTIFICATION_TYPE_SENT_RELATIONSHIP_REQUEST.equals(args.getString(MainActivity.NOTIFICATION_TYPE))
                || "FromNotification".equals(args.getString("relationshiprequest")))) {
            viewPager.setCurrentItem(TAB_RECEIVED);
        }
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activityCallback.popFragments();
            return true;
        }
        return false;
    }

    private class TabsPagerAdapter extends FragmentPagerAdapter {

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == TAB_CURRENT_STATUS)
                return SettingRelationshipCurrentStatusFragment.getInstance();
            return SettingRelationshipReceivedFragment.getInstance();
        }

        @Override
        public int getCount() {
            // Must match getItem and getPageTitle, which treat every non-zero position as the
            // received page.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (position == TAB_CURRENT_STATUS) ? "Current Status" : "Received";
        }
    }
}
