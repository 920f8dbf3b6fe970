/*
 * Binds a list of VideoDataModel to grid cells. onCreateViewHolder inflates a cell, and
 * onBindViewHolder loads the thumbnail through the shared ImageLoader and sets a click listener
 * that opens the video file with ACTION_VIEW, typed video/mp4, through the hosting activity. The
 * list is held by reference, so changes to it show only after the caller notifies the adapter.
 */
package com.valnetia.life.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnetia.life.R;
import com.valnetia.life.common.Common;
import com.valnetia.life.datamodel.VideoDataModel;
import com.valnetia.life.utils.ImageLoaderDisplayOption;

import java.util.ArrayList;

/**
 * Grid of a user's videos. Each cell shows the video's thumbnail, and a tap plays the video in
 * the device's video player.
 */
public class VideosGridAdapter extends RecyclerView.Adapter<VideosGridAdapter.ItemViewHolder> {

    /**
     * Serves both as the inflater's context and as the activity that launches the player intent.
     */
    private Activity mActivity;
    /**
     * getItemCount reads this list's size on each call, so it must not be null.
     */
    private ArrayList<VideoDataModel> mVideosList;

    public VideosGridAdapter(Activity activity, ArrayList<VideoDataModel> videos) {
        mActivity = activity;
        mVideosList = videos;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the cell itself.
        View itemView = LayoutInflater.from(mActivity).inflate(R.layout.videos_grid_row, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Final so the click listener below can capture this row's video. Each bind replaces the
        // listener, so a recycled cell always plays the video it currently shows.
        final VideoDataModel video = mVideosList.get(position);
        // Thumbnail and video are server paths, as in the route feed's video rows.
        ImageLoader.getInstance().displayImage(Common.IMAGE_BASE_URL + video.getVideoThumbnailUrl(), holder.thumbnailImageView,
                ImageLoaderDisplayOption.mDisplayImageOptionsWithCacheForVideoThumbnail);
        holder.thumbnailImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // setDataAndType sets both at once; calling setType alone after setData would
                // clear the data.
                intent.setDataAndType(Uri.parse(Common.IMAGE_BASE_URL + video.getFilePath()), "video/mp4");
                mActivity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mVideosList.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Private, yet the adapter can read it because the holder is nested in it.
         */
        private ImageView thumbnailImageView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            thumbnailImageView = (ImageView) itemView.findViewById(R.id.video_thumbnail);
        }
    }
}
