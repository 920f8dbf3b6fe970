/*
 * Checks the storage read permission, then shows the grid and waits for it to call popFragments.
 * The selection travels through the GalleryDataManager singleton, not through fragment arguments
 * or a result, so that shared slot is cleared on entry and again right after it is read. Crop mode
 * adds one more hop: popFragments starts the crop activity, and onActivityResult sets the result
 * and finishes. The friend-list and profile-image callbacks of FragmentCallbackListener do nothing
 * here.
 */
package com.mitalio.pick;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.soundcloud.android.crop.Crop;
import com.valnetia.life.R;
import com.valnetia.life.common.GalleryDataManager;
import com.valnetia.life.datamodel.FriendListData;
import com.valnetia.life.fragments.GalleriesSavedPhotosFragment;
import com.valnetia.life.listener.FragmentCallbackListener;

import java.io.File;
import java.util.ArrayList;

/**
 * The photo picker that answers {@link Action#ACTION_PICK} and {@link Action#ACTION_MULTIPLE_PICK}
 * with the images of the device's media store, shown by GalleriesSavedPhotosFragment. That grid
 * leaves its choice in GalleryDataManager and pops itself. One image comes back as the String
 * extra "single_path", first cropped with android-crop when {@link Action#ACTION_CROP} is true;
 * up to {@link Action#ACTION_MAX} ticked images come back as the String[] extra "all_path".
 * Leaving with nothing chosen returns RESULT_CANCELED.
 */
public class PickActivity extends AppCompatActivity implements FragmentCallbackListener {

    private static final int REQUEST_READ = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_activity);
        // popFragments treats whatever it finds in the shared slot as this activity's answer, so a
        // selection left by an earlier screen must not survive.
        GalleryDataManager.getInstance().setSelectedImages(null);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            showGrid();
        } else {
            // The answer arrives in onRequestPermissionsResult; until then the container stays
            // empty.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so exactly one grant is expected. A denial, or an
        // empty array from an interrupted request, finishes without setResult, which the caller
        // sees as RESULT_CANCELED.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showGrid();
        } else {
            finish();
        }
    }

    private void showGrid() {
        // Any other action, including ACTION_PICK or none at all, opens the grid in single mode.
        boolean multiple = Action.ACTION_MULTIPLE_PICK.equals(getIntent().getAction());
        Bundle arguments = new Bundle();
        arguments.putInt(GalleriesSavedPhotosFragment.KEY_SELECTOR_TYPE, multiple
                ? GalleriesSavedPhotosFragment.SELECTOR_TYPE_MULTIPLE : GalleriesSavedPhotosFragment.SELECTOR_TYPE_SINGLE);
        // When the caller gave no limit, the key is left out of the arguments rather than passed
        // as the fallback 0.
        if (getIntent().hasExtra(Action.ACTION_MAX)) {
            arguments.putInt(Action.ACTION_MAX, getIntent().getIntExtra(Action.ACTION_MAX, 0));
        }
        Fragment grid = new GalleriesSavedPhotosFragment();
        grid.setArguments(arguments);
        pushFragments("", grid, false, true);
    }

    @Override
    public void pushFragments(String tag, Fragment f, boolean shouldAnimate, boolean shouldAdd) {
        // The tag, animation and add flags are ignored: each push replaces the container outright
        // and keeps no back stack.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, f).commit();
    }

    /**
     * The grid is done: what it chose is the result, or the crop's input.
     */
    @Override
    public void popFragments() {
        String[] chosen = GalleryDataManager.getInstance().getSelectedImages();
        GalleryDataManager.getInstance().setSelectedImages(null);
        // Null or empty means the grid closed with nothing chosen; finishing without setResult
        // gives RESULT_CANCELED.
        if (chosen == null || chosen.length == 0) {
            finish();
        } else if (Action.ACTION_MULTIPLE_PICK.equals(getIntent().getAction())) {
            setResult(RESULT_OK, new Intent().putExtra("all_path", chosen));
            finish();
        } else if (getIntent().getBooleanExtra(Action.ACTION_CROP, false)) {
            // Single mode uses only chosen[0]. The crop is written to the same "picked" file in
            // the cache directory on every run, replacing the previous one, and returns under
            // Crop.REQUEST_CROP.
            new Crop(Uri.fromFile(new File(chosen[0]))).output(Uri.fromFile(new File(getCacheDir(), "picked"))).start(this);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("single_path", chosen[0]));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed crop, or any other request code, sets no result, so the caller
        // sees RESULT_CANCELED; the activity finishes either way.
        if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent().putExtra("single_path", Crop.getOutput(data).getPath()));
        }
        finish();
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
