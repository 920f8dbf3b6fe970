package com.valnetia.life;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.ActionMenuItem;

import com.valnetia.life.datamodel.FriendListData;
import com.valnetia.life.fragments.ForgotPasswordFragmentEnterMail;
import com.valnetia.life.fragments.RegistrationPhoneVarificationFragment;
import com.valnetia.life.listener.FragmentCallbackListener;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Hosts the screens a user goes through before MainActivity, on one back stack. FirstLandingActivity
 * starts it for a result to reset a forgotten password (ForgotEnterPasswordFragment hands the
 * e-mail and new password back and finishes it), and, with the extras "ActivityType" and
 * Common.U_MOBILE, to verify the phone of a profile whose phone is not verified yet.
 */
public class ForgotPasswordActivity extends AppCompatActivity implements FragmentCallbackListener {

    private Stack<Fragment> mStack = new Stack<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Fragment fragment;
        if (getIntent().hasExtra("ActivityType")) {
            fragment = RegistrationPhoneVarificationFragment.getInstance();
            fragment.setArguments(getIntent().getExtras());
        } else {
            fragment = ForgotPasswordFragmentEnterMail.getInstance();
        }
        pushFragments("", fragment, false, true);
    }

    @Override
    public void pushFragments(String tag, Fragment newFragment, boolean shouldAnimate, boolean shouldAdd) {
        if (shouldAdd)
            mStack.push(newFragment);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (shouldAnimate)
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        ft.replace(R.id.forgot_password_actvitiy_frame, newFragment);
        ft.commit();
    }

    @Override
    public void popFragments() {
        if (mStack.size() > 1) {
            mStack.pop();
            pushFragments("", mStack.lastElement(), false, false);
        } else
            finish();
    }

    /** Back on the phone verification does what its up arrow does: logs out to the landing screen. */
    @Override
    public void onBackPressed() {
        if (getIntent().hasExtra("ActivityType"))
            mStack.peek().onOptionsItemSelected(new ActionMenuItem(this, 0, android.R.id.home, 0, 0, null));
        else
            popFragments();
    }

    @Override
    public void setGroupFriendList(ArrayList<FriendListData> friendList) {
    }

    @Override
    public ArrayList<FriendListData> getGroupFriendList() {
        return null;
    }

    @Override
    public void uploadProfileImage(String mediaPath) {
    }
}
