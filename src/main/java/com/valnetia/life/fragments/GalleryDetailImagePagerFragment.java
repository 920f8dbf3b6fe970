/*
 * Pages through one album's photos and keeps the like and comment labels in step with the photo on
 * screen. The photo list and current index live in GalleryDataManager under the profile id:
 * onCreateView either reuses them, or getPhotos fetches and stores them, before showPhotos sets up
 * the pager. position is the single index that updateInfo, the click handlers and deletePhoto
 * read, and only the page listener and showPhotos change it. PhotoPagerAdapter builds one page per
 * entry of mPhotoList, so each change to the list is followed by notifyDataSetChanged.
 */
package com.valnetia.life.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.taltatia.lib.HackyViewPager;
import com.taltatia.lib.LoadingView;
import com.taltatia.lib.MessageView;
import com.valnetia.life.R;
import com.valnetia.life.common.Common;
import com.valnetia.life.common.GalleryDataManager;
import com.valnetia.life.common.JSONUtils;
import com.valnetia.life.common.LoginManager;
import com.valnetia.life.datamodel.GalleryCategoryData;
import com.valnetia.life.listener.VolleyStringResponseListener;
import com.valnetia.life.utils.VolleyStringGetRequest;
import com.valnetia.life.utils.VolleyStringPostRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Full-screen, zoomable pager over the photos of one album. The photos come from
 * GalleryDataManager when the opening screen left them there, otherwise they are fetched and the
 * pager starts at KEY_PHOTO_ID. Each photo can be liked and commented on; its owner may delete it
 * unless KEY_IS_DELETE_RESTRICTED is set.
 */
public class GalleryDetailImagePagerFragment extends BaseFragment implements View.OnClickListener {

    // The key values are shared with GalleriesDetailFragment, which reads the two restriction
    // flags from a bundle built with these keys.
    public static String KEY_PROFILE_ID = "ProfileId";
    public static String KEY_ALBUM_ID = "AlbumId";
    public static String KEY_PHOTO_ID = "PhotoId";
    public static String KEY_ALBUM_TITLE = "AlbumTitle";
    public static String KEY_IS_DELETE_RESTRICTED = "IsDeleteRestricted";
    public static String KEY_IS_MOVE_RESTRICTED = "IsMoveRestricted";
    public static String KEY_FROM_PROFILE = "FromProfile";
    /**
     * Item id of the Delete menu entry, matched in onOptionsItemSelected.
     */
    private static final int MENU_DELETE = 0;
    /**
     * Photo likes use this content type.
     */
    private static final String PHOTO_LIKE_COMMENT_TYPE_ID = "3";

    /**
     * Its title shows the position of the photo, such as "3 of 10".
     */
    private ActionBar actionBar;
    private LoadingView loadingView;
    private MessageView messageView;
    private HackyViewPager galleryPager;
    private PhotoPagerAdapter mAdapter;
    private TextView likeTextView, likeCountTextView, commentTextView;
    /**
     * After showPhotos this is the same list object GalleryDataManager holds, so removals and like
     * changes made here are seen by any other screen using that list.
     */
    private ArrayList<GalleryCategoryData> mPhotoList = new ArrayList<GalleryCategoryData>();
    /**
     * Key into GalleryDataManager and part of the album URL; it stays "0" when no arguments are
     * given.
     */
    private String profileId = "0";
    /**
     * photoId only picks the start page after a fetch; the cached path does not read it.
     */
    private long albumId, photoId;
    /**
     * Defaults to true, so Delete appears only when the arguments set the flag to false.
     */
    private boolean isDeleteRestricted = true;
    /**
     * Index into mPhotoList of the page on screen.
     */
    private int position = 0;

