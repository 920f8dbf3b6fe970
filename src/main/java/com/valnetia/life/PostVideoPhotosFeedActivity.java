/*
 * Hosts a gallery picker as a stack of fragments under one key, "Main". onCreate reads the photo
 * limit and any already-selected paths from the intent, and after 100 ms shows RoamGalleryFragment
 * as the first stack entry. pushFragments, popFragments and onBackPressed keep the stack and the
 * on-screen fragment in step. The limit and selections are exposed through getMaxCount and
 * getAllSelectedPhotos.
 */
package com.valnetia.life;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.valnetia.life.common.Common;
import com.valnetia.life.datamodel.FriendListData;
import com.valnetia.life.fragments.BaseFragment;
import com.valnetia.life.fragments.RoamGalleryFragment;
import com.valnetia.life.listener.FragmentCallbackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public class PostVideoPhotosFeedActivity extends AppCompatActivity implements FragmentCallbackListener {


    /**
     * Static, so the value read from the "selectmaxphots" extra (0 when the extra is absent) is
     * shared by every instance.
     */
    public static int MAX_SELECTABLE_PHOTOS = 15;
    BaseFragment fragment;
    public ArrayList<String> mList = new ArrayList<>();
    private Common commonObj;
    private String mCurrentTab = "Main";
    private HashMap<String, Stack<Fragment>> mStacks;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password_activity);
        commonObj = Common.getNewInstance(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_close);
        getSupportActionBar().setTitle("");
        mStacks = new HashMap<>();
        mStacks.put(mCurrentTab, new Stack<Fragment>());

        if (getIntent() != null) {
            // Both values come from the launching intent; mList becomes whatever list was put
            // under "selectedphotospath".
            MAX_SELECTABLE_PHOTOS = getIntent().getIntExtra("selectmaxphots", 0);
            mList = getIntent().getStringArrayListExtra("selectedphotospath");

            Handler handler = new Handler();
            // The Handler runs the first push on the main thread 100 ms after onCreate, with
            // shouldAdd true, so the stack holds RoamGalleryFragment before any back handling
            // reads it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    fragment = RoamGalleryFragment.getInstance();
                    pushFragments("", fragment, false, true);
                }
            }, 100);
        }
    }

    @Override
    public void pushFragments(String tag, Fragment newFragment, boolean shouldAnimate, boolean shouldAdd) {
        // shouldAdd is false when re-showing a fragment that is already on the stack, as
        // popFragments does.
        if (shouldAdd)
            mStacks.get(mCurrentTab).push(newFragment);
        android.support.v4.app.FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        if (shouldAnimate)
            ft.setCustomAnimations(R.anim.slide_in_right,
                    R.anim.slide_out_left);
        ft.replace(R.id.forgot_password_actvitiy_frame, newFragment);
        ft.commit();
        // The field tracks the stack top, not necessarily newFragment; when shouldAdd is false,
        // they match only if newFragment is already on top.
        fragment = (BaseFragment) mStacks.get(mCurrentTab).lastElement();
    }

    @Override
    public void popFragments() {
        if (!mStacks.isEmpty() && mStacks.get(mCurrentTab).size() > 1) {
            // Stack [A, B]: A is taken from index size-2, B is popped, and A is shown again
            // without being pushed twice.
            Fragment fragment = mStacks.get(mCurrentTab).elementAt(mStacks.get(mCurrentTab).size() - 2);
            mStacks.get(mCurrentTab).pop();
            pushFragments(mCurrentTab, fragment, false, false);
        } else
            super.onBackPressed();
    }

    @Override
    public void uploadProfileImage(String filePath) {

    }

    @Override
    public void setGroupFriendList(ArrayList<FriendListData> dataList) {

    }

    @Override
    public ArrayList<FriendListData> getGroupFriendList() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // Stack [A]: the activity finishes. Stack [A, B]: B's own onBackPressed runs first, then
        // popFragments shows A.
        if (mStacks.get(mCurrentTab).size() <= 1)
            finish();
        else {
            ((BaseFragment) mStacks.get(mCurrentTab).lastElement()).onBackPressed();
            popFragments();
        }
    }

    public int getMaxCount() {
        return MAX_SELECTABLE_PHOTOS;
    }

    public ArrayList<String> getAllSelectedPhotos() {
        return mList;
    }
}
