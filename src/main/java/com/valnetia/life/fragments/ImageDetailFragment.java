package com.valnetia.life.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.taltatia.lib.HackyViewPager;
import com.valnetia.life.R;
import com.valnetia.life.common.Common;

import java.util.ArrayList;

/**
 * The detail fragment contains a {@link ViewPager} that displays images.
 * {@link FragmentStatePagerAdapter} is used to display the images in the viewPager.
 */
public class ImageDetailFragment extends BaseFragment {

    public static final String KEY_IMAGE_DETAIL = "anyimagedetail";
    public static final String KEY_POSITION = "imageposition";
    private static final int MENU_ITEM_ICON = 0;
    private static final int ID_SHARE = 101;
    HackyViewPager galleryPager;
    /**
     * Static because SinglePagerAdapter is a static nested class with no reference to the
     * fragment. getCount and getItem read this list directly, so it is shared by every instance.
     */
    static ArrayList<String> myList = new ArrayList<>();
    private int position = 0;
    String textCount;
    private String imageUrl;
    private ActionBar actionBar;
    private SinglePagerAdapter mAdapter;

    /**
     * Creates a new instance of {@link ImageDetailFragment}.
     *
     * @return a new instance of {@link ImageDetailFragment}.
     */
    public static ImageDetailFragment getInstance() {
        ImageDetailFragment fragment = new ImageDetailFragment();

        return fragment;
    }

    public ImageDetailFragment() {
    }

    // inflate the layout for the fragment
    // get the view pager for the gallery
    // initialize the adapter with the image list from the bundle
    // set the pagerAdapter onto the viewPager.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("");
        View rootView = inflater.inflate(R.layout.fragment_group_chat_image_detail, container, false);
        if (getArguments().containsKey(KEY_IMAGE_DETAIL)) {
            // Replaces the shared list before the adapter is created, so getCount sees the new
            // size.
            myList = getArguments().getStringArrayList(KEY_IMAGE_DETAIL);

            // A negative index falls back to the first image. A missing key reads as 0 as well.
            position = getArguments().getInt(KEY_POSITION) >= 0 ? getArguments().getInt(KEY_POSITION) : 0;
            // imageUrl follows the current page; shareImage looks up its full URL in the disk
            // cache.
            imageUrl = myList.get(position);
        }

        // With an empty list this pops the fragment instead of setting a title.
        updateTitle();
        mAdapter = new SinglePagerAdapter(getChildFragmentManager());

        galleryPager = (HackyViewPager) rootView.findViewById(R.id.imagegalleryPager);

        // The adapter must be set before setCurrentItem, or there are no pages to move to.
        galleryPager.setAdapter(mAdapter);
        //get the current item from the bundle and set the viewPager to that item.
        galleryPager.setCurrentItem(position);

        galleryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int mposition) {
                // Keeps position and imageUrl in step with the visible page, so the title and the
                // share action match what is shown.
                position = mposition;
                imageUrl = myList.get(position);
                updateTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Item id MENU_ITEM_ICON (0) is what onOptionsItemSelected routes to shareImage.
        menu.removeItem(MENU_ITEM_ICON);
        MenuItem mItem = menu.add(Menu.NONE, MENU_ITEM_ICON, Menu.NONE, "");
        mItem.setIcon(R.drawable.ic_share);
        mItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status = false;
        switch (item.getItemId()) {
            case MENU_ITEM_ICON:
                shareImage();
                status = true;
                break;
            // Home pops this fragment off the activity's stack and reports the event as handled.
            case android.R.id.home:
                activityCallback.popFragments();
                status = true;
            default:
                break;
        }
        return status;
    }

    /**
     * Shares the image being displayed.
     */
    private void shareImage() {

        // Sharing needs a local file, so nothing happens unless the image is already in the disk
        // cache under the full URL the page loaded it from.
        if (imageUrl != null && mImageLoader.getDiskCache().get(Common.getImageUrl(imageUrl)).exists()) {

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");

            // The stream extra carries a file URI pointing into the loader's disk cache.
            Uri uri = Uri.fromFile(mImageLoader.getDiskCache().get(Common.getImageUrl(imageUrl)));

            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, "Share Image!"));
        }
    }


    private void updateTitle() {
        if(myList.size()>0) {
            // The title counts from 1. For example, position 2 in a list of 10 shows "3 of 10".
            actionBar.setTitle((position + 1) + " of " + myList.size());
        }
        else{
            activityCallback.popFragments();
        }
    }


    public static class SinglePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Default contructor which initializes the super class with the required
         * {@link android.support.v4.app.FragmentManager}.
         *
         * @param fragmentManager the fragment manager used to manage the fragments within this view
         *                        pager.
         */
        public SinglePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Returns the count of the images in the image list.
         *
         * @return the count of the images.
         */
        @Override
        public int getCount() {
            return myList.size();
        }

        /**
         * Initializes the {@link GroupChatSingleImagePagerFragment} in order to get a new instance.
         *
         * @param position the position of the item in the array that is to be retrieved.
         * @return a {@link GroupChatSingleImagePagerFragment} instance.
         */
        @Override
        public Fragment getItem(final int position) {
            // Each page gets its own URL and index as arguments, taken from the shared static
            // list.
            GroupChatSingleImagePagerFragment groupChatSingleImagePagerFragment = GroupChatSingleImagePagerFragment.init(position, myList.get(position));
            return groupChatSingleImagePagerFragment;
        }

        /**
         * No state is saved for this adapter.
         *
         * @return null
         */
        @Override
        public Parcelable saveState() {
            // Returning null means the pager restores no saved page state after recreation.
            return null;
        }
    }

}
