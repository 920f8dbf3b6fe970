/*
 * Shows one image as a single pager page. The static factory packs the image URL and page position
 * into the arguments bundle, onCreate reads them back into fields, and onCreateView loads the
 * image into a zoomable view. A progress bar stays visible until the load ends.
 */
package com.valnetia.life.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valnetia.life.R;
import com.valnetia.life.common.Common;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import uk.co.senab.photoview.PhotoViewAttacher;

public class GroupChatSingleImagePagerFragment extends BaseFragment  {

    int fragVal;
    String imageUrl;
    private ImageView galleryBigImageView;
    PhotoViewAttacher mAttacher;
    private ProgressBar progressBar;

    /**
     * Values go into the arguments bundle rather than fields, so the platform restores them when
     * it recreates the fragment.
     */
    static GroupChatSingleImagePagerFragment init(int position, String imageUrl) {
        GroupChatSingleImagePagerFragment fragment = new GroupChatSingleImagePagerFragment();
        Bundle args = new Bundle();
        args.putString("GallerySingleImageData",imageUrl);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Position falls back to 1 when the fragment was created without arguments.
        fragVal = (getArguments() != null ? getArguments().getInt("position") : 1);
        if (getArguments().containsKey("GallerySingleImageData")) {
            imageUrl  = getArguments().getString("GallerySingleImageData");
        }


    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_chat_single_page, container, false);


        galleryBigImageView = (ImageView)rootView.findViewById(R.id.galleryBigImageView);
        // The attacher wraps the image view for pinch zoom and pan. It is kept in a field so the
        // completion callback can refresh it once the bitmap arrives.
        mAttacher = new PhotoViewAttacher(galleryBigImageView);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
        // Shown before the load starts. The failed, completed and cancelled callbacks each hide
        // it, so no outcome leaves the spinner running.
        progressBar.setVisibility(View.VISIBLE);
        // Kept in the disk cache, where ImageDetailFragment's share finds the file.
        mImageLoader.displayImage(Common.getImageUrl( imageUrl), galleryBigImageView, ImageLoaderDisplayOption.mDisplayImageOptionsWithOutCacheForRoute, new ImageLoadingListener() {



            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                // The bitmap is set after the attacher was built, so the zoom matrix must be
                // recomputed for the new image size.
                mAttacher.update();

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressBar.setVisibility(View.GONE);

            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
