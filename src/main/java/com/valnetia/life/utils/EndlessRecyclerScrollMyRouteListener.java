/*
 * Adds video autoplay to the paging listener. mPlayingPosition remembers the row last told to
 * play, so that the next change can pause it. Playback switches only when the chosen row differs
 * from that remembered row. reset clears the row together with the paging state, and subclasses
 * supply the play and pause calls.
 */
package com.valnetia.life.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * The route feed's scroll listener: pages like EndlessRecyclerOnScrollListener and, after every
 * scroll or layout, plays the video of the row that shows the largest share of itself on screen
 * (at least AppConstants.PERCENT_TO_SHOW_VIDEO percent) and pauses the row that played before.
 * Rows without a video are left to the adapter to ignore.
 */
public abstract class EndlessRecyclerScrollMyRouteListener extends EndlessRecyclerOnScrollListener {

    /**
     * Kept here because this class needs the manager itself to find the first and last visible
     * rows.
     */
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * The adapter position last passed to onPlayVideo, or NO_POSITION when nothing plays.
     */
    private int mPlayingPosition = RecyclerView.NO_POSITION;

    public EndlessRecyclerScrollMyRouteListener(LinearLayoutManager linearLayoutManager) {
        super(linearLayoutManager);
        mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int first = mLinearLayoutManager.findFirstVisibleItemPosition();
        int last = mLinearLayoutManager.findLastVisibleItemPosition();
        int top = recyclerView.getPaddingTop();
        int bottom = recyclerView.getHeight() - recyclerView.getPaddingBottom();

        int target = RecyclerView.NO_POSITION;
        float bestShare = 0;
        // The loop condition skips every row when none is visible, i.e. when first is NO_POSITION.
        for (int position = first; first != RecyclerView.NO_POSITION && position <= last; position++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder == null || holder.itemView.getHeight() == 0) {
                continue;
            }
            // The pixels visible inside the padded area. E.g. a 400-px row from -100 to 300,
            // against a top of 0, shows 300 px, which is a share of 75.
            int shown = Math.min(holder.itemView.getBottom(), bottom) - Math.max(holder.itemView.getTop(), top);
            float share = shown * 100f / holder.itemView.getHeight();
            // The strict comparison keeps the upper row when two rows show the same share.
            if (share > bestShare) {
                bestShare = share;
                target = position;
            }
        }
        // Below the threshold no row is chosen, so the row that was playing gets paused.
        if (bestShare < AppConstants.PERCENT_TO_SHOW_VIDEO) {
            target = RecyclerView.NO_POSITION;
        }

        if (target != mPlayingPosition) {
            if (mPlayingPosition != RecyclerView.NO_POSITION) {
                // A playing row that is no longer bound to a holder is not paused here. It is only
                // forgotten.
                RecyclerView.ViewHolder playing = recyclerView.findViewHolderForAdapterPosition(mPlayingPosition);
                if (playing != null) {
                    onPauseVideo(mPlayingPosition, playing);
                }
            }
            mPlayingPosition = RecyclerView.NO_POSITION;
            if (target != RecyclerView.NO_POSITION) {
                // The target row got a holder in the loop above, so this lookup finds a holder for
                // it again.
                onPlayVideo(target, recyclerView.findViewHolderForAdapterPosition(target));
                mPlayingPosition = target;
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Forgets the playing row without calling onPauseVideo.
        mPlayingPosition = RecyclerView.NO_POSITION;
    }

    public abstract void onPlayVideo(int position, RecyclerView.ViewHolder holder);

    public abstract void onPauseVideo(int position, RecyclerView.ViewHolder holder);
}
