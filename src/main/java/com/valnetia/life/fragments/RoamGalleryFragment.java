/*
 * Hosts a Photos tab and a Videos tab inside a ViewPager linked to a TabLayout. The adapter is
 * created in onActivityCreated using the child fragment manager, so the tab fragments are nested
 * inside this fragment. When a tab other than the first is selected on API 23 or higher, the
 * fragment for that page is fetched and told to retrieve its videos.
 */
package com.valnetia.life.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnetia.life.R;

/**
 * Container holding the gallery tabs for photos and videos.
 */
public class RoamGalleryFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private TabsPagerAdapter mAdapter;
    View rootView;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    public RoamGalleryFragment() {

    }

    public static RoamGalleryFragment getInstance() {
        RoamGalleryFragment fragment = new RoamGalleryFragment();
        return fragment;
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.roam_gallery_layout, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.roam_gallery_viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.roam_gallery_tabs);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view exists by this point because onCreateView has already run, so viewPager and
        // tabLayout are not null here.
        mAdapter = new TabsPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(mAdapter);
        // The tab labels come from getPageTitle, so they are "Photos" and "Videos".
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Position 1 is the only page other than 0, so the cast to RoamGalleryWithVideo matches
        // what getItem returns. On API levels below 23 the videos are not retrieved here.
        if (position != 0 && Build.VERSION.SDK_INT >= 23) {
            RoamGalleryWithVideo parFrag = (RoamGalleryWithVideo) mAdapter.instantiateItem(viewPager, position);
            parFrag.retrieveVideos();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    public class TabsPagerAdapter extends FragmentStatePagerAdapter {

        Context context;
        /**
         * This field is overwritten on every getItem call, so it only holds the page that was
         * created most recently.
         */
        Fragment fragment = null;
        private String[] tabs = {"Photos", "Videos"};

        public TabsPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int index) {

            // Only indices 0 and 1 are mapped; any other index returns null, and getCount limits
            // the pager to these two.
            switch (index) {
                case 0:
                    fragment = RoamGalleryWithPhoto.getInstance();
                    return fragment;
                case 1:
                    fragment = RoamGalleryWithVideo.getInstance();
                    return fragment;
            }
            return null;
        }


        @Override
        public int getCount() {
            // get item count - equal to number of tabs
            return tabs.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager discard and recreate every page whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position];
        }


    }
}