    public static GalleryDetailImagePagerFragment getInstance() {
        return new GalleryDetailImagePagerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("");
        if (getArguments() != null) {
            profileId = getArguments().getString(KEY_PROFILE_ID, "0");
            albumId = getArguments().getLong(KEY_ALBUM_ID);
            photoId = getArguments().getLong(KEY_PHOTO_ID);
            isDeleteRestricted = getArguments().getBoolean(KEY_IS_DELETE_RESTRICTED, true);
        }
        View rootView = inflater.inflate(R.layout.fragment_gallery_detail_image_pager, container, false);
        loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        messageView = (MessageView) rootView.findViewById(R.id.messageView);
        likeTextView = (TextView) rootView.findViewById(R.id.gallery_detail_likeTextView);
        likeCountTextView = (TextView) rootView.findViewById(R.id.gallery_detail_likeCountTextView);
        commentTextView = (TextView) rootView.findViewById(R.id.gallery_detail_commentTextView);
        likeTextView.setOnClickListener(this);
        likeCountTextView.setOnClickListener(this);
        commentTextView.setOnClickListener(this);

        // Uses the child fragment manager because the page fragments belong to this fragment.
        mAdapter = new PhotoPagerAdapter(getChildFragmentManager());
        galleryPager = (HackyViewPager) rootView.findViewById(R.id.gallery_detail_pager);
        galleryPager.setAdapter(mAdapter);
        galleryPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int mposition) {
                position = mposition;
                // Storing the index lets a later visit that uses the cached list reopen at this
                // photo.
                GalleryDataManager.getInstance().setCurrentPosition(Long.valueOf(profileId), position);
                updateInfo();
            }
        });

        // The list held by GalleryDataManager is used itself, so counts changed by the comment
        // screen show here on return.
        ArrayList<GalleryCategoryData> cached = GalleryDataManager.getInstance().getCategoryData(Long.valueOf(profileId));
        if (cached != null) {
            // The start page comes from the stored index; photoId is not consulted on this path.
            showPhotos(cached, GalleryDataManager.getInstance().getCurrentPosition(Long.valueOf(profileId)));
        } else {
            getPhotos();
        }
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The findItem check keeps Delete from being added again each time the menu is prepared.
        if (!isDeleteRestricted && menu.findItem(MENU_DELETE) == null) {
            menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, "Delete").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_DELETE:
                // With no photos loaded the item does nothing, but the selection is still
                // consumed.
                if (mPhotoList.size() > 0) {
                    new AlertDialog.Builder(getActivity()).setTitle("Delete").setMessage("Delete this photo?")
                            .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletes the photo showing when Delete is confirmed, reading
                                    // position at that moment.
                                    deletePhoto(position);
                                }
                            }).setNegativeButton("Cancel", null).show();
                }
                return true;
            case android.R.id.home:
                activityCallback.popFragments();
                return true;
        }
        return false;
    }

    private void showPhotos(ArrayList<GalleryCategoryData> photos, int startPosition) {
        mPhotoList = photos;
        // The adapter learns the new count before setCurrentItem, so the pager works from the new
        // list.
        mAdapter.notifyDataSetChanged();
        // A stored index past the end falls back to the first photo: for example 5 with three
        // photos gives 0.
        position = (startPosition < mPhotoList.size()) ? startPosition : 0;
        galleryPager.setCurrentItem(position);
        // Called directly so the labels are right even when no page change is reported to the
        // listener.
        updateInfo();
    }

    /**
     * Shows the position, the like state and the counts of the current photo.
     */
    private void updateInfo() {
        if (mPhotoList.size() == 0)
            return;
        GalleryCategoryData data = mPhotoList.get(position);
        // Example: position 2 in a list of 10 photos gives the title "3 of 10".
        actionBar.setTitle((position + 1) + " of " + mPhotoList.size());
        likeTextView.setText(data.isIsUserLikeIt() ? "Liked" : "Like");
        likeCountTextView.setText(data.getPhotosLikeCount() + " Likes");
        commentTextView.setText(data.getPhotosCommentCount() + " Comments");
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing until photos are loaded.
        if (mPhotoList.size() == 0)
            return;
        GalleryCategoryData data = mPhotoList.get(position);
        if (v.getId() == R.id.gallery_detail_likeTextView) {
            if (!data.isIsUserLikeIt())
                likePhoto(data);
        } else if (v.getId() == R.id.gallery_detail_likeCountTextView) {
            GalleryPhotoLikeFragment fragment = GalleryPhotoLikeFragment.getInstance();
            Bundle bundle = new Bundle();
            // The likers screen needs the photo id and the profile id of the photo's owner.
            bundle.putLong(GalleryPhotoLikeFragment.KEY_PHOTOS_ID_FROM_SINGLE_GALLERY_IMAGE_PAGER, data.getPhotosId());
            bundle.putLong(GalleryPhotoLikeFragment.KEY_PROFILE_ID, data.getUserProfileId());
            fragment.setArguments(bundle);
            activityCallback.pushFragments("", fragment, true, true);
        } else if (v.getId() == R.id.gallery_detail_commentTextView) {
            GalleryPhotoCommentFragment fragment = GalleryPhotoCommentFragment.getInstance();
            Bundle bundle = new Bundle();
            // The comment screen gets the album's profile key, a JSON copy of the photo and its
            // index in the list.
            bundle.putString(GalleryPhotoCommentFragment.KEY_PROFILE_ID, profileId);
            bundle.putString("data", new Gson().toJson(data, GalleryCategoryData.class));
            bundle.putInt("GalleryPosition", position);
            fragment.setArguments(bundle);
            activityCallback.pushFragments("", fragment, true, true);
        }
    }

    /**
     * Loads the album and starts at the photo that was tapped, or at the first one when it is not
     * in the album.
     */
    private void getPhotos() {
        if (!commonObj.isNetworkAvailable()) {
            messageView.show();
            return;
        }
        loadingView.show();
        // The album is addressed by profile id and album id in the URL path.
        String url = Common.BASE_URL + "Home/GetUserProfilePhotosAll/" + profileId + "/" + albumId;
        VolleyStringGetRequest stringRequest = new VolleyStringGetRequest(getActivity(), url, LoginManager.getInstance(getActivity()).getDefaultHeaders(), new VolleyStringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (getView() != null) {
                    loadingView.hide();
                    if (JSONUtils.isJSONValid(response)) {
                        ArrayList<GalleryCategoryData> photos = new ArrayList<GalleryCategoryData>(Arrays.asList(new Gson().fromJson(response, GalleryCategoryData[].class)));
                        int start = 0;
                        // The loop does not stop at a match, so with repeated ids the last one
                        // wins; no match leaves start at 0.
                        for (int i = 0; i < photos.size(); i++) {
                            if (photos.get(i).getPhotosId() == photoId)
                                start = i;
                        }
                        // The list and start index are stored before they are shown, so the next
                        // onCreateView takes the cached path.
                        GalleryDataManager.getInstance().setCategoryData(Long.valueOf(profileId), photos);
                        GalleryDataManager.getInstance().setCurrentPosition(Long.valueOf(profileId), start);
                        showPhotos(photos, start);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getView() != null)
                    loadingView.hide();
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * The like is shown at once and written back to the shared list.
     */
    private void likePhoto(GalleryCategoryData data) {
        if (!commonObj.isNetworkAvailable()) {
            messageView.show();
            return;
        }
        // data is an element of mPhotoList, so updateInfo sees the new state at once; for example
        // 7 likes become 8.
        data.setIsUserLikeIt(true);
        data.setPhotosLikeCount(data.getPhotosLikeCount() + 1);
        updateInfo();
        // postLike, from the base class, gets the owner's profile id, the photo id and content
        // type 3.
        postLike(data.getUserProfileId(), data.getPhotosId(), PHOTO_LIKE_COMMENT_TYPE_ID, Common.ACTIVITY_PHOTO_LIKE);
    }

    /**
     * Removes the photo from the shared list once the server answers; the pager closes when the
     * album is empty.
     */
    private void deletePhoto(final int index) {
        if (!commonObj.isNetworkAvailable()) {
            messageView.show();
            return;
        }
        loadingView.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserProfileId", LoginManager.getInstance(getActivity()).getUserId());
        // The photo is chosen by index when the request is built, and the same index is removed
        // when the reply comes.
        params.put("PhotosId", String.valueOf(mPhotoList.get(index).getPhotosId()));
        String uri = Common.BASE_URL + "home/PostDeleteUserProfilePhoto";
        VolleyStringPostRequest stringRequest = new VolleyStringPostRequest(getActivity(), uri, new VolleyStringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (getView() != null) {
                    loadingView.hide();
                    // The body is not read: any successful response removes the photo.
                    mPhotoList.remove(index);
                    mAdapter.notifyDataSetChanged();
                    if (mPhotoList.size() == 0) {
                        activityCallback.popFragments();
                    } else {
                        // Example: deleting index 3 of four photos leaves three and shows index 2;
                        // deleting index 1 shows the photo that moved into index 1.
                        showPhotos(mPhotoList, Math.min(index, mPhotoList.size() - 1));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getView() != null)
                    loadingView.hide();
            }
        }, LoginManager.getInstance(getActivity()).getDefaultHeaders(), params);
        requestQueue.add(stringRequest);
    }

    /**
     * One zoomable page per photo.
     */
    private class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Reads the live list, so each change to mPhotoList has to be followed by
            // notifyDataSetChanged.
            return mPhotoList.size();
        }

        @Override
        public Fragment getItem(int index) {
            // Each page gets its index and the photo's file path.
            return GroupChatSingleImagePagerFragment.init(index, mPhotoList.get(index).getFilePath());
        }

        /**
         * Every page is rebuilt on notifyDataSetChanged, so a deletion shows at once.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, so after a restore the pages are built fresh from
            // mPhotoList.
            return null;
        }
    }
}
